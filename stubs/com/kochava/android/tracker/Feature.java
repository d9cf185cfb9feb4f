// Stand-in for the Kochava tracker (an attribution service, not rebuilt): events are logged.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

public class Feature {
    public Feature(Context context, String appId) {
        Log.i("Kochava", "tracker " + appId);
    }

    public static void setErrorDebug(boolean debug) { }

    public void event(String eventName, String eventData) {
        Log.i("Kochava", "event " + eventName + " " + eventData);
    }
}
