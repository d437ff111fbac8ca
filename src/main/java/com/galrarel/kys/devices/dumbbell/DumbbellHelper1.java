/*
 * Reads dumbbell motion from BLE advertisements without connecting. init checks BLE support and
 * creates a DumbbellDetector wired to the caller's listener. start turns the adapter on if needed
 * and begins an LE scan a second later. Each record from a device whose name starts with "px" and
 * whose marker bytes match is decoded into three acceleration values and fed to the detector. stop
 * ends the scan and turns the adapter off if start switched it on. init must succeed before start,
 * which otherwise uses a null adapter.
 */
package com.galrarel.kys.devices.dumbbell;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galrarel.common.utils.LogUtils;

/**
 * @Description 哑铃，蓝牙连接
 */
public class DumbbellHelper1 {

    private DumbbellDetector dumbbellDetector;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Records whether Bluetooth was already on when start ran, so stop turns it off only when
     * start turned it on.
     */
    private boolean bluetoothEnable;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports 101 when BLE is unsupported, 102 when there is no adapter and 0 when ready; listener
     * may be null.
     */
    public void init(Context context, InitListener listener, DumbbellDetector.DumbbellListener dumbbellListener) {
        // Use this check to determine whether BLE is supported on the device. Then you can
        // selectively disable BLE-related features.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LogUtils.i("BLE is not supported.");
            if(listener != null) {
                listener.onInit(101);
            }
            return;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            LogUtils.i("Bluetooth not supported.");
            if(listener != null) {
                listener.onInit(102);
            }
            return;
        }
        dumbbellDetector = new DumbbellDetector();
        dumbbellDetector.setDumbbellListener(dumbbellListener);
        if(listener != null) {
            listener.onInit(0);
        }
    }


    public void start() {
        // BluetoothAdapter.enable() is asynchronous, so the scan starts 1000 ms later rather than
        // right after enabling.
        if (!mBluetoothAdapter.isEnabled()) {
            bluetoothEnable = false;
            mBluetoothAdapter.enable();
        } else {
            bluetoothEnable = true;
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scanLeDevice(true);
            }
        }, 1000);
    }

    public void stop() {
        scanLeDevice(false);
        if (mBluetoothAdapter != null && !bluetoothEnable) {
            mBluetoothAdapter.disable();
        }
    }

    private void scanLeDevice(final boolean enable) {
        // Nothing happens when there is no adapter; an ongoing discovery is only logged, and the
        // scan starts anyway.
        if (mBluetoothAdapter != null)
            if (enable) {
                if(mBluetoothAdapter.isDiscovering()) {
                    LogUtils.i("BluetoothAdapter is discovering , needn't start scaning now.");
                }
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }

    /**
     * Kept in a field because stopLeScan must receive the same callback instance that startLeScan
     * was given.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi,byte[] scanRecord) {
            DumbbellHelper1.this._LeScanCallback(device, scanRecord);
        }
    };

    /**
     * Reused for every record; the detector reads only the first three entries.
     */
    private float fData[] = new float[20];

    private void _LeScanCallback(BluetoothDevice device, byte[] scanRecord)
    {
        // Skips devices without a name or address, names not starting with "px" in any case, and
        // records too short for indexes 9 to 14.
        if (device.getName() == null || device.getAddress() == null) {
            return;
        }
        if (!device.getName().regionMatches(true, 0, "px", 0, 2)) {
            return;
        }
        if(scanRecord == null || scanRecord.length < 15) {
            return;
        }

        // Only records whose bytes 5 to 7 hold these fixed values are decoded.
        if (80 == (scanRecord[5] & 0xff) && 88 == (scanRecord[6] & 0xff) && 248 == (scanRecord[7] & 0xff)) {

            byte byte78 = scanRecord[8];

            // Little-endian signed 16-bit: the low byte is masked and the high byte keeps its sign
            // when shifted; for example, 0xFF, 0xFE gives -257 and 0x53, 0x00 gives 83.
            float accelerateX = (short) scanRecord[9] & 0xff | (short) scanRecord[10] << 8;
            float accelerateY = (short) scanRecord[11] & 0xff | (short) scanRecord[12] << 8;
            float accelerateZ = (short) scanRecord[13] & 0xff | (short) scanRecord[14] << 8;

            // Scaled by 12/1000, so a raw 83 becomes 0.996 and a raw -257 becomes -3.084.
            fData[0] = accelerateX * 12 / 1000;
            fData[1] = accelerateY * 12 / 1000;
            fData[2] = accelerateZ * 12 / 1000;

            LogUtils.i("ax=" + fData[0] + ", ay=" + fData[1] + ", az=" + fData[2]);

            // Runs on the scan callback thread; the detector synchronizes internally, and init
            // must have created it.
            dumbbellDetector.onDataChanged(fData);

        }
    }
}
