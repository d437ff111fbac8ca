package com.galrarel.kys.event;

/**
 * Posted on EventBus after a reading of one measurement type was saved; type is the monitor type
 * (1 to 9) and date the reading's day, "yyyy-MM-dd".
 */
public class AddItemEvent {
    private int type;
    private String date;

    public AddItemEvent(int type, String date) {
        this.type = type;
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
