package com.galrarel.kys.devices.bloodpressure;

import com.galrarel.kys.devices.bloodpressure.bean.Data;
import com.galrarel.kys.devices.bloodpressure.bean.IBean;
import com.galrarel.kys.devices.bloodpressure.bean.Pressure;

/**
 * 测量监听器
 */
public interface OnMeasureListener {
    /**
     * 测量指令消息
     *
     * @param bean
     */
    void onMeasureMsg(IBean bean);

    /**
     * 实时压力
     *
     * @param bean
     */
    void onMeasurePressure(Pressure bean);

    /**
     * 测量结果
     *
     * @param data
     */
    void onMeasureResult(Data data);

    /**
     * 测量错误
     *
     * @param bean
     */
    void OnMeasureError(com.galrarel.kys.devices.bloodpressure.bean.Error bean);

}
