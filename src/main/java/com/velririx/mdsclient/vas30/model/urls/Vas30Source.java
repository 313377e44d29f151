/*
 * Turns a parsed URL response into a single VideoSource by choosing a streaming protocol and then
 * a DRM variant. convertToVideoSource walks MdsUtils.SUPPORTED_PROTOCOLS and takes the first
 * protocol whose lowercase name is a key in the urls map. It then walks
 * MdsUtils.SUPPORTED_DRM_TYPES over that protocol's delivery types and falls back to an
 * unprotected "clear" entry. Each dead end ends in an MdsException with its own code.
 */
package com.velririx.mdsclient.vas30.model.urls;

import com.velririx.video.MdsException;
import com.velririx.video.MdsModel;
import com.velririx.video.model.DrmContainer;
import com.velririx.video.model.VideoProtocol;
import com.velririx.video.model.VideoSource;
import com.velririx.mdsclient.MdsUtils;
import com.velririx.mdsclient.api.urls.Delivery;
import com.velririx.mdsclient.api.urls.UrlInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Map;

public class Vas30Source implements MdsModel {

  @SerializedName("clip_id")
  @Expose
  private String clipId;
  @SerializedName("valid_until")
  @Expose
  private Integer validUntil;
  @SerializedName("urls")
  @Expose
  private Urls urls;
  /**
   * transient keeps Gson from reading or writing this field, so it stays null unless
   * setLifecycleId is called.
   */
  private transient String lifecycleId;

  public VideoSource convertToVideoSource() throws MdsException {
    return createSourceWithPreferredProtocol();
  }

  private VideoSource createSourceWithPreferredProtocol() throws MdsException {
    // An empty map fails with -6003 before any protocol is tried, which keeps it apart from a map
    // whose keys match no supported protocol (-6004).
    Map<String, Delivery> mdsUrlMap = urls.getMdsUrlMap();
    if (mdsUrlMap.isEmpty()) {
      throw new MdsException(-6003);
    }

    for (VideoProtocol protocol : MdsUtils.SUPPORTED_PROTOCOLS) {
      // Keys are lowercased with Locale.ROOT so matching does not depend on the device locale; a
      // constant named ABC is looked up as abc.
      Delivery adaptiveStreamType = mdsUrlMap.get(protocol.name().toLowerCase(Locale.ROOT));
      if (adaptiveStreamType != null) {
        return createSourceWithPreferredDrmContainer(protocol, adaptiveStreamType);
      }
    }

    throw new MdsException(-6004);
  }

  private VideoSource createSourceWithPreferredDrmContainer(VideoProtocol protocol,
                                                            Delivery adaptiveStreamType)
      throws MdsException {
    Map<String, UrlInfo> deliveryTypes = adaptiveStreamType.getDeliveryTypes();

    // The first DRM type in supported order that the delivery offers wins, even if a later one is
    // also present.
    for (DrmContainer.DrmType drmType : MdsUtils.SUPPORTED_DRM_TYPES) {
      String drmTypeKey = drmType.name().toLowerCase(Locale.ROOT);
      if (deliveryTypes.containsKey(drmTypeKey)) {
        UrlInfo deliveryType = deliveryTypes.get(drmTypeKey);
        // The token is appended as a query parameter: a licenseAcquisitionUrl of L with token T
        // gives L?token=T.
        String licenseUrl =
            deliveryType.getDrm().getLicenseAcquisitionUrl() + "?token=" + deliveryType.getDrm().getToken();
        DrmContainer drmContainer = new DrmContainer(licenseUrl, drmType);
        return new VideoSource(deliveryType.getUrl(), protocol, drmContainer, null,
            deliveryType.getCdn(), null);
      }
    }

    // No supported DRM type found: fall back to the unprotected stream
    String clearDrmTypeKey = "clear".toLowerCase();
    if (deliveryTypes.containsKey(clearDrmTypeKey)) {
      UrlInfo deliveryType = deliveryTypes.get(clearDrmTypeKey);
      return new VideoSource(deliveryType.getUrl(), protocol, null, null,
          deliveryType.getCdn(), null);
    }

    throw new MdsException(-6006);
  }

  /**
   * @return The validUntil
   */
  public Integer getValidUntil() {
    return validUntil;
  }

  /**
   * @param validUntil The valid_until
   */
  public void setValidUntil(Integer validUntil) {
    this.validUntil = validUntil;
  }

  /**
   * @return The urls
   */
  public Urls getUrls() {
    return urls;
  }

  /**
   * @param urls The urls
   */
  public void setUrls(Urls urls) {
    this.urls = urls;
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

  /**
   * @return The lifecycleId
   */
  public String getLifecycleId() {
    return lifecycleId;
  }

  /**
   * @param lifecycleId lifecycle_id
   */
  public void setLifecycleId(String lifecycleId) {
    this.lifecycleId = lifecycleId;
  }

  @Override
  public String toString() {
    return "Vas30Source{" +
        "clipId='" + clipId + '\'' +
        ", validUntil=" + validUntil +
        ", urls=" + urls +
        ", lifecycleId='" + lifecycleId + '\'' +
        '}';
  }
}
