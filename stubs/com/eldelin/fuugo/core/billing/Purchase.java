// Stand-in for the in-app billing helper (the Play Billing sample's IabHelper util, which the
// project kept in com.eldelin.fuugo.core.billing; never published to a registry): one purchase of
// a product. Only a test makes one, and hands it to IabHelper.grantPurchaseForTest.
package com.eldelin.fuugo.core.billing;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final String payload;

    public Purchase(String sku, String orderId, String token, String payload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + sku + ", order: " + orderId + ")";
    }
}
