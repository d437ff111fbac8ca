package com.galrarel.kys.model;

import java.io.Serializable;

/**
 * One alarm ringtone of the system list: its title and its row in the RingtoneManager cursor.
 * Serializable so it can go back to the caller as the "music" result extra.
 */
public class MusicItemModel implements Serializable {

    private String name;
    private int index;

    public MusicItemModel(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
