package com.galrarel.kys.devices.bloodpressure.bean;

/**
 * 血压计数据包。帧格式：FD FD 类型 数据... 0D 0A，msg 为帧的无符号字节。
 */
public interface IBean {

    Head getHead();

    void setHead(Head head);

    /**
     * 解析数据包
     *
     * @param msg 帧的无符号字节
     */
    void analysis(int[] msg);
}
