/*
 * Static helpers that convert between byte arrays, hex strings, characters and big-endian
 * integers, and check a packet's checksum. Apart from hexStringToByte calling toByte, the methods
 * do not call one another. bytesToLong reuses a single static 32-byte ByteBuffer across calls.
 */
package com.yk.sport.utils;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public class ByteUtils {
    private static ByteBuffer buffer = ByteBuffer.allocate(32);
    private static int random;

    /***
     * 合并数组
     *
     * @return 合并后的数组
     */
    public static byte[] concat2(byte[]  list1, byte[]  list2) {
        // When one side is null, the other array itself is returned, not a copy; both null gives
        // null.
        if (list2 == null) {
            return list1;
        }
        if (list1 == null) {
            return list2;
        }
        int list1Len = list1.length;
        int list2Len = list2.length;
        byte[] concatBytes =(byte[]) Array.newInstance(list1.getClass().getComponentType(),
                list1Len + list2Len);
        System.arraycopy(list1, 0, concatBytes, 0, list1Len);
        System.arraycopy(list2, 0, concatBytes, list1Len, list2Len);
        return concatBytes;
    }


    /**
     * The result has exactly length bytes, so a non-empty copy fits only when destPos is 0.
     */
    public static byte[] cutByte(byte[] sour, int souPos, int destPos, int length) {
        byte[] tmp = new byte[length];
        System.arraycopy(sour, souPos, tmp, destPos, length);
        return tmp;
    }

    /**
     * The packet is valid when the low byte of the sum of all bytes but the last equals the last
     * byte, the first byte is 0x87 and the second equals length-2. For example, {0x87, 0x02, 0x05,
     * 0x8E} passes because 0x87+0x02+0x05 = 0x8E.
     */
    public static boolean checkData(byte[] data) {
        int length = data.length;
        int sum = 0;
        for (int i=0;i< length-1;i++) {
            sum+=(data[i]&0xff);
        }
        if ((sum&0xff) == (data[length-1]&0xff) && data[0] == (byte)0x87 && data[1] == length-2) {
            return true;
        } else {
            return false;
        }
    }

    public static String bytetoString(byte[] data2){
        String str ="";
        for (byte a : data2){
            // The byte is sign-extended, so 0x80–0xFF become chars U+FF80–U+FFFF.
            str=str+(char)a;
        }
        return str;
    }



    public static String toHexString(byte[] task) {
            String str = "";
            if (task == null || task.length < 1) {
                return str;
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < task.length; i++) {
                    // Single-digit values get a leading zero, so {0x0A, 0xFF} gives "0AFF".
                    if ((task[i] & 0xFF) < 0x10)
                        sb.append("0");
                    sb.append(Integer.toHexString(task[i] & 0xFF));
                }
                return sb.toString().toUpperCase();
            }
        }
    public static String hexString(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        // Removes only leading zeros: "000A1" becomes "A1" and "000" becomes an empty string.
        return hex.replaceAll("^(0+)", "");
    }

    public static String toHexStr(byte[] bytes) {
        String str = "";
        if (bytes == null || bytes.length < 1) {
            return str;
        } else {
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(aByte & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
            }
            return sb.toString().toUpperCase();
        }
    }



    /**
     * 将long的低32位按高位在前写入长度为8的字节数组的后4个字节，前4个字节为0
      */
    public static byte[] long2Bytes(long value) {
        byte[] buffer = new byte[8];
        // For i = 4..7 the shifts are 24, 16, 8 and 0, so 0x12345678 gives 00 00 00 00 12 34 56
        // 78.
        for (int i = 4; i < buffer.length; i++) {
            int offset = 64 - (i + 1) * 8;
            buffer[i] = (byte) ((value >> offset) & 0xFF);
        }
        return buffer;
    }


    /**
     * 将int数值转成byte数组(高位在前，低位在后)
     *
     * @param value
     *            int数值
     * @return byte数组
     */
    public static byte[] intToByteArray(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value >> 24 & 0xFF);
        src[1] = (byte) (value >> 16 & 0xFF);
        src[2] = (byte) (value >> 8 & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;

    }


    /**
     * 将字节数组的前8个字节(高位在前)转成一个long型整数
     */
    public static long bytes2Long(byte[] buffer) {
        long values = 0;
        // Needs at least 8 bytes; any bytes after the eighth are ignored.
        for (int i = 0; i < 8; i++) {
            values <<= 8;
            values |= (buffer[i] & 0xff);
        }
        return values;
    }

    /**
     * ByteBuffer reads big-endian by default. b must hold 8 to 32 bytes: fewer underflows on
     * getLong, more overflows the shared buffer, and only the first 8 are read.
     */
    public static long bytesToLong(byte[] b) {
        buffer.clear();
        buffer.put(b, 0, b.length);
        buffer.flip();// need flip
        return buffer.getLong();
    }

    public static byte[] hexStringToByte(String hex) {
        // An odd trailing character is dropped, so "1F3" yields the single byte 0x1F.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static int toByte(char c) {
        // Only 0-9 and uppercase A-F map to 0-15; any other char, lowercase included, gives -1.
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }




}
