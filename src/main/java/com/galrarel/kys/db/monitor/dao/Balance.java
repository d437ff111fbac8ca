/*
 * A balance record: a date as text, separate year, month and day numbers, two Float readings named
 * open_eyes and close_eyes, and a create_time Long. All fields are wrapper types and start null,
 * so a Balance built with the no-argument or id-only constructor carries nulls until each setter
 * runs.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "BALANCE".
 */
public class Balance {

    private Long id;
    private String date;
    private Float open_eyes;
    private Float close_eyes;
    /**
     * A Long kept beside the date fields; no code in this class derives one from the other.
     */
    private Long create_time;
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public Balance() {
    }

    public Balance(Long id) {
        this.id = id;
    }

    /**
     * Positional full constructor; open_eyes comes before close_eyes and both are Float, so
     * swapping them compiles without any warning.
     */
    public Balance(Long id, String date, Float open_eyes, Float close_eyes, Long create_time, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.open_eyes = open_eyes;
        this.close_eyes = close_eyes;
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

    public Float getOpen_eyes() {
        return open_eyes;
    }

    public void setOpen_eyes(Float open_eyes) {
        this.open_eyes = open_eyes;
    }

    public Float getClose_eyes() {
        return close_eyes;
    }

    public void setClose_eyes(Float close_eyes) {
        this.close_eyes = close_eyes;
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
