package com.galrarel.kys.devices.bloodpressure;

/**
 * 初始化监听器
 */
public interface InitListener {
    /**
     *
     * @param errorCode 初始化返回错误,定义在{@link ErrorCode}
     */
    void onInit(int errorCode);
}
