/*
 * Keeps protocol entries by string key in insertion order; put overwrites an existing key and
 * getProtocolsMap hands out the live map itself.
 */
package com.velririx.mdsclient.vas30.model.protocols;

import com.velririx.mdsclient.api.protocols.ProtocolInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Protocols {

  private Map<String, ProtocolInfo> protocols = new LinkedHashMap<>();

  public Map<String, ProtocolInfo> getProtocolsMap() {
    return protocols;
  }

  public void put(String key, ProtocolInfo protocol) {
    protocols.put(key, protocol);
  }

  public ProtocolInfo get(String key) {
    return protocols.get(key);
  }

}
