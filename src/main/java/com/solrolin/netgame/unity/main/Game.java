/*
 * Hosts the game in a single activity. onCreate reads an asset flag to choose whether crash
 * reporting starts, then loads plugins and config and builds a full-screen frame holding a
 * transparent image view for background images. It then posts UPDATE_LOGO to GameHandler. The
 * Unity player exists only after initUnityPlayer runs, so every lifecycle and input override
 * checks mUnityPlayer for null before forwarding to it. Most lifecycle callbacks are also relayed
 * to PluginMgr, which calls setBack and removeUpdateView to manage the image overlay.
 */
package com.solrolin.netgame.unity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.solrolin.netgame.unity.plugin.PluginMgr;
import com.solrolin.netgame.unity.tools.AppConfig;
import com.solrolin.netgame.unity.tools.Kits;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

public class Game extends Activity {
	private static final String TAG = "NetGame Game";
	/**
	 * Stays null until initUnityPlayer runs, and each forwarding method below falls back to
	 * default handling while it is null.
	 */
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
	private FrameLayout mainLayout; // 主层
	private ImageView updateView; // 更新布局

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate Start");
		// Window features must be requested before any content is set, so this runs before
		// setContentView in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		NetGameApp.getInstance().addActivity(this); // 添加activity
		// Bugly
		boolean useBugly = false;
		try {
			// The whole asset is read in one call sized by available(). Only the text "1" after
			// trimming, such as "1\n", enables crash reporting; other content or a missing asset,
			// which throws, leaves it off.
			InputStream is = getAssets().open("bugly.pro");
			if (is != null) {
				int len = is.available();
				byte[] content = new byte[len];
				is.read(content);
				is.close();
				String buglyflag = new String(content, "UTF-8");
				if(buglyflag.trim().equals("1")) { // 使用bugly
					useBugly = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(useBugly) {
			CrashReport.initCrashReport(getApplicationContext(), "900009407", false);
		}
		// Kits receives the flag in every case, including when the asset could not be read.
		Kits.setUseBugly(useBugly);
		// 读取插件
		PluginMgr.getInstance().loadPlugin(this);
		AppConfig.getInstance().init(this);
		// 本地
		initView();
		// 初始化消息
		GameHandler.getInstance().init(this);
		PluginMgr.getInstance().onCreate(this);
		// 进入下个界面
		GameHandler.getInstance().sendEmptyMessage(GameHandler.UPDATE_LOGO);

		Log.i(TAG, "onCreate End");
	}

	// 初始化图像
	private void initView() {
    	Log.i(TAG, "initView Start");
		// Translucent is used while only the image is shown; initUnityPlayer and removeUpdateView
		// switch the format to RGBX_8888.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mainLayout = new FrameLayout(this);
		LayoutParams framelayout_params = new LayoutParams(LayoutParams.FILL_PARENT
				, LayoutParams.FILL_PARENT);
		mainLayout.setBackgroundColor(Color.TRANSPARENT); // 透明

		updateView = new ImageView(this);
		updateView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		updateView.setBackgroundColor(Color.TRANSPARENT); // 透明
		
		mainLayout.addView(updateView, 0, framelayout_params);
		setContentView(mainLayout, framelayout_params);
    	Log.i(TAG, "initView End");
	}

	// 更改背景图片
	public void setBack(final Bitmap bitm) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Clearing first detaches the old bitmap before the new one is set, and System.gc
				// then requests a collection. Passing null simply empties the view.
				updateView.setImageBitmap(null);
				updateView.setImageBitmap(bitm);
				System.gc();
			}
		});
	}

	public void initUnityPlayer() {
    	Log.i(TAG, "initUnityPlayer Start");
		mUnityPlayer = new UnityPlayer(this);
		// Fullscreen is re-applied when the player setting is true, or when it is absent because
		// the default is true.
		if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The second argument is read as a child index. FILL_PARENT is -1, which appends the
		// player after updateView, so bringChildToFront is needed to keep the image on top.
		mainLayout.addView(mUnityPlayer, LayoutParams.FILL_PARENT);
		mainLayout.bringChildToFront(updateView);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer.requestFocus();
		// Resume and focus are pushed directly because onResume and onWindowFocusChanged only
		// forward to the player once it exists, and they may already have fired.
		mUnityPlayer.resume();
		mUnityPlayer.windowFocusChanged(true);
		Log.i(TAG, "initUnityPlayer End");
	}

	// 删除图片
	public void removeUpdateView() {
    	Log.i(TAG, "removeUpdateView Start");
		getWindow().setFormat(PixelFormat.RGBX_8888);
		// After this, setBack still updates updateView, but the view is no longer displayed.
		mainLayout.removeView(updateView);
    	Log.i(TAG, "removeUpdateView End");
	}

	@Override
	protected void onDestroy() {
    	Log.i(TAG, "onDestroy Start");
		NetGameApp.getInstance().delActivity(this); // 移除activity
		PluginMgr.getInstance().onDestroy(this);
		// Plugins are told first, then the player quits, and super runs last.
		if(mUnityPlayer != null) {
			mUnityPlayer.quit();
		}
		super.onDestroy();
    	Log.i(TAG, "onDestroy End");
	}

	@Override
	protected void onPause() {
    	Log.i(TAG, "onPause Start");
		super.onPause();
		PluginMgr.getInstance().onPause(this);
		if(mUnityPlayer != null) {
			mUnityPlayer.pause();
		}
    	Log.i(TAG, "onPause End");
	}

	@Override
	protected void onResume() {
    	Log.i(TAG, "onResume Start");
		super.onResume();
		if(mUnityPlayer != null) {
			mUnityPlayer.resume();
		}
		PluginMgr.getInstance().onResume(this);
    	Log.i(TAG, "onResume End");
	}

    // 屏幕切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	Log.i(TAG, "onConfigurationChanged Start");
		super.onConfigurationChanged(newConfig);
		if(mUnityPlayer != null) {
			mUnityPlayer.configurationChanged(newConfig);
		}
    	Log.i(TAG, "onConfigurationChanged End");
	}

    // 输入焦点切换
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	Log.i(TAG, "onWindowFocusChanged Start");
		super.onWindowFocusChanged(hasFocus);
		if(mUnityPlayer != null) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
		Log.i(TAG, "onWindowFocusChanged End");
	}



    // if unity player handles the key first, return true; otherwise make it go through the normal Android path for keydown
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events are injected here; key down and up events go through super
		// to onKeyDown and onKeyUp.
		if ( mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE  )
			return mUnityPlayer.injectEvent(event);

		return super.dispatchKeyEvent(event);
	}

	// if unity player handles the key first, return true; otherwise make it go through the normal Android path for keyup
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (mUnityPlayer == null)
			return super.onKeyUp(keyCode, event);
		else
			return mUnityPlayer.injectEvent(event);
	}

	// if unity player handles the key first, return true; otherwise make it go through the normal Android path for keydown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// With no player, key downs are reported as unhandled instead of going to super, unlike
		// onKeyUp.
		if (mUnityPlayer == null)
			return false;
		else
			return mUnityPlayer.injectEvent(event);
	}

	// pass the touch event to unity first
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mUnityPlayer == null)
			return super.onTouchEvent(event);
		else
			return mUnityPlayer.injectEvent(event);
	}

	// pass generic motion event to unity first
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// With no player, generic motion is reported as unhandled without calling super.
		if (mUnityPlayer == null)
			return false;
		else
			return mUnityPlayer.injectEvent(event);
	}

	// 开始
	@Override
	protected void onStart() {
    	Log.i(TAG, "onStart Start");
		super.onStart();
		PluginMgr.getInstance().onStart(this);
    	Log.i(TAG, "onStart End");
	}

	// 重新启动
	@Override
	protected void onRestart() {
    	Log.i(TAG, "onRestart Start");
		super.onRestart();
		PluginMgr.getInstance().onRestart(this);
    	Log.i(TAG, "onRestart End");
	}

	// 添加新切入Intent
	@Override
	protected void onNewIntent(Intent intent) {
    	Log.i(TAG, "onNewIntent Start");
		super.onNewIntent(intent);
		PluginMgr.getInstance().onNewIntent(this, intent);
    	Log.i(TAG, "onNewIntent End");
	}

	// 停止
	@Override
	protected void onStop() {
    	Log.i(TAG, "onStop Start");
		// Plugins stop before super, the reverse of the order in onStart.
		PluginMgr.getInstance().onStop(this);
		super.onStop();
    	Log.i(TAG, "onStop End");
	}

	// Activity结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i(TAG, "onActivityResult Start");
		super.onActivityResult(requestCode, resultCode, data);
		PluginMgr.getInstance().onActivityResult(this, requestCode, resultCode, data);
    	Log.i(TAG, "onActivityResult End");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only logs the event; nothing is released here.
		Log.w("NetGame Game", "On Low Memory");
	}
	
}
