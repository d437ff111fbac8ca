/*
 * Drives classic Bluetooth discovery for a measurement screen and passes adapter and device
 * broadcasts on to overridable hooks. onCreate runs initBase, initView and initData in order.
 * initData checks for an adapter and BLE support, registers the receiver, asks for runtime
 * permissions and, once they are granted, either turns the radio on or starts discovery. When the
 * radio had to be switched on, the STATE_ON broadcast starts discovery through onBluetoothStateOn,
 * and onDestroy switches that radio back off. Subclasses react to found devices, pairing and bond
 * changes by overriding the empty hooks.
 */
package com.galrarel.kys.monitor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.BluetoothUtils;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;
import com.yanzhenjie.permission.AndPermission;

/**
 * 基础数据采集类（蓝牙）
 */

public class BaseBluetoothActivity extends BaseActivity {

    private TextView tvTips2;
    private RelativeLayout rlDiscovery;

    protected BluetoothAdapter bluetoothAdapter;

    /**
     * True when the radio was already on before this screen acted. onDestroy reads it so that only
     * a radio this screen switched on gets disabled.
     */
    private boolean bluetoothEnable = true;// 最初蓝牙打开状态

    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
     * never registered, as happens when initData returns early.
     */
    private boolean receiverRegistered;

    /**
     * Sends each registered action to a single hook. Of the adapter states, only STATE_ON and
     * STATE_OFF lead anywhere.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 开启或关闭
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Reached after enableAndDiscovery switched the radio on. A hook returning
                        // false lets a subclass skip discovery.
                        if (onBluetoothStateOn()) {
                            startDiscovery();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothStateOff();
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    default:
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                onBluetoothDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                onBluetoothDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onBluetoothFound(device);
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onBluetoothPairingRequest(device);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The hook gets the bond state read from the device itself, not from the broadcast
                // extras.
                int state = device.getBondState();
                onBluetoothBondStateChanged(device, state);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        initBase(savedInstanceState);
        initView();
        initData();
    }

    protected void initBase(Bundle savedInstanceState) {
    }

    protected void initView() {
        initTitle();

        // The first child of android.R.id.content is the root inflated from activity_bluetooth,
        // and it takes the discovery background.
        ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup mContentView = (ViewGroup) contentLayout.getChildAt(0);
        mContentView.setBackgroundResource(R.drawable.bg_discovery_device);
        StatusBarUtil.setTransparent(this);

        rlDiscovery = (RelativeLayout) findViewById(R.id.rl_discovery);
        tvTips2 = (TextView) findViewById(R.id.tv_tips2);

        rlDiscovery.setVisibility(View.VISIBLE);
        tvTips2.setText(R.string.text_discovery_bluetooth_ing);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_bluetooth_measure, true);
        getToolbar().setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Subclasses call this after a device connects, replacing the searching tip.
     */
    protected void setupConnected() {
        tvTips2.setText("已连接");
    }

    protected void initData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Both unsupported cases show the empty state and return before the receiver is registered
        // or permissions are asked, so no hook ever fires.
        if (bluetoothAdapter == null) {
            String errorInfo = getResources().getString(R.string.text_not_support);
            showEmpty(R.drawable.ic_error_empty, errorInfo, "请更换其他设备");
            return;
        }

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            String errorInfo = getResources().getString(R.string.text_not_support);
            showEmpty(R.drawable.ic_error_empty, errorInfo, "请更换其他设备");
            return;
        }

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // ACTION_PAIRING_REQUEST is public only from API 19, so older releases do not listen for
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
        receiverRegistered = true;

        // Denial does nothing, which leaves the screen showing its searching tip while no
        // discovery runs.
        AndPermission.with(this)
                .runtime()
                .permission(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .onGranted(permissions -> enableAndDiscovery())
                .onDenied(permissions -> {
                })
                .start();
    }

    private void enableAndDiscovery() {
        // enable() is asynchronous, so discovery starts later from the STATE_ON broadcast rather
        // than here.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothEnable = false;
            bluetoothAdapter.enable();
        } else {
            bluetoothEnable = true;
            if (onBluetoothStateOn()) {
                startDiscovery();
            }
        }
    }

    protected void startDiscovery() {
        if (bluetoothAdapter != null) {
            // Cancelling a running discovery first means each call starts a fresh inquiry.
            if (bluetoothAdapter.isDiscovering()) {
                boolean result = bluetoothAdapter.cancelDiscovery();
                LogUtils.i("cancel ret=, " + result);
            }

            boolean result = bluetoothAdapter.startDiscovery();
            LogUtils.i("start ret=, " + result);
        }
    }

    protected void stopDiscovery() {
        // If we're already discovering, stop it
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            boolean result = bluetoothAdapter.cancelDiscovery();
            LogUtils.i("cancel ret=, " + result);
        }
    }

    @Override
    protected void onDestroy() {
        if (bluetoothAdapter != null) {
            if (isCloseBluetoothOnDestroy()) {
                bluetoothAdapter.disable();
            }
        }

        if (receiverRegistered) {
            unregisterReceiver(mReceiver);
            receiverRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Example: if the radio is off at start, enableAndDiscovery sets bluetoothEnable to false,
     * this returns true, and the radio is disabled on leaving. If the radio was already on, it is
     * left untouched.
     */
    protected boolean isCloseBluetoothOnDestroy() {
        return !bluetoothEnable;
    }

    /**
     * 自动输入配对密码
     *
     * @param device
     */
    protected void onBluetoothPairingRequest(BluetoothDevice device) {
        // Answers each pairing request with a fixed PIN through BluetoothUtils. Subclasses may
        // override this for other devices.
        BluetoothUtils.autoBond(device, "1234");
    }

    protected void onBluetoothBondStateChanged(BluetoothDevice device, int bondState) {
    }

    protected void onBluetoothDiscoveryFinished() {
    }

    protected void onBluetoothDiscoveryStarted() {
    }

    protected void onBluetoothFound(BluetoothDevice device) {
    }

    protected void onBluetoothStateOff() {
    }

    /**
     * By default discovery starts whenever the radio turns on. Override and return false to
     * suppress it.
     */
    protected boolean onBluetoothStateOn() {
        return true;
    }
}
