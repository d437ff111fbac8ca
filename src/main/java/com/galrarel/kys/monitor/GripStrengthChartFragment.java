/*
 * Shows one month of grip strength readings as a chart with two lines, left hand and right hand,
 * plotted against each reading's position in the month's list. The shown year and month start at
 * the current date and change through SelectedMonthModel events. Those events, AddItemEvent
 * notices of type 5, and the first time the fragment becomes visible all call loadData. loadData
 * asks the server for the month and, when the response reports failure, reads the same month from
 * the local grip strength store instead. It then hands the list to setupPage on the main thread,
 * and loadDisposable keeps only one load alive at a time.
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
import com.galrarel.kys.db.monitor.MGripStrengthDaoHelper;
import com.galrarel.kys.db.monitor.dao.GripStrength;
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

public class GripStrengthChartFragment extends BaseFragment {

    private LineChart mChart;
    /**
     * Line colors indexed by data set position: index 0 is the left-hand line and index 1 the
     * right-hand line, matching the order of labelIds.
     */
    private int[] mColors = new int[]{
            Color.rgb(54, 123, 160),
            Color.rgb(19, 171, 231)
    };
    private int[] labelIds = {R.string.text_grip_strength_left, R.string.text_grip_strength_right};
    private int year;
    private int month;
    /**
     * Handle of the latest load, disposed before a new one starts so that an older, slower
     * response cannot replace the chart for a newer month.
     */
    private Disposable loadDisposable;

    public static GripStrengthChartFragment newInstance() {
        GripStrengthChartFragment fragment = new GripStrengthChartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so month and add events arrive for the
        // fragment's whole lifetime, even while its view is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grip_strength_chart, container, false);
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * Defaults the shown month to the current one; the Bundle is not read, so a recreated fragment
     * starts again from the current month.
     */
    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View rootView) {
        mChart = (LineChart) rootView.findViewById(R.id.lc_chart);
        initChart();
    }

    private void initData() {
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

        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        // With pinch zoom off, the chart scales the x and y axes separately.
        mChart.setPinchZoom(false);
        // This text is shown when setupPage clears the chart because the month has no readings.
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
        leftAxis.setTextColor(getResources().getColor(R.color.text_dark)); // 设置刻度字体颜色
        // Pins the value axis at zero so both lines are read from a common base rather than from
        // the data minimum.
        leftAxis.setAxisMinValue(0.f);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis carries labels, and both data sets are plotted against it.
        rightAxis.setEnabled(false);


        Legend mLegend = mChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads only on the first visibility; later months arrive through the event handlers, and
        // the isLoading check avoids a second request while one is pending.
        if (isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Copied into finals so that the request and the fallback read both use the month that was
        // asked for, even if year or month change before the response arrives. The month is not
        // zero-padded, so month 3 gives a query ending in "-3".
        final int reqYear = year, reqMonth = month;
        addSubscribe(
                loadDisposable = MyApi.service().getGripDataList(reqYear + "-" + reqMonth)
                        .map(new Function<ListModel<GripStrength>, List<GripStrength>>() {
                            @Override
                            public List<GripStrength> apply(ListModel<GripStrength> gripStrengthListModel) throws Exception {
                                // A server response flagged as unsuccessful is not treated as an
                                // error: the local store is read for the same month, and this runs
                                // before observeOn switches to the main thread.
                                if (gripStrengthListModel.isSuccess()) {
                                    return gripStrengthListModel.getD();
                                } else {
                                    return MGripStrengthDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<List<GripStrength>>() {
                            @Override
                            public void accept(List<GripStrength> grips) throws Exception {
                                showContent();
                                setupPage(grips);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A thrown error leaves the previous chart in place and only shows
                                // a toast.
                                showContent();
                                ToastUtils.showToast(context, R.string.toast_network_error);
                            }
                        })
        );
    }

    /**
     * Builds one x label per reading, "1" to n, and two data sets from the same list: set 0 takes
     * getLeft, set 1 takes getRight, and each point sits at its list index. With three readings
     * the labels are "1", "2", "3" and each line has points at x 0, 1 and 2.
     */
    private void setupPage(List<GripStrength> grips) {
        int length = grips.size();
        if (length > 0) {
            // Resets touch tracking left over from the previous data before that data is replaced.
            mChart.resetTracking();
            ArrayList<String> xVals = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                xVals.add((i + 1) + "");
            }
            //创建多条的折线的数据集合
            ArrayList<ILineDataSet> sets = new ArrayList<>();
            //初始化每条线
            for (int i = 0; i < labelIds.length; i++) {
                ArrayList<Entry> data = new ArrayList<>();
                for (int j = 0; j < length; j++) {
                    double val = i == 0 ? grips.get(j).getLeft() : grips.get(j).getRight();
                    data.add(new Entry((float) val, j));
                }
                LineDataSet set = new LineDataSet(data, getResources().getString(labelIds[i]));
                set.setLineWidth(2.5f);
                set.setCircleRadius(4f);
                set.setDrawCircleHole(false);
                set.setDrawValues(false);
                // The modulo keeps the color lookup in range if labelIds grows beyond the two
                // colors.
                int color = mColors[i % mColors.length];
                set.setColor(color);
                set.setCircleColor(color);
                sets.add(set);
            }
            //创建多条折线的图表
            LineData data = new LineData(xVals, sets);
            mChart.setData(data);
            //刷新图表
            mChart.invalidate();
        } else {
            // Drops the old data so that an empty month shows the no-data text instead of the
            // previous month's lines.
            mChart.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event) {
        // Only events of type 5 apply to this screen. The new month replaces the shown one before
        // the reload.
        if (event.getType() == 5) {
            this.year = event.getYear();
            this.month = event.getMonth();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 5) {
            // Reloads the shown month after a record of type 5 is added, whether or not the new
            // record falls in that month.
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
