/*
 * One delivery from a URL response: a name and its URL entries keyed by delivery type.
 */
package com.velririx.mdsclient.api.urls;

import java.util.Map;

public class Delivery {
    /**
     * Mapped from the camel-case key "deliveryTypes", unlike the snake-case keys used elsewhere;
     * the field is null when that key is missing.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("deliveryTypes")
    private Map<String, UrlInfo> deliveryTypes;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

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
