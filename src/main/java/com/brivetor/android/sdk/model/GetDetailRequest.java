/*
 * Builds the signed parameters for the payment/getDetail call, which looks up one payment by
 * transaction id and order id. Callers chain the fluent setters, each returning this, and then
 * prepareParams adds the parent's parameters followed by the key, both ids and an api_sig.
 */
package com.brivetor.android.sdk.model;

import android.util.Log;

import com.brivetor.android.sdk.a.RequestParams2;
import com.brivetor.android.sdk.b.EmptyChecks;

public class GetDetailRequest extends PaymentSettings {

	private static final long serialVersionUID = 3509803164306370338L;

	/**
	 * Both ids start as empty strings, so an unset id is sent and signed as empty rather than
	 * null.
	 */
	private String mTransactionId = "";
	private String mOrderId = "";

	public GetDetailRequest() {
		setMethod("payment/getDetail");
	}

	@Override
	public void prepareParams(RequestParams2 params) {
		Log.e("keyvalue", "GetDetailRequest");
		super.prepareParams(params);
		params.put("api_key", mAPIKey);
		params.put("transaction_id", mTransactionId);
		params.put("order_id", mOrderId);

		// The signature covers key, transaction id, order id and secret key in that order; the
		// secret key goes only into the digest and is not added as a parameter here.
		String str = EmptyChecks.join("|", new String[] { mAPIKey, mTransactionId, mOrderId, mSecretKey });
		String api_sig = EmptyChecks.digest(str);
		params.put("api_sig", api_sig);
		Log.v("GetDetail", "api_sig=" + api_sig);
	}

	@Override
	public GetDetailRequest setAPIKey(String apiKey) {
		mAPIKey = apiKey;
		return this;
	}

	@Override
	public GetDetailRequest setLiveMode(boolean isLiveMode) {
		mLiveMode = isLiveMode;
		return this;
	}

	public GetDetailRequest setOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
		return this;
	}

	@Override
	public GetDetailRequest setSecretKey(String secretKey) {
		mSecretKey = secretKey;
		return this;
	}

	public GetDetailRequest setTransactionId(String mTransactionId) {
		this.mTransactionId = mTransactionId;
		return this;
	}

}
