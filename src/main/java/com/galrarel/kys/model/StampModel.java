/*
 * Wraps one Long read from the "stamp" key. Because it is boxed, it is null when the key is
 * absent.
 */
package com.galrarel.kys.model;

import com.google.gson.annotations.SerializedName;

public class StampModel {
    @SerializedName("stamp")
    private Long stamp;

    public Long getStamp() {
        return stamp;
    }

    public void setStamp(Long stamp) {
        this.stamp = stamp;
    }
}
