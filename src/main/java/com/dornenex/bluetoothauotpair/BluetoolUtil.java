package com.dornenex.bluetoothauotpair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth state shared by the auto-pair screens and services.
 */
public class BluetoolUtil {
    /** The default adapter, set by the screen that starts. */
    public static BluetoothAdapter mBluetoothAdapter;
    /** The device the scan service last connected to. */
    public static BluetoothDevice lastDevice;
    /** The connection to the scale, owned by TimeService. */
    public static BluetoothChatService mChatService;
}
