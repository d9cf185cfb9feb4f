// Stand-in for the Brivetor payment SDK's request (a billing service, not rebuilt): it only carries the fields set on it.
package com.brivetor.android.sdk.model;

import java.io.Serializable;

public class PayRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mAPIKey;
    private String mSecretKey;
    private boolean mLiveMode;
    private String mOrderId;
    private String mPMId;
    private double mAmount;
    private String mCurrency;
    private String mDescription;

    public PayRequest setAPIKey(String apiKey) { mAPIKey = apiKey; return this; }

    public PayRequest setSecretKey(String secretKey) { mSecretKey = secretKey; return this; }

    public PayRequest setLiveMode(boolean liveMode) { mLiveMode = liveMode; return this; }

    public PayRequest setOrderId(String orderId) { mOrderId = orderId; return this; }

    public PayRequest setPMId(String pmId) { mPMId = pmId; return this; }

    public PayRequest setAmount(double amount) { mAmount = amount; return this; }

    public PayRequest setCurrency(String currency) { mCurrency = currency; return this; }

    public PayRequest setDescription(String description) { mDescription = description; return this; }

    public String getAPIKey() { return mAPIKey; }

    public String getSecretKey() { return mSecretKey; }

    public boolean isLiveMode() { return mLiveMode; }

    public String getOrderId() { return mOrderId; }

    public String getPMId() { return mPMId; }

    public double getAmount() { return mAmount; }

    public String getCurrency() { return mCurrency; }
}
