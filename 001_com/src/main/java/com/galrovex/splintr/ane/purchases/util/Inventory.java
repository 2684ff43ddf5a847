/*
 * Holds what an inventory query gathers: product details and owned purchases, each keyed by sku,
 * so a later entry for the same sku replaces the earlier one. IabHelper fills it, and callers
 * read, erase or merge entries.
 */
package com.galrovex.splintr.ane.purchases.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The products' details and the owned purchases, each by sku. */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/**
	 * Returns an empty list when nothing of that type is owned; the order follows the HashMap and
	 * is not stable.
	 */
	public List<String> getAllOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		for (Purchase purchase : mPurchaseMap.values()) {
			if (purchase.mItemType.equals(itemType)) {
				skus.add(purchase.getSku());
			}
		}
		return skus;
	}

	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	/**
	 * Package-private, so only code in this package, such as IabHelper, can add details.
	 */
	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	// Adds the other inventory's details and purchases, replacing those of the same sku.
	public void merge(Inventory inventory) {
		mSkuMap.putAll(inventory.mSkuMap);
		mPurchaseMap.putAll(inventory.mPurchaseMap);
	}
}
