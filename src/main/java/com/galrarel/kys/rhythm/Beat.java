package com.galrarel.kys.rhythm;

/**
 * 节奏中的一个声部：一个声音，和每一拍是否发声的值（大于0发声）
 */
public class Beat {
    private int sound;
    /**
     * Never empty: the players index it with count % getLength(). An unset track is one silent step.
     */
    private int[] values = new int[]{0};
    /**
     * 1 普通声部；2 拉伸声部（按节奏长度与声部长度之比放慢）
     */
    private int type = 1;

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getLength() {
        return values.length;
    }

    public int getType() {
        return type;
    }
}
