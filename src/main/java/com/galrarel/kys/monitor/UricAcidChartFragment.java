/*
 * Loads one month of uric acid readings and plots them as a single line in an MPAndroidChart
 * LineChart. The year and month start at the current date and are replaced by month-selection
 * events, while add-item events reload the same month. loadData asks the server, falls back to the
 * local database when the server reports failure, and hands the list to setupPage on the main
 * thread. Values are multiplied by scale before plotting and the left-axis formatter divides them
 * back, so a fixed axis of 0 to 10 reads as 0.00 to 1.00.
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
import com.galrarel.kys.db.monitor.MUricAcidDaoHelper;
import com.galrarel.kys.db.monitor.dao.UricAcid;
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
 * 尿酸--图表页
 */
public class UricAcidChartFragment extends BaseFragment {
    /**
     * Configured once in initChart; setupPage replaces its data on every load, or clears it when
     * the month is empty.
     */
    private LineChart mChart;
    /**
     * Color per series; setupPage picks mColors[j % mColors.length], so any extra series would
     * reuse these colors in turn.
     */
    private int[] mColors = new int[] { Color.rgb(54, 123, 160)};
    /**
     * String resource per plotted series; the number of entries here decides how many lines
     * setupPage builds.
     */
    private int[] labelIds = new int[] { R.string.text_uric_acid};

    /**
     * Month being shown; onSelectedMonth overwrites these, and loadData copies them before its
     * request starts.
     */
    private int year;
    private int month;

    /**
     * Kept so a new load can dispose the previous request and an older response can't overwrite a
     * newer month.
     */
    private Disposable loadDisposable;

    /**
     * Multiplier between stored readings and chart units: a reading of 0.42 becomes entry 4.2, and
     * axis value 5 is labeled "0.50".
     */
    private int scale=10;


    public static UricAcidChartFragment newInstance() {
        return new UricAcidChartFragment();
    }

    private void initBase(Bundle savedInstanceState) {
        // Always starts at the current month; savedInstanceState is not read, so a recreated view
        // goes back to the current month.
        year = DateUtils.getYear();
        month = DateUtils.getMonth();;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so month and add-item events reach this fragment
        // for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uric_acid_chart, container, false);

        // Must run before any load, because loadData reads year and month.
        initBase(savedInstanceState);

        initView(view);
        initData();
        return view;
    }

    private void initData() {

    }

    private void initView(View parent) {

        mChart = (LineChart) parent.findViewById(R.id.lc_chart);
        initChart();

    }

    private void initChart() {
        // Borders, axis lines and grid lines are turned off here; the left-axis grid is turned
        // back on further down.
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setDrawBorders(false);
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getXAxis().setDrawGridLines(false);
        // 可拖拽
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        // Dragging and scaling stay on while pinch zoom is off, so the two axes scale
        // independently.
        mChart.setPinchZoom(false);
        // Shown after setupPage calls clear for a month with no readings.
        mChart.setNoDataText("无数据");
        XAxis x = mChart.getXAxis();
        x.setDrawGridLines(false);
        x.setDrawAxisLine(false);//隐藏边框线
        x.setTextColor(getResources().getColor(R.color.text_dark));
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis y = mChart.getAxisLeft();
        y.setEnabled(true);
        y.setDrawGridLines(true);
        y.setDrawAxisLine(false);
        y.setTextColor(getResources().getColor(R.color.text_dark));
        y.setAxisMinValue(0);
        // Fixed range 0 to scale, which the formatter shows as readings 0 to 1; the axis does not
        // grow for larger readings.
        y.setAxisMaxValue(1 * scale);
        y.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Turns chart units back into readings with two decimals, e.g. 7.5 / 10 gives
                // "0.75".
                return String.format("%1$.2f", value/scale);
            }
        });
        // Only the left axis carries labels.
        mChart.getAxisRight().setEnabled(false);
        mChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // Loads only on the first time the fragment becomes visible; later loads come from events.
        if(isFirstVisible && !isLoading()){
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        // Cancels any request still in flight so only the latest month's response reaches
        // setupPage.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Captured so the request key and the database fallback both use the month asked for, even
        // if year or month change before the response arrives.
        final int reqYear = year;
        final int reqMonth = month;
        // The month part is not zero-padded: month 3 gives a key ending in "-3", not "-03".
        addSubscribe(loadDisposable = MyApi.service().getUricAcidDataList(reqYear+"-"+ reqMonth)
                .map(new Function<ListModel<UricAcid>, List<UricAcid>>() {
                    @Override
                    public List<UricAcid> apply(ListModel<UricAcid> listModel) throws Exception {
                        // Runs on the io scheduler because it sits above observeOn. If the server
                        // reports failure, the local database rows for the same month are used
                        // instead. year and month are those captured when loadData was
                        // called.
                        if(listModel.isSuccess()){
                            return listModel.getD();
                        }
                        return MUricAcidDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<UricAcid>>() {
                    @Override
                    public void accept(List<UricAcid> list) throws Exception {
                        // Pairs with showLoading in loadData; the error path calls it too, so the
                        // loading state ends either way.
                        showContent();

                        setupPage(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showContent();
                        // On a network or mapping error the previous chart stays as it was and
                        // only a toast appears.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    private void setupPage(final List<UricAcid> allList) {

        int dataLength = allList.size();
        if (dataLength > 0) {
            // Clears touch and highlight tracking that belonged to the previous data.
            mChart.resetTracking();

            ArrayList<String> xVals = new ArrayList<>();
            // X labels are 1-based list positions, not dates: three readings give "1", "2", "3".
            for (int i = 0; i < dataLength; i++) {
                xVals.add((i + 1) + "");
            }

            ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();

            for (int j = 0; j < labelIds.length; j++) {
                ArrayList<Entry> lineValues = new ArrayList<Entry>();
                for (int k = 0; k < dataLength; k++) {
                    float val = 0;
                    // Only the first series has a source field; any other series would plot zeros.
                    if(j==0){ //尿酸
                        val = allList.get(k).getValue().floatValue();
                    }

                    // Entry takes the scaled value and the x index k, which lines up with xVals by
                    // position.
                    lineValues.add(new Entry(val*scale, k));
                }

                LineDataSet line = new LineDataSet(lineValues, getResources().getString(labelIds[j]));
                line.setLineWidth(2.5f);
                line.setCircleRadius(4.0f);
                line.setDrawCircleHole(false);
                // Point values are hidden; readings are read off the formatted axis.
                line.setDrawValues(false);

                int color = mColors[j % mColors.length];
                line.setColor(color);
                line.setCircleColor(color);

                lineDataSets.add(line);
            }

            LineData lineData = new LineData(xVals, lineDataSets);

            mChart.setData(lineData);
            mChart.invalidate();

        } else {
            // An empty month clears the chart so the no-data text replaces the stale line.
            mChart.clear();
        }
    }

    //月份选择事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event){
        // Only type 8 is handled here, the same type the list fragment checks and the manual-entry
        // activity posts.
        if(event.getType()==8){
            this.year = event.getYear();
            this.month = event.getMonth();
            loadData();
        }
    }

    /**
     * 手动添加数据事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event){
        // Reloads the current month after an entry of type 8 is added.
        if(event.getType()==8){
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
