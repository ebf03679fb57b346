package com.zf.billing.google;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play billing's Inventory: store details and owned purchases, by sku.
 */
public class Inventory {

	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * @return null when the store gave no details for this sku
	 */
	public SkuDetails getSkuDetails(String sku) {
		return this.skuDetails.get(sku);
	}

	/**
	 * @return null when this sku is not owned
	 */
	public Purchase getPurchase(String sku) {
		return this.purchases.get(sku);
	}
}
