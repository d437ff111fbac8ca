/*
 * Wraps one Bluetooth LE peripheral for the app: it switches the adapter, scans, connects a GATT
 * client, turns on notifications for one characteristic, writes outgoing bytes, and reports all of
 * this through a single StatusChange listener. A connection moves through these steps in order.
 * connect starts it, onConnectionStateChange starts service discovery, and onServicesDiscovered
 * starts readDataLoop and posts CONNECTED. setNotify follows 100 ms later, after which sendData
 * and incoming notifications work. The static isBluetooth flag is refreshed on every isConnected
 * call and chooses which service and characteristic UUIDs are used. GATT callbacks hand listener
 * calls to handler, and incoming bytes are reassembled by the shared dataPage parser.
 */
package com.galrarel.kys.devices.bodecoder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.galrarel.common.utils.BleUtil;
import com.galrarel.common.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 封装蓝牙设备
 */

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Device {
    // 状态回调
    public interface StatusChange {

        // 不同的状态
        public static enum STATUS {
            TURN_ON, // 打开
            TURN_OFF, // 关闭
            SCAN_START, // 开始扫描
            SCAN_FINISH, // 扫描完毕
            FOUND, // 发现
            MATCHED, // 匹配到设备
            CONNECTED, // 已连接
            GETTING_SERVICE, // 获取服务
            DISCONNECTED, // 断开连接
            CONNECT_FAIL, // 连接失败
            SEND_FAIL, // 发送失败
            RECEIVE_FAIL, // 接收失败
            /**
             * Reported by setNotify, with a null device, right after the notification descriptor
             * write is issued.
             */
            START_TEST,
        }

        // 设备状态发生变化时
        public void statusChange(STATUS status, BluetoothDevice device);

        // 接收到数据
        public void receiveData(byte[] data);
        /**
         * Gets each DataPackage that dataPage yields; the byte[] overload gets every raw
         * notification value plus the two-byte arrays setNotify sends.
         */
        public void receiveData(DataPackage dataPackage);

    }

    // -----------------------------静态变量、方法(开始)-----------------------------
    private static boolean isBluetooth = false;
    /**
     * Created on the first getInstance call. destroyInstance only drops the reference, so a GATT
     * client held by the old object stays open unless close or disconnect ran first.
     */
    private static Device instance = null;

    public static Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    public static void destroyInstance() {
        instance = null;
    }

    // -----------------------------静态变量、方法(结束)-----------------------------
    private final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Write target for sendData in the non-BDE case; notifications use UUID_CHARACTERISTIC_N, or
     * UUID_CHARACTERISTIC_N2 when the service lacks it.
     */
    private final String UUID_CHARACTERISTIC = "0000fff6-0000-1000-8000-00805f9b34fb";
    private final String UUID_CHARACTERISTIC_N = "0000fff9-0000-1000-8000-00805f9b34fb";
    private final String UUID_CHARACTERISTIC_N2 = "0000fff7-0000-1000-8000-00805f9b34fb";

    /**
     * Used for both notify and write when isBluetooth is true, so one characteristic serves both
     * directions.
     */
    private final String UUID_SERVICE_BDE = "0000ffb0-0000-1000-8000-00805f9b34fb";
    private final String UUID_CHARACTERISTIC_BDE = "0000ffb2-0000-1000-8000-00805f9b34fb";

    /**
     * Set by registerReceiver so unRegisterReceiver only unregisters a receiver that was
     * registered.
     */
    private boolean isRegisterReceiver = false;
    /**
     * sendData's failure paths call this without a null check, so a listener must be set before
     * sendData is used.
     */
    private StatusChange statusChange = null;
    /**
     * Takes the Looper of the thread that constructs this Device, so that thread needs one. GATT
     * results, the scan timeout, setNotify and delayed writes are all posted here.
     */
    private Handler handler = new Handler();
    /**
     * Non-null means a connection is held: isConnected, readDataLoop and sendData test it, while
     * close, disconnect and the ACL disconnect branch null it.
     */
    private BluetoothGatt bluetoothGatt = null;

    // 线程变量
    private boolean isReadingData = false;

    /**
     * True only when open() itself enabled the adapter, so close() turns Bluetooth off only in
     * that case.
     */
    private boolean enabledBluetooth = false;


    // 读取数据协议解析
    private DataPackageRead dataPage = new DataPackageRead();

    /**
     * These two constants hold the same text as the literals JudgeDeviceName compares the
     * connected name against.
     */
    private final String DeviceName_BDE = "BDE_WEIXIN_TTM";
    private final String DeviceName = "BMC_WEIXIN";

    public Device() {
    }

    // 打开蓝牙
    public boolean open() {
        // With no adapter, or one already on, this returns true and leaves enabledBluetooth alone.
        // Otherwise the result of enable() is both recorded and returned.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            enabledBluetooth = adapter.enable();
            return enabledBluetooth;
        } else {
            return true;
        }
    }

    /**
     * Releases the GATT client, then turns Bluetooth off if open() turned it on, then drops what
     * is pending (the scan timeout, writes).
     */
    public void close() {
        // The field is nulled after disconnect and close, so isConnected turns false and
        // readDataLoop ends within about a second.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only an adapter this object enabled is disabled; Bluetooth that was already on stays on.
        if (adapter != null && adapter.isEnabled() && enabledBluetooth) {
            Log.d("test", "devA>> "+"close bluetooth");
            adapter.disable();
        }
        enabledBluetooth = false;
        // pending writes (sendData) go with the connection they were for
        handler.removeCallbacksAndMessages(null);
    }

    // name包含BDE或者BLESPP时返回true
    public boolean ReadDeviceName(){
        // Substring test, looser than JudgeDeviceName's exact match: a name like XBDE1 counts. No
        // client or a null name throws inside the try and yields false.
        boolean rc = false;
        try {
            String deviceString = bluetoothGatt.getDevice().getName();
            if (deviceString.contains("BDE") || deviceString.contains("BLESPP")){
                rc = true;
            }else {
            }
        }catch (Exception e){

        }
        return rc;
    }
    // 连接蓝牙设备
    public void connect(Context context, BluetoothDevice device) {
        // 关闭搜索
        this.stopSearch();
        // 连接设备
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        final BluetoothDevice LEdevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
        Log.d("test", "Namede>>"+"LEdevice"+LEdevice);
        // Any earlier client is closed before the field is replaced. autoConnect false makes a
        // direct, one-time attempt whose result comes to gattCallback.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = LEdevice.connectGatt(context, false, gattCallback);
        Log.d("test", "Namede>>"+"LEdevice"+bluetoothGatt);

    }

    // 断开连接
    public void disconnect() {
        // Reports nothing itself; nulling the field is what ends readDataLoop and makes a later
        // sendData report SEND_FAIL.
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 是否已连接
    public boolean isConnected() {
        // Refreshes isBluetooth as a side effect. The result only says a GATT client is held, not
        // that the link is still up.
        JudgeDeviceName();
        return bluetoothGatt != null;
    }

    // 获取连接设备的MAC
    public String getMac() {
        String mac = null;
        if (bluetoothGatt != null && bluetoothGatt.getDevice() != null) {
            mac = bluetoothGatt.getDevice().getAddress();
        }
        return mac;
    }

    // 获取配对的蓝牙设备
    public List<BluetoothDevice> getDevicesBonded() {

        List<BluetoothDevice> devices = new LinkedList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> list = adapter.getBondedDevices();
        for (BluetoothDevice device : list) {
            devices.add(device);
        }
        return devices;
    }

    // 开始搜索
    public boolean startSearch() {
        // On API 21 and later this starts an LE scan, whose results come through scanCallback as
        // FOUND, with a 10-second stopScanRunnable timeout. Older releases use classic discovery,
        // reported only through the broadcast receiver, so registerReceiver must have run.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(scanCallback);
                // Each call posts another timeout; the first to fire calls stopSearch, which
                // removes any still pending.
                handler.postDelayed(stopScanRunnable, 10000);
                return true;
            } else {
                return false;
            }
        } else {
            return bluetoothAdapter != null ? bluetoothAdapter.startDiscovery() : false;
        }
    }

    // 停止搜索
    public void stopSearch() {
        // On API 21 and later nothing is reported here; SCAN_FINISH comes only from
        // stopScanRunnable. On older releases cancelling leads to a DISCOVERY_FINISHED broadcast
        // that the receiver reports.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
            // Removing the pending timeout keeps a scan stopped by connect from reporting
            // SCAN_FINISH later.
            handler.removeCallbacks(stopScanRunnable);
        } else {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    // 注册对蓝牙状态的监听
    public void registerReceiver(Context context) {
        // Adapter on/off, classic discovery start, result and end, and ACL link events; of these,
        // only the ACL disconnect changes connection state.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);

        isRegisterReceiver = true;
    }

    /**
     * Sets isBluetooth true only for an exact match with either name and false for any other name.
     * With no client or a null name, the exception is swallowed and the flag keeps its previous
     * value, which still drives setNotify and sendData.
     */
    public void JudgeDeviceName(){
        try {
            String deviceString = bluetoothGatt.getDevice().getName();
            Log.d("test", "String>>"+"deviceString>>"+deviceString);
            if (deviceString.equals("BDE_WEIXIN_TTM")||deviceString.equals("BMC_WEIXIN")) {
                isBluetooth = true;
            } else {
                isBluetooth = false;
            }
        }catch (Exception e){

        }
    }

    // 取消注册
    public void unRegisterReceiver(Context context) {
        if (isRegisterReceiver) {
            context.unregisterReceiver(receiver);
        }
    }

    // 设置状态监听
    public void setOnStatusChangeListener(StatusChange sc) {
        this.statusChange = sc;
    }

    // 设置通知
    public void  setNotify() {
        // Runs on the handler thread 100 ms after CONNECTED is posted. isBluetooth picks the BDE
        // pair; otherwise UUID_CHARACTERISTIC_N is tried first, then UUID_CHARACTERISTIC_N2.
        UUID serviceUUID = null;
        UUID characteristicUUID = null;
        if(isBluetooth){
            serviceUUID = UUID.fromString(UUID_SERVICE_BDE);
            characteristicUUID = UUID.fromString(UUID_CHARACTERISTIC_BDE);
        }else {
            serviceUUID = UUID.fromString(UUID_SERVICE);
            characteristicUUID = UUID.fromString(UUID_CHARACTERISTIC_N);
        }

        BluetoothGattService mService = null;
        BluetoothGattCharacteristic photoCharacteristic = null;
        boolean mNotifyCharacteristic = false;
        if (bluetoothGatt != null) {
            mService = bluetoothGatt.getService(serviceUUID);
            Log.d("test", "devB>>"+"mService12"+mService);
            if (mService != null) {
                photoCharacteristic = mService.getCharacteristic(characteristicUUID);
                Log.d("test", "devB>>"+"12photoCharacteristic"+photoCharacteristic);
                if(photoCharacteristic == null){
                    characteristicUUID = isBluetooth ? UUID.fromString(UUID_CHARACTERISTIC_BDE) : UUID.fromString(UUID_CHARACTERISTIC_N2);
                    photoCharacteristic = mService.getCharacteristic(characteristicUUID);
                    Log.d("test", "devB>>"+"34photoCharacteristic"+photoCharacteristic);
                }
                // Both steps are needed. setCharacteristicNotification only enables local delivery
                // to onCharacteristicChanged, while writing ENABLE_NOTIFICATION_VALUE to the
                // client characteristic configuration descriptor asks the peripheral to send.
                if (photoCharacteristic != null) {
                    mNotifyCharacteristic = true;
                    //给特征值设置为Notify,
                    boolean isEnableNotification = bluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
                    Log.d("test", "devB>> "+"notify: " + isEnableNotification);

                    BluetoothGattDescriptor mBluetoothGattDescriptor = photoCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (mBluetoothGattDescriptor != null) {
                        Log.d("test", "devA>> "+ "descriptor not null");
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // The write's outcome is not awaited, so the parser reset, the two-byte
                        // array and START_TEST follow as soon as the write is issued; the reset
                        // drops bytes buffered earlier.
                        bluetoothGatt.writeDescriptor(mBluetoothGattDescriptor);
                        if (statusChange != null) {
                            dataPage.init();
                            statusChange.receiveData(new byte[]{0x11, 0x11});
                            statusChange.statusChange(StatusChange.STATUS.START_TEST, null);
                        }
                        Log.d("test", "devB>> "+"serviceUUID: " + UUID_SERVICE);
                        Log.d("test", "devA>> "+"characteristicUUID: " + UUID_CHARACTERISTIC_N2);
                        Log.d("test", "devA>> "+"SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG: " + "00002902-0000-1000-8000-00805f9b34fb");
                        Log.d("test", "devA>> "+"BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE: " + BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        Log.d("test", "devB>> "+"photoCharacteristic is null");
                        mNotifyCharacteristic = false;
                    }
                } else {
                    Log.d("test", "devA>> "+"descriptor is null");
                }
            } else {
                Log.d("test", "devA>> "+"notify mService is null");
            }
        }
        // A missing client, service, characteristic or descriptor ends here, and the listener gets
        // a zero-filled two-byte array instead of the success array.
        if (!mNotifyCharacteristic && statusChange != null) {
            statusChange.receiveData(new byte[2]);
        }
    }

    // 初始化数据
    public void initReadData() {
        dataPage.init();
    }

    // 发送数据
    public void sendData(byte[] data) {
        // For the BDE device the write goes to the characteristic notifications come from;
        // otherwise it goes to UUID_CHARACTERISTIC.
        UUID serviceUUID = null;
        UUID characteristicUUID = null;
        if(isBluetooth){
            serviceUUID = UUID.fromString(UUID_SERVICE_BDE);
            characteristicUUID = UUID.fromString(UUID_CHARACTERISTIC_BDE);
        }else {
            serviceUUID = UUID.fromString(UUID_SERVICE);
            characteristicUUID = UUID.fromString(UUID_CHARACTERISTIC);
        }

        if (bluetoothGatt == null) {
            statusChange.statusChange(StatusChange.STATUS.SEND_FAIL, null);
        } else {
            // 找到服务
            BluetoothGattService mService = bluetoothGatt.getService(serviceUUID);
            if (mService != null) {

                // 找到特征值
                final BluetoothGattCharacteristic cli = mService.getCharacteristic(characteristicUUID);
                // Each call queues its own write 200 ms later on the handler, and close() removes
                // any not yet run. cli comes from the client current at call time, so run rechecks
                // bluetoothGatt in case of a disconnect during the delay.
                if (cli != null) {

                    // 延迟200ms执行
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bluetoothGatt == null) {
                                return;
                            }
                            // WRITE_TYPE_DEFAULT requests a write with response;
                            // onCharacteristicWrite logs the bytes when it completes.
                            cli.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            cli.setValue(data);
                            bluetoothGatt.writeCharacteristic(cli);	//向Characteristic写入，成功会触发一个onCharacteristicWrite
                            Log.d("test", "devA>> "+"send OK");
                        }

                    }, 200); // 200ms

                } else {
                    Log.d("test", "devA>> "+"send fail!(cli is null)");
                    statusChange.statusChange(StatusChange.STATUS.SEND_FAIL, null);
                }
            } else {
                Log.d("test", "devA>> "+"send fail!(mService is null)");
                statusChange.statusChange(StatusChange.STATUS.SEND_FAIL, null);
            }
        }
    }

    // -----------------------------内部变量、方法(开始)-----------------------------
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread. Only STATE_ON and STATE_OFF are reported; the turning-on and
        // turning-off states fall through the switch.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("test", "devA>> "+"action: " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {	// 蓝牙状态改变
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if (statusChange != null) {
                            statusChange.statusChange(StatusChange.STATUS.TURN_ON, null);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (statusChange != null) {
                            statusChange.statusChange(StatusChange.STATUS.TURN_OFF, null);
                        }
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) { // 开始搜索
                if (statusChange != null) {
                    statusChange.statusChange(StatusChange.STATUS.SCAN_START, null);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 搜索结束
                if (statusChange != null) {
                    statusChange.statusChange(StatusChange.STATUS.SCAN_FINISH, null);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现设备
                // Classic discovery results; LE scan results reach the listener as FOUND through
                // scanCallback.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (statusChange != null) {
                    statusChange.statusChange(StatusChange.STATUS.FOUND, device);
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) { // 已连接
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) { // 断开连接
                // An ACL disconnect of the held device drops the GATT client and reports
                // DISCONNECTED; other devices are ignored.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The early return needs a held client and both addresses. With no client, the
                // check is skipped, the close below throws a NullPointerException the catch
                // absorbs, and DISCONNECTED is still reported.
                if (bluetoothGatt != null && device != null && bluetoothGatt.getDevice() != null
                        && !device.getAddress().equals(bluetoothGatt.getDevice().getAddress())) {
                    return;
                }
                try {
                    bluetoothGatt.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                bluetoothGatt = null;
                if (statusChange != null) {
                    statusChange.statusChange(StatusChange.STATUS.DISCONNECTED, null);
                }
            }
        }

    };

    /**
     * 低功耗蓝牙模式的时候的搜索回调
     */
    private ScanCallback scanCallback = new ScanCallback() {
        // With default scan settings this fires for each advertisement, so one device can be
        // reported as FOUND many times. For an unnamed device the advertised name is parsed from
        // the raw record, but only logged.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (device.getName() == null) {
                ScanRecord mScanRecord = result.getScanRecord();
                LogUtils.i("name11="+BleUtil.parseAdertisedData(mScanRecord.getBytes()).getName());
            }
            if (statusChange != null) {
                statusChange.statusChange(StatusChange.STATUS.FOUND, device);
            }
        }
    };

    /**
     * 停止的时候的回调
     */
    private Runnable stopScanRunnable = new Runnable() {

        // Fires 10 seconds after startSearch on the handler and is the only source of SCAN_FINISH
        // for an LE scan.
        @Override
        public void run() {
            stopSearch();
            if (statusChange != null) {
                statusChange.statusChange(StatusChange.STATUS.SCAN_FINISH, null);
            }
        }
    };

    // 连接设备（低功耗）状态改变的回调
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // GATT callbacks arrive on a Binder thread, so listener calls are posted to handler. Only
        // the connected state is acted on; a dropped link is left to the receiver's ACL branch.
        // While readDataLoop runs, a new connected state starts no discovery.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("test", "devA>> "+"newState = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {	// 连接成功
                Log.d("test", "devA>> "+"已连接");
                if (!isReadingData) {
                    // 获取服务
                    if (bluetoothGatt.discoverServices()) {
                        // 成功，就会触发回调onServicesDiscovered
                        Log.d("test", "devA>> "+"获取服务成功");
                        if (statusChange != null) {
                            handler.post(new Runnable(){
                                @Override
                                public void run() {
                                    statusChange.statusChange(StatusChange.STATUS.GETTING_SERVICE, null);
                                }
                            });
                        }
                    } else {
                        Log.d("test", "devA>> "+"获取服务失败");
                    }
                }
            }
        }

        // status is only logged, so even a failed discovery starts the loop, reports CONNECTED and
        // runs setNotify, which then sends its failure array. The 100 ms delay puts setNotify
        // after the CONNECTED callback on the handler thread.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("test", "devA>> "+"services discovered status: " + status);
            if (gatt != null) {
                bluetoothGatt = gatt;
            }
            // isReadingData is set only once the new thread runs, so this skips starting a loop
            // that is already polling.
            if (!isReadingData) {
                // 创建读取数据循环线程
                new Thread() {
                    @Override
                    public void run() {
                        readDataLoop();
                    }
                }.start();
            }
            if (statusChange != null) {
                handler.post(new Runnable() {
                    public void run() {
                        statusChange.statusChange(StatusChange.STATUS.CONNECTED, null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setNotify();
                            }
                        }, 100);	//----延迟100ms
                    }
                });
            }
        }

        // When append accepts the bytes, pull is tried and a non-null DataPackage goes to the
        // listener on the handler thread; rejected or null values are only logged.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("test", "devA>> "+"读出数据: " + characteristic.getUuid().toString());
            byte[] data = characteristic.getValue();
            if (gatt != null) {
                bluetoothGatt = gatt;
            }
            if (dataPage.append(data)) {
                String dataString = "";
                for (int i = 0; i < data.length; i++) {
                    // Masking with 0xFF keeps bytes unsigned, and single digits are padded: byte
                    // -1 gives ff and byte 10 gives a, then 0a, so the string reads "0xff 0x0a ".
                    String str = Integer.toHexString(data[i] & 0xFF);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    dataString += "0x" + str + " ";
                }
                Log.d("test", "devA>> "+"readData: " + dataString);
                final DataPackage respData = dataPage.pull();
                if (respData != null) {
                    String text = "";
                    for (int i = 0; i < data.length; i++) {
                        String str = Integer.toHexString(data[i] & 0xFF);
                        if (str.length() == 1) {
                            str = "0" + str;
                        }
                        text += "0x" + str + " ";
                    }
                    Log.d("test", "devA>> "+"respData: " + text);
                    if (statusChange != null) {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                statusChange.receiveData(respData);
                            }
                        });
                    }
                } else {
                }
            } else if (data == null){
                Log.d("test", "devA>> "+"data is null!");
            }else {
                Log.d("test", "devA>> "+"data length: "+data.length);
                String dataString = "";
                for (int i = 0; i < data.length; i++) {
                    String str = Integer.toHexString(data[i] & 0xFF);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    dataString += "0x" + str + " ";
                }
                Log.d("test", "devA>> "+"readData: " + dataString);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // 打印写入的数据
            Log.d("test", "devA>> "+"写入数据: " + characteristic.getUuid().toString());
            // Logging only; the listener hears nothing of a finished write, and status is ignored.
            byte[] data = characteristic.getValue();
            String dataString = "";
            for (int i = 0; i < data.length; i++) {
                String str = Integer.toHexString(data[i] & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                dataString += "0x" + str + " ";
            }
            Log.d("test", "devA>> "+"writeData: " + dataString);
        }

        // A notification can reach the listener twice: first the raw value through
        // receiveData(byte[]), then a DataPackage when dataPage accepts it and pull returns one.
        // Both are posted so listener code runs on the handler thread.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            //从蓝牙模块收到通知数据，
            //characteristic (BluetoothGattCharacteristic) :该参数就是蓝牙模块发过来的数据。
            final byte[] data = characteristic.getValue();
            Log.d("test", "devC>>"+"data"+data);
            if (statusChange != null) {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        statusChange.receiveData(data);
                    }
                });
            }
            if (dataPage.append(data)) {
                String dataString = "";
                for (int i = 0; i < data.length; i++) {
                    String str = Integer.toHexString(data[i] & 0xFF);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    dataString += "0x" + str + " ";
                }
                Log.d("test", "devC>> "+"notifyData: " + dataString);
                final DataPackage respData = dataPage.pull();
                if (respData != null) {
                    String text = "";
                    for (int i = 0; i < data.length; i++) {
                        String str = Integer.toHexString(data[i] & 0xFF);
                        if (str.length() == 1) {
                            str = "0" + str;
                        }
                        text += "0x" + str + " ";
                    }
                    Log.d("test", "devA>> "+"notify respData: " + text);
                    if (statusChange != null) {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                statusChange.receiveData(respData);
                            }
                        });
                    }
                } else {
                }
            } else if (data == null){
                Log.d("test", "devA>> "+"data is null!");
            }else {
                Log.d("test", "devA>> "+"data length: "+data.length);
                String dataString = "";
                for (int i = 0; i < data.length; i++) {
                    String str = Integer.toHexString(data[i] & 0xFF);
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    dataString += "0x" + str + " ";
                }
                Log.d("test", "devA>> "+"readData: " + dataString);
            }
        }

        // Logs only; this class never requests descriptor reads or RSSI.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Log.d("test", "devA>> "+"rssi onDescriptorRead");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d("test", "devA>> "+"rssi = " + rssi);
        }

        // Only the base class runs, so setNotify never learns whether the descriptor write
        // succeeded.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

    };

    // 设备连接期间循环等待，断开后结束
    private void readDataLoop() {
        // Runs on its own thread from onServicesDiscovered. Each second isConnected refreshes
        // isBluetooth and turns false once bluetoothGatt is nulled, ending the loop. isReadingData
        // stays true meanwhile, blocking new discovery.
        Log.d("test", "devA>> "+"start receive data");

        isReadingData = true;
        while (this.isConnected()) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        isReadingData = false;
        Log.d("test", "devA>> "+"stop receive data");

    };

    //数据分包
    public List<byte[]> divPackage(byte[] data) {
        // Splits data into ordered chunks of at most 20 bytes. Null gives null, and 20 bytes or
        // fewer, empty included, gives a one-element list holding the same array. For 45 bytes,
        // chunks close at j = 19 (25 left, new 20-byte buffer), j = 39 (5 left, 5-byte buffer) and
        // j = 44: sizes 20, 20, 5.
        List<byte[]> datas = null;
        if (data == null) {
            datas = null;
        } else {
            datas = new LinkedList<byte[]>();
            if (data.length > 20) {
                byte[] bd = new byte[20];
                int index = 0;
                for (int j = 0; j < data.length; j++) {
                    bd[index] = data[j];
                    // A chunk closes when full or at the input's end; sizing the next buffer to
                    // what remains keeps the last chunk free of trailing zeros.
                    if (index == bd.length-1 || j == data.length - 1) {
                        datas.add(bd);
                        if (j < data.length - 1) {
                            if (data.length - j - 1 > 20) {
                                bd = new byte[20];
                            } else {
                                bd = new byte[data.length - j - 1];
                            }
                            index = 0;
                        }
                    } else {
                        index++;
                    }
                }

            } else {
                datas.add(data);
            }
        }
        return datas;
    }

}
