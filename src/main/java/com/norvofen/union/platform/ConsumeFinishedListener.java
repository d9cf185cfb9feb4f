/*
 * Turns the result of consuming a purchase into a pay callback on the shared NorvofenGoogle
 * object: code 20 when consumption succeeded, and 21 when it failed.
 */
package com.norvofen.union.platform;

import android.util.Log;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
	final NorvofenGoogle google;

	ConsumeFinishedListener(NorvofenGoogle google) {
		this.google = google;
	}

	// Called when consumption is complete
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("NorvofenAdapter", "Consumption finished. Purchase: " + purchase
				+ ", result: " + result);

		// When the shared helper is null, the result is dropped and the pay callback is not
		// called.
		if (google.mHelper == null)
			return;

		if (result.isSuccess()) {
			if (google.mPayCallback != null) {
				google.mPayCallback.onCallback(20, "支付成功", null);
			}
		} else {

			if (google.mPayCallback != null) {
				google.mPayCallback.onCallback(21, "支付失败", null);
			}
		}

	}

}
