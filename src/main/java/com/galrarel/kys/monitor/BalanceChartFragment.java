/*
 * Draws one month of balance records as two lines, eyes open and eyes closed, in a touch-enabled
 * chart. The fragment registers on the EventBus when created and unregisters when destroyed. In
 * between, a month-selection or added-item event of type 7 reloads the data. The first load starts
 * on first visibility and runs the request on the io scheduler. When the server reports failure it
 * falls back to the local database, and it hands the list to setupPage on the main thread. The
 * year and month fields hold the month being shown and start at the current month.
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
import com.galrarel.kys.db.monitor.MBalanceDaoHelper;
import com.galrarel.kys.db.monitor.dao.Balance;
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
 * 平衡能力图表
 */
public class BalanceChartFragment extends BaseFragment {

    private LineChart mChart;

    private int year;  // 年
    private int month;  // 月
    /**
     * Handle of the request in flight, kept so that a newer loadData can dispose the older one
     * before it delivers stale points.
     */
    private Disposable loadDisposable;

    /**
     * Line colours indexed by dataset position, wrapping with a modulo if there are more lines
     * than colours.
     */
    private int[] mColors = new int[]{
            Color.rgb(54, 123, 160),
            Color.rgb(19, 171, 231)
    };

    /**
     * Legend labels, one per line. Their order must match setupPage, where index 0 reads open-eyes
     * values and any other index reads closed-eyes values.
     */
    private int[] labelIds = new int[]{
            R.string.text_open_eyes,
            R.string.text_close_eyes
    };

    public BalanceChartFragment() {
    }

    public static BalanceChartFragment newInstance() {
        BalanceChartFragment fragment = new BalanceChartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance_chart, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initData() {

    }

    /**
     * Starts the chart at the current year and month until a month-selection event replaces them.
     */
    private void initBase(Bundle savedInstanceState) {

        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View view) {

        mChart = (LineChart) view.findViewById(R.id.lc_chart);
        initChart();
    }

    private void initChart() {
        // 设置是否绘制网格背景
        mChart.setDrawGridBackground(false);
        // 设置Chart的描述文字内容，若不想有描述内容设为""
        mChart.setDescription("");
        // 设置Chart边框,设为true表示开启绘制Chart的边框，默认是false
        mChart.setDrawBorders(false);
        // 设置x,y轴是否显示或绘制网格线，若设为false则不会显示或绘制网格线
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getXAxis().setDrawGridLines(false);

        // 设置是否开启触摸手势
        mChart.setTouchEnabled(true);
        // 是否开启拖动功能
        mChart.setDragEnabled(true);
        // 设置是否开启缩放手势
        mChart.setScaleEnabled(true);
        // 设置是否开启捏合缩放
        mChart.setPinchZoom(false);

        // 无数据时显示的文字
        mChart.setNoDataText("无数据");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_dark));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Only the left axis is drawn, with horizontal grid lines and its minimum pinned to 0
        // instead of following the smallest value.
        YAxis mLeftAxis = mChart.getAxisLeft();
        mLeftAxis.setEnabled(true);
        mLeftAxis.setDrawGridLines(true);
        mLeftAxis.setDrawAxisLine(false);
        mLeftAxis.setTextColor(getResources().getColor(R.color.text_dark));
        mLeftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // 最底下标签
        mChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        // Loads only the first time the page becomes visible, and only if no load is already
        // showing. Later visits keep the drawn chart until an event triggers a reload.
        if (firstVisible && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Copies the month into finals so the request and the fallback query use the values at
        // call time, even if an event changes the fields before the response arrives. The key is
        // built without padding, so month 3 gives a key ending in "-3".
        final int reqYear = year, reqMonth = month;
        addSubscribe(loadDisposable = MyApi.service().getBalanceDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<Balance>, List<Balance>>() {
                    @Override
                    public List<Balance> apply(ListModel<Balance> model) throws Exception {
                        // Runs on the io scheduler set by subscribeOn, so the database fallback
                        // does not block the UI thread. A response that reports failure still
                        // yields a list, so the chart shows locally saved records.
                        if (model.isSuccess()) {
                            return model.getD();
                        } else {
                            return MBalanceDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<Balance>>() {
                    @Override
                    public void accept(List<Balance> list) throws Exception {
                        showContent();
                        setupPage(list);
                    }
                }, new Consumer<Throwable>() {
                    // A thrown error leaves the previous chart untouched and only shows a toast.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showContent();
                        ToastUtils.showToast(context
                                , R.string.toast_network_error);
                    }
                }));

    }

    /**
     * Builds x labels 1..size and one dataset per label, and each record's position j becomes its
     * x index. With three records the labels are "1", "2", "3" and each line has entries at x 0, 1
     * and 2.
     */
    private void setupPage(List<Balance> list) {
        int size = list.size();
        if (size > 0) {
            // 清除之前所画的线,气泡和触点
            mChart.resetTracking();
            // x坐标轴的坐标集合
            ArrayList<String> xValues = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                xValues.add((i + 1) + "");
            }
            ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
            for (int i = 0; i < labelIds.length; i++) {
                ArrayList<Entry> yValues = new ArrayList<>();
                double value;
                for (int j = 0; j < size; j++) {
                    if (i == 0) {
                        value = list.get(j).getOpen_eyes();
                    } else {
                        value = list.get(j).getClose_eyes();
                    }
                    yValues.add(new Entry((float) value, j));
                }

                LineDataSet lineDataSet = new LineDataSet(yValues, getResources().getString(labelIds[i]));
                lineDataSet.setLineWidth(2.5f);
                lineDataSet.setCircleRadius(4f);
                lineDataSet.setDrawCircleHole(false);

                lineDataSet.setDrawValues(false);

                int color = mColors[i % mColors.length];
                lineDataSet.setColor(color);
                lineDataSet.setCircleColor(color);

                lineDataSets.add(lineDataSet);
            }

            // 传入X轴和Y轴
            LineData lineData = new LineData(xValues, lineDataSets);

            // 将数据插入
            mChart.setData(lineData);
            // 刷新
            mChart.invalidate();
        } else { // 无数据
            // An empty list clears the chart so that its no-data text shows instead of the
            // previous month's lines.
            mChart.clear();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel monthModel) {
        // Only type 7 selections apply to this chart. The new month is stored before loadData
        // reads it.
        if (monthModel.getType() == 7) {
            year = monthModel.getYear();
            month = monthModel.getMonth();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        // A record added with type 7, as BalanceManualActivity posts after a successful submit,
        // reloads the current month.
        if (event.getType() == 7) {
            loadData();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
