/*
 * Parsed protocols response holding a lifecycle id, the protocols keyed by type and a server
 * token. It has no setters, so Gson fills its fields by reflection and each one is null when its
 * key is missing.
 */
package com.velririx.mdsclient.api.protocols;

public class ProtocolsResult {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("lifecycle_id")
    private String lifecycleId;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("protocols")
    private ProtocolsMap protocols;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("server_token")
    private String serverToken;

    public String getLifecycleId() {
        return lifecycleId;
    }

    public ProtocolsMap getProtocols() {
        return protocols;
    }

    public String getServerToken() {
        return serverToken;
    }
}
