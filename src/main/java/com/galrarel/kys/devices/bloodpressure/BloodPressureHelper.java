/*
 * Drives a Bluetooth blood pressure monitor through a bound BluetoothService. init() binds the
 * service, onServiceConnected registers this helper as its BluetoothListener and reports success,
 * and later calls start discovery, connect and send commands. Once the service reports a
 * connection, a start-measure command is resent every second until the device acknowledges it or
 * five sends have gone out; shutdown works the same way. Raw frames from onReceive are sorted by
 * length and header type into beans and passed to OnMeasureListener, while status text and errors
 * go to EventListener, all posted to the main looper.
 */
package com.galrarel.kys.devices.bloodpressure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.kys.devices.BluetoothListener;
import com.galrarel.kys.devices.BluetoothService;
import com.galrarel.kys.devices.DiscoveryListener;
import com.galrarel.kys.devices.bloodpressure.bean.Data;
import com.galrarel.kys.devices.bloodpressure.bean.Error;
import com.galrarel.kys.devices.bloodpressure.bean.Head;
import com.galrarel.kys.devices.bloodpressure.bean.IBean;
import com.galrarel.kys.devices.bloodpressure.bean.Msg;
import com.galrarel.kys.devices.bloodpressure.bean.Pressure;
import com.galrarel.kys.devices.bloodpressure.utils.CodeFormat;

public class BloodPressureHelper implements BluetoothListener {

	/**
	 * 消息类型-发现设备
	 */
	public final static int MSG_DISCOVERY_DEVICE = 1;
	/**
	 * 消息类型-连接设备
	 */
	public final static int MSG_CONNECTING_DEVICE = 2;
	/**
	 * 消息类型-已连接设备
	 */
	public final static int MSG_CONNECTED_DEVICE = 3;
	/**
	 * 消息类型-开始测量
	 */
	public final static int MSG_START_MEASURE = 4;

	private Context context;
	private InitListener initListener;
	private boolean hasInit = false; // 成功绑定蓝牙服务的标志
	private boolean isConnected = false; // 设备连接成功
	private EventListener eventListener;
	private OnMeasureListener onMeasureListener;

	/**
	 * Bound to the main looper, so every listener callback and retry timer runs on the UI thread,
	 * whatever thread the service calls back on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private BluetoothService service;
	/**
	 * Created by the first getInstance() call with that call's context; later contexts passed to
	 * getInstance() are not used, though the public constructor can still make separate helpers.
	 */
	private static BloodPressureHelper instance;
	/**
	 * Sends of the start-measure command still left, counted down by runnable.
	 */
	private int second;
	/**
	 * Sends of the shutdown command still left, counted down by shutdownRunnable.
	 */
	private int shutdownSecond;

	public BloodPressureHelper(Context context) {
		super();
		this.context = context;
	}

