/*
 * Holds one training plan as eight Strings: date, tips, training_mode, training_week_day,
 * training_day_times, training_times_group, training_group_number and training_tip, each with a
 * plain getter and setter.
 */
package com.galrarel.kys.model;

public class TrainingSchemeModel {

    /**
     * Every field is a String, counts included, so nothing here parses, range-checks or converts a
     * value; an unset field reads back as null.
     */
    private String date;
    /**
     * tips and training_tip are separate fields with their own accessors, and neither is derived
     * from the other.
     */
    private String tips;
    private String training_mode;
    private String training_week_day;
    private String training_day_times;
    private String training_times_group;
    private String training_group_number;
    private String training_tip;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTraining_mode() {
        return training_mode;
    }

    public void setTraining_mode(String training_mode) {
        this.training_mode = training_mode;
    }

    public String getTraining_tip() {
        return training_tip;
    }

    public void setTraining_tip(String training_tip) {
        this.training_tip = training_tip;
    }

    public String getTraining_group_number() {
        return training_group_number;
    }

    public void setTraining_group_number(String training_group_number) {
        this.training_group_number = training_group_number;
    }

    public String getTraining_times_group() {
        return training_times_group;
    }

    public void setTraining_times_group(String training_times_group) {
        this.training_times_group = training_times_group;
    }

    public String getTraining_day_times() {
        return training_day_times;
    }

    public void setTraining_day_times(String training_day_times) {
        this.training_day_times = training_day_times;
    }

    public String getTraining_week_day() {
        return training_week_day;
    }

    public void setTraining_week_day(String training_week_day) {
        this.training_week_day = training_week_day;
    }
}
