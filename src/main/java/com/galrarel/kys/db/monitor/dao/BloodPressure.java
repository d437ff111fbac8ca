/*
 * Holds one BLOOD_PRESSURE row in eleven boxed fields, so each value can be null, and
 * BloodPressureDao stores that as SQL NULL. The DAO builds instances through the full constructor
 * when loading and reads them through the getters when binding statements.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "BLOOD_PRESSURE".
 */
public class BloodPressure {

    /**
     * A null id marks an entity not yet inserted; after insert, BloodPressureDao writes the SQLite
     * row id here.
     */
    private Long id;
    private String date;
    /**
     * sys, dia, pul, dif and type are plain stored Integers; this class checks no ranges and
     * derives none of them from the others, so any value, negative included, is kept as given.
     */
    private Integer sys;
    private Integer dia;
    private Integer pul;
    private Integer dif;
    private Integer type;
    private Long create_time;
    /**
     * The year, month and day parts are stored separately from date, and nothing here keeps them
     * consistent with it.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public BloodPressure() {
    }

    public BloodPressure(Long id) {
        this.id = id;
    }

    /**
     * The parameter order is the table's column order, which BloodPressureDao.readEntity uses when
     * passing cursor values by position; reordering it would silently put values into the wrong
     * fields.
     */
    public BloodPressure(Long id, String date, Integer sys, Integer dia, Integer pul, Integer dif, Integer type, Long create_time, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.sys = sys;
        this.dia = dia;
        this.pul = pul;
        this.dif = dif;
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

    public Integer getSys() {
        return sys;
    }

    public void setSys(Integer sys) {
        this.sys = sys;
    }

    public Integer getDia() {
        return dia;
    }

    public void setDia(Integer dia) {
        this.dia = dia;
    }

    public Integer getPul() {
        return pul;
    }

    public void setPul(Integer pul) {
        this.pul = pul;
    }

    public Integer getDif() {
        return dif;
    }

    public void setDif(Integer dif) {
        this.dif = dif;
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
