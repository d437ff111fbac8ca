/*
 * Holds an error frame of the blood-pressure monitor. analysis takes the error code from index 3,
 * the value right after the type byte.
 */
package com.galrarel.kys.devices.bloodpressure.bean;

/**
 * 错误：FD FD FD 错误码 0D 0A。
 */
public class Error implements IBean {
    private Head head;
    private int error;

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
        // A frame with fewer than four values throws ArrayIndexOutOfBoundsException here.
        error = msg[3];
    }

    public int getError() {
        return error;
    }
}
