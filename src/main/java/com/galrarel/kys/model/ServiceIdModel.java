package com.galrarel.kys.model;

import com.google.gson.annotations.SerializedName;

/**
 * The id under which the server keeps a saved record.
 */
public class ServiceIdModel {
    @SerializedName("service_id")
    private int serviceId;

    public int getServiceId() {
        return serviceId;
    }
}
