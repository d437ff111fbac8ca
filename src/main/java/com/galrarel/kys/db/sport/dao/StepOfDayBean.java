/*
 * Holds one row of the step_of_day table as a plain mutable object. StepOfDayBeanDao builds
 * instances from cursor rows and reads them back through the getters when it binds insert and
 * update statements. Every field is a wrapper type, so a SQL NULL column arrives as null and a
 * null field is written as NULL. The date string and the separate year, month and day numbers are
 * independent fields, and nothing here keeps them consistent.
 */
package com.galrarel.kys.db.sport.dao;

/**
 * Entity mapped to table "step_of_day".
 */
public class StepOfDayBean {

    /**
     * Primary key. It is null until the DAO stores the row id after an insert, and a null id on
     * insert lets SQLite assign one.
     */
    private Long id;
    private String date;
    private Integer count;
    private Float kcal;
    private Float validKcal;
    private Float distance;
    private Integer validTime;
    private Float starCount;
    /**
     * Year, month and day each have their own integer column beside date. Setting one changes none
     * of the others.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public StepOfDayBean() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public StepOfDayBean(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order read by StepOfDayBeanDao.readEntity, with id
     * first and dayOfDate last.
     */
    public StepOfDayBean(Long id, String date, Integer count, Float kcal, Float validKcal, Float distance, Integer validTime, Float starCount, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.count = count;
        this.kcal = kcal;
        this.validKcal = validKcal;
        this.distance = distance;
        this.validTime = validTime;
        this.starCount = starCount;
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

    public Float getValidKcal() {
        return validKcal;
    }

    public void setValidKcal(Float validKcal) {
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

    public Float getStarCount() {
        return starCount;
    }

    public void setStarCount(Float starCount) {
        this.starCount = starCount;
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
