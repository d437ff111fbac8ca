/*
 * A fragment that shows one day of activity: a chart of kcal per two-minute slot, totals in both a
 * portrait and a landscape layout, and a grid of shortcuts to other screens. It binds StepService
 * when its view is created. Once connected, it registers step, record and sync listeners and runs
 * loadData, which reads the day's StepBean and TrainBean rows from the database into fixed
 * two-minute slots and hands them to setData. While today is shown, live callbacks update the step
 * count and append chart points through addChartData. The year, month and day fields are the
 * shared cursor that changeDay moves, loadData reads and onSaveInstanceState keeps.
 */
package com.galrarel.kys.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.galrarel.common.ui.widget.MyGridView;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.competition.CompetitionActivity;
import com.galrarel.kys.db.sport.StepBeanDaoHelper;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.diet.DietActivity;
import com.galrarel.kys.medicine.MedicineActivity;
import com.galrarel.kys.monitor.MonitorActivity;
import com.galrarel.kys.service.StepListener;
import com.galrarel.kys.service.StepService;
import com.galrarel.kys.sport.SportActivity;
import com.galrarel.kys.training.TrainingSelectActivity;
import com.galrarel.kys.ui.widget.dialog.HomeKcalDialog;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.KysUtils;
import com.galrarel.kys.utils.ShareUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Number of two-minute x slots shown at once, so the visible window spans 61 slots, about two
     * hours; setData and addChartData scroll so that the newest 61 slots stay in view.
     */
    private static final int VISIBLE_XRANGE_MAXI_MUM = 61;

    /**
     * 屏幕旋转后监听
     */
    public interface OnPortraitListener {
        /**
         * Called when the user taps a control meant to leave the landscape layout; onAttach stores
         * the host activity as this listener when it implements the interface.
         */
        void onPortrait();
    }

    private LinearLayout llTitle;
    private LinearLayout llInfo1;
    private LinearLayout llInfo2;
    private LinearLayout llInfo3;
    private LinearLayout llInfo4;
    private LinearLayout llInfo5;
    private LinearLayout llLandscapeSportInfo;
    private RelativeLayout llLandscapeTitle;
    private LinearLayout llSportInfo;
    private TextView tvDate;
    private ImageView ivPrevDay;
    private ImageView ivNextDay;
    private RatingBar barStar;
    private ImageView ivBack;
    private TextView tvLandscapeDate;
    private ImageView ivLandscapePrevDay;
    private RatingBar barLandscapeStar;
    private ImageView ivLandscapeNextDay;
    private ImageView ivShare;
    private CombinedChart lcChart;
    private TextView tvStepCount;
    private TextView tvSportKcal;
    private TextView tvSportTime;
    private MyGridView gvFunction;
    private TextView tvLandscapeTotalKcal;
    private TextView tvLandscapeValidKcal;
    private TextView tvLandscapeStepCount;
    private TextView tvLandscapeSportTime;
    private TextView tvLandscapeDumbbellCount;
    private HomeFunctionAdapter adapter;
    private ArrayList<HomeFunctionModel> homeFunctionModels;

    private OnPortraitListener listener;    // 屏幕旋转监听
    private View ivLandscape;               // 横屏退出按钮

    /**
     * Day currently displayed, with month 1-based (1 = January), unlike Calendar.MONTH; isToday,
     * changeDay, setupDate and both DAO queries all use this 1-based form.
     */
    private int year, month, day;
    /**
     * Running totals for the shown day: loadData resets and rebuilds them from the database,
     * addChartData adds each live record on top, and setupStatistic and the info dialogs read
     * them.
     */
    private float sportKcal;                // 总消耗
    private float validKcal;                // 有效消耗
    private int sportTime;                  // 运动时间

    /**
     * Set only in onServiceConnected and cleared in unbindMyService; code that reads it checks for
     * null first, because the binding may not have completed yet.
     */
    private StepService stepService;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Only the first connection is handled: while stepService is already set, a repeated
        // callback is ignored, so the listeners are never registered twice.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (stepService == null) {
                StepService.MyServiceBinder binder = (StepService.MyServiceBinder) service;
                stepService = binder.getService();
                if (stepService == null) {
                    LogUtils.i("stepService is null");
                    return;
                }
                // All three listeners are registered before loadData, so records that arrive from
                // now on reach the chart through addChartData.
                stepService.addStepListener(stepListener);
                stepService.addRecordListener(recordListener);
                stepService.addSyncListener(syncListener);
                // The first data load waits for the service connection, because the step count
                // shown for today is reconciled against stepService.getCount() inside loadData.
                showContent();
                loadData();
            }
        }

        // Only the listeners are detached here; stepService itself stays set, so a later
        // onServiceConnected is skipped until unbindMyService clears the field.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            removeServiceListeners();
        }
    };

    private StepListener stepListener = new StepListener() {

        @Override
        public void onOneStep() {
            // Fired for each step the service counts; updateStepCountInToday ignores it unless
            // today is shown and the fragment is visible.
            updateStepCountInToday(stepService.getCount());
        }
    };

    private StepService.RecordListener recordListener = new StepService.RecordListener() {

        @Override
        public void onRecord(StepBean stepBean) {
            // Each record the service writes is added to the chart and the totals, but only while
            // today is the displayed day.
            addChartData(stepBean);
        }
    };

    private StepService.SyncListener syncListener = new StepService.SyncListener() {

        @Override
        public void onSync(int code) {
            // Codes 1 and 2 keep or show the progress dialog, 0 closes it with a success toast,
            // and -1 only closes it; any other code does nothing.
            switch (code) {
                case 1:
                case 2:
                    showProgressDialog();
                    break;
                case 0:
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.text_sync_success);
                    break;
                case -1:
                    hideProgressDialog();
                    break;
            }
        }
    };

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar calendar = Calendar.getInstance();
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);

            // ACTION_TIME_TICK arrives once a minute, so this check starts a sync three times a
            // day, at 06:30, 11:30 and 23:30.
            if ((h == 23 || h == 11 || h == 6) && m == 30) {
                actionUpload(true);
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPortraitListener) {
            listener = (OnPortraitListener) activity;
        }
        // Registered here and unregistered in onDetach, so the timer sync runs for the whole time
        // the fragment is attached, whether or not its view exists.
        getActivity().registerReceiver(uploadReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * The order matters: initBase sets the date before initView uses it in setupDate, and
     * bindMyService comes last, because its callback fills views that must already be found.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        showLoading();
        // The view returned here shows the loading state until onServiceConnected calls
        // showContent.
        bindMyService();
        return view;
    }

    /**
     * Starts on the current date; a restored state overrides it, so a rotation or process restore
     * reopens the day the user was viewing rather than today.
     */
    private void initBase(Bundle savedInstanceState) {
        // init date
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year", year);
            month = savedInstanceState.getInt("month", month);
            day = savedInstanceState.getInt("day", day);
        }
        homeFunctionModels = new ArrayList<>();
    }

    /**
     * Saves the three date fields under the same keys that initBase reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
    }

    /**
     * Finds every view for both layouts at once; onConfigurationChanged only toggles their
     * visibility, so every field here must be set before any rotation.
     */
    private void initView(View view) {
        initTitle();
        llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        ivPrevDay = (ImageView) view.findViewById(R.id.iv_prev_day);
        ivNextDay = (ImageView) view.findViewById(R.id.iv_next_day);
        barStar = (RatingBar) view.findViewById(R.id.bar_star);

        llLandscapeTitle = (RelativeLayout) view.findViewById(R.id.ll_landscape_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvLandscapeDate = (TextView) view.findViewById(R.id.tv_landscape_date);
        ivLandscapePrevDay = (ImageView) view.findViewById(R.id.iv_landscape_prev_day);
        barLandscapeStar = (RatingBar) view.findViewById(R.id.bar_landscape_star);
        ivLandscapeNextDay = (ImageView) view.findViewById(R.id.iv_landscape_next_day);
        ivShare = (ImageView) view.findViewById(R.id.iv_share);

        lcChart = (CombinedChart) view.findViewById(R.id.lc_chart);
        llSportInfo = (LinearLayout) view.findViewById(R.id.ll_sport_info);
        tvStepCount = (TextView) view.findViewById(R.id.tv_step_count);
        tvSportKcal = (TextView) view.findViewById(R.id.tv_sport_kcal);
        tvSportTime = (TextView) view.findViewById(R.id.tv_sport_time);
        gvFunction = (MyGridView) view.findViewById(R.id.gv_function);

        llLandscapeSportInfo = (LinearLayout) view.findViewById(R.id.ll_landscape_sport_info);
        tvLandscapeTotalKcal = (TextView) view.findViewById(R.id.tv_landscape_total_kcal);
        tvLandscapeValidKcal = (TextView) view.findViewById(R.id.tv_landscape_valid_kcal);
        tvLandscapeStepCount = (TextView) view.findViewById(R.id.tv_landscape_step_count);
        tvLandscapeSportTime = (TextView) view.findViewById(R.id.tv_landscape_sport_time);
        tvLandscapeDumbbellCount = (TextView) view.findViewById(R.id.tv_landscape_dumbbell_count);

        llInfo1 = (LinearLayout) view.findViewById(R.id.ll_info_1);
        llInfo2 = (LinearLayout) view.findViewById(R.id.ll_info_2);
        llInfo3 = (LinearLayout) view.findViewById(R.id.ll_info_3);
        llInfo4 = (LinearLayout) view.findViewById(R.id.ll_info_4);
        llInfo5 = (LinearLayout) view.findViewById(R.id.ll_info_5);

        // Fills both date labels from the year, month and day fields, which initBase has already
        // set.
        setupDate();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPortrait();
                }
            }
        });

        ivPrevDay.setOnClickListener(this);
        ivLandscapePrevDay.setOnClickListener(this);
        ivNextDay.setOnClickListener(this);
        ivLandscapeNextDay.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        initChart();
        gvFunction.setOnItemClickListener(this);
        initFunction();
        llInfo1.setOnClickListener(this);
        llInfo2.setOnClickListener(this);
        llInfo3.setOnClickListener(this);
        llInfo4.setOnClickListener(this);
        llInfo5.setOnClickListener(this);

        // The button that calls onPortrait with no null check; onConfigurationChanged hides it in
        // landscape and shows it in portrait.
        ivLandscape = view.findViewById(R.id.iv_landscape);
        ivLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPortrait();
            }
        });
    }

    /**
     * Lets the fragment add its own menu, which onCreateOptionsMenu inflates only while the
     * fragment is visible.
     */
    private void initTitle() {
        setHasOptionsMenu(true);
    }

    private void initChart() {
        lcChart.setDrawGridBackground(false);
        lcChart.setDescription("");
        lcChart.setNoDataTextDescription(getString(R.string.text_no_data));
        lcChart.setTouchEnabled(true);
        lcChart.setDragEnabled(true);
        lcChart.setScaleEnabled(true);
        lcChart.setPinchZoom(true);
        // Horizontal drag and pinch zoom only; setData sets the starting zoom, so the y scale
        // stays fixed.
        lcChart.setScaleYEnabled(false);

        XAxis xAxis = lcChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_white));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxis = lcChart.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(getResources().getColor(R.color.text_white));

        int gender = UserInfo.getGender(context);
        float weight = UserInfo.getWeight(context);
        // A stored weight of zero or less, such as one never entered, is replaced by 65 before the
        // valid-kcal band is computed.
        weight = weight > 0 ? weight : 65f;

        // Two horizontal lines mark the lower and upper kcal bounds of the valid band for this
        // gender and weight; onUserVisible rebuilds them with the same rule.
        LimitLine limitLine1 = new LimitLine(KysUtils.getMinValidKcal(gender, weight));
        limitLine1.setLineColor(getResources().getColor(R.color.chart_3));
        yAxis.addLimitLine(limitLine1);

        LimitLine limitLine2 = new LimitLine(KysUtils.getMaxValidKcal(gender, weight));
        limitLine2.setLineColor(getResources().getColor(R.color.chart_3));
        yAxis.addLimitLine(limitLine2);

        yAxis.setDrawLimitLinesBehindData(true);

        // Caps the left axis at 20 kcal per two-minute slot, so a larger value is drawn beyond the
        // top of the axis range.
        yAxis.setAxisMaxValue(20f);

        YAxis rightAxis = lcChart.getAxisRight();
        rightAxis.setEnabled(false);//改为false就不显示右侧Y轴数据

        Legend legend = lcChart.getLegend();
        legend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        legend.setEnabled(false);
    }

    /**
     * Builds the shortcut grid from two resource arrays that must line up by index; the texts
     * array sets the item count, so the icons array needs at least as many entries or the loop
     * throws. The grid order must also match the positions that onItemClick maps to activities.
     */
    private void initFunction() {
        // get texts
        String[] texts = getResources().getStringArray(R.array.home_function_texts);

        // get icons
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.home_function_icons);
        int len = typedArray.length();
        int[] icons = new int[len];
        for (int i = 0; i < len; i++) {
            icons[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        // build array
        for (int i = 0; i < texts.length; i++) {
            HomeFunctionModel homeFunctionModel = new HomeFunctionModel();
            homeFunctionModel.setName(texts[i]);
            // getResourceId returned 0 for an entry that isn't a resource reference, so such an
            // item gets icon id 0.
            homeFunctionModel.setIconId(icons[i]);
            homeFunctionModels.add(homeFunctionModel);
        }

        adapter = new HomeFunctionAdapter(context);
        adapter.setItems(homeFunctionModels);
        gvFunction.setAdapter(adapter);
    }

    /**
     * Runs each time the fragment becomes visible to the user. The limit lines are removed and
     * rebuilt from the stored gender and weight each time, so they follow the current stored
     * values.
     */
    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);

        // 设置最小最大线
        YAxis yAxis = lcChart.getAxisLeft();
        yAxis.removeAllLimitLines();

        int gender = UserInfo.getGender(context);
        float weight = UserInfo.getWeight(context);
        weight = weight > 0 ? weight : 65f;

        LimitLine limitLine1 = new LimitLine(KysUtils.getMinValidKcal(gender, weight));
        limitLine1.setLineColor(getResources().getColor(R.color.chart_3));
        yAxis.addLimitLine(limitLine1);

        LimitLine limitLine2 = new LimitLine(KysUtils.getMaxValidKcal(gender, weight));
        limitLine2.setLineColor(getResources().getColor(R.color.chart_3));
        yAxis.addLimitLine(limitLine2);

        // 刷新图表
        CombinedData lineData = lcChart.getData();
        // The chart has data only after loadData has run once from the service connection, so this
        // reload is skipped on the first showing, before the service is bound.
        if (lineData != null) {
            loadData();
        }

        // 刷新步数
        if (stepService != null) {
            // Refreshes the step text from the service counter, which may have moved while the
            // fragment was hidden.
            updateStepCountInToday(stepService.getCount());
        }
    }

    /**
     * Builds one slot per two minutes, fills the slots and the day totals from the database,
     * updates the step count, stars and text views, then draws both series through setData.
     */
    private void loadData() {
        Calendar calendar = Calendar.getInstance();
        int len;
        if (isToday()) {
            // For today the slots run only up to the current time. For example, at 14:05 the count
            // is (14*60+5)/2+1 = 422+1 = 423, covering 00:00 through 14:04.
            len = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 2 + 1;
        } else {
            // A past day gets every slot of 24 hours: 12*60 = 720 two-minute slots.
            len = 12 * 60;
        }
        // Placeholders with null kcal keep every index filled, so slots without a record are drawn
        // as 0 by generateLineData.
        List<StepBean> lineList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            lineList.add(new StepBean());
        }

        sportKcal = 0;
        validKcal = 0;
        sportTime = 0;
        int stepCount = 0;          // 总步数
        List<StepBean> stepBeanList = StepBeanDaoHelper.getInstance().getDataList(year, month, day);
        for (StepBean stepBean : stepBeanList) {
            calendar.setTime(DateUtils.stringToDate(stepBean.getDate()));
            // The record time maps to its two-minute slot, for example 09:37 gives (9*60+37)/2 =
            // 577/2 = 288.
            int offset = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 2;
            if (offset >= 0 && offset < len) {
                // Replaces the placeholder at that index. If two records fall in the same slot,
                // the later one in the list is drawn, but both are still added to the totals
                // below.
                lineList.remove(offset);
                lineList.add(offset, stepBean);
            }
            // The totals include every record returned for the day, even one whose slot lies
            // outside the chart range.
            stepCount += stepBean.getCount() == null ? 0 : stepBean.getCount();
            sportKcal += stepBean.getKcal() == null ? 0 : stepBean.getKcal();
            validKcal += KysUtils.isValidKcal(stepBean) ? stepBean.getKcal() : 0;
            sportTime += stepBean.getValidTime() == null ? 0 : stepBean.getValidTime();
        }

        // For a past day the database sum is the only source for the step count.
        if (!isToday()) {       // 不是今天
            tvStepCount.setText(StringUtils.format("%1$d", stepCount));
            tvLandscapeStepCount.setText(formatStepCount(stepCount));
        } else {
            if (stepService != null) {
                int count = stepService.getCount();
                // For today the larger of the live counter and the database sum is shown. When the
                // database sum is larger, it is written back into the service, so later onOneStep
                // values continue from it. With no bound service, the step text isn't changed
                // here.
                if (count > stepCount) {
                    tvStepCount.setText(StringUtils.format("%1$d", count));
                    tvLandscapeStepCount.setText(formatStepCount(count));
                } else {
                    stepService.setCount(stepCount);
                    tvStepCount.setText(StringUtils.format("%1$d", stepCount));
                    tvLandscapeStepCount.setText(formatStepCount(stepCount));
                }
            }
        }
        // 星星数据刷新
        float star = KysUtils.getStarCount(stepCount);
        // The star rating comes from the day's step count as computed above, so it may differ from
        // the displayed count when the service count was the larger one.
        barStar.setRating(star);
        barLandscapeStar.setRating(star);

        setupStatistic();

        float dumbbellCount = 0;
        List<TrainBean> trainBeanList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            trainBeanList.add(new TrainBean());
        }
        // Training rows for the day (the last query argument is 1) use the same slot mapping as
        // the step rows, become the bar series, and their kcal sum fills the landscape training
        // field.
        for (TrainBean trainBean : TrainBeanDaoHelper
                .getInstance()
                .getDataList(year, month, day, 1)) {
            calendar.setTime(DateUtils.stringToDate(trainBean.getDate()));
            int offset = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 2;
            if (offset >= 0 && offset < len) {
                trainBeanList.remove(offset);
                trainBeanList.add(offset, trainBean);
            }
            dumbbellCount += trainBean.getKcal() == null ? 0 : trainBean.getKcal();
        }
        // The training kcal is rounded to a whole number before formatting, for example 37.6
        // becomes "38kcal".
        tvLandscapeDumbbellCount.setText(
                formatDumbBellCount(StringUtils.format("%1$.0f", dumbbellCount)));

        // Both lists have the same length len, so the bar and line entries share the same x
        // indexes.
        setData(lineList, trainBeanList);
    }

    /**
     * Combines the line series (step kcal) and the bar series (training kcal) on shared two-minute
     * x labels, then zooms so that 61 slots fill the chart width.
     */
    private void setData(List<StepBean> lineList, List<TrainBean> barList) {
        CombinedData data = new CombinedData();

        int currCount = lineList.size();
        // At least 61 labels are created, so a short day, such as 00:10 with 6 slots, still shows
        // a full two-hour axis.
        int count = currCount < VISIBLE_XRANGE_MAXI_MUM ? VISIBLE_XRANGE_MAXI_MUM : currCount;
        // one x label every 2 minutes
        for (int i = 0; i < count; i++) {

            // Slot i starts at i*2 minutes, for example i = 423 gives 846 minutes, shown as
            // "14:06".
            int hour = i * 2 / 60;
            int minute = i * 2 % 60;

            data.addXValue(StringUtils.format("%1$02d:%2$02d", hour, minute));
        }

        LineData lineData = generateLineData(lineList);
        data.setData(lineData);

        BarData barData = generateBarData(barList);
        data.setData(barData);

        lcChart.setData(data);

        // Since count is at least 61, the scale count/61 is at least 1. For 720 slots it is about
        // 11.8, which leaves 61 slots across the screen, and the view then jumps to the last 61
        // labels, the most recent part of the day.
        if (count >= VISIBLE_XRANGE_MAXI_MUM) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) count / VISIBLE_XRANGE_MAXI_MUM, 1);
            lcChart.getViewPortHandler().refresh(matrix, lcChart, false);
            lcChart.moveViewToX(data.getXValCount() - VISIBLE_XRANGE_MAXI_MUM);
        } else {
            lcChart.invalidate();
        }
    }

    /**
     * One entry per slot, with the slot index as x and kcal as y, drawn as a smooth line without
     * markers or values.
     */
    private LineData generateLineData(List<StepBean> lineList) {
        int imax = lineList.size();
        StepBean stepBean;
        float kcal;
        List<Entry> lineEntryList = new ArrayList<>();
        for (int i = 0; i < imax; i++) {
            stepBean = lineList.get(i);
            kcal = stepBean.getKcal() == null ? 0f : stepBean.getKcal();
            // In this chart API the value comes first and the x index second; the x index must
            // match the label index that setData created for the same slot.
            lineEntryList.add(new Entry(kcal, i));
        }

        LineDataSet set = new LineDataSet(lineEntryList, "DataSet 1");
        set.setColor(getResources().getColor(R.color.chart_1));
        set.setLineWidth(2f);
        set.setDrawCircleHole(false);
        set.setDrawFilled(true);
        set.setDrawCubic(true);
        set.setDrawFilled(false);
        set.setDrawCircles(false);
        set.setDrawValues(false);   // 设置不显示点的时候数值

        LineData lineData = new LineData();
        lineData.addDataSet(set);

        return lineData;
    }

    /**
     * Same slot-to-index mapping as the line series; empty slots give bars of height 0.
     */
    private BarData generateBarData(List<TrainBean> barList) {
        int imax = barList.size();
        TrainBean trainBean;
        float kcal;
        List<BarEntry> barEntryList = new ArrayList<>();
        for (int i = 0; i < imax; i++) {
            trainBean = barList.get(i);
            kcal = trainBean.getKcal() == null ? 0f : trainBean.getKcal();
            // The value comes first, then the slot index, so bars line up with the line points of
            // the same two-minute slot.
            barEntryList.add(new BarEntry(kcal, i));
        }

        BarDataSet set = new BarDataSet(barEntryList, "DataSet 1");
        set.setColor(getResources().getColor(R.color.chart_2));
        set.setDrawValues(false);

        BarData barData = new BarData();
        barData.addDataSet(set);

        return barData;
    }

    /**
     * 刷新运动数据
     */
    private void setupStatistic() {
        // The portrait text rounds the total, while the landscape text truncates it to int: for
        // example 123.7 shows as "124" and "123kcal".
        String kcal = StringUtils.format("%.0f", sportKcal);
        tvSportKcal.setText(kcal);
        tvLandscapeTotalKcal.setText(formatKcal((int) sportKcal));
        tvLandscapeValidKcal.setText(formatKcal((int) validKcal));

        // Dividing by 60 for the portrait value and by 3600 for the landscape value, which is
        // labelled in hours, treats sportTime as seconds: 5400 shows as "90.0" and "1.50小时".
        String time = StringUtils.format("%.1f", (sportTime / 60f));
        tvSportTime.setText(time);
        time = StringUtils.format("%.2f", (sportTime / 60f / 60f));
        tvLandscapeSportTime.setText(formatSportTime(time));
    }

    /**
     * Unbinds before the view is destroyed, so the listener callbacks that write into this view's
     * widgets stop first.
     */
    @Override
    public void onDestroyView() {
        unbindMyService();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach, and drops the activity reference held as the
        // listener.
        getActivity().unregisterReceiver(uploadReceiver);
        if (listener != null) {
            listener = null;
        }
        super.onDetach();
    }

    /**
     * 绑定服务
     */
    private void bindMyService() {
        // BIND_AUTO_CREATE starts the service if needed. A false result is only logged, and the
        // fragment then never gets a connection callback.
        Intent bindIntent = new Intent();
        bindIntent.setClass(context, StepService.class);
        boolean result = context.bindService(
                bindIntent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!result) {
            LogUtils.i("bindService failed");
        }
    }

    /**
     * Removes exactly the three listener objects added in onServiceConnected; it does nothing when
     * no service is bound.
     */
    private void removeServiceListeners() {
        if (stepService != null) {
            stepService.removeStepListener(stepListener);
            stepService.removeRecordListener(recordListener);
            stepService.removeSyncListener(syncListener);
        }
    }

    /**
     * 解绑服务
     */
    private void unbindMyService() {
        // The listeners are removed and the field is cleared before unbinding, so no callback
        // reaches this fragment after its view is gone. unbindService throws
        // IllegalArgumentException when the connection isn't bound, which is caught and logged.
        removeServiceListeners();
        stepService = null;
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            LogUtils.i("unbindMyService failed");
            e.printStackTrace();
        }
    }

    /**
     * 方向改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only swaps between the portrait and landscape view groups; the data already loaded is
        // kept and not reloaded.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gvFunction.setVisibility(View.GONE);
            llTitle.setVisibility(View.GONE);
            llLandscapeTitle.setVisibility(View.VISIBLE);
            llSportInfo.setVisibility(View.GONE);
            llLandscapeSportInfo.setVisibility(View.VISIBLE);
            ivLandscape.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gvFunction.setVisibility(View.VISIBLE);
            llTitle.setVisibility(View.VISIBLE);
            llLandscapeTitle.setVisibility(View.GONE);
            llSportInfo.setVisibility(View.VISIBLE);
            llLandscapeSportInfo.setVisibility(View.GONE);
            ivLandscape.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Grid positions 0 to 5 open fixed screens in the order of the resource arrays; any other
        // position starts nothing.
        switch (position) {
            case 0:
                intent = new Intent(context, SportActivity.class);
                break;
            case 1:
                intent = new Intent(context, DietActivity.class);
                break;
            case 2:
                intent = new Intent(context, TrainingSelectActivity.class);
                break;
            case 3:
                intent = new Intent(context, MonitorActivity.class);
                break;
            case 4:
                intent = new Intent(context, MedicineActivity.class);
                break;
            case 5:
                intent = new Intent(context, CompetitionActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The upload menu is added only while the fragment is visible, so a hidden instance
        // doesn't add its items to the shared menu.
        if (isVisible()) {
            inflater.inflate(R.menu.home, menu);
        }
    }

    /**
     * Returns true for the upload item; other items go to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_upload) {
            actionUpload(false);
            result = true;
        }

        if (result || super.onOptionsItemSelected(item)) {
            return true;
        }

        return false;
    }

    /**
     * Both the menu item and the timed receiver end here, and both start the same service sync.
     */
    private void actionUpload(boolean timer) {
        sync();
    }

    @Override
    public void onClick(View v) {
        // The portrait and landscape arrows share one handler each, so both layouts move the day
        // the same way.
        switch (v.getId()) {
            case R.id.iv_prev_day:
            case R.id.iv_landscape_prev_day:
                changeDay(-1);
                break;
            case R.id.iv_next_day:
            case R.id.iv_landscape_next_day:
                changeDay(1);
                break;
            case R.id.iv_share:
                // Shares the whole window's root view, not just this fragment's content.
                View view = getActivity().getWindow().getDecorView().getRootView();
                ShareUtils.share(context, view);
                break;
            case R.id.ll_info_1:
                showInfo1();
                break;
            case R.id.ll_info_2:
                showInfo2();
                break;
        }
    }

    /**
     * Compares the day's total kcal with the target for the stored gender and weight, and shows
     * the remaining amount rounded to whole kcal, or a finished message once the total reaches the
     * target.
     */
    private void showInfo1() {
        int gender = UserInfo.getGender(context);
        float weight = UserInfo.getWeight(context);
        float kcal = KysUtils.calTargetTotalKcal(gender, weight);
        String extract;
        if (sportKcal < kcal) {
            extract = StringUtils.format("您还有%1$.0fKcal未完成", kcal - sportKcal);
        } else {
            extract = "已完成目标";
        }

        HomeKcalDialog.create(context)
                .setTitle("总消耗")
                .setItem1("目标总消耗", StringUtils.format("%1$.0fKcal", kcal))
                .setItem2("实际总消耗", StringUtils.format("%1$.0fKcal", sportKcal))
                .setExtract(extract)
                .show();
    }

    /**
     * Same layout as showInfo1, but uses the valid kcal and its target instead of the totals.
     */
    private void showInfo2() {
        int gender = UserInfo.getGender(context);
        float weight = UserInfo.getWeight(context);
        float kcal = KysUtils.calValidTotalKcal(gender, weight);
        String extract;
        if (validKcal < kcal) {
            extract = StringUtils.format("您还有%1$.0fKcal未完成", kcal - validKcal);
        } else {
            extract = "已完成目标";
        }

        HomeKcalDialog.create(context)
                .setTitle("有效消耗")
                .setItem1("目标有效消耗", StringUtils.format("%1$.0fKcal", kcal))
                .setItem2("实际有效消耗", StringUtils.format("%1$.0fKcal", validKcal))
                .setExtract(extract)
                .show();
    }

    /**
     * Moves the shown day by the given number of days and reloads it. A move is refused with a
     * toast if it would go later than now or not later than the same moment seven days ago, which
     * keeps the view within about the last week.
     */
    private void changeDay(int difference) {
        Calendar canViewCalendar = Calendar.getInstance();
        // The calendar keeps the current time of day and changes only the date; month is 1-based
        // here, so one is subtracted for Calendar.
        canViewCalendar.set(year, month - 1, day);
        canViewCalendar.add(Calendar.DAY_OF_MONTH, difference);
        Calendar today = Calendar.getInstance();
        // Any day before the present moment passes this check, and a move to a future date is
        // refused.
        if (canViewCalendar.before(today) || canViewCalendar.equals(today)) {
            Calendar calendar = Calendar.getInstance();
            // The lower limit is exactly seven days before now, including the current time of day.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            if (canViewCalendar.after(calendar)) {
                year = canViewCalendar.get(Calendar.YEAR);
                // Calendar months are 0-based, so one is added back to keep the 1-based field
                // form.
                month = canViewCalendar.get(Calendar.MONTH) + 1;
                day = canViewCalendar.get(Calendar.DAY_OF_MONTH);
                setupDate();
                loadData();
            } else {
                ToastUtils.showToast(context, "不能查看一周之前数据");
            }
        } else {
            ToastUtils.showToast(context, "不能选择未来时间");
        }
    }

    /**
     * Portrait shows month and day only; landscape shows the full zero-padded date.
     */
    private void setupDate() {
        tvDate.setText(StringUtils.format("%1$02d月%2$02d日", month, day));
        tvLandscapeDate.setText(StringUtils.format("%1$04d-%2$02d-%3$02d 运动曲线记录", year, month, day));
    }

    /**
     * Compares the fields with the clock at call time, so a date set before midnight stops
     * counting as today after it.
     */
    private boolean isToday() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == year
                && (calendar.get(Calendar.MONTH) + 1) == month
                && calendar.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * 插入数据（单条）
     *
     * @param stepBean
     */
    private void addChartData(StepBean stepBean) {
        // Live records belong to the current day, so they are dropped when another day is shown,
        // and also before loadData has built the chart data.
        if (!isToday()) {
            return;
        }
        CombinedData data = lcChart.getData();
        if (data == null) {
            return;
        }
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
        if (set == null) {
            return;
        }

        // 增加总消耗、有效消耗、有效时间
        sportKcal += stepBean.getKcal() == null ? 0 : stepBean.getKcal();
        // The record is added to the totals loaded from the database and to the text views before
        // it is added to the chart.
        validKcal += KysUtils.isValidKcal(stepBean) ? stepBean.getKcal() : 0;
        sportTime += stepBean.getValidTime() == null ? 0 : stepBean.getValidTime();

        // 重新计算
        setupStatistic();

        // A new label is added only when every label already has an entry. While padding labels
        // remain, such as 61 labels with 6 entries early in the day, the next entry uses an
        // existing label.
        int offset = data.getXValCount();
        if (offset == set.getEntryCount()) {
            int hour = offset * 2 / 60;
            int minute = offset * 2 % 60;
            data.addXValue(StringUtils.format("%1$02d:%2$02d", hour, minute));
        }

        float kcal = stepBean.getKcal() == null ? 0f : stepBean.getKcal();
        // The new point goes to the next index of dataset 0, the step line, after its last
        // existing entry.
        data.addEntry(new Entry(kcal, set.getEntryCount()), 0);

        lcChart.notifyDataSetChanged();                     // let the chart know it's data has changed
        // Keeps at most 61 slots visible; once there are at least 61 labels, the view scrolls to
        // keep the newest ones in sight.
        lcChart.setVisibleXRangeMaximum(VISIBLE_XRANGE_MAXI_MUM);

        if (data.getXValCount() >= VISIBLE_XRANGE_MAXI_MUM) {
            lcChart.moveViewToX(data.getXValCount() - VISIBLE_XRANGE_MAXI_MUM);
        }
    }

    /**
     * Called on each live step and on visibility. It writes only when today is shown and the
     * fragment is visible to the user; otherwise the next loadData or onUserVisible supplies the
     * value.
     */
    public void updateStepCountInToday(int stepCount) {
        if (isToday() && getUserVisibleHint()) {
            tvStepCount.setText(String.valueOf(stepCount));
            tvLandscapeStepCount.setText(formatStepCount(stepCount));
            float star = KysUtils.getStarCount(stepCount);
            barStar.setRating(star);
            barLandscapeStar.setRating(star);
        }
    }

    /**
     * Number drawn at 1.2x size followed by the unit at 0.8x size, for example "123" large and
     * "kcal" small.
     */
    private SpannableString formatKcal(int kcal) {
        String unit = "kcal";
        String value = "" + kcal;
        SpannableString spannableString = new SpannableString(value + unit);
        spannableString.setSpan(new RelativeSizeSpan(1.2f),
                "".length(),
                value.length(),
                0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f),
                value.length(),
                (value + unit).length(),
                0);
        return spannableString;
    }

    /**
     * Same two-size layout as formatKcal, with the step unit after the count.
     */
    private SpannableString formatStepCount(int count) {
        String unit = "步";
        String value = "" + count;
        SpannableString spannableString = new SpannableString(value + unit);
        spannableString.setSpan(new RelativeSizeSpan(1.2f),
                "".length(),
                value.length(),
                0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f),
                value.length(),
                (value + unit).length(),
                0);
        return spannableString;
    }

    /**
     * Takes the text already formatted to two decimals by setupStatistic and appends the hour unit
     * in the smaller size.
     */
    private SpannableString formatSportTime(String time) {
        String unit = "小时";
        String value = "" + time;
        SpannableString spannableString = new SpannableString(value + unit);
        spannableString.setSpan(new RelativeSizeSpan(1.2f),
                "".length(),
                value.length(),
                0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f),
                value.length(),
                (value + unit).length(),
                0);
        return spannableString;
    }

    /**
     * Takes the rounded training kcal text from loadData and appends "kcal" in the smaller size.
     */
    private SpannableString formatDumbBellCount(String length) {
        String unit = "kcal";
        String value = "" + length;
        SpannableString spannableString = new SpannableString(value + unit);
        spannableString.setSpan(new RelativeSizeSpan(1.2f),
                "".length(),
                value.length(),
                0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f),
                value.length(),
                (value + unit).length(),
                0);
        return spannableString;
    }

    /**
     * Does nothing until the service is bound; the sync listener then shows the progress dialog
     * and the result.
     */
    private void sync() {
        if (stepService != null) {
            stepService.sync();
        }
    }

    private void initData() {

    }

    /**
     * One grid entry built by initFunction from the name and icon resource arrays.
     */
    public static class HomeFunctionModel {

        private int iconId;
        /**
         * No code here sets this field, so it keeps its default of 0.
         */
        private int code;
        private String name;

        public HomeFunctionModel() {
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
