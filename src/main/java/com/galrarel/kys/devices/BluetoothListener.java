/*
 * Callbacks through which BluetoothService reports connection, disconnection, errors and received
 * bytes.
 */
package com.galrarel.kys.devices;

public interface BluetoothListener {
	void onConnect();

	void onClose();

	void onError(int state, String message);

	void onReceive(byte[] datas, int size);
}
