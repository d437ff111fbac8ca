package com.galrarel.kys.devices.bloodpressure.bean;

/**
 * 包头：两个 0xFD 起始字节之后的类型字节（0x06 应答，0x07 关闭测量，0xFB 实时压力，0xFC 测量结果，0xFD 错误）。
 */
public class Head {
    private int type;

    public void analysis(int[] msg) {
        if (msg.length > 2) {
            type = msg[2];
        }
    }

    public int getType() {
        return type;
    }
}
