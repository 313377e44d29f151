/*
 * Parameters for the protocols lookup, fixed at construction. The fields have no getters and carry
 * Gson names, so they are read only by serialization, for example through MdsUtils.toMap.
 */
package com.velririx.mdsclient.api.protocols;

public class AccessRequest {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("access_token")
    private String accessToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("client_token")
    private String clientToken;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("property_name")
    private String propertyName;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("client_location")
    private String clientLocation;

    /**
     * All four parameters are Strings, so they must be passed in exactly this order; UrlsRequest2
     * takes propertyName before clientLocation and clientToken.
     */
    public AccessRequest(String accessToken, String clientToken, String propertyName, String clientLocation) {
        this.accessToken = accessToken;
        this.clientToken = clientToken;
        this.propertyName = propertyName;
        this.clientLocation = clientLocation;
    }
}
