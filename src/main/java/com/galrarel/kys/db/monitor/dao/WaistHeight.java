/*
 * Holds one row of the WAIST_HEIGHT table: a key, a date string, two float measurements named
 * height and waist, a creation time and separate year, month and day numbers. Every field is
 * boxed, so an unset field is written as SQL NULL and a NULL column reads back as null.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "WAIST_HEIGHT".
 */
public class WaistHeight {

    private Long id;
    private String date;
    /**
     * height and waist each have their own REAL column and are read and written independently, so
     * one may be null while the other is set.
     */
    private Float height;
    private Float waist;
    /**
     * Held as a Long to cover the full range of its INTEGER column.
     */
    private Long create_time;
    /**
     * The three date parts are separate from date, and this class does not compute them from it.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public WaistHeight() {
    }

    public WaistHeight(Long id) {
        this.id = id;
    }

    public WaistHeight(Long id, String date, Float height, Float waist, Long create_time, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.height = height;
        this.waist = waist;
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

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWaist() {
        return waist;
    }

    public void setWaist(Float waist) {
        this.waist = waist;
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
