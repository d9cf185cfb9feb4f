// Stand-in for Unity Ads (an ad service, not rebuilt): no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        // Never calls the listener, so onUnityAdsReady never arrives as it would from Unity Ads.
        Log.i("UnityAds", "initialize " + gameId);
    }

    public static void setDebugMode(boolean debugMode) { }

    public static boolean isReady() { return false; }

    public static void show(Activity activity) { }
}
