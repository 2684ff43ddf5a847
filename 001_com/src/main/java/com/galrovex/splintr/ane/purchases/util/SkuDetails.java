/*
 * Reads one product's details from the store's JSON; since only opt getters are used, a missing
 * field becomes an empty string, or 0 for the price amount.
 */
package com.galrovex.splintr.ane.purchases.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from the details JSON the store answers. */
public class SkuDetails {
	private final String mSku;
	private final String mType;
	private final long mPrice;
	private final String mPriceString;
	private final String mCurrencyCode;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optLong("price_amount_micros");
		// The store's ready-formatted display price, kept apart from the micros amount in mPrice.
		mPriceString = o.optString("price");
		mCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	// In millionths of the currency unit: 990000 is 0.99.
	public long getPrice() {
		return mPrice;
	}

	public String getPriceString() {
		return mPriceString;
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
