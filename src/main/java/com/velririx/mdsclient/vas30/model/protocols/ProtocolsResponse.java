package com.velririx.mdsclient.vas30.model.protocols;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the protocols call. Every field is left null when the JSON lacks it, including the
 * boxed Boolean isProtected.
 */
public class ProtocolsResponse {

  @SerializedName("countrycode_resolved")
  @Expose
  private String countrycodeResolved;
  @SerializedName("lifecycle_id")
  @Expose
  private String lifecycleId;
  @SerializedName("clip_id")
  @Expose
  private String clipId;
  @SerializedName("is_protected")
  @Expose
  private Boolean isProtected;
  @SerializedName("protocols")
  @Expose
  private Protocols protocols;
  /**
   * This server_token is the value a later UrlsRequest takes as its serverToken.
   */
  @SerializedName("server_token")
  @Expose
  private String serverToken;
  /**
   * @return The countrycodeResolved
   */
  public String getCountrycodeResolved() {
    return countrycodeResolved;
  }

  /**
   * @param countrycodeResolved The countrycode_resolved
   */
  public void setCountrycodeResolved(String countrycodeResolved) {
    this.countrycodeResolved = countrycodeResolved;
  }

  /**
   * @return The lifecycleId
   */
  public String getLifecycleId() {
    return lifecycleId;
  }

  /**
   * @param lifecycleId The lifecycle_id
   */
  public void setLifecycleId(String lifecycleId) {
    this.lifecycleId = lifecycleId;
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
   * @return The isProtected
   */
  public Boolean getIsProtected() {
    return isProtected;
  }

  /**
   * @param isProtected The is_protected
   */
  public void setIsProtected(Boolean isProtected) {
    this.isProtected = isProtected;
  }

  /**
   * @return The protocols
   */
  public Protocols getProtocols() {
    return protocols;
  }

  /**
   * @param protocols The protocols
   */
  public void setProtocols(Protocols protocols) {
    this.protocols = protocols;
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

}
