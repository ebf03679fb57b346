/*
 * Drives the Google billing bridge inside a Robolectric activity and checks, in order, which
 * callbacks reach the engine. The Engine shadow turns ZBillingManager's native callbacks into
 * entries in the shared calls list, and marks those made on the GL thread with "@gl". Setup clears
 * the static IabHelper store, registers three products and empties calls. Each test then arranges
 * the store through IabHelper, calls the bridge, answers the buy screen with answerBuyScreen, and
 * waits with engine(n). receipt and json build the strings the assertions expect.
 */
package com.zf.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zf.TestEngine;
import com.zf.ZActivity;
import com.zf.billing.ZBillingManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import jni.bridge.BillingManagerBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Billing's jobs, with the test acting as the engine and as the store's user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingJobsTest.Engine.class)
public class BillingJobsTest {

	/**
	 * Synchronized because callbacks arrive both on the test's thread and on the GL thread.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String... parts) {
		// The "@gl" suffix lets an assertion tell a callback posted to the GL thread from one made
		// directly in the caller's thread.
		calls.add(String.join(" ", parts) + (Thread.currentThread().getName().startsWith("GLThread") ? "@gl" : ""));
	}

	@Implements(ZBillingManager.class)
	public static class Engine {
		@Implementation protected void nativeProductDataReceived(String id, String price, int amount, String value, String code) { record("data", id, price, "" + amount, value, code); }
		@Implementation protected void nativeProductDataRequestCompleted() { record("completed"); }
		@Implementation protected void nativePurchased(String id) { record("purchased", id); }
		@Implementation protected void nativePurchasedWithReceipt(String id, String receipt) { record("purchased", id, receipt); }
		@Implementation protected void nativePurchaseCanceled(String id) { record("canceled", id); }
		@Implementation protected void nativePurchaseRequestError(String id, String message) { record("error", id, message); }
		@Implementation protected void nativeRestoreRequestCompleted() { record("restored"); }
		@Implementation protected void nativeRestoreRequestError(String message) { record("restoreError", message); }
	}

	ActivityController<ZActivity> controller;
	ZActivity activity;
	BillingManagerBridge bridge;

	@Before
	public void start() {
		// The store is static and would otherwise carry purchases and prices from one test into
		// the next.
		IabHelper.store.purchases.clear();
		IabHelper.store.skuDetails.clear();
		controller = TestEngine.start();
		activity = controller.get();
		bridge = (BillingManagerBridge) TestEngine.get(activity, "billing");
		// The tests expect coins (amount 100) to be consumed and delivered with a receipt, and pro
		// (amount 0) to stay owned and be delivered without one.
		bridge.addProduct("coins", "sku.coins", "$1", 100, "1", "USD");
		bridge.addProduct("pro", "sku.pro", "$5", 0, "5", "USD");
		bridge.addProduct("test", ZGoogleBillingManager.TEST_PURCHASE_SUCCEDED, "$0", 0, "0", "USD");
		// Cleared after setup so that each expected list holds only the calls the test itself
		// caused.
		calls.clear();
	}

	/** The engine's calls once n of them came, or after about five seconds. */
	List<String> engine(int n) throws Exception {
		// Each pass runs the main looper's pending tasks and lets the GL thread drain, so
		// callbacks posted either way get recorded. The loop stops once n calls came, so a later
		// extra call goes unseen; an extra call that came earlier still fails the comparison of
		// the whole list.
		for (int i = 0; i < 500 && calls.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TestEngine.waitForGlThread(activity);
			Thread.sleep(10);
		}
		return calls;
	}

	/** The user leaves the buy screen; returns the screen's intent. */
	Intent answerBuyScreen() {
		Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Result code 0 is Activity.RESULT_CANCELED, with no data; the tests expect a paid
		// purchase only where IabHelper.payNext was called before.
		shadowOf(activity).receiveResult(buy, 0, null);
		return buy;
	}

	static String receipt(String id, String sku) {
		// For "coins" and "sku.coins" this gives "purchased coins", then a JSON object with
		// signature "sig" and purchase-info set to the Base64 of {"productId":"sku.coins"}, ending
		// in "@gl".
		return "purchased " + id + " {\"signature\" : \"sig\", \"purchase-info\" : \""
				+ Base64.getEncoder().encodeToString(json(sku).getBytes()) + "\"}@gl";
	}

	static String json(String sku) {
		return "{\"productId\":\"" + sku + "\"}";
	}

	static void own(String sku) {
		IabHelper.own(new Purchase(sku, json(sku), "sig"));
	}

	@Test
	public void productDataGivesHardcodedPricesThenStorePrices() throws Exception {
		// Only sku.pro gets a store price. The three hardcoded entries and "completed" therefore
		// come at once on the caller's thread, then one GL entry for pro that keeps its amount 0,
		// then a second "completed".
		IabHelper.list(new SkuDetails("sku.pro", "4,99 €", "4.99", "EUR"));
		bridge.requestProductsData();
		assertEquals(List.of("data coins $1 100 1 USD", "data pro $5 0 5 USD", "data test $0 0 0 USD", "completed",
				"data pro 4,99 € 0 4.99 EUR@gl", "completed@gl"), engine(6));
	}

