/*
 * Scans for a BLE dumbbell sensor whose name starts with PX or px, connects to it over GATT,
 * enables notifications on one characteristic and turns each notified packet into three
 * acceleration values for a DumbbellDetector. init() must report success before start(), which
 * switches the adapter on if needed and schedules a scan; the scan callback connects, the GATT
 * callback discovers services and subscribes, and onCharacteristicChanged feeds handleRepCmd.
 * connectState (0 idle, 1 connecting, 2 connected) is shared by the scan and GATT callbacks. Each
 * state change is posted as message 108 through mTimerHandler, so the ConnectStateListener runs on
 * the handler's looper thread rather than on a Bluetooth callback thread.
 */
package com.galrarel.kys.devices.dumbbell;

import android.annotation.SuppressLint;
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
import android.os.SystemClock;
import android.text.TextUtils;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class DumbbellHelper2 {
	
	private Context context;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Records whether the adapter was already on when start() ran; stop() turns the adapter off
	 * only when this is false.
	 */
	private boolean bluetoothEnable = false;
	
	/**
	 * Set by pause() and cleared by resume(); while true, handleRepCmd still decodes packets but
	 * does not pass them to the detector.
	 */
	private boolean isPause = false;
	
	private BluetoothGatt mBluetoothGatt;
	
	private int connectState = 0;
	
	private ConnectStateListener connectStateListener;

	/**
	 * Ignores results with no name or address, and lets only one connection attempt run at a time:
	 * a PX or px device starts connectBleDev only while connectState is 0.
	 */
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

            if (device.getName().startsWith("PX") || device.getName().startsWith("px")) {

                // Moving to 1 before connecting makes later scan results, for this or another PX
                // device, skip the connect; the listener hears state 1 through message 108.
                if (connectState == 0) {
                    connectState = 1;
					Message msg = new Message();
					msg.what = 108;
					msg.arg1 = 1;
					mTimerHandler.sendMessage(msg);

					// If no connection request could be issued, the state returns to 0 and the
					// listener hears 0, so the next matching scan result tries again.
					if (!connectBleDev(context, device.getAddress())){
						connectState = 0;
						mTimerHandler.obtainMessage(108, 0, 0).sendToTarget();
					}
                }
            }
        }
    };
    
    @SuppressLint("NewApi")
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	LogUtils.i("Connected to GATT server.");
                // Discovery starts here because notifications can only be enabled once the
                // services are known; the result arrives in onServicesDiscovered.
                connectState = 2;
				Message msg = new Message();
				msg.what = 108;
				msg.arg1 = 2;
				mTimerHandler.sendMessage(msg);
                // Attempts to discover services after successful connection.
                LogUtils.i("Attempting to start service discovery:" +
                		mBluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	LogUtils.i("Disconnected from GATT server.");
                // Returning to 0 lets the scan callback start a new connection when it next sees a
                // PX device.
                connectState = 0;
				Message msg = new Message();
				msg.what = 108;
				msg.arg1 = 0;
				mTimerHandler.sendMessage(msg);
            }
        }
        
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	LogUtils.i("status="+status);
            // Searches every service for the fff7 characteristic; all other characteristics are
            // only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	List<BluetoothGattService> gattService = gatt.getServices();
                for (BluetoothGattService gattService1 : gattService) {
                    List<BluetoothGattCharacteristic> gattCharacteristic = gattService1.getCharacteristics();
                    for(BluetoothGattCharacteristic characteristic:gattCharacteristic){
                    	LogUtils.i(characteristic.getUuid().toString());
                    	if("0000fff7-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())){
                        	// Enabling notification locally only routes updates to this callback;
                        	// the write below to the standard Client Characteristic Configuration
                        	// descriptor (0x2902) asks the device itself to send them, and both
                        	// are needed for onCharacteristicChanged to fire.
                        	mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                        	// The descriptor loop only logs and changes no state.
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
        	byte[] data = characteristic.getValue();
            LogUtils.i(StringUtils.bytesToHexString(data, data.length));
            // Each notification is decoded into acceleration values by handleRepCmd.
            handleRepCmd(characteristic.getValue());
        }
    };
    
    /**
     * Reused buffer: handleRepCmd writes only indexes 0 to 2, and the same array goes to the
     * detector on every packet.
     */
    private float[] fData = new float[20];
    
    private DumbbellDetector dumbbellDetector;
    
    /**
     * Reports 101 when the device has no BLE, 102 when there is no default adapter, and 0 on
     * success; the detector is created only on success, so later calls that use the adapter or
     * detector depend on a 0 result.
     */
    public void init(Context context, InitListener initListener, DumbbellDetector.DumbbellListener dumbbellListener) {
		this.context = context;

		// Checks whether BLE is supported on the device.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			LogUtils.i("BLE is not supported.");
			if (initListener != null) {
				initListener.onInit(101);
			}
			return;
		}

		// Initializes a Bluetooth adapter.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Checks if Bluetooth is supported on the device.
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
	
	public void setConnectStateListener(ConnectStateListener connectStateListener) {
		this.connectStateListener = connectStateListener;
	}

	/**
	 * Does nothing if init() found no adapter. The scan is posted 10 seconds ahead with
	 * mLeScanCallback as its token, which gives a freshly enabled adapter time to turn on and lets
	 * pause() and stop() cancel the pending scan by that token.
	 */
	public void start() {
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				bluetoothEnable = false;
				mBluetoothAdapter.enable();
			} else {
				bluetoothEnable = true;
			}
			mTimerHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					scanLeDevice(true);
				}
			}, mLeScanCallback, SystemClock.uptimeMillis() + 10000);
		}
	}
	
	public void resume(){
		isPause = false;
		// A connected device keeps streaming, so only a helper that is not connected scans again.
		if (connectState != 2){
			start();
		}
	}
	
	public void pause(){
		isPause = true;
		// Cancels a scan still waiting from start() before stopping any scan that is running.
		mTimerHandler.removeCallbacksAndMessages(mLeScanCallback);
		scanLeDevice(false);
	}
	
	/**
	 * Stops scanning, closes the connection and turns the adapter off if start() turned it on.
	 */
	public void stop(){
		// Cancelling first keeps a queued scan from starting after the connection is closed.
		mTimerHandler.removeCallbacksAndMessages(mLeScanCallback);
		scanLeDevice(false);
		disconnectDevice();
		if (mBluetoothAdapter != null && !bluetoothEnable){
			mBluetoothAdapter.disable();
		}
	}
	
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (mBluetoothAdapter != null) {
			if (enable) {
				// Only logged; the LE scan starts whether or not classic discovery is running.
				if (mBluetoothAdapter.isDiscovering()) {
					LogUtils.i("BluetoothAdapter is discovering , needn't start scaning now.");
				}
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}
	
	@SuppressLint("NewApi")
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
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if(device.getName()!=null && device.getAddress()!=null){
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            LogUtils.i("Trying to create a new connection.");
            LogUtils.i("current device("+device.getName()+")");
            // true only means the connection request was issued; the outcome arrives later in
            // onConnectionStateChange.
            return true;
        }
        return false;
    }

	@SuppressLint("NewApi")
	private void disconnectDevice() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}
	}

	/**
	 * Accepts packets of at least 7 bytes whose first byte is 0xAA. Bytes 1-2, 3-4 and 5-6 are
	 * signed 16-bit little-endian values scaled by 12/1000: the cast sign-extends the high byte
	 * and the mask keeps the low byte in 0-255, so E8 03 gives 1000 and then 12.0, and 38 FF gives
	 * -200 and then -2.4.
	 */
	private void handleRepCmd(byte[] data) {
		if (6 < data.length && (0xFF & data[0]) == 0xAA) {
			fData[0] = (((short) data[2] << 8) | ((short) data[1] & 0xff)) * 12f / 1000f;
			fData[1] = (((short) data[4] << 8) | ((short) data[3] & 0xff)) * 12f / 1000f;
			fData[2] = (((short) data[6] << 8) | ((short) data[5] & 0xff)) * 12f / 1000f;
			
			if (!isPause){
				LogUtils.i("ax="+fData[0]+", ay="+fData[1]+", az="+fData[2]);
				dumbbellDetector.onDataChanged(fData);
			}
		}
	}
	
	private void changeDevConnectState(int state) {
		LogUtils.i("connected="+state);
		if (connectStateListener != null){
			connectStateListener.onConnectStateChange(state);
		}
    }
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs this helper; the weak reference keeps queued messages from holding the helper
	 * alive once it is dropped.
	 */
	private MyHandler mTimerHandler = new MyHandler(this);
    static class MyHandler extends Handler {
		private WeakReference<DumbbellHelper2> dumbbellHelper2WeakReference;
		
		MyHandler(DumbbellHelper2 dumbbellHelper2){
			dumbbellHelper2WeakReference = new WeakReference<DumbbellHelper2>(dumbbellHelper2);
		}
		
        @Override
        public void handleMessage(Message msg) {
        	DumbbellHelper2 dumbbellHelper2 = dumbbellHelper2WeakReference.get();
        	if (dumbbellHelper2 != null){
        		dumbbellHelper2.handleMessage(msg);
        	}
            super.handleMessage(msg);
        }
    }
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 108 carries the new connectState in arg1.
		case 108:
			changeDevConnectState(msg.arg1);
			break;
		default:
            break;
        }
	}
}
