/*
 * Holds the app's configuration as one JSON object that init builds from an asset JSON file. It
 * overlays the channel and game ids from the "cha.pro" asset and, when external storage is
 * mounted, every key of a test JSON file in the external files dir. getInstance returns one shared
 * instance, and init must run before the other methods because only it sets ctx and appconfigs.
 * Resource, download and library paths come from resMode plus configured subdirectory names.
 * loadVerInfo and checkUnzipLib write resVersion and dllVersion back into the same object, and
 * getCheckURL reads them into an update-check URL.
 */
package com.solrolin.netgame.unity.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	
	private Context ctx;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AppConfig instance=null;
	/**
	 * Null until init parses the config asset; every accessor reads it.
	 */
	private JSONObject appconfigs;
	
	
	private final static String APP_CONFIG="ltplugin"+File.separator+"app_config_android.json";
	public final static String LOGO_PATH="ltplugin"+File.separator+"logo";
	public final static String LOGO_CONFIG=LOGO_PATH+File.separator+"logo.bin";
	public final static String UPDATE_BG="ltplugin"+File.separator+"lt_netgame_update_back.jpg";
	public final static String INIT_TIPS="ltplugin"+File.separator+"InitUpdateTips.json";
	
	/**
	 * Entries of logo.bin split on '|' and sorted; set to an empty array when the file cannot be
	 * read.
	 */
	public String[] logos;
	
	public static final String ResMode_EX="external";
	public static final String ResMode_IN="internal";
	
	
	public static final String Key_AppType="appType";
	public static final String Key_AppVersion="appVersion";
	public static final String Key_ResMode="resMode";
	public static final String Key_ResBuiltIn="resBuiltIn";
	public static final String Key_ResDir="resDir";
	public static final String Key_RecordDir="recordDir";
	public static final String Key_DownDir="downDir";
	public static final String Key_ConfigDir="configDir";
	public static final String Key_ResVersion="resVersion";
	public static final String Key_DllVersion="dllVersion";
	public static final String Key_CheckUrl="checkUrl";
	public static final String Key_ChannelId="channelId";
	public static final String Key_GameId="gameId";
	public static final String Key_StreamAssets="streamAssets";
	public static final String Key_LibPacker="libPacker";
	public static final String Key_UsefullLocal="locals";
	
	public static final String Key_Device_Uuid="uuid";
	public static final String Key_Device_MobileOpr="mobileOpr";
	public static final String Key_Device_Country="country";
	public static final String Key_Device_Language="language";
	public static final String Key_Device_DeviceId="deviceId";
	public static final String Key_Device_DeviceMode="deviceMode";
	public static final String Key_Device_NetState="netState";
	public static final String Key_Device_Memory="memory";
	public static final String Key_Device_ScreenSize="screenSize";
	public static final String Key_Device_OsVersion="osVersion";
	
	/**
	 * The order here fixes the order of the app parameters in getCheckURL's query string.
	 */
	public static String[] AppUrlKeyArray={Key_GameId,Key_ChannelId,Key_AppType,Key_AppVersion,Key_ResBuiltIn,Key_ResVersion,Key_DllVersion};
	/**
	 * Keys looked up in the device-info JSON and appended after the app parameters in this order.
	 */
	public static String[] DeviceUrlKeyArray={Key_Device_Uuid,Key_Device_MobileOpr,Key_Device_Country,Key_Device_Language,Key_Device_DeviceId,Key_Device_DeviceMode,Key_Device_NetState,Key_Device_Memory,Key_Device_ScreenSize,Key_Device_OsVersion};
	
	public static AppConfig getInstance(){
		if(instance==null)
			instance = new AppConfig();
		return instance;
	}
	
	public String getAppDataDir() {
		String path=null;
		// A missing resMode counts as "external"; any other value selects the internal files dir.
		if(appconfigs.optString(Key_ResMode,ResMode_EX).equals(ResMode_EX)){
			path = ctx.getExternalFilesDir(null).getPath(); 
		}else{
			path = ctx.getFilesDir().getPath();
		}
		// The trailing separator lets callers append names directly.
		return path+File.separator;
	}
	
	public String getResourceDir() {
		// In external mode with no resDir, for example, this gives "<external files
		// dir>/Resources/".
		return getAppDataDir()+appconfigs.optString(Key_ResDir,"Resources")+File.separator;
	}
	
	public void init(Context context) {
		ctx = context;
		
		AssetManager am = ctx.getAssets();
		InputStream is=null;
		try {
			is = am.open(APP_CONFIG);
			if(is!=null){
				// The whole asset is read in one read into a buffer sized by available().
				int len = is.available();
				byte[] content = new byte[len];
				is.read(content);
				is.close();
				appconfigs = new JSONObject(new String(content, "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			
		}
		
		try {
			// Values from this properties asset overwrite channelId and gameId from the JSON. A
			// property missing here yields null, and JSONObject.put with null removes that key.
			is=am.open("cha.pro");
			if(is!=null){
				Properties properties=new Properties();
				if(properties!=null){
					properties.load(is);
					is.close();
					appconfigs.put("channelId", properties.getProperty("channelId"));
					appconfigs.put("gameId", properties.getProperty("gameId"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			is = am.open(LOGO_CONFIG);
			if(is!=null){
				byte[] content = new byte[is.available()];
				is.read(content);
				is.close();
				// Splits on a literal '|': "b|a" becomes ["b","a"], which the finally block sorts
				// to ["a","b"].
				logos=new String(content, "UTF-8").split("\\|");
			}else{
				logos = new String[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			logos = new String[0];
		}finally{
			// Runs on both the success and failure paths, so logos ends sorted in natural string
			// order.
			Arrays.sort(logos);
		}
		
		// This test overlay is applied last, so its keys win over both the asset JSON and cha.pro.
		// A missing file is only logged.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
			FileInputStream testis;
			try {
				testis = new FileInputStream(new File(ctx.getExternalFilesDir(null), GLOBAL_TEST));
				byte[] testdatas = new byte[testis.available()];
				testis.read(testdatas);
				testis.close();
				String testJSONStr=new String(testdatas);
				JSONObject testJson=new JSONObject(testJSONStr);
				Iterator<?> it = testJson.keys();
				while(it.hasNext()){
					String testKey = (String) it.next();
					// getString turns non-string values into text, so overridden numbers are
					// stored as strings.
					String testValue = testJson.getString(testKey);
					appconfigs.put(testKey, testValue);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void loadVerInfo() {
		try {
			// Path is resource dir + configDir + "/config.json".
			File f = new File(getResourceDir()+appconfigs.optString(Key_ConfigDir)+File.separator+"config.json");
			if(f.exists()){
				try {
					FileInputStream fi = new FileInputStream(f);
					byte[] content = new byte[fi.available()];
					fi.read(content);
					fi.close();
					JSONObject config = new JSONObject(new String(content, "UTF-8"));
					// Every branch sets resVersion, falling back to resBuiltIn when config.json is
					// missing, unreadable or lacks the key.
					appconfigs.put(Key_ResVersion,config.optString(Key_ResVersion,appconfigs.optString(Key_ResBuiltIn)));
				} catch (IOException e) {
					e.printStackTrace();
					appconfigs.put(Key_ResVersion, appconfigs.optString(Key_ResBuiltIn));
				}catch (JSONException e) {
					e.printStackTrace();
					appconfigs.put(Key_ResVersion, appconfigs.optString(Key_ResBuiltIn));
				}
			}else{
				appconfigs.put(Key_ResVersion, appconfigs.optString(Key_ResBuiltIn));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds "language_country" from the default locale, using "zh" and "CN" only when a part is
	 * null.
	 */
	public String getLocal(){
		String country = "CN";
		try {
			country = Locale.getDefault().getCountry();
			if(country==null){
				country = "CN";
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(country==null){
				country = "CN";
			}
		}finally{}
		String language = "zh";
		try {
			language = Locale.getDefault().getLanguage();
			if(language==null){
				language = "zh";
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(language==null){
				language = "zh";
			}
		}finally{}
		
		String local=language+"_"+country;
		// locals is matched as a comma-separated string by substring. With locals "en_US,zh_CN"
		// and a device locale of "fr_FR", the result is "en_US".
		if(appconfigs.optString(Key_UsefullLocal).indexOf(local)==-1){
			local = appconfigs.optString(Key_UsefullLocal).split(",")[0];
		}
		return local;
	}
	
	public String getChannelId(){
		// Falls back to "0000000" when channelId is absent.
		return appconfigs.optString(Key_ChannelId,"0000000");
	}

	public static final String GLOBAL_TEST="lt_cs_test_global.json";
	
	/**
	 * Unless onlyInternal is set, a file under resource dir/streamAssets/path takes precedence
	 * over the bundled asset. Otherwise the asset is opened. The caller closes the stream.
	 */
	public InputStream openStream(String path,boolean onlyInternal) throws IOException {
		InputStream stream=null;
		if(onlyInternal){
			stream=ctx.getAssets().open(path);
		}else{
			if(isSDOK()){
				String updatePath = getResourceDir()+appconfigs.optString(Key_StreamAssets)+File.separator+path;
				File update = new File(updatePath);
		        if(update.exists()){
		        	return new FileInputStream(update);
		        }
			}
			stream=ctx.getAssets().open(path);
		}
		return stream;
	}
	

	/**
	 * Internal mode is always usable. External mode needs mounted storage, a context and a
	 * non-null external files dir.
	 */
	public boolean isSDOK() {
		boolean result=false;
		if(appconfigs.optString(Key_ResMode,ResMode_EX).equals(ResMode_EX)){
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && ctx!=null && ctx.getExternalFilesDir(null)!=null) { 
				result = true;
			}
		}else{
			result = true;
		}
		System.out.println("isSDOK "+result);
		return result;
	}
	

	public String getDllPacker() {
		return getResourceDir()+appconfigs.optString(Key_LibPacker);
	}
	
	/**
	 * Returns the version of the library copy under the resource dir, or -1. When the file is
	 * missing, its parent directories are created.
	 */
	public int getDllExVer() {
		int ver_return=-1;
		File gamelib=new File(getDllPacker());
		if(!gamelib.exists()){
			FileUtil.checkDirExists(gamelib.getPath(), true);
		}else{
			try (InputStream is = new FileInputStream(gamelib)) {
				ver_return = getDllVersion(is);
				// getDllVersion has already consumed 5 bytes, and available() counts what remains,
				// so skipping available()-11 lands on the last 11 bytes.
				is.skip(is.available()-11);
				byte[] end=new byte[11];
				is.read(end);
				// A version counts only if the file ends with this 11-byte marker; otherwise -1 is
				// returned.
				if(!new String(end).equals("[...orz...]")){
					ver_return=-1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ver_return=-1;
			}finally{
				
			}
		}
		return ver_return;
	}
	
	/**
	 * Reads the version of the bundled asset, with no trailer check; returns -1 on any failure.
	 */
	public int getDllBiVer() {
		int ver_return=-1;
		AssetManager am = ctx.getAssets();
		try (InputStream is = am.open(appconfigs.optString(Key_LibPacker))) {
			ver_return = getDllVersion(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
		}
		return ver_return;
	}
	
	/**
	 * Header layout: byte 0 is skipped and bytes 1 to 4 hold four hex digits. For example "00A3"
	 * gives 163. Non-hex text throws, and both callers turn that into -1.
	 */
	private int getDllVersion(InputStream is) throws Exception {
		byte[] verhex=new byte[4];
		is.skip(1);
		is.read(verhex);
		return Integer.valueOf(new String(verhex),16);
	}
	
	/**
	 * Copies the bundled library over the external copy when the external copy is older, including
	 * when it is missing or lacks the trailer (-1). The resulting version is stored as dllVersion.
	 * A failed copy keeps the old external version.
	 */
	public void checkUnzipLib() {
		int exDllVer = getDllExVer();
		int biDllVer = getDllBiVer();
		if(exDllVer<biDllVer){
			AssetManager am = ctx.getAssets();
			try (InputStream is = am.open(appconfigs.optString(Key_LibPacker))) {
				FileUtil.copyFile(is, getResourceDir()+appconfigs.optString(Key_LibPacker),1);
				exDllVer=biDllVer;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				
			}
		}
		
		try {
			appconfigs.put(Key_DllVersion, exDllVer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDownPath() {
		// Defaults to "Download" and creates the directory before returning.
		String path = getResourceDir()+appconfigs.optString(Key_DownDir, "Download")+File.separator;
		FileUtil.checkDirExists(path,true);
		return path;
	}

	public String getCheckURL() {
		// Builds checkUrl?key=value&... with every value URI-encoded and absent keys sent as empty
		// strings. Channel and game ids appear twice, also as channel_id and app_id. If the device
		// info fails to parse, the device keys are left out but reqType is still appended.
		StringBuilder result = new StringBuilder();
		result.append(appconfigs.optString(Key_CheckUrl));
		result.append("?");
		for(String key:AppUrlKeyArray){
			result.append(key);
			result.append("=");
			result.append(Uri.encode(appconfigs.optString(key)));
			result.append("&");
		}
		result.append("channel_id");
		result.append("=");
		result.append(Uri.encode(appconfigs.optString(Key_ChannelId)));
		result.append("&");
		result.append("app_id");
		result.append("=");
		result.append(Uri.encode(appconfigs.optString(Key_GameId)));
		result.append("&");
		JSONObject deviceinfo;
		try {
			// Parses the device-info string from Kits.getDeviceInfoPrivate as JSON.
			deviceinfo = new JSONObject(Kits.getDeviceInfoPrivate(ctx));
			for(String key:DeviceUrlKeyArray){
				result.append(key);
				result.append("=");
				result.append(Uri.encode(deviceinfo.optString(key)));
				result.append("&");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result.append("reqType=updateCheck");
		return result.toString();
	}
}
