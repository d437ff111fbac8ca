package com.galrarel.kys.model;

import com.google.gson.annotations.SerializedName;

public class CompetitionBase<T> extends ListModel<T> {
    private int number;
    /**
     * The JSON key is "percent" while the field and accessors say fmmt. Renaming the field keeps
     * the mapping; changing the annotation breaks it.
     */
    @SerializedName("percent")
    private double fmmt;
    private double star;
    private String integral;
    /**
     * Boxed Float, so a score that was never set stays null rather than 0.
     */
    private Float score;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getFmmt() {
        return fmmt;
    }

    public void setFmmt(double fmmt) {
        this.fmmt = fmmt;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }
}
