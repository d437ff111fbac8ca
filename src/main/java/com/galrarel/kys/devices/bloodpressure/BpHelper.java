/*
 * Runs a blood pressure measurement over Bluetooth LE through BpService, which calls back into
 * this class through BluetoothListener. After init, connect leads to onConnect, which marks the
 * link up and at once starts sending the measure command on a one-second retry timer. Device
 * replies arrive as raw frames in onReceive, are parsed into beans by header type and are routed
 * by onReceiver. All OnMeasureListener and EventListener calls are posted to the main looper, so
 * they run on the UI thread. hasInit gates connection events and isConnected gates every send.
 */
package com.galrarel.kys.devices.bloodpressure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.devices.BluetoothListener;
import com.galrarel.kys.devices.bloodpressure.bean.Data;
import com.galrarel.kys.devices.bloodpressure.bean.Head;
import com.galrarel.kys.devices.bloodpressure.bean.IBean;
import com.galrarel.kys.devices.bloodpressure.bean.Msg;
import com.galrarel.kys.devices.bloodpressure.bean.Pressure;
import com.galrarel.kys.devices.bloodpressure.utils.CodeFormat;

public class BpHelper implements BluetoothListener {
    public static final int MSG_DISCOVERY_DEVICE = 1;
    public static final int MSG_CONNECTING_DEVICE = 2;
    public static final int MSG_CONNECTED_DEVICE = 3;
    public static final int MSG_START_MEASURE = 4;
    private BpService service;
    private boolean hasInit = false;
    private boolean isConnected = false;
    private OnMeasureListener onMeasureListener;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int second;
    /**
     * Runs one second after each send. From retryMeasure(5) the command goes out at counts 5, 4,
     * 3, 2 and 1; on the fifth tick second drops to 0 and only a timeout is logged. The chain also
     * stops if retryMeasure finds the link down, or when onReceiver removes it on a 0x06 reply.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second --;
            if (second > 0) {
                retryMeasure(second);
            }else {
                LogUtils.e("measure timeout");
            }

        }
    };
    private EventListener eventListener;

    public BpHelper(Context context) {
        service = new BpService(context, this);
    }

    /**
     * 初始化SDK
     *
     * @param listener
     */
    public void init(InitListener listener) {
        // A null listener becomes the no-op SampleInitListener. onInit runs synchronously on the
        // caller's thread, unlike the posted callbacks.
        if (listener == null) {
            listener = new SampleInitListener();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, hasInit stays false, so later connection callbacks are only logged.
        if (adapter == null) {
            listener.onInit(ErrorCode.ERROR_NOT_SUPPORT);
            return;
        }

        // initialize also returns false when the adapter exists but Bluetooth is off; ERROR_FAIL
        // is reported then, and hasInit is still set.
        boolean status = service.initialize();
        if (!status) {
            listener.onInit(ErrorCode.ERROR_FAIL);
        } else {
            listener.onInit(ErrorCode.SUCCESS);
        }
        hasInit = true;
    }

    public void unInit() {
        if (service != null) {
            service.close();
        }
        hasInit = false;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The outcome arrives later through onConnect or onError; the return value of service.connect
     * is not checked.
     */
    public void connect(BluetoothDevice device) {
        if (service != null) {
            postMessage(MSG_CONNECTING_DEVICE, "正在连接设备");
            service.connect(device);
        }
    }

    @Override
    public void onConnect() {
        LogUtils.i("isConnected=" + isConnected);
        // Reached once BpService has the write characteristic, or on bare link-up for testConnect;
        // each connection starts a measurement with five attempts.
        if (hasInit) {
            isConnected = true;
            postMessage(MSG_CONNECTED_DEVICE, "已连接设备");
            retryMeasure(5);
        } else {
            LogUtils.e("not init");
        }

    }

    @Override
    public void onReceive(byte[] buff, int len) {

        if (len == 1 && (buff[0] & 0xff) == 0xa5) {
            return;
        }
        // Apart from a lone 0xa5 byte, five-byte frames pass on only header type 0x06, on the
        // MSG_DISCOVERY_DEVICE route that cancels the retry; other short frames are dropped.
        if (len == 5) {
            int[] msg = CodeFormat.toUnsignedInts(buff, len);
            Head head = new Head();
            head.analysis(msg);
            // 错误的命令和状态消息反馈
            if (head.getType() == 0x06) {
                Msg m = new Msg();
                m.analysis(msg);
                m.setHead(head);
                onReceiver(MSG_DISCOVERY_DEVICE, m);
            }
            return;
        }

        if (len < 6) {
            return;
        }
        int[] msg = CodeFormat.toUnsignedInts(buff, len);
        // 处理消息头
        Head head = new Head();
        head.analysis(msg);
        // The header type picks bean and route: 0xFD goes to route 2, 0xFC to 0, 0xFB to
        // MSG_CONNECTED_DEVICE and 0x07 to MSG_DISCOVERY_DEVICE; other types yield nothing.
        if (head.getType() == 0xFD) {// 发生错误
            com.galrarel.kys.devices.bloodpressure.bean.Error error = new com.galrarel.kys.devices.bloodpressure.bean.Error();
            error.analysis(msg);
            error.setHead(head);
            onReceiver(2, error);
        }
        if (head.getType() == 0xFC) {// 血压数据
            Data data = new Data();
            data.analysis(msg);
            data.setHead(head);
            onReceiver(0, data);
        }

        if (head.getType() == 0xFB) {// 实时压力
            Pressure pressure = new Pressure();
            pressure.analysis(msg);
            pressure.setHead(head);
            onReceiver(MSG_CONNECTED_DEVICE, pressure);
        }
        // 常规消息
        if (head.getType() == 0x07) {
            Msg m = new Msg();
            m.analysis(msg);
            m.setHead(head);
            onReceiver(MSG_DISCOVERY_DEVICE, m);
        }
    }

    @Override
    public void onClose() {
        // isConnected is cleared even before init, so sends stop; only the ERROR_CLOSE report
        // depends on hasInit.
        isConnected = false;
        LogUtils.i("");
        if (hasInit) {
            postError(ErrorCode.ERROR_CLOSE);
        } else {
            LogUtils.i("not init");
        }

    }

    @Override
    public void onError(int eventId, String message) {
        LogUtils.i("eventId=" + eventId + ", message=" + message);
        if (!hasInit) {
            LogUtils.i("not init");
            return;
        }
        // Only ERROR_FAIL, which BpService sends on disconnect, changes state and is reported as
        // ERROR_CONNECT_FAILURE; other ids, such as ERROR_NOT_SUPPORT after a failed discovery,
        // are only logged.
        switch (eventId) {
            case ErrorCode.ERROR_FAIL:
                isConnected = false;
                postError(ErrorCode.ERROR_CONNECT_FAILURE);
                break;
        }


    }

    /**
     * 开始测量。这个方法需要重试机制进行重发。
     *
     * @param device
     * @param onMeasureListener
     */
    public void startMeasure(BluetoothDevice device, OnMeasureListener onMeasureListener) {
        LogUtils.i("isConnected=" + isConnected);
        // The listener is kept even when not connected, so the measurement that onConnect starts
        // after connect(device) still reports to it; device is ignored when already connected.
        this.onMeasureListener = onMeasureListener;
        if (service != null && isConnected) {

            retryMeasure(5);

        } else {
            connect(device);
        }
    }

    /**
     * Sends the measure frame once and arms the timer; removing the pending tick first means a
     * restart from startMeasure or onConnect resets the count instead of running two chains.
     * Nothing happens while disconnected.
     */
    private void retryMeasure(int count) {
        LogUtils.i("count=" + count);
        if (service != null && isConnected) {
            postMessage(MSG_START_MEASURE, "准备测量");
            this.second = count;

            byte[] start = {(byte) 0xfd, (byte) 0xfd, (byte) 0xfa, (byte) 0x05, (byte) 0x0d, (byte) 0x0a};
            service.send(start, start.length);
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable,1000);
        }
    }

    public void shutdown() {
        if (service != null && isConnected) {  //发送关机指令
            byte[] start = {(byte) 0xfd, (byte) 0xfd, (byte) 0xfe, (byte) 0x06, (byte) 0x0d, (byte) 0x0a};
            service.send(start, start.length);
        }
    }

    /**
     * Route codes: 0 result, 1 (MSG_DISCOVERY_DEVICE) message, 2 error, 3 (MSG_CONNECTED_DEVICE)
     * pressure; each case casts the bean to the type onReceive built for that route.
     */
    private void onReceiver(int type, IBean bean) {
        switch (type) {
            case 0:
                postMeasureResult((Data) bean);
                break;
            case MSG_DISCOVERY_DEVICE:
                // Only short 0x06 replies stop the retry; 0x07 messages pass through without
                // cancelling it.
                if (6 == bean.getHead().getType()) {
                    //移除重试
                    mHandler.removeCallbacks(runnable);
                }
                postMeasureMsg(bean);
                break;

            case MSG_CONNECTED_DEVICE:
                postMeasurePressure((Pressure) bean);
                break;
            case 2:
                postMeasureError((com.galrarel.kys.devices.bloodpressure.bean.Error) bean);
                break;
        }

    }

    private void postMeasureMsg(final IBean bean) {
        // These posts read the listener field when they run, so a listener swapped in by
        // startMeasure in the meantime gets the event, and a null one drops it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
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

    private void postMeasureResult(final Data data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onMeasureListener != null) {
                    onMeasureListener.onMeasureResult(data);
                }
            }
        });
    }

    private void postMeasureError(final com.galrarel.kys.devices.bloodpressure.bean.Error bean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onMeasureListener != null) {
                    onMeasureListener.OnMeasureError(bean);
                }
            }
        });
    }

    private void postMessage(final int eventId, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onMessage(eventId, msg);
                }
            }
        });
    }

    private void postError(final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onError(error);
                }
            }
        });
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Uses BpService's alternate callback, which calls onConnect on link-up without discovering
     * services, so the measure sends depend on a write characteristic kept from an earlier
     * connect.
     */
    public void testConnect(BluetoothDevice device){
        if (service != null) {
            service.testConnect(device);
        }
    }
}
