/*
 * Bridges the game to the Norvofen union SDK. It forwards the Activity lifecycle callbacks and
 * activity results to the Norvofen singleton, exposes login, account, toolbar, pay and quit calls,
 * and relays each SDK callback to the game as JSON via sendMessage. onCreate must run first,
 * because it stores gameCtx, registers the listener and reads two boolean flags from the SDK
 * config. Role data from the game is copied into the map given to setCommon and is also persisted
 * by PluginUtil. pay can go through PayLoadActivity, whose splash settings checkNeedPayload loads
 * from an asset, before gotoPay builds the order map.
 */
package com.solrolin.netgame.unity.plugin.norvofen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrolin.netgame.unity.main.NetGameApp;
import com.solrolin.netgame.unity.plugin.Plugin;
import com.solrolin.netgame.unity.plugin.PluginMgr;
import com.solrolin.netgame.unity.tools.Kits;
import com.solrolin.netgame.unity.tools.LTLog;
import com.solrolin.netgame.unity.tools.Res;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSDK extends Plugin{
	private static final String TAG = "NetSDK";
	
	/**
	 * Both flags stay false until onCreate reads them, and a missing config key also gives false
	 * through the "false" default.
	 */
	private boolean isUseNORVOFEN = false;
	private boolean isAutoLogin = false;
	
	public static class SCENETYPE_360{
		public static String enterServer = "enterServer";
		public static String levelUp = "levelUp";
		public static String createRole = "createRole";
		public static String exitServer = "exitServer";
	}
	
	/**
	 * Keys copied by setLoginInfo from the game's role JSON into the SDK map under the same names.
	 */
	public static class NorvofenKeyLocal{
		public static final String sceneType 	= "sceneType";
		public static final String roleCTime 	= "roleCTime";
		public static final String professionId	= "professionId";
		public static final String profession 	= "profession";
		public static final String gender 		= "gender";
		public static final String RolePartyId 	= "RolePartyId";
		public static final String partyId 		= "partyId";
		public static final String partyName 	= "partyName";
		public static final String friendlist 	= "friendlist";
	}
	
	public static NetSDK getInstance(){
		return (NetSDK)PluginMgr.getInstance().getPlugin(NetSDK.class.getName());
	}
	
	@Override
	public void onCreate(Context ctx) {
		// gameCtx is set first, because pay later starts PayLoadActivity from it.
		gameCtx = ctx;
		super.onCreate(ctx);
		// The listener field is already set here, since field initialisers run in the constructor,
		// before onCreate.
		Norvofen.getInstance().init((Activity) ctx, listener, true, true);
		// The flags are read with UnityPlayer.currentActivity as the context, not with ctx.
		isUseNORVOFEN = Boolean.parseBoolean(Norvofen.getInstance().getConfig(UnityPlayer.currentActivity, "lt_usejoymenglogin", "false"));
		isAutoLogin = Boolean.parseBoolean(Norvofen.getInstance().getConfig(UnityPlayer.currentActivity, "lt_platformautologin", "false"));
	}
	
	public boolean isUseNORVOFEN(){
		return isUseNORVOFEN;
	}
	
	public boolean isAutoLogin(){
		return isAutoLogin;
	}
	
	@Override
	public void onStart(Context ctx) {
		super.onStart(ctx);
		Norvofen.getInstance().start();
	}

	@Override
	public void onRestart(Context ctx) {
		super.onRestart(ctx);
		Norvofen.getInstance().restart();
	}

	@Override
	public void onNewIntent(Context ctx, Intent intent) {
		super.onNewIntent(ctx, intent);
		Norvofen.getInstance().newIntent(intent);
	}

	@Override
	public void onResume(Context ctx) {
		super.onResume(ctx);
		Norvofen.getInstance().resume((Activity) ctx);
	}

	@Override
	public void onPause(Context ctx) {
		super.onPause(ctx);
		Norvofen.getInstance().pause();
	}

	@Override
	public void onStop(Context ctx) {
		super.onStop(ctx);
		Norvofen.getInstance().stop();
	}

	@Override
	public void onDestroy(Context ctx) {
		super.onDestroy(ctx);
		Norvofen.getInstance().destroy();
	}

	@Override
	public void onActivityResult(Context ctx, int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(ctx, requestCode, resultCode, data);
		// Results are forwarded so the SDK can handle the activities it launched.
		Norvofen.getInstance().activityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("PMD")
	NorvofenListener listener = new NorvofenListener() {
		// Every callback must carry an integer code, a string info and an object data; if any is
		// missing, the exception is caught and nothing reaches the game.
		public void onCallBack(String jsonData) {
			try{
				JSONObject dataJson = new JSONObject(jsonData);
				int code = dataJson.getInt("code");
				String info = dataJson.getString("info");
				JSONObject dt = dataJson.getJSONObject("data");
				JSONObject dataToUnity = new JSONObject();
				dataToUnity.put("code", code);
				dataToUnity.put("info", info);
				// data is sent as a JSON string nested inside the outer object, so the game has to
				// parse it a second time.
				dataToUnity.put("data", dt.toString());
				// result codes reported by the LT SDK
				switch(code){
				case NorvofenListener.ACTION_INIT_SUCCESS:{
						Kits.showTestToast("SDK初始化成功!");
						break;
					}
				case NorvofenListener.ACTION_INIT_FAIL:{
						Kits.showTestToast("SDK初始化失败!");
						break;
					}
				// A successful login records the login time and shows the floating toolbar, which
				// a successful account switch hides again.
				case NorvofenListener.ACTION_LOGIN_SUCCESS:{
						Kits.showTestToast(info);
						PluginUtil.saveLoginTime();
						showFloat();
						break;
					}
				case NorvofenListener.ACTION_LOGIN_FAIL:{
						Kits.showTestToast(info);
						break;
					}
				case NorvofenListener.ACTION_LOGIN_CANCEL:{
						Kits.showTestToast(info);
						break;
					}
				case NorvofenListener.ACTION_PLATFORMACCOUNTSWITCH_SUCCESS:{
						hideFloat();
						break;
					}
				// A successful quit ends the app through Kits.finishApp.
				case NorvofenListener.ACTION_QUIT_SUCCESS:{
						Kits.finishApp();
						break;
					}
				case NorvofenListener.ACTION_PAY_SUCCESS:{
						Kits.showTestToast(info);
						break;
					}
				case NorvofenListener.ACTION_PAY_FAIL:{
						Kits.showTestToast(info);
						break;
					}
				case NorvofenListener.ACTION_PAY_CANCEL:{
						Kits.showTestToast(info);
						break;
					}
				case NorvofenListener.ACTION_PAY_NOW:{
						Kits.showTestToast(info);
						break;
					}
				}
				// Sent for every code, including codes the switch does not list.
				NetSDK.this.sendMessage(dataToUnity.toString());
			}
			catch(Exception e){
				e.printStackTrace();
			}
		};
	};
	
	public void login(){
		LTLog.i(TAG, "[SDK] login Start");
		Norvofen.getInstance().login();
		LTLog.i(TAG, "[SDK] login End");
	}
	
	public void switchAccount(){
		Norvofen.getInstance().switchAccount();
	}
	
	public void logout(){
		Norvofen.getInstance().logout();
	}
	
	public void runExtension(String action, String param){
		Norvofen.getInstance().extension(action, param);
	}
	
	/**
	 * Opens the user centre as an extension action with no parameter.
	 */
	public void openUserCenter(){
		Norvofen.getInstance().extension("OPEN_SETTING", null);
	}
	
	public String getConfig(){
		return Norvofen.getInstance().getConfig(UnityPlayer.currentActivity, null, null);
	}
	
	public void showFloat(){
		Norvofen.getInstance().showToolbar();
	}
	
	public void hideFloat(){
		Norvofen.getInstance().hideToolbar();
	}
	
	public void quit(){
		Norvofen.getInstance().quit();
	}
	
	/**
	 * Missing role fields become empty strings through optString, and LtAppId falls back to "0"
	 * when the config has no lt_appid.
	 */
	public void setLoginInfo(String GameRoleInfo){
		Map<String, String> map = new HashMap<String, String>();
		map.put("LtAppId", Norvofen.getInstance().getConfig(UnityPlayer.currentActivity, "lt_appid", "0"));
		map.put("AppName", UnityPlayer.currentActivity.getString(Res.getResId("string", "lt_netgame_string_appname")));
		try{
			JSONObject json = new JSONObject(GameRoleInfo);   
			map.put("LtInstantId", json.optString("LtInstantId"));
			map.put("LtInstantAlias", json.optString("LtInstantAlias"));
			map.put("RoleId", json.optString("RoleId"));
			map.put("RoleLevel", json.optString("RoleLevel"));
			map.put("RoleVipLevel", json.optString("RoleVipLevel"));
			map.put("RoleFighting", json.optString("RoleFighting"));
			map.put("RoleName", json.optString("RoleName"));
			String rolePartyName = json.optString("RolePartyName");
			// optString returns an empty string for an absent key, so this replaces both missing
			// and blank party names with a fixed default.
			if(rolePartyName == null || rolePartyName.trim().equals("")){
				rolePartyName = "无帮派";
			}
			map.put("RolePartyName", rolePartyName);
			map.put(NorvofenKeyLocal.sceneType, json.optString(NorvofenKeyLocal.sceneType));
			map.put(NorvofenKeyLocal.roleCTime, json.optString(NorvofenKeyLocal.roleCTime));
			map.put(NorvofenKeyLocal.professionId, json.optString(NorvofenKeyLocal.professionId));
			map.put(NorvofenKeyLocal.profession, json.optString(NorvofenKeyLocal.profession));
			map.put(NorvofenKeyLocal.gender, json.optString(NorvofenKeyLocal.gender));
			map.put(NorvofenKeyLocal.RolePartyId, json.optString(NorvofenKeyLocal.RolePartyId));
			map.put(NorvofenKeyLocal.partyId, json.optString(NorvofenKeyLocal.partyId));
			map.put(NorvofenKeyLocal.partyName, json.optString(NorvofenKeyLocal.partyName));
			map.put(NorvofenKeyLocal.friendlist, json.optString(NorvofenKeyLocal.friendlist));
			// RoleBalance defaults to "0" here, while gotoPay leaves it empty.
			map.put("RoleBalance", json.optString("RoleBalance", "0"));
		}
		catch(JSONException e) {
			e.printStackTrace();   
		} 
		Norvofen.getInstance().setCommon(map);
		PluginUtil.saveLoginInfo(GameRoleInfo);
	}
	
	public void setCidengInfo(String str){
		PluginUtil.saveCidengConfig(str);
	}
	
	Context gameCtx;
	
	public void pay(String order){
		// When the payload asset exists, the splash activity makes the pay call after its delay.
		// payInfo is read only when that delayed message fires, so setting it after startActivity
		// is still in time.
		if(checkNeedPayload()){
			Intent intent = new Intent(gameCtx, PayLoadActivity.class);
			gameCtx.startActivity(intent);
			PayLoadActivity.setPayInfo(order);
		}
		else{
			gotoPay(order);
		}
	}
	
	/**
	 * Only the constructor can throw, so malformed JSON leaves payMap empty, and the SDK pay call
	 * still runs with it.
	 */
	public void gotoPay(String order){
		Map<String, String> payMap = new HashMap<String, String>(); 
		try{
			JSONObject json = new JSONObject(order);   
			payMap.put("LtJoyId", json.optString("LtJoyId"));
			payMap.put("LtAppId", json.optString("LtAppId"));
			payMap.put("LtInstantId", json.optString("LtInstantId"));
			payMap.put("LtInstantAlias", json.optString("LtInstantAlias"));
			payMap.put("LtReserve", json.optString("LtReserve"));
			payMap.put("AppName", UnityPlayer.currentActivity.getString(Res.getResId("string", "lt_netgame_string_appname")));
			payMap.put("RoleId", json.optString("RoleId"));
			payMap.put("RoleName", json.optString("RoleName"));
			payMap.put("RoleLevel", json.optString("RoleLevel"));
			payMap.put("RoleFighting", json.optString("RoleFighting"));
			payMap.put("RoleVipLevel", json.optString("RoleVipLevel"));
			payMap.put("RoleBalance", json.optString("RoleBalance"));
			String rolePartyName = json.optString("RolePartyName");
			if(rolePartyName == null || rolePartyName.trim().equals("")){
				rolePartyName = "无帮派";
			}
			payMap.put("RolePartyName", rolePartyName);
			payMap.put("ProductId", json.optString("ProductId"));
			payMap.put("ProductName", json.optString("ProductName"));
			payMap.put("ProductIcon", json.optString("ProductIcon"));
			payMap.put("ProductDescript", json.optString("ProductDescript"));
			payMap.put("MoneyAmount", json.optString("MoneyAmount"));
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		Norvofen.getInstance().pay(payMap);
	}
	
	/**
	 * Whether payload.pro exists in assets decides the route: a missing asset makes open throw,
	 * which is caught and gives false, so pay goes straight to gotoPay.
	 */
	private boolean checkNeedPayload(){
		try {
			InputStream is = NetGameApp.getInstance().getAssets().open("payload.pro");
			if(is != null){
				Properties pro = new Properties();
				pro.load(is);
				// Missing properties fall back to an empty title, a waiting message, a 1000 ms
				// jump delay and a 10000 ms finish delay.
				PayLoadActivity.setTitle(pro.getProperty("title", ""));
				PayLoadActivity.setContent(pro.getProperty("content", "请稍后..."));
				PayLoadActivity.setJumpDelay(Long.parseLong(pro.getProperty("jumpDelay", "1000")));
				PayLoadActivity.setFinshDelay(Long.parseLong(pro.getProperty("finshDelay", "10000")));
				is.close();
				return true;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
