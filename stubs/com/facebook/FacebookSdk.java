// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): initialising calls back at once.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        Log.i("FacebookSdk", "sdkInitialize");
        callback.onInitialized();
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "logging " + behavior);
    }
}