	public static BloodPressureHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BloodPressureHelper(context);
		}
		return instance;
	}

	/**
	 * 初始化SDK-添加监听
	 * 
	 * @param initListener
	 */
	public void init(InitListener initListener) {
		if (initListener == null) {
			// A null listener is replaced with the sample one, so onInit always has a target here.
			initListener = new SampleInitListener();
		}
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			// Returns before the listener is stored, so any earlier listener stays in place.
			initListener.onInit(ErrorCode.ERROR_NOT_SUPPORT);
			return;
		}

		this.initListener = initListener;

		// Unbinding first clears service, so the new binding passes the null check in
		// onServiceConnected and reports to the new listener.
		if (hasInit) {
			unInit();
		}
		if (!bindMyService()) {
			// Only a failed bind is reported here; success arrives later from onServiceConnected.
			initListener.onInit(ErrorCode.ERROR_FAIL);
		}
	}

	/**
	 * 解除初始化，解绑蓝牙服务
	 */
	public void unInit() {
		hasInit = false;
		unbindMyService();
	}

	/**
	 * 绑定蓝牙服务
	 */
	private boolean bindMyService() {
		if (context != null) {
			Intent intent = new Intent();
			intent.setClass(context, BluetoothService.class);
			// BIND_AUTO_CREATE starts the service if needed; a true return means only that the
			// bind request was accepted.
			if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				return true;
			} else {
				LogUtils.i("bind " + BluetoothService.class.getSimpleName() + " failure");
			}
		}
		return false;
	}

	private boolean unbindMyService() {
		if (context != null) {
			try {
				// Unbinding a connection that was never bound throws IllegalArgumentException,
				// which is caught, so repeated unInit() calls only log.
				context.unbindService(serviceConnection);
				service = null;
				return true;
			} catch (IllegalArgumentException e) {
				LogUtils.i("bind " + BluetoothService.class.getSimpleName() + " failure");
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 开始搜索设备
	 * 
	 * @param discoveryLisstener
	 */
	public void start(DiscoveryListener discoveryLisstener) {
		// This and the other public actions are skipped silently until onServiceConnected has set
		// service.
		if (service != null) {
			postMessage(MSG_DISCOVERY_DEVICE, "正在搜索设备");
			service.startDiscovery(discoveryLisstener);
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param device
	 */
	public void connect(BluetoothDevice device) {
		if (service != null) {
			postMessage(MSG_CONNECTING_DEVICE, "正在连接设备");
			service.connect(device);
		}
	}

	/**
	 * 测试连接设备
	 * 
	 * @param device
	 */
	public void testConnect(BluetoothDevice device) {
		if (service != null) {
			service.testConnect(device);
		}
	}

	/**
	 * 开始测量，未连接时先连接设备
	 * 
	 * @param device
	 * @param measureListener
	 */
	public void startMeasure(BluetoothDevice device, OnMeasureListener measureListener) {
		this.onMeasureListener = measureListener;
		// When not yet connected, measurement starts from onConnect once the link is up, provided
		// init has completed.
		if (service != null && isConnected) {
			retryMeasure(5);
		} else {
			connect(device);
		}
	}

	/**
	 * 发送开始测量指令
	 * 
	 * @param count
	 *            次数(秒数)
	 */
	private void retryMeasure(int count) {
		LogUtils.i("count=" + count);
		if (service != null && isConnected) {
			postMessage(MSG_START_MEASURE, "准备测量");
			// The stored count lets runnable resend with one less each second; e.g. 5 gives sends
			// at counts 5, 4, 3, 2 and 1, then a timeout log.
			this.second = count;
			byte[] msg = { (byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 0x05, 0x0D, 0x0A };
			service.send(msg, msg.length);
			// The same Runnable object is scheduled each time, so removeCallbacks(runnable) in
			// onReceiver cancels any pending resend.
			mHandler.postDelayed(runnable, 1000);
		}
	}

	public void shutdown() {
		retryShutdown(5);
	}

	private void retryShutdown(int count) {
		LogUtils.i("count=" + count);
		// Without a bound service and a live connection nothing is sent and no timer starts, so
		// shutdown() has no effect.
		if (service != null && isConnected) {
			this.shutdownSecond = count;
			byte[] msg = { (byte) 0xFD, (byte) 0xFD, (byte) 0xFE, 0x06, 0x0D, 0x0A };
			service.send(msg, msg.length);
			mHandler.postDelayed(shutdownRunnable, 1000);
		}
	}

	/**
	 * 发送血压数据
	 * 
	 * @param dataType
	 * @param obj
	 */
	private void onReceiver(int dataType, IBean obj) {
		// The dataType codes come from onReceive: 0 result, 1 acknowledgement message, 2 error, 3
		// live pressure; any other value is ignored.
		switch (dataType) {
		case 0:
			postMeasureResult((Data) obj);
			break;
		case 1:
			// A type 6 message stops the start-measure resends and a type 7 message stops the
			// shutdown resends before it is delivered.
			if (6 == obj.getHead().getType()) {
				mHandler.removeCallbacks(runnable);
			} else if (7 == obj.getHead().getType()) {
				mHandler.removeCallbacks(shutdownRunnable);
			}
			postMeasureMsg(obj);
			break;
		case 2:
			postMeasureError((Error) obj);
			break;
		case 3:
			postMeasurePressure((Pressure) obj);
			break;
		}
	}

	private void postMeasureMsg(final IBean bean) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted task runs, not when the frame arrived, and
				// a null listener drops the event.
				if (onMeasureListener != null) {
					onMeasureListener.onMeasureMsg(bean);
				}
			}
		});
	}

	private void postMeasurePressure(final Pressure bean) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onMeasureListener != null) {
					onMeasureListener.onMeasurePressure(bean);
				}
			}
		});
	}

	private void postMeasureResult(final Data bean) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onMeasureListener != null) {
					onMeasureListener.onMeasureResult(bean);
				}
			}
		});
	}

	private void postMeasureError(final Error bean) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onMeasureListener != null) {
					onMeasureListener.OnMeasureError(bean);
				}
			}
		});
	}

	/**
	 * 蓝牙服务连接
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder arg1) {
			// While a service is held, repeated connections are ignored; unInit() clears service,
			// so a later init() gets through here again.
			if (service == null) {
				// The binder is cast to BluetoothService's MyServiceBinder to reach the service
				// instance directly.
				BluetoothService.MyServiceBinder binder = (BluetoothService.MyServiceBinder) arg1;
				service = binder.getService();
				if (service == null) {
					LogUtils.i("service is null");
					return;
				}
				service.setBluetoothListener(BloodPressureHelper.this);
				hasInit = true;
				// Success is reported here and not from init(), because binding completes
				// asynchronously.
				initListener.onInit(ErrorCode.SUCCESS);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is cleared and hasInit is left as is, so public actions are
			// skipped until the next bind.
			service = null;
		}
	};

	/**
	 * 开始测量指令 1秒重发一次，直到收到应答或超时
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Decrementing first means that after the send with count 1 the counter reaches 0 and
			// the retries end.
			second--;
			if (second > 0) {
				retryMeasure(second);
			} else {// 超时
				LogUtils.e("measure timeout");
			}
		}
	};

	/**
	 * 关机1秒发送一次
	 */
	private Runnable shutdownRunnable = new Runnable() {

		@Override
		public void run() {
			// Same countdown as runnable, driving retryShutdown instead.
			shutdownSecond--;
			if (shutdownSecond > 0) {
				retryShutdown(shutdownSecond);
			} else {
				LogUtils.e("shutdown timeout");
			}
		}
	};

	/**
	 * Posting keeps EventListener calls on the main thread, in the order they were queued.
	 */
	private void postMessage(final int eventId, final String message) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (eventListener != null) {
					eventListener.onMessage(eventId, message);
				}
			}
		});
	}

	private void postError(final int eventId) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (eventListener != null) {
					eventListener.onError(eventId);
				}
			}
		});
	}

	@Override
	public void onConnect() {
		if (hasInit) {
			// The measurement starts as soon as the link is up, so connecting through
			// startMeasure() needs no second call.
			isConnected = true;
			postMessage(MSG_CONNECTED_DEVICE, "已连接设备");
			retryMeasure(5);
		} else {
			LogUtils.e("not init");
		}
	}

	@Override
	public void onReceive(byte[] msg, int size) {
		LogUtils.i("buffer:" + StringUtils.bytesToHexString(msg, msg.length) + ", size=" + size);

		// Frames are told apart by length first: one byte is a heartbeat, five an acknowledgement,
		// six or more a data frame; lengths 2 to 4 and other single bytes are dropped.
		if (size == 1 && (msg[0] & 0xff) == 0xA5) {// 心跳包

		} else if (size == 5) {// 应答包
			// header-type
			int[] buffer = CodeFormat.toUnsignedInts(msg, size);
			Head head = new Head();
			// Head reads the type from the unsigned values; for five-byte frames only type 6 is
			// passed on.
			head.analysis(buffer);
			LogUtils.i("head type:" + head.getType());
			if (head.getType() == 6) {// 应答开始测量包
				Msg msgs = new Msg();
				msgs.analysis(buffer);
				msgs.setHead(head);
				onReceiver(1, msgs);
			}
		} else if (size >= 6) {// 数据包
			// Each recognised type builds its bean from the same buffer and attaches the parsed
			// head before dispatch; other types are only logged.
			int[] buffer = CodeFormat.toUnsignedInts(msg, size);
			Head head = new Head();
			head.analysis(buffer);
			LogUtils.i("head type:" + head.getType());
			if (head.getType() == 253) {// 错误包
				Error error = new Error();
				error.analysis(buffer);
				error.setHead(head);
				onReceiver(2, error);
			}
			if (head.getType() == 252) {// 测量结果包
				Data data = new Data();
				data.analysis(buffer);
				data.setHead(head);
				onReceiver(0, data);
			}
			if (head.getType() == 251) {// 实时压力包
				Pressure pressure = new Pressure();
				pressure.analysis(buffer);
				pressure.setHead(head);
				onReceiver(3, pressure);
			}
			if (head.getType() == 7) {// 关闭测量
				Msg msgs = new Msg();
				msgs.analysis(buffer);
				msgs.setHead(head);
				onReceiver(1, msgs);
			}
		}
	}

	@Override
	public void onClose() {
		// Cleared before the init check, so a later startMeasure() reconnects instead of sending.
		isConnected = false;
		LogUtils.i("");
		if (hasInit) {
			postError(ErrorCode.ERROR_CLOSE);
		} else {
			LogUtils.i("not init");
		}
	}

	@Override
	public void onError(int eventId, String error) {
		LogUtils.i("eventId=" + eventId + ", message=" + error);
		if (!hasInit) {
			LogUtils.i("not init");
			return;
		}
		// All other event ids are only logged.
		if (eventId == BluetoothService.ERROR_CONNECT_FAILURE) {// 连接失败
			isConnected = false;
			postError(ErrorCode.ERROR_CONNECT_FAILURE);
		}
	}

	/**
	 * Receives status text from postMessage and error codes from postError; setting null turns
	 * both off.
	 */
	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

}
