package com.zf.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play billing's IabHelper: in memory, no network; it makes no key and checks
 * none. The store's side (listed details, owned purchases, a paid buy screen, a failing consume)
 * is fed by the run or test through the static hooks below. Unfed, it answers unpaid: setup
 * succeeds, and the buy screen's result reports that the user cancelled (-1005). Listeners are
 * answered at once, on the calling thread.
 */
public class IabHelper {

	// What the store holds: listed details and owned purchases, by sku
	static final Inventory store = new Inventory();
	// The next buy screen's payment (original JSON, signature); null: the user cancels
	private static String[] payment;
	// The next consume's answer when it fails
	private static IabResult consumeFailure;

	// True while a purchase flow waits for the buy screen's result
	public boolean mAsyncInProgress = false;

	// The open purchase flow
	private OnIabPurchaseFinishedListener flowListener;
	private String flowSku;
	private int flowRequestCode;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Hook: the store lists this product with its price. */
	public static void list(SkuDetails details) {
		store.skuDetails.put(details.getSku(), details);
	}

	/** Hook: the account owns this purchase. */
	public static void own(Purchase purchase) {
		store.purchases.put(purchase.getSku(), purchase);
	}

	/** Hook: the user pays at the next buy screen; the store answers with this data. */
	public static void payNext(String originalJson, String signature) {
		payment = new String[] { originalJson, signature };
	}

	/** Hook: the next consume fails with this answer. */
	public static void failNextConsume(int response, String message) {
		consumeFailure = new IabResult(response, message);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	/**
	 * Starts the store's buy screen, which gets the sku and the payload as extras, and keeps the
	 * flow until its result.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		this.flowListener = listener;
		this.flowSku = sku;
		this.flowRequestCode = requestCode;
		this.mAsyncInProgress = true;
		// Checks neither setup nor mAsyncInProgress, while Google Play billing's IabHelper throws
		// IllegalStateException when another async operation is in progress.
		act.startActivityForResult(new Intent("com.zf.billing.google.BUY")
				.putExtra("sku", sku).putExtra("payload", extraData), requestCode);
	}

	/**
	 * @return true when the result belongs to the open purchase flow, which it ends
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are never read and no signature is checked, so whether the flow is
		// paid or cancelled depends only on payNext; Google Play billing's IabHelper treats
		// RESULT_CANCELED as -1005 and verifies the purchase with the public key.
		if (this.flowListener == null || requestCode != this.flowRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = this.flowListener;
		this.flowListener = null;
		this.mAsyncInProgress = false;

		Purchase owned = store.getPurchase(this.flowSku);
		if (owned != null) {
			// Here an owned sku opens the buy screen and gets the owned purchase back, while
			// Google Play billing's IabHelper answers response 7 with a null purchase from
			// launchPurchaseFlow itself, without opening a screen.
			listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), owned);
		} else if (payment != null) {
			Purchase purchase = new Purchase(this.flowSku, payment[0], payment[1]);
			payment = null;
			own(purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Success."), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		IabResult result = consumeFailure;
		consumeFailure = null;
		if (result == null) {
			store.purchases.remove(purchase.getSku());
			result = new IabResult(0, "Consumed " + purchase.getSku() + ".");
		}
		listener.onConsumeFinished(purchase, result);
	}

	/**
	 * Answers every owned purchase, and the store's details of the given skus when asked for.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		inventory.purchases.putAll(store.purchases);
		if (querySkuDetails) {
			querySkuDetails("inapp", inventory, moreSkus);
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), inventory);
	}

	/**
	 * Adds the store's details of the given skus to the inventory.
	 *
	 * @return 0, the OK response
	 */
	public int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) {
		// A null moreSkus throws NullPointerException here, and owned skus get no details, while
		// Google Play billing's IabHelper also queries the owned skus and accepts a null list.
		for (String sku : moreSkus) {
			SkuDetails details = store.getSkuDetails(sku);
			if (details != null) {
				inv.skuDetails.put(sku, details);
			}
		}
		return 0;
	}

	/**
	 * Drops the open purchase flow; its result is no longer taken.
	 */
	public void dispose() {
		// Only the purchase flow is dropped and later calls still work, while Google Play
		// billing's IabHelper unbinds from the billing service and throws on calls after dispose.
		this.flowListener = null;
		this.mAsyncInProgress = false;
	}
}
