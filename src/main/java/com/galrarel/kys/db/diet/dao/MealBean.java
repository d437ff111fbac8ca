/*
 * A row of the meal table: an autoincrement id, the date as text beside separate year, month and
 * day numbers, and integer type and upload values. Every field is a wrapper type, so an absent
 * value round-trips as SQL NULL instead of becoming zero.
 */
package com.galrarel.kys.db.diet.dao;

/**
 * Entity mapped to table "meal".
 */
public class MealBean {

    private Long id;
    private String date;
    private Integer type;
    private Integer upload;
    /**
     * Nothing in this class keeps these three numbers in step with date, so whoever sets date has
     * to set them as well.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public MealBean() {
    }

    public MealBean(Long id) {
        this.id = id;
    }

    /**
     * Full constructor in column order; MealBeanDao.readEntity passes each cursor column here by
     * position, so swapping two Integer arguments compiles but puts the values in the wrong
     * fields.
     */
    public MealBean(Long id, String date, Integer type, Integer upload, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.type = type;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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
