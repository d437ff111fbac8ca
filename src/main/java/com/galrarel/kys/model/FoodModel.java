/*
 * Extends FoodComponentBean with an int count. The constructor copies each listed field of a given
 * bean into a new instance, and getGoodUnits turns the units string into a display label.
 */
package com.galrarel.kys.model;

import com.galrarel.kys.db.food.dao.FoodComponentBean;

public class FoodModel extends FoodComponentBean{
    /**
     * Not taken from the source bean; it starts at 0 until setCount is called.
     */
    private int count;

    /**
     * A field added to FoodComponentBean needs its own line here, or the copy keeps that field's
     * default value.
     */
    public FoodModel(FoodComponentBean bean){
        setId(bean.getId());
        setName(bean.getName());
        setEdible(bean.getEdible());
        setKcal(bean.getKcal());
        setWater(bean.getWater());
        setProtein(bean.getProtein());
        setFat(bean.getFat());
        setFibre(bean.getFibre());
        setCarbohydrate(bean.getCarbohydrate());
        setVa(bean.getVa());
        setVb1(bean.getVb1());
        setVb2(bean.getVb2());
        setNiacin(bean.getNiacin());
        setVe(bean.getVe());
        setNa(bean.getNa());
        setCa(bean.getCa());
        setFe(bean.getFe());
        setType(bean.getType());
        setVc(bean.getVc());
        setCholesterol(bean.getCholesterol());

        setService_id(bean.getService_id());
        setWeight_of_one(bean.getWeight_of_one());
        setUnits(bean.getUnits());
        setPicture(bean.getPicture());
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // Chinese display name for "g" and "ml"; other units are returned unchanged
    public String getGoodUnits(){
        // getUnits() must not be null here. Lowercasing lets "G" or "ML" match too, while the
        // default branch returns the original text with its casing unchanged.
        switch (getUnits().toLowerCase()){
            case "g":
                return "克";
            case "ml":
                return "毫升";
            default:
                return getUnits();
        }
    }
}
