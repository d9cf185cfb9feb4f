// Stand-in for the Brivetor payment SDK's screen (a billing service, not rebuilt): no payment is
// made here, so it finishes at once with 771 (cancelled, unpaid) unless a test sets another answer.
package com.brivetor.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BrivetorActivity extends Activity {
    public static final int RESULT_CANCELED_BY_USER = 771;
    public static final int RESULT_ERROR = 772;

    public static int answer = RESULT_CANCELED_BY_USER;
    public static String errorDescription = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (errorDescription != null) {
            data.putExtra("description", errorDescription);
        }
        setResult(answer, data);
        finish();
    }
}
