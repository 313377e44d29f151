package com.eldelin.fuugo.core.subscription;

import android.content.Context;

/**
 * Generic paywall configuration object.
 */
public class WallConfig {

    public enum WallType {
        NONE,
        LOGINWALL,
        PAYWALL,
        OCTOSHAPE_PAYWALL,
        ADOBE_PASS
    }

    // the associated subscription provider
    private SubscriptionProvider provider = null;
    // the wall type; set by the factory methods
    private WallType wallType = WallType.NONE;
    private LoginKey loginKey = null;

    /**
     * Private constructor!
     */
    private WallConfig() {

    }

    public static WallConfig createDefault() {
        return new WallConfig();
    }

    /**
     * Creates a configuration for a simple subscription login wall.
     */
    public static WallConfig createLoginWall(Context ctx) {

        WallConfig result = new WallConfig();
        result.wallType = WallType.LOGINWALL;
        // Login and generic paywalls take their key from the context at creation; the octoshape
        // wall has none and gets keys per channel later.
        result.loginKey = LoginKey.fromContext(ctx);

        return result;
    }

    /**
     * Creates the config for a new generic paywall.
     * The caller must still specify the subscription provider that will authorize content.
     */
    public static WallConfig createPayWall(Context ctx) {

        WallConfig config = new WallConfig();
        config.wallType = WallType.PAYWALL;
        config.loginKey = LoginKey.fromContext(ctx);
        return config;
    }

    /**
     * Creates a paywall for octoshape login.
     */
    public static WallConfig createOctoshapePayWall() {

        WallConfig config = new WallConfig();
        config.wallType = WallType.OCTOSHAPE_PAYWALL;
        // no key needed
        return config;
    }

    /**
     * Sets the auth keys for this paywall.
     */
    public void setLoginKey(LoginKey loginKey) {
        this.loginKey = loginKey;
    }

    /**
     * Sets the associated subscription provider.
     */
    public void setProvider(SubscriptionProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns the associated subscription provider.
     */
    public SubscriptionProvider getProvider() {
        return provider;
    }

    /**
     * Checks if this paywall already has a provider module.
     */
    public boolean hasProvider() {
        return provider != null;
    }

    public WallType getWallType() {
        return wallType;
    }

    /**
     * Returns the {@link LoginKey} of this wall, if any.
     */
    public final LoginKey getLoginKey() {
        return loginKey;
    }

    /**
     * Returns the {@link LoginKey} for the provided context and channel.
     * This call is only supported for wall type OCTOSHAPE_PAYWALL.
     */
    public final LoginKey getOctoshapeLoginKey(Context ctx, String channelName) {

        if(wallType != WallType.OCTOSHAPE_PAYWALL) {
            // Only an OCTOSHAPE_PAYWALL config may hand out per-channel keys; every other type
            // throws.
            throw new IllegalStateException("You must call configureOctoshapeSpecial() first!");
        }

        LoginKey key = LoginKey.forChannel(ctx, channelName);
        return key;
    }

    /**
     * Initializes the associated provider.
     */
    public void initializeProvider(Context context) {

        // compulsory external provider initialization
        provider.initialize(context);
    }
}
