/*
 * Holds b_, l_ and d_ calorie and weight figures, oil and salt weights, and a month_list of
 * per-day calorie entries. All are plain values with accessors and no logic.
 */
package com.galrarel.kys.model;

import java.util.List;

public class MealStatisticModel {
    /**
     * The eight float totals start at 0 when never set, so a zero may mean either a real zero or a
     * value that was never supplied.
     */
    private float b_cal;
    private float l_cal;
    private float d_cal;
    private float b_weight;
    private float l_weight;
    private float d_weight;
    private float oil_weight;
    private float salt_weight;
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it affect
     * this model.
     */
    private List<MonthListBean> month_list;

    public float getB_cal() {
        return b_cal;
    }

    public void setB_cal(float b_cal) {
        this.b_cal = b_cal;
    }

    public float getD_cal() {
        return d_cal;
    }

    public void setD_cal(float d_cal) {
        this.d_cal = d_cal;
    }

    public float getB_weight() {
        return b_weight;
    }

    public void setB_weight(float b_weight) {
        this.b_weight = b_weight;
    }

    public float getD_weight() {
        return d_weight;
    }

    public void setD_weight(float d_weight) {
        this.d_weight = d_weight;
    }

    public float getL_cal() {
        return l_cal;
    }

    public void setL_cal(float l_cal) {
        this.l_cal = l_cal;
    }

    public float getOil_weight() {
        return oil_weight;
    }

    public void setOil_weight(float oil_weight) {
        this.oil_weight = oil_weight;
    }

    public float getSalt_weight() {
        return salt_weight;
    }

    public void setSalt_weight(float salt_weight) {
        this.salt_weight = salt_weight;
    }

    public float getL_weight() {
        return l_weight;
    }

    public void setL_weight(float l_weight) {
        this.l_weight = l_weight;
    }

    public List<MonthListBean> getMonth_list() {
        return month_list;
    }

    public void setMonth_list(List<MonthListBean> month_list) {
        this.month_list = month_list;
    }

    /**
     * One month_list entry: day is a String that is never parsed here, and cal is a float that
     * defaults to 0.
     */
    public static class MonthListBean {
        private String day;
        private float cal;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public float getCal() {
            return cal;
        }

        public void setCal(float cal) {
            this.cal = cal;
        }
    }
}
