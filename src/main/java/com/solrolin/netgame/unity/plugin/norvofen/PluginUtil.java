/*
 * Persists login times, role info and arbitrary key-value config into one private
 * SharedPreferences file named by PLUGIN_CONFIG_FILE, using UnityPlayer.currentActivity as the
 * context. Each method saves with commit, which writes synchronously before returning.
 */
package com.solrolin.netgame.unity.plugin.norvofen;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUtil {
	private static final String PLUGIN_FIRST_LOGIN_FLAG = "plugin_first_login_flag";
	private static final String PLUGIN_FIRST_LOGIN_TIME = "regist_time";
	private static final String PLUGIN_LASTE_LOGIN_TIME = "login_time";
	private static final String PLUGIN_CONFIG_FILE = "shua_times";
	
	public static void saveLoginTime() {
		SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);  
        // The flag defaults to true, so the first login stores the registration time and clears
        // the flag; later logins only update the last login time.
        boolean isFirst = sp.getBoolean(PLUGIN_FIRST_LOGIN_FLAG, true);
        SharedPreferences.Editor editor = sp.edit();   
        long currentTime = System.currentTimeMillis();
        if(isFirst) {
        	editor.putBoolean(PLUGIN_FIRST_LOGIN_FLAG, false);
        	editor.putLong(PLUGIN_FIRST_LOGIN_TIME, currentTime);
        }
        editor.putLong(PLUGIN_LASTE_LOGIN_TIME, currentTime);
        editor.commit();
	}
	
	public static void saveCidengConfig(String str) {
		if(str!= null){
			JSONObject cideng = null;   
			try { 
				cideng = new JSONObject(str);   
			} 
			catch(JSONException e) {
				e.printStackTrace();   
			}  
			
			// Malformed JSON leaves cideng null and nothing is written; a null argument is ignored
			// as well.
			if(cideng != null){
				SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);  
				SharedPreferences.Editor editor = sp.edit();    
		        Iterator<?> it= cideng.keys();
		        while(it.hasNext()){
		        	String key = it.next().toString();
		        	// Each top-level key is stored as a string under its own name, overwriting any
		        	// value already in the file under that key.
		        	String value = cideng.optString(key, null);
		        	if(value != null){
		        		editor.putString(key, value);
		        	}
		        }
		        editor.commit();
			}
		}
	}
	
	public static void saveLoginInfo(String GameRoleInfo){
		SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = sp.edit();   
		try{
			JSONObject json = new JSONObject(GameRoleInfo);   
	        editor.putString("LtInstantId", json.optString("LtInstantId"));
	        editor.putString("LtInstantAlias", json.optString("LtInstantAlias"));
	        editor.putString("RoleId", json.optString("RoleId"));
	        editor.putString("RoleLevel", json.optString("RoleLevel"));
	        editor.putString("RoleFighting", json.optString("RoleFighting"));
	        editor.putString("RoleName", json.optString("RoleName"));
	        String rolePartyName = json.optString("RolePartyName");
			if(rolePartyName == null || rolePartyName.trim().equals("")){
				rolePartyName = "无帮派";
			}
	        editor.putString("RolePartyName", rolePartyName);
		}
		catch(JSONException e) {
			e.printStackTrace();   
		} 
		finally{
			// The commit sits in finally, so it still runs after a parse failure, which writes
			// nothing because no values were added.
			editor.commit();
		}
	}
}
