/*
 * Receives a broadcast and passes its context and intent unchanged to a new ReferralCapture
 * instance from the tracker library, which does all the handling.
 */
package com.garsario.deadstrike4zombie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.ReferralCapture;

public class MasterReferrerReceiver extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent) {
        ReferralCapture referralCapture = new ReferralCapture();
        referralCapture.onReceive(context, intent);
	}
}
