/*
 * One cached food with its name, type, units, picture, a service_id and a set of nutrient values
 * held as nullable Floats. FoodComponentBeanDaoHelper stores these in bulk and pages through them
 * by id: addDataList replaces a stored food whose id matches, and getFoodList reads page p of size
 * s from offset (p - 1) * s. For example, page 2 of size 20 starts at the twenty-first food in id
 * order.
 */
package com.galrarel.kys.db.food.dao;

/**
 * Entity mapped to table "food_component".
 */
public class FoodComponentBean {

    /**
     * The key that addDataList matches on when replacing and that getFoodList orders by; it is
     * separate from service_id.
     */
    private Long id;
    private String name;
    /**
     * Every numeric value is a Float wrapper, so a missing figure stays null instead of reading as
     * 0; unboxing a null value throws NullPointerException, so callers have to check for null
     * first.
     */
    private Float edible;
    private Float kcal;
    private Float water;
    private Float protein;
    private Float fat;
    private Float fibre;
    private Float carbohydrate;
    private Float va;
    private Float vb1;
    private Float vb2;
    private Float niacin;
    private Float ve;
    private Float na;
    private Float ca;
    private Float fe;
    /**
     * An Integer, unlike the Float fields around it; no code here limits its range.
     */
    private Integer type;
    private Float vc;
    private Float cholesterol;
    /**
     * A Long kept apart from id; nothing in this class ties the two together.
     */
    private Long service_id;
    private Float weight_of_one;
    private String units;
    private String picture;

    public FoodComponentBean() {
    }

    /**
     * Sets only the key; every other field stays null until it is set.
     */
    public FoodComponentBean(Long id) {
        this.id = id;
    }

    /**
     * Takes all 24 fields by position in their declared order, with vc and cholesterol placed
     * after type. Eighteen of the arguments are Float, so two swapped values compile and land in
     * the wrong fields.
     */
    public FoodComponentBean(Long id, String name, Float edible, Float kcal, Float water, Float protein, Float fat, Float fibre, Float carbohydrate, Float va, Float vb1, Float vb2, Float niacin, Float ve, Float na, Float ca, Float fe, Integer type, Float vc, Float cholesterol, Long service_id, Float weight_of_one, String units, String picture) {
        this.id = id;
        this.name = name;
        this.edible = edible;
        this.kcal = kcal;
        this.water = water;
        this.protein = protein;
        this.fat = fat;
        this.fibre = fibre;
        this.carbohydrate = carbohydrate;
        this.va = va;
        this.vb1 = vb1;
        this.vb2 = vb2;
        this.niacin = niacin;
        this.ve = ve;
        this.na = na;
        this.ca = ca;
        this.fe = fe;
        this.type = type;
        this.vc = vc;
        this.cholesterol = cholesterol;
        this.service_id = service_id;
        this.weight_of_one = weight_of_one;
        this.units = units;
        this.picture = picture;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getEdible() {
        return edible;
    }

    public void setEdible(Float edible) {
        this.edible = edible;
    }

    public Float getKcal() {
        return kcal;
    }

    public void setKcal(Float kcal) {
        this.kcal = kcal;
    }

    public Float getWater() {
        return water;
    }

    public void setWater(Float water) {
        this.water = water;
    }

    public Float getProtein() {
        return protein;
    }

    public void setProtein(Float protein) {
        this.protein = protein;
    }

    public Float getFat() {
        return fat;
    }

    public void setFat(Float fat) {
        this.fat = fat;
    }

    public Float getFibre() {
        return fibre;
    }

    public void setFibre(Float fibre) {
        this.fibre = fibre;
    }

    public Float getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(Float carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public Float getVa() {
        return va;
    }

    public void setVa(Float va) {
        this.va = va;
    }

    public Float getVb1() {
        return vb1;
    }

    public void setVb1(Float vb1) {
        this.vb1 = vb1;
    }

    public Float getVb2() {
        return vb2;
    }

    public void setVb2(Float vb2) {
        this.vb2 = vb2;
    }

    public Float getNiacin() {
        return niacin;
    }

    public void setNiacin(Float niacin) {
        this.niacin = niacin;
    }

    public Float getVe() {
        return ve;
    }

    public void setVe(Float ve) {
        this.ve = ve;
    }

    public Float getNa() {
        return na;
    }

    public void setNa(Float na) {
        this.na = na;
    }

    public Float getCa() {
        return ca;
    }

    public void setCa(Float ca) {
        this.ca = ca;
    }

    public Float getFe() {
        return fe;
    }

    public void setFe(Float fe) {
        this.fe = fe;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Float getVc() {
        return vc;
    }

    public void setVc(Float vc) {
        this.vc = vc;
    }

    public Float getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(Float cholesterol) {
        this.cholesterol = cholesterol;
    }

    public Long getService_id() {
        return service_id;
    }

    public void setService_id(Long service_id) {
        this.service_id = service_id;
    }

    public Float getWeight_of_one() {
        return weight_of_one;
    }

    public void setWeight_of_one(Float weight_of_one) {
        this.weight_of_one = weight_of_one;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

}
