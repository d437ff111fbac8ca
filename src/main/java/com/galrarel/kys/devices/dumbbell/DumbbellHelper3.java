/*
 * Connects to a BLE sensor named exactly SENSOR, subscribes to notifications on one characteristic
 * and converts each 6-byte notification into three scaled values passed to a DumbbellDetector.
 * init() must report 0 before start(), which turns the adapter on if needed and schedules an LE
 * scan one second later; the scan callback connects, the GATT callback discovers services and
 * subscribes, and onCharacteristicChanged decodes the data. connectState (0 idle, 1 connecting, 2
 * connected) is shared by the scan and GATT callbacks so that only one connection attempt runs at
 * a time. Connection changes are only logged, not reported to a listener.
 */
package com.galrarel.kys.devices.dumbbell;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class DumbbellHelper3 {
	
	private Context context;

	private BluetoothAdapter mBluetoothAdapter;
	
	private DumbbellDetector dumbbellDetector;
	
	/**
	 * Starts true so stop() turns the adapter off only if start() found it off and enabled it.
	 */
	private boolean bluetoothEnable = true;
	
	private BluetoothGatt mBluetoothGatt;
	
	private int connectState = 0;
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (TextUtils.isEmpty(device.getName())){
                return;
            }

            if (TextUtils.isEmpty(device.getAddress())){
                return;
            }

            LogUtils.i("name="+device.getName()+", address="+device.getAddress());

            // Only an exact name match is accepted, and only while no connection is pending or
            // open.
            if (device.getName().equals("SENSOR")) {
                if (connectState == 0) {
                    connectState = 1;

					// A failed request resets the state to 0 so the next SENSOR result can retry.
					if (!connectBleDev(context, device.getAddress())){
						connectState = 0;
					}
                }
            }
        }
    };
    
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Shared output buffer, reused for every packet whichever characteristic sent it.
        float[] mData=new float[3];

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.i("status=" + status+", newState="+newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.i("Connected");
                // Services must be discovered before notifications can be enabled in
                // onServicesDiscovered.
                connectState = 2;
                LogUtils.i(
                        "Attempting to start service discovery:" +
                        		mBluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.i("Disconnected");
                // Returning to 0 lets the scan callback connect again when it next sees SENSOR.
                connectState = 0;
            }
        }
        
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	LogUtils.i("status="+status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	List<BluetoothGattService> gattService = gatt.getServices();
                for (BluetoothGattService gattService1 : gattService) {
                    List<BluetoothGattCharacteristic> gattCharacteristic = gattService1.getCharacteristics();
                    for(BluetoothGattCharacteristic characteristic:gattCharacteristic){
                    	LogUtils.i(characteristic.getUuid().toString());
                    	if("6e400002-b5a3-f393-e0a9-e50e24dcca9e".equals(characteristic.getUuid().toString())){
                        	// Local notification enabling plus the write to descriptor 0x2902
                        	// below are both needed for the device to send updates to
                        	// onCharacteristicChanged.
                        	mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                        	for(BluetoothGattDescriptor descriptor:characteristic.getDescriptors()){ 
                        		LogUtils.i("-------->desc uuid:"+descriptor.getUuid());
                        		LogUtils.i("-------->desc permission:"+descriptor.getPermissions());
                        		byte[] data=descriptor.getValue();
                        		if(data!=null && data.length>0){
                        			LogUtils.i("-------->desc value:"+new String(data));
                        		}
                        	}
                        	BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(
                        			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        	clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        	mBluetoothGatt.writeDescriptor(clientConfig);
                        }
                    }
                }
            }
        }
        
        
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	LogUtils.i("status="+status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	byte[] data = characteristic.getValue();
                LogUtils.i(StringUtils.bytesToHexString(data, data.length));
            }
        }
        
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value_test =characteristic.getValue();
            
            // Only packets of exactly 6 bytes are decoded; all others are dropped.
            if(value_test.length==6){
            	if("6e400002-b5a3-f393-e0a9-e50e24dcca9e".equals(characteristic.getUuid().toString())){
                    // Each byte pair is a signed 16-bit big-endian value (high byte sign-extended,
                    // low byte masked) divided by 16384 and multiplied by 9.8: 40 00 gives 16384
                    // and then 9.8, and C0 00 gives -16384 and then -9.8.
                    mData[0]= (value_test[0] << 8 | (value_test[1] & 0xFF))/16384f*9.8f;
                    mData[1]= (value_test[2] << 8 | (value_test[3] & 0xFF))/16384f*9.8f;
                    mData[2]= (value_test[4] << 8 | (value_test[5] & 0xFF))/16384f*9.8f;
                    LogUtils.i("ax="+mData[0]+", ay="+mData[1]+", az="+mData[2]);
                    dumbbellDetector.onDataChanged(mData);
                }else if("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(characteristic.getUuid().toString())){
                    mData[0]= (value_test[0] << 8 | (value_test[1] & 0xFF))/16384f*9.8f;
                    mData[1]= (value_test[2] << 8 | (value_test[3] & 0xFF))/16384f*9.8f;
                    mData[2]= (value_test[4] << 8 | (value_test[5] & 0xFF))/16384f*9.8f;
                    LogUtils.i("gx="+mData[0]+", gy="+mData[1]+", gz="+mData[2]);
                    dumbbellDetector.onDataChanged(mData);
                }
            }
        }
    };
	
	public void init(Context context, InitListener initListener, DumbbellDetector.DumbbellListener dumbbellListener) {
		this.context = context;

		// Result codes are 101 for no BLE, 102 for no adapter and 0 for success; the detector
		// exists only after 0.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			LogUtils.i("BLE is not supported.");
			if (initListener != null) {
				initListener.onInit(101);
			}
			return;
		}

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			LogUtils.i("Bluetooth not supported.");
			if (initListener != null) {
				initListener.onInit(102);
			}
			return;
		}
		
		dumbbellDetector = new DumbbellDetector();
		dumbbellDetector.setDumbbellListener(dumbbellListener);

		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void start() {
		// Uses the adapter directly, so init() must have returned 0 first.
		if (!mBluetoothAdapter.isEnabled()) {
			bluetoothEnable = false;
			mBluetoothAdapter.enable();
		} else {
			bluetoothEnable = true;
		}
		// The one-second delay gives an adapter that was just enabled time to come up; stop()
		// cancels the pending scan by clearing all handler callbacks.
		mTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scanLeDevice(true);
			}
		}, 1000);
	}
	
	public void stop() {
		// Passing null clears every pending callback and message, including a scan still waiting
		// from start().
		mTimerHandler.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		
		if (mBluetoothGatt != null){
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}
		// Reset here so a later start() can connect again without waiting for a disconnect
		// callback after close().
		connectState = 0;

		if (mBluetoothAdapter != null && !bluetoothEnable){
			mBluetoothAdapter.disable();
		}
	}
	
	
	private void scanLeDevice(final boolean enable){
    	if (mBluetoothAdapter != null) {
    		if (enable) {
    			// Only logged; the LE scan starts either way.
    			if (mBluetoothAdapter.isDiscovering()) {
    				LogUtils.i("BluetoothAdapter is discovering , needn't start scaning now.");
    			}
    			mBluetoothAdapter.startLeScan(mLeScanCallback);
    		} else {
    			mBluetoothAdapter.stopLeScan(mLeScanCallback);
    		}
    	}
    }
	
	public boolean connectBleDev(Context mContext, String address){
		// Requires init() to have set mBluetoothAdapter.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils.i("Device not found.  Unable to connect.");
            return false;
        }
        
        // Any earlier GATT client is closed first, so only one connection is held at a time.
        if (mBluetoothGatt != null){
        	mBluetoothGatt.close();
        	mBluetoothGatt = null;
        }

        if(device.getName()!=null && device.getAddress()!=null){
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            LogUtils.i("Trying to create a new connection.");
            LogUtils.i("current device("+device.getName()+")");
            // true only means the connection request was issued; the outcome arrives in
            // onConnectionStateChange.
            return true;
        }
        return false;
    }
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
            break;
        }
	}
	
	/**
	 * Runs on the looper of the thread that constructs this helper; the weak reference keeps
	 * queued messages from holding the helper alive.
	 */
	private MyHandler mTimerHandler = new MyHandler(this);
    static class MyHandler extends Handler {
		private WeakReference<DumbbellHelper3> dumbbellHelper2WeakReference;
		public MyHandler(DumbbellHelper3 dumbbellHelper2){
			dumbbellHelper2WeakReference = new WeakReference<DumbbellHelper3> (dumbbellHelper2);
		}
        @Override
        public void handleMessage(Message msg) {
        	DumbbellHelper3 dumbbellHelper = dumbbellHelper2WeakReference.get();
        	if (dumbbellHelper != null){
        		dumbbellHelper.handleMessage(msg);
        	}
            super.handleMessage(msg);
        }
    }
}
