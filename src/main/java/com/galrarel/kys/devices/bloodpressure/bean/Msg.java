/*
 * A frame that carries only a header: the type set through setHead is all it holds, so analysis
 * reads nothing.
 */
package com.galrarel.kys.devices.bloodpressure.bean;

/**
 * 常规消息：FD FD 06 0D 0A（开始测量应答），FD FD 07 ... 0D 0A（关闭测量）。只有包头。
 */
public class Msg implements IBean {
    private Head head;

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
    }
}
