/*
 * Request body for a protocols lookup, carrying an access token, a client token and a clip id.
 * Gson writes each field under its snake_case key, and @Expose keeps the field when Gson is set to
 * skip unannotated fields.
 */
package com.velririx.mdsclient.vas30.model.protocols;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProtocolsRequest {

  @SerializedName("access_token")
  @Expose
  private String accessToken;
  @SerializedName("client_token")
  @Expose
  private String clientToken;
  @SerializedName("clip_id")
  @Expose
  private String clipId;

  /**
   * Arguments come in the order access, client, clip; all are strings, so a swapped pair still
   * compiles.
   */
  public ProtocolsRequest(String accessToken, String clientToken, String clipId) {
    this.accessToken = accessToken;
    this.clientToken = clientToken;
    this.clipId = clipId;
  }

  /**
   * @return The accessToken
   */
  public String getAccessToken() {
    return accessToken;
  }

  /**
   * @param accessToken The access_token
   */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * @return The clientToken
   */
  public String getClientToken() {
    return clientToken;
  }

  /**
   * @param clientToken The client_token
   */
  public void setClientToken(String clientToken) {
    this.clientToken = clientToken;
  }

  /**
   * @return The clip_id
   */
  public String getClipId() {
    return clipId;
  }

  /**
   * @param clipId The clip_id
   */
  public void setClipId(String clipId) {
    this.clipId = clipId;
  }

}
