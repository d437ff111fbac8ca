/*
 * Drives a Bluetooth scale through a bound BluetoothService. init binds the service, and
 * onServiceConnected registers this object as the service's listener and reports success through
 * InitListener. start then runs discovery on a Timer, connecting to devices whose name contains
 * "electronic scale" and bonding unbonded ones first. onConnect sends a request one second later,
 * and onReceive accumulates incoming bytes into mBuffer and hands a parsed Body to the
 * DataListener. start does nothing until the service is bound, and progress and errors go to the
 * EventListener.
 */
package com.galrarel.kys.devices.bodyfat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.galrarel.common.utils.BluetoothUtils;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.devices.BluetoothListener;
import com.galrarel.kys.devices.BluetoothService;
import com.galrarel.kys.devices.DiscoveryListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 体脂称帮助类
 *
 */
public class BodyFatHelper implements BluetoothListener {

    /**
     * Passed as the what argument of EventListener.onMessage to mark discovery, connecting and
     * connected stages.
     */
    public static final int MSG_DISCOVERY_DEVICE = 1;
    public static final int MSG_CONNECTING_DEVICE = 2;
    public static final int MSG_CONNECTED_DEVICE = 3;

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored once the
     * instance exists.
     */
    private static BodyFatHelper instance;
    private BluetoothService service;
    /**
     * hasInit becomes true only in onServiceConnected; isConnected is set by onConnect and cleared
     * by onClose and by onError code -1.
     */
    private boolean hasInit = false, isConnected = false;
    /**
     * Bound to the main looper, so the delayed sync request runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context context;
    public BodyFatHelper(Context context) {
        this.context = context;
    }

    public static BodyFatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BodyFatHelper(context);
        }
        return instance;
    }

    /**
     * Kept so that onServiceConnected can report success asynchronously, after init has returned.
     */
    private InitListener initListener;

