// Stand-in for the in-app billing helper (the Play Billing sample's IabHelper util, which the
// project kept in com.eldelin.fuugo.core.billing; never published to a registry): the result of an
// inventory query, the owned purchases and the product details found, by SKU.
package com.eldelin.fuugo.core.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }

    public Collection<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }
}
