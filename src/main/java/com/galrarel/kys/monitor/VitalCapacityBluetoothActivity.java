/*
 * Guides the user from Bluetooth permission to a synced vital-capacity reading. initData asks for
 * Bluetooth and fine-location permissions. Granting them runs connectDevice, which builds a
 * VitalCapacityHelper, registers this activity as its SyncListener and starts a sync once init
 * reports SUCCESS. Results come back through onReceiveData, onMessage and onError. A non-empty
 * list is handed to VitalCapacityManualActivity and this screen closes; every other outcome shows
 * an error page whose button calls sync again on the same helper, which onDestroy releases.
 */
package com.galrarel.kys.monitor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.devices.vitalcapacity.VitalCapacityHelper;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.Serializable;
import java.util.List;

/**
 * 肺活量 连接蓝牙
 */

public class VitalCapacityBluetoothActivity extends BaseActivity implements VitalCapacityHelper.SyncListener {
    @InjectView(R.id.rl_discovery)
    private RelativeLayout rlDiscovery;
    @InjectView(R.id.tv_tips2)
    private TextView tvTips2;

    private VitalCapacityHelper vitalCapacityHelper;
    private List<VitalCapacityHelper.PulmoData> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        // Runs after setContentView so the annotated fields can be looked up in the inflated
        // layout; initData dereferences rlDiscovery and tvTips2 right after.
        Injector.get(this).inject();
        initBase(savedInstanceState);
        initView();
        initData();
    }

    protected void initBase(Bundle savedInstanceState) {
    }

    protected void initView() {
        initTitle();
        // The first child of android.R.id.content is the root of the layout set above, so the
        // background covers the whole screen under the toolbar.
        ViewGroup contentViewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentViewGroup.setBackgroundResource(R.drawable.bg_discovery_device);
        StatusBarUtil.setTransparent(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_bluetooth_measure, true);
        // A transparent toolbar, together with the transparent status bar, lets the discovery
        // drawable show through behind the title.
        getToolbar().setBackgroundResource(android.R.color.transparent);
    }

    protected void initData() {
        rlDiscovery.setVisibility(View.VISIBLE);
        tvTips2.setText(R.string.text_discovery_bluetooth_ing);

        String[] permissions = new String[]{
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // connectDevice runs only when all three permissions are granted. On denial nothing changes:
        // the discovery view stays visible and the helper stays null.
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onGranted(p -> connectDevice())
                .onDenied(p -> {
                })
                .start();
    }

    private void connectDevice() {
        vitalCapacityHelper = new VitalCapacityHelper(getApplicationContext());
        vitalCapacityHelper.setSyncListener(this);
        // Only two init results are handled. SUCCESS starts syncing, ERROR_NOT_SUPPORT replaces
        // the screen with an empty page, and any other code leaves the discovery view as it is.
        vitalCapacityHelper.init(i -> {
            if (i == VitalCapacityHelper.ErrorCode.SUCCESS) {
                sync();
            } else if (i == VitalCapacityHelper.ErrorCode.ERROR_NOT_SUPPORT) {
                showEmpty(R.drawable.ic_error_empty,
                        getResources().getString(R.string.text_not_support), "请更换其他设备");
            }
        });
    }

    private void sync() {
        // Depends on connectDevice having run; until permissions are granted vitalCapacityHelper
        // is null.
        vitalCapacityHelper.sync();
    }

    @Override
    public void onReceiveData(List<VitalCapacityHelper.PulmoData> dataList) {
        // The field keeps the latest delivery even when it is null or empty.
        this.dataList = dataList;
        if (dataList != null && dataList.size() > 0) {
            Intent intent = new Intent(context, VitalCapacityManualActivity.class);
            // The cast compiles for any List, but putExtra needs the runtime list and its elements
            // to be serializable. finish() then drops this screen from the back stack, so going
            // back from the manual screen does not reconnect.
            intent.putExtra("data", (Serializable) dataList);
            startActivity(intent);
            finish();
        } else {
            LogUtils.i("no data");
            showError(R.drawable.ic_error_empty, getResources().getString(R.string.text_no_data), "请测量后再连接设备",
                    "重新连接", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The content layout is restored before syncing again, so progress
                            // text from onMessage is visible in tvTips2.
                            showContent();
                            sync();
                        }
                    });
        }
    }

    @Override
    public void onMessage(int code, String message) {
        LogUtils.i("code=" + code + ", message=" + message);
        // There is only a default branch, so every code simply shows its message as the status
        // line.
        switch (code) {
            default:
                tvTips2.setText(message);
                break;
        }
    }

    @Override
    public void onError(int code) {
        // Each listed code shows an error page whose retry calls sync on the existing helper
        // without running init again. The three sync or delete codes share one page. Codes not
        // listed here change nothing on screen.
        switch (code) {
            case VitalCapacityHelper.ErrorCode.ERROR_CONNECT_FAILURE:
                showError(R.drawable.ic_error_empty, getResources().getString(R.string.text_connect_failure), "请测量后再连接设备",
                        "重新连接", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showContent();
                                sync();
                            }
                        });
                break;
            case VitalCapacityHelper.ErrorCode.ERROR_CLOSE:
                showError(R.drawable.ic_error_empty, getResources().getString(R.string.text_disconnect), "请测量后再连接设备",
                        "重新连接", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showContent();
                                sync();
                            }
                        });
                break;
            case VitalCapacityHelper.ErrorCode.ERROR_NOT_DISCOVERY_DEVICE:
                showError(R.drawable.ic_error_empty, "没有发现可用设备", "请确保设备正确打开",
                        "重新搜索", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showContent();
                                sync();
                            }
                        });
                break;
            case VitalCapacityHelper.ErrorCode.ERROR_NOT_DATA:
                showError(R.drawable.ic_error_empty, getResources().getString(R.string.text_no_data), "请测量后再连接设备",
                        "重新连接", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showContent();
                                sync();
                            }
                        });
                break;
            case VitalCapacityHelper.ErrorCode.ERROR_SYNC_DATE:
            case VitalCapacityHelper.ErrorCode.ERROR_SYNC_TIME:
            case VitalCapacityHelper.ErrorCode.ERROR_DELETE_DATA:
                showError(R.drawable.ic_error_empty, getResources().getString(R.string.text_sync_failure), "请确保设备正确打开",
                        "重新连接", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showContent();
                                sync();
                            }
                        });
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // 未授权时 helper 尚未创建
        if (vitalCapacityHelper != null) {
            vitalCapacityHelper.unInit();
        }
        super.onDestroy();
    }
}
