// Stand-in for AdColony (an ad service, not rebuilt): every interstitial request is answered "not filled".
package com.adcolony.sdk;

import android.app.Activity;
import android.util.Log;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        Log.i("AdColony", "configure " + appId);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }
}
