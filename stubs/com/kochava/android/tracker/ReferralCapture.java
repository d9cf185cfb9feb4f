// Stand-in for the Kochava install-referrer capture (an attribution service, not rebuilt): referrers are logged.
package com.kochava.android.tracker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralCapture {
    public void onReceive(Context context, Intent intent) {
        Log.i("Kochava", "referrer " + intent.getStringExtra("referrer"));
    }
}
