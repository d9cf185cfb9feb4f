/*
 * Keeps the entire reply JSON as text; getObject returns that text, or an empty string when
 * EmptyChecks reports it empty.
 */
package com.brivetor.android.sdk.model;

import com.brivetor.android.sdk.b.EmptyChecks;

import org.json.JSONObject;

public class GetPmListResponse extends BrivetorResponse {

	private static final long serialVersionUID = -346776108976853023L;

	private String mPmData;

	public GetPmListResponse(JSONObject data) {
		super(data);
		mPmData = data.toString();
	}

	public String getObject() {
		String result = "";
		if (!EmptyChecks.isAnyEmpty(mPmData)) {
			result = mPmData;
		}
		return result;
	}
}
