/*
 * Keeps one Bluetooth LE GATT connection to a device chosen by address, picks its notify and write
 * characteristics once services are discovered, and turns incoming characteristic values into
 * broadcast intents. A client binds through LocalBinder and must call initialize() before
 * connect(). The GATT callback then sends ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED and
 * ACTION_DATA_AVAILABLE broadcasts. Outgoing bytes go through write(), which only works after
 * discovery has picked a write characteristic, and unbinding closes the connection.
 */
package com.galrarel.kys.devices.bloodglucose;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * 描述：与蓝牙交互的服务
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

	private final static String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Chosen during service discovery and null until then, which makes write() do nothing.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic;
	/**
	 * Holds the last notify-capable characteristic found during discovery, the one with
	 * notifications enabled.
	 */
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Set by connect() and by the connection callback; isConnected() reads only this field.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.EXTRA_DATA";

	/**
	 * Address from the last connect() call, kept after close(); connect() compares it with the new
	 * address to decide whether the existing GATT object can be reused.
	 */
	private String mBluetoothDeviceAddress;

	// 实现Gatt回调接口
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		// 当连接新设备或从现有设备断开连接时被调用。
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			// Only the connected and disconnected states update mConnectionState and broadcast;
			// other states and the status code are ignored.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(intentAction);
				// Discovery must follow the connection, because onServicesDiscovered is where the
				// characteristics used by write() and notifications get selected.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				mConnectionState = STATE_DISCONNECTED;
				broadcastUpdate(intentAction);
			}
		}

		// 调用BluetoothGatt.discoverServices()之后，调用此回调函数
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If discovery fails, no characteristic is selected and write() stays inert.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				List<BluetoothGattService> gattServices = gatt.getServices();
				for (BluetoothGattService service : gattServices) {
					List<BluetoothGattCharacteristic> gattCharacteristics = service
							.getCharacteristics();
					// One characteristic can match several of the property tests below and be used
					// for reading, notifying and writing at the same time.
					for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
						final int charaProp = characteristic.getProperties();// PROPERTY
						if ((charaProp & BluetoothGattCharacteristic.PROPERTY_BROADCAST) > 0) {
							if (mNotifyCharacteristic != null) {// PROPERTY_NOTIFY

								mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, false);
								mNotifyCharacteristic = null;
							}
							// The value comes back in onCharacteristicRead, which forwards it to
							// broadcastUpdate only when the read succeeded.
							gatt.readCharacteristic(characteristic);// onCharRead()是使用此方法后回调
						}

						if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {// NOTIFY
							mNotifyCharacteristic = characteristic;

							// Enabling notification locally lets onCharacteristicChanged fire;
							// each later notify-capable characteristic overwrites the field, so
							// the last one found is kept.
							mBluetoothGatt.setCharacteristicNotification(characteristic, true);
						}
						
						// & binds tighter than |, so this picks characteristics that support
						// write-without-response or write; the last such one found wins.
						if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {// Write WRITE_NO_RESPONSE
							mWriteCharacteristic = characteristic;
						}

					}
				}
			}
		};

		// 读取属性的结果
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		};

		// 远程设备发出的特征通知
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notified values go through the same decoding as read values, with no status check.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		};

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// new String uses the platform default charset, so binary payloads may log as
			// unreadable text.
			Log.e(TAG, "onCharWrite " + gatt.getDevice().getName() + " write "
					+ characteristic.getUuid().toString() + " -> "
					+ new String(characteristic.getValue()));
		};

	};

	// 广播更新广播
	private void broadcastUpdate(final String action) {
		// Connection events carry no extras, so receivers tell them apart by action alone.
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		// Stays empty unless a frame is recognised, and an empty result means no broadcast is
		// sent.
		String data="";

		final byte[] bs = characteristic.getValue();
		if (bs != null && bs.length > 0) {
			final Intent intent = new Intent(action);
			final StringBuilder stringBuilder = new StringBuilder(bs.length);
			for (byte byteChar : bs){
				// Each byte becomes two upper-case hex digits plus a space, e.g. {0x53, 0x4E,
				// 0x0A} gives "53 4E 0A "; the trailing space adds no extra token when split.
				stringBuilder.append(String.format("%02X ", byteChar));
			}			
			String str=stringBuilder.toString();
			if (str.startsWith("53 4E")) {
				String[] msgs = str.split(" ");
				// Tokens line up with byte positions, so msgs[5] is the sixth byte, and at least
				// seven bytes are needed before it is tested.
				if (msgs!=null&&msgs.length>0&&msgs.length>6) {
					if (msgs[5].equals("03") && msgs.length > 7) {
						// The two bytes after the 03 byte are printed as decimal numbers joined
						// after C, e.g. 0x01 and 0x0A give C110.
						long l=Integer.valueOf(msgs[6],16).intValue();
						data="请开始测试（校正码为 C"+l+""+Integer.valueOf(msgs[7],16).intValue()+"）";
					}
					if (msgs[5].equals("04") && msgs.length > 12) {
						// Bytes 11 and 12 form a big-endian 16-bit value in tenths, e.g. "00" +
						// "5A" is 0x005A = 90, shown as 9.0 mmol/L.
						String result=msgs[11]+msgs[12];
						data="测试结果为："+Integer.valueOf(result,16).intValue()/10.0+" mmol/L";
					}
				}
			}
			
			// Frames of other types, or too short for their type, are dropped without a broadcast.
			if (data.length()>0) {
				intent.putExtra(EXTRA_DATA, data);
				sendBroadcast(intent);
			}
			
		}


	}

	// 该类处理与本地服务的交互
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// 当用户解开上述所有绑定后，调用此方法
	@Override
	public boolean onUnbind(Intent intent) {
		// Closing here releases the GATT client, so a new bind has to connect again.
		close();
		return super.onUnbind(intent);
	}

	// 该类用于Context#bindService()返回
	private final IBinder mBinder = new LocalBinder();

	// 初始化参考，返回值表示初始化是否成功
	public boolean initialize() {
		// The manager is cached, but the adapter is looked up again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager."); // 无法初始化
																		// BluetoothManager.
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter."); // 无法获得
																// BluetoothAdapter.
			return false;
		}

		return true;
	}

	public boolean connect(final String address) {
		// initialize() must have succeeded first, since mBluetoothAdapter is only set there.
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address."); // 蓝牙适配器未初始化或未
																					// 指定的地址
			return false;
		}

		// 这段代码的意思是
		// 如果mBluetoothGatt已经初始化了
		// 并且之前连接的设备的地址和现在要连接的设备地址一样
		// 那么直接调用mBluetoothGatt.connect()来连接设备。
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection."); // 尝试使用一个现有的mbluetoothgatt进行连接。
			// Reconnecting through the existing GATT object avoids creating a new client; a false
			// return leaves mConnectionState unchanged.
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect."); // 找不到设备。连接不上
			return false;
		}

		if (mBluetoothGatt != null) {
			// The previous client is released before a new one is created, so at most one is held.
			mBluetoothGatt.close();
		}
		// autoConnect is false, so this is a direct connection attempt whose outcome arrives later
		// through mGattCallback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection."); // 尝试创建一个新的连接
		mBluetoothDeviceAddress = address;
		// Returning true means only that the attempt started; success or failure shows up as a
		// later broadcast.
		mConnectionState = STATE_CONNECTING;

		return true;
	}

	public void reConnect() {
		if (mBluetoothGatt != null) {
			// Unlike connect(), this neither checks the adapter nor updates mConnectionState.
			mBluetoothGatt.connect();
		}
	}

	public void disconnect() {

		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		// Disconnection completes asynchronously and is reported through onConnectionStateChange.
		mBluetoothGatt.disconnect();
	}

	public void close() {

		disconnect();

		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// With the field null, the next connect() takes the new-connection path even for the same
		// address.
		mBluetoothGatt = null;
	}

	// 向可写特征写入数据
	public void write(byte[] data) {
		// Does nothing until a GATT client exists and discovery has found a writable
		// characteristic.
		if (mBluetoothGatt != null && mWriteCharacteristic != null) {
			mWriteCharacteristic.setValue(data);
			mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);		
		}
	}
	

	public boolean isConnected() {
		// True only after the connected callback; a connect() still in progress counts as not
		// connected.
		return mConnectionState == STATE_CONNECTED;
	}
}
