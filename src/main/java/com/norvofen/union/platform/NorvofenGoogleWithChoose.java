/*
 * Bridges a game to Facebook login, sharing and app events, Google in-app billing, an LTBrivetor
 * payment choice and a Kochava-style event tracker, all behind the NorvofenAdapter hooks. init
 * loads a product map from a server, sets up IabHelper and the Facebook SDK, and reports success
 * only once both are ready. Login runs platformLogin (Facebook) and then ltuserLogin, which trades
 * the Facebook token for an lt user id. A payment runs createLtOrder, which sets currentPayType
 * and mLtOrderId, and then platformPay, which reads both, so the order call must come first.
 * Google purchases are posted to a callback URL and consumed before mPayCallback hears of success.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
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
 * Most network calls run on new worker threads and call their DefaultCallback from there, while
 * IabHelper, dialogs and LTBrivetor are driven from the UI thread through
 * getActivity().runOnUiThread.
 */
public class NorvofenGoogleWithChoose extends NorvofenAdapter {
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    /**
     * Null until Google setup runs on the UI thread after the product list loads, and set back to
     * null in onDestroy; the IAB listeners return early when it is null.
     */
    private IabHelper mHelper;
    /**
     * Shared by the Facebook login, share, invite and binding callbacks; it only receives results
     * when onActivityResult forwards them.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set by a successful platformLogin and passed to AppEventsLogger when a Google purchase is
     * logged.
     */
    private AccessToken mAccessToken;
    /**
     * Set on each platformPay call and used by both IAB listeners, so results go to the most
     * recent payment's callback.
     */
    private DefaultCallback mPayCallback;
    /**
     * Both flags must be true before init reports success; whichever of the Facebook and Google
     * setups finishes second sends the callback.
     */
    private boolean isFbInitSuccess = false;
    private boolean isGgInitSuccess = false;

    /**
     * Filled from the login server's content.uid when ltuserLogin gets status 1.
     */
    private String mLtUserId;	//lt user id
    /**
     * Both come from the Facebook AccessToken in platformLogin; ltuserLogin refuses to run while
     * either is null.
     */
    private String mUserId;     //facebook user id
    private String mToken;      //user token
    private String mFbAppId;    //Facebook App Id
    /**
     * Written by either order method and later sent as the Google developer payload or the
     * LTBrivetor order id, so each payment uses whichever order was created last.
     */
    private String mLtOrderId;  //lt order id
    /**
     * Read from MoneyAmount in platformPayGoogle and divided by 100 when the purchase is logged to
     * Facebook.
     */
    private String mGameMoney;  //money amount

    /**
     * Static, so it is shared by every instance and never cleared; maps server keys such as "id_3"
     * to Google SKUs, and platformPayGoogle looks up "id_" + ProductId.
     */
    private static HashMap<String, String> mProductList = new HashMap<String, String>();	//product list

    /**
     * Held so the list click handler can dismiss the dialog it belongs to.
     */
    private AlertDialog payMentChoose = null;
    /**
     * Toggled by the "payflag" extension action; when false, createLtOrder skips the chooser and
     * goes straight to Google.
     */
    private boolean openThirdPay = true;
    private static String PAY_GOOGLE = "google";
    private static String PAY_BRIVETOR = "brivetor";
    /**
     * Chosen in createLtOrder and read in platformPay to pick the payment path.
     */
    private String currentPayType = PAY_GOOGLE;

