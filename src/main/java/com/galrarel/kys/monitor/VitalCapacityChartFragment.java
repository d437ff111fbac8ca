/*
 * Plots the selected month's vital-capacity readings as a line chart. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. It loads the current year and month the first
 * time it becomes visible, and reloads when a type-6 month selection or add-item event arrives.
 * loadData requests the month from the API on an io thread and falls back to the local database
 * when the response is not successful. setupPage then turns the list into one data set per chart
 * in chartList. The fields year, month and loadDisposable carry the state between these calls.
 */
package com.galrarel.kys.monitor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.monitor.MVitalCapacityDaoHelper;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.ListModel;
import com.galrarel.kys.ui.widget.menulist.SelectedMonthModel;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 肺活量 图表
 */

public class VitalCapacityChartFragment extends BaseFragment {
    /**
     * setupPage indexes labelIds and mColors by position in this list, so it must hold no more
     * charts than labelIds has entries.
     */
    private List<LineChart> chartList;

    private int month, year;
    private Disposable loadDisposable;

    /**
     * With a single colour, i % mColors.length gives index 0 for every chart.
     */
    private int[] mColors = new int[]{
            Color.rgb(19, 171, 231)
    };

    /**
     * Picked by chart position as the data-set label. The legend is disabled, so the label is not
     * drawn.
     */
    private int[] labelIds = new int[]{
            R.string.text_sys,
            R.string.text_dia,
            R.string.text_pul
    };

    public static VitalCapacityChartFragment newInstance() {
        return new VitalCapacityChartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, matching the unregister there, so events also
        // arrive while the fragment is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vital_capacity_chart, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        // Starts at the current year and month; onSelectedMonth replaces both.
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View view) {
        LineChart lcChart = (LineChart) view.findViewById(R.id.lc_chart1);
        chartList = new ArrayList<>();
        chartList.add(lcChart);

        initChartList();
    }

    private void initChartList() {
        for (LineChart chart : chartList) {
            // 不显示表格颜色
            chart.setDrawGridBackground(false);
            // 不显示描述
            chart.setDescription("");

            // 不显示边框
            chart.setDrawBorders(false);

            // 不显示Y轴左边轴线和网格
            chart.getAxisLeft().setDrawAxisLine(false);
            chart.getAxisLeft().setDrawGridLines(false);

            // 不显示Y轴右边轴线和网格
            chart.getAxisRight().setDrawAxisLine(false);
            chart.getAxisRight().setDrawGridLines(false);

            // 不显示x轴纵向网格
            chart.getXAxis().setDrawAxisLine(false);
            chart.getXAxis().setDrawGridLines(false);

            //可触摸移动
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);

            // 允许缩放，不允许双指同时缩放
            chart.setScaleEnabled(true);
            chart.setPinchZoom(false);
            chart.setNoDataText("无数据");

            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(getResources().getColor(R.color.text_dark));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setTextColor(getResources().getColor(R.color.text_dark));
            // Pins the y axis at zero instead of at the smallest reading, so small differences are
            // not exaggerated.
            leftAxis.setAxisMinValue(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);

            // 不显示图例
            Legend l = chart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            l.setEnabled(false);
        }
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // Only the first visibility loads data; later reloads come from events. The isLoading
        // check avoids a second request while the loading view is already showing.
        if (isFirstVisible && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        // Disposing the previous request means a slower response for an earlier month cannot
        // overwrite the chart for the newly selected one.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Copies are captured so the API period and the database fallback use the month requested,
        // even if an event changes the fields mid-flight. The period is not zero-padded, so month
        // 3 is sent as "-3", not "-03".
        final int reqYear = year, reqMonth = month;
        addSubscribe(loadDisposable = MyApi.service().getCapacityDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<VitalCapacity>, List<VitalCapacity>>() {
                    @Override
                    public List<VitalCapacity> apply(ListModel<VitalCapacity> listModel) throws Exception {
                        // An unsuccessful response falls back to local rows for the same month. A
                        // thrown network error goes to the error consumer instead, with no
                        // fallback.
                        if (listModel.isSuccess()) {
                            return listModel.getD();
                        }
                        return MVitalCapacityDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<VitalCapacity>>() {
                    @Override
                    public void accept(List<VitalCapacity> dataList) throws Exception {
                        showContent();
                        setupPage(dataList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showContent();
                        // On error the chart keeps whatever it showed before.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    private void setupPage(List<VitalCapacity> dataList) {
        int count = dataList.size();
        for (int i = 0; i < chartList.size(); i++) {
            LineChart chartView = chartList.get(i);
            if (count > 0) {
                chartView.resetTracking();
                ArrayList<String> xVals = new ArrayList<>();
                for (int j = 0; j < count; j++) {
                    // X labels are 1-based sequence numbers, not dates: three readings give "1",
                    // "2", "3".
                    xVals.add((j + 1) + "");
                }

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                for (int j = 0; j < count; j++) {
                    VitalCapacity data = dataList.get(j);
                    double num = 0;
                    // Only the chart at index 0 reads getValue; a chart at any other index would
                    // plot 0 for every point.
                    if (i == 0) {
                        num = data.getValue().floatValue();
                    }
                    // Entry takes the y value and an integer x index; j lines the point up with
                    // xVals at the same position.
                    yVals.add(new Entry((float) num, j));
                }
                LineDataSet set;
                //设置第1条曲线样式
                set = new LineDataSet(yVals, getResources().getString(labelIds[i]));
                // 不显示座标点的数据
                set.setDrawValues(false);
                // 设置线宽和圆点半径
                set.setLineWidth(2.5f);
                set.setCircleRadius(4f);
                // 圆点不画空心
                set.setDrawCircleHole(false);
                // 设置填充
                set.setDrawFilled(true);
                // 设置线条的颜色，线条和圆的颜色是一样的
                int color = mColors[i % mColors.length];
                set.setColor(color);
                set.setCircleColor(color);

                dataSets.add(set);

                // setData replaces the chart's data, and invalidate forces a redraw with it.
                chartView.setData(new LineData(xVals, dataSets));
                // update the drawing
                chartView.invalidate();
            } else {
                // Clearing removes the previous month's line, so the "无数据" text is shown instead.
                chartView.clear();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel selectedMonthModel) {
        // Events are filtered by type; only type 6 updates this chart's month and reloads it.
        if (selectedMonthModel.getType() == 6) {
            year = selectedMonthModel.getYear();
            month = selectedMonthModel.getMonth();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 6) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
    }
}
