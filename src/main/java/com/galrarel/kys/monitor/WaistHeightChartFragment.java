/*
 * Plots one month of waist-height records as two line charts, the first showing height and the
 * second waist, one point per record in list order. The month starts as the current one and
 * changes when a SelectedMonthModel of type 4 arrives over EventBus; an AddItemEvent of type 4
 * reloads the same month. loadData asks the server for the month's list, falls back to the local
 * database when the server reports failure, and hands the result to setupPage on the main thread.
 * Loading starts the first time the fragment becomes visible to the user.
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
import com.galrarel.kys.db.monitor.MWaistHeightDaoHelper;
import com.galrarel.kys.db.monitor.dao.WaistHeight;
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
 * 腰围身高统计图
 */
public class WaistHeightChartFragment extends com.galrarel.kys.base.BaseFragment {

    /**
     * Position matters: index 0 plots height and index 1 plots waist, and setupPage indexes
     * labelIds and mColors by the same position.
     */
    private List<LineChart> chartList;
    /**
     * Year and month of the data shown; the month is sent without zero padding, so month 5 gives
     * the key "<year>-5".
     */
    private int year;
    private int month;
    /**
     * Handle to the request in flight, kept so a newer load can dispose the older one before its
     * result arrives.
     */
    private Disposable loadDisposable;

    public static WaistHeightChartFragment newInstance() {
        return new WaistHeightChartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so month and add events are received for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waist_height_chart, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();

        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View view) {
        LineChart chart1 = (LineChart) view.findViewById(R.id.lc_chart1);
        LineChart chart2 = (LineChart) view.findViewById(R.id.lc_chart2);

        chartList = new ArrayList<>();
        chartList.add(chart1);
        chartList.add(chart2);

        initChartList();
    }

    /**
     * Applies the same look to both charts: no grid background, borders or axis lines, a left axis
     * starting at zero with grid lines, and the right axis and legend hidden.
     */
    private void initChartList() {
        //统计图参数设置
        for (LineChart mChart : chartList) {
            //背景
            mChart.setDrawGridBackground(false);
            //描述
            mChart.setDescription("");
            //边框
            mChart.setDrawBorders(false);
            //坐标轴
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getAxisRight().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawGridLines(false);
            mChart.getXAxis().setDrawAxisLine(false);
            mChart.getXAxis().setDrawGridLines(false);
            //触摸
            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            // With pinch zoom off, MPAndroidChart scales the X and Y axes independently.
            mChart.setPinchZoom(false);
            //无数据文字
            mChart.setNoDataText("无数据");

            //X轴
            XAxis xAxis = mChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(getResources().getColor(R.color.text_dark));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            //Y轴
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setTextColor(getResources().getColor(R.color.text_dark));
            // Fixes the left axis floor at zero so values are drawn from a zero baseline.
            leftAxis.setAxisMinValue(0);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            //图例
            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            l.setEnabled(false);
        }
    }

    private void initData() {

    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Only the first visibility triggers a load; later month changes and new items reload
        // through the EventBus handlers.
        if (isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {

        showLoading();
        // Disposing the older request keeps a slower reply for a previous month from overwriting
        // the charts.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Final copies captured by the map function, so the local fallback reads the same month as
        // the request even if the fields change meanwhile.
        final int reqYear = year, reqMonth = month;

        // The map step runs on the io scheduler with the request, so the database fallback stays
        // off the main thread; setupPage and the toast run on the main thread.
        addSubscribe(loadDisposable = MyApi.service().getBasicDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<WaistHeight>, List<WaistHeight>>() {
                    @Override
                    public List<WaistHeight> apply(ListModel<WaistHeight> model) throws Exception {
                        if (model.isSuccess()) {
                            return model.getD();
                        } else {
                            // A reply with isSuccess false is not treated as an error: the month's
                            // records come from MWaistHeightDaoHelper instead.
                            return MWaistHeightDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<WaistHeight>>() {
                    @Override
                    public void accept(List<WaistHeight> list) throws Exception {
                        showContent();
                        setupPage(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showContent();
                        // On a network error the charts keep whatever they showed before.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    private void setupPage(List<WaistHeight> list) {
        int count = list.size();

        for (int j = 0; j < chartList.size(); j++) {
            LineChart mChart = chartList.get(j);
            // An empty list clears the chart, which then shows the no-data text set in
            // initChartList.
            if (count > 0) {
                mChart.resetTracking();

                ArrayList<String> xValues = new ArrayList<>();
                for (int i = 0; i < count; ++i) {
                    // X labels run from 1 to count, e.g. three records give 1, 2, 3.
                    xValues.add("" + (i + 1));
                }

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                ArrayList<Entry> values = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    double val = 0;
                    WaistHeight item = list.get(i);
                    switch (j) {
                        case 0:
                            val = item.getHeight();
                            break;
                        case 1:
                            val = item.getWaist();
                            break;
                    }
                    // The Entry takes the value and the x index i, so point i lines up with label
                    // i+1.
                    values.add(new Entry((float) val, i));
                }
                LineDataSet set1 = new LineDataSet(values, getResources().getString(labelIds[j]));
                set1.setLineWidth(2.5f);
                set1.setCircleRadius(4f);
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(true);
                set1.setDrawValues(false);
                // With one color in mColors, the modulo gives index 0 for both charts.
                int color = mColors[j % mColors.length];
                set1.setColor(color);
                set1.setCircleColor(color);
                dataSets.add(set1);

                LineData data = new LineData(xValues, dataSets);

                // set data
                mChart.setData(data);
                mChart.invalidate();
            } else {
                mChart.clear();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel selectedMonthModel) {
        // Type 4 is the only SelectedMonthModel type this chart responds to; the new month
        // replaces the old one before reloading.
        if (selectedMonthModel.getType() == 4) {
            year = selectedMonthModel.getYear();
            month = selectedMonthModel.getMonth();

            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent addItemEvent) {
        if (addItemEvent.getType() == 4) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private int[] mColors = new int[]{Color.rgb(19, 171, 231)};
    private int[] labelIds = new int[]{R.string.text_height, R.string.text_waist};
}
