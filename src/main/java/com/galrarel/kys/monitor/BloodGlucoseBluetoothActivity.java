/*
 * Finds a blood glucose meter over Bluetooth LE, connects to it through a bound BluetoothLeService
 * and hands the reported reading on to the manual entry screen. onCreate checks the hardware,
 * builds the view, registers a receiver for the service's GATT broadcasts and binds the service.
 * Once the service initializes, permissions are requested, the radio is enabled and polled for
 * about ten seconds, and a ten-second LE scan starts. The scan callback connects to a device with
 * the expected name. Connection broadcasts update connectState and the tip, and data broadcasts
 * become a prompt, an error view or a measurement-type dialog.
 */
package com.galrarel.kys.monitor;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.devices.bloodglucose.BluetoothLeService;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;
import com.yanzhenjie.permission.AndPermission;

/**
 * 血糖蓝牙采集
 */

public class BloodGlucoseBluetoothActivity extends BaseActivity {

    @InjectView(R.id.tv_tips2)
    private TextView tvTips2;
    @InjectView(R.id.rl_discovery)
    private RelativeLayout rlDiscovery;

    /**
     * Scan timeout in milliseconds. When it expires the scan stops and, if nothing has connected,
     * an error with a retry button is shown.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set just before startLeScan and cleared by cancelScan, so the timeout can tell whether a
     * connection ended the scan first.
     */
    private boolean mScanning;// 是否为扫描状态
    private Handler mHandler;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;

    /**
     * 0 means idle or disconnected, 1 means a connect call is pending, and 2 means the GATT server
     * is connected. onFindDevice only connects from 0.
     */
    private int connectState = 0;// 蓝牙连接状态
    /**
     * Records whether the radio was already on when the screen opened.
     */
    private boolean bluetoothEnable = false;// 蓝牙初始状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        Injector.get(this).inject();

        initBase(savedInstanceState);
        initView();
        initData();

        // 绑定蓝牙service
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Everything else starts from onServiceConnected, so no scan runs until the service is
        // bound and initialized.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    protected void initBase(Bundle savedInstanceState) {
        mHandler = new Handler();

