package com.velririx.mdsclient.vas30.model.protocols;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds protocol entries by key in insertion order, since it is backed by a LinkedHashMap; a
 * repeated key replaces the earlier value.
 */
public class Protocols {

  private Map<String, Protocol> protocols = new LinkedHashMap<>();

  public Map<String, Protocol> getProtocolsMap() {
    return protocols;
  }

  public void put(String key, Protocol protocol) {
    protocols.put(key, protocol);
  }

  public Protocol get(String key) {
    return protocols.get(key);
  }

}
