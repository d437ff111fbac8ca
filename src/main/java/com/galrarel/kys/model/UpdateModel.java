package com.galrarel.kys.model;

/**
 * The version check answer: update > 0 when an update is offered, version its version code, url
 * the download and desc the release notes.
 */
public class UpdateModel {
    private int update;
    private int version;
    private String url;
    private String desc;

    public int getUpdate() {
        return update;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
