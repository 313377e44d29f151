package com.velririx.mdsclient.api.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * One protocol entry from getprotocols; drm lists the DRM system names and defaults to empty, not
 * null.
 */
public class ProtocolInfo {
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "name")
    private String name;

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "drm")
    private List<String> drm = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDrm() {
        return drm;
    }
}
