// Stand-in for the Google Play billing helper's purchase (see IabHelper).
package com.norvofen.union.platform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only productId is parsed, unlike Google's sample, which also reads token, payload and state.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getItemType() { return mItemType; }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }

    public String getSku() { return mSku; }

    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
