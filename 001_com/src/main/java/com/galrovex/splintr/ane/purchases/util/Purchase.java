/*
 * Reads one purchase from the store's JSON, keeping the given item type along with the order id,
 * the product id as sku, the purchase token and the developer payload.
 */
package com.galrovex.splintr.ane.purchases.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the purchase data JSON the store signs. */
public class Purchase {
	final String mItemType;
	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		// Only malformed JSON throws; a missing field becomes an empty string through optString,
		// so the four getters never return null.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
