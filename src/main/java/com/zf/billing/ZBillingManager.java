/*
 * Keeps products in a LinkedHashMap keyed by the engine's id; market ids are mapped back to those
 * ids by linear search. Subclasses implement purchase, product requests and restore against a
 * store. They report through the invoke methods, which post each native callback to the GL thread
 * with queueEvent. productDataReceived and productDataRequestCompleted call native code directly,
 * for callers already on that thread.
 */
package com.zf.billing;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zf.utils.ZLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's billing service. The engine registers its products, then asks for their data,
 * purchases and restores; the results reach it through the native callbacks.
 */
public abstract class ZBillingManager {

	private static final String TAG = "ZBillingManager";

	/**
	 * A product as the store knows it.
	 */
	public static class ProductDescription {
		/**
		 * The store's id, which differs from the engine's key in products.
		 */
		public final String marketid;

		public ProductDescription(String marketid) {
			this.marketid = marketid;
		}
	}

	/**
	 * A product with the data the engine gave for it. Amount 0 marks a non-consumable.
	 */
	public static class HardcodeProductDescription extends ProductDescription {
		public final String price;
		public final int amount;
		public final String priceValue;
		public final String currencyCode;

		public HardcodeProductDescription(String marketid, String price, int amount,
				String priceValue, String currencyCode) {
			super(marketid);
			this.price = price;
			this.amount = amount;
			this.priceValue = priceValue;
			this.currencyCode = currencyCode;
		}
	}

	protected Activity activity;
	protected GLSurfaceView view;
	// Set from the UI thread, read from the engine's thread.
	protected volatile boolean available = false;
	// By product id, in the order the engine added them.
	protected Map<String, ProductDescription> products = new LinkedHashMap<String, ProductDescription>();

	public ZBillingManager(Activity activity, GLSurfaceView view) {
		this.activity = activity;
		this.view = view;
	}

	public void addProduct(String id, String marketId, String price, int amount, String priceValue, String currencyCode) {
		ZLog.i(TAG, "Adding product " + id + " (" + marketId + ")");
		// put replaces a product already added under the same id; the price data is the engine's
		// own, not the store's.
		this.products.put(id, new HardcodeProductDescription(marketId, price, amount, priceValue, currencyCode));
	}

	public boolean hasProduct(String id) {
		return this.products.containsKey(id);
	}

	public String getProductMarketId(String id) {
		// Throws NullPointerException for an id that was never added, so call hasProduct first.
		return this.products.get(id).marketid;
	}

	/**
	 * @return null when no product has this market id
	 */
	public String getProductIdByMarketId(String marketId) {
		// Walks in insertion order, so when two products share a market id the one added first
		// wins.
		for (Map.Entry<String, ProductDescription> entry : this.products.entrySet()) {
			if (entry.getValue().marketid.equals(marketId)) {
				return entry.getKey();
			}
		}
		return null;
	}

	// Called on the GL thread or from the engine's own call.
	protected void productDataReceived(String id, String price, int amount, String priceValue, String currencyCode) {
		nativeProductDataReceived(id, price, amount, priceValue, currencyCode);
	}

	protected void productDataRequestCompleted() {
		nativeProductDataRequestCompleted();
	}

	// The invoke methods send their callback on the GL thread.

	protected void invokeProductDataReceived(final String id, final String price, final int amount,
			final String priceValue, final String currencyCode) {
		// The arguments are final so the Runnable can capture them. The native call happens later
		// on the GL thread, in the order the events were queued.
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				productDataReceived(id, price, amount, priceValue, currencyCode);
			}
		});
	}

	protected void invokePurchased(final String id) {
		// No receipt is sent here; the two-argument overload below sends
		// nativePurchasedWithReceipt instead.
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativePurchased(id);
			}
		});
	}

	protected void invokePurchased(final String id, final String receipt) {
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativePurchasedWithReceipt(id, receipt);
			}
		});
	}

	protected void invokePurchaseCanceled(final String id) {
		// A cancel is reported apart from an error, and carries no message.
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativePurchaseCanceled(id);
			}
		});
	}

	protected void invokePurchaseRequestError(final String id, final String message) {
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativePurchaseRequestError(id, message);
			}
		});
	}

	protected void invokeRestoreRequestCompleted() {
		// Only completion is reported here; each restored product must come through its own
		// callback.
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeRestoreRequestCompleted();
			}
		});
	}

	protected void invokeRestoreRequestError(final String message) {
		this.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeRestoreRequestError(message);
			}
		});
	}

	public abstract void purchase(String id);

	public abstract void purchase(String id, String extraData);

	public abstract void requestProductsData();

	public abstract void restorePurchases();

	public abstract boolean showProcessingOnPurchase();

	public abstract boolean showProcessingOnProductsRequest();

	/**
	 * The native methods are private, so subclasses can reach them only through the wrappers
	 * above.
	 */
	private native void nativeProductDataReceived(String id, String price, int amount, String priceValue, String currencyCode);

	private native void nativeProductDataRequestCompleted();

	private native void nativePurchased(String id);

	private native void nativePurchasedWithReceipt(String id, String receipt);

	private native void nativePurchaseCanceled(String id);

	private native void nativePurchaseRequestError(String id, String message);

	private native void nativeRestoreRequestCompleted();

	private native void nativeRestoreRequestError(String message);
}
