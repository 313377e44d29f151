/*
 * Holds the six string parameters of a VAS 2.0 source URL request, each mapped by @SerializedName
 * to a snake_case JSON key such as access_token or source_ids. The constructor sets all six at
 * once, and the setters can replace any of them later. Nothing is validated, so null or empty
 * values pass through unchanged.
 */
package com.velririx.mdsclient.vas20.model.source_url;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SourceUrlRequest {

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("client_location")
    private String clientLocation;

    @Expose
    @SerializedName("client_name")
    private String clientName;

    @Expose
    @SerializedName("client_id")
    private String clientId;

    @Expose
    @SerializedName("server_id")
    private String serverId;

    /**
     * sourceIds is a single String rather than a list, so several ids must already be combined
     * into one value before construction.
     */
    @Expose
    @SerializedName("source_ids")
    private String sourceIds;


    /**
     * Arguments follow field order; because all six are Strings, swapping two still compiles and
     * silently sends each value under the wrong key.
     */
    public SourceUrlRequest(String accessToken, String clientLocation, String clientName, String clientId,
                            String serverId, String sourceIds) {
        this.accessToken = accessToken;
        this.clientLocation = clientLocation;
        this.clientName = clientName;
        this.clientId = clientId;
        this.serverId = serverId;
        this.sourceIds = sourceIds;
    }


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getClientLocation() {
        return clientLocation;
    }

    public void setClientLocation(String clientLocation) {
        this.clientLocation = clientLocation;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSourceIds() {
        return sourceIds;
    }

    public void setSourceIds(String sourceIds) {
        this.sourceIds = sourceIds;
    }

}
