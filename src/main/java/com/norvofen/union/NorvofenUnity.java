/*
 * Exposes static entry points that forward login, payment, account, toolbar and activity-lifecycle
 * calls to one platform adapter, plus device-id, config and memory-check helpers. init must run
 * first: it stores the application context and creates the adapter, and each forwarding method
 * does nothing while the adapter is null, which is also the state after destroy. init and login
 * record numbered progress steps through addInitLog and InitLogBiz. sendBasicParams compares total
 * memory with a configured minimum and, when it is short, posts a message to a per-activity
 * main-thread handler that shows a blocking dialog ending the process.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FADevice;
import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NorvofenUnity {
	
	private static final String TAG = "NorvofenUnity";

	public static final String VERSION = "v2.0.8";


	/**
	 * Set by init and cleared by destroy; login and getUuid read it, so they depend on init having
	 * run.
	 */
	private static Context mAppContext = null;

	/**
	 * Created by init and reused by later init calls until destroy sets it back to null.
	 */
	private static NorvofenAdapter mAdapter = null;


	public static void init(Activity activity, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
		Log.i(TAG, ">> init()");
		// Step "3" is logged before the adapter exists and step "4" only after adapter init
		// returns normally.
		addInitLog(activity,"3");	// 进行初始化
		mAppContext = activity.getApplicationContext();
		// Only the first init, or the first one after destroy, builds the adapter; later calls
		// re-run init on the same instance.
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		// If create yields no adapter, init is skipped here and every forwarding method stays a
		// no-op.
		if(mAdapter != null){
			mAdapter.init(activity, isFullScreen, isLandScape,unityCallbackName);
		}
		addInitLog(activity,"4"); // 初始化完成
	}

	public static String productlist = "";
	public static String order = "";
	public static String notify = "";

	public static void setUrl(String url) {
		Log.i(TAG, ">> setUrl()");
		try {
			// Expects a JSON object with string keys productlist, order and notify, e.g.
			// {"productlist":"a","order":"b","notify":"c"}; getString throws on a missing key, so
			// fields assigned before the failure keep their new values and the error is only
			// printed, not rethrown.
			JSONObject rjson = new JSONObject(url);
			productlist = rjson.getString("productlist");
			order = rjson.getString("order");
			notify = rjson.getString("notify");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void login() {
		Log.i(TAG, ">> login()");
		// Step "5" is logged even when no adapter exists, using whatever context init stored.
		addInitLog(mAppContext,"5");	// 登录开始
		if(mAdapter != null){
			mAdapter.login();
		}
	}

	public static void setCommon(String strCommon){
		Log.i(TAG, ">> setCommon()" + strCommon);
		if(mAdapter != null){
			mAdapter.setCommon(strCommon);
		}
	}

	public static void switchAccount() {
		Log.i(TAG, ">> switchAccount()");
		if(mAdapter != null){
			mAdapter.switchAccount();
		}
	}

	public static void logout() {
		Log.i(TAG, ">> logout()");
		if(mAdapter != null) {
			mAdapter.logout();
		}
	}

	public static void quit(){
		Log.i(TAG, ">> quit()");
		if(mAdapter != null){
			mAdapter.quit();
		}
	}

	public static void pay(String payInfo){
		Log.i(TAG, ">> pay()" + payInfo);
		if(mAdapter != null){
			mAdapter.pay(payInfo);
		}
	}


	public static void start(){
		Log.i(TAG, ">> start()");
		if(mAdapter != null) {
			mAdapter.onStart();
		}
	}

	public static void restart() {
		Log.i(TAG, ">> restart()");
		if(mAdapter != null) {
			mAdapter.onRestart();
		}
	}

	public static void resume(Activity act){
		Log.i(TAG, ">> resume()");
		if(mAdapter != null) {
			mAdapter.onResume(act);
		}
	}

	public static void pause(){
		Log.i(TAG, ">> pause()");
		if(mAdapter != null) {
			mAdapter.onPause();
		}
	}

	public static void stop(){
		Log.i(TAG, ">> stop()");
		if(mAdapter != null) {
			mAdapter.onStop();
		}
	}

	public static void destroy(){
		Log.i(TAG, ">> destroy()");
		if(mAdapter != null){
			mAdapter.onDestroy();
			// Clearing the adapter and context lets a following init build a fresh adapter; until
			// then every forwarding call is skipped.
			mAdapter = null;
		}
		mAppContext = null;
		Log.i(TAG, "Norvofen destroy()");
	}
	
	public static void newIntent(Intent intent){
		Log.i(TAG, ">> newIntent()");
		if(mAdapter != null) {
			mAdapter.onNewIntent(intent);
		}
	}
	
	public static void activityResult(int requestCode, int resultCode, Intent data){
		Log.i(TAG, ">> activityResult()");
		if(mAdapter != null){
			mAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void onConfigurationChanged(Configuration newConfig){
		Log.i(TAG, ">> onConfigurationChanged()");
		if(mAdapter != null){
			mAdapter.onConfigurationChanged(newConfig);
		}
	}
	
	public static void showToolbar(){
		Log.i(TAG, ">> showToolbar()");
		if(mAdapter != null){
			mAdapter.showToolbar();
		}
	}
	
	public static void hideToolbar(){
		Log.i(TAG, ">> hideToolbar()");
		if(mAdapter != null){
			mAdapter.hideToolbar();
		}
	}
	
	public static String getConfig(Context context, String name, String defval) {
		String configTxt = PropertyUtil.getConfig(context, name, defval);
		Log.i(TAG, ">> getConfig()" + name + " ---> " + configTxt);
		return configTxt;
	}
	
	public static void extension(String action, String json){
		Log.i(TAG, ">> extension()");
		if(mAdapter != null){
			mAdapter.extension(action,json);
		}
	}
	
	/**
	 * Unlike the other entry points this is an instance method, so callers need a NorvofenUnity
	 * object.
	 */
	public void onBackPressed() {
		Log.i(TAG, ">> onBackPressed()");
		if(mAdapter != null){
			mAdapter.onBackPressed();
		}
	}
	
	public static String getUuid() {
    	Log.i(TAG, ">> getUuid()");
    	// Kept when reading the identifiers throws anything other than SecurityException,
    	// including a NullPointerException when init has not yet stored a context.
    	String uniqueId = "00000000-0000-0000-ffff-000000000000";
    	try {
    		TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Prefixing with "" turns a null identifier into the text "null", so the hashCode
            // calls below never see null.
            String tmDevice = "" + tm.getDeviceId();
            Log.i(TAG, ">> getUuid() tmDevice >>"+tmDevice);
            String tmSerial = "" + tm.getSimSerialNumber();
            Log.i(TAG, ">> getUuid() tmSerial >>"+tmSerial);
            String androidId = "" + android.provider.Settings.Secure.getString(mAppContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            Log.i(TAG, ">> getUuid() androidId >>"+androidId);
            // The high 64 bits are the sign-extended Android ID hash; the low 64 bits hold the
            // device-id hash in the upper 32 and the SIM serial hash in the lower 32, masked with
            // 0xffffffffL so a negative serial hash cannot overwrite the upper half (a hash of -1
            // adds only 0x00000000ffffffff).
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            uniqueId = deviceUuid.toString();
		} catch (SecurityException e) {
			// A SecurityException from the telephony calls switches to FADevice.getUUID instead of
			// the fixed fallback.
			uniqueId = FADevice.getUUID(mAppContext);
		} catch (Exception e) {
		}
    	Log.i(TAG, ">> getUuid() uniqueId >>"+uniqueId);
        return uniqueId;
    }
	
	/**
	 * Same derivation as getUuid, but services come from the given activity, so it works before
	 * init stores a context.
	 */
	public static String getUuidByActivity(Activity mActivity) {
    	String uniqueId = "00000000-0000-0000-ffff-000000000000";
    	try {
    		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "" + tm.getDeviceId();
            Log.i(TAG, ">> getUuid() tmDevice >>"+tmDevice);
            String tmSerial = "" + tm.getSimSerialNumber();
            Log.i(TAG, ">> getUuid() tmSerial >>"+tmSerial);
            String androidId = "" + android.provider.Settings.Secure.getString(mActivity.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            Log.i(TAG, ">> getUuid() androidId >>"+androidId);
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            uniqueId = deviceUuid.toString();
		} catch (SecurityException e) {
			uniqueId = FADevice.getUUID(mActivity);
		} catch (Exception e) {
		}
    	Log.i(TAG, ">> getUuid() uniqueId >>"+uniqueId);
        return uniqueId;
    }
	
	/**
	 * 添加平台初始化日志<br>
	 */
	public static void addInitLog(Context context,String type) {
		Log.i(TAG, ">> addInitLog() ---> " + type);
		InitLogBiz.getInstance(context).addInitLog(type);
	}
	
	/**
	 * 消息：显示内存不足提示页面
	 */
	private static final int show_warning_page = 1;
	/** 显示提示对话框，确认后退出游戏 */
	private static void exit(Context context,String showMsg) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
															 .setMessage(showMsg)
															 .setPositiveButton("确定",
																	 new DialogInterface.OnClickListener() {
																		 @Override
																		 public void onClick(DialogInterface dialog, int which) {
																			 ((Activity)context).finish();
																			 System.exit(0);
																		 }
																	 }).create();
		// Back and outside taps are disabled, so the button is the only way out; it finishes the
		// activity and then ends the whole process with System.exit(0).
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	private static final HashMap<Activity,Handler> handlers = new HashMap<Activity,Handler>();
	/**
	 * Returns one Handler per activity, created on first use on that activity's main looper and
	 * cached in handlers, so a message sent from any thread shows the dialog on the UI thread.
	 */
	private static Handler getHandler(final Activity act) {
		Handler mHandler = handlers.get(act);
		if(mHandler == null){
			mHandler = new Handler(act.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case show_warning_page: {
							String showMsg = (String) msg.obj;
							exit(act, showMsg);
							break;
						}
						default:
							break;
					}
				}
			};
			handlers.put(act, mHandler);
		}
		return mHandler;
	}
	/**
	 * @return
	 *      true  : 关闭Logo封面 exit
	 *      false : 不关闭Logo封面，精彩继续
	 */
	public static boolean sendBasicParams(Context context) {
		boolean is_exit = false;
		// The threshold defaults to 512; a non-numeric value such as "abc" fails parsing below and
		// leaves num at 512.
		String mobileMemoryNum = PropertyUtil.getConfig(context, "mobile_memory_num", "512").trim();
		String mobileMemoryMsg = PropertyUtil.getConfig(context, "mobile_memory_msg", "内存不足,不能完美运行游戏").trim();
		int num = 512;
		try {
			num = Integer.parseInt(mobileMemoryNum);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// When memory is below the threshold, SplashActivity's flag is set so its logo end does
		// not navigate, and the warning goes to the activity's handler; context must be an
		// Activity or the cast throws ClassCastException.
		if (InitLogBiz.getInstance(context).getTotalMemory() < num) {
			is_exit = true;
			SplashActivity.isShowExitPage = true;
			Message msg = new Message();
			msg.what = show_warning_page;
			msg.obj = mobileMemoryMsg;
			NorvofenUnity.getHandler((Activity)context).sendMessage(msg);
		}
		return is_exit;
	}


}
