/*
 * Runs Bluetooth discovery, bonding and connection as a bound Android service. It reports to a
 * DiscoveryListener while searching and to a BluetoothListener once connected. The broadcast
 * receiver drives the flow: a discovery start creates and starts the BluetoothChat, a completed
 * bond triggers testConnect, and a bond dropping to none reports an error. Delayed discovery
 * attempts, connect results and BluetoothChat messages all pass through mHandler, so onDestroy can
 * drop the pending ones in one call. connect and send rely on mChatService, which is created only
 * when a discovery-started broadcast arrives while the adapter is on.
 */
package com.galrarel.kys.devices;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galrarel.common.utils.BluetoothUtils;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 
 * 蓝牙后台服务<br>
 */
public class BluetoothService extends Service {

	/**
	 * Error code sent to onError for two cases: a bond falling back to none, and a connect failure
	 * reported by BluetoothChat.
	 */
	public static final int ERROR_CONNECT_FAILURE = -1;
	private static final boolean D = true;
	private final IBinder mBinder = new MyServiceBinder();
	private BluetoothAdapter mBtAdapter;
	/**
	 * Set by onDestroy and cleared by startDiscovery; it stops startDiscoveryLoop from scheduling
	 * another attempt after a failed start.
	 */
	private boolean cancelDiscovery;
	private DiscoveryListener discoveryListener;
	/**
	 * isConnected is reset at each discovery attempt, set by a successful testConnect, and passed
	 * to onDiscoveryFinished; the flag below gates that report on the discovery-finished
	 * broadcast.
	 */
	private boolean isConnected = false;
	private boolean isDiscoveryFinished = false;
	private BluetoothChat mChatService = null;
	/**
	 * Created while the service is constructed, so it uses that thread's looper, which is the main
	 * thread for a Service; every posted result and chat message runs there.
	 */
	private final Handler mHandler = new MyHandler(this);
	/**
	 * Records whether Bluetooth was already on at onCreate, so onDestroy turns it off only if this
	 * service turned it on.
	 */
	private boolean bluetoothEnable = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				LogUtils.i("state="
						+ intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// The chat is created once and started only from state 0, so later discovery
				// rounds reuse the running instance.
				if (mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
					LogUtils.i("init chat service");
					if (mChatService == null) {
						mChatService = new BluetoothChat(BluetoothService.this,
								mHandler);
					}
					if (mChatService.getState() == 0) {
						mChatService.start();
					}
					if (discoveryListener != null) {
						discoveryListener.onDiscoveryStart();
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				LogUtils.i("ACTION_DISCOVERY_FINISHED");
				isDiscoveryFinished = true;
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtils.i("found, name=" + device.getName()
						+ ", address=" + device.getAddress());

				if (discoveryListener != null) {
					discoveryListener.onActionFound(device);
				}
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtils.i("pairing, name=" + device.getName()
						+ ", address=" + device.getAddress());

				// Pairing requests are answered automatically by passing the device and a fixed
				// string to BluetoothUtils.autoBond.
				BluetoothUtils.autoBond(device, "1234");
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtils.i("bond state, name=" + device.getName()
						+ ", address=" + device.getAddress() + ", state="
						+ device.getBondState());

				// 发现设备，判断连接
				switch (device.getBondState()) {
				// A completed bond starts testConnect; a bond falling back to none is reported as
				// a connect failure.
				case BluetoothDevice.BOND_BONDED:
					testConnect(device);
					break;
				case BluetoothDevice.BOND_NONE:
					onError(ERROR_CONNECT_FAILURE, "连接失败");
					break;
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i("onCreate()");
		// 注册蓝牙广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered before the adapter check, so the unregister in onDestroy still has a match on
		// a device without Bluetooth.
		registerReceiver(mReceiver, intentFilter);

		// 是否支持蓝牙
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			LogUtils.i("此设备不支持蓝牙");
			return;
		}

		// 是否已打开蓝牙
		if (!mBtAdapter.isEnabled()) {
			bluetoothEnable = false;
			// 打开蓝牙
			mBtAdapter.enable();
		} else {
			bluetoothEnable = true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i("");
		// The flag is set before callbacks are removed, so a discovery attempt that is already
		// running cannot post another one.
		cancelDiscovery = true;
		// A null token removes every pending runnable and message, including delayed discovery
		// attempts and connect results from testConnect.
		mHandler.removeCallbacksAndMessages(null);
		cancelDiscovery();
		disconnect();
		if (mBtAdapter != null && !bluetoothEnable) {
			mBtAdapter.disable();
		}
		unregisterReceiver(mReceiver);
	}

	/**
	 * Throws NullPointerException for a null listener; otherwise it stores the listener and
	 * schedules the first discovery attempt one second later.
	 */
	public void startDiscovery(final DiscoveryListener listener) {
		LogUtils.i("1");
		if (listener == null) {
			throw new NullPointerException();
		}
		this.discoveryListener = listener;
		cancelDiscovery = false;
		startDiscoveryLoop();
	}

	/**
	 * Each attempt runs one second after it is posted: it cancels any running scan, resets the
	 * per-round flags and calls startDiscovery. Only a failed start is retried, one second later
	 * again, until cancelDiscovery is set.
	 */
	private void startDiscoveryLoop() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mBtAdapter != null) {
					if (mBtAdapter.isDiscovering()) {
						LogUtils.i("cancel, "
								+ mBtAdapter.cancelDiscovery());
					}
					isConnected = false;
					isDiscoveryFinished = false;
					boolean b = mBtAdapter.startDiscovery();
					LogUtils.i("start, " + b);
					if (!b && !cancelDiscovery) {
						startDiscoveryLoop();
					}
				}
			}
		}, 1000);
	}

	public void cancelDiscovery() {
		if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
	}

	/**
	 * Returns false when BluetoothChat.connect throws, including when no discovery has started yet
	 * and there is no chat.
	 */
	public boolean connect(BluetoothDevice device) {
		try {
			mChatService.connect(device);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void send(byte[] buffer, int size) {
		if (mChatService != null) {
			mChatService.write(buffer);
		}
	}

	public void disconnect() {
		if (mChatService != null) {
			mChatService.stop();
		}
	}

	/** 连接 **/
	private void onConnect() {
		if (bluetoothListener != null) {
			bluetoothListener.onConnect();
		}
	}

	/** 接收 **/
	private void onReceive(byte[] datas, int size) {
		if (bluetoothListener != null) {
			bluetoothListener.onReceive(datas, size);
		}
	}

	/** 连接断开 **/
	private void onClose() {
		if (bluetoothListener != null) {
			bluetoothListener.onClose();
		}
	}

	/** 错误 **/
	private void onError(int code, String message) {
		if (bluetoothListener != null) {
			bluetoothListener.onError(code, message);
		}
	}

	/** 监听器 **/
	private BluetoothListener bluetoothListener;

	public void setBluetoothListener(BluetoothListener l) {
		bluetoothListener = l;
	}

	public class MyServiceBinder extends Binder {

		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	/**
	 * Static and holding a weak reference, so queued messages do not keep a destroyed service
	 * reachable; each callback checks that the service still exists.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<BluetoothService> theService;// 持有对象的弱引用

		public MyHandler(BluetoothService service) {
			theService = new WeakReference<BluetoothService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			// STATE_CHANGE and WRITE are only logged; READ, DEVICE_NAME, CONNECT_FAILED and
			// CONNECTION_LOST become onReceive, onConnect, onError and onClose.
			switch (msg.what) {

			case BluetoothChat.MESSAGE_STATE_CHANGE:
				if (D)
					LogUtils.i("MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;
			case BluetoothChat.MESSAGE_WRITE:
				byte[] sendData = (byte[]) msg.obj;
				LogUtils.i("me:"
						+ StringUtils.bytesToHexString(sendData,
								sendData.length));
				break;
			case BluetoothChat.MESSAGE_READ:
				byte[] readData = (byte[]) msg.obj;
				LogUtils.i("device:"
						+ StringUtils.bytesToHexString(readData, msg.arg1)
						+ ", size=" + msg.arg1);
				handleReadMessage(readData, msg.arg1);
				break;
			case BluetoothChat.MESSAGE_DEVICE_NAME:
				if (D)
					LogUtils.i("DEVICE_NAME: "
							+ msg.getData().getString("device_name"));
				BluetoothService service = theService.get();
				if (service != null) {
					service.onConnect();
				}
				break;
			case BluetoothChat.MESSAGE_CONNECT_FAILED:
				if (D)
					LogUtils.i(msg.getData().getString("toast"));
				service = theService.get();
				if (service != null) {
					service.onError(ERROR_CONNECT_FAILURE, "连接失败");
				}
				break;

			case BluetoothChat.MESSAGE_CONNECTION_LOST:
				if (D)
					LogUtils.i(msg.getData().getString("toast"));
				service = theService.get();
				if (service != null) {
					service.onClose();
				}
				break;
			}
		}

		/**
		 * Copies the first size bytes into a new array, so the listener gets an exact-length
		 * array: arg1 = 7 yields 7 bytes however large the chat's buffer is.
		 */
		private void handleReadMessage(byte[] buffer, int size) {
			BluetoothService service = theService.get();
			if (service != null) {
				byte[] datas = new byte[size];
				System.arraycopy(buffer, 0, datas, 0, size);
				service.onReceive(datas, size);
			}
		}
	}

	/**
	 * Runs on its own thread because it sleeps. It makes up to ten tries 500 ms apart, skips a try
	 * while the chat state is 3, and stops at the first successful BluetoothChat.testConnect.
	 * Either result is posted to mHandler one second later, so onConnectSuccess or
	 * onConnectFailure runs on the handler thread.
	 */
	public void testConnect(final BluetoothDevice device) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int i = 0;
				for (i = 0; i < 10; i++) {
					if (mChatService != null
							&& mChatService.getState() != 3) {
						if (mChatService.testConnect(device)) {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									onConnectSuccess(device);
								}
							}, 1000);
							break;
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 依然连接失败
				if (i >= 10) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							onConnectFailure();
						}
					}, 1000);
				}
			}
		}).start();
	}

	/** 连接成功 **/
	private void onConnectSuccess(BluetoothDevice device) {
		// onDiscoveryFinished is sent here only if the discovery-finished broadcast came before
		// this result; otherwise the listener gets just onDiscoveryDevice.
		LogUtils.i("connect success");
		isConnected = true;
		if (discoveryListener != null) {
			discoveryListener.onDiscoveryDevice(device);
		}
		// 搜索已结束
		if (isDiscoveryFinished && discoveryListener != null) {
			discoveryListener.onDiscoveryFinished(isConnected);
		}
	}

	/** 连接失败 **/
	private void onConnectFailure() {
		LogUtils.i("connect failure");
		// 搜索已结束
		if (isDiscoveryFinished && discoveryListener != null) {
			discoveryListener.onDiscoveryFinished(isConnected);
		}
	}
}
