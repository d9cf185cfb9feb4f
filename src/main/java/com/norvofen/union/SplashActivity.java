/*
 * Launcher screen that can check device memory, shows a configurable logo over a full-screen
 * background colour for a configured time, and then opens the activity registered for a custom
 * action in the same package. startLogo reads the logo name, colour and duration through
 * PropertyUtil and drives the shared logoCallback: showLogo builds the view, and endLogo navigates
 * and finishes. A missing or invalid setting goes straight to endLogo, and endLogo does nothing
 * once NorvofenUnity has raised the low-memory flag isShowExitPage.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvofen.union.util.PropertyUtil;

public class SplashActivity extends Activity {
		private static final String TAG = SplashActivity.class.getName();
		/**
		 * Set by NorvofenUnity.sendBasicParams when the low-memory dialog is posted; endLogo
		 * checks it so navigation does not happen while that dialog is pending.
		 */
		public static boolean isShowExitPage = false;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			    /**
			     * 这里符合这个条件的，都是直接将游戏激活, HOME键点击进入的
			     */
			    finish();
			} else {
			    /**
			     * 第一启动，打开闪屏Activity
			     * 关闭父类Activity的TitleBar=============================================
			     */
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				//全屏
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				//=end==================================================================
				String mobile_memory = PropertyUtil.getConfig(this, "mobile_memory", "false").trim();
				// The memory check runs only when mobile_memory is "true"; a true result means the
				// exit dialog is pending, so the logo is skipped entirely.
				if("true".equals(mobile_memory)){
					if(!NorvofenUnity.sendBasicParams(this)){
						startLogo(this,logoCallback);
					}
				}else{
					startLogo(this,logoCallback);
				}
			}
		}
		
		@Override
		protected void onResume() {
			Log.i("NorvofenAdapter", "SplashActivity onResume");
			super.onResume();
		}
		private LogoCallBack logoCallback = new LogoCallBack() {
			@Override
			public void showLogo(int logoImg, int logoBgColor) {
				//平台自定义的封面
				//传入Logo图片，设置一个ImageView来呈现Logo图片和背景颜色
				ImageView logo = new ImageView(SplashActivity.this);
				logo.setImageResource(logoImg);
				logo.setClickable(true);
				logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				//设置背景颜色（即使再大的图，背景颜色也能连同屏幕一起覆盖）
				RelativeLayout layout = new RelativeLayout(SplashActivity.this);
				layout.setBackgroundColor(logoBgColor);
				//把图片和背景颜色都设置接上去
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(logo,p);
				// addContentView layers the full-screen layout over the window without replacing
				// existing content.
				SplashActivity.this.addContentView(layout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}

			@Override
			public void endLogo() {
				//已显示退出提示，就不执行跳转
				if(!isShowExitPage && !SplashActivity.this.isFinishing()){
					//跳转到闪屏Activity
					Intent intent = new Intent();
					// The target is resolved by this action, limited to the app's own package by
					// setPackage.
					intent.setAction("joymeng.intent.action.SPLASH");
					intent.setPackage(SplashActivity.this.getPackageName());
					SplashActivity.this.startActivity(intent);
					//退出当前界面
					SplashActivity.this.finish();
				}
			}
		};
		
		public void startLogo(Activity activity,LogoCallBack callback) {
			String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
			String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
			String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "3000");

			// An empty logo name, which is the default, skips the logo; so does a colour written
			// without '#', such as "ffffff".
			if ("".equals(name) || "".equals(bgcolor) || "".equals(showtime) || !bgcolor.startsWith("#")) {
				Log.d(TAG, "无需展示Logo");
				callback.endLogo();
			} else {
				try {
					Log.i(TAG, "Enter");
					//若用户填的图片名称尾标是图片的类别名称
					name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
					
					Log.i(TAG, "name = " + name);
					// getIdentifier returns 0 for an unknown name, which the logo > 0 test treats
					// as no logo; the extension strip before it turns "logo.png" into "logo".
					final int logo = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
					Log.i(TAG, "logoImg = " + logo);

					bgcolor = bgcolor.substring(1);
					Log.i(TAG, "bgcolor = " + bgcolor);
					// Six hex digits get an opaque alpha prefix: "#336699" becomes "ff336699" =
					// 4281558681, which the int cast wraps to -13408615 as an ARGB colour; eight
					// digits are used as given, and non-hex text throws into the catch below.
					final int logoBgcolor = (int) Long.parseLong(bgcolor.length() == 6 ? "ff" + bgcolor : bgcolor, 16);
					Log.i(TAG, "logoBgcolor = " + logoBgcolor);
					
					final int logoShowtime = Integer.parseInt(showtime);
					Log.i(TAG, "logoShowtime = " + logoShowtime);

					// Both runnables go to the same main-thread handler, so the logo appears on
					// the next loop pass and endLogo runs logoShowtime milliseconds later, 3000 by
					// default.
					if (logo > 0 && logoShowtime > 0) {
						// 动态添加自定义的Splash界面
						Handler handler = new Handler(Looper.getMainLooper());

						// 展示LOGO
						handler.postDelayed(new Runnable() {
							public void run() {
								Log.d(TAG, "展示Logo封面");
								callback.showLogo(logo, logoBgcolor);
							}
						}, 0);

						// 关闭LOGO，跳转到闪屏Activity
						handler.postDelayed(new Runnable() {
							public void run() {
								Log.d(TAG, "关闭Logo封面");
								callback.endLogo();
							}
						}, logoShowtime);
					} else {
						Log.d(TAG, "无需展示Logo");
						callback.endLogo();
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage());
					e.printStackTrace();
					Log.d(TAG, "无需展示Logo");
					// A parse or lookup failure still calls endLogo, so startup continues without
					// a logo.
					callback.endLogo();
				}
			}
		}
	}
