/*
 * Launch activity that at once forwards to Game: it registers with the app's activity list, starts
 * Game with CLEAR_TOP, copies its own launch extras only when the configured access_platform
 * matches one specific value, and finishes itself, unregistering in onDestroy.
 */
package com.solrolin.netgame.unity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvofen.union.Norvofen;

public class Logo extends Activity {

	private static final String TAG = "NetGame Logo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate Start");
		super.onCreate(savedInstanceState);
		
		NetGameApp.getInstance().addActivity(Logo.this);
		
		Intent gameIntent = new Intent(this,Game.class);
		
		gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// When the key is absent the default "unknow" never matches, so the launch extras are not
		// passed on.
		if (Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow").equals("tencent")) {
			Bundle data = getIntent().getExtras();
			if(data != null){
				gameIntent.putExtras(data);
			}
        }
		
		startActivity(gameIntent);
		finish();
		Log.i(TAG, "onCreate End");
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart Start");
		super.onStart();
		Log.i(TAG, "onStart End");
	}


	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy Start");
		NetGameApp.getInstance().delActivity(Logo.this);
		super.onDestroy();
		Log.i(TAG, "onDestroy End");
	}
}
