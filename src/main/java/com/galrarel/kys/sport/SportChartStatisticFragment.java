/*
 * Draws five line charts of sport history for one period type: total kcal, valid kcal, step count,
 * sport time and distance, in that order. The type comes from the newInstance arguments and
 * defaults to 1. The first time the fragment becomes visible it fetches that type's data, and
 * setupViews turns the list into one data set per chart. X labels are weekdays for type 1, days of
 * month for 2 and months for 3. A failed request shows an error view whose retry button loads
 * again.
 */
package com.galrarel.kys.sport;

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
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.SportModel;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动统计-图表统计
 */
public class SportChartStatisticFragment extends BaseFragment {

    /**
     * Index i in this list picks both the label in labelIds and the case in setupViews's switch,
     * so all three orders must match.
     */
    private List<LineChart> chartList;
    /**
     * With a single colour, i % mColors.length is always 0, so every chart uses it.
     */
    private int[] mColors = new int[] {
            Color.rgb(19,171,231)
    };
    private int[] labelIds = new int[]{
            R.string.text_total_kcal_with_unit,
            R.string.text_valid_kcal_with_unit,
            R.string.text_total_step_count,
            R.string.text_total_sport_time_with_unit,
            R.string.text_total_sport_distance_with_unit
    };
    /**
     * Index 0 is blank so weekday numbers 1 to 7 map directly, with 1 for Sunday and 7 for
     * Saturday.
     */
    static final String[] chineseWeek = {"","周日","周一","周二","周三","周四","周五","周六"};
    /**
     * Values 1, 2 or 3 select weekday, day or month x labels in setupViews; any other value leaves
     * the labels empty.
     */
    private int type = 1;

