/*
 * Reads a getDetail JSON reply: the parent takes the whole object, and the constructor copies
 * fields of the nested transaction object. getState maps the raw state text through
 * translateState, while getStateStr returns it unchanged.
 */
package com.brivetor.android.sdk.model;

import org.json.JSONObject;

public class GetDetailResponse extends BrivetorResponse {

	private static final long serialVersionUID = -1043565623643609921L;

	private String mTransactionId;
	private int mCreated;
	private String mAmount;
	private String mState;
	private String mPMId;
	private String mOrderId;

	public GetDetailResponse(JSONObject data) {
		super(data);
		JSONObject transaction = data.optJSONObject("transaction");
		// Without a transaction object every field stays null and mCreated stays 0; with one,
		// missing keys give empty strings and 0.
		if (null != transaction) {
			mTransactionId = transaction.optString("transaction_id");
			mPMId = transaction.optString("pm_id");
			mState = transaction.optString("state");
			mAmount = transaction.optString("amount");
			mOrderId = transaction.optString("order_id");
			mCreated = transaction.optInt("created");
		}
	}

	public String getAmount() {
		return mAmount;
	}

	public int getCreated() {
		return mCreated;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPMId() {
		return mPMId;
	}

	public int getState() {
		return BrivetorResponse.translateState(mState);
	}

	public String getStateStr() {
		return mState;
	}

	public String getTransactionId() {
		return mTransactionId;
	}

}
