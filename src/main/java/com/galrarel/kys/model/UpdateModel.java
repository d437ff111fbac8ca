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

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