    /**
     * A null listener is replaced by a no-op one, and calling init again unbinds first. A bind
     * failure is reported at once, while success is reported only later from onServiceConnected.
     */
    public void init(InitListener listener) {
        if(listener == null){
            listener = new SampleInitListener();
        }
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            listener.onInit(ErrorCode.ERROR_NOT_SUPPORT);
            return;
        }
        this.initListener = listener;
        if (hasInit) {
            unInit();// 首先先解除绑定
        }
        if (!bindMyService()) {
            listener.onInit(ErrorCode.ERROR_FAIL);
        }
    }

    /**
     * stop runs before unbinding because unbindMyService clears service, and stop needs it to
     * cancel discovery and disconnect.
     */
    public void unInit() {
        stop();
        unbindMyService();
        hasInit = false;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The null check keeps a repeated connection from registering twice; unbindMyService
            // clears service so that a fresh bind registers again.
            if (BodyFatHelper.this.service == null) {
                BodyFatHelper.this.service = ((BluetoothService.MyServiceBinder) service).getService();
                if(BodyFatHelper.this.service == null){
                    LogUtils.i("service is null");
                    return;
                }
                BodyFatHelper.this.service.setBluetoothListener(BodyFatHelper.this);
                hasInit = true;
                initListener.onInit(ErrorCode.SUCCESS);
            }
        }
    };

    /**
     * Returns the result of bindService, or false when there is no context.
     */
    private boolean bindMyService() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, BluetoothService.class);
            if(context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)){
                return true;
            }
            LogUtils.i("bind " + BluetoothService.class.getSimpleName() + " failure");
        }
        return false;
    }

    /**
     * unbindService throws IllegalArgumentException when nothing is bound; that case is logged,
     * returns false, and leaves service as it was.
     */
    private boolean unbindMyService() {
        if (context != null) {
            try {
                context.unbindService(serviceConnection);
                this.service = null;
                return true;
            }catch(IllegalArgumentException e){
                LogUtils.i("bind " + BluetoothService.class.getSimpleName() + " failure");
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * A cancelled Timer cannot schedule new tasks, so stop replaces it with a fresh one.
     */
    private Timer timer = new Timer();

    /**
     * The first discovery runs after 200 ms, then every 15 s, on the timer thread; each call to
     * start schedules another repeating task.
     */
    public void start() {
        if (service != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    discovery();
                }
            }, 200, 15 * 1000);
        }
    }

    /**
     * Posts the searching message, then lets the service report each candidate device through the
     * DiscoveryListener callbacks.
     */
    private void discovery() {
        postMessage(MSG_DISCOVERY_DEVICE, "正在搜索设备");
        service.startDiscovery(new DiscoveryListener() {

            @Override
            public void onDiscoveryStart() {
            }

            @Override
            public void onDiscoveryFinished(boolean find) {
                LogUtils.i("find= " + find);
                if (!find) {// 没发现可连接的设备
                    postError(ErrorCode.ERROR_NOT_DISCOVERY_DEVICE);
                }
            }

            @Override
            public void onDiscoveryDevice(BluetoothDevice device) {
                connect(device);
            }

            @Override
            public boolean onActionFound(BluetoothDevice device) {
                if (TextUtils.isEmpty(device.getName())) {
                    return false;
                }
                if (TextUtils.isEmpty(device.getAddress())) {
                    return false;
                }
                if (device.getName().toLowerCase().contains("electronic scale")) {
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        BluetoothUtils.createBond(device);
                    } else {
                        connect(device);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onParingRequest(BluetoothDevice device) {
                // Pairing requests are answered with a fixed PIN through BluetoothUtils.autoBond.
                BluetoothUtils.autoBond(device, "0000");
            }
        });
    }

    /**
     * Disconnects only when connected, then swaps in a new Timer so that a later start can
     * schedule again.
     */
    public void stop() {
        if (service != null) {
            service.cancelDiscovery();
            if (isConnected) {
                service.disconnect();
            }
        }
        timer.cancel();
        timer = new Timer();
    }


    public void connect(BluetoothDevice device) {
        if (service != null) {
            postMessage(MSG_CONNECTING_DEVICE, "正在连接设备");
            service.connect(device);
        }
    }

    @Override
    public void onConnect() {
        if (hasInit) {
            isConnected = true;
            postMessage(MSG_CONNECTED_DEVICE, "已连接设备");
            sync();
        } else {
            LogUtils.e("not init");
        }
    }


    private void sync() {
        // Checks service and isConnected again after the one-second delay, since the link may have
        // dropped in the meantime.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (service != null && isConnected) {
                    // Sends a fixed 8-byte request to the scale.
                    byte[] temp = new byte[]{(byte) 0xfe, (byte) 0x03, (byte) 0x01, (byte) 0x00, (byte) 0xAA, (byte) 0x19, (byte) 0x01, (byte) 0xB0};
                    service.send(temp, temp.length);
                }
            }
        }, 1000);
    }


    /**
     * Holds every byte received since the last delivered Body.
     */
    private byte[] mBuffer = null;

    @Override
    public void onReceive(byte[] data, int len) {
        // Appends only the first len bytes of data to any earlier bytes; for example, chunks of 10
        // and 8 bytes give an 18-byte buffer.
        byte[] result = new byte[mBuffer != null ? mBuffer.length + len : len];
        if (mBuffer != null) {
            System.arraycopy(mBuffer, 0, result, 0, mBuffer.length);
        }
        System.arraycopy(data, 0, result, mBuffer != null ? mBuffer.length : 0, len);
        mBuffer = result;
        // Parsing starts once 16 bytes have gathered and a data listener is set; the buffer is
        // cleared only after a Body is delivered.
        if (dataListener != null && mBuffer.length >= 16) {
            Body body = new Body(mBuffer);
            if (body.isValid()) {
                dataListener.onAvailableData(body);
                mBuffer = null;
            }
        }
    }

    @Override
    public void onClose() {
        isConnected = false;
        LogUtils.i("");
        if (hasInit) {
            postError(ErrorCode.ERROR_CLOSE);
        } else {
            LogUtils.i("not init");
        }
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.i("eventId=" + code + ", message=" + msg);
        if (!hasInit) {
            LogUtils.i("not init");
            return;
        }
        // Only code -1 counts as a connection failure; other codes are only logged.
        if (code == -1) {
            isConnected = false;
            postError(ErrorCode.ERROR_CONNECT_FAILURE);
        }
    }

    public static interface InitListener {
        void onInit(int errorCode);
    }


    public static class SampleInitListener implements InitListener{

        @Override
        public void onInit(int errorCode) {
        }

    }


    /**
     * init reports SUCCESS, ERROR_NOT_SUPPORT or ERROR_FAIL, while EventListener.onError receives
     * ERROR_CLOSE, ERROR_NOT_DISCOVERY_DEVICE or ERROR_CONNECT_FAILURE.
     */
    public static class ErrorCode {
        public static final int ERROR_CLOSE = 100;
        public static final int ERROR_NOT_DISCOVERY_DEVICE = 101;

        public static final int ERROR_CONNECT_FAILURE = -3;
        public static final int ERROR_NOT_SUPPORT = -2;
        public static final int ERROR_FAIL = -1;

        public static final int SUCCESS = 0;
    }

    /**
     * Calls the listener on the calling thread, which is the timer thread for the searching
     * message, not the main thread.
     */
    private void postMessage(int what, String msg) {
        if (eventListener != null) {
            eventListener.onMessage(what, msg);
        }
    }

    private void postError(int errorCode) {
        if (eventListener != null) {
            eventListener.onError(errorCode);
        }
    }


    private EventListener eventListener;

    private DataListener dataListener;

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static interface EventListener {
        public void onMessage(int what, String msg);

        public void onError(int errorCode);
    }

    public static interface DataListener {
        public void onAvailableData(Body body);
    }

}
