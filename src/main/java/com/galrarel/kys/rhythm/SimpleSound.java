/*
 * An immutable group of a name and two sound values. high and low are fixed in the constructor,
 * since the class has no setters.
 */
package com.galrarel.kys.rhythm;

/**
 * 简单声音组：一个名称，配一个高音（强拍）和一个低音（弱拍）
 */
public class SimpleSound {
    private String name;
    private int high;
    private int low;

    public SimpleSound(String name, int high, int low) {
        this.name = name;
        this.high = high;
        this.low = low;
    }

    public String getName() {
        return name;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }
}
