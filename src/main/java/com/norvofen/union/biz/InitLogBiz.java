/*
 * Reports app start-up steps to a remote stats endpoint so that each step type succeeds at most
 * once per app version code, remembering sent steps in private shared preferences. addInitLog
 * reads the package version code and asks isSendLog whether that version/type pair is still
 * unsent. If it is, a background pool task posts the app and channel ids, the version, the device
 * id when permitted, the device model and the total RAM. isSendLog wipes every stored flag
 * whenever the stored version differs from the current one, so flags do not carry across versions.
 * Only a non-empty response marks a pair as sent, so failed posts are tried again on later calls.
 */
package com.norvofen.union.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class InitLogBiz {
	private static InitLogBiz instance = null;
	/**
	 * Static, so every constructor call overwrites it for all instances, and the background task
	 * reads whichever context is current when it runs.
	 */
	private static Context mContext = null;
	private SharedPreferences spf = null; 
	public InitLogBiz(Context mContext){
		this.mContext = mContext;
		// The preferences hold "init_log_version_key" plus one boolean per sent pair, keyed
		// "<version>_<type>".
		spf = mContext.getSharedPreferences("init_log_file", Context.MODE_PRIVATE);
	}
	
	/**
	 * Created lazily from the first context passed in; later calls return that instance and ignore
	 * their argument.
	 */
	public static InitLogBiz getInstance(Context mContext){
		if(instance == null)
			instance = new InitLogBiz(mContext);
		return instance;
	}
	
	/**
	 * 上报初始化步骤，每个版本的每种类型只成功上报一次
	 * @param type 上报类型
	 */
	public void addInitLog(final String type){
		try {
			PackageManager pManager = mContext.getPackageManager();
			PackageInfo pInfo = pManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			// The version code keys both the version check and the sent flag, and is final so the
			// runnable can capture it.
			final int version = pInfo.versionCode;
			if(isSendLog(version, type)){
				FJThread.getCachedPool().execute(new Runnable() {
					@Override
					public void run() {
						String url = "http://stats.example:8100/game/addInitLog";
						TelephonyManager mTm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
						String mLtAppId = PropertyUtil.getConfig(mContext, "lt_appid", "");
						String mLtChannelId = PropertyUtil.getConfig(mContext, "lt_channelid", "");
						
						HashMap<String, String> requestMap = new HashMap<String, String>();
						requestMap.put("app_id", mLtAppId);
						requestMap.put("channel_id", mLtChannelId);
						requestMap.put("versionCode", version+"");
						// The device id is added only when the permission check passes; if the
						// call throws SecurityException, the key is left out and the report still
						// goes ahead.
						if(SystemUtil.checkPermission(mContext, "android.permission.READ_PHONE_STATE"))
							try {
								requestMap.put("imei", mTm.getDeviceId()+"");
							} catch (SecurityException e) {
								e.printStackTrace();
							}
						requestMap.put("type", type);
						requestMap.put("mobile", android.os.Build.MODEL+"");
						requestMap.put("ram", getTotalMemory()+"");
						try {
							String httpResult = FJHttp.request(url, requestMap, "post");
							Log.i("InitLogBiz", ">> addInitLog() ---> "+httpResult);
							// Any non-empty response counts as success; the key matches what
							// isSendLog reads, e.g. version 12 and type "3" gives "12_3".
							if(!"".equals(httpResult)){
								SharedPreferences.Editor editor = spf.edit();
								editor.putBoolean(version+"_"+type, true);
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isSendLog(int version, String type){
		boolean isSentFlag = true;
		try {
			// This is 0 when nothing is stored yet, so the first call for any nonzero version code
			// takes the reset branch.
			int initLogVersion = spf.getInt("init_log_version_key", 0);
			if(initLogVersion == version){
				boolean isSts = spf.getBoolean(initLogVersion+"_"+type, false);
				if(isSts)
					isSentFlag = false;
			} else {
				SharedPreferences.Editor editor = spf.edit();
				// Clearing drops every flag of the old version before the new version is stored,
				// so each type reports again after an upgrade.
				editor.clear();
				editor.commit();
				editor.putInt("init_log_version_key", version);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any preference error suppresses the report for this call.
			isSentFlag = false;
		}
		return isSentFlag;
	}
	
	public long getTotalMemory() {  
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件  
        String firstLine;  
        String[] fields;  
        long totalMemory = 0;  
        try {  
            FileReader fileReader = new FileReader(memInfoPath);  
            BufferedReader bufferedReader = new BufferedReader(  
                    fileReader, 8192);  
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小  
  
            // A first line of "MemTotal:  2048000 kB" splits into ["MemTotal:", "2048000", "kB"],
            // so fields[1] is 2048000.
            fields = firstLine.split("\\s+");  
            totalMemory = Integer.valueOf(fields[1]).intValue(); // 获得系统总内存，单位是KB  
            bufferedReader.close();  
  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        // Integer division turns KB into whole MB, e.g. 2048000 / 1024 = 2000; if the read fails,
        // the result is 0.
        return totalMemory/1024;// KB转换为MB  
    }  
}
