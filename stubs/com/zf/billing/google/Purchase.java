package com.zf.billing.google;

/**
 * Stand-in for Google Play billing's Purchase: an owned item, with the purchase data and
 * signature that the run or test gave for it.
 */
public class Purchase {

	private final String sku;
	private final String originalJson;
	private final String signature;

	public Purchase(String sku, String originalJson, String signature) {
		// The sku is passed in and originalJson is kept unparsed, while Google Play billing's
		// Purchase takes an item type and reads the sku, order id and token from the JSON.
		this.sku = sku;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return this.sku;
	}

	public String getOriginalJson() {
		return this.originalJson;
	}

	public String getSignature() {
		return this.signature;
	}
}
