package com.velririx.mdsclient.vas20.model.source_url;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One source of a VAS 2.0 answer; its id is the stream type.
 */
public class Source {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("url")
    private String url;

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
