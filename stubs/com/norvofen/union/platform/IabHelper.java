// Stand-in for the Google Play in-app billing helper (a billing service, not rebuilt).
// Setup succeeds; the inventory holds the purchases in ownedPurchases (empty unless a test adds one);
// every purchase flow ends unpaid, cancelled by the user, unless a test's own call has set paid.
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    /** Purchases owned and not yet consumed. */
    public static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
    /** The purchase the next purchase flow ends paid with; only a test sets it. */
    public static Purchase paid = null;

    boolean mSetupDone = false;
    private boolean mDebugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        // Calls the listener at once on the caller's thread, whereas Google's helper first binds
        // the billing service.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        synchronized (ownedPurchases) {
            inv.purchases.addAll(ownedPurchases);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mDebugLog) Log.d("IabHelper", "purchase flow for " + sku + " payload " + extraData);
        Purchase purchase = paid;
        paid = null;
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return;
        }
        synchronized (ownedPurchases) {
            ownedPurchases.add(purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        synchronized (ownedPurchases) {
            ownedPurchases.remove(purchase);
        }
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, unlike Google's helper, which handles the result for its own request code.
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }
}
