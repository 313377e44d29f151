package com.velririx.mdsclient.api.urls;

import java.util.Map;

/**
 * One delivery, keyed by delivery type to its URL. The map stays null when the JSON has no
 * "deliveryTypes".
 */
public class Delivery {
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "deliveryTypes")
    private Map<String, UrlInfo> deliveryTypes;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "name")
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, UrlInfo> getDeliveryTypes() {
        return deliveryTypes;
    }

    public void setDeliveryTypes(Map<String, UrlInfo> deliveryTypes) {
        this.deliveryTypes = deliveryTypes;
    }
}
