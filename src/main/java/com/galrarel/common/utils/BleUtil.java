package com.galrarel.common.utils;

/**
 * Reads a BLE advertisement (length, type, data structures).
 */
public class BleUtil {

    private BleUtil() {
    }

    /**
     * Finds the local name (type 0x09 complete, or 0x08 shortened) in an advertisement.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] advertisedData) {
        String name = null;
        int i = 0;
        while (advertisedData != null && i < advertisedData.length) {
            int length = advertisedData[i] & 0xFF;
            if (length == 0 || i + length >= advertisedData.length) {
                break;
            }
            int type = advertisedData[i + 1] & 0xFF;
            if (type == 0x09 || type == 0x08) {
                name = new String(advertisedData, i + 2, length - 1).trim();
            }
            i += length + 1;
        }
        return new BleAdvertisedData(name);
    }

    public static class BleAdvertisedData {
        private final String name;

        BleAdvertisedData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
