/*
 * Holds one grip plan as eight Strings: date, grip_tip, grip_mode, grip_week_day, grip_day_times,
 * grip_times_group, grip_group_number and tips, each with a plain getter and setter.
 */
package com.galrarel.kys.model;

public class GripSchemeModel {

    /**
     * Every field is a String, counts included, so nothing here parses, range-checks or converts a
     * value; a field left unset reads back as null.
     */
    private String date;
    private String grip_tip;
    private String grip_mode;
    private String grip_week_day;
    private String grip_day_times;
    private String grip_times_group;
    /**
     * Kept apart from grip_tip: each has its own getter and setter, and neither is derived from
     * the other.
     */
    private String tips;
    private String grip_group_number;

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

    public String getGrip_mode() {
        return grip_mode;
    }

    public void setGrip_mode(String grip_mode) {
        this.grip_mode = grip_mode;
    }

    public String getGrip_tip() {
        return grip_tip;
    }

    public void setGrip_tip(String grip_tip) {
        this.grip_tip = grip_tip;
    }

    public String getGrip_group_number() {
        return grip_group_number;
    }

    public void setGrip_group_number(String grip_group_number) {
        this.grip_group_number = grip_group_number;
    }

    public String getGrip_times_group() {
        return grip_times_group;
    }

    public void setGrip_times_group(String grip_times_group) {
        this.grip_times_group = grip_times_group;
    }

    public String getGrip_day_times() {
        return grip_day_times;
    }

    public void setGrip_day_times(String grip_day_times) {
        this.grip_day_times = grip_day_times;
    }

    public String getGrip_week_day() {
        return grip_week_day;
    }

    public void setGrip_week_day(String grip_week_day) {
        this.grip_week_day = grip_week_day;
    }
}
