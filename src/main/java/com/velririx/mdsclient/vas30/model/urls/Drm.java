/*
 * Holds the DRM details of a stream as read by Gson: a license acquisition URL, a token and a type
 * string, each under a JSON key equal to its field name.
 */
package com.velririx.mdsclient.vas30.model.urls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Drm {

  @SerializedName("licenseAcquisitionUrl")
  @Expose
  private String licenseAcquisitionUrl;
  @SerializedName("token")
  @Expose
  private String token;
  @SerializedName("type")
  @Expose
  private String type;

  /**
   * @return The licenseAcquisitionUrl
   */
  public String getLicenseAcquisitionUrl() {
    return licenseAcquisitionUrl;
  }

  /**
   * @param licenseAcquisitionUrl The licenseAcquisitionUrl
   */
  public void setLicenseAcquisitionUrl(String licenseAcquisitionUrl) {
    this.licenseAcquisitionUrl = licenseAcquisitionUrl;
  }

  /**
   * @return The token
   */
  public String getToken() {
    return token;
  }

  /**
   * @param token The token
   */
  public void setToken(String token) {
    this.token = token;
  }

  /**
   * @return The type
   */
  public String getType() {
    // type has no setter, so only Gson's direct field filling sets it.
    return type;
  }

}
