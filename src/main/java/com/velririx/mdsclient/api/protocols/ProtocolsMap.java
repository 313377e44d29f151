/*
 * Holds protocol entries keyed by type in insertion order; put replaces an entry with the same
 * key, and getProtocols returns the live map.
 */
package com.velririx.mdsclient.api.protocols;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProtocolsMap {
    private Map<String, ProtocolInfo> protocols = new LinkedHashMap<>();

    public Map<String, ProtocolInfo> getProtocols() {
        return protocols;
    }

    public void put(String type, ProtocolInfo protocolInfo) {
        protocols.put(type, protocolInfo);
    }
}
