// Stand-in for the Facebook SDK's app events (a sign-in service's analytics, not rebuilt): events are logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i(TAG, "deactivateApp " + applicationId);
    }

    /**
     * The Facebook SDK records a purchase event; this stub only writes a log line.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount + " " + currency);
    }
}
