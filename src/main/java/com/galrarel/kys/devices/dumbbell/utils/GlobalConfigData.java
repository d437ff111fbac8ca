/*
 * Holds shared constants: connection-state codes, the GATT service, read and write characteristic
 * UUIDs, the descriptor UUID, and the host, port and path for an upload endpoint. Nothing here is
 * computed; callers read these values directly.
 */
package com.galrarel.kys.devices.dumbbell.utils;

/**
 * 全局数据信息
 */
public class GlobalConfigData {

    /********************************
     * 蓝牙状态
     ************************/
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public final static String SERVICE_UUID_KEY_DATA = "0000fff0-0000-1000-8000-00805f9b34fb";
    public final static String READ_UUID_KEY_DATA = "0000fff7-0000-1000-8000-00805f9b34fb";
    public final static String WRITE_CMD_UUID_KEY_DATA = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * 0x2902 is the standard Bluetooth Client Characteristic Configuration descriptor, which a
     * client writes to turn on notifications for a characteristic.
     */
    public final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * 信息上传后台的服务器地址
     */
    public final static String PX_PROD_FD_SERVER = "203.0.113.31";
    public final static int PX_PROD_FD_SERVER_PORT = 8080;
    public final static String PX_PROD_INFO_URL = "/FTDiscuz/product_info_post";
}
