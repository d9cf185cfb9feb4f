/*
 * A task that sends one purchase's type, original JSON and signature to the configured callback
 * URL. When the server answers, it hands the purchase to NorvofenGoogle.handlePurchase and logs
 * the revenue through the Facebook App Events logger. Context, price and Facebook ids all come
 * from the PurchaseReceiver's google object.
 */
package com.norvofen.union.platform;

import com.facebook.appevents.AppEventsLogger;
import com.fxlib.util.FJHttp;
import com.norvofen.union.util.PropertyUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

class PurchaseReportRunnable implements Runnable {
	final PurchaseReceiver outer;
	final Purchase purchase;

	PurchaseReportRunnable(PurchaseReceiver outer, Purchase purchase) {
		this.outer = outer;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_type", purchase.getItemType());
			map.put("purchase", purchase.getOriginalJson());
			map.put("signature", purchase.getSignature());

			String reqData = FJHttp.request(PropertyUtil.getConfig(
					outer.google.getAppContext(), "NORVOFEN_CALLBACK_URL", ""),
					map, "post");
			// A null or empty reply stops the task here, so the purchase is neither handled nor
			// logged.
			if (reqData == null || "".equals(reqData))
				return;
			NorvofenGoogle.handlePurchase(outer.google, purchase);

			// 记录
			double money = Double.parseDouble(outer.google.getPriceCents()) / 100;
			AppEventsLogger logger = AppEventsLogger.newLogger(
					outer.google.getActivity(), outer.google.getFbAppId(),
					outer.google.getFbToken());
			logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("TWD"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
