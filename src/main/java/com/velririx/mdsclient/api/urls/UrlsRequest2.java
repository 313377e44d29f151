/*
 * Parameters for the URL lookup: the access and client fields of AccessRequest plus server_token
 * and a protocols value. All are fixed at construction and read only through Gson serialization,
 * as in MdsUtils.toMap.
 */
package com.velririx.mdsclient.api.urls;

public class UrlsRequest2 {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("access_token")
    private String accessToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("property_name")
    private String propertyName;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("client_location")
    private String clientLocation;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("client_token")
    private String clientToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("server_token")
    private String serverToken;

    /**
     * This is a single string rather than a list, so any set of protocols must be joined into one
     * value before construction.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("protocols")
    private String protocols;

    /**
     * There are six positional Strings, so swapping any two still compiles, and the order differs
     * from AccessRequest's.
     */
    public UrlsRequest2(final String accessToken, final String propertyName, final String clientLocation,
                        final String clientToken, final String serverToken, final String protocols) {
        this.accessToken = accessToken;
        this.propertyName = propertyName;
        this.clientLocation = clientLocation;
        this.clientToken = clientToken;
        this.serverToken = serverToken;
        this.protocols = protocols;
    }
}
