/*
 * Wraps one Android GATT client: connect closes any previous client and opens a new one with
 * autoConnect, and once the link is up, services are discovered. In the FFF0 service,
 * notifications are switched on for FFF1 and FFF2 is kept as the write target, and at that point
 * the listener's onConnect fires. Notifications from FFF1 are handed to onReceive, and send writes
 * to FFF2. Disconnects are reported as onError(ERROR_FAIL), and testConnect uses a second callback
 * that reports onConnect on link-up alone.
 */
package com.galrarel.kys.devices.bloodpressure;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.devices.BluetoothListener;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BpService {
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothListener bluetoothListener;
    private BluetoothGattCharacteristic gattCharacteristicWrite;

    public BpService(Context context, BluetoothListener bluetoothListener) {
        this.context = context;
        this.bluetoothListener = bluetoothListener;
    }

    /**
     * Returns false when there is no adapter or Bluetooth is off; connect and testConnect refuse
     * to run until an adapter has been stored here.
     */
    public boolean initialize() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * close runs first so only one GATT client is held; with autoConnect true the system connects
     * whenever the device becomes available. The returned value is that of bluetoothGatt.connect,
     * and progress comes back through mGattCallback.
     */
    public boolean connect(BluetoothDevice device) {
        if (bluetoothAdapter == null || device == null) {
            return false;
        }
        close();
        //连接BLE
        bluetoothGatt = device.connectGatt(context, true, mGattCallback);
        return bluetoothGatt.connect();

    }

    /**
     * Drops the link but keeps bluetoothGatt, so state callbacks can still arrive; close is what
     * releases it.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.disconnect();
    }

    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Does nothing until service discovery has stored the write characteristic; the whole buffers
     * array is written and the write completes asynchronously.
     */
    public void send(byte[] buffers, int len) {
        if (gattCharacteristicWrite == null || bluetoothGatt == null) {
            return;
        }
        gattCharacteristicWrite.setValue(buffers);
        bluetoothGatt.writeCharacteristic(gattCharacteristicWrite);
    }

    /**
     * Reports onConnect as soon as the link is up and skips discovery, so gattCharacteristicWrite
     * is not set by this path.
     */
    private final BluetoothGattCallback mGattCallbackTest = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {//链接成功
                if (bluetoothListener != null) {
                    bluetoothListener.onConnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (bluetoothListener != null) {
                    bluetoothListener.onError(ErrorCode.ERROR_FAIL, "disconnected");
                }
            }
        }

    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery must succeed before any characteristic can be used; a false return from
            // discoverServices is reported as ERROR_NOT_SUPPORT, and a disconnect at any point as
            // ERROR_FAIL.
            if (newState == BluetoothProfile.STATE_CONNECTED) {//链接成功
                boolean b = gatt.discoverServices();
                if (!b) {
                    if (bluetoothListener != null) {
                        bluetoothListener.onError(ErrorCode.ERROR_NOT_SUPPORT, "discover services fail");
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (bluetoothListener != null) {
                    bluetoothListener.onError(ErrorCode.ERROR_FAIL, "disconnected");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery status is dropped, so onConnect never fires for that attempt.
            if (status == BluetoothGatt.GATT_SUCCESS) {//连接成功
                displayGattServices(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the FFF1 characteristic feeds onReceive; its full value is passed with its own
            // length.
            if ("0000FFF1-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristic.getUuid().toString())) {
                byte[] buffers = characteristic.getValue();
                if (bluetoothListener != null) {
                    bluetoothListener.onReceive(buffers, buffers.length);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    boolean testConnect(BluetoothDevice device){
        if (bluetoothAdapter == null || device == null) {
            return false;
        }
        close();
        //连接BLE
        bluetoothGatt = device.connectGatt(context, true, mGattCallbackTest);
        return bluetoothGatt.connect();
    }

    /**
     * Logs every service UUID; inside FFF0 it enables notifications on FFF1 and, when FFF2
     * appears, stores it and calls onConnect right away. If FFF0 or FFF2 is absent, onConnect
     * never fires and send stays a no-op.
     */
    private void displayGattServices(BluetoothGatt gatt) {
        List<BluetoothGattService> gattServices = gatt.getServices();
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            LogUtils.i("uuid=" + uuid);

            if (uuid.equalsIgnoreCase("0000FFF0-0000-1000-8000-00805F9B34FB")) {

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    String UUIDchar = gattCharacteristic.getUuid().toString();

                    if (UUIDchar.equalsIgnoreCase("0000FFF1-0000-1000-8000-00805F9B34FB")) {//rx
                        setCharacteristicNotification(gatt, gattCharacteristic, true);
                    }
                    if (UUIDchar.equalsIgnoreCase("0000FFF2-0000-1000-8000-00805F9B34FB")) {//tx
                        gattCharacteristicWrite = gattCharacteristic;

                        if (bluetoothListener != null) {
                            bluetoothListener.onConnect();
                        }
                    }
                }

            }
        }
    }

    /**
     * Local delivery is enabled for whatever characteristic is passed, but only FFF1 also gets
     * ENABLE_NOTIFICATION_VALUE written to the descriptor looked up below, which tells the
     * peripheral to start sending; that write finishes asynchronously.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        gatt.setCharacteristicNotification(characteristic, enabled);
        if ("0000FFF1-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristic.getUuid().toString())) {
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(clientConfig);
        }
    }
}