    public static SportChartStatisticFragment newInstance(int type) {
        SportChartStatisticFragment sportChartStatisticFragment = new SportChartStatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("statistic_type", type);
        sportChartStatisticFragment.setArguments(bundle);
        return sportChartStatisticFragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sport_chart_statistic, container, false);
        // The type is read before any loading because loadData sends it.
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle!=null){
            type = bundle.getInt("statistic_type",1);
        }
    }

    private void initView(View rootView) {
        LineChart lc1 = (LineChart) rootView.findViewById(R.id.lc_chart1);
        LineChart lc2 = (LineChart) rootView.findViewById(R.id.lc_chart2);
        LineChart lc3 = (LineChart) rootView.findViewById(R.id.lc_chart3);
        LineChart lc4 = (LineChart) rootView.findViewById(R.id.lc_chart4);
        LineChart lc5 = (LineChart) rootView.findViewById(R.id.lc_chart5);
        chartList = new ArrayList<>();
        chartList.add(lc1);
        chartList.add(lc2);
        chartList.add(lc3);
        chartList.add(lc4);
        chartList.add(lc5);
        this.initChartList();
        // Only charts 4 and 5 get their own y-axis formatters; the others show raw values.
        setChart4Formatter(lc4);
        setChart5Formatter(lc5);
    }
    private void setChart4Formatter(LineChart lc){
        YAxisValueFormatter yAxisValueFormatter = new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Divides by 3600 and keeps two decimals, so 5400 shows as 1.50.
                return String.format("%1$.2f",value/(60*60));
            }
        };
        lc.getAxisLeft().setValueFormatter(yAxisValueFormatter);
    }

    private void setChart5Formatter(LineChart lc){
        YAxisValueFormatter yAxisValueFormatter = new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Divides by 1000 and keeps two decimals, so 2500 shows as 2.50.
                return String.format("%1$.2f",value/1000);
            }
        };
        lc.getAxisLeft().setValueFormatter(yAxisValueFormatter);
    }

    private void initChartList(){
        for(LineChart lineChart : chartList){
            lineChart.setDrawGridBackground(false);
            lineChart.setDescription("");
            lineChart.setDrawBorders(false);
            lineChart.getAxisLeft().setDrawAxisLine(false);
            lineChart.getAxisLeft().setDrawGridLines(false);
            lineChart.getAxisRight().setDrawAxisLine(false);
            lineChart.getAxisRight().setDrawGridLines(false);
            lineChart.getXAxis().setDrawAxisLine(false);
            lineChart.getXAxis().setDrawGridLines(false);
            lineChart.setTouchEnabled(true);
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);
            lineChart.setPinchZoom(false);
            // A chart shows this when it has no data, which is the state setupViews leaves after
            // clear().
            lineChart.setNoDataText("无数据");

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(getResources().getColor(R.color.text_dark));

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setTextColor(getResources().getColor(R.color.text_dark));
            // Fixing the minimum at 0 keeps each y axis starting at zero even when every value is
            // large.
            leftAxis.setAxisMinValue(0);

            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);

            Legend legend = lineChart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            // The legend is positioned but disabled, so the data-set label from labelIds is not
            // shown.
            legend.setEnabled(false);
        }
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // Loads only on the first visibility and only when no load is running; later visits keep
        // the charts already drawn.
        if(isFirstVisible && !isLoading()){
            loadData();
        }
    }

    private void loadData(){
        showLoading();
        addSubscribe(
        MyApi.service().getSportData(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<SportModel>>() {
            @Override
            public void accept(BaseModel<SportModel> d) throws Exception {
                showContent();
                // An unsuccessful response shows its message, then passes its code to ApiPlugins;
                // the error view appears only when handleError returns false.
                if(d.isSuccess()){
                    setupViews(d.getD().getList());
                } else {
                    ToastUtils.showToast(context, d.getM());
                    if(!ApiPlugins.handleError(context, d.getC())){
                        showError();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any error from the request gets the network toast and the error view.
                ToastUtils.showToast(context,R.string.toast_network_error);
                showError();
            }
        }));
    }

    /**
     * Each chart gets a new data set built from the same list; an empty list clears all five
     * charts instead.
     */
    private void setupViews(List<SportModel.SportBean> sportBeanList){
        int listSize = sportBeanList.size();
        for(int i = 0;i<chartList.size();i++) {
            LineChart mChart = chartList.get(i);
            if(listSize>0){
                mChart.resetTracking();
                ArrayList<String> xVals = new ArrayList<>();
                for (int j = 0; j < listSize; j++) {
                    if(1==type){
                        // A weekday number of 2 gives chineseWeek[2], Monday.
                        xVals.add(""+chineseWeek[DateUtils.getWeekDayFromYYYY_MM_dd(sportBeanList.get(j).getDate())]);
                    }else if(2==type){
                        xVals.add(""+DateUtils.getDayFromYYYY_MM_dd(sportBeanList.get(j).getDate()));
                    }else if(3==type){
                        xVals.add(""+DateUtils.getMonthFromYYYY_MM(sportBeanList.get(j).getDate()));
                    }
                }

                ArrayList<ILineDataSet> sets = new ArrayList<>();
                ArrayList<Entry> yVals = new ArrayList<>();
                for (int j = 0; j < listSize; j++) {
                    // Each of the five chart indices hits exactly one case, so y is always read
                    // from the bean.
                    double y = 0;
                    SportModel.SportBean sportBean = sportBeanList.get(j);
                    switch (i){
                        case 0:
                            y = sportBean.getKcal(); break;
                        case 1:
                            y = sportBean.getValidKcal(); break;
                        case 2:
                           y = sportBean.getCount(); break;
                        case 3:
                            y = sportBean.getValidTime(); break;
                        case 4:
                            y = sportBean.getDistance(); break;
                    }
                    // The second Entry argument is the x index, which ties value j to the label at
                    // xVals[j].
                    yVals.add(new Entry((float) y, j));
                }
                LineDataSet set = new LineDataSet(yVals, getResources().getString(labelIds[i]));
                set.setLineWidth(2.5f);
                set.setCircleRadius(4f);
                set.setDrawCircleHole(false);
                set.setDrawFilled(true);
                set.setDrawValues(false);

                int color = mColors[i % mColors.length];
                set.setColor(color);
                set.setCircleColor(color);
                sets.add(set);
                // Each chart holds one data set, which LineData pairs with the x labels.
                LineData data = new LineData(xVals, sets);
                mChart.setData(data);
                // invalidate redraws the chart with the new data.
                mChart.invalidate();
            }else{
                mChart.clear();
            }
        }
    }

    private void initData() {

    }

    private void showError() {
        String btnText = getResources().getString(R.string.btn_retry);
        // The retry button shows the loading view and then requests the same type again.
        showError(R.drawable.ic_error_no_wifi
                , getResources().getString(R.string.error_title_load_data)
                , getResources().getString(R.string.error_content_no_network)
                , btnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
    }
}
