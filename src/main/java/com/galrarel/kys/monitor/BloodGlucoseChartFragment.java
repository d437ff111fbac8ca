/*
 * Shows one month's blood glucose readings of a single measurement type as a line chart. The month
 * starts as the current one, a month-selection event can change it, and the type is picked from a
 * dialog. Each reload sends the year-month and type to the server API. If the server reports
 * failure, it reads the records from the local database instead. The resulting list is drawn into
 * each chart in `chartList`. Bus events with type 3, for a month change or an added record,
 * trigger a reload.
 */
package com.galrarel.kys.monitor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galrarel.kys.db.monitor.MBloodGlucoseDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.ListModel;
import com.galrarel.kys.ui.widget.menulist.SelectedMonthModel;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BloodGlucoseChartFragment extends BaseFragment {
    private List<LineChart> chartList;
    private TextView tvBloodGlucoseType;
    private RelativeLayout rlChooseType;

    /**
     * Measurement type, counted from 1. The label shows `items[type - 1]`, the request sends it,
     * and the server results are filtered by it.
     */
    private int type = 1;
    /**
     * The period being shown. `initBase` sets it to the current year and month, and
     * `onSelectedMonth` replaces it.
     */
    private int year;
    private int month;
    /**
     * Holds the request in flight so the next `loadData` call can dispose of it before starting
     * another.
     */
    private Disposable loadDisposable;

    public static BloodGlucoseChartFragment newInstance() {
        BloodGlucoseChartFragment fragment = new BloodGlucoseChartFragment();
        return fragment;
    }

    /**
     * Chart colours, chosen by chart index modulo the array length.
     */
    private int[] mColors = new int[]{
            Color.rgb(19, 171, 231)
    };
    /**
     * Chart labels, indexed by chart position in `chartList`.
     */
    private int[] labelIds = new int[]{
            R.string.text_blood_glucose
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is paired with unregistering in `onDestroy`, so the subscriber methods
        // below receive events for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_blood_glucose_chart, container, false);
        initBase(savedInstanceState);
        // `initView` builds `chartList`, which `setupPage` later iterates, so it must run before
        // any data arrives.
        initView(contentView);
        initData();
        return contentView;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View contentView) {
        rlChooseType = (RelativeLayout) contentView.findViewById(R.id.rl_choose_type);
        tvBloodGlucoseType = (TextView) contentView.findViewById(R.id.tv_blood_glucose_type);
        LineChart lcChart1 = (LineChart) contentView.findViewById(R.id.lc_chart1);

        rlChooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeasureTypeDialog();
            }
        });

        // With the default type 1, this shows the first entry of `items`.
        tvBloodGlucoseType.setText(items[type - 1]);

        chartList = new ArrayList<>();

        chartList.add(lcChart1);

        initChartList();
    }

    private void initChartList() {
        for (LineChart lineChart : chartList) {
            lineChart.setDrawGridBackground(false);
            // no description text
            lineChart.setDescription("");
            lineChart.setDrawBorders(false);

            lineChart.getAxisLeft().setDrawAxisLine(false);
            lineChart.getAxisLeft().setDrawGridLines(false);
            lineChart.getAxisRight().setDrawAxisLine(false);
            lineChart.getAxisRight().setDrawGridLines(false);
            lineChart.getXAxis().setDrawAxisLine(false);
            lineChart.getXAxis().setDrawGridLines(false);

            // enable touch gestures
            lineChart.setTouchEnabled(true);

            // enable scaling and dragging
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            lineChart.setPinchZoom(false);

            // The chart shows this text while it has no data, which is also its state after
            // `clear()` in `setupPage`.
            lineChart.setNoDataText("无数据");

            XAxis x = lineChart.getXAxis();
            x.setDrawGridLines(false);
            x.setDrawAxisLine(false);
            x.setTextColor(getResources().getColor(R.color.text_dark));
            x.setPosition(XAxis.XAxisPosition.BOTTOM);

            YAxis y = lineChart.getAxisLeft();
            y.setEnabled(true);
            y.setDrawGridLines(true);
            y.setDrawAxisLine(false);
            y.setTextColor(getResources().getColor(R.color.text_dark));
            // Fixing the minimum at 0 plots readings against a zero baseline instead of a range
            // fitted to the data.
            y.setAxisMinValue(0f);
            lineChart.getAxisRight().setEnabled(false);

            Legend l = lineChart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            l.setEnabled(false);
        }
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Only the first visibility loads data. Later reloads come from the type dialog or from
        // bus events.
        if (isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        // Cancelling the earlier request keeps a slow, older response from redrawing the chart
        // with a previous month or type.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Snapshots the period and type, so the filter and the local fallback query use the values
        // this request was made with, even if the dialog or an event changes the fields before it
        // completes.
        final int reqYear = year, reqMonth = month, reqType = type;
        // The request, the filtering and any local database fallback run on the io scheduler. The
        // resulting list is delivered on the main thread, where the chart is updated.
        addSubscribe(loadDisposable = MyApi.service().getSugarDataList(reqYear + "-" + reqMonth, reqType)
                .flatMap(new Function<ListModel<BloodGlucose>, Observable<List<BloodGlucose>>>() {
                    @Override
                    public Observable<List<BloodGlucose>> apply(ListModel<BloodGlucose> response) throws Exception {
                        // On success the server list is filtered again by type. For example, with
                        // `reqType` 2, only records whose `getType()` is 2 are kept.
                        if (response.isSuccess()) {
                            return Observable.fromIterable(response.getD())
                                    .filter(new Predicate<BloodGlucose>() {
                                        @Override
                                        public boolean test(BloodGlucose bloodGlucose) throws Exception {
                                            return bloodGlucose.getType() == reqType;
                                        }
                                    })
                                    .toList().toObservable();
                        } else {
                            // fall back to locally stored records
                            return Observable.just(MBloodGlucoseDaoHelper.getInstance().getDataList(reqYear, reqMonth, reqType));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<BloodGlucose>>() {
                               @Override
                               public void accept(List<BloodGlucose> list) throws Exception {
                                   showContent();
                                   setupPage(list);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the loading state is cleared and the chart keeps
                                // whatever it showed before.
                                showContent();
                                ToastUtils.showToast(context, R.string.toast_network_error);
                            }
                        }));
    }

    /**
     * Rebuilds every chart from the list, using the record's position as its x value. An empty
     * list clears each chart instead.
     */
    private void setupPage(List<BloodGlucose> list) {
        int count = list.size();
        for (int i = 0; i < chartList.size(); i++) {
            LineChart lineChart = chartList.get(i);
            if (count > 0) {
                // Clears touch and highlight tracking from the previous data set before new data
                // replaces it.
                lineChart.resetTracking();

                ArrayList<String> xVals = new ArrayList<>();
                for (int m = 0; m < count; m++) {
                    // X labels are 1-based positions. Three records give the labels "1", "2" and
                    // "3", with entries at x indices 0, 1 and 2.
                    xVals.add((m + 1) + "");
                }

                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                ArrayList<Entry> values1 = new ArrayList<Entry>();
                for (int m = 0; m < count; m++) {
                    double val = 0;
                    BloodGlucose bloodGlucose = list.get(m);
                    // The chart index selects which field of the record is plotted. Only index 0
                    // is handled, and it reads the glucose value.
                    switch (i) {
                        case 0:
                            val = bloodGlucose.getValue().floatValue();
                            break;
                    }
                    values1.add(new Entry((float) val, m));
                }

                LineDataSet set1 = new LineDataSet(values1, getResources().getString(labelIds[i]));
                set1.setLineWidth(2.5f);
                set1.setCircleRadius(4f);
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(true);
                set1.setDrawValues(false);
                // The modulo keeps the colour index within `mColors` for any chart index.
                int color = mColors[i % mColors.length];

                set1.setColor(color);
                set1.setCircleColor(color);

                dataSets.add(set1); // add the datasets

                // create a data object with the datasets
                LineData data = new LineData(xVals, dataSets);

                //set data
                lineChart.setData(data);

                // Redraws the chart so the newly set data appears.
                lineChart.invalidate();
            } else {
                // Removing the data makes the chart fall back to its no-data text.
                lineChart.clear();
            }
        }
    }

    private void initData() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event) {
        // Only events with type 3 concern this fragment. The list fragment reacts to the same
        // type.
        if (event.getType() == 3) {
            this.year = event.getYear();
            this.month = event.getMonth();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 3) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The order follows `type`: entry `i` is the label for type `i + 1`.
     */
    private final String[] items = new String[]{"空腹血糖", "餐后半小时", "餐后1小时", "餐后2小时", "餐后3小时"};

    private void showMeasureTypeDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tvBloodGlucoseType.setText(items[item]);
                // Converts the dialog's 0-based position into the 1-based type the request and
                // filter use.
                type = item + 1;
                dialog.dismiss();
                loadData();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
