/*
 * Builds the billing helper from the configured public key and stores it in the shared
 * NorvofenGoogle object, so later steps fetch it through getHelper. After a successful setup, it
 * queries inventory for every SKU value in NorvofenGoogle's SKU map. Any owned purchases are then
 * reported again to the callback server on a new thread. A failed setup reports code 11 to the
 * given callback. A successful one reports code 10 only if init has also succeeded and inventory
 * is marked ready.
 */
package com.norvofen.union.platform;

import android.util.Log;

import com.fxlib.util.FJHttp;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SetupRunnable implements Runnable {
	final ConsumeFinishedListener outer;
	final DefaultCallback callback;

	SetupRunnable(ConsumeFinishedListener outer, DefaultCallback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void run() {
		// An unset key yields an empty string, which is still passed to the helper.
		String publickey = PropertyUtil.getConfig(
				outer.google.getAppContext(), "google_publickey", "");
		Log.i("NorvofenAdapter", "publickey:" + publickey);
		NorvofenGoogle.setHelper(outer.google,
				new IabHelper(outer.google.getActivity(), publickey));
		NorvofenGoogle.getHelper(outer.google).enableDebugLogging(
				outer.google.isDebug());
		NorvofenGoogle.getHelper(outer.google).startSetup(
				new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							callback.onCallback(11, "初始化失败", null);
						} else {

							// The values of the SKU map are the ids that get queried; its keys
							// only select the entries.
							ArrayList<String> moreSkus = new ArrayList<String>();
							for (String str : NorvofenGoogle.getSkuMap().keySet()) {
								moreSkus.add(NorvofenGoogle.getSkuMap().get(str));
							}

							NorvofenGoogle.getHelper(outer.google)
									.queryInventoryAsync(
											true,
											moreSkus,
											new IabHelper.QueryInventoryFinishedListener() {
												@Override
												public void onQueryInventoryFinished(
														IabResult result,
														Inventory inventory) {

													// The helper may have been cleared while the query
													// was running, in which case the result is ignored.
													if (NorvofenGoogle
															.getHelper(outer.google) == null)
														return;

													// Is it a failure?
													if (result.isFailure()) {
														Log.e("NorvofenAdapter",
																"Failed to query inventory: "
																		+ result);
														return;
													}

													Log.d("NorvofenAdapter",
															"Query inventory was successful.");

													final List<Purchase> purchases = inventory
															.getAllPurchases();
													if (purchases == null
															|| purchases
																	.isEmpty())
														return;
													// The HTTP requests run on a separate thread. A
													// purchase goes to handlePurchase only when the
													// server reply is non-empty, and an exception skips
													// all the purchases still left in the loop.
													new Thread(new Runnable() {

														@Override
														public void run() {
															try {
																for (Purchase purchase : purchases) {
																	HashMap<String, String> map = new HashMap<String, String>();
																	map.put("item_type",
																			purchase.getItemType());
																	map.put("purchase",
																			purchase.getOriginalJson());
																	map.put("signature",
																			purchase.getSignature());

																	String reqData = FJHttp
																			.request(PropertyUtil
																					.getConfig(
																							outer.google
																									.getAppContext(),
																							"NORVOFEN_CALLBACK_URL",
																							""),
																					map,
																					"post");
																	if (reqData != null
																			&& !""
																					.equals(reqData)) {
																		NorvofenGoogle
																				.handlePurchase(
																						outer.google,
																						purchase);
																	}
																}
															} catch (Exception e) {

															}
														}
													}).start();
												}
											});

							// Readiness is set as soon as the query is started, not when it
							// finishes, so code 10 can be sent before any owned purchases are
							// reported.
							NorvofenGoogle.setInventoryReady(outer.google, true);
							if (NorvofenGoogle.isInitSuccess(outer.google)
									&& NorvofenGoogle
											.isInventoryReady(outer.google)) {
								callback.onCallback(10, "初始化成功", null);
							}
						}
					}
				});
	}
}
