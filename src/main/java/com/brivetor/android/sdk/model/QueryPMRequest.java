/*
 * Builds the signed parameters for the pm/query call, which filters payment methods by country and
 * type string. prepareParams adds the parent's parameters, then key, country, type and api_sig;
 * validate passes only when all four signing inputs are non-empty.
 */
package com.brivetor.android.sdk.model;

import android.content.Context;
import android.util.Log;

import com.brivetor.android.sdk.a.RequestParams2;
import com.brivetor.android.sdk.b.EmptyChecks;

public class QueryPMRequest extends PaymentSettings {

	private static final long serialVersionUID = 1L;
	private String mCountry;
	private String mPMType;
	private String mAPIkey;
	private String mSecretKey;

	// 信用卡
	public final static String PMTYPE_CREDITCARD = "creditcard";
	// 金融卡
	public final static String PMTYPE_DEBITCARD = "debitcard";
	// 手机固话支付
	public final static String PMTYPE_MOBILECALL = "mobilecall";
	// 手机短信支付
	public final static String PMTYPE_MOBILESMS = "mobilesms";
	// 银行转账
	public final static String PMTYPE_BANKTRANSFER = "banktransfer";
	// 电子支付类
	public final static String PMTYPE_EWALLET = "e-wallet";
	// 网上银行
	public final static String PMTYPE_ONLINEBANKING = "onlinebanking";
	// 预付卡
	public final static String PMTYPE_PREPAID = "prepaid";
	// 现金
	public final static String PMTYPE_CASH = "cash";

	public QueryPMRequest() {
		setMethod("pm/query");
	}

	@Override
	protected void prepareParams(RequestParams2 params) {
		Log.e("keyvalue", "QueryPMRequest");
		super.prepareParams(params);
		params.put("api_key", mAPIkey);
		params.put("country", mCountry);
		params.put("pm_type", mPMType);

		// Signing order is key, country, type, secret key, matching the order of the put calls
		// above with the secret appended.
		String str = EmptyChecks.join("|", new String[] { mAPIkey, mCountry, mPMType, mSecretKey });
		String api_sig = EmptyChecks.digest(str);
		params.put("api_sig", api_sig);
	}

	@Override
	public boolean validate(Context context, String islog) {
		// The context and islog arguments are not read; the result depends only on the four
		// strings.
		return !EmptyChecks.isAnyEmpty(mAPIkey, mCountry, mPMType, mSecretKey);
	}

}
