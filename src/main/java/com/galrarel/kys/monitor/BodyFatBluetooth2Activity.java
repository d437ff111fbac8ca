/*
 * Runs a Bluetooth body-composition measurement through the shared Device singleton. onCreate
 * registers this activity with Device, and initData checks for an adapter, opens it if it is off
 * and subscribes to status changes. onStart requests Bluetooth and location permissions before it
 * starts a scan. statusChange connects to the first found device whose name has one of two
 * prefixes, and creates a Testing session once connected. The two receiveData callbacks feed
 * Testing, update the progress text and, at the final state, pass the results to
 * BodyFatManualActivity; onDestroy detaches from and closes the singleton.
 */
package com.galrarel.kys.monitor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.devices.bodecoder.DataPackage;
import com.galrarel.kys.devices.bodecoder.Device;
import com.galrarel.kys.devices.bodecoder.Testing;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;
import com.dornenex.bluetoothauotpair.BluetoolUtil;
import com.yanzhenjie.permission.AndPermission;

public class BodyFatBluetooth2Activity extends BaseActivity implements Device.StatusChange {
    @InjectView(R.id.rl_discovery)
    private RelativeLayout rlDiscovery;
    @InjectView(R.id.tv_tips2)
    private TextView tvTips2;
    /**
     * Set once, when the first matching device is found. It blocks a second connect, makes onStop
     * skip stopSearch and stops the "no device" dialog from appearing at SCAN_FINISH.
     */
    private boolean hasFound = false;
    /**
     * Tracks whether the adapter is on. Together with hasFound, it decides whether onStart
     * searches and whether onStop stops the search.
     */
    private boolean isTurnOn;
    /**
     * True when the adapter was already on at init or a scan has started. It forces a search in
     * onStart regardless of hasFound, and is cleared only when startSearch returns true.
     */
    private boolean isFirstOnOpen;

    /**
     * Null until the first CONNECTED status creates it in testing().
     */
    private Testing testingAct;

    /**
     * Empty hook, called from onCreate after injection and before initView.
     */
    protected void initBase(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        Device.getInstance().registerReceiver(this);
        // Injection must come before initView and initData, because they use rlDiscovery and
        // tvTips2, which are null until injected.
        Injector.get(this).inject();

        initBase(savedInstanceState);
        initView();
        initData();
    }

