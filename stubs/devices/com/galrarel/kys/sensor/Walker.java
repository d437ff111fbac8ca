// Stand-in for the phone's accelerometer (test scope): under Robolectric the sensor is a device. It adds the
// accelerometer to the SensorManager and feeds it the acceleration of a walk through ShadowSensorManager.
package com.galrarel.kys.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A walker carrying the phone. install() before the step service starts (it registers on the default
 * accelerometer); walk(n) sends, for each step, one swing of the acceleration's magnitude around gravity
 * (9.8, 12.5, 9.8, 7.5 m/s²), a step every 500 ms of sensor time.
 */
public final class Walker {

    private static final float[] SWING = {9.8f, 12.5f, 9.8f, 7.5f};
    private static final long EVENT_NANOS = 125_000_000L;

    private static long clock = 1_000_000_000L;

    private Walker() {
    }

    private static SensorManager manager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Adds the accelerometer (once). */
    public static Sensor install() {
        SensorManager manager = manager();
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(manager).addSensor(sensor);
        }
        return sensor;
    }

    /** Walks the given number of steps (the listeners get the events on the calling thread). */
    public static void walk(int steps) {
        Sensor sensor = install();
        for (int i = 0; i < steps; i++) {
            for (float g : SWING) {
                clock += EVENT_NANOS;
                shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(new float[]{0f, 0f, g}).setTimestamp(clock).build());
            }
        }
    }
}
