// Stand-in for Unity's player view (the Unity engine is the host and is not rebuilt here).
// It records every UnitySendMessage so that a run can read what reached Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Messages that reached Unity: {object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        // Nothing reaches a GameObject, because the call is only logged and recorded.
        Log.i("Unity", object + "." + method + "(" + message + ")");
        messages.add(new String[]{object, method, message});
    }

    public Bundle getSettings() { return settings; }

    public void resume() { }

    public void pause() { }

    public void quit() { }

    public void windowFocusChanged(boolean hasFocus) { }

    public void configurationChanged(Configuration newConfig) { }

    public boolean injectEvent(InputEvent event) { return false; }
}
