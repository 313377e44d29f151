/*
 * Insertion-ordered deliveries keyed by delivery id; put replaces an entry with the same id, and
 * getEntries returns the live map.
 */
package com.velririx.mdsclient.api.urls;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeliveryMap {
    private Map<String, Delivery> entries = new LinkedHashMap<>();

    public Map<String, Delivery> getEntries() {
        return entries;
    }

    public void put(String deliveryId, Delivery info) {
        entries.put(deliveryId, info);
    }
}
