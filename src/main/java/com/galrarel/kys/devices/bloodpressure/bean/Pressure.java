/*
 * Holds a live cuff-pressure frame and keeps its two pressure bytes apart until getPressure joins
 * them.
 */
package com.galrarel.kys.devices.bloodpressure.bean;

/**
 * 实时压力：FD FD FB 压力高字节 压力低字节 0D 0A，单位 mmHg。
 */
public class Pressure implements IBean {
    private Head head;
    private int pressureH;
    private int pressureL;

    @Override
    public Head getHead() {
        return head;
    }

    @Override
    public void setHead(Head head) {
        this.head = head;
    }

    @Override
    public void analysis(int[] msg) {
        pressureH = msg[3];
        pressureL = msg[4];
    }

    public int getPressure() {
        // Shifts the high byte up eight bits and ORs in the low one, so bytes 0x01 and 0x2C give
        // (1 << 8) | 44 = 300.
        return (pressureH << 8) | pressureL;
    }

    public String getPressureHL() {
        return getPressure() + "mmHg";
    }
}
