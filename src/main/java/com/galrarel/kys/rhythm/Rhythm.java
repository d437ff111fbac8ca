/*
 * Holds a rhythm's id, title, length and beat count, plus a fixed array of BEAT_COUNT tracks
 * created in the constructor.
 */
package com.galrarel.kys.rhythm;

/**
 * 节奏：长度（拍子数）、大拍数和若干声部
 */
public class Rhythm {
    /**
     * Presets fill up to four tracks (Funky drummer uses all four).
     */
    private static final int BEAT_COUNT = 4;

    private int id;
    private String title;
    private int length;
    private int beat;
    private Beat[] beats;

    public Rhythm() {
        // Every slot gets a fresh Beat, so getBeats never contains null and an unused track is a
        // single silent step. There is no setter for the array, so callers fill the tracks in
        // place.
        beats = new Beat[BEAT_COUNT];
        for (int i = 0; i < beats.length; i++) {
            beats[i] = new Beat();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLength() {
        return length;
    }

    /**
     * length and beat are not checked, and nothing here ties length to the tracks' own lengths.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public int getBeat() {
        return beat;
    }

    public void setBeat(int beat) {
        this.beat = beat;
    }

    public Beat[] getBeats() {
        return beats;
    }
}
