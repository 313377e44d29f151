// Stand-in for the in-app billing helper (the Play Billing sample's IabHelper util, which the
// project kept in com.eldelin.fuugo.core.billing; never published to a registry). There is no Play
// Store here, and the stand-in answers unpaid: nothing is owned, and a purchase flow ends as not
// bought. The store lists the app's products from store.json beside this class; a test may offer
// more (offerSkuForTest). Only a test's own call sets a purchase (grantPurchaseForTest);
// resetForTest drops both. Results arrive on the main looper, as the real helper delivers them.
package com.eldelin.fuugo.core.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> grantedPurchases = new HashMap<String, Purchase>();
    private static final Map<String, SkuDetails> offeredSkus = storeListing();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    /**
     * Both arguments are ignored here; the Play Billing sample's IabHelper keeps the context and
     * uses the public key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test-only: the user owns this purchase, and a purchase flow for its SKU ends with it. */
    public static synchronized void grantPurchaseForTest(Purchase purchase) {
        grantedPurchases.put(purchase.getSku(), purchase);
    }

    /** Test-only: inventory queries that ask for details find these for their product id. */
    public static synchronized void offerSkuForTest(SkuDetails details) {
        offeredSkus.put(details.getProductId(), details);
    }

    /** Test-only: back to unpaid, with the store's listing only. */
    public static synchronized void resetForTest() {
        grantedPurchases.clear();
        offeredSkus.clear();
        offeredSkus.putAll(storeListing());
    }

    /** The store's listing of the app's products (SKU, title, price, type): store.json beside this class. */
    private static Map<String, SkuDetails> storeListing() {
        Map<String, SkuDetails> listing = new HashMap<String, SkuDetails>();
        try (InputStream in = IabHelper.class.getResourceAsStream("store.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                listing.put(details.getProductId(), details);
            }
        } catch (Exception e) {
            throw new IllegalStateException("store.json", e);
        }
        return listing;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            public void run() {
                // Setup always succeeds here without binding any billing service, where the real
                // helper binds to Play's billing service and can report that billing is
                // unavailable.
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
                                    QueryInventoryFinishedListener listener) {
        queryInventory(querySkuDetails, skus, listener);
    }

    public void queryInventoryAsyncSubscriptions(boolean querySkuDetails, List<String> skus,
                                                 QueryInventoryFinishedListener listener) {
        queryInventory(querySkuDetails, skus, listener);
    }

    private void queryInventory(boolean querySkuDetails, List<String> skus,
                                final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            // Only the SKUs passed in are looked up here, for purchases as for details; the real
            // helper reports every owned purchase and takes this list only as extra SKUs for
            // details, and a null list, which it accepts, throws a NullPointerException here.
            for (String sku : skus) {
                if (grantedPurchases.containsKey(sku)) {
                    inventory.addPurchase(grantedPurchases.get(sku));
                }
                if (querySkuDetails && offeredSkus.containsKey(sku)) {
                    inventory.addSkuDetails(sku, offeredSkus.get(sku));
                }
            }
        }
        deliver(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = grantedPurchases.get(sku);
        }
        // The result comes straight back here; the real helper opens Play's purchase screen and
        // answers only through handleActivityResult, with its own negative codes for cancelled or
        // failed flows.
        final IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not bought: " + sku);
        deliver(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = purchase != null && grantedPurchases.remove(purchase.getSku()) != null;
        }
        final IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
        deliver(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** No purchase flow waits for an activity result here, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    /** Posts a result to the main looper; a helper disposed by then delivers nothing. */
    private void deliver(final Runnable callback) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
