package com.galrarel.kys.model;

/**
 * One row of the monitor overview: the measurement type (1 to 9), its name and icon, and the date
 * of its latest reading.
 */
public class MonitorModel {
    private int type;
    private String name;
    private int iconId;
    private String latestDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(String latestDate) {
        this.latestDate = latestDate;
    }
}
