// Stand-in (test scope): the GATT side of a BLE device stand-in. Robolectric's ShadowBluetoothGatt calls the app's
// callback at once, on the caller's thread, and never connects by itself; a device answers later and on its own. So
// each new connection's callback is wrapped: the device accepts the connection, offers its services, hears what the
// app writes and notifies it; every callback reaches the app later (posted), once, and none after close().
package com.galrarel.kys.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** A BLE device: advertises, takes GATT connections, answers writes with notifications. */
public abstract class GattPeripheral extends Peripheral {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** The newest link's state (each connection keeps its own). */
    private int[] linkState = {BluetoothProfile.STATE_DISCONNECTED};
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected GattPeripheral(String name, String address) {
        super(name, address);
    }

    @Override
    boolean classic() {
        return false;
    }

    /** The advertisement: flags and the complete local name. */
    byte[] advertisement() {
        byte[] name = this.name.getBytes();
        byte[] adv = new byte[5 + name.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1);
        adv[4] = 0x09;
        System.arraycopy(name, 0, adv, 5, name.length);
        return adv;
    }

    /** The device's services, new for each connection. */
    protected abstract List<BluetoothGattService> services();

    /** The app wrote value to the characteristic uuid. */
    protected abstract void onWrite(UUID uuid, byte[] value);

    /** The link is up. */
    protected void onConnected() {
    }

    void listen() {
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        final int[] state = {BluetoothProfile.STATE_DISCONNECTED};
        linkState = state;
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        final BluetoothGatt mine = newGatt;
        final BluetoothGattCallback appCallback = app;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == state[0]) {
                    return;
                }
                state[0] = newState;
                deliver(mine, () -> appCallback.onConnectionStateChange(g, status, newState));
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    later(0, GattPeripheral.this::onConnected);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                deliver(mine, () -> appCallback.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                deliver(mine, () -> appCallback.onCharacteristicRead(g, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue().clone();
                deliver(mine, () -> appCallback.onCharacteristicWrite(g, c, status));
                later(20, () -> onWrite(c.getUuid(), value));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                deliver(mine, () -> appCallback.onDescriptorWrite(g, d, status));
            }
        });
        // the device is advertising: the connection comes up shortly
        later(100, newGatt::connect);
    }

    private void deliver(BluetoothGatt g, Runnable r) {
        handler.postDelayed(() -> {
            if (!shadowOf(g).isClosed()) {
                r.run();
            }
        }, 10);
    }

    /** Sends a notification of the characteristic uuid (if the app is connected). */
    protected void notify(UUID uuid, byte[] value) {
        final BluetoothGatt g = gatt;
        final BluetoothGattCallback callback = app;
        if (g == null || linkState[0] != BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        for (BluetoothGattService service : g.getServices()) {
            final BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            if (c != null) {
                deliver(g, () -> {
                    c.setValue(value);
                    callback.onCharacteristicChanged(g, c);
                });
                return;
            }
        }
    }

    /** A characteristic with the given properties; a notifying one has its configuration descriptor. */
    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
