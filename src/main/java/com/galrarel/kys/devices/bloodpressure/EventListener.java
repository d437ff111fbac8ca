package com.galrarel.kys.devices.bloodpressure;

/**
 * 错误信息监听器
 */
public interface EventListener {

    /**
     * 获取错误回调
     * 错误和取值定义在{@link ErrorCode}
     *
     * @param error 错误信息和取值定义在{@link ErrorCode}
     */
    void onError(int error);

    /**
     * 获取消息回调
     * @param eventId {@link BpHelper#MSG_DISCOVERY_DEVICE}
     *                {@link BpHelper#MSG_CONNECTING_DEVICE}
     *                {@link BpHelper#MSG_CONNECTED_DEVICE}
     * @param message 事件消息
     */
    void onMessage(int eventId, String message);

}
