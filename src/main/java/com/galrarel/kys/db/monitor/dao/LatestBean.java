/*
 * Holds one row of the LATEST_BEAN table, which is a key and a date string. Both fields are boxed,
 * so an unset value is written as SQL NULL and a NULL column reads back as null.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "LATEST_BEAN".
 */
public class LatestBean {

    private Long id;
    private String latest_date;

    public LatestBean() {
    }

    public LatestBean(Long id) {
        this.id = id;
    }

    public LatestBean(Long id, String latest_date) {
        this.id = id;
        this.latest_date = latest_date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLatest_date() {
        return latest_date;
    }

    public void setLatest_date(String latest_date) {
        this.latest_date = latest_date;
    }

}
