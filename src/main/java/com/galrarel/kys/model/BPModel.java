/*
 * Carries a list payload of T, inherited through ListModel as BaseModel<List<T>>, together with
 * six double bounds: a low and a high value each for systolic, diastolic and heart.
 */
package com.galrarel.kys.model;

public class BPModel<T> extends ListModel<T> {
    /**
     * All six bounds are primitives that start at 0.0 and stay there if never set, so a zero read
     * back from these getters cannot be told apart from an unset bound.
     */
    private double low_systolic;
    private double low_diastolic;
    private double low_heart;
    private double high_systolic;
    private double high_diastolic;
    private double high_heart;

    public double getLow_systolic() {
        return low_systolic;
    }

    public void setLow_systolic(double low_systolic) {
        this.low_systolic = low_systolic;
    }

    public double getLow_diastolic() {
        return low_diastolic;
    }

    public void setLow_diastolic(double low_diastolic) {
        this.low_diastolic = low_diastolic;
    }

    public double getLow_heart() {
        return low_heart;
    }

    public void setLow_heart(double low_heart) {
        this.low_heart = low_heart;
    }

    public double getHigh_systolic() {
        return high_systolic;
    }

    public void setHigh_systolic(double high_systolic) {
        this.high_systolic = high_systolic;
    }

    public double getHigh_diastolic() {
        return high_diastolic;
    }

    public void setHigh_diastolic(double high_diastolic) {
        this.high_diastolic = high_diastolic;
    }

    public double getHigh_heart() {
        return high_heart;
    }

    public void setHigh_heart(double high_heart) {
        this.high_heart = high_heart;
    }
}
