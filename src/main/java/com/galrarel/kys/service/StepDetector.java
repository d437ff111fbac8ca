package com.galrarel.kys.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 计步检测：监听加速度传感器，每检测到一个加速度波峰算一步，通知StepListener
 */
public class StepDetector implements SensorEventListener {
	/**
	 * A peak counts as a step only above this magnitude (m/s², gravity is about 9.8).
	 */
	private static final float PEAK_THRESHOLD = 11.0f;
	/**
	 * After a step the magnitude must fall below this before the next peak counts.
	 */
	private static final float VALLEY_THRESHOLD = 9.0f;
	/**
	 * Two steps are at least 200 ms apart (event timestamps are in nanoseconds).
	 */
	private static final long MIN_STEP_INTERVAL = 200000000L;

	private StepListener stepListener;
	private float lastMagnitude = 0f;
	private boolean rising = false;
	private boolean armed = true;
	private long lastStepTime = -MIN_STEP_INTERVAL;

	public void setStepListener(StepListener stepListener) {
		this.stepListener = stepListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// 上升后开始下降：上一个值是波峰
		if (rising && magnitude < lastMagnitude && armed && lastMagnitude > PEAK_THRESHOLD
				&& event.timestamp - lastStepTime >= MIN_STEP_INTERVAL) {
			lastStepTime = event.timestamp;
			armed = false;
			if (null != stepListener) {
				stepListener.onOneStep();
			}
		}
		// 回落到波谷以下，才能计下一步
		if (magnitude < VALLEY_THRESHOLD) {
			armed = true;
		}
		rising = magnitude > lastMagnitude;
		lastMagnitude = magnitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
