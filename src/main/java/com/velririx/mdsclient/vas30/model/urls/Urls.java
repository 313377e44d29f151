/*
 * Maps protocol names to Delivery entries in insertion order; get yields null for an absent name,
 * and setMdsUrlMap swaps in the caller's map in place of the default empty one.
 */
package com.velririx.mdsclient.vas30.model.urls;

import com.velririx.mdsclient.api.urls.Delivery;

import java.util.LinkedHashMap;
import java.util.Map;

public class Urls {

  private Map<String, Delivery> mdsUrlMap = new LinkedHashMap<>();

  public Map<String, Delivery> getMdsUrlMap() {
    return mdsUrlMap;
  }

  public void setMdsUrlMap(Map<String, Delivery> mdsUrlMap) {
    this.mdsUrlMap = mdsUrlMap;
  }

  public void put(String protocol, Delivery deliveryTypes) {
    mdsUrlMap.put(protocol, deliveryTypes);
  }

  public Delivery get(String protocol) {
    return mdsUrlMap.get(protocol);
  }

}
