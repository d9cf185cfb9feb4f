/*
 * Base class for plugins built by PluginMgr. load stores the priority, and bindUnity records the
 * Unity object and method that sendMessage targets. The empty lifecycle hooks receive the activity
 * callbacks that PluginMgr forwards.
 */
package com.solrolin.netgame.unity.plugin;

import android.content.Context;
import android.content.Intent;

public abstract class Plugin {
    public int priority;
    public String unityCallback = null;
    public String unityObj = null;

    /**
     * The base version keeps only the priority; jsonPara is the plugin's "load" string from the
     * config.
     */
    public void load(int pri, String jsonPara){
        priority = pri;
    }

    public void bindUnity(String unityObject, String unityCall, String jsonPara){
        unityObj = unityObject;
        unityCallback = unityCall;
    }

    public void sendMessage(String message){
        // Until bindUnity has set both names, messages are dropped instead of queued.
        if (unityCallback != null && unityObj != null){
            PluginMsg.getInstance().pushMessage(unityObj, unityCallback, message);
        }
    }

    public void onCreate(Context activity){

    }

    public void onStart(Context activity){

    }

    public void onRestart(Context activity){

    }

    public void onNewIntent(Context activity, Intent intent){

    }

    public void onResume(Context activity){

    }

    public void onPause(Context activity){

    }

    public void onStop(Context activity){

    }

    public void onDestroy(Context activity){

    }

    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data){

    }

}
