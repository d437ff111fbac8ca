/*
 * Fetches training statistics for one period type and plots them as two line charts: one for
 * training count and one for burned kcal. onCreateContentView reads the arguments, finds the two
 * charts and styles them. The request is only sent the first time the page becomes visible to the
 * user. On success, setupViews builds one x-axis label per item from its date, according to the
 * period type, and one data set per chart. A failure shows a toast and an error view whose retry
 * button reloads the data.
 */
package com.galrarel.kys.training;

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
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.TrainModel;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrainingChartStatisticFragment extends BaseFragment {
    /**
     * The index of each chart is shared with labelIds and with the switch in setupViews: 0 is the
     * count chart and 1 is the kcal chart.
     */
    private List<LineChart> chartList;

    /**
     * Holds a single color, so i % mColors.length gives both charts that same color.
     */
    private int[] mColors = new int[]{
            Color.rgb(19, 171, 231)
    };
    /**
     * Indexed by chart position, so each entry gives the data-set label for the chart at the same
     * index in chartList.
     */
    private int[] labelIds = { R.string.text_training_count, R.string.text_burning_kcal_with_unit };
    private int type;
    private int trainType;

    /**
     * Indexed by the weekday number that DateUtils returns. Slot 0 is empty, and slots 1 to 7 run
     * from Sunday to Saturday.
     */
    static final String[] chineseWeek = new String[] { "", "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    public TrainingChartStatisticFragment() {
    }

    /**
     * Both values go into the arguments Bundle so they are still available when the system
     * recreates the fragment.
     */
    public static TrainingChartStatisticFragment newInstance(int trainType,int statisticType) {
        TrainingChartStatisticFragment fragment = new TrainingChartStatisticFragment();
        Bundle args = new Bundle();
        args.putInt("train_type", trainType);
        args.putInt("statistic_type", statisticType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_chart_statistic, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key defaults to 1 when it is absent. When there are no arguments at all, both
            // fields keep 0, and then no label branch in setupViews matches.
            type = bundle.getInt("statistic_type", 1);
            trainType = bundle.getInt("train_type", 1);
        }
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
     * Applies the same styling to every chart in chartList, so initView must fill the list before
     * this runs.
     */
    private void initChartList() {
        for (LineChart chart : chartList) {
            // 设置无背景色
            chart.setDrawGridBackground(false);
            // An empty description hides the chart's default description text.
            chart.setDescription("");
            chart.setDrawBorders(false);
            // 不显示左边坐标轴线
            chart.getAxisLeft().setDrawAxisLine(false);
            // 不显示y轴网格线
            chart.getAxisLeft().setDrawGridLines(false);
            // 不显示右边坐标轴线
            chart.getAxisRight().setDrawAxisLine(false);
            // 不显示y轴网格线
            chart.getAxisRight().setDrawGridLines(false);
            // 不显示x坐标轴线
            chart.getXAxis().setDrawAxisLine(false);
            // 不显示x轴网格线
            chart.getXAxis().setDrawGridLines(false);
            // 设置是否可以触摸
            chart.setTouchEnabled(true);
            // 是否可以拖拽
            chart.setDragEnabled(true);
            // 是否可以缩放
            chart.setScaleEnabled(true);
            chart.setPinchZoom(false);
            // 设置无数据时显示的文本
            chart.setNoDataText("无数据");
            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(getResources().getColor(R.color.text_dark));

            //设置X轴显示的位置
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            YAxis leftYAxis = chart.getAxisLeft();
            // Passing true to setDrawGridLines a few lines below overrides the earlier false for
            // the left axis, so horizontal grid lines are drawn. The vertical ones stay hidden.
            leftYAxis.setEnabled(true);
            //设置y轴绘制网格线
            leftYAxis.setDrawGridLines(true);
            //不画y轴线
            leftYAxis.setDrawAxisLine(false);
            leftYAxis.setTextColor(getResources().getColor(R.color.text_dark));
            //数据的最小值 保证有一个起始值
            leftYAxis.setAxisMinValue(0f);
            // Only the left axis shows values, and the right axis is hidden entirely.
            chart.getAxisRight().setEnabled(false);
            //设置不显示｛标签：颜色｝
            Legend mLegend = chart.getLegend();
            mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            // The legend is disabled, so the position set above has no visible effect.
            mLegend.setEnabled(false);
        }
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst) {
            if (!isLoading()) {
                loadData();
            }
        }
    }

    private void loadData() {
        showLoading();
        // The request is made for the statistic type, runs on the io scheduler, and is delivered
        // on the main thread. The subscription is passed to addSubscribe.
        addSubscribe(MyApi.service().getTrainingData(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<TrainModel>>() {
                    @Override
                    public void accept(BaseModel<TrainModel> model) throws Exception {
                        // Dismisses the loading state before checking the result, so the loading
                        // view is gone on both the success and the failure path.
                        showContent();
                        if (model.isSuccess()) {
                            setupViews(model.getD().getList());
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // The retry error view is shown only when ApiPlugins.handleError does
                            // not handle the response code itself.
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError();
                    }
                }));
    }

    /**
     * Every chart is rebuilt from the same list. Item j becomes x index j on every chart and also
     * label j. For example, three items with type 2 give three day-of-month labels, and the count
     * chart gets entries (count0, 0), (count1, 1) and (count2, 2).
     */
    private void setupViews(List<TrainModel.TrainBean> dataList) {
        int dataLength = dataList.size();

        for (int i = 0; i < chartList.size(); i++) {
            LineChart chart = chartList.get(i);
            // An empty result clears the chart, so the "无数据" no-data text set in initChartList is
            // shown instead of old data.
            if (dataLength > 0) {
                chart.resetTracking();
                ArrayList<String> labels = new ArrayList<String>();
                for (int j = 0; j < dataLength; j++) {
                    // Type 1 labels each point with a weekday name, type 2 with the day of the
                    // month, and type 3 with the month number, which is parsed from a year-month
                    // date.
                    if (1 == type) {
                        labels.add("" + chineseWeek[DateUtils.getWeekDayFromYYYY_MM_dd(dataList.get(j).getDate())]);
                    } else if (2 == type) {
                        labels.add("" + DateUtils.getDayFromYYYY_MM_dd(dataList.get(j).getDate()));
                    } else if (3 == type) {
                        labels.add("" + DateUtils.getMonthFromYYYY_MM(dataList.get(j).getDate()));
                    }
                }

                ArrayList<ILineDataSet> dataSetList = new ArrayList<ILineDataSet>();
                ArrayList<Entry> values = new ArrayList<Entry>();

                for (int j = 0; j < dataLength; j++) {
                    double value = 0f;
                    TrainModel.TrainBean date = dataList.get(j);

                    // The chart index chooses the field to plot: count for chart 0 and kcal for
                    // chart 1. Any other index would plot 0.
                    switch (i) {
                        case 0://训练次数
                            value = date.getCount();
                            break;
                        case 1://消耗热量
                            value = date.getKcal();
                            break;
                    }
                    // Narrowed to float, and paired with x index j so that it lines up with
                    // labels.get(j).
                    values.add(new Entry((float) value, j));
                }

                LineDataSet d = new LineDataSet(values, getResources().getString(labelIds[i]));
                d.setLineWidth(2.5f);
                d.setCircleRadius(4f);
                d.setDrawCircleHole(false);
                //填充底色是否显示
                d.setDrawFilled(true);
                //关闭尖峰数字
                d.setDrawValues(false);

                int color = mColors[i % mColors.length];
                d.setColor(color);
                d.setCircleColor(color);
                dataSetList.add(d);
                // Each chart receives a fresh LineData built from its own labels and its single
                // data set. The invalidate call redraws the chart with the new data.
                chart.setData(new LineData(labels, dataSetList));
                chart.invalidate();
            } else{
                chart.clear();
            }
        }
    }

    /**
     * Shows the no-network error page. Its retry button starts loading again and sends the request
     * again.
     */
    private void showError() {
        String errorMsg = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network),
                errorMsg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
    }

    private void initData() {

    }

}
