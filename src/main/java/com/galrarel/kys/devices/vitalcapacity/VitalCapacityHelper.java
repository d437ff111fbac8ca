/*
 * Drives one sync session with a Bluetooth spirometer. init binds BluetoothService, and once bound
 * the helper registers itself as the service's listener. sync either requests data on an existing
 * connection, or discovers a device whose name contains "pulmo" and bonds with it or connects to
 * it. After a connection the device is walked through a fixed chain: date, then time, then data
 * request, then delete. Each step is sent after a one-second delay on the main looper and is
 * triggered by the reply code that onReceive parses. Records kept in dataList are delivered
 * through SyncListener only after the device confirms the delete; progress and errors go through
 * the same listener.
 */
package com.galrarel.kys.devices.vitalcapacity;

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

import cn.com.contec.jar.cases.ParamInfo;
import cn.com.contec.jar.sp10w.DeviceCommand;
import cn.com.contec.jar.sp10w.DeviceDataJar;
import cn.com.contec.jar.sp10w.DevicePackManager;

import com.galrarel.common.utils.BluetoothUtils;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.devices.BluetoothListener;
import com.galrarel.kys.devices.BluetoothService;
import com.galrarel.kys.devices.DiscoveryListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 肺功能仪帮助类
 */
public class VitalCapacityHelper implements BluetoothListener {

    /**
     * 搜索设备
     */
    public static final int MSG_DISCOVERY_DEVICE = 1;
    /**
     * 连接设备
     */
    public static final int MSG_CONNECT_DEVICE = 2;
    /**
     * 同步日期
     */
    public static final int MSG_SYNC_DATE = 3;
    /**
     * 同步时间
     */
    public static final int MSG_SYNC_TIME = 4;
    /**
     * 请求数据
     */
    public static final int MSG_REQUEST_DATA = 5;
    /**
     * 删除数据
     */
    public static final int MSG_DELETE_DATA = 6;

    /**
     * 肺功能仪数据
     */
    public static class PulmoData implements Serializable {
        /**
         * Timestamp fields are copied unchanged from the device's patient info in onReceive.
         */
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public ParamInfo mParamInfo;

        @Override
        public String toString() {
            // Needs mParamInfo to be set. A literal "2" is prefixed to the year padded to three
            // digits, so year 24 prints as "2024", while seconds are not padded: 24, 3, 5, 9, 7, 5
            // gives "2024-03-05 09:07:5 fvc=...".
            String s = String.format(
                    "2%1$03d-%2$02d-%3$02d %4$02d:%5$02d:%6$d fvc=%7$f",
                    year, month, day, hour, min, sec, Double.valueOf(mParamInfo.mFVC));
            return s;
        }
    }

    /**
     * 错误码
     */
    public static class ErrorCode {
        /**
         * 成功
         */
        public static final int SUCCESS = 0;
        /**
         * 错误
         */
        public static final int ERROR_FAIL = -1;
        /**
         * 不支持
         */
        public static final int ERROR_NOT_SUPPORT = -2;
        /**
         * 连接失败
         */
        public static final int ERROR_CONNECT_FAILURE = -3;
        /**
         * 断开连接
         */
        public static final int ERROR_CLOSE = 100;
        /**
         * 未搜索到设备
         */
        public static final int ERROR_NOT_DISCOVERY_DEVICE = 101;
        /**
         * 未读取到数据
         */
        public static final int ERROR_NOT_DATA = 102;
        /**
         * 同步日期失败
         */
        public static final int ERROR_SYNC_DATE = 103;
        /**
         * 同步时间失败
         */
        public static final int ERROR_SYNC_TIME = 104;
        /**
         * 删除数据失败
         */
        public static final int ERROR_DELETE_DATA = 105;
    }

    /**
     * 蓝牙服务
     */
    private BluetoothService bluetoothService;
    private Context context;
    private InitListener initListener;
    /**
     * Collects partial packets across onReceive calls until the parser recognises a complete
     * reply.
     */
    private byte[] mBuffer = null;
    /**
     * Becomes true only after the bound service accepts this helper as its listener; unInit resets
     * it. onConnect, onClose and onError ignore callbacks while it is false.
     */
    private boolean hasInit = false;
    /**
     * Bound to the main looper, so every delayed device command runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private SyncListener syncListener;
    /**
     * Records of the last batch, handed to onReceiveData once the device confirms
     * deletion.
     */
    private List<PulmoData> dataList;
    /**
     * Set by onConnect and cleared by onClose or by a connect failure in onError. Queued commands
     * check it just before sending and are silently dropped while it is false.
     */
    private boolean isConnected = false;

