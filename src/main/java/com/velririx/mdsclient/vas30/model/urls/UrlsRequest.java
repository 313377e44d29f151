/*
 * Request body for fetching the stream URLs of a clip. It carries the access, client and server
 * tokens, the clip id and a protocols string, each written by Gson under its snake_case key. Every
 * field is a plain String with a getter and setter, so no value is checked or combined here.
 */
package com.velririx.mdsclient.vas30.model.urls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlsRequest {

  @SerializedName("access_token")
  @Expose
  private String accessToken;
  @SerializedName("clip_id")
  @Expose
  private String clipId;
  @SerializedName("client_token")
  @Expose
  private String clientToken;
  @SerializedName("server_token")
  @Expose
  private String serverToken;
  /**
   * protocols is a single String, not a collection, and is sent exactly as given.
   */
  @SerializedName("protocols")
  @Expose
  private String protocols;

  /**
   * Argument order is access token, clip id, client token, server token, protocols, which differs
   * from ProtocolsRequest, where the client token comes before the clip id.
   */
  public UrlsRequest(String accessToken, String clipId, String clientToken, String serverToken,
                     String protocols) {
    this.accessToken = accessToken;
    this.clipId = clipId;
    this.clientToken = clientToken;
    this.serverToken = serverToken;
    this.protocols = protocols;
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
   * @return The clipId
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
   * @return The serverToken
   */
  public String getServerToken() {
    return serverToken;
  }

  /**
   * @param serverToken The server_token
   */
  public void setServerToken(String serverToken) {
    this.serverToken = serverToken;
  }

  /**
   * @return The protocols
   */
  public String getProtocols() {
    return protocols;
  }

  /**
   * @param protocols The protocols
   */
  public void setProtocols(String protocols) {
    this.protocols = protocols;
  }

}
