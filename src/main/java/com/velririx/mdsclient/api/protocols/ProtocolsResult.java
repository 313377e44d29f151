package com.velririx.mdsclient.api.protocols;

/**
 * Response of getprotocols. The lifecycle id and server token are fields the geturls request needs
 * next.
 */
public class ProtocolsResult {
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "lifecycle_id")
    private String lifecycleId;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "protocols")
    private ProtocolsMap protocols;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "server_token")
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
