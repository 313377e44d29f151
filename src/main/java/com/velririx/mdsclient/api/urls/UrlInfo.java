/*
 * One stream location: its URL, the CDN that serves it, and DRM details of the vas30 Drm type.
 * There are no setters, so only Gson fills these fields.
 */
package com.velririx.mdsclient.api.urls;

import com.velririx.mdsclient.vas30.model.urls.Drm;

public class UrlInfo {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url")
    private String url;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("cdn")
    private String cdn;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("drm")
    private Drm drm;

    public String getUrl() {
        return url;
    }

    public String getCdn() {
        return cdn;
    }

    public Drm getDrm() {
        return drm;
    }
}
