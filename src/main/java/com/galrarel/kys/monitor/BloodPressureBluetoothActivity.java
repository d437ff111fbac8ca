/*
 * Finds a blood-pressure meter over Bluetooth and hands it to BloodPressureMeasureActivity. Once
 * the Bluetooth and location permissions are granted, initAndScan sets up the shared
 * BloodPressureHelper, and startDiscovery scans after the helper reports success. A device with
 * the expected name is bonded if not yet paired, or test-connected if it is. When the helper
 * reports the device, this screen opens the measuring screen with it and finishes. The findDevice
 * flag, set at that hand-off, tells onDestroy whether to release the helper.
 */
package com.galrarel.kys.monitor;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.BluetoothUtils;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.devices.DiscoveryListener;
import com.galrarel.kys.devices.bloodpressure.BloodPressureHelper;
import com.galrarel.kys.devices.bloodpressure.ErrorCode;
import com.galrarel.kys.devices.bloodpressure.EventListener;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;
import com.yanzhenjie.permission.AndPermission;

public class BloodPressureBluetoothActivity extends BaseActivity {

    @InjectView(R.id.rl_discovery)
    private RelativeLayout rlDiscovery;

    @InjectView(R.id.tv_tips2)
    private TextView tvTips2;

    /**
     * Obtained in initAndScan, so it stays null while permissions are pending or denied.
     */
    private BloodPressureHelper helper;
    /**
     * Set once a device has been handed to the measuring screen; onDestroy then skips unInit.
     */
    private boolean findDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        Injector.get(this).inject();
        initBase(savedInstanceState);
        initView();
        initData();
    }

    protected void initBase(Bundle savedInstanceState) {

    }

    protected void initView() {
        initTitle();
        // The first child of the content frame is the layout set in onCreate. Its background is
        // replaced and the status bar made transparent so the background reaches the top.
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        ((ViewGroup) rootView.getChildAt(0)).setBackgroundResource(R.drawable.bg_discovery_device);
        StatusBarUtil.setTransparent(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_bluetooth_measure, true);
        // The transparent toolbar lets the same background show behind the title.
        getToolbar().setBackgroundResource(android.R.color.transparent);
    }

    protected void initData() {
        rlDiscovery.setVisibility(View.VISIBLE);
        tvTips2.setText(R.string.text_discovery_bluetooth_ing);
        // Scanning starts only once the Bluetooth and location permissions are granted. If they are denied,
        // the screen stays showing the discovering state.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                        "android.permission.ACCESS_FINE_LOCATION")
                .onGranted(data -> BloodPressureBluetoothActivity.this.initAndScan())
                .onDenied(data -> {

                })
                .start();
    }

    private void initAndScan() {
        helper = BloodPressureHelper.getInstance(getApplicationContext());
        // Scanning begins only from the success callback. ERROR_NOT_SUPPORT shows an empty page,
        // and any other status leaves the discovering state on screen.
        helper.init(status -> {
            if (status == ErrorCode.SUCCESS) {
                startDiscovery();
            } else if (status == ErrorCode.ERROR_NOT_SUPPORT) {
                showEmpty(R.drawable.ic_error_empty,
                        getResources().getString(R.string.text_not_support), "请更换其他设备");
            }
        });
        helper.setEventListener(new EventListener() {
            @Override
            public void onMessage(int msgId, String message) {

            }

            @Override
            public void onError(int errno) {

            }
        });
    }

    private void startDiscovery() {
        helper.start(new DiscoveryListener() {
            @Override
            public void onDiscoveryStart() {

            }

            @Override
            public boolean onActionFound(BluetoothDevice bluetoothDevice) {
                String address = bluetoothDevice.getAddress();
                String name = bluetoothDevice.getName();
                // Entries without a name or address return false; every named one with an address
                // returns true, whether or not it is the meter.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
                    return false;
                }
                if (name.equals("Bluetooth BP")) {
                    // An unpaired meter is bonded first; a paired one is test-connected right
                    // away.
                    if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        BluetoothUtils.createBond(bluetoothDevice);
                    } else {
                        helper.testConnect(bluetoothDevice);
                    }
                }
                return true;
            }

            @Override
            public void onParingRequest(BluetoothDevice bluetoothDevice) {
                // Pairing requests are answered automatically with a fixed PIN.
                BluetoothUtils.autoBond(bluetoothDevice, "1234");
            }

            @Override
            public void onDiscoveryDevice(BluetoothDevice bluetoothDevice) {
                findDevice = true;
                // Skips starting the measuring screen if this screen is already finishing.
                if (!isFinishing()) {
                    Intent intent = new Intent(context, BloodPressureMeasureActivity.class);
                    intent.putExtra("device", bluetoothDevice);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onDiscoveryFinished(boolean b) {
                LogUtils.i("find= " + b);
                // Only a scan that found nothing shows the error page, whose button restores the
                // content and scans again.
                if (!b) {
                    showError(R.drawable.ic_error_empty, "没有发现可用设备", "请确保设备正确打开", "重新搜索", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContent();
                            startDiscovery();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // helper is only created once the Bluetooth permission is granted
        if (!findDevice && helper != null) {
            helper.unInit();
        }
        super.onDestroy();
    }

}
