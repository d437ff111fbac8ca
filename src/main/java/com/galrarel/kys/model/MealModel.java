/*
 * Holds calorie totals read from in_cal and out_cal, along with fat, water, protein and other
 * figures. It also holds four MealBean lists, which getMeals picks by an int code and hasAdd
 * checks for content.
 */
package com.galrarel.kys.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MealModel {
    /**
     * Gson maps JSON "in_cal" to calIn and "out_cal" to calOut; unannotated fields use their own
     * names under Gson's default naming.
     */
    @SerializedName("in_cal")
    private float calIn;
    @SerializedName("out_cal")
    private float calOut;
    private float fat;
    private float water;
    private float protein;
    private float other;

    private List<MealBean> breakfast;
    private List<MealBean> lunch;
    private List<MealBean> dinner;
    private List<MealBean> add;

    /**
     * Returns the stored float widened to double, while getCalOut and the other getters return
     * float.
     */
    public double getCalIn() {
        return calIn;
    }

    public void setCalIn(float calIn) {
        this.calIn = calIn;
    }

    public float getCalOut() {
        return calOut;
    }

    public void setCalOut(float calOut) {
        this.calOut = calOut;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public float getProtein() {
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public float getOther() {
        return other;
    }

    public void setOther(float other) {
        this.other = other;
    }

    public List<MealBean> getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(List<MealBean> breakfast) {
        this.breakfast = breakfast;
    }

    public List<MealBean> getLunch() {
        return lunch;
    }

    public void setLunch(List<MealBean> lunch) {
        this.lunch = lunch;
    }

    public List<MealBean> getDinner() {
        return dinner;
    }

    public void setDinner(List<MealBean> dinner) {
        this.dinner = dinner;
    }

    public List<MealBean> getAdd() {
        return add;
    }

    public void setAdd(List<MealBean> add) {
        this.add = add;
    }

    // 1 = breakfast, 2 = lunch, 3 = dinner, 4 = extra meal
    public List<MealBean> getMeals(int type){
        // Any other code, such as 0 or 5, returns null. A list the JSON left out is also null, so
        // callers must check for null in both cases.
        switch (type){
            case 1:
                return getBreakfast();
            case 2:
                return getLunch();
            case 3:
                return getDinner();
            case 4:
                return getAdd();
            default:
                return null;
        }
    }

    /**
     * This is true when any of the four lists, not only add, is non-null and non-empty. For
     * example, breakfast with one item and the other three lists null gives true.
     */
    public boolean hasAdd() {
        return (breakfast != null && breakfast.size() != 0) || (lunch != null && lunch.size() != 0) || (dinner != null && dinner.size() != 0) || (add != null && add.size() != 0);
    }

    /**
     * Serializable, so one entry can be written with Java serialization. The JSON key
     * "total_enery" feeds totalKcal and "number" feeds amount.
     */
    public static class MealBean implements Serializable {
        private int id;
        private String name;
        /**
         * count is a float and amount an int. They are read from separate keys, and neither is
         * computed from the other.
         */
        private float count;
        @SerializedName("total_enery")
        private float totalKcal;
        @SerializedName("number")
        private int amount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getCount() {
            return count;
        }

        public void setCount(float count) {
            this.count = count;
        }

        public float getTotalKcal() {
            return totalKcal;
        }

        public void setTotalKcal(float totalKcal) {
            this.totalKcal = totalKcal;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
