// Stand-in for the Vungle ad network (an ad service, not rebuilt): no ad is ever ready.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() { return instance; }

    public void init(Context context, String appId) { Log.i("VunglePub", "init " + appId); }

    public void setEventListeners(EventListener... listeners) { }

    public void onPause() { }

    public void onResume() { }

    /**
     * Always false here, whereas Vungle reports whether an ad is ready.
     */
    public boolean isAdPlayable() { return false; }

    public void playAd() { }
}
