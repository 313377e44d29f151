package com.velririx.mdsclient.api.protocols;

/**
 * Request fields serialized under snake_case names, typically turned into query parameters through
 * MdsUtils.toMap. Null fields are then omitted.
 */
public class AccessRequest {
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "access_token")
    private String accessToken;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "client_token")
    private String clientToken;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "property_name")
    private String propertyName;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "client_location")
    private String clientLocation;

    public AccessRequest(String accessToken, String clientToken, String propertyName, String clientLocation) {
        this.accessToken = accessToken;
        this.clientToken = clientToken;
        this.propertyName = propertyName;
        this.clientLocation = clientLocation;
    }
}
