/*
 * Runs a body-fat measurement through background services and broadcasts. initData turns the
 * adapter on if needed and schedules ScaneBluetoothService polling with an interval argument of
 * 10. onStart starts TimeService once and registers a receiver for the service broadcasts. The
 * receiver only logs most actions. ACTION_READ_DATA carries a 32-character hex string, which it
 * parses into measurement values and hands to BodyFatManualActivity. onDestroy stops the services,
 * turns the adapter off only if this activity turned it on, and unregisters the receiver.
 */
package com.galrarel.kys.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;
import com.dornenex.bluetoothauotpair.BluetoolUtil;
import com.dornenex.bluetoothauotpair.PollingUtils;
import com.dornenex.bluetoothauotpair.ScaneBluetoothService;
import com.dornenex.bluetoothauotpair.TimeService;

public class BodyFatBluetoothActivity extends BaseActivity {
    @InjectView(R.id.rl_discovery)
    private RelativeLayout rlDiscovery;
    @InjectView(R.id.tv_tips2)
    private TextView tvTips2;
    /**
     * Non-null once TimeService is started and the receiver is registered. onStart uses it to set
     * up only once, and onDestroy uses it to stop the service.
     */
    private Intent serveIntent;
    /**
     * Set after the first valid packet. Later packets are then ignored and the failure toast is
     * suppressed.
     */
    private boolean mHasData = false;
    /**
     * Records that this activity switched Bluetooth on, so onDestroy switches it off only in that
     * case.
     */
    private boolean mEnabledBluetooth = false;

    protected void initBase(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        Injector.get(this).inject();
        initBase(savedInstanceState);
        initView();
        initData();
    }

