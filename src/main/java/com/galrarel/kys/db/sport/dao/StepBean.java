/*
 * Holds one row of the "step" table; it has no session link or active methods. Every field is a
 * boxed type, so null stands for a NULL column. The seven fields marked @Expose are the only ones
 * Gson includes when it is configured to require that annotation. The other fields are only stored
 * in the database.
 */
package com.galrarel.kys.db.sport.dao;

import com.google.gson.annotations.Expose;

/**
 * Entity mapped to table "step".
 */
public class StepBean {

    /**
     * Not exposed to Gson; null until StepBeanDao.updateKeyAfterInsert sets the row id.
     */
    private Long id;
    @Expose
    private String date;
    @Expose
    private Integer count;
    @Expose
    private Float kcal;
    @Expose
    private Integer validKcal;
    @Expose
    private Float distance;
    @Expose
    private Integer validTime;
    private Long anchor;
    private Integer status;
    private Integer upload;
    /**
     * The year, month and day columns are stored beside the date string, and nothing in this class
     * keeps them in agreement with it; callers must set both.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public StepBean() {
    }

    public StepBean(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order StepBeanDao.readEntity passes. Swapping two
     * Integer arguments would still compile but assign the wrong fields.
     */
    public StepBean(Long id, String date, Integer count, Float kcal, Integer validKcal, Float distance, Integer validTime, Long anchor, Integer status, Integer upload, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.count = count;
        this.kcal = kcal;
        this.validKcal = validKcal;
        this.distance = distance;
        this.validTime = validTime;
        this.anchor = anchor;
        this.status = status;
        this.upload = upload;
        this.yearOfDate = yearOfDate;
        this.monthOfDate = monthOfDate;
        this.dayOfDate = dayOfDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Float getKcal() {
        return kcal;
    }

    public void setKcal(Float kcal) {
        this.kcal = kcal;
    }

    public Integer getValidKcal() {
        return validKcal;
    }

    public void setValidKcal(Integer validKcal) {
        this.validKcal = validKcal;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Integer getValidTime() {
        return validTime;
    }

    public void setValidTime(Integer validTime) {
        this.validTime = validTime;
    }

    public Long getAnchor() {
        return anchor;
    }

    public void setAnchor(Long anchor) {
        this.anchor = anchor;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUpload() {
        return upload;
    }

    public void setUpload(Integer upload) {
        this.upload = upload;
    }

    public Integer getYearOfDate() {
        return yearOfDate;
    }

    public void setYearOfDate(Integer yearOfDate) {
        this.yearOfDate = yearOfDate;
    }

    public Integer getMonthOfDate() {
        return monthOfDate;
    }

    public void setMonthOfDate(Integer monthOfDate) {
        this.monthOfDate = monthOfDate;
    }

    public Integer getDayOfDate() {
        return dayOfDate;
    }

    public void setDayOfDate(Integer dayOfDate) {
        this.dayOfDate = dayOfDate;
    }

}
