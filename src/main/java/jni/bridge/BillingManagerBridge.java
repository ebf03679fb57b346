/*
 * Holds the one ZBillingManager given at construction and passes every call to it unchanged,
 * returning its answers as they come, with no state or checks of its own. Product registration,
 * purchases with or without extra data, product data requests, restores and the two processing
 * flags all take this single path, so their behaviour is wholly the manager's.
 */
package jni.bridge;

import com.zf.billing.ZBillingManager;

/**
 * The engine's door to billing, registered under ZView.BillingManagerJNIKey.
 */
public class BillingManagerBridge {

	private final ZBillingManager billingManager;

	public BillingManagerBridge(ZBillingManager billingManager) {
		this.billingManager = billingManager;
	}

	public void addProduct(String id, String marketId, String price, int amount, String priceValue, String currencyCode) {
		this.billingManager.addProduct(id, marketId, price, amount, priceValue, currencyCode);
	}

	public void purchase(String id) {
		this.billingManager.purchase(id);
	}

	public void purchase(String id, String extraData) {
		this.billingManager.purchase(id, extraData);
	}

	public void requestProductsData() {
		this.billingManager.requestProductsData();
	}

	public void restorePurchases() {
		this.billingManager.restorePurchases();
	}

	public boolean showProcessingOnPurchase() {
		return this.billingManager.showProcessingOnPurchase();
	}

	public boolean showProcessingOnProductsRequest() {
		return this.billingManager.showProcessingOnProductsRequest();
	}
}
