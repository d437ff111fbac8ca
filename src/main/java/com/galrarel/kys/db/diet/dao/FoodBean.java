/*
 * A row of the food table: an autoincrement id, a meal_id kept by value with no foreign key in the
 * table, and a units string.
 */
package com.galrarel.kys.db.diet.dao;

/**
 * Entity mapped to table "food".
 */
public class FoodBean {

    private Long id;
    private Long meal_id;
    private String units;

    public FoodBean() {
    }

    public FoodBean(Long id) {
        this.id = id;
    }

    /**
     * Full constructor in column order; FoodBeanDao.readEntity calls it with each cursor column,
     * passing null where the column is NULL.
     */
    public FoodBean(Long id, Long meal_id, String units) {
        this.id = id;
        this.meal_id = meal_id;
        this.units = units;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(Long meal_id) {
        this.meal_id = meal_id;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

}
