/*
 * Static helpers that Unity-side game code calls for toasts, app restart and exit through
 * NetGameApp, package and APK path queries, clipboard access, settings and APK-install intents,
 * and a JSON description of the device. getDeviceInfoPrivate reads each device field in its own
 * try block with a fallback value, then asks getNetWorkTypePrivate and getMem for network and
 * memory, so one failing read does not lose the other fields. Two static fields hold shared state:
 * a one-shot update-info string written by setCacheUpdateInfo and drained by getCacheUpdateInfo,
 * and the useBugly flag. Methods without a Context parameter read UnityPlayer.currentActivity, and
 * only showToast skips its work when that is null.
 */
package com.solrolin.netgame.unity.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solrolin.netgame.unity.main.GameHandler;
import com.solrolin.netgame.unity.main.NetGameApp;
import com.norvofen.union.Norvofen;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Kits {

	/**
	 * Codes returned by getNetWorkTypePrivate; getDeviceInfoPrivate maps them to the strings
	 * "INVALID", "MOBILE" and "WIFI".
	 */
	public final static int NETWORKTYPE_INVALID = 0;
	public final static int NETWORKTYPE_MOBILE = 1;
	public final static int NETWORKTYPE_WIFI = 2;
	
	/**
	 * Pending update JSON kept until getCacheUpdateInfo reads and clears it; starting empty means
	 * a read before any set returns "".
	 */
	private static String updateInfoCache = "";
	
	/**
	 * Stored by setUseBugly and returned by getUseBugly; nothing else in this class reads it.
	 */
	private static boolean useBugly = false;

	// 带一个auto消失的Toast
	public static void showToast(final String text) {
		if (UnityPlayer.currentActivity != null) {
			// A Toast has to be shown on the UI thread, so posting it here lets Unity's own thread
			// call this method.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 测试提示，当前不显示
	public static void showTestToast(final String text) {
	}

	// 重启App
	public static void restartApp() {
		NetGameApp.getInstance().restartApp();
	}

	// 结束App
	public static void finishApp() {
		NetGameApp.getInstance().finishApp();
	}
	
	//检查是否安装了指定包名的应用
	@SuppressWarnings("unused")
	public static boolean checkHadInstall(String packageName) {
        boolean ret = false;
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            // getPackageInfo throws when the package is not installed; the catch below turns that
            // into false.
            PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ret = packInfo != null;
            if (ret) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

	// 获取APK路径
	public static String getApkSrc() {
		String ret = null;
		try {
			// sourceDir is the path of the installed APK; if the lookup throws, null is returned.
			ret = UnityPlayer.currentActivity.getApplicationInfo().sourceDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 获取设备信息
	public static String getDeviceInfo() {
		return getDeviceInfoPrivate(UnityPlayer.currentActivity);
	}
	
	/**
	 * Builds a ten-key JSON object (uuid, mobileOpr, country, language, deviceId, deviceMode,
	 * netState, memory, screenSize, osVersion), for example
	 * {"netState":"WIFI","memory":2867,"screenSize":"1080x1920",...}, from the given Context.
	 */
	public static String getDeviceInfoPrivate(Context ctx) {
		JSONObject json = new JSONObject();
		TelephonyManager mgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		// IMEI
		String imei = Norvofen.getInstance().getUuid();

		// SIM卡运营商
		String opr = "unknow";
		try {
			opr = mgr.getSimOperator();
			// Only null falls back to "unknow"; an empty operator string, as on a device without a
			// SIM, is kept as it is.
			if (opr == null) {
				opr = "unknow";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 国家代号
		String country = "CN";
		try {
			country = Locale.getDefault().getCountry();
			if (country == null) {
				country = "CN";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 语言代号
		String language = "zh";
		try {
			language = Locale.getDefault().getLanguage();
			if (language == null) {
				language = "zh";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设备id
		String deviceId = "unknow";
		try {
			// ANDROID_ID is the per-device id from secure settings; it falls back to "unknow" when
			// null.
			deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null) {
				deviceId = "unknow";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设备型号
		String deviceMode = "unknow";
		try {
			deviceMode = android.os.Build.MODEL;
			if (deviceMode == null) {
				deviceMode = "unknow";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 网络状态
		String netState = "WIFI";
		int mNetWorkType = getNetWorkTypePrivate(ctx);
		// getNetWorkTypePrivate only returns 0, 1 or 2, so one of these branches always overwrites
		// the initial "WIFI".
		if (mNetWorkType == NETWORKTYPE_INVALID) {
			netState = "INVALID";
		} else if (NETWORKTYPE_MOBILE == mNetWorkType) {
			netState = "MOBILE";
		} else if (NETWORKTYPE_WIFI == mNetWorkType) {
			netState = "WIFI";
		}

		// 屏幕分辨率
		String screenSize = "unknow";
		try {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Pixel size in the current orientation, e.g. 1080x1920, taken from the resources'
			// display metrics.
			screenSize = dm.widthPixels + "x" + dm.heightPixels;
			if (deviceMode == null) {
				deviceMode = "unknow";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 操作系统版本号
		String osVer = "Android-unknow";
		try {
			// RELEASE is the bare version such as "9"; the "Android-" prefix appears only in the
			// fallback.
			osVer = android.os.Build.VERSION.RELEASE;
			if (osVer == null) {
				osVer = "Android-unknow";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 组装Json
		try {
			json.put("uuid", imei);
			json.put("mobileOpr", opr);
			json.put("country", country);
			json.put("language", language);
			json.put("deviceId", deviceId);
			json.put("deviceMode", deviceMode);
			json.put("netState", netState);
			// getMem returns megabytes as text, so "2867" becomes the number 2867 in the JSON.
			json.put("memory", Float.valueOf(getMem()).intValue());
			json.put("screenSize", screenSize);
			json.put("osVersion", osVer);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any failed put returns this fixed JSON instead, with the same ten keys and default
			// values.
			return "{\"uuid\":\"5b7dfa7e-34d2-4ac7-acec-d39c87e2b7b8\","
					+ "\"mobileOpr\":\"unknow\","
					+ "\"country\":\"CN\","
					+ "\"language\":\"zh\","
					+ "\"deviceId\":\"unknow\","
					+ "\"deviceMode\":\"jsonexception-unknow\","
					+ "\"netState\":\"WIFI\","
					+ "\"memory\":512,"
					+ "\"screenSize\":\"unknow\","
					+ "\"osVersion\":\"Android-unknow\"}";
		}
		return json.toString();
	}

	// 获取内存信息(直接获取到的值是KB单位)
	private static String getMem() {
		int mTotalMem = 256; // MB
		String path = "/proc/meminfo";
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader mBufferedReader = new BufferedReader(fileReader, 8192);
			// The first line of /proc/meminfo reads like "MemTotal:  2936012 kB"; splitting on
			// whitespace puts the kilobyte count at index 1.
			mTotalMem = Integer.valueOf(mBufferedReader.readLine().split("\\s+")[1]);
			mBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Integer division turns kilobytes into whole megabytes, e.g. 2936012 / 1024 = 2867.
		return String.valueOf(mTotalMem / 1024);
	}

	// 获取网络状态
	public static int getNetWorkType() {
		return getNetWorkTypePrivate(UnityPlayer.currentActivity);
	}
	public static int getNetWorkTypePrivate(Context ctx) {
		int mNetWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active network, or one that is not available, the result is INVALID; any type
		// name other than WIFI or MOBILE, such as ETHERNET, also stays INVALID.
		if (networkInfo != null && networkInfo.isAvailable()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = NETWORKTYPE_MOBILE;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		return mNetWorkType;
	}

	// 获取SD卡状态
	public static String getSDState() {
		return Environment.getExternalStorageState();
	}

	// 获取SD卡路径
	public static String getSDPath() {
		// A trailing separator is appended so callers can add a file name directly.
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	// 获取真正的游戏数据包类名
	public static String getDllPacker() {
		return AppConfig.getInstance().getDllPacker();
	}

	// 打开系统网络设置界面
	public static void openSetting() {
		openSetting(UnityPlayer.currentActivity);
	}

	public static void openSetting(Context ctx) {
		Intent intent;
		// Above API 10 the main settings screen opens; on older systems the WirelessSettings
		// activity is named directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		// NEW_TASK is needed because ctx may be a non-Activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	// 安装APK
	public static void installAPK(String apk) {
		Intent apkIntent = new Intent(Intent.ACTION_VIEW);
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type makes ACTION_VIEW hand the APK to the
		// system installer.
		apkIntent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
		UnityPlayer.currentActivity.startActivity(apkIntent);
	}
	/**
	 * 底层缓存强制update信息，由getCacheUpdateInfo获取并置空
	 * 
	 * @param info
	 *            Update的json数据
	 */
	public static void setCacheUpdateInfo(String info) {
		updateInfoCache = info;
	}

	/**
	 * 获取缓存的UpdateInfo
	 */
	public static String getCacheUpdateInfo() {
		// Reading also posts UPDATE_REMOVE_VIEW to GameHandler; the cache is then reset to "", so
		// a second call returns "".
		GameHandler.getInstance().sendEmptyMessage(GameHandler.UPDATE_REMOVE_VIEW);
		String temp = updateInfoCache;
		updateInfoCache = "";
		return temp;
	}

	/** 设置剪切板 */
	public static void setClipboardContent(final String content) {
		// Prepares a Looper on the calling thread when it has none, before the clipboard service
		// is fetched; a thread that already has one is left unchanged.
		if (null == Looper.myLooper()) {
			Looper.prepare();
		}
		final ClipboardManager cmb = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the trimmed text, but the toast below substitutes the untrimmed
		// content for "$0$".
		cmb.setText(content.trim());
		// Res.getResId looks up the string resource by name at run time.
		showToast(NetGameApp.getInstance().getString(Res.getResId("string", "lt_netgame_string_toast_clipboard")).replace("$0$", content));
	}

	/**
	 * 获取剪贴板内容
	 */
	public static String getClipboardContent() {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		final ClipboardManager cmb = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence copyContent = cmb.getText();
		// getText gives null when the clipboard holds no text, and that is returned as "".
		if (copyContent == null) {
			return "";
		}
		return copyContent.toString();
	}
	
	public static void setUseBugly(boolean flag){
		useBugly = flag;
	}
	
	public static boolean getUseBugly(){
		return useBugly;
	}
	
}
