package com.velririx.mdsclient.vas30.model.urls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a protocol key to its stream types. Vas30Source looks keys up in lowercase, so keys in any
 * other case will not match.
 */
public class Urls {

  private Map<String, AdaptiveStreamType> mdsUrlMap = new LinkedHashMap<>();

  public Map<String, AdaptiveStreamType> getMdsUrlMap() {
    return mdsUrlMap;
  }

  public void setMdsUrlMap(Map<String, AdaptiveStreamType> mdsUrlMap) {
    this.mdsUrlMap = mdsUrlMap;
  }

  public void put(String protocol, AdaptiveStreamType deliveryTypes) {
    mdsUrlMap.put(protocol, deliveryTypes);
  }

  public AdaptiveStreamType get(String protocol) {
    return mdsUrlMap.get(protocol);
  }

}
