/*
 * Connects the engine's billing interface to Google Play in-app billing through IabHelper. The
 * constructor starts asynchronous setup, and its result sets the inherited available flag, which
 * gates purchase, restore, force-consume and activity-result handling. Purchases are launched on
 * the UI thread and finish in purchaseFinishedListener. That listener either reports a product
 * with configured amount 0 directly, or consumes the item so ConsumeFinishedListener can report it
 * with a signed receipt. Restore queries the inventory, reports store prices and owned amount-0
 * products, then consumes the other owned items one at a time on a background thread before
 * reporting completion.
 */
package com.zf.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import com.zf.ZLifecycle;
import com.zf.ZOnActivityResultListener;
import com.zf.billing.ZBillingManager;
import com.zf.utils.ZLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class ZGoogleBillingManager extends ZBillingManager implements ZLifecycle, ZOnActivityResultListener {

	private static final String TAG = "GoogleBilling";
	/**
	 * Request code for the purchase activity; its result comes back through onActivityResult.
	 */
	protected static final int RC_REQUEST = 10001; 

	/**
	 * This test SKU is always consumed, even when its configured amount is 0, so it never stays
	 * owned.
	 */
	protected static String TEST_PURCHASE_SUCCEDED = "android.test.purchased"; 
	protected static String TEST_PURCHASE_CANCELED = "android.test.canceled";

	protected IabHelper billingHelper = null;

	/**
	 * Product of the latest purchase request, set just before the flow is launched; every error
	 * and cancel callback reports against it, so a newer request replaces the id an older one
	 * would report.
	 */
	protected String lastPurchaseProductId = "";
	
	/**
	 * Completion handler for restorePurchases, which runs the inventory query with SKU details
	 * enabled.
	 */
	IabHelper.QueryInventoryFinishedListener queryInventroryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
			ZLog.i(TAG, "Query Inventory Finished");

			if (result.isFailure()) {
				ZLog.i(TAG, "Query Inventory Finished Failed " + result);
				invokeRestoreRequestError(result.getMessage());
			} else {
				// Update product data
				final ConcurrentLinkedQueue<Purchase> consumables = new ConcurrentLinkedQueue<Purchase>();
				// Example: an owned product with amount 100 is queued for consumption, while an
				// owned product with amount 0 is reported through invokePurchased without being
				// consumed.
				for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
                    SkuDetails skuDetails = inventory.getSkuDetails(entry.getValue().marketid);
                    if (skuDetails != null) {
                		ZLog.i(TAG, "Sku details:" + skuDetails);
                        invokeProductDataReceived(entry.getKey(), skuDetails.getPrice(),
                                ((HardcodeProductDescription) entry.getValue()).amount,
                                skuDetails.getPriceValue(), skuDetails.getCurrencyCode());
                    }
					// Consume purchased
					Purchase p = inventory.getPurchase(entry.getValue().marketid);

					if (p == null) {
						ZLog.i(TAG, "Not Founded Purchase " + entry.getValue());
						continue;
					}

					if (((HardcodeProductDescription)entry.getValue()).amount == 0 && !TEST_PURCHASE_SUCCEDED.equals(entry.getValue().marketid)) {
						ZLog.i(TAG, "Providing non-consumable");
						invokePurchased(entry.getKey());
					} else {
						consumables.add(p);
					}
				}

				// Consumes queued purchases one after another off the UI thread. This keeps the UI
				// thread free while waiting, and restore completion is reported only after every
				// queued consume has finished.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (consumables.size() > 0) {
							final Purchase purchase = consumables.poll();
							if (purchase == null) {
								break;
							}
							// Each purchase gets its own latch, and ConsumeFinishedListener counts
							// it down, so the next consume does not start until this one reports
							// back.
							final CountDownLatch latch = new CountDownLatch(1);

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									billingHelper.consumeAsync(purchase, new ConsumeFinishedListener(latch));
								}
							});

							// An interrupt does not skip the wait; the loop waits on the same
							// latch again until the consume finishes.
							while (true) {
								try {
									latch.await();
									break;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

						ZLog.i(TAG, "All in-apps consumed");
						
						// Also reached right away when nothing was queued, such as when no
						// consumable is owned.
						invokeRestoreRequestCompleted();
					}
				});

				// As a daemon, this thread does not keep the process alive.
				thread.setDaemon(true);
				thread.start();
			}
		}
	};

	
	/**
	 * Holds store details gathered on the UI thread so they can be handed to the GL thread in one
	 * batch.
	 */
	private class SkuData {
		public final String id;
		public final String price;
		public final int amount;
		public final String priceValue;
		public final String currencyCode;

		public SkuData(String id, String price, int amount,
				String priceValue, String currencyCode) {
			super();
			this.id = id;
			this.price = price;
			this.amount = amount;
			this.priceValue = priceValue;
			this.currencyCode = currencyCode;
		}
	}

	/**
	 * Reports a consumed purchase. If a latch was given, the listener releases it after reporting.
	 */
	class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
		
		private final CountDownLatch latch;
		/**
		 * Used where no thread waits for the result.
		 */
		public ConsumeFinishedListener() {
			latch = null;
		}
		
		public ConsumeFinishedListener(CountDownLatch latch) {
			this.latch = latch;
		}
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			ZLog.i(TAG, "Consume Finished");
			
			if (result.isFailure()) {
				ZLog.i(TAG, "Consume Finished Failed " + purchase);
				// The error is tied to lastPurchaseProductId, not to the SKU of the purchase that
				// failed to consume.
				invokePurchaseRequestError(lastPurchaseProductId, result.getMessage());
			} else {
				ZLog.i(TAG, "Consume Data: " + purchase);
				ZLog.i(TAG, "Consume Signature: "  + purchase.getSignature());

				String receipt = null;
				try {

					// NO_WRAP keeps the encoded JSON on one line, and Base64 output has no quotes,
					// so the receipt string below stays well-formed.
					String originalJson = Base64.encodeToString(
							purchase.getOriginalJson().getBytes("UTF-8"),
							Base64.NO_WRAP);

					// Produces {"signature" : "<signature>", "purchase-info" : "<base64 of
					// original JSON>"}.
					receipt = "{\"signature\" : \"" + purchase.getSignature()
							+ "\", \"purchase-info\" : \"" + originalJson
							+ "\"}";

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (receipt != null) {
					ZLog.i(TAG, "Receipt: " + receipt);
					invokePurchased(getProductIdByMarketId(purchase.getSku()), receipt);
				} else {
					// Only taken if UTF-8 encoding failed; the product is still delivered, just
					// without a receipt.
					invokePurchased(getProductIdByMarketId(purchase.getSku()));
				}
			}
			
			// Runs after both success and failure, so a waiting restore thread is always released.
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener () {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			ZLog.i(TAG, "Purchase Finished, response = " + result.getResponse() + " message: " + result.getMessage());

			// 7: item already owned
			if (result.getResponse() == 7) {
				// Item already purchased. We can simply re-consume it
				ZLog.i(TAG, "Purchase Finished Item Already Owned");
				HardcodeProductDescription p = (HardcodeProductDescription) products.get(lastPurchaseProductId);
				// A consumable, or the test SKU, is consumed again through forceConsume and then
				// delivered by ConsumeFinishedListener; anything else is delivered as owned.
				if ((p != null && p.amount != 0) || (purchase != null && TEST_PURCHASE_SUCCEDED.equals(purchase.getSku()))) {
					forceConsume(products.get(lastPurchaseProductId).marketid);
				} else {
					invokePurchased(lastPurchaseProductId);
				}

			} else if (result.isFailure()) {
				ZLog.i(TAG, "Purchase Finished Failed " + purchase);
				// -1005: user cancelled
				if (result.getResponse() == -1005) {
					invokePurchaseCanceled(lastPurchaseProductId);
				} else {
					invokePurchaseRequestError(lastPurchaseProductId, result.getMessage());
				}
			} else {
				// The product is looked up by the SKU the store returned, not by
				// lastPurchaseProductId.
				String id = getProductIdByMarketId(purchase.getSku());
				HardcodeProductDescription p = (HardcodeProductDescription) products.get(id);
				if ((p != null && p.amount != 0) || (TEST_PURCHASE_SUCCEDED.equals(purchase.getSku()))) {
					try {
						// Nothing waits on this consume, so the listener gets no latch.
						billingHelper.consumeAsync(purchase, new ConsumeFinishedListener());
					} catch (Exception e) {
						ZLog.e(TAG, "onIabPurchaseFinished()", e);
					}
				} else {
					invokePurchased(id);
				}
			}
		}
	};
	
	/**
	 * Starts billing setup. Until the setup callback runs, available keeps its inherited value,
	 * and the gated methods act on that value.
	 */
	public ZGoogleBillingManager(Activity activity, GLSurfaceView view) {
		super(activity, view);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        billingHelper = new IabHelper(activity, base64EncodedPublicKey);

        // The literal does not contain "debug", so this always turns debug logging off.
        billingHelper.enableDebugLogging("release".contains("debug"));

		ZLog.i(TAG, "Initialization");
		
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                available = result.isSuccess();
                if (available) {
        			ZLog.i(TAG, "Setup Finished");
                } else {
                    // Oh noes, there was a problem.
        			ZLog.i(TAG, "Problem setting up in-app billing: " + result);
                }
            }
        });
	}
	
	/**
	 * Queries the inventory for this one SKU and consumes the purchase it finds, which
	 * ConsumeFinishedListener then delivers. It does nothing when billing is not available.
	 */
	public void forceConsume(final String sku) {
		ZLog.i(TAG, "Restoring purchase " + sku);
		
		if (available) {
			ZLog.i(TAG, "Restoring Transactions for " + sku);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final List<String> skulist = new ArrayList<String> ();
					skulist.add(sku);
					
					IabHelper.QueryInventoryFinishedListener mGotInventoryListener
				    = new IabHelper.QueryInventoryFinishedListener() {
				        @Override
				        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				            if (result.isFailure()) {
								invokePurchaseRequestError(lastPurchaseProductId, result.getMessage());
				            }
				            else {
				            	Purchase p = inventory.getPurchase(sku);
								billingHelper.consumeAsync(p, new ConsumeFinishedListener());
				            }
				        }
				    };

				    try {
						// False skips SKU details; only ownership is needed here.
						billingHelper.queryInventoryAsync(false, skulist, mGotInventoryListener);
					} catch (Exception e) {
						e.printStackTrace();
						invokePurchaseRequestError(lastPurchaseProductId, "Unknown Exception");
					}
				}
			});
		}
	}
	
	/**
	 * Collects the market ids of all configured products in map order; the list is empty when no
	 * products are configured.
	 */
	public List<String> getSkus() {
		List<String> skus = new ArrayList<String>();
		for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
			skus.add(entry.getValue().marketid);
		}
		return skus;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (available) {
			try {
				return billingHelper.handleActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				ZLog.e(TAG, "onActivityResult()", e);
			}
		}
		
		return false;
	}

	@Override
	public void purchase(final String productId) {
		ZLog.i(TAG, "Requesting purchase for " + productId);

		if (hasProduct(productId)) {
			if (available) {
				// Set before posting, so a callback on the UI thread already sees this product.
				lastPurchaseProductId = productId;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							billingHelper.launchPurchaseFlow(activity, getProductMarketId(productId), RC_REQUEST, purchaseFinishedListener);
						} catch (Exception e) {
							e.printStackTrace();
							invokePurchaseRequestError(lastPurchaseProductId, "Purchase Failed");
						}
					}
				});
			}
		}
	}

    @Override
    public void purchase(final String productId, final String extraData) {
        ZLog.i(TAG, "Requesting purchase for " + productId + ", extraData: " + extraData);

        if (hasProduct(productId)) {
            if (available) {
                lastPurchaseProductId = productId;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            billingHelper.launchPurchaseFlow(activity, getProductMarketId(productId), RC_REQUEST, purchaseFinishedListener, extraData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            invokePurchaseRequestError(lastPurchaseProductId, "Purchase Failed");
                        }
                    }
                });
            }
        }
    }

	@Override
	public void requestProductsData() {
		ZLog.i(TAG, "Requesting products data");
		
		for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
			String productId = entry.getKey();
			HardcodeProductDescription product = (HardcodeProductDescription) entry.getValue();
			ZLog.i(TAG, "Received product data for " + productId + ": price = " + product.price + ", amount = " + product.amount + ", priceValue = " + product.priceValue + ", currencyCode = " + product.currencyCode);
			productDataReceived(productId, product.price, product.amount, product.priceValue, product.currencyCode);
		}
		
		ZLog.i(TAG, "Products data request completed");
		productDataRequestCompleted();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<SkuData> skuDataList = new ArrayList<SkuData>();
					final Inventory inventory = new Inventory ();
					int response = billingHelper.querySkuDetails("inapp", inventory, getSkus());
					
					// A response of 0 means the query succeeded. Any other value leaves the list
					// empty, but completion is still queued below.
					if (response == 0) {
						for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
	    					SkuDetails skuDetails = inventory.getSkuDetails(entry.getValue().marketid);
	    					if (skuDetails != null) {
								ZLog.i(TAG, "Real purchase data: " + skuDetails);

								skuDataList.add(new SkuData(
		    							entry.getKey(),
		    							skuDetails.getPrice(),
		    							((HardcodeProductDescription) entry.getValue()).amount,
		    							skuDetails.getPriceValue(),
		    							skuDetails.getCurrencyCode()));
	    					}				
						}
					}
					
					// queueEvent runs this on the GLSurfaceView render thread, where the first
					// phase's data is replaced with store values.
					view.queueEvent(new Runnable() {
						@Override
						public void run() {
	    					for (SkuData data : skuDataList) {
	    						productDataReceived(data.id, data.price, data.amount, data.priceValue, data.currencyCode);
	    					}

							productDataRequestCompleted();
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "", e);

					// Even after an exception, completion is still reported on the GL thread.
					view.queueEvent(new Runnable() {
						@Override
						public void run() {
							productDataRequestCompleted();
						}
					});
				}
			}
		});
	}

	@Override
	public void restorePurchases() {
		ZLog.i(TAG, "Restoring purchases");

		if (available) {
			ZLog.i(TAG, "Restore Transactions");
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!billingHelper.mAsyncInProgress) {
						try {
							// True asks for SKU details, so queryInventroryFinishedListener can
							// report store prices along with ownership.
							billingHelper.queryInventoryAsync(true, getSkus(), queryInventroryFinishedListener);
						} catch (Exception e) {
							e.printStackTrace();
							invokeRestoreRequestError("restorePurchases exception");
						}
					} else {
						invokeRestoreRequestError("Another async operation is in progress.");
					}
				}
			});
		}
	}
	
	@Override
	public boolean showProcessingOnPurchase() {
		return false;
	}
	
	@Override
	public boolean showProcessingOnProductsRequest() {
		return false;
	}
	
	@Override
	public void zOnDestroy() {
		try {
			billingHelper.dispose();
		} catch (Exception e) {
			ZLog.e(TAG, "zOnDestroy", e);
		}
	}
	
	@Override
	public void zOnPause() {
		
	}
	
	@Override
	public void zOnResume() {
		
	}
}
