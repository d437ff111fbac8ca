/*
 * Looks for a blood-pressure meter by scanning for devices named "Bluetooth BP", connects to the
 * first match over GATT and hands off to the measuring screen. Discovery callbacks come from the
 * base class. A scan's start resets findDevice, a match stops the scan and sets findDevice from
 * the connect attempt, and the scan's end shows a retry screen if findDevice is still false. The
 * GATT callback then routes: connected opens BpMeasureActivity with the device, disconnected opens
 * BloodPressureBluetoothActivity, and both finish this screen.
 */
package com.galrarel.kys.monitor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;

/**
 * bp bluetooth
 */
@TargetApi(18)
public class BpBluetoothActivity extends BaseBluetoothActivity {

    /**
     * Becomes true once a matching device's connection attempt reports success; it blocks repeat
     * matches within one scan.
     */
    private boolean findDevice = false;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closing the GATT releases the connection when the screen is destroyed.
        super.onDestroy();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
    }

    @Override
    protected void onBluetoothDiscoveryStarted() {
        super.onBluetoothDiscoveryStarted();
        findDevice = false;
    }

    @Override
    protected void onBluetoothDiscoveryFinished() {
        super.onBluetoothDiscoveryFinished();
        if (!findDevice) {
            showError(R.drawable.ic_error_empty,
                    "没有发现可用设备",
                    "请确保设备正确打开",
                    "重新搜索",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showContent();
                            startDiscovery();
                        }
                    });
        }
    }

    @Override
    protected void onBluetoothFound(BluetoothDevice bluetoothDevice) {
        super.onBluetoothFound(bluetoothDevice);
        // Devices with no name or no address are skipped, and the name must match exactly.
        if (!TextUtils.isEmpty(bluetoothDevice.getName()) &&
                !TextUtils.isEmpty(bluetoothDevice.getAddress()) &&
                bluetoothDevice.getName().equals("Bluetooth BP")) {
            if (findDevice) {
                // repeat
                return;
            }
            // Discovery stops before connecting. The device is remembered only if connect reports
            // true, so after a failed attempt a later match can still be tried.
            stopDiscovery();
            findDevice = testConnect(bluetoothDevice.getAddress());
            if (findDevice) {
                this.bluetoothDevice = bluetoothDevice;
            }
        }
    }

    @Override
    protected void onBluetoothBondStateChanged(BluetoothDevice device, int bondState) {
        super.onBluetoothBondStateChanged(device, bondState);
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED:
                break;

            case BluetoothDevice.BOND_BONDING:
                break;

            case BluetoothDevice.BOND_NONE:
                showError(R.drawable.ic_error_empty,
                        "配对失败",
                        "",
                        "重新搜索",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showContent();
                                startDiscovery();
                            }
                        });
                break;
        }
    }

    /**
     * Returns false without connecting when the inherited adapter, the address or the looked-up
     * device is missing. Otherwise any earlier GATT is closed before a new one with auto-connect
     * replaces it, and the result is whatever connect() returns.
     */
    public boolean testConnect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, true, mGattCallback);
        return bluetoothGatt.connect();
    }


    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onBluetoothConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onBluetoothDisconnected();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "newstate=" + newState);
                    }
                });
            }
        }
    };

    protected boolean onBluetoothConnected() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The found device travels as a Parcelable extra, so the measuring screen receives
                // the same device.
                Intent intent = new Intent(context, BpMeasureActivity.class);
                intent.putExtra("device", bluetoothDevice);
                startActivity(intent);
                finish();
            }
        });

        return super.onBluetoothStateOn();
    }


    protected void onBluetoothDisconnected() {
        // Scanning is stopped before this screen leaves for the other blood pressure screen.
        stopDiscovery();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, BloodPressureBluetoothActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected boolean isCloseBluetoothOnDestroy() {
        return false;
    }
}
