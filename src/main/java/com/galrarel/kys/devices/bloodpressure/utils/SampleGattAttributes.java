/*
 * UUID strings for a Bluetooth LE service, its notify and write characteristics, and the standard
 * client characteristic configuration descriptor.
 */
package com.galrarel.kys.devices.bloodpressure.utils;

public class SampleGattAttributes {
    public static final String SERVICE_UU  = "0000FFF0-0000-1000-8000-00805F9B34FB";
    public static final String NOTIFY_UU   = "0000FFF1-0000-1000-8000-00805F9B34FB";
    public static final String WRITE_UU    = "0000FFF2-0000-1000-8000-00805F9B34FB";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
