package com.eldelin.fuugo.core.subscription;

import android.content.Context;

import java.util.Vector;

/**
 * Defines the interface for supporting subscription external modules.
 */
public interface SubscriptionProvider {

    /**
     * Initializes the provider object.
     */
    public void initialize(Context ctx);

    /**
     * Checks if the provider is ready to use.
     */
    public boolean isReady();

    /**
     * Authenticates with the given provider.
     */
    public boolean authenticate(Context context, String loginHashUrl);

    /**
     * Gets a string identifying the current subscriber.
     */
    public String getSubscriberId();

    /**
     * Returns the total list of available products for this provider.
     */
    public Vector<ProductData> getProducts();

    /**
     * Gets the list of existing product ids.
     */
    public Vector<String> getProductIds();

    /**
     * Checks if the user is logged in with this provider.
     */
    public boolean isLoggedIn();

    /**
     * Returns the authentication id set by the CSM.
     */
    public String getAuthenticationId();

    /**
     * Gets a string identifying the current device.
     */
    public String getDeviceId();

    /**
     * Converts the provided data into a list of products.
     */
    public Vector<ProductData> parseProducts(Object data);

    /**
     * Finds the CSM subscription containing the provided product id.
     * @param productId the id of the product to be looked for
     * @param includeExpired whether expired subscriptions are taken into account
     */
    public CsmSubscription findSubscription(String productId, boolean includeExpired);

    /**
     * Gets the connection timeout for the CSM queries made by this provider.
     */
    public int getConnectTimeout();

    /**
     * Gets the read timeout for the CSM queries made by this provider.
     */
    public int getReadTimeout();

    /**
     * Gets the number of retries for CSM queries made by this provider.
     */
    public int getRetryCount();
}