    public VitalCapacityHelper(Context context) {
        this.context = context;
        dataList = new ArrayList<>();
    }

    /**
     * A null listener is replaced by a no-op one. Without a Bluetooth adapter, ERROR_NOT_SUPPORT
     * is reported at once and nothing is bound. A bind failure is reported synchronously, but
     * success arrives later from onServiceConnected.
     */
    public void init(InitListener listener) {
        if (listener == null) {
            listener = new SampleInitListener();
        }
        // 不支持蓝牙
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            listener.onInit(ErrorCode.ERROR_NOT_SUPPORT);
            return;
        }
        this.initListener = listener;
        if (!bindMyService()) {
            listener.onInit(ErrorCode.ERROR_FAIL);
        }
    }

    /**
     * Nulling bluetoothService also makes any still-queued delayed command skip sending. It lets
     * the next init handle onServiceConnected again.
     */
    public void unInit() {
        hasInit = false;
        unbindMyService();
        bluetoothService = null;
    }

    private boolean bindMyService() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, BluetoothService.class);
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                LogUtils.i("bind " + BluetoothService.class.getSimpleName() + " failure");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound, for example
     * after a failed bind; that case is logged and returns false.
     */
    private boolean unbindMyService() {
        if (context != null) {
            try {
                context.unbindService(serviceConnection);
                return true;
            } catch (IllegalArgumentException e) {
                LogUtils.i("bind " + BluetoothService.class.getSimpleName() + " failure");
                e.printStackTrace();
            }
        }
        return false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Only the first connection after init (or after unInit) is handled; repeat callbacks
            // while a service is held are ignored. initListener is non-null here because init
            // stores it before binding.
            if (bluetoothService == null) {
                BluetoothService.MyServiceBinder myServiceBinner = (BluetoothService.MyServiceBinder) binder;
                bluetoothService = myServiceBinner.getService();
                if (bluetoothService == null) {
                    LogUtils.i("bluetoothService is null");
                    initListener.onInit(ErrorCode.ERROR_FAIL);
                } else {
                    bluetoothService.setBluetoothListener(VitalCapacityHelper.this);
                    hasInit = true;
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public void sync() {
        if (!hasInit) {
            LogUtils.e("not init");
            return;
        }
        LogUtils.i("connected=" + isConnected);
        // An existing connection skips discovery and the date/time steps and goes straight to the
        // data request.
        if (isConnected)
            requestData();
        else
            start(new DiscoveryListener() {
                @Override
                public void onDiscoveryStart() {

                }

                @Override
                public boolean onActionFound(BluetoothDevice bluetoothDevice) {
                    // Returning true marks the device as a match. The name test ignores case, and
                    // devices without a name or address are never matched.
                    if (!TextUtils.isEmpty(bluetoothDevice.getName()) && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                        // 只搜索肺功能仪
                        if (bluetoothDevice.getName().toLowerCase().contains("pulmo")) {
                            // 状态不是已绑定状态
                            if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                                // An unbonded device is only asked to bond here; it is not
                                // connected in this branch.
                                BluetoothUtils.createBond(bluetoothDevice);
                            } else {
                                connect(bluetoothDevice);
                            }
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onParingRequest(BluetoothDevice bluetoothDevice) {
                    // Answers the pairing prompt with a fixed PIN so no user input is needed.
                    BluetoothUtils.autoBond(bluetoothDevice, "0000");
                }

                @Override
                public void onDiscoveryDevice(BluetoothDevice bluetoothDevice) {
                    // 连接
                    connect(bluetoothDevice);
                }

                @Override
                public void onDiscoveryFinished(boolean success) {
                    LogUtils.i("find= " + success);
                    // A discovery that ends without finding a match is reported as
                    // ERROR_NOT_DISCOVERY_DEVICE.
                    if (!success) {
                        postError(ErrorCode.ERROR_NOT_DISCOVERY_DEVICE);
                    }
                }
            });
    }

    /**
     * 开始
     */
    public void start(DiscoveryListener listener) {
        LogUtils.i("1");
        // Without a bound service nothing happens, and no message or error is posted.
        if (bluetoothService != null) {
            postMessage(MSG_DISCOVERY_DEVICE, "正在搜索设备");
            bluetoothService.startDiscovery(listener);
        }
    }

    /**
     * 连接
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothService != null) {
            postMessage(MSG_CONNECT_DEVICE, "正在连接设备");
            bluetoothService.connect(bluetoothDevice);
        }
    }

    @Override
    public void onConnect() {
        // A connection begins the chain with the date command; the following steps are triggered
        // by the device's replies in onReceive.
        if (hasInit) {
            isConnected = true;
            // 同步日期
            syncDate();
            return;
        }
        LogUtils.e("not init");
    }

    @Override
    public void onReceive(byte[] bytes, int size) {
        // Appends the new chunk after any buffered bytes, for example 5 buffered plus 3 received
        // gives an 8-byte array with the old bytes first. The whole buffer is then parsed again by
        // a fresh DevicePackManager.
        int len_deliver = size;
        if (mBuffer != null) {
            len_deliver += mBuffer.length;
        }
        byte[] buffer_all = new byte[len_deliver];
        if (mBuffer != null) {
            System.arraycopy(mBuffer, 0, buffer_all, 0, mBuffer.length);
        }
        System.arraycopy(bytes, 0, buffer_all, mBuffer == null ? 0 : mBuffer.length, size);
        mBuffer = buffer_all;
        DevicePackManager mDevicePackManager = new DevicePackManager();
        int ret = mDevicePackManager.arrangeMessage(mBuffer, buffer_all.length);
        LogUtils.i("ret=" + ret);
        // Each recognised code clears mBuffer so the next reply is parsed from scratch. Any other
        // code, including the default case, keeps the buffer so the next chunk is appended to it.
        switch (ret) {
            case 1:
                // 收到数据
                List<PulmoData> datalist = new ArrayList<>();
                for (int i = 0; i < mDevicePackManager.mDeviceDataJarsList.size(); i++) {
                    DeviceDataJar mDeviceDataJar = mDevicePackManager.mDeviceDataJarsList.get(i);
                    PulmoData data = new PulmoData();
                    data.year = mDeviceDataJar.mPatientInfo.mYear;
                    data.month = mDeviceDataJar.mPatientInfo.mMonth;
                    data.day = mDeviceDataJar.mPatientInfo.mDay;
                    data.hour = mDeviceDataJar.mPatientInfo.mHour;
                    data.min = mDeviceDataJar.mPatientInfo.mMin;
                    data.sec = mDeviceDataJar.mPatientInfo.mSecond;
                    data.mParamInfo = mDeviceDataJar.mParamInfo;
                    LogUtils.i(data.toString());
                    // 过滤掉fvc近似为0的数据
                    if (data.mParamInfo.mFVC > 1.0E-5f) {
                        datalist.add(data);
                    }
                }
                mBuffer = null;
                // An empty batch clears the previous records, so nothing old is delivered after the
                // delete.
                dataList.clear();
                if (datalist.size() > 0) {
                    dataList.addAll(datalist);
                }
                // 同步成功后，请求删除数据
                requestDelData();
                break;
            case 2:
                // 未读取到数据
                mBuffer = null;
                postError(ErrorCode.ERROR_NOT_DATA);
                break;
            case 3:
                // 时间同步完成，请求数据
                mBuffer = null;
                // The time step has succeeded, so the data request is the next step in the chain.
                requestData();
                break;
            case 4:
                // 同步时间失败
                mBuffer = null;
                postError(ErrorCode.ERROR_SYNC_TIME);
                break;
            case 5:
                // 删除完成，回调数据
                mBuffer = null;
                // Without a listener the records stay in dataList and are never delivered.
                if (syncListener != null) {
                    // Passes the helper's own list, which the next data reply clears and
                    // refills.
                    syncListener.onReceiveData(dataList);
                }
                break;
            case 6:
                // 删除数据失败
                mBuffer = null;
                postError(ErrorCode.ERROR_DELETE_DATA);
                break;
            case 7:
                // 日期同步完成，同步时间
                mBuffer = null;
                // The date reply moves the chain on to the time command.
                syncTime();
                break;
            case 8:
                // 同步日期失败
                mBuffer = null;
                postError(ErrorCode.ERROR_SYNC_DATE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        // The connection flag is cleared even before init, so queued commands stop sending.
        isConnected = false;
        LogUtils.i("");
        if (hasInit) {
            postError(ErrorCode.ERROR_CLOSE);
            return;
        }
        LogUtils.i("not init");
    }

    @Override
    public void onError(int error, String message) {
        LogUtils.i("eventId=" + error + ", message=" + message);
        if (!hasInit) {
            LogUtils.i("not init");
            return;
        }
        // Only code -1 is turned into ERROR_CONNECT_FAILURE and clears the connection flag; every
        // other code is only logged.
        if (error == -1) { // 连接失败
            isConnected = false;
            postError(ErrorCode.ERROR_CONNECT_FAILURE);
        }
    }

    /**
     * 同步日期
     */
    public void syncDate() {
        // Posts the progress message at once but sends the command one second later. Service and
        // connection are checked again at send time because either can change during the delay; if
        // they have, the command is dropped without an error.
        if (bluetoothService != null) {
            postMessage(MSG_SYNC_DATE, "正在同步日期");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothService != null) {
                        if (isConnected) {
                            LogUtils.i("command date");
                            byte[] bytes = DeviceCommand.command_Date();
                            bluetoothService.send(bytes, bytes.length);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 同步时间
     */
    public void syncTime() {
        // Called from onReceive after the device confirms the date, using the same delay and
        // send-time checks as syncDate.
        if (bluetoothService != null) {
            postMessage(MSG_SYNC_TIME, "正在同步时间");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothService != null) {
                        if (isConnected) {
                            LogUtils.i("command time");
                            byte[] bytes = DeviceCommand.command_Time();
                            bluetoothService.send(bytes, bytes.length);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 请求存储的数据数量
     */
    public void requestNumberOfData() {
        // Unlike the other commands, no progress message is posted. No branch in onReceive
        // continues the chain after this command.
        if (bluetoothService != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothService != null) {
                        if (isConnected) {
                            LogUtils.i("command request number of data");
                            byte[] bytes = DeviceCommand.commandNumberOfData();
                            bluetoothService.send(bytes, bytes.length);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 请求数据
     */
    public void requestData() {
        // Reached either from sync on an existing connection or after the time reply; the reply is
        // then handled by the data case in onReceive.
        if (bluetoothService != null) {
            postMessage(MSG_REQUEST_DATA, "正在同步数据");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothService != null) {
                        if (isConnected) {
                            LogUtils.i("command request data");
                            byte[] bytes = DeviceCommand.command_requestData();
                            bluetoothService.send(bytes, bytes.length);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 删除数据
     */
    public void requestDelData() {
        // The device's reply to this command is what releases dataList to the listener, or reports
        // ERROR_DELETE_DATA.
        if (bluetoothService != null) {
            postMessage(MSG_DELETE_DATA, "正在删除数据");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothService != null) {
                        if (isConnected) {
                            LogUtils.i("command request del data");
                            byte[] bytes = DeviceCommand.command_delData();
                            bluetoothService.send(bytes, bytes.length);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Set this before sync; messages, errors and data posted while it is null are lost.
     */
    public void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    /**
     * Shared by all steps; it does nothing when no listener is set.
     */
    private void postMessage(int type, String message) {
        if (syncListener != null) {
            syncListener.onMessage(type, message);
        }
    }

    private void postError(int error) {
        if (syncListener != null) {
            syncListener.onError(error);
        }
    }

    /**
     * The records passed to onReceiveData are the helper's own list, which is cleared and refilled
     * by the next data reply.
     */
    public interface SyncListener {
        void onMessage(int type, String message);

        void onError(int error);

        void onReceiveData(List<PulmoData> dataList);
    }

    /**
     * No-op listener that init uses when it is given null.
     */
    public static class SampleInitListener implements InitListener {
        @Override
        public void onInit(int error) {

        }
    }

    public interface InitListener {
        void onInit(int error);
    }

}
