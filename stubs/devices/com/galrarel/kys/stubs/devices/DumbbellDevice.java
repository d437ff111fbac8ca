// Stand-in for the BLE dumbbell (test scope): a peripheral named "PX-..." that, through Robolectric's Bluetooth
// shadows, shows up in LE scans, accepts a GATT connection, offers service 0000fff0 with the notify characteristic
// 0000fff7 (descriptor 00002902) and, once notifications are on, sends the frames of its repetitions:
// 0xAA then three little-endian int16 axis values (x 12/1000), the frames DumbbellHelper2 decodes.
package com.galrarel.kys.stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DumbbellDevice {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** time between two frames: a repetition (5 frames) takes 600 ms */
    public static final Duration FRAME_INTERVAL = Duration.ofMillis(120);
    /** one repetition, as axis values (g): up to the top, down, back at rest and a small bounce */
    private static final float[] REPETITION = {5f, 10f, 5f, 0f, 0.5f};

    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic characteristic;
    private BluetoothGatt gatt;

    /** Switches the phone's Bluetooth LE on and makes a dumbbell of that name and address in reach. */
    public DumbbellDevice(Context context, String name, String address) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        characteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /**
     * Advertises once: every running LE scan sees the device; a GATT connection the app then opens to it is
     * accepted. Returns whether the app is connected.
     */
    public boolean advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (gatts.isEmpty()) {
            return false;
        }
        BluetoothGatt latest = gatts.get(gatts.size() - 1);
        if (latest != gatt) {
            gatt = latest;
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(characteristic);
            shadowGatt.notifyConnection(device.getAddress());
        }
        return isConnected();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Whether the app has written ENABLE_NOTIFICATION_VALUE to the client configuration descriptor. */
    public boolean notifying() {
        byte[] value = characteristic.getDescriptor(CLIENT_CONFIG).getValue();
        return isConnected() && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Lifts the dumbbell count times: sends the frames of each repetition, one every FRAME_INTERVAL (real time,
     * which the app's detector reads, and the main looper's clock, whose tasks run meanwhile). Sends nothing
     * unless notifications are on.
     */
    public void lift(int count) {
        for (int i = 0; i < count; i++) {
            for (float g : REPETITION) {
                send(g);
            }
        }
    }

    /** Sends one frame with the same value (g) on the three axes. */
    public void send(float g) {
        if (!notifying()) {
            return;
        }
        short raw = (short) Math.round(g * 1000 / 12);
        byte lo = (byte) (raw & 0xff);
        byte hi = (byte) (raw >> 8);
        characteristic.setValue(new byte[]{(byte) 0xAA, lo, hi, lo, hi, lo, hi});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        try {
            Thread.sleep(FRAME_INTERVAL.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(FRAME_INTERVAL.toMillis(), TimeUnit.MILLISECONDS);
    }
}
