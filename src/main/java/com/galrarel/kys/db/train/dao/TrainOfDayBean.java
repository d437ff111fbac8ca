/*
 * Holds one row of the train_of_day table as nullable wrapper fields, so a NULL column stays null
 * instead of turning into zero. TrainOfDayBeanDao builds it through the full constructor when
 * reading and reads its getters one by one when writing.
 */
package com.galrarel.kys.db.train.dao;

/**
 * Entity mapped to table "train_of_day".
 */
public class TrainOfDayBean {

    /**
     * Null until the row is inserted; the DAO then sets it to the row id that SQLite assigned.
     */
    private Long id;
    private String date;
    private Integer count;
    private Float kcal;
    private Integer trainTime;
    private Integer trainType;
    /**
     * The year, month and day numbers are kept separately from date; nothing in this class derives
     * one from the other or checks that they agree.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    /**
     * This and the id-only constructor leave every other field null.
     */
    public TrainOfDayBean() {
    }

    public TrainOfDayBean(Long id) {
        this.id = id;
    }

    /**
     * The parameter order is the column order 0 to 8 that TrainOfDayBeanDao reads in sequence, so
     * adding a column means adding a parameter at the same position.
     */
    public TrainOfDayBean(Long id, String date, Integer count, Float kcal, Integer trainTime, Integer trainType, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.count = count;
        this.kcal = kcal;
        this.trainTime = trainTime;
        this.trainType = trainType;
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

    public Integer getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(Integer trainTime) {
        this.trainTime = trainTime;
    }

    public Integer getTrainType() {
        return trainType;
    }

    public void setTrainType(Integer trainType) {
        this.trainType = trainType;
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
