/*
 * Base class for channel SDK adapters that a game drives for init, login, payment, quit, logout
 * and extension calls, getting results through a NorvofenListener, Unity messages, or both. Most
 * public final entry points move onto the UI thread, read settings through PropertyUtil, then call
 * an abstract or overridable channel hook with a DefaultCallback that turns the channel's result
 * codes into listener action codes. Login chains three hooks in order: platformLogin, then
 * ltuserLogin on a cached pool thread, then antiAddictionQuery, sharing one progress dialog that
 * is closed by a result handler or by a ten-second timer. Payment merges game fields into the
 * shared mPayInfo map, may ask for confirmation, then runs createLtOrder and platformPay. Results
 * end in listenerCallBack, which builds one JSON envelope string per event.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:SDK适配器基类
 */

public abstract class NorvofenAdapter {

    /**
     * Shared by every Log call in this class; protected, so channel subclasses can log under the
     * same tag.
     */
    protected static final String TAG = "NorvofenAdapter";

    /** 登录、支付监听器 */
    private NorvofenListener mListener = null;
    /** Unity回调方法名称 */
    private String unityCallbackName = null;
    /** Activity上下文 */
    private Activity mActivity;
    /** App上下文 */
    private Context mAppContext;
    /** 是否全屏 */
    private boolean isFullScreen = false;
    /** 是否横屏 */
    private boolean isLandScape = false;
    /** 支付或上报时从游戏获取的信息 */
    private Map<String, String> mPayInfo = new HashMap<String, String>();
    /** 渠道标识 */
    private String mAccessPlatform;
    /** 联拓应用ID */
    private String mLtAppId;
    /** 联拓渠道ID */
    private String mLtChannelId;
    /** 是否为调试模式 */
    private boolean isDebug;
    /** 登录中对话框 */
    private ProgressDialog mLoginDialog;

