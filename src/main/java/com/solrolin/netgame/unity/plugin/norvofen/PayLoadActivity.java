/*
 * Shows a non-cancellable progress dialog around a pay call. After jumpDelay it calls
 * NetSDK.gotoPay with the static payInfo, and after a further finshDelay it dismisses the dialog
 * and closes itself. Its settings are static and are set by NetSDK before the activity starts.
 */
package com.solrolin.netgame.unity.plugin.norvofen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PayLoadActivity extends Activity{
	private PayloadHandler handler = null;
	private ProgressDialog progressDialog;

	private static String title = "";
	private static String content = "请稍候...";
	private static long jumpDelay = 1000;
	private static long finshDelay = 10000;
	private static String payInfo = null;
	
	public static void setTitle(String title) {
		PayLoadActivity.title = title;
	}

	public static void setContent(String content) {
		PayLoadActivity.content = content;
	}

	public static void setJumpDelay(long jumpDelay) {
		PayLoadActivity.jumpDelay = jumpDelay;
	}

	public static void setFinshDelay(long finshDelay) {
		PayLoadActivity.finshDelay = finshDelay;
	}

	public static void setPayInfo(String payInfo) {
		PayLoadActivity.payInfo = payInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the defaults, the pay call starts at 1 s and the activity closes at 11 s.
		handler = new PayloadHandler(this);
		progressDialog = ProgressDialog.show(PayLoadActivity.this, title, content, true, false);
		handler.sendEmptyMessageDelayed(100, jumpDelay);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages keeps the handler from calling gotoPay or finish on a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void gotoPay(){
		NetSDK.getInstance().gotoPay(payInfo);
	}
	
	static class PayloadHandler extends Handler {
		/**
		 * The activity is held weakly, so queued messages do not keep it alive.
		 */
		WeakReference<PayLoadActivity> mActivity;

		PayloadHandler(PayLoadActivity activity) {
			mActivity = new WeakReference<PayLoadActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			PayLoadActivity theActivity = mActivity.get();
			switch (msg.what) {
			case 100:
				this.sendEmptyMessageDelayed(101, finshDelay);
				theActivity.gotoPay();
				break;
			case 101:
				theActivity.progressDialog.dismiss();
				theActivity.finish();
				break;
			default:
				break;
			}
		}
	}
}
