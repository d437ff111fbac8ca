/*
 * Shows one month of body composition readings as eight line charts, one per measure. The view
 * build gathers the eight charts in a fixed order and styles them all alike. The first time the
 * page becomes visible it fetches the selected month on an io thread, then draws the result on the
 * main thread. A successful server reply supplies the readings; otherwise the local database rows
 * for the same year and month are used. Month-selection and add-item events carrying type 2
 * trigger a new fetch, so the bus is registered in onCreate and unregistered in onDestroy.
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
import com.galrarel.kys.db.monitor.MBodyFatDaoHelper;
import com.galrarel.kys.db.monitor.dao.BodyFat;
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

public class BodyFatChartFragment extends BaseFragment {
    /**
     * Filled by initView in the order chart1 to chart8; setupPage uses each chart's index to
     * choose which BodyFat field it plots, so the order of the layout ids here decides what every
     * chart shows.
     */
    private List<LineChart> chartList;
    /**
     * Start at the current year and month from DateUtils and are replaced by month-selection
     * events. They are joined as year + "-" + month with no zero padding, so month 3 is sent as
     * "-3", not "-03".
     */
    private int year,month;
    /**
     * Keeps the latest fetch so loadData can dispose a request still in flight before it starts
     * the next one.
     */
    private Disposable loadDisposable;
    /**
     * Indexed by chart index modulo its length; with a single entry, every chart line and circle
     * gets this same blue.
     */
    private int[] mColors = new int[] {
            Color.rgb(19, 171, 231)
    };
    /**
     * One label resource per chart index, looked up as labelIds[i] in setupPage, so it needs at
     * least as many entries as chartList. The legend is disabled in initChartList, so these labels
     * are not drawn as a legend.
     */
    private int[] labelIds = new int[]{
            R.string.text_sys,R.string.text_dia,R.string.text_pul,
            R.string.text_sys,R.string.text_dia,R.string.text_pul,
            R.string.text_sys,R.string.text_dia
    };
    public static BodyFatChartFragment newInstance() {
        return new BodyFatChartFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods keep receiving
        // events even while the view is hidden.
        EventBus.getDefault().register(this);
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_body_fat_chart, null, false);
        // Runs before any load so year and month hold the current date when the first request is
        // built.
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        this.year = DateUtils.getYear();
        this.month = DateUtils.getMonth();
    }

    private void initView(View view) {
        LineChart chart1 = (LineChart)view.findViewById(R.id.lc_chart1);
        LineChart chart2 = (LineChart)view.findViewById(R.id.lc_chart2);
        LineChart chart3 = (LineChart)view.findViewById(R.id.lc_chart3);
        LineChart chart4 = (LineChart)view.findViewById(R.id.lc_chart4);
        LineChart chart5 = (LineChart)view.findViewById(R.id.lc_chart5);
        LineChart chart6 = (LineChart)view.findViewById(R.id.lc_chart6);
        LineChart chart7 = (LineChart)view.findViewById(R.id.lc_chart7);
        LineChart chart8 = (LineChart)view.findViewById(R.id.lc_chart8);
        chartList = new ArrayList<>();
        chartList.add(chart1);
        chartList.add(chart2);
        chartList.add(chart3);
        chartList.add(chart4);
        chartList.add(chart5);
        chartList.add(chart6);
        chartList.add(chart7);
        chartList.add(chart8);
        initChartList();
    }

    /**
     * Several axis settings are applied twice; the later call on the same axis object wins, so the
     * left axis ends up drawing grid lines and the X axis draws neither grid nor axis line.
     */
    private void initChartList() {
        for (LineChart chart : chartList) {
            chart.setDrawGridBackground(false);
            chart.setDescription("");
            chart.setDrawBorders(false);
            chart.getAxisLeft().setDrawAxisLine(false);
            chart.getAxisLeft().setDrawGridLines(false);
            chart.getAxisRight().setDrawAxisLine(false);
            chart.getAxisRight().setDrawGridLines(false);
            chart.getXAxis().setDrawAxisLine(false);
            chart.getXAxis().setDrawGridLines(false);
            // enable touch gestures
            chart.setTouchEnabled(true);
            // enable scaling and dragging
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            chart.setPinchZoom(false);
            chart.setNoDataText("无数据");
            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setTextColor(getResources().getColor(R.color.text_dark));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            YAxis yAxisLeft = chart.getAxisLeft();
            yAxisLeft.setEnabled(true);
            yAxisLeft.setDrawGridLines(true);
            yAxisLeft.setDrawAxisLine(false);
            yAxisLeft.setTextColor(getResources().getColor(R.color.text_dark));
            // Pins the value axis floor at zero, so small changes near a large value show as a
            // nearly flat line.
            yAxisLeft.setAxisMinValue(0f);
            YAxis yAxisRight = chart.getAxisRight();
            yAxisRight.setEnabled(false);

            Legend legend = chart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            legend.setEnabled(false);
        }
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Only the first time the page becomes visible starts a load; later reloads come only from
        // bus events. The isLoading check avoids starting a second request while one is running.
        if(isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        showLoading();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // subscribeOn puts the request and the map step, including any database fallback, on the
        // io scheduler; observeOn delivers the result and any error to the main thread, where the
        // chart views can be touched.
        addSubscribe(loadDisposable = MyApi.service().getBodyDataList(year+"-"+month).map(new Function<ListModel<BodyFat>, List<BodyFat>>() {
            @Override
            public List<BodyFat> apply(ListModel<BodyFat> model) throws Exception {
                // A reply that arrives but is not marked successful falls back to locally stored
                // rows. A thrown error, such as a network failure, skips this map and reaches the
                // error consumer instead.
                if(model.isSuccess()){
                    return model.getD();
                }else {
                    return MBodyFatDaoHelper.getInstance().getDataList(year, month);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<BodyFat>>() {
            @Override
            public void accept(List<BodyFat> list) throws Exception {
                showContent();
                setupPage(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                showContent();
                // On failure the charts keep whatever they showed before; the toast is the only
                // sign of the error.
                ToastUtils.showToast(context, R.string.toast_network_error);
            }
        }));
    }
    /**
     * X labels are the positions 1 to n in list order, not the reading dates. For example, three
     * readings weighing 60, 61 and 62 give chart 0 the labels "1", "2", "3" and the entries (60,
     * 0), (61, 1), (62, 2). An empty list clears every chart, which then shows the no-data text.
     */
    private void setupPage(List<BodyFat> list) {
        int itemCount = list.size();
        for (int i=0;i<chartList.size();i++) {
            LineChart chart = chartList.get(i);
            if(itemCount>0){
                // Clears touch and highlight state left from the previous data before new data
                // replaces it.
                chart.resetTracking();
                ArrayList<String> xVals = new ArrayList<String>();
                for (int j = 0; j < itemCount; j++) {
                    xVals.add((j+1) + "");
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                for (int j = 0; j < itemCount; j++) {
                    BodyFat item = list.get(j);
                    // Stays 0 only for an index outside 0 to 7; with eight charts, every index
                    // hits a case.
                    double val = 0;
                    switch (i) {
                        case 0:
                            val = item.getWeight().floatValue();
                            break;
                        case 1:
                            val = item.getBmi().floatValue();
                            break;
                        case 2:
                            val = item.getBody_fat().floatValue();
                            break;
                        case 3:
                            val = item.getVisceral_fat().floatValue();
                            break;
                        case 4:
                            val = item.getMuscle().floatValue();
                            break;
                        case 5:
                            val = item.getBone_Mineral().floatValue();
                            break;
                        case 6:
                            val = item.getBody_water().floatValue();
                            break;
                        case 7:
                            val = item.getBasal_metabolism().floatValue();
                            break;
                    }
                    // The second argument is the x index j, which lines up with the label at xVals
                    // position j.
                    yVals.add(new Entry((float) val, j));
                }
                LineDataSet set = new LineDataSet(yVals, getResources().getString(labelIds[i]));
                set.setLineWidth(2.5f);
                set.setCircleRadius(4f);
                set.setDrawCircleHole(false);
                set.setDrawFilled(true);
                set.setDrawValues(false);
                // With i from 0 to 7 and a one-entry palette, the modulo always yields index 0.
                int color = mColors[i % mColors.length];
                set.setColor(color);
                set.setCircleColor(color);
                dataSets.add(set);
                // Pairs the labels with the single data set; both have itemCount entries.
                LineData data = new LineData(xVals, dataSets);
                chart.setData(data);
                chart.invalidate();
            }else {
                chart.clear();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel model){
        // Only events whose type equals 2 concern this fragment; any other type is ignored.
        if(model.getType() == 2){
            this.year = model.getYear();
            this.month = model.getMonth();
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if(event.getType() == 2){
            // Refetches the month now held in year and month so that a newly added reading appears
            // in the charts.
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
