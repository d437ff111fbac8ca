/*
 * Holds one BLOOD_GLUCOSE row in boxed fields, so each value can be null, and BloodGlucoseDao then
 * writes SQL NULL for it. The DAO builds instances with the full constructor when loading rows and
 * reads them through the getters when binding.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "BLOOD_GLUCOSE".
 */
public class BloodGlucose {

    /**
     * Left null on a new entity so the insert lets SQLite pick the row id; BloodGlucoseDao then
     * writes that id back here.
     */
    private Long id;
    private String date;
    private Float value;
    private Integer type;
    private Long create_time;
    /**
     * These three date parts are set independently of date; nothing in this class keeps them in
     * step with it.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public BloodGlucose() {
    }

    public BloodGlucose(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the table's column order, which BloodGlucoseDao.readEntity relies
     * on when it passes cursor values by position.
     */
    public BloodGlucose(Long id, String date, Float value, Integer type, Long create_time, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.value = value;
        this.type = type;
        this.create_time = create_time;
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

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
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