    protected void initView() {
        initTitle();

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

        BluetoolUtil.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (BluetoolUtil.mBluetoothAdapter == null) {
            showEmpty(R.drawable.ic_error_empty, "此设备不支持蓝牙", null);

        } else {
            if (!BluetoolUtil.mBluetoothAdapter.isEnabled()) {
                // BluetoothAdapter.enable() returns before the adapter is actually on.
                BluetoolUtil.mBluetoothAdapter.enable();
                mEnabledBluetooth = true;
            }

            PollingUtils.startPollingService(context,
                    10, ScaneBluetoothService.class,
                    ScaneBluetoothService.ACTION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (serveIntent != null) {
            return;
        }

        serveIntent = new Intent(this, TimeService.class);
        startService(serveIntent);

        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction("ACTION_NOT_FOUND_DEVICE");
        mFilter.addAction("ACTION_FOUND_DEVICE");
        mFilter.addAction("ACTION_DATA_TO_GAME");
        mFilter.addAction("ACTION_CONNECT_SUCCESS");
        mFilter.addAction("ACTION_CONNECT_ERROR");
        mFilter.addAction("ACTION_READ_DATA");
        // Registered once because of the serveIntent guard; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        // Services are told to stop by broadcast before the polling alarm and TimeService are
        // stopped.
        sendBroadcast(new Intent("ACTION_STOP_SERVICE"));
        PollingUtils.stopPollingService(this, ScaneBluetoothService.class,
                ScaneBluetoothService.ACTION);

        if (serveIntent != null) {
            stopService(serveIntent);
        }

        if (BluetoolUtil.mBluetoothAdapter != null && mEnabledBluetooth) {
            BluetoolUtil.mBluetoothAdapter.disable();
        }
        unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    /**
     * 接收蓝牙服务的广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_START_DISCOVERY".equals(action)) {
                LogUtils.i("start_discovery");
            } else if ("ACTION_NOT_FOUND_DEVICE".equals(action)) {
                LogUtils.i("not_found_server");
            } else if ("ACTION_FOUND_DEVICE".equals(action)) {
                if (null != BluetoolUtil.lastDevice)
                    LogUtils.i("name=" + BluetoolUtil.lastDevice.getName());
            }
            // 匹配上设备，连接成功
            else if ("ACTION_CONNECT_SUCCESS".equals(action)) {
                if (null != BluetoolUtil.lastDevice)
                    Log.e("BodyFat", "name=" + BluetoolUtil.lastDevice.getName());
            } else if ("ACTION_DATA_TO_GAME".equals(action)) {
                if (null != BluetoolUtil.lastDevice)
                    LogUtils.i("name=" + BluetoolUtil.lastDevice.getName());
            } else if ("ACTION_CONNECT_ERROR".equals(action)) {
                if (null != BluetoolUtil.lastDevice)
                    LogUtils.i("name=" + BluetoolUtil.lastDevice.getName());
            } else if ("ACTION_READ_DATA".equals(action)) {
                // The packet arrives as a hex string: 32 characters encode 16 bytes.
                String msg = intent.getStringExtra("readMessage");
                LogUtils.i("msg=" + msg);

                // Only a full-length packet is parsed, and only while no data has been accepted.
                // Any other message in that state shows the failure toast.
                if (!mHasData && msg.length() == 32) {
                    // If the first byte is not 0xcf, the packet is dropped silently, with no
                    // toast.
                    Integer data = Integer.valueOf(msg.substring(0, 2), 16);
                    LogUtils.i("msg=" + data);

                    if (0xcf != data) {
                        return;
                    }

                    // The second to fourth bytes are parsed and logged only; none of them reaches
                    // the results.
                    Integer secondByte = Integer.valueOf(msg.substring(2, 4), 16);
                    LogUtils.i("msg=" + secondByte);

                    if (secondByte == 0xff || secondByte == 0xff) {

                    }

                    Integer thirdByte = Integer.valueOf(msg.substring(4, 6), 16);
                    LogUtils.i("msg=" + thirdByte);
                    if (thirdByte == 0xff || thirdByte == 0xff) {

                    }

                    Integer fourthByte = Integer.valueOf(msg.substring(6, 8), 16);
                    LogUtils.i("msg=" + fourthByte);

                    // Two-byte fields are big-endian hex in tenths, for example "02BC" is 700,
                    // which gives 70.0. Bone is one byte in tenths, viscusFat is one raw byte, and
                    // kcal is two bytes with no scaling.
                    Integer weight = Integer.valueOf(msg.substring(8, 12), 16);
                    LogUtils.i("msg=" + weight);
                    float weightFloat = 0.1f * weight;

                    Integer fat = Integer.valueOf(msg.substring(12, 16), 16);
                    LogUtils.i("msg=" + fat);
                    float fatFloat = 0.1f * fat;

                    Integer bone = Integer.valueOf(msg.substring(16, 18), 16);
                    LogUtils.i("msg=" + bone);
                    float boneFloat = 0.1f * bone;

                    Integer muscle = Integer.valueOf(msg.substring(18, 22), 16);
                    LogUtils.i("msg=" + muscle);
                    float muscleFloat = 0.1f * muscle;

                    // viscusFat stays unscaled and is sent as an int extra, while the other values
                    // are floats.
                    Integer viscusFat = Integer.valueOf(msg.substring(22, 24), 16);
                    LogUtils.i("msg=" + viscusFat);

                    Integer water = Integer.valueOf(msg.substring(24, 28), 16);
                    LogUtils.i("msg=" + water);
                    float waterFloat = 0.1f * water;

                    Integer kcal = Integer.valueOf(msg.substring(28, 32), 16);
                    LogUtils.i("msg=" + kcal);
                    float kcalFloat = 1f * kcal;

                    // The flag is set before launching the result screen, so packets arriving
                    // before finish() completes are ignored.
                    mHasData = true;
                    Intent intent1 = new Intent(context, BodyFatManualActivity.class);
                    intent1.putExtra("weight", weightFloat);
                    intent1.putExtra("fat", fatFloat);
                    intent1.putExtra("bone", boneFloat);
                    intent1.putExtra("muscle", muscleFloat);
                    intent1.putExtra("viscusFat", viscusFat);
                    intent1.putExtra("water", waterFloat);
                    intent1.putExtra("kcal", kcalFloat);

                    startActivity(intent1);
                    finish();
                } else if (!mHasData) {
                    ToastUtils.showToast(context, "测量失败，请重新测量！");
                }
            }
        }
    };
}
