/*
 * Shows one month of cholesterol readings as a line chart. The year and month start from DateUtils
 * and change when a SelectedMonthModel of type 9 arrives; an AddItemEvent of type 9, which
 * CholesterolManualActivity posts after a save, reloads the same month. loadData asks the API for
 * the month, uses MCholesterolDaoHelper's stored rows when the reply is not a success, and hands
 * the list to setupPage on the main thread. Values are multiplied by scale before plotting and
 * divided back in the left-axis labels, so the axis shows the real value with two decimals.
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
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.monitor.MCholesterolDaoHelper;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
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
 * 胆固醇
 */
public class CholesterolChartFragment extends BaseFragment {

    private LineChart mChart;

    /**
     * Colours for the data sets, indexed in step with labelIds; setupPage takes index i modulo
     * this length, so extra labels reuse colours instead of going out of bounds.
     */
    private int[] mColors = new int[]{
            Color.rgb(54, 123, 160),
    };

    /**
     * One string resource per plotted series; its length sets how many data sets setupPage builds,
     * and each index needs a matching case in setupPage's switch.
     */
    private int[] labelIds = new int[]{
            R.string.text_cholesterol
    };

    private int year;
    private int month;
    /**
     * Kept so a new loadData call can dispose the previous request first, which stops an older
     * month's reply from overwriting the chart.
     */
    private Disposable loadDisposable;

    public static CholesterolChartFragment newInstance() {
        return new CholesterolChartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the event handlers stay active for the
        // fragment's whole life, not just while its view is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cholesterol_chart, container, false);
        // initBase must run before the first load so that year and month hold the current month.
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
        mChart = (LineChart) view.findViewById(R.id.lc_chart);
        // Runs right after mChart is found, so the chart is styled before any load result reaches
        // setupPage.
        initChart();
    }

    private void initChart() {
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setDrawBorders(false);

        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);

        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getXAxis().setDrawGridLines(false);

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(false);

        mChart.setNoDataText("无数据");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_dark));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(getResources().getColor(R.color.text_dark));

        // The axis runs from 0 to scale * 20, which is 200 in plotted units and is labelled 0.00
        // to 20.00. Field initializers run at construction, so scale is already 10 here even
        // though it is declared further down.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setAxisMaxValue(scale * 20f);
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Divides the scaled axis value back, e.g. a tick at 52 prints as 5.20.
                return String.format("%1$.2f", value / scale);
            }
        });
        mChart.getAxisRight().setEnabled(false);

        mChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads only on the first visible call and not while a load is running; later reloads come
        // from the EventBus handlers.
        if (isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Copies year and month into finals so the request and the database fallback use the month
        // as it was when the call started, even if an event changes the fields meanwhile.
        final int reqYear = year, reqMonth = month;
        // The month key is the year and the month joined with a hyphen, with no zero padding on
        // the month.
        addSubscribe(loadDisposable = MyApi.service().getCholesterolDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<Cholesterol>, List<Cholesterol>>() {
                    @Override
                    public List<Cholesterol> apply(ListModel<Cholesterol> model) throws Exception {
                        // A reply that is not a success is not treated as an error: the locally
                        // stored readings for the same month are shown instead.
                        if (model.isSuccess()) {
                            return model.getD();
                        } else {
                            // subscribeOn(io) puts the request and this map on a background
                            // thread, so this database read stays off the main thread; observeOn
                            // hands the result to the main thread.
                            return MCholesterolDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<Cholesterol>>() {
                    @Override
                    public void accept(List<Cholesterol> list) throws Exception {
                        showContent();
                        setupPage(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an error the loading state is cleared and a toast is shown; the chart
                        // keeps whatever it showed before.
                        showContent();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    /**
     * Factor applied to every value before plotting and undone by the left-axis formatter;
     * changing it also changes the axis maximum set in initChart.
     */
    private int scale = 10;

    private void setupPage(List<Cholesterol> list) {
        int count = list.size();
        // An empty list clears the chart so its no-data text shows.
        if (count > 0) {
            mChart.resetTracking();

            ArrayList<String> xVals = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // X labels are 1-based positions in the list, not days, so three readings give the
                // labels 1, 2 and 3.
                xVals.add((i + 1) + "");
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            for (int i = 0; i < labelIds.length; i++) {
                ArrayList<Entry> yVals = new ArrayList<>();
                for (int j = 0; j < count; j++) {
                    double value = 0;
                    // There is only case 0 because labelIds has one entry; any other index would
                    // plot zeros.
                    switch (i) {
                        case 0:
                            Cholesterol cholesterol = list.get(j);
                            value = cholesterol.getValue();
                            break;
                    }
                    // Each entry takes the scaled value and the list index as x, so a reading of
                    // 5.2 becomes 52 at index j.
                    yVals.add(new Entry((float) (value * scale), j));
                }

                LineDataSet set = new LineDataSet(yVals, getResources().getString(labelIds[i]));
                set.setLineWidth(2.5f);
                set.setCircleRadius(4f);
                set.setDrawCircleHole(false);
                set.setDrawValues(false);

                int color = mColors[i % mColors.length];
                set.setColor(color);
                set.setCircleColor(color);

                dataSets.add(set);
            }

            LineData data = new LineData(xVals, dataSets);
            // invalidate is needed after setData so the chart redraws with the new data.
            mChart.setData(data);
            mChart.invalidate();
        } else {
            mChart.clear();
        }
    }

    private void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event) {
        // 9 is the same type that CholesterolManualActivity posts in its AddItemEvent.
        if (event.getType() == 9) {
            year = event.getYear();
            month = event.getMonth();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 9) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
