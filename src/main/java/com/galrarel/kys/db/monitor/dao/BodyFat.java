/*
 * Holds one BODY_FAT row in fifteen boxed fields, so each reading can be null, and BodyFatDao
 * stores that as SQL NULL. BodyFatDao creates instances through the full constructor when loading
 * rows and reads them through the getters when binding statements.
 */
package com.galrarel.kys.db.monitor.dao;

/**
 * Entity mapped to table "BODY_FAT".
 */
public class BodyFat {

    /**
     * A new entity keeps id null so that insert lets SQLite choose the row id; BodyFatDao then
     * sets it here.
     */
    private Long id;
    private String date;
    /**
     * The eight measurement fields from weight to basal_metabolism are Floats held as given, with
     * no range checks and no computation between them; bmi, for example, is not derived from
     * weight here.
     */
    private Float weight;
    private Float bmi;
    private Float body_fat;
    private Float visceral_fat;
    private Float muscle;
    /**
     * The capital M in bone_Mineral makes BodyFatDao map this field to the column BONE__MINERAL,
     * which has two underscores.
     */
    private Float bone_Mineral;
    private Float body_water;
    private Float basal_metabolism;
    /**
     * type is a plain Integer stored as given.
     */
    private Integer type;
    private Long create_time;
    /**
     * The year, month and day parts are set independently of date; this class does not keep them
     * in agreement with it.
     */
    private Integer yearOfDate;
    private Integer monthOfDate;
    private Integer dayOfDate;

    public BodyFat() {
    }

    public BodyFat(Long id) {
        this.id = id;
    }

    /**
     * The fifteen parameters follow the table's column order, which BodyFatDao.readEntity relies
     * on when passing cursor values by position. Swapping two Float parameters would compile but
     * put readings into the wrong fields.
     */
    public BodyFat(Long id, String date, Float weight, Float bmi, Float body_fat, Float visceral_fat, Float muscle, Float bone_Mineral, Float body_water, Float basal_metabolism, Integer type, Long create_time, Integer yearOfDate, Integer monthOfDate, Integer dayOfDate) {
        this.id = id;
        this.date = date;
        this.weight = weight;
        this.bmi = bmi;
        this.body_fat = body_fat;
        this.visceral_fat = visceral_fat;
        this.muscle = muscle;
        this.bone_Mineral = bone_Mineral;
        this.body_water = body_water;
        this.basal_metabolism = basal_metabolism;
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

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Float getBmi() {
        return bmi;
    }

    public void setBmi(Float bmi) {
        this.bmi = bmi;
    }

    public Float getBody_fat() {
        return body_fat;
    }

    public void setBody_fat(Float body_fat) {
        this.body_fat = body_fat;
    }

    public Float getVisceral_fat() {
        return visceral_fat;
    }

    public void setVisceral_fat(Float visceral_fat) {
        this.visceral_fat = visceral_fat;
    }

    public Float getMuscle() {
        return muscle;
    }

    public void setMuscle(Float muscle) {
        this.muscle = muscle;
    }

    public Float getBone_Mineral() {
        return bone_Mineral;
    }

    public void setBone_Mineral(Float bone_Mineral) {
        this.bone_Mineral = bone_Mineral;
    }

    public Float getBody_water() {
        return body_water;
    }

    public void setBody_water(Float body_water) {
        this.body_water = body_water;
    }

    public Float getBasal_metabolism() {
        return basal_metabolism;
    }

    public void setBasal_metabolism(Float basal_metabolism) {
        this.basal_metabolism = basal_metabolism;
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
