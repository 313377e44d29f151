/*
 * Parsed URL response: the deliveries and property name from the JSON, plus a lifecycle id and a
 * channel id that are set through setters after parsing.
 */
package com.velririx.mdsclient.api.urls;

import com.velririx.video.MdsModel;

public class VasLiveSource implements MdsModel {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("urls")
    private DeliveryMap urls;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("property_name")
    private String propertyName;

    /**
     * Transient, so Gson neither reads nor writes this field or channelId; both stay null until
     * their setters are called.
     */
    private transient String lifecycleId;

    private transient String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public DeliveryMap getUrls() {
        return urls;
    }

    public String getLifecycleId() {
        return lifecycleId;
    }

    public void setLifecycleId(String lifecycleId) {
        this.lifecycleId = lifecycleId;
    }

    @Override
    public String toString() {
        return "VasLiveSource{" +
                "channelId='" + channelId + '\'' +
                ", urls=" + urls +
                ", propertyName='" + propertyName + '\'' +
                ", lifecycleId='" + lifecycleId + '\'' +
                '}';
    }
}
