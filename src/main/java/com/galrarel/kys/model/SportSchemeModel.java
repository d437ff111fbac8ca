/*
 * Holds one sport plan as six Strings: date, description, sport_frequency, sport_mode, sport_time
 * and sport_intensity, each with a plain getter and setter.
 */
package com.galrarel.kys.model;

public class SportSchemeModel {

    /**
     * Frequency, time and intensity are kept as text, so no unit or range is checked here. An
     * unset field reads back as null.
     */
    private String date;
    private String description;
    private String sport_frequency;
    private String sport_mode;
    private String sport_time;
    private String sport_intensity;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSport_mode() {
        return sport_mode;
    }

    public void setSport_mode(String sport_mode) {
        this.sport_mode = sport_mode;
    }

    public String getSport_time() {
        return sport_time;
    }

    public void setSport_time(String sport_time) {
        this.sport_time = sport_time;
    }

    public String getSport_intensity() {
        return sport_intensity;
    }

    public void setSport_intensity(String sport_intensity) {
        this.sport_intensity = sport_intensity;
    }

    public String getSport_frequency() {
        return sport_frequency;
    }

    public void setSport_frequency(String sport_frequency) {
        this.sport_frequency = sport_frequency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
