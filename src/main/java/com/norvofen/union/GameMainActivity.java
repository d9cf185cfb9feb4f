/*
 * A Unity player activity that, on first creation, asks for phone-state permission when both the
 * device and the app's target SDK are Android 6.0 or newer. It then forwards its lifecycle events,
 * new intents and activity results to NorvofenUnity, each after the superclass has handled them.
 * checkPermission is a separate helper that only queries the PackageManager and never asks the
 * user.
 */
package com.norvofen.union;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

//------------------------------------------------------------------------
//
// 游戏一般配置的 Activity
//
//------------------------------------------------------------------------

public class GameMainActivity extends UnityPlayerActivity
{
	/**
	 * Kept as an array because requestPermissions takes an array; element 0 is what onCreate
	 * checks.
	 */
	private String[] permissionsReadPhoneState = {Manifest.permission.READ_PHONE_STATE};

    /**
     * 当Activity第一次被创建的时候被调用。
     **/
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Runtime permission prompts apply only here: apps targeting a level below M are granted
		// at install, so both the device level and targetSdkVersion must be at least M.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{//6.0才用动态权限
			int targetSdkVersion =  this.getApplicationInfo().targetSdkVersion;
			if (targetSdkVersion >= Build.VERSION_CODES.M)
			{ //android 6.0以上
				// The request below is asynchronous, so onCreate finishes without waiting for the
				// user's answer; 321 is the request code that answer is tagged with.
				int ret = ContextCompat.checkSelfPermission(this, permissionsReadPhoneState[0]);
				// 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
				if (ret != PackageManager.PERMISSION_GRANTED)
				{
					// 如果没有授予该权限，就去提示用户请求
					ActivityCompat.requestPermissions(
							this, permissionsReadPhoneState, 321);
				}				
			}		
		}
    }

    /**
     * 权限，是否具有权限
     * @param ctx
     * @param permStr 权限名字字符串，比如："android.permission.READ_PHONE_STATE"
     * @return
     */
	public boolean checkPermission(Context ctx, String permStr)
	{
		// Returns false both when the permission is denied and when the lookup throws, so false
		// does not prove a denial.
		try
		{
			PackageManager pm = ctx.getPackageManager();
			int iRet = pm.checkPermission(permStr, ctx.getPackageName());
			if (iRet == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
    // Unity 生命周期
    @Override
    protected void onStart() {
        // Every forwarding override calls super first, so the Unity player sees each event before
        // NorvofenUnity does.
        super.onStart();
		NorvofenUnity.start();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        NorvofenUnity.restart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only resume passes the activity along; the other forwards carry no activity.
        NorvofenUnity.resume(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorvofenUnity.newIntent(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        NorvofenUnity.pause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        NorvofenUnity.stop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorvofenUnity.destroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorvofenUnity.activityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // The back press goes only to the superclass and is not forwarded to NorvofenUnity.
        super.onBackPressed();
    }

}
