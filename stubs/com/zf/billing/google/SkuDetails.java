package com.zf.billing.google;

/**
 * Stand-in for Google Play billing's SkuDetails: a product as the store lists it, with the
 * price that the run or test gave for it.
 */
public class SkuDetails {

	private final String sku;
	private final String price;
	private final String priceValue;
	private final String currencyCode;

	public SkuDetails(String sku, String price, String priceValue, String currencyCode) {
		this.sku = sku;
		this.price = price;
		this.priceValue = priceValue;
		this.currencyCode = currencyCode;
	}

	public String getSku() {
		return this.sku;
	}

	public String getPrice() {
		return this.price;
	}

	public String getPriceValue() {
		return this.priceValue;
	}

	public String getCurrencyCode() {
		return this.currencyCode;
	}
}
