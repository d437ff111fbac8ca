package com.galrarel.common.utils;

import android.bluetooth.BluetoothDevice;

/**
 * Pairing with classic Bluetooth devices.
 */
public class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * Starts pairing; the result arrives as ACTION_BOND_STATE_CHANGED.
     */
    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    /**
     * Answers a pairing request with the device's PIN and confirms it.
     */
    public static boolean autoBond(BluetoothDevice device, String pin) {
        boolean result = device.setPin(pin.getBytes());
        try {
            device.setPairingConfirmation(true);
        } catch (SecurityException e) {
            LogUtils.e("pairing confirmation: " + e.getMessage());
        }
        return result;
    }
}
