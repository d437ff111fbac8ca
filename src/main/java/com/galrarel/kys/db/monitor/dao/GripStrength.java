/*
 * Holds one grip strength measurement, with separate left and right values, as a plain data object
 * that GripStrengthDao maps to the GRIP_STRENGTH table; boxed field types let NULL columns come
 * back as null.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "GRIP_STRENGTH".
 */
public class GripStrength {

    /**
     * Null before insert so the database assigns the key; GripStrengthDao then writes the new row
     * id back here.
     */
    private Long id;
    private String date;
    /**
     * Left and right are independent and either may be null, which is stored as NULL.
     */
    private Float left;
    private Float right;
    private Long create_time;
    /**
     * Year, month and day sit beside date with nothing here deriving one from the other, so
     * callers set them together.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public GripStrength() {
    }

    public GripStrength(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the GRIP_STRENGTH column order, which GripStrengthDao.readEntity
     * depends on.
     */
    public GripStrength(Long id, String date, Float left, Float right, Long create_time, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.left = left;
        this.right = right;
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

    public Float getLeft() {
        return left;
    }

    public void setLeft(Float left) {
        this.left = left;
    }

    public Float getRight() {
        return right;
    }

    public void setRight(Float right) {
        this.right = right;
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