    /**
     * Called when a purchase finishes: the purchase is reported to the server and,
     * if the server answers, consumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A successful purchase is not reported as paid here; success comes later from
        // mConsumeFinishedListener after the server accepts the receipt and the purchase is
        // consumed.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.i("NorvofenAdapter", "result=" + result.getResponse() + "|" + result.getMessage());

            // onDestroy nulls mHelper, so late results after teardown are ignored.
            if (mHelper == null) return;

            //with google pay

            if (result.isSuccess()) {
                // The HTTP call blocks, so it runs off the UI thread; the pay callback is
                // therefore called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("item_type", purchase.getItemType());
                            data.put("purchase", purchase.getOriginalJson());
                            data.put("signature", purchase.getSignature());

                            // Sends the item type, the raw purchase JSON and its signature so the
                            // server can check the receipt.
                            String resp = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_CALLBACK_URL", ""), data, "post");
                            // Any non-empty response counts as acceptance; a null or empty body
                            // leaves the purchase unconsumed and reports code 21.
                            if (resp != null && !"".equals(resp)) {
                                // Consuming lets the same SKU be bought again and leads to
                                // mConsumeFinishedListener, which sends code 20.
                                consumeAsync(purchase);

                                // Example: a MoneyAmount of "30000" is logged as 300.0; a missing
                                // or non-numeric amount throws here, after consumption was already
                                // queued, and the catch still sends code 21.
                                double money = Double.parseDouble(mGameMoney) / 100;
                                // The amount is always logged in TWD, whatever currency the store
                                // charged.
                                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), mFbAppId, mAccessToken);
                                logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("TWD"));
                            } else if (mPayCallback != null) {
                                mPayCallback.onCallback(21, "\u652f\u4ed8\u5931\u8d25", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mPayCallback != null) mPayCallback.onCallback(21, "\u652f\u4ed8\u5931\u8d25", null);
                        }
                    }
                }).start();

            } else if (mPayCallback != null) {
                // Covers cancellations and billing errors reported by IabHelper.
                mPayCallback.onCallback(21, "\u652f\u4ed8\u5931\u8d25", null);
            }
        }
    };

    /**
     * Called when consumption of a purchase finishes; reports the payment result.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Also runs for leftover purchases consumed during init, when mPayCallback may still be
        // unset, in which case nothing is reported.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("NorvofenAdapter", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;

            // Code 20 is the only success signal a Google payment produces in this class.
            if (result.isSuccess()) {
                if (mPayCallback != null) mPayCallback.onCallback(20, "\u652f\u4ed8\u6210\u529f", null);
            } else if (mPayCallback != null) {
                mPayCallback.onCallback(21, "\u652f\u4ed8\u5931\u8d25", null);
            }
        }
    };

    /**
     * Created in init with the "kochava_appid" config value and used by the "kochava" extension
     * action.
     */
    private Feature kTracker;

    /**
     * The steps start in parallel: Facebook initialises on its own callback, while a worker thread
     * fetches the product list and then sets up billing on the UI thread. Success is sent once, by
     * whichever of the two finishes last; any failure in the product-list or billing path sends
     * FAIL instead.
     */
    @Override
    protected void init(final DefaultCallback callback) {
        //----- Enable Debugging
        Feature.setErrorDebug(true);

        // Built before anything else so extension events can be tracked even if the rest of init
        // fails.
        kTracker =  new Feature(getActivity(), PropertyUtil.getConfig(getAppContext(), "kochava_appid", ""));

        //-----get FbAppId from meta-data
        try {
            // The Facebook app id is read from the manifest meta-data; if metaData is null or the
            // key is absent, mFbAppId stays null and the exception is only printed.
            PackageManager pm = getActivity().getPackageManager();
            String pkname = getActivity().getPackageName();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo ai = pm.getApplicationInfo(pkname, flags);
            mFbAppId = ai.metaData.getString("com.facebook.sdk.ApplicationId");
            Log.i("NorvofenAdapter", "FbAppId:" + mFbAppId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getAppContext(),      new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                // Success fires here only if Google billing has already set isGgInitSuccess;
                // otherwise the billing setup path sends it later.
                isFbInitSuccess = true;
                if (isFbInitSuccess && isGgInitSuccess) callback.onCallback(DefaultCallback.SUCCESS, "\u521d\u59cb\u5316\u6210\u529f", null);
            }
        });
        // Created right after SDK start so login, share and invite callbacks have a manager to
        // register with.
        mCallbackManager = CallbackManager.Factory.create();

