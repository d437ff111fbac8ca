/*
 * Shows one month of blood pressure readings as a three-line chart of systolic, diastolic and
 * pulse values, with summary figures beside it: reading count, highest, lowest and median systolic
 * and diastolic, highest and lowest pulse, and counts of readings above and below range limits.
 * When the content view is created, the current year and month are selected. On first visibility,
 * loadData fetches that month from the API on an IO thread, falling back to the local database
 * when the response is not successful. setupPage then fills the chart and text views on the main
 * thread. EventBus events of type 1 change the month or report a new reading, and each starts a
 * fresh load. The range limits are written into fields by the load and read by setupPage, so the
 * counts depend on the latest successful response.
 */
package com.galrarel.kys.monitor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.monitor.MBloodPressureDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.BPModel;
import com.galrarel.kys.ui.widget.menulist.SelectedMonthModel;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.algorithm.RandomizedSelect;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BloodPressureChartFragment extends BaseFragment {

    /**
     * Configured once in initChart, then given three data sets by setupPage, or cleared when the
     * month has no readings.
     */
    private LineChart mChart;
    private TextView tvMeasureCount;
    /**
     * Shows how many readings have both systolic and diastolic above the loaded high limits; the
     * comparison uses high_systolic and high_diastolic, not fixed values.
     */
    private TextView tvSys140Dia90Count;
    /**
     * Shows how many readings have both systolic and diastolic below the loaded low limits.
     */
    private TextView tvSys90Dia60Count;
    private TextView tvMaxSys;
    private TextView tvMedianSys;
    private TextView tvMaxDia;
    private TextView tvMedianDia;
    private TextView tvMaxPul;
    private TextView tvMinPul;
    /**
     * The label views get styled two-line text once in initView and are not changed afterwards.
     */
    private TextView tvMaxSysLabel;
    private TextView tvMedianSysLabel;
    private TextView tvMaxDiaLabel;
    private TextView tvMedianDiaLabel;
    private TextView tvMaxPulLabel;
    private TextView tvMinPulLabel;
    private TextView tvMinSysLabel;
    private TextView tvMinSys;
    private TextView tvMinDiaLabel;
    private TextView tvMinDia;

    /**
     * One colour per data set, in the same order as labelIds; setupPage picks with z %
     * mColors.length, so a fourth label would reuse the first colour.
     */
    private int[] mColors = new int[]{
            Color.rgb(54, 123, 160),
            Color.rgb(19, 171, 231),
            Color.rgb(234, 73, 76)
    };
    /**
     * The order must match the branches in setupPage: index 0 plots getSys, 1 plots getDia and any
     * other index plots getPul.
     */
    private int[] labelIds = new int[]{
            R.string.text_sys,
            R.string.text_dia,
            R.string.text_pul
    };
    /**
     * The month being shown; reset to the current date by initBase each time the content view is
     * created, and replaced by SelectedMonthModel events.
     */
    private int year;
    private int month;
    /**
     * The request in flight, disposed when a new load starts so that only the latest month's
     * result reaches setupPage.
     */
    private Disposable loadDisposable;
    /**
     * Range limits copied from a successful BPModel inside the map step, which runs on the IO
     * thread. A failed or fallback load leaves the previous values, and before any success they
     * are 0.0. With zeros, every reading with positive systolic and diastolic counts as high and
     * none count as low.
     */
    private double low_systolic;
    private double low_diastolic;
    private double low_heart;
    private double high_diastolic;
    private double high_heart;
    private double high_systolic;

    public static BloodPressureChartFragment newInstance() {
        return new BloodPressureChartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers below receive events
        // for the whole lifetime of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No load starts here; the first load waits for onUserVisible.
        View rootView = inflater.inflate(R.layout.fragment_blood_pressure_chart, container, false);
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initBase(Bundle savedInstanceState) {
        // The month value is sent unchanged in the request string, so its range has to match what
        // the API and getDataList expect.
        year =  DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initData() {

    }

    private void initView(View rootView) {
        mChart = (LineChart) rootView.findViewById(R.id.lc_chart);
        tvMeasureCount = (TextView) rootView.findViewById(R.id.tv_measure_count);
        tvSys140Dia90Count = (TextView) rootView.findViewById(R.id.tv_sys140_dia90_count);
        tvSys90Dia60Count = (TextView) rootView.findViewById(R.id.tv_sys90_dia60_count);
        tvMaxSys = (TextView) rootView.findViewById(R.id.tv_max_sys);
        tvMedianSys = (TextView) rootView.findViewById(R.id.tv_median_sys);
        tvMaxDia = (TextView) rootView.findViewById(R.id.tv_max_dia);
        tvMedianDia = (TextView) rootView.findViewById(R.id.tv_median_dia);
        tvMaxPul = (TextView) rootView.findViewById(R.id.tv_max_pul);
        tvMinPul = (TextView) rootView.findViewById(R.id.tv_min_pul);
        tvMaxSysLabel = (TextView) rootView.findViewById(R.id.tv_max_sys_label);
        tvMedianSysLabel = (TextView) rootView.findViewById(R.id.tv_median_sys_label);
        tvMaxDiaLabel = (TextView) rootView.findViewById(R.id.tv_max_dia_label);
        tvMedianDiaLabel = (TextView) rootView.findViewById(R.id.tv_median_dia_label);
        tvMaxPulLabel = (TextView) rootView.findViewById(R.id.tv_max_pul_label);
        tvMinPulLabel = (TextView) rootView.findViewById(R.id.tv_min_pul_label);
        tvMinSysLabel = (TextView) rootView.findViewById(R.id.tv_min_sys_label);
        tvMinSys = (TextView) rootView.findViewById(R.id.tv_min_sys);
        tvMinDiaLabel = (TextView) rootView.findViewById(R.id.tv_min_dia_label);
        tvMinDia = (TextView) rootView.findViewById(R.id.tv_min_dia);
        // These label texts are built from string resources and spans, and do not depend on loaded
        // data.
        tvMaxSysLabel.setText(formatMaxSys());
        tvMedianSysLabel.setText(formatMedianSys());
        tvMaxDiaLabel.setText(formatMaxDia());
        tvMedianDiaLabel.setText(formatMedianDia());
        tvMaxPulLabel.setText(formatMaxPul());
        tvMinPulLabel.setText(formatMinPul());
        tvMinSysLabel.setText(formatMinSys());
        tvMinDiaLabel.setText(formatMinDia());
        // Must run after mChart has been looked up above.
        initChart();
    }

    private void initChart() {
        mChart.setDrawGridBackground(false);
        // An empty description hides the chart's description text.
        mChart.setDescription("");

        mChart.setDrawBorders(false);
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        // 隐藏右边 的坐标轴
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);
        // 隐藏X坐标轴
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getXAxis().setDrawGridLines(false);

        // enable scaling and dragging
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setPinchZoom(false);

        // Shown after mChart.clear() when a month has no readings.
        mChart.setNoDataText("无数据");

        XAxis xAxis = mChart.getXAxis();
        // 隐藏X坐标轴

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_dark));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(true);
        // 隐藏Y坐标轴
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(getResources().getColor(R.color.text_dark));
        // Systolic, diastolic and pulse all share this one axis because the right axis is disabled
        // below. Starting at 0 keeps a fixed baseline for every month.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


        Legend legend = mChart.getLegend();
        // The legend lists the three data set names taken from labelIds.
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads only the first time the fragment becomes visible, and not if a load is already
        // showing; later refreshes come from the EventBus handlers.
        if (isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        // Both the success and the error consumer call showContent, so the loading state always
        // ends.
        showLoading();
        // Cancelling the previous request keeps a slow response for an older month from
        // overwriting the page after a newer month was chosen.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Final copies let the anonymous classes capture the requested month. The database
        // fallback then queries that month even if an event changes year or month before the map
        // step runs.
        final int reqYear = year, reqMonth = month;
        // The key joins year and month with a hyphen and no padding, so month 3 is sent as "-3"
        // after the year.
        addSubscribe(loadDisposable = MyApi.service().getBloodDataList(reqYear+"-"+reqMonth)
                .map(new Function<BPModel<BloodPressure>, List<BloodPressure>>() {
                    @Override
                    public List<BloodPressure> apply(BPModel<BloodPressure> model) throws Exception {
                        // On success, the limits are stored for setupPage and the server's reading
                        // list is used.
                        if (model.isSuccess()) {
                            BloodPressureChartFragment.this.low_systolic = model.getLow_systolic();
                            BloodPressureChartFragment.this.low_diastolic = model.getLow_diastolic();
                            BloodPressureChartFragment.this.low_heart = model.getLow_heart();
                            BloodPressureChartFragment.this.high_systolic = model.getHigh_systolic();
                            BloodPressureChartFragment.this.high_diastolic = model.getHigh_diastolic();
                            BloodPressureChartFragment.this.high_heart = model.getHigh_heart();
                            return model.getD();
                        }

                        // Any response that is not successful falls back to the local database for
                        // the same month, and the limits keep their old values. If the call itself
                        // throws, map is skipped and the error consumer runs instead, so this
                        // fallback does not apply.
                        return MBloodPressureDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<BloodPressure>>() {
                    @Override
                    public void accept(List<BloodPressure> data) throws Exception {
                        showContent();
                        setupPage(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After an error, setupPage is not called, so the chart and figures keep
                        // showing the previous data.
                        showContent();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    /**
     * Runs on the main thread with the month's readings in list order; an empty list clears the
     * chart and sets every figure to 0.
     */
    private void setupPage(List<BloodPressure> data) {
        if (data.size() > 0) {
            // Clears touch and highlight state that refers to the old data before the new data is
            // set.
            mChart.resetTracking();
            // add data
            ArrayList<String> xVals = new ArrayList<>();
            // X labels are the positions 1 to n in list order, not dates; three readings give "1",
            // "2", "3".
            int count = 1;
            while (count <= data.size()) {
                xVals.add(count +"");
                ++count;
            }
            ArrayList<ILineDataSet> dataSet = new ArrayList<>();
            // Builds one data set per label: systolic, diastolic, then pulse.
            for (int z = 0; z < labelIds.length; z++) {

                ArrayList<Entry> values = new ArrayList<>();

                for (int j = 0; j < data.size(); j++) {
                    double val = 0;
                    if (z == 0) {
                        val = data.get(j).getSys();
                    } else if (z == 1) {
                        val = data.get(j).getDia();
                    } else {
                        val = data.get(j).getPul();
                    }
                    // The old MPAndroidChart form Entry(value, xIndex): the value is cast to
                    // float, and j links to xVals label j + 1.
                    Entry entry = new Entry((float) val, j);
                    values.add(entry);
                }

                // create a dataset
                LineDataSet d = new LineDataSet(values, getResources().getString(labelIds[z]));
                d.setLineWidth(2.5f);
                d.setCircleRadius(4f);
                d.setDrawCircleHole(false);
                d.setDrawValues(false);
                // Line and point share one colour so each series is told apart only by colour.
                int color = mColors[z % mColors.length];
                d.setColor(color);
                d.setCircleColor(color);
                dataSet.add(d);
            }

            // create a data object with the datasets
            LineData lineData = new LineData(xVals, dataSet);
            // set data
            mChart.setData(lineData);
            mChart.invalidate();
        } else {
            mChart.clear();
        }
        tvMeasureCount.setText(String.format(getResources().getString(R.string.format_measure_count), data.size()));

        // Collections.max and Collections.min throw on an empty list, so each figure is guarded
        // and falls back to 0. With ties, any of the tied readings gives the same value.
        int maxSys = data.size() > 0 ? Collections.max(data, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure t1, BloodPressure t2) {
                return t1.getSys() - t2.getSys();
            }
        }).getSys() : 0;
        tvMaxSys.setText(maxSys + "");

        int maxDia = data.size() > 0 ? Collections.max(data, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure t1, BloodPressure t2) {
                return t1.getDia() - t2.getDia();
            }
        }).getDia() : 0;
        tvMaxDia.setText(maxDia +"");

        int minSys = data.size() > 0 ? Collections.min(data, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure t1, BloodPressure t2) {
                return t1.getSys() - t2.getSys();
            }
        }).getSys() : 0;
        tvMinSys.setText(minSys + "");

        int minDia = data.size() > 0 ? Collections.min(data, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure t1, BloodPressure t2) {
                return t1.getDia() - t2.getDia();
            }
        }).getDia() : 0;
        tvMinDia.setText(minDia +"");

        int maxPul = data.size() > 0 ? Collections.max(data, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure t1, BloodPressure t2) {
                return t1.getPul() - t2.getPul();
            }
        }).getPul() : 0;
        tvMaxPul.setText(maxPul +"");

        int minPul = data.size() > 0 ? Collections.min(data, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure t1, BloodPressure t2) {
                return t1.getPul() - t2.getPul();
            }
        }).getPul() : 0;
        tvMinPul.setText(minPul+"");

        // Medians stay 0 when there are no readings and are shown as "0.0".
        float sysMedian = 0;
        float diaMedian = 0;
        if (data.size() > 0) {
            // The list is copied into an array because randomizedSelect takes an array; the same
            // array is passed to every call below.
            BloodPressure[] datas = new BloodPressure[(data.size())];
            int loops = 0;
            for (BloodPressure item : data) {
                datas[loops] = item;
                loops++;
            }
            // For an even count, ranks n/2 and n/2 + 1 are averaged. With 4 readings whose
            // selected systolic values are 118 and 124, the median is 242 / 2f = 121.0.
            if ((data.size()) % 2 == 0) {
                BloodPressure bp1 = RandomizedSelect.randomizedSelect(datas, new Comparator<BloodPressure>() {
                    @Override
                    public int compare(BloodPressure t1, BloodPressure t2) {
                        return t1.getSys() - t2.getSys();
                    }
                }, (data.size()) / 2);

                BloodPressure bp2 = RandomizedSelect.randomizedSelect(datas, new Comparator<BloodPressure>() {
                    @Override
                    public int compare(BloodPressure t1, BloodPressure t2) {
                        return t1.getSys() - t2.getSys();
                    }
                }, (data.size()) / 2 + 1);
                LogUtils.i("sys1="+bp1.getSys()+", sys2="+bp2.getSys());
                sysMedian = (bp1.getSys() + bp2.getSys()) / 2f;
            } else {
                // For an odd count, the single rank n/2 + 1 is used; 5 readings give 5 / 2 + 1 =
                // 3.
                sysMedian = RandomizedSelect.randomizedSelect(datas, new Comparator<BloodPressure>() {
                    @Override
                    public int compare(BloodPressure t1, BloodPressure t2) {
                        return t1.getSys() - t2.getSys();
                    }
                }, (data.size()) / 2 + 1).getSys();
            }


            // The diastolic median uses the same rank scheme as the systolic one, with a
            // comparator on getDia.
            if ((data.size()) % 2 == 0) {
                BloodPressure bp1 = RandomizedSelect.randomizedSelect(datas, new Comparator<BloodPressure>() {
                    @Override
                    public int compare(BloodPressure t1, BloodPressure t2) {
                        return t1.getDia() - t2.getDia();
                    }
                }, (data.size()) / 2);

                BloodPressure bp2 = RandomizedSelect.randomizedSelect(datas, new Comparator<BloodPressure>() {
                    @Override
                    public int compare(BloodPressure t1, BloodPressure t2) {
                        return t1.getDia() - t2.getDia();
                    }
                }, (data.size()) / 2 + 1);
                LogUtils.i("dia1="+bp1.getDia()+", dia2="+bp2.getDia());
                diaMedian = (bp1.getDia() + bp2.getDia()) / 2f;
            } else {
                diaMedian = RandomizedSelect.randomizedSelect(datas, new Comparator<BloodPressure>() {
                    @Override
                    public int compare(BloodPressure t1, BloodPressure t2) {
                        return t1.getDia() - t2.getDia();
                    }
                }, (data.size()) / 2 + 1).getDia();
            }
        }
        // One decimal place, so 121.5 is shown as "121.5".
        tvMedianSys.setText(String.format("%1$.1f", sysMedian));
        tvMedianDia.setText(String.format("%1$.1f", diaMedian));

        int sys140Dia90Count = 0;
        int sys90Dia60Count = 0;
        int sysSum = 0;
        int diaSum = 0;
        float avgSys = 0;
        float avgDia = 0;
        if (data.size() > 0) {
            for (BloodPressure bp : data) {
                // Both limits must be strictly exceeded. A reading exactly at a limit, or one with
                // high systolic and normal diastolic, is not counted. The int readings are
                // compared with the double limits.
                if (bp.getSys() > high_systolic && bp.getDia() > high_diastolic) {
                    sys140Dia90Count++;
                }
                // Both values must be strictly below their low limits for the reading to count.
                if (bp.getSys() < low_systolic && bp.getDia() < low_diastolic) {
                    sys90Dia60Count++;
                }
                sysSum += bp.getSys();
                diaSum += bp.getDia();
            }
            // The cast happens before the division so the fraction is kept: readings of 120, 130
            // and 125 give 375 / 3 = 125.0. The size check keeps an empty month from dividing by
            // zero.
            avgSys = (float) sysSum / data.size();
            avgDia = (float) diaSum / data.size();
        }
        tvSys140Dia90Count.setText(sys140Dia90Count+"");
        tvSys90Dia60Count.setText(sys90Dia60Count+"");

        // The averages only reach the log; no view shows them here.
        LogUtils.i("averageSys="+avgSys+", averageDia="+avgDia);
    }

    /**
     * Month picker event, delivered on the main thread. Only type 1 is handled; the new year and
     * month are stored first so loadData requests them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel month) {
        if (month.getType() == 1) {
            this.year = month.getYear();
            this.month = month.getMonth();
            loadData();
        }
    }

    /**
     * Reloads the current month after an item of type 1 is added, so the new reading appears in
     * the chart and figures.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 1) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus no longer delivers to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a two-line label, with the first line coloured text_main. RelativeSizeSpan(1f) leaves
     * the text size unchanged, and the spans cover only str1, including its newline.
     */
    private SpannableString formatMaxSys (){
        String str1 = "最高\n";
        String str2 = getResources().getString(R.string.text_sys);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), 0, str1.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), 0, str1.length(),
                0);
        return msp;
    }
    /**
     * Same layout as formatMaxSys, with text_dia on the second line.
     */
    private SpannableString formatMaxDia (){
        String str1 = "最高\n";
        String str2 = getResources().getString(R.string.text_dia);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), 0, str1.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), 0, str1.length(),
                0);
        return msp;
    }
    /**
     * Same layout as formatMaxSys, with a different first line above text_sys.
     */
    private SpannableString formatMinSys (){
        String str1 = "最低\n";
        String str2 = getResources().getString(R.string.text_sys);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), 0, str1.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), 0, str1.length(),
                0);
        return msp;
    }
    /**
     * Same layout as formatMinSys, with text_dia on the second line.
     */
    private SpannableString formatMinDia (){
        String str1 = "最低\n";
        String str2 = getResources().getString(R.string.text_dia);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), 0, str1.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), 0, str1.length(),
                0);
        return msp;
    }

    /**
     * Uses the text_max resource for the first line and text_pul for the second; the first line is
     * coloured.
     */
    private SpannableString formatMaxPul() {
        String str1 = getResources().getString(R.string.text_max)+"\n";
        String str2 = getResources().getString(R.string.text_pul);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), 0, str1.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), 0, str1.length(),
                0);
        return msp;
    }

    /**
     * Uses the text_min resource for the first line and text_pul for the second; the first line is
     * coloured.
     */
    private SpannableString formatMinPul() {
        String str1 = getResources().getString(R.string.text_min)+"\n";
        String str2 = getResources().getString(R.string.text_pul);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), 0, str1.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), 0, str1.length(),
                0);
        return msp;
    }

    /**
     * Unlike the max and min labels, the span runs from str1.length() to the end, so the second
     * line (text_median) is coloured and the first is not.
     */
    private SpannableString formatMedianSys() {
        String str1 = getResources().getString(R.string.text_sys)+"\n";
        String str2 = getResources().getString(R.string.text_median);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), str1.length(), str.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), str1.length(), str.length(),
                0);
        return msp;
    }

    /**
     * Same layout as formatMedianSys, with text_dia on the first line.
     */
    private SpannableString formatMedianDia() {
        String str1 = getResources().getString(R.string.text_dia)+"\n";
        String str2 = getResources().getString(R.string.text_median);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), str1.length(), str.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), str1.length(), str.length(),
                0);
        return msp;
    }

    /**
     * Same layout as the median labels: text_average on the first line and a coloured second line.
     */
    private SpannableString formatAverageSys() {
        String str1 = getResources().getString(R.string.text_average)+"\n";
        String str2 = getResources().getString(R.string.text_dia);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), str1.length(), str.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), str1.length(), str.length(),
                0);
        return msp;
    }

    /**
     * Same layout as formatAverageSys, with text_dia on the coloured second line.
     */
    private SpannableString formatAverageDia() {
        String str1 = getResources().getString(R.string.text_average)+"\n";
        String str2 = getResources().getString(R.string.text_dia);
        String str = str1+str2;

        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1f), str1.length(), str.length(),
                0);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main)), str1.length(), str.length(),
                0);
        return msp;
    }

}
