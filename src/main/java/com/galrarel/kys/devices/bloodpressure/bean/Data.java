/*
 * Holds one measurement result frame. analysis reads systolic, diastolic and pulse from indexes 3
 * to 5 of the unsigned frame values, which follow the type byte at index 2.
 */
package com.galrarel.kys.devices.bloodpressure.bean;

/**
 * 测量结果：FD FD FC 收缩压 舒张压 脉搏 0D 0A。
 */
public class Data implements IBean {
    private Head head;
    private int sys;
    private int dia;
    private int pul;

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
        // msg must hold at least six values, or this throws ArrayIndexOutOfBoundsException.
        sys = msg[3];
        dia = msg[4];
        pul = msg[5];
    }

    public int getSys() {
        return sys;
    }

    public int getDia() {
        return dia;
    }

    public int getPul() {
        return pul;
    }
}
