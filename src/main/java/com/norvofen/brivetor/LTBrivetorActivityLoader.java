/*
 * Bridges to the payment SDK: on creation it hands the shared PayRequest to BrivetorActivity as
 * the "request" extra and waits for its result. It then reports a cancel or error code with a
 * toast and finishes, returning control to the activity that launched it from LTBrivetor.gotoPay.
 */
package com.norvofen.brivetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.PayRequest;

@SuppressLint("NewApi")
public class LTBrivetorActivityLoader extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, BrivetorActivity.class);

		PayRequest data = LTBrivetor.getInstance().getPayRequest();

		intent.putExtra("request", data);
		startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(getClass().getSimpleName(), "onActivityResult");

		// Code 771 shows a cancel toast, and 772 shows the returned description if data came back.
		// Any other code is silent, and every path finishes this activity.
		switch (resultCode) {
		case 771:
			Toast.makeText(this, "Request Canceled", Toast.LENGTH_SHORT).show();
			Log.v(getClass().getSimpleName(), "RESULT_CANCELED");
			break;
		case 772:
			if (data != null) {
				String des = data.getStringExtra("description");
				Toast.makeText(this, "Request Error " + des, Toast.LENGTH_SHORT).show();
				Log.v(getClass().getSimpleName(), "RESULT_ERROR" + des);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
