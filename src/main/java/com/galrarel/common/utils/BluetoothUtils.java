package com.galrarel.common.utils;

import android.bluetooth.BluetoothDevice;

/**
 * Pairing with classic Bluetooth devices.
 */
public class BluetoothUtils {

    /** The device that createBond was last asked to pair; autoBond answers only its requests. */
    private static String bondingAddress;

    private BluetoothUtils() {
    }

    /**
     * Starts pairing; the result arrives as ACTION_BOND_STATE_CHANGED.
     */
    public static boolean createBond(BluetoothDevice device) {
        bondingAddress = device.getAddress();
        return device.createBond();
    }

    /**
     * Answers a pairing request with the device's PIN and confirms it, if createBond asked to pair
     * that device; another device's request is left to the system.
     */
    public static boolean autoBond(BluetoothDevice device, String pin) {
        if (!device.getAddress().equals(bondingAddress)) {
            return false;
        }
        boolean result = device.setPin(pin.getBytes());
        try {
            device.setPairingConfirmation(true);
        } catch (SecurityException e) {
            LogUtils.e("pairing confirmation: " + e.getMessage());
        }
        return result;
    }
}