        // 检测设备是否有蓝牙硬件
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            String errorInfo = getResources().getString(R.string.text_not_support);
            showEmpty(R.drawable.ic_error_empty, errorInfo, "请更换其他设备");
            return;
        }
        // 获取蓝牙适配器
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检测设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            String errorInfo = getResources().getString(R.string.text_not_support);
            showEmpty(R.drawable.ic_error_empty, errorInfo, "请更换其他设备");
            return;
        }
        // 检测蓝牙是否打开
        if (!mBluetoothAdapter.isEnabled()) {
            bluetoothEnable = false;
        } else {
            bluetoothEnable = true;
        }
    }

    protected void initView() {
        initTitle();

        ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup mContentView = (ViewGroup) contentLayout.getChildAt(0);
        mContentView.setBackgroundResource(R.drawable.bg_discovery_device);
        StatusBarUtil.setTransparent(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_bluetooth_measure, true);
        getToolbar().setBackgroundResource(android.R.color.transparent);
    }

    protected void initData() {
        rlDiscovery.setVisibility(View.VISIBLE);
        tvTips2.setText(R.string.text_discovery_bluetooth_ing);
        // 注册广播接收服务连接状态
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    private void enableAndScan() {
        AndPermission.with(this)
                .runtime()
                .permission(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .onGranted(permissions -> enableBluetooth())
                .onDenied(permissions -> {
                })
                .start();
    }

    private void enableBluetooth() {
        // enable() returns before the radio is on, so testEnable polls until isEnabled reports
        // true.
        mBluetoothAdapter.enable();
        testEnable(10);
    }

    /**
     * The remaining poll count, shared between testEnable and runnable.
     */
    private int second;

    /**
     * Example: testEnable(10) checks at once, then runnable counts down 9, 8, … 1, re-checking
     * once a second. When the count reaches 0, about ten seconds in, it logs a timeout and shows a
     * failure toast instead of scanning.
     */
    private void testEnable(int second) {
        if (mBluetoothAdapter.isEnabled()) {
            scanLeDevice(true);
        } else {
            this.second = second;
            mHandler.postDelayed(runnable, 1000);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second--;
            if (second > 0) {
                testEnable(second);
            } else {
                LogUtils.e("enable timeout");
                ToastUtils.showToast(context, "打开蓝牙失败！");
            }
        }
    };

    /**
     * 开启/关闭扫描
     *
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter == null) {
            return;
        }

        LogUtils.i("enable=" + enable);
        if (enable) {
            boolean b = startScan();
            LogUtils.i("b=" + b);
        } else {
            boolean b = cancelScan();
            LogUtils.i("b=" + b);
        }
    }

    /**
     * Returns false without scanning when the adapter is missing or off. scanLeDevice only logs
     * that result.
     */
    public boolean startScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            scanLeDevice();
            return true;
        } else {
            return false;
        }
    }

    private void scanLeDevice() {
        // 延时停止扫描
        mHandler.postDelayed(() -> {
            if (mScanning) {
                // 设置扫描超时提示
                String subErrorInfo = "请确保设备正确打开";
                showError(R.drawable.ic_error_empty, "没有发现可用设备", subErrorInfo, "重新搜索",
                        v -> {
                            // 进行重新扫描
                            showContent();
                            enableBluetooth();
                        });
            }
            cancelScan();
        }, SCAN_PERIOD);

        mScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);

    }

    /**
     * Returns true whenever the adapter is on, even if no scan was running. stopLeScan runs only
     * while mScanning is set.
     */
    public boolean cancelScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The LE callback ignores rssi and the advertisement record and passes only the device on.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            (device, rssi, scanRecord) -> onFindDevice(device);

    private void onFindDevice(BluetoothDevice device) {
        /*
         * 注意：过滤出目标设备，连接并接收，指定服务。
         */
        if (!TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(device.getAddress())) {
            LogUtils.i("name=" + device.getName() + ", address=" + device.getAddress());
            if (device.getName().equals("Sinocare")) {
                // 已经连接上了服务
                if (mBluetoothLeService != null && connectState == 0) {
                    connectState = 1;
                    boolean b = mBluetoothLeService.connect(device.getAddress());
                    if (!b) {
                        connectState = 0;
                    }
                }
            }
        }
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize() fails, the screen keeps its searching tip and no scan starts.
            if (mBluetoothLeService == null || !mBluetoothLeService.initialize()) {
                LogUtils.i("mBluetoothLeService is null or init failure");
            } else {
                enableAndScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Reacts to the service's connection and data broadcasts. A connection stops the scan, which
     * also clears mScanning so the scan-timeout error stays hidden.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtils.i(action);
            if ("com.example.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                // 已经连接到GATT Server
                connectState = 2;
                LogUtils.i("content state = " + connectState);
                tvTips2.setText(getResources().getString(R.string.error_connected));
                cancelScan();
            } else if ("com.example.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                // 已断开连接
                connectState = 0;
                LogUtils.i("content state = " + connectState);
                tvTips2.setText(getResources().getString(R.string.error_disconnected));
            } else if ("com.example.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                // 从服务器接收到数据
                LogUtils.i("action data available");
                // The reading arrives as text in the broadcast's data extra.
                displayData(intent.getStringExtra("com.example.bluetooth.EXTRA_DATA"));
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        // 卸载时停止扫描
        scanLeDevice(false);
        // 解绑GattUpdReceiver
        unregisterReceiver(mGattUpdateReceiver);
        // 解绑Service
        unbindService(mServiceConnection);

        if (mBluetoothAdapter != null) {
            if (!bluetoothEnable) {
                // 不自动关闭蓝牙
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled enable request closes the screen. Other results go to the base class.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回蓝牙测量结果
     */
    private void displayData(String data) {
        LogUtils.i(data);
        // single marks data that was handled. Anything left false, including null or empty data,
        // falls through to the error view.
        boolean single = false;
        if (!TextUtils.isEmpty(data)) {
            if (data.contains("测试结果")) {
                single = true;
                // A result message with no digits is treated as unhandled and shown as an error.
                String numbers = StringUtils.getNumbers(data);
                if (!TextUtils.isEmpty(numbers)) {
                    showMeasureTypeDialog(numbers);
                } else {
                    single = false;
                }
            } else if (data.contains("请开始测试")) {
                single = true;
                ToastUtils.showToast(context, "请开始测试");
            }
        }

        if (!single) {
            // The error view shows the raw text, and its button restarts the scan without
            // re-enabling the radio.
            showError(R.drawable.ic_error_empty, data, "请按照说明书使用", "开始测量", v -> {
                showContent();
                scanLeDevice(true);
            });
        }
    }

    private void showMeasureTypeDialog(final String value) {
        // Example: picking the third item (index 2) sends type 3. Types run from 1 to 5 in list
        // order.
        String[] menuItems = new String[]{"空腹血糖", "餐后半小时", "餐后1小时", "餐后2小时", "餐后3小时",};
        AlertDialog.Builder builder = new AlertDialog.Builder(BloodGlucoseBluetoothActivity.this);
        builder.setItems(menuItems, (dialog, which) -> {
            dialog.dismiss();

            Intent intent = new Intent(context, BloodGlucoseManualActivity.class);
            intent.putExtra("type", which + 1);
            // value must be text that Float.valueOf accepts. The target screen receives it as a
            // Float extra.
            intent.putExtra("value", Float.valueOf(value));
            startActivity(intent);

            // Finishing here makes onDestroy stop the scan, unregister the receiver and unbind the
            // service.
            finish();
        });
        builder.create().show();
    }
}
