/*
 * Connects the game's union SDK layer to Facebook login, sharing and invites, Google Play billing
 * through IabHelper, a third-party payment picker, an ads SDK and an event tracker. init starts
 * Facebook, then on a worker thread fetches the product list and hands off to the UI thread to set
 * up billing; it reports SUCCESS only once both the Facebook flag and the billing flag are set.
 * Login runs in two steps: platformLogin fills mUserId and mToken, then ltuserLogin sends them to
 * the login server. Payment also runs in two steps: createLtOrder sets currentPayType and
 * mLtOrderId, and platformPay reads both. Google purchases are posted to the callback server and
 * then consumed, and the final result goes to mPayCallback.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.brivetor.android.sdk.model.PayRequest;
import com.kochava.android.tracker.Feature;
import com.norvofen.brivetor.LTBrivetor;
import com.solrolin.netsdk.adssdk.AdsSDK;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, order and payment steps pass data to each other through the instance fields declared at
 * the bottom. mProductList is static, so every instance shares it and it outlives any one adapter.
 */
public class NorvofenGoogle extends NorvofenAdapter {

    /**
     * Request code handed to launchPurchaseFlow; onActivityResult forwards every result to mHelper
     * once setup is done, and the helper gets this code along with the others.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Set by the Facebook initialize callback. Whichever of the two flags is set second triggers
     * the SUCCESS callback; if billing setup fails, the Facebook side alone never reports success.
     */
    private boolean isFbInitSuccess = false;
    /**
     * Set once billing setup succeeds and the inventory query has been queued. It is not set when
     * the product list is empty or setup fails.
     */
    private boolean isGgInitSuccess = false;
    /**
     * The login, binding, share and invite callbacks are all registered on this manager. They fire
     * only when onActivityResult passes results into it.
     */
    private CallbackManager mCallbackManager;
    /**
     * Stays null until the product list has loaded and runOnUi builds it. onDestroy disposes it
     * and sets it back to null, and the listeners check for null so that late callbacks are
     * ignored.
     */
    private IabHelper mHelper;
    /**
     * Callback from the most recent platformPay call. The purchase listener and the consume
     * listener both report through it, and each skips reporting when it is null, for example while
     * init consumes leftover purchases before any payment.
     */
    private DefaultCallback mPayCallback;
    /**
     * Starts the tracker, ads SDK and Facebook synchronously, then loads the product list and sets
     * up billing on a worker thread. The callback may get SUCCESS from the Facebook or the billing
     * callback. It gets FAIL from the worker thread on a network, parse, status or empty-list
     * failure, or from the billing setup callback.
     */
    @Override
    protected void init(final DefaultCallback callback) {

        Feature.setErrorDebug(true);
        // The tracker's app id comes from the kochava_appid config entry. The kochava extension
        // action sends its events through this object.
        kTracker = new Feature(getActivity(), PropertyUtil.getConfig(getAppContext(),"kochava_appid",""));

        try {
            // The Facebook app id is read from the manifest meta-data. If this throws, the
            // exception is only printed and mFbAppId stays null for the later AppEventsLogger
            // calls.
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            mFbAppId = appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
            Log.i("NorvofenAdapter", "FbAppId:"+ mFbAppId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Each ads SDK callback is wrapped as status SUCCESS, type ads and the raw data. It is
        // forwarded to extensionCallback, which is the callback given to the most recent extension
        // call.
        AdsSDK.getInstance().onCreate(getActivity(), new AdsSDK.AdsCallBack() {
            @Override
            public void onCallBack(String data) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", "SUCCESS");
                    ret.put("type","ads");
                    ret.put("data",data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extensionCallback.onCallback(DefaultCallback.SUCCESS, "广告回调", ret.toString());
            }
        });

        //Facebook
        FacebookSdk.sdkInitialize(getAppContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                // Only the billing setup callback or this one can report SUCCESS, depending on
                // which finishes last.
                isFbInitSuccess = true;
                if (isFbInitSuccess && isGgInitSuccess) {
                    callback.onCallback(DefaultCallback.SUCCESS,"初始化成功",null);
                }
            }
        });

        // Created right after sdkInitialize is called, without waiting for its callback. Later
        // login and share calls are guarded by isFbInitSuccess or registered on this manager.
        mCallbackManager = CallbackManager.Factory.create();

        // Verbose Facebook logging, including access tokens and raw responses, is turned on only
        // in debug builds.
        if(isDebug()){
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        }

        // Log the SHA hash of each signing certificate
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Java's "SHA" digest is SHA-1. Base64 of the SHA-1 of the signing certificate is
                // the key-hash form Facebook login uses, and Base64.DEFAULT adds a trailing
                // newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("NorvofenAdapter", "sha:" +hashKey);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        //PayInit
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts package=<this app's package name> to the NORVOFEN_PRODUCTLIST_URL
                    // config entry. The reply must be JSON with an int status, otherwise the catch
                    // falls through to FAIL.
                    String queryResult = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_PRODUCTLIST_URL",""),"package="+getAppContext().getPackageName(),"post");
                    JSONObject queryResultObject = new JSONObject(queryResult);
                    int status = queryResultObject.getInt("status");
                    // Only status 1 is accepted. Each key/value pair of product_list is copied
                    // into mProductList; for example
                    // {"status":1,"product_list":{"id_5":"coins_5"}} stores id_5 to coins_5, which
                    // platformPayGoogle later finds with "id_"+pid.
                    if (status == 1) {
                        JSONObject content = queryResultObject.getJSONObject("product_list");
                        Iterator<String> iterator = content.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = content.getString(key);
                            mProductList.put(key, value);
                        }

                        Log.d("NorvofenAdapter", "ProductList:"+String.valueOf(mProductList));
                        // A status-1 reply with an empty product_list falls through to the FAIL
                        // below, the same as a bad status or an exception.
                        if(!mProductList.isEmpty()) {
                            // The return skips the FAIL line. From here on, success or failure is
                            // reported by the billing setup callback.
                            runOnUi(callback);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on any failure path of the worker thread, so this FAIL is delivered on
                // the worker thread, not the UI thread.
                callback.onCallback(DefaultCallback.FAIL,"初始化失败",null);
            }

            // Builds IabHelper and starts its setup on the UI thread, using the product list the
            // worker thread has just filled.
            private void runOnUi(final DefaultCallback callback) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The signing public key passed to IabHelper comes from the
                        // google_publickey config entry.
                        String publickey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");
                        Log.i("NorvofenAdapter", "publickey:" + publickey);
                        mHelper = new IabHelper(getActivity(), publickey);
                        mHelper.enableDebugLogging(isDebug());
                        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabResult result) {
                                if (!result.isSuccess()) {
                                    callback.onCallback(DefaultCallback.FAIL,"初始化失败",null);
                                    return;
                                }

                                // Collects the map's values, which are store product ids, not its
                                // id_ keys, as the SKUs to query.
                                ArrayList<String> moreSkus = new ArrayList<String>();
                                for (String key : mProductList.keySet()) {
                                    String productId = mProductList.get(key);
                                    moreSkus.add(productId);
                                }
                                mHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                        // mHelper is null after onDestroy; in that case the query
                                        // result is dropped.
                                        if (mHelper == null) {
                                            return;
                                        }

                                        // A failed inventory query is only logged. Init success
                                        // does not depend on it, because isGgInitSuccess is set
                                        // below regardless.
                                        if (result.isFailure()) {
                                            Log.e("NorvofenAdapter", "Failed to query inventory: " + result);
                                        } else {
                                            Log.d("NorvofenAdapter", "Query inventory was successful.");
                                            // Purchases already owned, for example ones whose
                                            // consume did not finish last session, are sent
                                            // through the same report-then-consume path as a fresh
                                            // purchase.
                                            final List<Purchase> purchases = inv.getAllPurchases();
                                            if (purchases != null && !purchases.isEmpty()) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            for (Purchase p : purchases) {
                                                                HashMap<String, String> post_params = new HashMap<String, String>();
                                                                post_params.put("item_type", p.getItemType());
                                                                post_params.put("purchase", p.getOriginalJson());
                                                                post_params.put("signature", p.getSignature());

                                                                String declareResult = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_CALLBACK_URL",""), post_params, "post");
                                                                // A null or empty server reply skips consuming that
                                                                // purchase. It stays owned and is queried and
                                                                // retried on the next init.
                                                                if (declareResult == null || "".equals(declareResult)) {
                                                                    continue;
                                                                }
                                                                // The consume result goes to
                                                                // mConsumeFinishedListener, which reports to
                                                                // mPayCallback only if a payment callback is already
                                                                // set.
                                                                consumeAsync(p);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }
                                    }
                                });

                                // Set as soon as the inventory query has been queued, without
                                // waiting for its result.
                                isGgInitSuccess = true;
                                if (isFbInitSuccess && isGgInitSuccess) {
                                    callback.onCallback(DefaultCallback.SUCCESS,"初始化成功",null);
                                }

                            }
                        });

                    }
                });
            }
        }).start();

    }


    /**
     * Posts the consume to the UI thread, because callers reach it from worker threads: the init
     * retry loop and the purchase listener.
     */
    private void consumeAsync(final Purchase purchase) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                Log.d("NorvofenAdapter", "Purchase:"+purchase.toString());
            }
        });
    }

    /**
     * Needs Facebook initialized; otherwise it fails at once. The login is started first and the
     * callback registered right after. This order works because the result only arrives later,
     * through onActivityResult and mCallbackManager.
     */
    @Override
    protected void platformLogin(final DefaultCallback callback) {
        if(isFbInitSuccess) {

            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends", "email"));
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The token is kept for purchase logging, and its user id and token
                            // string feed ltuserLogin.
                            mAccessToken = loginResult.getAccessToken();

                            mUserId = mAccessToken.getUserId();
                            mToken = mAccessToken.getToken();
                            callback.onCallback(DefaultCallback.SUCCESS,"登陆成功",null);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCallback(DefaultCallback.CANCEL,"登陆取消",null);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                            if (exception instanceof FacebookAuthorizationException) {
                                // After an authorization error, the current token is cleared so
                                // the next login attempt starts without it.
                                AccessToken.setCurrentAccessToken(null);
                                printToast("Auth Exception, Try Again!");
                                callback.onCallback(DefaultCallback.FAIL,"Auth Exception, Try Again!",null);
                            } else {
                                callback.onCallback(DefaultCallback.FAIL,"登陆失败",null);
                            }
                        }
                    });
        } else {
            callback.onCallback(DefaultCallback.FAIL,"未初始化",null);
        }
    }

    /**
     * Runs the login request synchronously on the calling thread. It needs mUserId and mToken from
     * a successful platformLogin and fails with a toast when either is missing.
     */
    @Override
    protected void ltuserLogin(final DefaultCallback callback) {
        if (mUserId == null || mToken == null) {
            printToast("Please login first");
            callback.onCallback(DefaultCallback.FAIL,"登录失败",null);
            return;
        }

        try {
            // plat_data is a JSON string holding the Facebook user id and token. The outer
            // plat_type is the fixed value garsario, while plat_data says facebook.
            JSONObject platData = new JSONObject();
            platData.put("version","1");
            platData.put("plat_type","facebook");
            platData.put("user_id",mUserId);
            platData.put("token",mToken);

            HashMap<String, String> post_params = new HashMap<String, String>();
            post_params.put("app_id", getLtAppId());
            post_params.put("channel_id", getLtChannelId());
            post_params.put("uuid", FADevice.getUUID(getAppContext()));
            post_params.put("plat_type", "garsario");
            post_params.put("plat_data", platData.toString());
            String result = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_LOGIN_URL",""), post_params, "post");
            JSONObject resultObject = new JSONObject(result);
            int status = resultObject.getInt("status");
            // Only status 1 counts as success; any other status, or a missing status, ends in
            // FAIL.
            switch (status) {
                case 1:
                    // 成功
                    mLtUserId = resultObject.getJSONObject("content").getString("uid");
                    // The platform_data key is removed before the whole reply object is handed to
                    // the callback.
                    resultObject.remove("platform_data");
                    Log.d("NorvofenAdapter", "乐堂用户ID: " + mLtUserId);
                    Log.d("NorvofenAdapter", "Facebook用户ID: " + mUserId);

                    callback.onCallback(DefaultCallback.SUCCESS,"登录成功",resultObject);

                    break;
                default:
                    callback.onCallback(DefaultCallback.FAIL,"登录失败",null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the exception message is added to the message text so the caller can see
            // the cause.
            callback.onCallback(DefaultCallback.FAIL,"登录失败，Exception: " + e.getMessage(),null);
        }
    }

    /**
     * The third-party channel is used only when click3rdBtn (set by the 3rdpay action) and
     * openThirdPay (set by payflag) are both true. click3rdBtn is then reset, so the next order
     * made without the 3rdpay action goes to Google Play.
     */
    @Override
    protected void createLtOrder(final DefaultCallback callback) {
        if(click3rdBtn && openThirdPay){
            createLtOrderBrivetor(callback);
            currentPayType = PAY_BRIVETOR;
        }else {
            createLtOrderGoogle(callback);
            currentPayType = PAY_GOOGLE;
        }
        click3rdBtn = false;

    }

    /**
     * Creates the order on a worker thread from the user, app, instance and reserve values in
     * getNorvofenInfo. The callback therefore fires on that thread.
     */
    private void createLtOrderGoogle(final DefaultCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> post_params = new HashMap<String, String>();
                    post_params.put("userid", getNorvofenInfo().get("LtJoyId"));
                    post_params.put("appId", getNorvofenInfo().get("LtAppId"));
                    post_params.put("instantid", getNorvofenInfo().get("LtInstantId"));
                    post_params.put("reserve", getNorvofenInfo().get("LtReserve"));

                    JSONObject platData = new JSONObject();
                    platData.put("version", "1");
                    post_params.put("plat_type", PAY_GOOGLE);
                    post_params.put("plat_data", platData.toString());

                    String result = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_ORDER_URL",""), post_params, "post");
                    JSONObject resultObject = new JSONObject(result);
                    // A reply without orderId throws and ends in the generic FAIL. An empty
                    // orderId gives the orderid=0 FAIL below instead.
                    mLtOrderId = resultObject.getString("orderId");
                    Log.d("NorvofenAdapter", "ltUserId: " + getNorvofenInfo().get("LtJoyId"));
                    Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
                    if (mLtOrderId != null && mLtOrderId.length() > 0) {
                        callback.onCallback(DefaultCallback.SUCCESS,"订单创建成功",null);
                    } else {
                        callback.onCallback(DefaultCallback.FAIL,"订单创建失败, orderid=0",null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCallback(DefaultCallback.FAIL,"订单创建失败",null);
                }
            }
        }).start();
    }

    /**
     * Same request as createLtOrderGoogle except that plat_type is PAY_BRIVETOR. Its result
     * likewise overwrites mLtOrderId.
     */
    private void createLtOrderBrivetor(final DefaultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> post_params = new HashMap<String, String>();
                    post_params.put("userid",getNorvofenInfo().get("LtJoyId"));
                    post_params.put("appId",getNorvofenInfo().get("LtAppId"));
                    post_params.put("instantid",getNorvofenInfo().get("LtInstantId"));
                    post_params.put("reserve",getNorvofenInfo().get("LtReserve"));

                    JSONObject platData = new JSONObject();
                    platData.put("version","1");

                    post_params.put("plat_type", PAY_BRIVETOR);
                    post_params.put("plat_data", platData.toString());

                    String result = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_ORDER_URL",""), post_params, "post");
                    JSONObject resultObject = new JSONObject(result);
                    mLtOrderId = resultObject.getString("orderId");
                    Log.d("NorvofenAdapter", "ltUserId: " + getNorvofenInfo().get("LtJoyId"));
                    Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
                    if (mLtOrderId != null && mLtOrderId.length() > 0) {
                        callback.onCallback(DefaultCallback.SUCCESS,"订单创建成功",null);
                    } else {
                        callback.onCallback(DefaultCallback.FAIL,"订单创建失败, orderid=0", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCallback(DefaultCallback.FAIL,"订单创建失败",null);
                }
            }
        }).start();

    }


    /**
     * Keeps the callback for the listeners and sends the payment to the channel chosen by the last
     * createLtOrder. A currentPayType matching neither constant does nothing and sends no
     * callback.
     */
    @Override
    protected void platformPay(DefaultCallback callback) {
        mPayCallback = callback;

        if(currentPayType.equalsIgnoreCase(PAY_GOOGLE)){
            platformPayGoogle();
        }else if(currentPayType.equalsIgnoreCase(PAY_BRIVETOR)){
            platformPayBrivetor();
        }
    }

    private void platformPayGoogle(){
        try {
            // The money amount is stored for the purchase-logging step after a successful
            // purchase.
            mGameMoney = (String)getNorvofenInfo().get("MoneyAmount");
            String pid = (String)getNorvofenInfo().get("ProductId");
            // Looks up the store product id under "id_"+ProductId and passes the order id from
            // createLtOrder into the purchase flow. The flow's result returns through
            // onActivityResult to mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(getActivity(), mProductList.get("id_"+pid), RC_REQUEST,
                    mPurchaseFinishedListener, mLtOrderId);
        } catch (Exception exp) {
            exp.printStackTrace();
            // 21 with the failure message is the code used for every payment failure in this file;
            // 20 is used only for a successful consume.
            mPayCallback.onCallback(21,"支付失败",null);
        }
    }

    /**
     * Chooses sandbox keys from the manifest meta-data in debug builds and live keys otherwise,
     * with live mode set to the inverse of debug. The chooser UI is shown on the UI thread. This
     * method never calls mPayCallback itself.
     */
    private void platformPayBrivetor(){
        try {
            ApplicationInfo ai = getAppContext().getPackageManager().getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            String apikey = "";
            String secretkey = "";
            if(isDebug()) {
                apikey = ai.metaData.getString("brivetor_sandbox_apikey");
                secretkey = ai.metaData.getString("brivetor_sandbox_secretkey");

            }else{
                apikey = ai.metaData.getString("brivetor_apikey");
                secretkey = ai.metaData.getString("brivetor_secretkey");
            }
            LTBrivetor.getInstance().setDebug(isDebug());
            LTBrivetor.getInstance().setPayRequest(new PayRequest().setAPIKey(apikey).setSecretKey(secretkey).setLiveMode(!isDebug()).setOrderId(mLtOrderId));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LTBrivetor.getInstance().showBrivetorChoose(getActivity());
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the end of a Google purchase flow. A successful purchase is reported to the callback
     * server before it is consumed, so a purchase is consumed only after the server has answered.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.i("NorvofenAdapter", "result=" + result.getResponse()+"|"+result.getMessage());
            if (mHelper == null) {
                return;
            }

            if (result.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> post_params = new HashMap<String, String>();
                            post_params.put("item_type", purchase.getItemType());
                            post_params.put("purchase", purchase.getOriginalJson());
                            post_params.put("signature", purchase.getSignature());

                            String result = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_CALLBACK_URL",""), post_params, "post");
                            // A null or empty server reply counts as failure, and the purchase is
                            // left unconsumed.
                            if (result == null || "".equals(result)) {
                                if(mPayCallback != null)
                                    mPayCallback.onCallback(21,"支付失败",null);
                                return;
                            }

                            // No success is sent from here. Success or failure comes from
                            // mConsumeFinishedListener once the consume finishes.
                            consumeAsync(purchase);

                            // The stored amount is divided by 100 and logged in TWD; for example
                            // MoneyAmount "3000" logs 30.0. A non-numeric amount throws, and the
                            // catch sends a failure even though the consume was already queued.
                            double money = Double.parseDouble(mGameMoney)/100;
                            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), mFbAppId, mAccessToken );
                            logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("TWD"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if(mPayCallback != null)
                                mPayCallback.onCallback(21,"支付失败",null);
                        }
                    }
                }).start();
            } else {
                if(mPayCallback != null)
                    mPayCallback.onCallback(21,"支付失败",null);
            }

        }
    };

    /**
     * Sends the final payment result: 20 on a successful consume, 21 otherwise. It also handles
     * consumes started by the init retry loop, when mPayCallback may still be null.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("NorvofenAdapter", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null)
                return;
            if (result.isSuccess()) {// 消耗成功
                if(mPayCallback != null)
                    mPayCallback.onCallback(20,"支付成功",null);
                return;
            } else {
                if(mPayCallback != null)
                    mPayCallback.onCallback(21,"支付失败",null);
            }
        }
    };

    @Override
    public void switchAccount() {

    }

    /**
     * Both SDKs get every result: Facebook first, then IabHelper, but only once its setup is done
     * so that early results are not passed to a helper that is not ready.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mHelper != null && mHelper.mSetupDone) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Paired with onPause, so Facebook app events and the ads SDK see the same foreground
        // periods as the activity.
        AppEventsLogger.activateApp(getActivity(),mFbAppId);
        AdsSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp(getActivity(),mFbAppId);
        AdsSDK.getInstance().onPause();
    }

    /**
     * Stores the callback first, so ad callbacks and the share and invite results use it. When
     * called off the main thread, it reposts the two-argument extension(action, json) to the UI
     * thread; on the main thread it handles the action directly.
     */
    @Override
    protected void extension(final String action, final String json, final DefaultCallback callback) {
        extensionCallback = callback;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    extension(action, json); // 在UI线程中执行
                }
            });
        } else {

            // Each action is checked by its own if, not else-if. adsopen and adsshow must match
            // case exactly, while the other actions ignore case.
            if (action.equals("adsopen")) {
                AdsSDK.getInstance().checkOpen(json);
            }
            if (action.equals("adsshow")) {
                AdsSDK.getInstance().showAds(getActivity(), json);
            }
            if (action.equalsIgnoreCase("3rdpay")) {
                click3rdBtn = true;
                pay(json);
            }

            // Only "1" turns third-party payment on; any other value turns it off.
            if(action.equalsIgnoreCase("payflag")){
                if(json.equalsIgnoreCase("1")){
                    openThirdPay = true;
                }else{
                    openThirdPay = false;
                }
            }

            // eventName is taken out and the remaining fields are sent as the event's JSON; for
            // example {"eventName":"level","lv":3} becomes event("level", "{\"lv\":3}"). Nothing
            // happens if the tracker was never created.
            if(action.equalsIgnoreCase("kochava")){
                if(kTracker != null){
                    try{
                        JSONObject result = new JSONObject(json);
                        String eventName = result.getString("eventName");
                        result.remove("eventName");
                        kTracker.event(eventName, result.toString());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            // The callback is registered before the dialog is shown. shareKey defaults to nil and
            // is echoed in every result so the caller can match replies to requests. If the dialog
            // cannot show, no callback is sent.
            if (action.equalsIgnoreCase("fbshare")) {
                ShareDialog shareDialog = new ShareDialog(getActivity());
                try{
                    JSONObject data = new JSONObject(json);
                    final String shareKey = data.optString("shareKey","nil");
                    shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "SUCCESS");
                                data.put("type","fbshare");
                                data.put("shareKey",shareKey);
                                callback.onCallback(DefaultCallback.SUCCESS, "分享成功", data.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                            // An authorization error only clears the token and shows a toast; no
                            // callback is sent in that branch.
                            if (exception instanceof FacebookAuthorizationException) {
                                AccessToken.setCurrentAccessToken(null);
                                printToast("Auth Exception, Try Again!");
                            } else  {
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("status", "FAIL");
                                    data.put("type","fbshare");
                                    data.put("shareKey",shareKey);
                                    callback.onCallback(DefaultCallback.FAIL, "分享失败", data.toString());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "CANCEL");
                                data.put("type","fbshare");
                                data.put("shareKey",shareKey);
                                callback.onCallback(DefaultCallback.CANCEL, "分享取消", data.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                        // ContentTitle, ContentDescription, ContentUrl and ImageUrl are all
                        // required. A missing one throws JSONException, so nothing is shown and no
                        // callback is sent.
                        builder.setContentTitle(data.getString("ContentTitle"));
                        builder.setContentDescription(data.getString("ContentDescription"));
                        builder.setContentUrl(Uri.parse(data.getString("ContentUrl")));
                        builder.setImageUrl(Uri.parse(data.getString("ImageUrl")));
                        shareDialog.show(builder.build());
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            // Same pattern as fbshare, but the result type is INVITE and there is no shareKey. The
            // json is parsed only when the dialog can show, and ApplinkUrl and PreviewImageUrl are
            // required.
            if (action.equalsIgnoreCase("fbinvites")) {
                try {
                    AppInviteDialog appInviteDialog = new AppInviteDialog(getActivity());
                    appInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "SUCCESS");
                                data.put("type","INVITE");
                                callback.onCallback(DefaultCallback.SUCCESS, "邀请成功", data.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                            if (exception instanceof FacebookAuthorizationException) {
                                AccessToken.setCurrentAccessToken(null);
                                printToast("Auth Exception, Try Again!");
                            } else {
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("status", "FAIL");
                                    data.put("type","INVITE");
                                    callback.onCallback(DefaultCallback.FAIL, "邀请失败", data.toString());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "CANCEL");
                                data.put("type","INVITE");
                                callback.onCallback(DefaultCallback.CANCEL, "邀请取消", data.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    if (AppInviteDialog.canShow()) {
                        JSONObject data = new JSONObject(json);
                        AppInviteContent.Builder builder = new AppInviteContent.Builder();
                        builder.setApplinkUrl(data.getString("ApplinkUrl"));
                        builder.setPreviewImageUrl(data.getString("PreviewImageUrl"));
                        appInviteDialog.show(builder.build());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Runs a separate Facebook login to link the account. It leaves mUserId, mToken and
            // mAccessToken unchanged and reports only through toasts, never through the callback.
            if (action.equalsIgnoreCase("fbbinding")) {
                try {
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends", "email"));
                    LoginManager.getInstance().registerCallback(mCallbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    AccessToken accessToken = loginResult.getAccessToken();

                                    final String userId = accessToken.getUserId();
                                    if (userId != null) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // lt_userid and lt_token come from the action's json
                                                    // and are sent with the Facebook uid. lang comes
                                                    // from NORVOFEN_BINDING_LANG and defaults to en.
                                                    JSONObject data = new JSONObject(json);

                                                    HashMap<String, String> post_params = new HashMap<String, String>();
                                                    post_params.put("lt_userid", data.getString("lt_userid"));
                                                    post_params.put("lt_token", data.getString("lt_token"));
                                                    post_params.put("plat_type", "facebook");
                                                    post_params.put("plat_uid", userId);
                                                    post_params.put("lang", PropertyUtil.getConfig(getAppContext(), "NORVOFEN_BINDING_LANG", "en"));
                                                    String result = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_BINDING_URL", ""), post_params, "post");

                                                    JSONObject object = new JSONObject(result);
                                                    // The toast shows the server's msg, or "Request
                                                    // Error!" when the reply has no msg.
                                                    String msg = object.optString("msg","Request Error!");
                                                    printToast(msg);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    printToast("Binding cancel");
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    exception.printStackTrace();
                                    if (exception instanceof FacebookAuthorizationException) {
                                        AccessToken.setCurrentAccessToken(null);
                                        printToast("Auth Exception, Try Again!");
                                    } else {
                                        printToast("Binding faild");
                                    }
                                }
                            });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposing and then nulling mHelper makes every billing listener's null check drop late
        // results.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        super.onDestroy();
    }


    /**
     * Sent as the plat_type of order requests and compared case-insensitively in platformPay.
     */
    private static String PAY_GOOGLE = "google";
    private static String PAY_BRIVETOR = "brivetor";
    /**
     * Defaults to Google, so platformPay goes to Google Play until a createLtOrder picks the
     * third-party channel.
     */
    private String currentPayType = PAY_GOOGLE;
    /**
     * Starts true, so the 3rdpay action works until a payflag action with a value other than "1"
     * turns it off.
     */
    private boolean openThirdPay = true;
    private boolean click3rdBtn = false; // 判断是否点击了第三方按钮

    /**
     * Maps id_<game product id> to the store product id. It is filled from the server during init
     * and never cleared here, so a repeated init adds to it or overwrites entries.
     */
    private static HashMap<String, String> mProductList = new HashMap<String, String>();
    private String mLtUserId;
    private String mUserId;
    private String mToken;
    /**
     * Overwritten by every createLtOrder and read by both payment channels.
     */
    private String mLtOrderId;
    /**
     * Amount string read at purchase time; the purchase listener divides it by 100 before logging.
     */
    private String mGameMoney;
    private AccessToken mAccessToken;
    private String mFbAppId;

    /**
     * Replaced by every extension call; ad callbacks from the ads SDK also go through it.
     */
    private DefaultCallback extensionCallback;

    /**
     * Created in init; used only by the kochava extension action.
     */
    private Feature kTracker; //kochava
}
