/*
 * Builds outgoing command frames. Each method fills a fresh 0xFF-padded array with a 0x01 start
 * byte, a two-byte length, a command byte and its parameters, then setSUM2 writes the checksum
 * into the last byte. The length equals the array size minus four (start, length and checksum
 * bytes), for example 12 − 4 = 8.
 */
package com.galrarel.kys.devices.bodecoder;

public class DataPackageWrite {
    /**
     * Checksum here is 0x01 + 0x00 + 0x01 + 0x31 = 0x33, the final byte.
     */
    public static byte[] testingDeviceInfo() {
        byte[] result = getByte(5, (byte) 0xFF);
        result[0] = 0x01;
        result[1] = 0x00;
        result[2] = 0x01;
        result[3] = (byte) 0x31;
        setSUM2(result);
        return result;
    }

    /**
     * Each int is cast to its low 8 bits only; byte 10 is left as 0xFF padding.
     */
    public static byte[] modificationTime(int year, int month, int day, int hour, int min, int second) {
        byte[] result = getByte(12, (byte) 0xFF);
        result[0] = 0x01;
        result[1] = 0x00;
        result[2] = 0x08;
        result[3] = (byte) 0x11;
        result[4] = (byte) year;
        result[5] = (byte) month;
        result[6] = (byte) day;
        result[7] = (byte) hour;
        result[8] = (byte) min;
        result[9] = (byte) second;
        setSUM2(result);
        return result;
    }

    /**
     * Any firstFlag other than 'E' sends 0x57 and any secondFlag other than 'M' sends 0x45; bytes
     * 4, 5, 7 and 12–32 stay 0xFF.
     */
    public static byte[] bodyEL(char firstFlag, char secondFlag, int code, int value) {
        byte[] result = getByte(34, (byte) 0xFF);
        result[0] = 0x01;
        result[1] = 0x00;
        result[2] = 0x1E;
        result[3] = 0x12;
        result[6] = (byte) (firstFlag == 'E' ? 0x45 : 0x57);
        result[8] = (byte) (secondFlag == 'M' ? 0x4D : 0x45);
        result[9] = (byte) code;
        // Little-endian split: value 1000 (0x03E8) gives byte 10 = 0xE8 and byte 11 = 0x03.
        result[10] = (byte) (value & 0xFF); // low byte
        result[11] = (byte) ((value >> 8) & 0xFF); // high byte
        setSUM2(result);
        return result;
    }

    public static byte[] connectPole() {
        byte[] result = getByte(5, (byte) 0xFF);
        result[0] = 0x01;
        result[1] = 0x00;
        result[2] = 0x01;
        result[3] = (byte) 0x2C;
        setSUM2(result);
        return result;
    }

    public static byte[] testingBIA() {
        byte[] result = getByte(5, (byte) 0xFF);
        result[0] = 0x01;
        result[1] = 0x00;
        result[2] = 0x01;
        result[3] = (byte) 0x05;
        setSUM2(result);
        return result;
    }

    public static byte[] testingExit() {
        byte[] result = getByte(5, (byte) 0xFF);
        result[0] = 0x01;
        result[1] = 0x00;
        result[2] = 0x01;
        result[3] = (byte) 0x11;
        setSUM2(result);
        return result;
    }

    /**
     * Every byte starts as 0xFF, so positions a command leaves unset go out as 0xFF.
     */
    private static byte[] getByte(int length, byte value) {
        byte[] strArr = new byte[length];
        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = value;
        }
        return strArr;
    }

    // Writes the low byte of the sum of all preceding bytes into the last byte.
    private static void setSUM2(final byte[] array) {
        // The sum may exceed 255; only its low byte is kept, and the old last byte is excluded.
        if (array != null && array.length > 0) {
            int sum2 = 0;
            for (int i = 0; i < array.length-1; i++) {
                sum2 += (array[i] & 0xFF);
            }
            array[array.length-1] = (byte) (sum2 & 0xFF);
        }
    }

    /**
     * Computes 0x01 + 0x10 + 0x33 + 0x67 = 0xAB into the last byte, then discards the array.
     */
    public static void main(String[] args) {
        setSUM2(new byte[] {0x01, 0x10, 0x33, 0x67, (byte) 0x00});
    }
}
