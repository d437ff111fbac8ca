/*
 * Turns signed Java bytes into their 0..255 values, so the byte 0xFD reads as 253 instead of -3.
 */
package com.galrarel.kys.devices.bloodpressure.utils;

public class CodeFormat {

    /**
     * 字节转无符号整数，取前 length 个字节
     */
    public static int[] toUnsignedInts(byte[] src, int length) {
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = src[i] & 0xFF;
        }
        return result;
    }
}