    /** 构造器 */
    public static NorvofenAdapter create(Context context)
    {
        // Returns null when access_platform is missing or empty, or when building the class by
        // reflection fails for any reason, so callers must null-check the result.
        NorvofenAdapter adapter = null;

        //渠道标识
        String ap = PropertyUtil.getConfig(context, "access_platform", "");
        Log.d(TAG, "access_platform: " + ap);
        if (!"".equals(ap)) {
            // The class name is built by upper-casing the first character of the setting: a value
            // of "demo" loads com.norvofen.union.platform.NorvofenDemo. That class needs a public
            // no-argument constructor for newInstance, and must extend this class for the cast.
            try {
                //首字母大写
                ap = ap.substring(0, 1).toUpperCase(Locale.getDefault()) + ap.substring(1);
                //Java反射构造适配器
                adapter = (NorvofenAdapter)Class.forName("com.norvofen.union.platform.Norvofen" + ap).newInstance();
            } catch (Exception e) {
                // A missing class, a failed constructor or a failed cast is only logged and
                // printed here, and the method still returns null.
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return adapter;
    }

    /**
     * 初始化
     * @param act 上下文
     * @param isFullScreen 是否全屏模式
     * @param isLandScape 是否横屏
     * @param unityCallbackName Unity回调方法名称
     */
    public final void init(final Activity act, final boolean isFullScreen, final boolean isLandScape, final String unityCallbackName)
    {
        // Off the UI thread, the call is re-posted to the main handler with the same arguments and
        // this invocation returns at once. The rest of the method therefore runs only on the UI
        // thread, and the caller learns nothing about whether it has finished.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init(act, isFullScreen, isLandScape, unityCallbackName);
                }
            });
            return;
        }

        //赋值
        this.mActivity = act;
        // act must be non-null. Its application context is stored, and getAppContext hands it to
        // the PropertyUtil lookups below and in login and pay.
        this.mAppContext = mActivity.getApplicationContext();
        // This overload sets only the Unity callback name and leaves mListener as it was, so
        // results reach the game through sendMessageToUnity.
        this.unityCallbackName = unityCallbackName;
        this.isFullScreen = isFullScreen;
        this.isLandScape = isLandScape;

        //各种配置
        mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", ""); //渠道标识
        mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", ""); //联拓应用ID
        mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", ""); //联拓渠道ID
        // Debug mode turns on only for the exact lowercase string "true". Any other value, "TRUE"
        // included, leaves it off.
        isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true"); //是否为调试模式
        if (isDebug) {
            printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
        }

        //初始化
        this.init(new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object object) {
                // Any code other than DefaultCallback.SUCCESS, including codes the channel defines
                // itself, is reported as ACTION_INIT_FAIL with the channel's info text.
                switch (code) {
                    case DefaultCallback.SUCCESS: //初始化成功
                        listenerCallBack(NorvofenListener.ACTION_INIT_SUCCESS, info, null);
                        break;
                    default: //初始化失败
                        listenerCallBack(NorvofenListener.ACTION_INIT_FAIL, info, null);
                        break;
                }
            }
        });
    }

    /**
     * 初始化
     * @param act 上下文
     * @param listener 登录、支付监听器
     * @param isFullScreen 是否全屏模式
     * @param isLandScape 是否横屏
     */
    public final void init(final Activity  act, final NorvofenListener  listener, final boolean  isFullScreen, final boolean  isLandScape)
    {
        // Uses the same thread hop and settings steps as the Unity overload; the only difference
        // is where results are sent.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init(act, listener, isFullScreen, isLandScape);
                }
            });
            return;
        }

        //赋值
        this.mActivity = act;
        this.mAppContext = mActivity.getApplicationContext();
        // Results from here on go to this listener. unityCallbackName is left untouched, so if
        // both overloads have been called, both targets receive every event.
        this.mListener = listener;
        this.isFullScreen = isFullScreen;
        this.isLandScape = isLandScape;

        //各种配置
        mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", ""); //渠道标识
        mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", ""); //联拓应用ID
        mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", ""); //联拓渠道ID
        isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true"); //是否为调试模式
        if (isDebug) {
            printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
        }

        //初始化
        this.init(new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object object) {
                switch (code) {
                    case DefaultCallback.SUCCESS: //初始化成功
                        listenerCallBack(NorvofenListener.ACTION_INIT_SUCCESS, info, null);
                        break;
                    default: //初始化失败
                        listenerCallBack(NorvofenListener.ACTION_INIT_FAIL, info, null);
                        break;
                }
            }
        });
    }

    /**
     * 渠道初始化
     * @param callback 平台回调
     */
    protected abstract void init(DefaultCallback callback);

    /**
     * 登录
     */
    public final void login()
    {
        // Like init, this re-posts itself to the main thread, so the dialog and platformLogin
        // always start on the UI thread.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
            return;
        }

        //登录显示等待进度条
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            // A dialog left over from an earlier login is closed and dropped first, so
            // mLoginDialog refers to at most the dialog of the current attempt.
            mLoginDialog.dismiss();
        }
        mLoginDialog = null;
        //登录前先显示等待提示
        if ("true".equalsIgnoreCase(
                PropertyUtil.getConfig(getAppContext(), "norvofen_showloginloading", "true"))
           ) {
            // The dialog is shown unless norvofen_showloginloading is set to something other than
            // "true" (compared case-insensitively). It cannot be cancelled by the user, so only
            // the timer below or a result handler closes it.
            mLoginDialog = new ProgressDialog(getActivity());
            mLoginDialog.setMessage("正在处理...");
            mLoginDialog.setCancelable(false);
            mLoginDialog.show();
            //10秒强制取消等待条
            final Timer timer = new Timer();
            // The timer fires once after 10 * 1000 = 10000 ms on the Timer's own thread. It
            // cancels itself so that thread ends, then closes whatever dialog mLoginDialog refers
            // to at that moment.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                }
            }, 10 * 1000);
        }

        //平台登录
        platformLogin(new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object object) {
                Log.d(TAG, "渠道登录结果: code=" + code + ", info=" + info);
                // Only SUCCESS moves on to the account step. CANCEL and every other code end the
                // flow here: they send a listener callback and close the dialog.
                switch(code) {
                    //登录成功
                    case DefaultCallback.SUCCESS:
                        successHandler();
                        break;
                    //登录跳转
                    case DefaultCallback.CANCEL:
                        listenerCallBack(NorvofenListener.ACTION_LOGIN_CANCEL, info, null);
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                        break;
                    //登录失败
                    default:
                        listenerCallBack(NorvofenListener.ACTION_LOGIN_FAIL, info, null);
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                        break;
                }
            }

            // ltuserLogin is started on a cached pool thread rather than the UI thread, so the
            // hook may do blocking work. Its callback and the age check it triggers run on
            // whatever thread the hook calls back from.
            private void successHandler() {
                FJThread.getCachedPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        //联拓账户登录
                        ltuserLogin(new DefaultCallback() {
                            @Override
                            public void onCallback(int code, String info, Object object) {
                                Log.d(TAG, "ltuser_login: code=" + code + ", info=" + info);
                                // A code other than SUCCESS, FAIL or CANCEL matches no case and
                                // sends no callback, leaving the dialog for the ten-second timer.
                                switch (code) {
                                    case DefaultCallback.SUCCESS:
                                        // The account login result object is handed on as
                                        // userdata. On the success path below it must be a
                                        // JSONObject holding a "content" object.
                                        antiAddictionHandler(object);
                                        break;
                                    case DefaultCallback.FAIL:
                                        listenerCallBack(NorvofenListener.ACTION_LOGIN_FAIL, info, null);
                                        //登录失败则取消等待条
                                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                            mLoginDialog.dismiss();
                                        }
                                        break;
                                    case DefaultCallback.CANCEL:
                                        listenerCallBack(NorvofenListener.ACTION_LOGIN_CANCEL, info, null);
                                        //登录取消或跳转，同样取消等待条
                                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                            mLoginDialog.dismiss();
                                        }
                                        break;
                                }
                            }
                        });
                    }
                });
            }

            // Receives the account login result, asks the age hook for the user category, and then
            // sends the single final login result for this attempt.
            private void antiAddictionHandler(final Object userdata) {
                antiAddictionQuery(
                        new DefaultCallback() {

                            @Override
                            public void onCallback(int code, String info, Object object) {
                                //1 - 成年
                                //2 - 未成年
                                //3 - 未实名
                                int user_type = NorvofenListener.USERTYPE_MATURE;

                                // USERTYPE_IMMATURE and USERTYPE_MATURE map to the matching
                                // listener values. Any other code marks the user as
                                // USERTYPE_UNKNOWN and calls realNameRegister, and login is still
                                // reported as a success.
                                switch (code) {
                                    //其他情况视为未实名，通知渠道进行实名认证
                                    default:
                                        user_type = NorvofenListener.USERTYPE_UNKNOWN;
                                        realNameRegister();
                                        break;
                                    //未成年
                                    case DefaultCallback.USERTYPE_IMMATURE:
                                        user_type = NorvofenListener.USERTYPE_IMMATURE;
                                        break;
                                    //成年
                                    case DefaultCallback.USERTYPE_MATURE:
                                        user_type = NorvofenListener.USERTYPE_MATURE;
                                        break;
                                }

                                //添加实名信息
                                try {
                                    // The cast requires userdata to be a JSONObject. If it has no
                                    // "content" object, getJSONObject throws JSONException, and
                                    // the login is reported as ACTION_LOGIN_FAIL instead of a
                                    // success.
                                    JSONObject tmp = (JSONObject)userdata;

                                    JSONObject content = tmp.getJSONObject("content");
                                    // user_type is written into content in place, so
                                    // tmp.toString() carries the account login data plus the age
                                    // category, and this string becomes the data field of the
                                    // success envelope.
                                    content.put("user_type", user_type);
                                    listenerCallBack(NorvofenListener.ACTION_LOGIN_SUCCESS, "登录成功", tmp.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, "登录失败：" + e.getMessage());
                                    listenerCallBack(NorvofenListener.ACTION_LOGIN_FAIL, "登录失败", null);
                                }

                                //取消等待条
                                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                    // Closing the dialog here finishes the login flow for both the
                                    // success and the JSON-failure case.
                                    mLoginDialog.dismiss();
                                }
                            }

                        }
                );
            }
        });
    }

    /**
     * 平台登录
     * @param callback 平台回调
     */
    protected abstract void platformLogin(DefaultCallback callback);

    /**
     * 联拓账户登录
     * @param callback 平台回调
     */
    protected abstract void ltuserLogin(DefaultCallback callback);

    /**
     * 防沉迷查询
     * @param callback 平台回调
     */
    protected void antiAddictionQuery(DefaultCallback callback) {
        // The default reports every user as an adult and never triggers realNameRegister; an
        // override can call back with another code instead.
        callback.onCallback(DefaultCallback.USERTYPE_MATURE, "成年用户", null);
    }

    /**
     * 实名注册
     */
    protected void realNameRegister()
    {
        // The default only logs. It runs when the age hook returns an unrecognised code, before
        // the login success callback.
        Log.d(TAG, "用户实名认证");
    }

    /**
     * 支付通用参数设置
     * @param strCommon 通用参数字符串
     */
    public void setCommon(String strCommon)
    {
        //设置游戏上报与支付数据
        Map<String, String> common = getPayInfo(strCommon);
        // getPayInfo keeps only known keys with non-empty values. putAll overwrites earlier values
        // for the same key, so repeated calls update or add fields but never remove them.
        this.mPayInfo.putAll(common);
        // The follow-up call passes the whole merged map to the Map overload. An override of
        // setCommon(Map) therefore sees every field gathered so far, not just the new ones.
        Log.d(TAG,  "NorvofenInfo: " + mPayInfo.toString());

        //回调
        setCommon(getNorvofenInfo());
    }

    /**
     * 支付通用参数设置
     * @param common 通用参数Map集合
     */
    public void setCommon(Map<String, String> common) {
        //设置游戏上报与支付数据
        mPayInfo.putAll(common);
        Log.d(TAG,  "NorvofenInfo: " + mPayInfo.toString());
    }

    /**
     * 支付接口
     * @param strPayInfo 支付信息字符串
     */
    public final void pay(final String strPayInfo)
    {
        // The JSON string is parsed on the calling thread, before the thread check. A malformed
        // string gives an empty map, and payment then goes ahead with whatever mPayInfo already
        // holds.
        final Map<String, String> payInfo = getPayInfo(strPayInfo);

        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The re-post goes to the Map overload with the fields already parsed, so the
                    // string is never parsed twice.
                    pay(payInfo);
                }
            });
            return;
        }

        //添加支付信息
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());

        //否
        if ("true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false")) == false) {
            //直接购买处理
            clickPay();
        }
        //是
        else {
            //显示支付确认对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // This branch runs only when norvofen_showpayconfirm is exactly "true"
            // (case-sensitive, default "false"); otherwise clickPay runs at once. The dialog
            // cannot be dismissed by back or an outside touch, so the user must press one of its
            // two buttons.
            builder.setCancelable(false);
            builder.setTitle("提示");
            // MoneyAmount is shown as hundredths of a yuan: "650" gives 650 / 100.0 = 6.5, which
            // the "0.00" pattern formats as "6.50". If MoneyAmount is missing or not a number,
            // parseDouble throws before any dialog appears.
            double amount = Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100.0;
            DecimalFormat df = new DecimalFormat("0.00");
            String fAmount = df.format(amount);
            String productName = mPayInfo.get("ProductName");
            builder.setMessage("花费￥" + fAmount + "元购买“" + productName + "”？");
            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //购买处理
                    clickPay();
                }
            });
            // Cancel only closes the dialog. No listener callback is sent, so the game gets no
            // payment result for this case.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * 支付接口
     * @param payInfo 支付信息Map集合
     */
    public final void pay(final Map<String, String> payInfo)
    {
        // Works like the String overload without the parsing step. payInfo is merged exactly as
        // given, including empty values that getPayInfo would have dropped.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    pay(payInfo);
                }
            });
            return;
        }

        //添加支付信息
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());

        //否
        if ("true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false")) == false) {
            //直接购买处理
            clickPay();
        }
        //是
        else {
            //显示支付确认对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("提示");
            // Uses the same amount formatting as the String overload, for example "1999" shows as
            // "19.99".
            double amount = Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100.0;
            DecimalFormat df = new DecimalFormat("0.00");
            String fAmount = df.format(amount);
            String productName = mPayInfo.get("ProductName");
            builder.setMessage("花费￥" + fAmount + "元购买“" + productName + "”？");
            builder.setPositiveButton("购买", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //购买处理
                    clickPay();
                }
            });
            builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Runs createLtOrder on a cached pool thread and goes on to platformPay only on code 10. Codes
     * 11 and 12 report 141 and 142, and any other code matches no case and sends nothing.
     */
    protected void clickPay()
    {
        //创建联拓订单
        FJThread.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                createLtOrder(new DefaultCallback() {
                    @Override
                    public void onCallback(int code, String info, Object object) {
                        switch (code) {
                            case 10:
                                successHandler();
                                break;
                            case 11:
                                listenerCallBack(141, info, null);
                                break;
                            case 12:
                                listenerCallBack(142, info, null);
                                break;
                        }
                    }

                    // Called from inside createLtOrder's callback, so platformPay starts on
                    // whatever thread that callback arrives on, not necessarily the UI thread.
                    private void successHandler() {
                        //平台支付
                        platformPay(new DefaultCallback() {
                            @Override
                            public void onCallback(int code, String info, Object object) {
                                // platformPay codes 20, 22 and 23 map to 140, 142 and 143. Every
                                // other code reports 141, the same value used for order code 11.
                                switch (code) {
                                    case 20:
                                        listenerCallBack(140, info, null);
                                        break;
                                    case 22:
                                        listenerCallBack(142, info, null);
                                        break;
                                    case 23:
                                        listenerCallBack(143, info, null);
                                        break;
                                    default:
                                        listenerCallBack(141, info, null);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 创建联拓订单
     * @param defaultCallback 默认回调
     */
    abstract protected void createLtOrder(DefaultCallback defaultCallback);

    /**
     * 平台支付
     * @param callback 平台回调
     */
    protected abstract void platformPay(DefaultCallback callback);

    /**
     * 切换账号
     */
    public abstract void switchAccount();

    /**
     * These lifecycle methods do nothing here; a subclass overrides only the ones its channel
     * needs.
     */
    public void showToolbar() {}

    public void hideToolbar() {}

    public void onResume(Activity activity) {}

    /**
     * onCreate only replaces the stored activity, which getActivity, printToast and the login and
     * pay dialogs use. The app context and the settings read in init stay as they were.
     */
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onPause() {}

    public void onStart() {}

    public void onRestart() {}

    public void onStop() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onBackPressed() {}

    /**
     * Clears and drops the shared map. After this call, setCommon, pay and getNorvofenInfo on this
     * instance have no map to read from or write to, so the instance should not be used for them
     * again.
     */
    public void onDestroy() {
        if (mPayInfo != null) {
            mPayInfo.clear();
            mPayInfo = null;
        }
    }

    /**
     * 退出游戏
     */
    public final void quit()
    {
        // Unlike init, login and pay, quit does not move to the UI thread, so the quit hook runs
        // on the caller's thread. Codes other than the three quit codes are reported as
        // ACTION_QUIT_FAIL.
        quit(new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object object) {
                switch (code) {
                    case DefaultCallback.QUIT_SUCCESS:
                        listenerCallBack(NorvofenListener.ACTION_QUIT_SUCCESS, info, null);
                        break;
                    case DefaultCallback.QUIT_CANCEL:
                        listenerCallBack(NorvofenListener.ACTION_QUIT_CANCEL, info, null);
                        break;
                    case DefaultCallback.QUIT_CUSTOM:
                        listenerCallBack(NorvofenListener.ACTION_QUIT_CUSTOM, info, null);
                        break;
                    default:
                        listenerCallBack(NorvofenListener.ACTION_QUIT_FAIL, info, null);
                        break;
                }
            }
        });
    }

    /**
     * 退出游戏
     * @param defaultCallback 默认回调
     */
    protected void quit(DefaultCallback defaultCallback) {
        // The default reports QUIT_CUSTOM straight away, which quit() turns into
        // ACTION_QUIT_CUSTOM.
        defaultCallback.onCallback(DefaultCallback.QUIT_CUSTOM, "自定义退出", null);
    }

    /**
     * 账号注销
     */
    public final void logout()
    {
        logout(new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object obj) {
                // Only SUCCESS and FAIL are forwarded; any other code from the hook sends no
                // callback.
                switch (code) {
                    case DefaultCallback.SUCCESS:
                        listenerCallBack(NorvofenListener.ACTION_LOGOUT_SUCCESS, info, null);
                        break;
                    case DefaultCallback.FAIL:
                        listenerCallBack(NorvofenListener.ACTION_LOGOUT_FAIL, info, null);
                        break;
                }
            }
        });
    }

    /**
     * 账号注销
     * <p>默认直接回调注销成功</>
     * @param defaultCallback 默认回调
     */
    protected void logout(DefaultCallback defaultCallback) {
        // The default reports success synchronously, on the caller's thread.
        defaultCallback.onCallback(DefaultCallback.SUCCESS, "注销成功", null);
    }

    /**
     * 平台账号切换处理
     * @param info 提示
     */
    protected final void platformAccountSwitch(String info)
    {
        Log.d(TAG, "platformAccountSwitch()");
        // Because this is protected final, channel code can report an account switch but cannot
        // change how it is reported. It always sends the success action, whatever text info holds.
        listenerCallBack(NorvofenListener.ACTION_PLATFORMACCOUNTSWITCH_SUCCESS, info, null);
    }

    /**
     * 打印Toast
     * @param toast 提示
     */
    protected final void printToast(String toast) {
        // Defaults to Toast.LENGTH_LONG.
        printToast(toast, Toast.LENGTH_LONG);
    }

    /**
     * 打印Toast
     * @param toast 提示
     * @param duration 显示时长
     */
    protected final void printToast(final String toast, final int duration)
    {
        // Nothing is shown before init or onCreate has stored an activity, or when the message is
        // null or empty.
        if (mActivity == null || toast == null || "".equals(toast)) {
            return ;
        }

        // Toasts must be created on the UI thread, so a call from any other thread is re-posted
        // with the same text and duration.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    printToast(toast, duration);
                }
            });
            return ;
        }

        Toast.makeText(mActivity, toast, duration).show();
    }

    /**
     * SDK回调处理
     * @param code 状态码
     * @param info 提示
     * @param data 数据
     */
    protected void listenerCallBack(int code, String info, String data)
    {
        //监听回调
        if (mListener != null) {
            // Null or empty data becomes "{}" so the envelope stays valid JSON. data is inserted
            // raw and must already be JSON text, while info is escaped by JSONObject.quote. For
            // example, code 5, info "ok" and no data give {"code":5,"info":"ok","data":{}}.
            if (data == null || data.equals("")) {
                data = "{}";
            }
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"code\":").append(code);
            sb.append(",").append("\"info\":").append(JSONObject.quote(info));
            sb.append(",").append("\"data\":").append(data);
            sb.append("}");
            mListener.onCallBack(sb.toString());
        }

        //Unity调用
        if (unityCallbackName != null) {
            // Both targets can fire for one event. The Unity message goes to the scene object
            // SDKLinkUI and calls the method named by unityCallbackName.
            data = (data == null || data.equals("") ? "{}" : data);
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"code\":").append(code);
            sb.append(",").append("\"info\":").append(JSONObject.quote(info));
            sb.append(",").append("\"data\":").append(data);
            sb.append("}");
            sendMessageToUnity("SDKLinkUI", unityCallbackName, sb.toString());
        }
    }

    /**
     * 拓展接口
     * @param action 拓展动作
     * @param json 接口数据（JSON格式）
     */
    public final void extension(final String action, final String json)
    {
        // The hook's data object is cast to String, so an override must pass a String or null.
        // Codes other than SUCCESS, FAIL and CANCEL are dropped. The default hook only logs and
        // never calls back, so no result arrives unless a subclass overrides it.
        extension(action, json, new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object data) {
                switch (code) {
                    case DefaultCallback.SUCCESS:
                        listenerCallBack(NorvofenListener.ACTION_EXT_SUCCESS, info, (String)data);
                        break;
                    case DefaultCallback.FAIL:
                        listenerCallBack(NorvofenListener.ACTION_EXT_FAIL, info, (String)data);
                        break;
                    case DefaultCallback.CANCEL:
                        listenerCallBack(NorvofenListener.ACTION_EXT_CANCEL, info, (String)data);
                        break;
                }
            }
        });
    }

    /**
     * 拓展接口
     * @param action 拓展动作
     * @param json 接口数据（JSON格式）
     * @param defaultCallback 默认回调
     */
    protected void extension(String action, String json, DefaultCallback defaultCallback)
    {
        //未处理
        Log.i(TAG, "执行拓展接口：" + action + "|" + json);
    }

    protected Activity getActivity() { return mActivity; }

    protected Context getAppContext() { return mAppContext; }

    protected boolean isFullScreen() { return isFullScreen; }

    protected boolean isLandScape() { return isLandScape; }

    /**
     * Returns the live shared map itself rather than a copy, so any changes a caller makes affect
     * what later payment hooks read.
     */
    protected Map<String, String> getNorvofenInfo() { return mPayInfo; }

    protected String getAccessPlatform() { return mAccessPlatform; }

    protected String getLtAppId() { return mLtAppId; }

    protected String getLtChannelId() { return mLtChannelId; }

    /**
     * Reflects the norvofen_debug setting read by the most recent init call; it stays false before
     * init.
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Does nothing here; a subclass may override it to pass configuration changes on to its
     * channel SDK.
     */
    public void onConfigurationChanged(Configuration newConfig) {}

    private void sendMessageToUnity(String objName, String callbackName, String msg)
    {
        try {
            // A null or empty name only logs. listenerCallBack already skips null names, so in
            // practice this guard catches the empty string. Any exception from
            // UnityPlayer.UnitySendMessage is logged and swallowed, so a failed send never reaches
            // the caller.
            if (null == callbackName || "".equals(callbackName)) {
                Log.i(TAG, "callbackName is null");
                return;
            }
            Log.i(TAG, "send msg to " + callbackName + " and message is " + msg);
            UnityPlayer.UnitySendMessage(objName, callbackName, msg);
            Log.i(TAG, "send finish ");
        } catch (Exception e) {
            Log.i(TAG, "send error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only the 29 listed keys are copied, matched case-sensitively; any other key in the JSON is
     * ignored. A parse error is printed and an empty map is returned, which callers then merge as
     * a no-op.
     */
    public Map<String, String> getPayInfo(String strPayInfo) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(strPayInfo);
            if (jsonObject != null) {
                setData(map, jsonObject, "LtJoyId");
                setData(map, jsonObject, "LtAppId");
                setData(map, jsonObject, "LtInstantId");
                setData(map, jsonObject, "LtInstantAlias");
                setData(map, jsonObject, "LtReserve");
                setData(map, jsonObject, "AppName");
                setData(map, jsonObject, "RoleId");
                setData(map, jsonObject, "RoleName");
                setData(map, jsonObject, "RoleLevel");
                setData(map, jsonObject, "RoleFighting");
                setData(map, jsonObject, "RoleVipLevel");
                setData(map, jsonObject, "RoleBalance");
                setData(map, jsonObject, "RolePartyName");
                setData(map, jsonObject, "ProductId");
                setData(map, jsonObject, "ProductName");
                setData(map, jsonObject, "ProductIcon");
                setData(map, jsonObject, "ProductDescript");
                setData(map, jsonObject, "MoneyAmount");
                setData(map, jsonObject, "AppExt1");
                setData(map, jsonObject, "AppExt2");
                setData(map, jsonObject, "roleCTime");
                setData(map, jsonObject, "sceneType");
                setData(map, jsonObject, "professionId");
                setData(map, jsonObject, "profession");
                setData(map, jsonObject, "gender");
                setData(map, jsonObject, "RolePartyId");
                setData(map, jsonObject, "partyId");
                setData(map, jsonObject, "partyName");
                setData(map, jsonObject, "friendlist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * getString turns numbers and booleans into text, so {"MoneyAmount":650} is stored as "650".
     * Empty strings are skipped, so they never overwrite a value already in mPayInfo.
     */
    private void setData(Map<String, String> map, JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                String value = jsonObject.getString(key);
                if (value != null && !"".equals(value)) {
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
