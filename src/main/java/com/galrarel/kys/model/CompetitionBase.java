/*
 * Adds a number, a percent, a star value, an integral string and a nullable score to the list
 * payload of T inherited through ListModel.
 */
package com.galrarel.kys.model;

import com.google.gson.annotations.SerializedName;

public class CompetitionBase<T> extends ListModel<T> {
    private int number;
    /**
     * The annotation gives the JSON key; changing it breaks the mapping.
     */
    @SerializedName("percent")
    private double percent;
    private double star;
    /**
     * Held as a String, unlike the numeric fields around it, so nothing here parses it or does
     * arithmetic on it.
     */
    private String integral;
    /**
     * A boxed Float, so it stays null when never set, while number, percent and star default to
     * zero.
     */
    private Float score;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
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
