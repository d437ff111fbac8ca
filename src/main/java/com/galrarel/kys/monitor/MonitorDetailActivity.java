/*
 * Shows the chart and list pages for one monitor category, chosen by the "monitor_type" int extra
 * that MonitorActivity sends. That type picks the title, the two fragments behind the tab
 * indicator, whether the Bluetooth entry is shown, and which activity each entry button opens. A
 * toolbar menu passes the window's root view to ShareUtils and opens a popup listing the current
 * month and the eleven before it. Choosing a month posts that SelectedMonthModel on the default
 * EventBus for its subscribers. initBase must run before initView, because the title, the
 * fragments and the popup all read monitorType or menuItems.
 */
package com.galrarel.kys.monitor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.common.ui.adapter.MyPagerAdapter;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.common.utils.ViewUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.menulist.SelectedMonthModel;
import com.galrarel.kys.ui.widget.menulist.YearMonthAdapter;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.ShareUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 检测数据详情
 *
 */
public class MonitorDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    @InjectView(R.id.view_pager)
    private ViewPager viewPager;
    @InjectView(R.id.indicator)
    private TabPageIndicator indicator;
    @InjectView(R.id.tv_bluetooth_measure)
    private TextView tvBluetoothMeasure;
    @InjectView(R.id.tv_manual_record)
    private TextView tvManualRecord;

    /**
     * Indexed directly by monitorType, so entry 0 is the general title and entries 1 to 9 follow
     * the type numbers.
     */
    private int[] titleIds = new int[]{
            R.string.title_monitor_data,
            R.string.title_blood_pressure,
            R.string.title_body_fat,
            R.string.title_blood_glucose,
            R.string.title_waist_height,
            R.string.title_grip_strength,
            R.string.title_vital_capacity,
            R.string.title_balance,
            R.string.title_uric_acid,
            R.string.title_cholesterol
    };
    private int monitorType;

    private List<SelectedMonthModel> menuItems;

    private PopupWindow yearMonthWindow;

    private YearMonthAdapter yearMonthAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_detail);

        Injector.get(this).inject();

        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        // Every later step keys off this value; a missing extra gives 0, which matches none of the
        // type switches and selects the general title.
        monitorType = intent.getIntExtra("monitor_type", 0);

        // Builds twelve entries from the current month backwards, treating months as 1 to 12 and
        // wrapping to month 12 of the year before. Starting at month 2 of year Y gives Y/2, Y/1,
        // then (Y-1)/12 down to (Y-1)/3.
        int startYear = DateUtils.getYear();
        int startMonth = DateUtils.getMonth();
        menuItems = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            menuItems.add(new SelectedMonthModel(monitorType, startYear, startMonth));
            if (startMonth > 1) {
                startMonth--;
            } else {
                startYear--;
                startMonth = 12;
            }
        }

    }

    private void initView() {
        initTitle();

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = new ArrayList<>();
        // Each type from 1 to 9 gets a chart fragment then a list fragment, matching the tab_chart
        // and tab_list labels; any other type leaves the pager empty.
        switch (monitorType) {
            case 1:
                fragmentList.add(BloodPressureChartFragment.newInstance());
                fragmentList.add(BloodPressureListFragment.newInstance());
                break;
            case 2:
                fragmentList.add(BodyFatChartFragment.newInstance());
                fragmentList.add(BodyFatListFragment.newInstance());
                break;
            case 3:
                fragmentList.add(BloodGlucoseChartFragment.newInstance());
                fragmentList.add(BloodGlucoseListFragment.newInstance());
                break;
            case 4:
                fragmentList.add(WaistHeightChartFragment.newInstance());
                fragmentList.add(WaistHeightListFragment.newInstance());
                break;
            case 5:
                fragmentList.add(GripStrengthChartFragment.newInstance());
                fragmentList.add(GripStrengthListFragment.newInstance());
                break;
            case 6:
                fragmentList.add(VitalCapacityChartFragment.newInstance());
                fragmentList.add(VitalCapacityListFragment.newInstance());
                break;
            case 7:
                fragmentList.add(BalanceChartFragment.newInstance());
                fragmentList.add(BalanceListFragment.newInstance());
                break;
            case 8:
                fragmentList.add(UricAcidChartFragment.newInstance());
                fragmentList.add(UricAcidListFragment.newInstance());
                break;
            case 9:
                fragmentList.add(CholesterolChartFragment.newInstance());
                fragmentList.add(CholesterolListFragment.newInstance());
                break;
        }
        MyPagerAdapter adapter = new MyPagerAdapter(context, fragmentManager,
                fragmentList, new int[]{R.string.tab_chart, R.string.tab_list});
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // The limit equals the page count, so both pages stay alive while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        indicator.setViewPager(viewPager);

        // These types have no bluetooth measurement
        switch (monitorType) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                tvBluetoothMeasure.setVisibility(View.GONE);
                break;
            // Types 1, 2, 3 and 6 keep the Bluetooth entry and get the click handler; for the
            // others it is hidden and gets none.
            default:
                tvBluetoothMeasure.setOnClickListener(this);
        }
        // Manual entry is wired for every type, and onClick has a target for each type from 1 to
        // 9.
        tvManualRecord.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(titleIds[monitorType], true);

        Toolbar toolbar = getToolbar();
        toolbar.setOverflowIcon(getResources().getDrawable(
                R.drawable.ic_select_month));
        toolbar.showOverflowMenu();

        // The popup is built during onCreate, so it already exists when the date menu action calls
        // showYearMonthWindow.
        initYearMonthWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Bluetooth targets depend on platform level. Type 1 picks between two activities at
            // API 18, types 2 and 3 need API 19 and otherwise show a toast, and type 6 has no
            // check.
            case R.id.tv_bluetooth_measure:
                switch (monitorType) {
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            startActivity(new Intent(context, BpBluetoothActivity.class));
                        } else {
                            startActivity(new Intent(context, BloodPressureBluetoothActivity.class));
                        }
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivity(new Intent(context, BodyFatBluetooth2Activity.class));
                        } else {
                            ToastUtils.showToast(context, "抱歉，您的手机不支持此功能");
                        }
                        break;
                    case 3:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivity(new Intent(context, BloodGlucoseBluetoothActivity.class));
                        } else {
                            ToastUtils.showToast(context, "抱歉，您的手机不支持此功能");
                        }
                        break;
                    case 6:
                        startActivity(new Intent(context, VitalCapacityBluetoothActivity.class));
                        break;
                }
                break;
            // Each type from 1 to 9 opens its own manual-entry activity; any other type does
            // nothing.
            case R.id.tv_manual_record:
                switch (monitorType) {
                    case 1:
                        startActivity(new Intent(context, BloodPressureManualActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(context, BodyFatManualActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(context, BloodGlucoseManualActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(context, WaistHeightManualActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(context, GripStrengthManualActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(context, VitalCapacityManualActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(context, BalanceManualActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(context, UricAcidManualActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(context, CholesterolManualActivity.class));
                        break;
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setOptionalIconsVisible(menu);
        // Both menu resources go into the same menu, so action_share and action_date appear
        // together.
        getMenuInflater().inflate(R.menu.share, menu);
        getMenuInflater().inflate(R.menu.date, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eat = false;

        switch (item.getItemId()) {
            case R.id.action_share:

                View view = getWindow().getDecorView().getRootView();
                ShareUtils.share(context, view);

                eat = true;
                break;
            case R.id.action_date:
                showYearMonthWindow();
                eat = true;
                break;
        }

        // A handled item returns true without calling super; any other item falls through to the
        // base class.
        return eat || super.onOptionsItemSelected(item);
    }

    protected void showYearMonthWindow() {
        // Opens only when the popup exists and is not already showing, so a second tap while it is
        // open does nothing.
        if (yearMonthWindow != null && !yearMonthWindow.isShowing()) {
            int[] location = new int[2];
            getToolbar().getLocationOnScreen(location);
            // The horizontal offset is the toolbar's screen x plus its width, measured from the
            // anchor's left edge, so the popup drops below the toolbar toward its right end. For
            // example, a toolbar at x 0 that is 1080 px wide gives an offset of 1080.
            yearMonthWindow.showAsDropDown(getToolbar(), location[0]
                    + getToolbar().getWidth(), 0);
        }
    }

    private void hideYearMonthWindow() {
        if (yearMonthWindow != null && yearMonthWindow.isShowing()) {
            yearMonthWindow.dismiss();
        }
    }

    private void initYearMonthWindow() {
        View menuView = getLayoutInflater().inflate(R.layout.popup_year_month,
                null);
        ListView list = (ListView) menuView.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long id) {
                // The tapped SelectedMonthModel is posted as is, carrying the monitor type it was
                // built with, and the popup closes right after.
                EventBus.getDefault().post(yearMonthAdapter.getItem(pos));

                hideYearMonthWindow();
            }
        });
        yearMonthAdapter = new YearMonthAdapter(context);
        yearMonthAdapter.setItems(menuItems);
        list.setAdapter(yearMonthAdapter);

        // Sizes are given in dp and converted to pixels, so the popup is 120 by 240 dp on every
        // density.
        int width = ViewUtils.dip2px(context, 120.0F);
        int height = ViewUtils.dip2px(context, 240.0F);
        yearMonthWindow = new PopupWindow(menuView, width, height, true);
        yearMonthWindow.setOutsideTouchable(true);
        yearMonthWindow.setFocusable(true);
        // A non-null background is what lets outside touches dismiss the popup on older platform
        // versions, even with setOutsideTouchable set.
        yearMonthWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the popup window does not outlive its activity.
        hideYearMonthWindow();
        super.onDestroy();
    }
}
