package com.galrarel.kys.devices.dumbbell;

/**
 * Callers pass 0 on success, 101 without BLE, and 102 without an adapter.
 */
public interface InitListener {
	/**
	 * init device, if ret is zero,means init success
	 */
	void onInit(int ret);
}