	@Test
	public void unpaidPurchaseIsCanceledAndUnknownProductDoesNothing() throws Exception {
		// "gems" was never added, so no buy screen starts.
		bridge.purchase("gems");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		bridge.purchase("coins");
		assertEquals("sku.coins", answerBuyScreen().getStringExtra("sku"));
		// No payNext was queued, so the answered screen ends in a cancel.
		assertEquals(List.of("canceled coins@gl"), engine(1));
	}

	@Test
	public void paidPurchaseConsumesConsumablesAndTestSkuAndDeliversNonConsumables() throws Exception {
		IabHelper.payNext(json("sku.coins"), "sig");
		bridge.purchase("coins");
		answerBuyScreen();
		IabHelper.payNext(json("sku.pro"), "sig");
		bridge.purchase("pro", "level=3");
		assertEquals("level=3", answerBuyScreen().getStringExtra("payload"));
		IabHelper.payNext(json(ZGoogleBillingManager.TEST_PURCHASE_SUCCEDED), "sig");
		bridge.purchase("test");
		answerBuyScreen();
		assertEquals(List.of(receipt("coins", "sku.coins"), "purchased pro@gl",
				receipt("test", ZGoogleBillingManager.TEST_PURCHASE_SUCCEDED)), engine(3));
		// Only sku.pro is left owned, which shows that coins and the test sku were consumed.
		assertEquals(Collections.singleton("sku.pro"), IabHelper.store.purchases.keySet());
	}

	@Test
	public void alreadyOwnedConsumesAgainOrDeliversNonConsumable() throws Exception {
		for (String id : new String[] { "coins", "pro", "test" }) {
			// Maps each product id to its market id, so "coins" becomes "sku.coins".
			own(((ZGoogleBillingManager) ReflectionHelpers.getField(bridge, "billingManager")).getProductMarketId(id));
			bridge.purchase(id);
			answerBuyScreen();
		}
		assertEquals(List.of(receipt("coins", "sku.coins"), "purchased pro@gl",
				receipt("test", ZGoogleBillingManager.TEST_PURCHASE_SUCCEDED)), engine(3));
		assertEquals(Collections.singleton("sku.pro"), IabHelper.store.purchases.keySet());
	}

	@Test
	public void restoreDeliversOwnedThenCompletes() throws Exception {
		own("sku.coins");
		own("sku.pro");
		own(ZGoogleBillingManager.TEST_PURCHASE_SUCCEDED);
		IabHelper.list(new SkuDetails("sku.coins", "0,99 €", "0.99", "EUR"));
		bridge.restorePurchases();
		// The coins price comes first with its amount 100, pro is delivered before the
		// consumables, and "restored" ends the run.
		assertEquals(List.of("data coins 0,99 € 100 0.99 EUR@gl", "purchased pro@gl", receipt("coins", "sku.coins"),
				receipt("test", ZGoogleBillingManager.TEST_PURCHASE_SUCCEDED), "restored@gl"), engine(5));
	}

	@Test
	public void restoreWhileBuyScreenIsOpenGivesError() throws Exception {
		// The buy screen stays unanswered, so the purchase is still in progress when the restore
		// starts.
		bridge.purchase("coins");
		bridge.restorePurchases();
		assertEquals(List.of("restoreError Another async operation is in progress.@gl"), engine(1));
	}

	@Test
	public void consumeFailureGivesErrorAndRestoreStillCompletes() throws Exception {
		IabHelper.failNextConsume(6, "Error consuming");
		IabHelper.payNext(json("sku.coins"), "sig");
		bridge.purchase("coins");
		answerBuyScreen();
		// Set again because the purchase above already used the first failure.
		IabHelper.failNextConsume(6, "Error consuming");
		bridge.restorePurchases();
		assertEquals(List.of("error coins Error consuming@gl", "error coins Error consuming@gl", "restored@gl"), engine(3));
	}

	@Test
	public void buyScreenResultIsTakenOnlyWhileAvailableAndUntilDestroy() {
		ZGoogleBillingManager billing = ReflectionHelpers.getField(bridge, "billingManager");
		bridge.purchase("coins");
		// While available is false, the manager declines even its own request code.
		ReflectionHelpers.setField(billing, "available", false);
		assertFalse(billing.onActivityResult(ZGoogleBillingManager.RC_REQUEST, 0, null));
		ReflectionHelpers.setField(billing, "available", true);
		assertFalse(billing.onActivityResult(1, 0, null));
		assertTrue(billing.onActivityResult(ZGoogleBillingManager.RC_REQUEST, 0, null));

		// A purchase is pending again, so the last false differs from the true above only by the
		// destroyed activity.
		bridge.purchase("coins");
		controller.pause().stop().destroy();
		assertFalse(billing.onActivityResult(ZGoogleBillingManager.RC_REQUEST, 0, null));
	}
}
