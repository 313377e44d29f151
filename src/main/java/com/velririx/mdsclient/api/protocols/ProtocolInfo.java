/*
 * One protocol entry from the protocols response: its name and the DRM names listed for it.
 */
package com.velririx.mdsclient.api.protocols;

import java.util.ArrayList;
import java.util.List;

public class ProtocolInfo {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    /**
     * The empty list stays when "drm" is missing from the JSON, because Gson builds this class
     * through its implicit no-argument constructor; an explicit JSON null replaces it.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("drm")
    private List<String> drm = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDrm() {
        return drm;
    }
}
