/*
 * Builds the signed parameters for the pm call, which lists payment methods. The parent
 * constructor takes its base settings from the given PayRequest, and prepareParams adds the key,
 * an optional country and an api_sig.
 */
package com.brivetor.android.sdk.model;

import android.util.Log;

import com.brivetor.android.sdk.a.RequestParams2;
import com.brivetor.android.sdk.b.EmptyChecks;

public class GetPmListRequest extends PaymentSettings {

	private String mCountryCode = "";

	public GetPmListRequest(PayRequest request) {
		super(request);
		setMethod("pm");
	}

	@Override
	protected void prepareParams(RequestParams2 params) {
		Log.e("keyvalue", "GetPmListRequest");
		super.prepareParams(params);
		params.put("api_key", mAPIKey);
		// The country is sent only when non-empty.
		if (!EmptyChecks.isAnyEmpty(mCountryCode)) params.put("country", mCountryCode);

		// The signature joins the key, the literal method name pm and the secret key, so the
		// country is not part of it.
		String str = EmptyChecks.join("|", new String[] { mAPIKey, "pm", mSecretKey });
		String api_sig = EmptyChecks.digest(str);
		params.put("api_sig", api_sig);
	}

	@Override
	public GetPmListRequest setAPIKey(String apiKey) {
		mAPIKey = apiKey;
		return this;
	}

	public GetPmListRequest setCountryCode(String countryCode) {
		mCountryCode = countryCode;
		return this;
	}

	@Override
	public GetPmListRequest setSecretKey(String secretKey) {
		mSecretKey = secretKey;
		return this;
	}
}