        // The extra SDK logging, including access tokens and raw responses, is only turned on in
        // debug builds.
        if (isDebug()) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        }

        // Logs a Base64 SHA-1 digest of each signing certificate, which is the key-hash form the
        // Facebook SDK expects in app settings; failures are only printed.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("NorvofenAdapter", "sha:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Load the product list, then set up Google billing
        new Thread(new Runnable() {
            // Posts the package name to the product-list URL; a non-1 status, an empty
            // product_list, a bad response or a network error all end in the FAIL callback below,
            // sent from this worker thread.
            @Override
            public void run() {
                try {
                    String pkname = getAppContext().getPackageName();
                    String pllist = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_PRODUCTLIST_URL", ""), "package=" + pkname, "post");
                    // A null or non-JSON response throws here and falls through to the FAIL
                    // callback.
                    JSONObject plj = new JSONObject(pllist);
                    if (plj.getInt("status") == 1) {
                        JSONObject jl = plj.getJSONObject("product_list");
                        // Every key/value pair of product_list is copied; keys already in the
                        // static map are overwritten, others are kept.
                        Iterator iterator = jl.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            mProductList.put(key, jl.getString(key));
                        }
                        Log.d("NorvofenAdapter", "ProductList:" + mProductList);
                        // Only a non-empty map goes on to billing setup; the return skips the FAIL
                        // callback below.
                        if (!mProductList.isEmpty()) {
                            runOnUi(callback);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // get productlist fail
                callback.onCallback(DefaultCallback.FAIL, "\u521d\u59cb\u5316\u5931\u8d25", null);
            }

            // Builds IabHelper on the UI thread because the worker thread has no Looper and the
            // helper's async callbacks are tied to the thread that starts them.
            private void runOnUi(final DefaultCallback callback) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Google Play public key comes from config and is handed to IabHelper,
                        // which uses it to check purchase signatures.
                        String publickey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");
                        Log.i("NorvofenAdapter", "publickey:" + publickey);
                        mHelper = new IabHelper(getActivity(), publickey);
                        mHelper.enableDebugLogging(isDebug());
                        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabResult result) {
                                // A failed billing setup sends FAIL even if Facebook already
                                // initialised, and isGgInitSuccess stays false.
                                if (!result.isSuccess()) {
                                    callback.onCallback(DefaultCallback.FAIL, "\u521d\u59cb\u5316\u5931\u8d25", null);
                                } else {
                                    // All product-map values are passed as extra SKUs so their
                                    // details and any owned purchases come back in the inventory.
                                    ArrayList<String> moreSkus = new ArrayList<String>();
                                    for (String p : mProductList.keySet())
                                        moreSkus.add(mProductList.get(p));
                                    // The query runs in the background; its failure is only logged
                                    // and does not affect init's result.
                                    mHelper.queryInventoryAsync(true,moreSkus,new IabHelper.QueryInventoryFinishedListener() {
                                        @Override
                                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                            if (mHelper == null) return;

                                            if (result.isFailure()) {
                                                Log.e("NorvofenAdapter", "Failed to query inventory: " + result);
                                                return;
                                            } else {
                                                Log.d("NorvofenAdapter", "Query inventory was successful.");

                                                // Check for purchases and consume all purchases.
                                                final List<Purchase> purchases = inv.getAllPurchases();
                                                // Nothing owned means nothing to recover.
                                                if (purchases == null || purchases.isEmpty()) return;

                                                // Purchases that were paid but never consumed, such
                                                // as after a crash between payment and consumption,
                                                // are re-posted to the server one by one and
                                                // consumed if it accepts them.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            for (Purchase p : purchases) {
                                                                HashMap<String, String> data = new HashMap<String, String>();
                                                                data.put("item_type", p.getItemType());
                                                                data.put("purchase", p.getOriginalJson());
                                                                data.put("signature", p.getSignature());

                                                                // A thrown exception stops the loop, so purchases
                                                                // after the failing one wait until the next init.
                                                                String resp = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_CALLBACK_URL", ""), data, "post");
                                                                if (resp != null && !"".equals(resp)) {
                                                                    consumeAsync(p);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }
                                    });
                                    // Set as soon as the inventory query is started, without
                                    // waiting for its result.
                                    isGgInitSuccess = true;
                                    if (isFbInitSuccess && isGgInitSuccess) callback.onCallback(DefaultCallback.SUCCESS, "\u521d\u59cb\u5316\u6210\u529f", null);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Called from worker threads, so it posts the consume call onto the UI thread where IabHelper
     * was created; the result arrives in mConsumeFinishedListener.
     */
    private void consumeAsync(final Purchase purchase) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                Log.d("NorvofenAdapter", "Purchase:" + purchase.toString());
            }
        });
    }

    /**
     * Requires init to have finished the Facebook step; logs out first so the user always goes
     * through a fresh login with profile, friends and email permissions.
     */
    @Override
    protected void platformLogin(final DefaultCallback callback) {
        if (isFbInitSuccess) {
            LoginManager.getInstance().logOut();
            // The login result comes back through onActivityResult and mCallbackManager, so
            // registering the callback after starting the login still catches it.
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends", "email"));

            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Keeps the token and user id for ltuserLogin and for purchase event logging.
                    mAccessToken = loginResult.getAccessToken();
                    mUserId = mAccessToken.getUserId();
                    mToken = mAccessToken.getToken();
                    callback.onCallback(DefaultCallback.SUCCESS, "\u767b\u9646\u6210\u529f", null);
                }

                @Override
                public void onCancel() {
                    callback.onCallback(DefaultCallback.CANCEL, "\u767b\u9646\u53d6\u6d88", null);
                }

                @Override
                public void onError(FacebookException exception) {
                    exception.printStackTrace();
                    callback.onCallback(DefaultCallback.FAIL, "\u767b\u9646\u5931\u8d25", null);
                }
            });
        } else {
            callback.onCallback(DefaultCallback.FAIL, "\u672a\u521d\u59cb\u5316", null);
        }
    }

    /**
     * Must follow a successful platformLogin. Posts the Facebook user id and token, wrapped as
     * plat_data, to the login URL together with the app id, channel id and device UUID, and runs
     * the blocking HTTP call on the caller's thread.
     */
    @Override
    protected void ltuserLogin(final DefaultCallback callback) {
        if (mUserId != null && mToken != null ) {
            try {
                //---- platform_data
                JSONObject jo= new JSONObject();
                // plat_data is a JSON string nested inside the form fields, so the server reads
                // two layers.
                jo.put("version", "1");
                jo.put("plat_type", "facebook");
                jo.put("user_id", mUserId);
                jo.put("token", mToken);

                //---- post data
                HashMap<String, String> data = new HashMap<String, String>();
                // The outer plat_type is a fixed value that differs from the "facebook" inside
                // plat_data.
                data.put("app_id", getLtAppId());
                data.put("channel_id", getLtChannelId());
                data.put("uuid", FADevice.getUUID(getAppContext()));
                data.put("plat_type", "garsario");
                data.put("plat_data", jo.toString());

                // A null or non-JSON reply makes the next line throw, which ends in the catch
                // below with the exception message added to the failure text.
                String strJson = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_LOGIN_URL", ""), data, "post");

                JSONObject json = new JSONObject(strJson);
                int status = json.getInt("status");
                switch (status) {
                    case 1:
                        // Only status 1 is success; it needs a content object with a uid,
                        // otherwise the JSONException goes to the catch.
                        mLtUserId = json.getJSONObject("content").getString("uid"); //save lt user id
                        // The reply is passed to the caller without its platform_data key.
                        json.remove("platform_data");
                        Log.d("NorvofenAdapter", "\u4e50\u5802\u7528\u6237ID: " + mLtUserId);
                        Log.d("NorvofenAdapter", "Facebook\u7528\u6237ID: " + mUserId);

                        callback.onCallback(DefaultCallback.SUCCESS, "\u767b\u5f55\u6210\u529f", json);
                        break;
                    default:
                        callback.onCallback(DefaultCallback.FAIL, "\u767b\u5f55\u5931\u8d25", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onCallback(DefaultCallback.FAIL, "\u767b\u5f55\u5931\u8d25" + "\uff0cException: " + e.getMessage(), null);
            }

        } else {
            // Reached when platformLogin has not succeeded yet.
            printToast("Please login first");
            callback.onCallback(DefaultCallback.FAIL, "\u767b\u5f55\u5931\u8d25", null);
        }
    }

    /**
     * Empty: account switching does nothing for this platform.
     */
    @Override
    public void switchAccount() {
    }

    /**
     * Sets currentPayType and creates an order on the chosen platform; the callback fires only
     * after a row is picked and the order request returns.
     */
    @Override
    protected void createLtOrder(final DefaultCallback callback) {

        // With third-party pay turned off, the chooser is skipped and Google is always used.
        if(!openThirdPay){
            currentPayType = PAY_GOOGLE;
            createLtOrderGoogle(callback);
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // payType, type and icons are parallel arrays and must stay in the same order,
                // since the clicked row index selects the pay type.
                final String[] payType = new String[]{PAY_GOOGLE, PAY_BRIVETOR};
                // Resets the choice to Google each time the chooser opens, before the user picks.
                currentPayType = payType[0];
                String[] type = new String[]{"Google Wallet", "Other Local Payments"};
                // Icons are looked up by drawable name at runtime, so both drawables must exist in
                // the app's resources.
                Integer[] icons = new Integer[]{
                        ResUtil.getResId(getActivity(), "drawable", "googlewallet"),
                        ResUtil.getResId(getActivity(), "drawable", "otherpay")
                };
                ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), type, icons);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater factory = LayoutInflater.from(getActivity());
                // The dialog uses an app layout that must contain a ListView with the id
                // norvofen_payment_choose_list.
                View contentView = factory.inflate(ResUtil.getResId(getActivity(), "layout", "norvofen_payment_choose"), null);
                ListView lv = (ListView) contentView.findViewById(ResUtil.getResId(getActivity(), "id", "norvofen_payment_choose_list"));

                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // ArrayAdapter uses the position as the row id, so id 0 selects PAY_GOOGLE
                        // and id 1 PAY_BRIVETOR.
                        currentPayType = payType[(int) id];
                        if (currentPayType.equalsIgnoreCase(PAY_GOOGLE)) {
                            createLtOrderGoogle(callback);
                        } else if (currentPayType.equalsIgnoreCase(PAY_BRIVETOR)) {
                            createLtOrderBrivetor(callback);
                        }
                        // The dialog reference is cleared after dismissal so the next
                        // createLtOrder builds a new one.
                        payMentChoose.dismiss();
                        payMentChoose = null;
                    }
                });

                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                builder.setView(contentView);
                payMentChoose = builder.create();
                payMentChoose.show();
            }
        });
    }



    /**
     * Sends the lt user, app, instant id and reserve values from getNorvofenInfo with plat_type
     * "google" to the order URL, and saves the returned orderId as the payload for the next Google
     * purchase.
     */
    private void createLtOrderGoogle(final DefaultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //---- base_info
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("userid",getNorvofenInfo().get("LtJoyId"));        //joy_user_id
                    data.put("appId",getNorvofenInfo().get("LtAppId"));
                    data.put("instantid",getNorvofenInfo().get("LtInstantId")); //interid
                    data.put("reserve",getNorvofenInfo().get("LtReserve"));     //reserver

                    //---- platform_data
                    JSONObject jo= new JSONObject();
                    // plat_data carries only a version for Google orders.
                    jo.put("version", "1");

                    data.put("plat_type", PAY_GOOGLE);
                    data.put("plat_data", jo.toString());

                    String rdata = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_ORDER_URL", ""), data, "post");
                    JSONObject rjson = new JSONObject(rdata);
                    // getString throws if orderId is missing, sending the exception FAIL; a
                    // present but empty value gets the explicit FAIL below.
                    mLtOrderId = rjson.getString("orderId"); //save orderId

                    Log.d("NorvofenAdapter", "ltUserId: " + getNorvofenInfo().get("LtJoyId"));
                    Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);

                    // The callback runs on this worker thread, not the UI thread.
                    if (mLtOrderId != null && mLtOrderId.length() > 0) {
                        callback.onCallback(DefaultCallback.SUCCESS, "\u8ba2\u5355\u521b\u5efa\u6210\u529f", null);
                    } else {
                        callback.onCallback(DefaultCallback.FAIL, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25, orderid=" + 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCallback(DefaultCallback.FAIL, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25", null);
                }
            }
        }).start();
    }

    /**
     * Same as createLtOrderGoogle except that plat_type is PAY_BRIVETOR; both write the same
     * mLtOrderId field.
     */
    private void createLtOrderBrivetor(final DefaultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //---- base_info
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("userid",getNorvofenInfo().get("LtJoyId"));        //joy_user_id
                    data.put("appId",getNorvofenInfo().get("LtAppId"));
                    data.put("instantid",getNorvofenInfo().get("LtInstantId")); //interid
                    data.put("reserve",getNorvofenInfo().get("LtReserve"));     //reserver

                    //---- platform_data
                    JSONObject jo= new JSONObject();
                    jo.put("version", "1");

                    // Only this field tells the server which platform the order is for.
                    data.put("plat_type", PAY_BRIVETOR);
                    data.put("plat_data", jo.toString());

                    String rdata = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_ORDER_URL", ""), data, "post");
                    JSONObject rjson = new JSONObject(rdata);
                    mLtOrderId = rjson.getString("orderId"); //save orderId

                    Log.d("NorvofenAdapter", "ltUserId: " + getNorvofenInfo().get("LtJoyId"));
                    Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);

                    if (mLtOrderId != null && mLtOrderId.length() > 0) {
                        callback.onCallback(DefaultCallback.SUCCESS, "\u8ba2\u5355\u521b\u5efa\u6210\u529f", null);
                    } else {
                        callback.onCallback(DefaultCallback.FAIL, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25, orderid=" + 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCallback(DefaultCallback.FAIL, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25", null);
                }
            }
        }).start();
    }

    /**
     * Relies on createLtOrder having run: it reads currentPayType and, through the pay methods,
     * mLtOrderId.
     */
    @Override
    protected void platformPay(DefaultCallback callback) {
        // Saved before dispatch so the IAB listeners can report the result later.
        mPayCallback = callback;

        if(currentPayType.equalsIgnoreCase(PAY_GOOGLE)){
            platformPayGoogle();
        }else if (currentPayType.equalsIgnoreCase(PAY_BRIVETOR)){
            platformPayBrivetor();
        }
    }

    /**
     * Needs init to have created mHelper and filled mProductList; any exception, including mHelper
     * still null, is reported right away as code 21.
     */
    private void platformPayGoogle(){
        try {
            String productId = "";
            // Kept for the Facebook purchase event logged after the server accepts the receipt.
            mGameMoney = (String) getNorvofenInfo().get("MoneyAmount");
            productId = (String) getNorvofenInfo().get("ProductId");
            // Example: ProductId "3" buys the SKU stored under key "id_3"; an unknown id gives a
            // null SKU. RC_REQUEST is the code onActivityResult later forwards to IabHelper.
            mHelper.launchPurchaseFlow(getActivity(), mProductList.get("id_"+productId),
                    RC_REQUEST,
                    mPurchaseFinishedListener, mLtOrderId); // mLtOrderId as developer payload
        } catch(Exception e) {
            e.printStackTrace();
            mPayCallback.onCallback(21, "\u652f\u4ed8\u5931\u8d25", null);
        }
    }

    /**
     * Reads the LTBrivetor keys from manifest meta-data and shows LTBrivetor's own chooser; this
     * path does not call mPayCallback, and only NameNotFoundException is caught.
     */
    private void platformPayBrivetor(){
        try {

            ApplicationInfo ai = getAppContext().getPackageManager().getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            String brivetor_apikey = "";
            String brivetor_secretkey = "";
            // Debug builds use the sandbox key pair and live mode is set to the opposite of debug,
            // so the keys and mode always match.
            if(isDebug()){
                brivetor_apikey = ai.metaData.getString("brivetor_sandbox_apikey");
                brivetor_secretkey = ai.metaData.getString("brivetor_sandbox_secretkey");
            }else{
                brivetor_apikey = ai.metaData.getString("brivetor_apikey");
                brivetor_secretkey = ai.metaData.getString("brivetor_secretkey");
            }
            LTBrivetor.getInstance().setDebug(isDebug());
            // The current lt order id goes with the request, so createLtOrder must have finished
            // first.
            LTBrivetor.getInstance().setPayRequest(new PayRequest().setAPIKey(brivetor_apikey).setSecretKey(brivetor_secretkey).setLiveMode(!isDebug()).setOrderId(mLtOrderId));
            // platformPay may be called off the UI thread, so the chooser is posted there.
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
     * Both the Facebook CallbackManager and IabHelper get every result; Facebook login, share and
     * invite callbacks and the Google purchase listener only fire through this forwarding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //---- onActivityResult for facebook
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);

        //---- onActivityResult for google pay
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activates Facebook app event logging with the app id read in init.
     */
    @Override
    public void onResume(Activity act) {
        //-----Log FbAppEvent
        AppEventsLogger.activateApp(getActivity(), mFbAppId);
    }

    /**
     * Paired with onResume so Facebook can track session time.
     */
    @Override
    public void onPause() {
        //-----Log FbAppEvent
        AppEventsLogger.deactivateApp(getActivity(), mFbAppId);
    }

    /**
     * Handles string-keyed commands: payflag, kochava, fbshare, fbinvites and fbbinding. Off the
     * UI thread it hands the work to the UI thread; on it, each action block is checked in turn,
     * and an unknown action does nothing.
     */
    @Override
    protected void extension(final String action, final String json, final DefaultCallback callback) {
        //------ run on the UI thread
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // The re-posted call goes through the two-argument extension overload and does not
            // carry this callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    extension(action, json);
                }
            });
        } else {
            // Checked before the other actions; it sets openThirdPay for the next createLtOrder.
            if(action.equalsIgnoreCase("payflag") ) {
                // Only "1" (case-insensitive) enables the chooser; any other value disables it.
                if(json.equalsIgnoreCase("1")) {
                    openThirdPay = true;
                }else{
                    openThirdPay = false;
                }
            }

            // Does nothing until init has created kTracker.
            if(action.equalsIgnoreCase("kochava") ) {
                if(kTracker!=null) {
                    try {
                        // Example: {"eventName":"level_up","lv":3} sends event "level_up" with the
                        // data {"lv":3}.
                        JSONObject result = new JSONObject(json);
                        String eventName = result.getString("eventName");
                        // The name is removed so only the remaining fields go as event data.
                        result.remove("eventName");
                        kTracker.event(eventName, result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The JSON must hold ContentTitle, ContentDescription, ContentUrl and ImageUrl; a
            // missing key throws JSONException, which is only printed, so no dialog opens and no
            // callback fires.
            if(action.equalsIgnoreCase("fbshare") ) {
                final ShareDialog shareDialog = new ShareDialog(getActivity());
                try {
                    final JSONObject data = new JSONObject(json);
                    // shareKey is optional, defaults to "nil", and is echoed back in every result
                    // so the caller can tell which share finished.
                    final String shareKey = data.optString("shareKey", "nil");
                    // Results arrive through mCallbackManager via onActivityResult; each one is
                    // passed as a JSON string holding status, type and shareKey.
                    shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "SUCCESS");
                                data.put("type", "fbshare");
                                data.put("shareKey", shareKey);
                                callback.onCallback(DefaultCallback.SUCCESS, "\u5206\u4eab\u6210\u529f", data.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "CANCEL");
                                data.put("type", "fbshare");
                                data.put("shareKey", shareKey);
                                callback.onCallback(DefaultCallback.CANCEL, "\u5206\u4eab\u53d6\u6d88", data.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            e.printStackTrace();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "FAIL");
                                data.put("type", "fbshare");
                                data.put("shareKey", shareKey);
                                callback.onCallback(DefaultCallback.FAIL, "\u5206\u4eab\u5931\u8d25", data.toString());
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                    });

                    // If the link share dialog cannot be shown, nothing is shown and no callback
                    // fires.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                        builder.setContentTitle(data.getString("ContentTitle"));
                        builder.setContentDescription(data.getString("ContentDescription"));
                        builder.setContentUrl(Uri.parse(data.getString("ContentUrl")));
                        builder.setImageUrl(Uri.parse(data.getString("ImageUrl")));

                        ShareLinkContent linkContent = builder.build();
                        shareDialog.show(linkContent);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reports SUCCESS, FAIL or CANCEL with type INVITE through mCallbackManager; any
            // exception, including missing ApplinkUrl or PreviewImageUrl, is only printed.
            if(action.equalsIgnoreCase("fbinvites") ) {
                try {
                    final AppInviteDialog appInviteDialog = new AppInviteDialog(getActivity());

                    //-- registerCallback
                    appInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "SUCCESS");
                                data.put("type", "INVITE");

                                callback.onCallback(DefaultCallback.SUCCESS, "\u9080\u8bf7\u6210\u529f", data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            error.printStackTrace();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "FAIL");
                                data.put("type", "INVITE");

                                callback.onCallback(DefaultCallback.FAIL, "\u9080\u8bf7\u5931\u8d25", data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", "CANCEL");
                                data.put("type", "INVITE");

                                callback.onCallback(DefaultCallback.CANCEL, "\u9080\u8bf7\u53d6\u6d88", data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The request JSON is only parsed when the invite dialog can be shown.
                    if (AppInviteDialog.canShow()) {
                        JSONObject data = new JSONObject(json);

                        AppInviteContent.Builder builder = new AppInviteContent.Builder();
                        builder.setApplinkUrl(data.getString("ApplinkUrl"));
                        builder.setPreviewImageUrl(data.getString("PreviewImageUrl"));

                        AppInviteContent content = builder.build();
                        appInviteDialog.show(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Links a new Facebook login to an existing lt account given by lt_userid and lt_token
            // in the JSON; outcomes are shown as toasts and the DefaultCallback is never called.
            if(action.equalsIgnoreCase("fbbinding")) {
                try {
                    // Logging out first forces a fresh Facebook login; the shared fields mUserId,
                    // mToken and mAccessToken are left unchanged.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends", "email"));
                    LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            AccessToken token = result.getAccessToken();
                            final String userId = token.getUserId();

                            // The binding request blocks, so it runs on a worker thread; a missing
                            // lt_userid or lt_token throws there and is only printed.
                            if (userId != null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject data = new JSONObject(json);
                                            HashMap<String, String> request =new HashMap<String, String>();
                                            request.put("lt_userid", data.getString("lt_userid"));
                                            request.put("lt_token", data.getString("lt_token"));
                                            request.put("plat_type", "facebook");
                                            request.put("plat_uid", userId);
                                            String strJson = FJHttp.request(PropertyUtil.getConfig(getAppContext(), "NORVOFEN_BINDING_URL", ""), request, "post");
                                            JSONObject rjson = new JSONObject(strJson);
                                            // The server's msg is shown as-is; if it is absent, a
                                            // built-in default text is shown instead.
                                            String msg = rjson.optString("msg", "\u8bf7\u6c42\u5931\u8d25");
                                            printToast(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                printToast("Binding faild");
                            }
                        }

                        @Override
                        public void onCancel() {
                            printToast("Binding cancel");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            e.printStackTrace();
                            printToast("Binding faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * dispose releases the billing service connection; nulling mHelper afterwards makes later IAB
     * callbacks and onActivityResult skip billing.
     */
    @Override
    public void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        super.onDestroy();
    }

    /**
     * Adapter for the payment chooser that puts one icon to the left of each row's text; images
     * must have at least as many entries as items, since rows index it by position.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        /**
         * Drawable resource ids, parallel to the adapter's items.
         */
        private List<Integer> images;

        /**
         * Uses the list as given; changes to it show up in later rows.
         */
        public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = images;
        }

        /**
         * Arrays.asList wraps the array, so the array and the list share their contents.
         */
        public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = Arrays.asList(images);
        }

        /**
         * Takes resource ids of a string array and a typed array of drawables; an entry that is
         * not a resource gives -1.
         */
        public ArrayAdapterWithIcon(Context context, int items, int images) {
            super(context, android.R.layout.select_dialog_item, context.getResources().getStringArray(items));
            // obtainTypedArray needs recycle, which only happens after the ids are copied into the
            // list.
            final TypedArray imgs = context.getResources().obtainTypedArray(images);
            // Double-brace initialisation: the loop runs in an anonymous ArrayList subclass while
            // it is being built.
            this.images = new ArrayList<Integer>() {{
                for (int i = 0; i < imgs.length(); i++) {
                    add(imgs.getResourceId(i, -1));
                }
            }};
            imgs.recycle();
        }

        /**
         * Reuses the platform select_dialog_item row, whose TextView has id android.R.id.text1,
         * and adds the icon to it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // The icon goes in the start (left) slot; zeros leave the other three sides empty.
            textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            // 12 dp converted to pixels for the screen, e.g. 24 px at density 2.0.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12,
                            getContext().getResources().getDisplayMetrics()
                    )
            );
            return view;
        }

    }
}
