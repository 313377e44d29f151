package com.velririx.mdsclient.api.urls;

/**
 * Holds a single stream URL for one delivery type.
 */
public class UrlInfo {
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "url")
    private String url;

    public String getUrl() {
        return url;
    }
}
