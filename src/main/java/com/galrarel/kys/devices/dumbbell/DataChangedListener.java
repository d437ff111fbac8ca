/*
 * Callback receiving an array of float sensor values as data arrives.
 */
package com.galrarel.kys.devices.dumbbell;

/**
 * 哑铃数据发生变化
 */
public interface DataChangedListener {

    public void onDataChanged(float[] values);

}