    protected void initView() {
        initTitle();

        // The first child of the content frame is the layout inflated by setContentView. It gets
        // the discovery background, which shows through the transparent status bar and toolbar.
        ViewGroup contentContainer = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentContainer.setBackgroundResource(R.drawable.bg_discovery_device);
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

        // Stored in a static field on BluetoolUtil; null means the phone has no Bluetooth.
        BluetoolUtil.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (BluetoolUtil.mBluetoothAdapter == null) {
            // With no adapter, isTurnOn and isFirstOnOpen stay false and no listener is set, so
            // onStart never starts a search.
            showEmpty(R.drawable.ic_error_empty, "此设备不支持蓝牙", null);

        } else {
            if (!BluetoolUtil.mBluetoothAdapter.isEnabled()) {
                // If Device cannot open the adapter, the activity closes. Otherwise isTurnOn is
                // set at once, and the TURN_ON status later starts the search.
                if (!Device.getInstance().open()) {
                    finish();
                    return;
                }
                isTurnOn = true;
            } else {
                // The adapter is already on, so both flags are set and the permission callback in
                // onStart will start a search.
                isTurnOn = true;
                isFirstOnOpen = true;
            }

            Device.getInstance().setOnStatusChangeListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Permissions are requested on every onStart. Only a grant leads to a search; a denial
        // does nothing, so the discovery screen stays without scanning.
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(permissions -> {
                    // Example: the adapter is on at launch, so isFirstOnOpen is true and
                    // startSearch runs. If it returns true, the flag clears, and later onStarts
                    // search only while nothing is found and isTurnOn holds. If it returns false,
                    // the next onStart retries.
                    if ((!hasFound && isTurnOn) || isFirstOnOpen)
                        isFirstOnOpen = !Device.getInstance().startSearch();
                })
                .onDenied(permissions -> {
                })
                .start();
    }

    @Override
    protected void onStop() {
        // After a find, statusChange has already stopped the search, so it is only stopped here
        // while no device has been found.
        if (!hasFound && isTurnOn) Device.getInstance().stopSearch();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse of setup: listener, then receiver, then the connection, then
        // the singleton itself.
        Device.getInstance().setOnStatusChangeListener(null);
        Device.getInstance().unRegisterReceiver(this);
        Device.getInstance().close();
        Device.destroyInstance();
        super.onDestroy();
    }

    @Override
    public void statusChange(STATUS status, BluetoothDevice device) {
        LogUtils.i(status + "");

        // A null status also marks the adapter as off and matches no branch below.
        if (null == status) isTurnOn = false;

        if (STATUS.TURN_ON == status) {
            isTurnOn = true;
            // When the adapter comes on, for example after open() in initData, the search starts
            // here directly, outside the permission callback.
            Device.getInstance().startSearch();
        } else if (STATUS.TURN_OFF == status) {
            isTurnOn = false;
        } else if (STATUS.SCAN_START == status) {
            isFirstOnOpen = true;
        } else if (STATUS.FOUND == status) {
            LogUtils.i(device.getName());
            // Accepts only the first device with a non-empty name starting with "BLESPP" or "BDE".
            // For example, "BDE-01" matches, while a null or empty name is skipped.
            if (!hasFound && !TextUtils.isEmpty(device.getName()) && (device.getName().startsWith("BLESPP") || device.getName().startsWith("BDE"))) {
                hasFound = true;
                // The scan is stopped before connecting, and hasFound makes later FOUND events
                // ignored.
                Device.getInstance().stopSearch();
                Device.getInstance().connect(context, device);
            }
        } else if (status == STATUS.CONNECTED) {
            testing();
        } else if (status == STATUS.START_TEST) {
            ToastUtils.showToast(context, "开始测量");
        } else if (status == STATUS.DISCONNECTED || status == STATUS.CONNECT_FAIL) {
            // Both disconnect and connect failure end in a dialog whose only button closes the
            // activity.
            new AlertDialog.Builder(context).setTitle("提示").setMessage("蓝牙断开连接或连接失败").setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else if (status == STATUS.SEND_FAIL || status == STATUS.RECEIVE_FAIL) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("数据传输失败").setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else if (status == STATUS.SCAN_FINISH) {
            // When a device was found, the end of the scan is ignored.
            if (!hasFound) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("未发现可用设备").setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }
        }
    }

    @Override
    public void receiveData(DataPackage dp) {
        // Gender 0 maps to 'M' and any other value to 'F'.
        char sex = UserInfo.getGender(context) == 0 ? 'M' : 'F';
        // Height is multiplied by 10 and truncated, for example 172.5 becomes 1725.
        testingAct.testingReceiveData(dp, 'E', sex, UserInfo.getAge(context), (int) (UserInfo.getHeight(context) * 10));
        String tips2 = "";
        // Testing states 1 to 7 map to progress text. Any other value leaves tips2 empty, which
        // clears the label.
        switch (testingAct.TestingStateFlag) {
            case 1:
                tips2 = "准备进入测量状态";
                break;
            case 2:
                tips2 = "正在测量中";
                break;
            case 3:
                tips2 = "正在去皮";
                break;
            case 4:
                tips2 = "正在测量体重";
                break;
            case 5:
                tips2 = "准备测量BIA";
                break;
            case 6:
                tips2 = "正在测量身体成份";
                break;
            case 7:
                tips2 = "测量完成";
                break;
        }
        tvTips2.setText(tips2);

        // At state 7, each result is cast to float and sent with measure_type 1. finish() removes
        // this screen, so Back does not return to it.
        if (testingAct.TestingStateFlag == 7) {
            Intent intent = new Intent(context, BodyFatManualActivity.class);
            intent.putExtra("measure_type", 1);

            intent.putExtra("weight", (float) testingAct.FWEIGHT);
            intent.putExtra("fat", (float) testingAct.FTBFTESTV);
            intent.putExtra("bone", (float) testingAct.FBMCTESTV);
            intent.putExtra("muscle", (float) testingAct.FSMTESTV);
            intent.putExtra("viscusFat", (float) testingAct.FVFITESTV);
            intent.putExtra("water", (float) testingAct.FTBWTESTV);
            intent.putExtra("kcal", (float) testingAct.FBMRTESTV);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void receiveData(byte[] returnData) {
        testingAct.receiveData(returnData);
    }

    /**
     * An existing Testing object is reused, but onCreate and startTesting run again on every
     * CONNECTED status.
     */
    private void testing() {
        if (testingAct == null) {
            testingAct = new Testing();
        }
        testingAct.onCreate(this);
        testingAct.startTesting();
    }
}
