/*
 * Callbacks from BluetoothService for a discovery round: start, found and connected devices, and
 * the round's end.
 */
package com.galrarel.kys.devices;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryListener {

	void onDiscoveryDevice(BluetoothDevice device);

	void onDiscoveryStart();

	void onDiscoveryFinished(boolean isConnected);

	void onParingRequest(BluetoothDevice device);

	boolean onActionFound(BluetoothDevice device);
}
