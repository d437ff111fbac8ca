/*
 * Callback interface receiving an integer connection state on each change.
 */
package com.galrarel.kys.devices.dumbbell;

public interface ConnectStateListener {
	
	public void onConnectStateChange(int state);

}
