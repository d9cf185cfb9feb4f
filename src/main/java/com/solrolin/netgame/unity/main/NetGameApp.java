/*
 * Application object that installs MultiDex and works out whether it runs in the app's main
 * process. Only in that process does it keep a static instance and a list of live activities.
 * Activities register through addActivity and delActivity. finishApp and restartApp finish every
 * listed activity, then either stop the app or relaunch it. Other processes of the app only log
 * lifecycle events.
 */
package com.solrolin.netgame.unity.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.norvofen.union.NorvofenApplication_super;

import java.util.ArrayList;

public class NetGameApp extends NorvofenApplication_super {
    private final static String TAG="NetGame App";
    /**
     * Set at the end of onCreate in the main process only, so it stays null in other processes and
     * while super.onCreate runs.
     */
    private static NetGameApp instance=null;
    public static NetGameApp getInstance(){
        if(null==instance){
            Log.e(TAG,"Application instacnce is null, this can't be happend!");
        }
        return instance;
    }

    private boolean isMainProcess=false;
    /**
     * Created only in the main process; while it is null, addActivity and delActivity do nothing.
     */
    private ArrayList<Activity> activityList=null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached.
        MultiDex.install(this);
    }

    public void addActivity(Activity act){
        if(null!=activityList){
            activityList.add(act);
        }
    }

    public void delActivity(Activity act){
        if(null!=activityList){
            activityList.remove(act);
        }
    }

    public void finishApp(){
        // Outside the main process this does nothing; otherwise tracked activities are finished
        // and the list emptied before onTerminate.
        if(isMainProcess){
            if(null!=activityList){
                for(Activity act:activityList){
                    act.finish();
                }
                activityList.clear();
            }
            onTerminate();
        }
    }

    public void restartApp(){
        if(isMainProcess){
            // Unlike finishApp, onTerminate runs first; the package's launch intent is then
            // started with FLAG_ACTIVITY_CLEAR_TOP to bring the app back up.
            onTerminate();
            if(null!=activityList){
                for(Activity act:activityList){
                    act.finish();
                }
                activityList.clear();
            }
            Intent launch=getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so every later callback, including onTerminate and
        // onLowMemory, picks the right process label.
        isMainProcess=isMainProcess();
        if(isMainProcess){
            Log.i(TAG,"onCreate Start");
            if(null!=instance){
                Log.e(TAG,"NetGameApp instance is not null!!!");
            }
        }else{
            Log.i(TAG,"onCreate sub Start");
        }
        super.onCreate();

        if(isMainProcess){
            if(null==activityList){
                activityList=new ArrayList<Activity>();
            }
            instance=this;
            Log.i(TAG,"onCreate End");
        }else{
            Log.i(TAG,"onCreate sub End");
        }
    }

    @Override
    public void onTerminate(){
        if(isMainProcess){
            Log.i(TAG,"onTerminate Start");
        }else{
            Log.i(TAG,"onTerminate sub Start");
        }
        super.onTerminate();
        if(isMainProcess){
            Log.i(TAG,"onTerminate End");
        }else{
            Log.i(TAG,"onTerminate sub End");
        }
    }

    @Override
    public void onLowMemory(){
        if(isMainProcess){
            Log.w(TAG,"onLowMemory!!!");
        }else{
            Log.w(TAG,"sub onLowMemory!!!");
        }
        super.onLowMemory();
    }

    /**
     * True only when this pid's process name equals the package name, so a process such as
     * "<package>:remote" counts as a sub process; a null name also gives false.
     */
    private boolean isMainProcess(){
        boolean ret=false;

        String processName = getCurrentProcessName(this,android.os.Process.myPid());
        if(null!=processName){
            ret=processName.equals(getPackageName());
        }

        return ret;
    }

    /**
     * Scans the running app processes for the pid and returns null when none matches.
     */
    private String getCurrentProcessName(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
