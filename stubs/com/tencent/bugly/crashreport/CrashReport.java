// Stand-in for Bugly crash reporting (a crash service, not rebuilt): the call is logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        // Only logs, whereas Bugly installs its crash handling here.
        Log.i("Bugly", "initCrashReport " + appId);
    }
}
