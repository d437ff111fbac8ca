/*
 * Integer codes reported through InitListener.onInit and EventListener.onError: zero for success,
 * negative for failures, and 100 upward for closed-link and discovery events.
 */
package com.galrarel.kys.devices.bloodpressure;

public class ErrorCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 未知错误
     */
    public static final int ERROR_FAIL = -1;
    /**
     * 不支持该特性
     */
    public static final int ERROR_NOT_SUPPORT = -2;
    /**
     * 连接失败
     */
    public static final int ERROR_CONNECT_FAILURE = -3;
    /**
     * 连接关闭
     */
    public static final int ERROR_CLOSE = 100;

    /**
     * 设备未发现
     */
    public static final int ERROR_NOT_DISCOVERY_DEVICE = 101;
}
