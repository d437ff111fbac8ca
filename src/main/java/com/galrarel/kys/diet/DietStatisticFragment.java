/*
 * Shows a user's monthly diet statistics: a bar chart of daily calories, two pie charts comparing
 * breakfast, lunch and dinner by energy and by weight, and salt and oil totals.
 * onCreateContentView sets the year and month to the current date, binds and styles the views, and
 * builds a twelve-month picker popup. Each time the fragment becomes visible, loadData asks the
 * server for the selected month and hands a successful result to setupViews, which fills all
 * charts and labels. Choosing a month in the popup updates the shared year and month fields, then
 * reloads through the same path.
 */
package com.galrarel.kys.diet;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.common.utils.ViewUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.MealStatisticModel;
import com.galrarel.kys.ui.widget.menulist.SelectedMonthModel;
import com.galrarel.kys.ui.widget.menulist.YearMonthAdapter;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.ShareUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DietStatisticFragment extends BaseFragment {

    public static DietStatisticFragment newInstance() {
        DietStatisticFragment fragment = new DietStatisticFragment();
        return fragment;
    }

    private TextView tvDate;
    private ImageView ivCalendar;
    private BarChart chart1;
    private PieChart chart2, chart3;
    private TextView tvSaltAmount, tvOilAmount;

    private PopupWindow yearMonthWindow;
    private YearMonthAdapter yearMonthAdapter;
    private List<SelectedMonthModel> menuItems;

    private int year; // 统计的年月
    /**
     * Months are 1-based here; setupViews subtracts one before handing the month to Calendar.
     */
    private int month;
    private int[] labelIds = new int[]{R.string.text_breakfast, R.string.text_lunch, R.string.text_dinner}; // 早餐 午餐 晚餐
    /**
     * Filled from bundled JSON assets in initBase.
     */
    private List<FoodIdName> saltIdNames, oilIdNames;

    /**
     * Gson fills the private fields by reflection, so the JSON keys must be exactly "id" and
     * "name".
     */
    private static class FoodIdName {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initBase must run before initView, because the date label and the month picker list are
        // both built from the year and month it sets.
        View view = inflater.inflate(R.layout.fragment_diet_statistic, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        // The anonymous TypeToken subclass keeps the generic type List<FoodIdName> at runtime so
        // Gson can build typed elements; the same Type serves both lists.
        Type saltIdNameType = new TypeToken<List<FoodIdName>>() {
        }.getType();
        // If reading the asset fails, the helper returns null and Gson then yields a null list
        // rather than throwing.
        saltIdNames = new Gson().fromJson(getSaltList(), saltIdNameType);
        oilIdNames = new Gson().fromJson(getOilList(), saltIdNameType);
    }

    private void initView(View view) {
        initTitle();
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        ivCalendar = (ImageView) view.findViewById(R.id.iv_calendar);
        chart1 = (BarChart) view.findViewById(R.id.chart1);
        chart2 = (PieChart) view.findViewById(R.id.chart2);
        chart3 = (PieChart) view.findViewById(R.id.chart3);
        tvSaltAmount = (TextView) view.findViewById(R.id.tv_salt_amount);
        tvOilAmount = (TextView) view.findViewById(R.id.tv_oil_amount);

        // Month first, zero-padded to two digits, then a four-digit year: month 3 shows as "03/"
        // followed by the year.
        tvDate.setText(String.format("%1$02d/%2$04d", month, year));

        initYearMonthWindow();
        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearMonthWindow();
            }
        });

        initChart1();

        initChart2();

        initChart3();
    }

    private void initChart1() {
        // 以下是 按月统计
        chart1.setDragEnabled(true);
        chart1.setDrawBarShadow(false);
        chart1.setScaleEnabled(false);
        chart1.setDrawValueAboveBar(true);
        chart1.setHighlightPerTapEnabled(false);

        chart1.setDescription("");
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart1.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart1.setPinchZoom(false);

        chart1.setDrawGridBackground(false);
        chart1.setBorderWidth(10f);
        XAxis xAxis = chart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(4);

        YAxis leftAxis = chart1.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        // Bars always grow from zero, even when every day has a high calorie count.
        leftAxis.setAxisMinValue(0);

        YAxis rightAxis = chart1.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = chart1.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(false); // 不显示图例
    }

    private void initChart2() {
        // 能量比
        initPicChart(chart2);
    }

    private void initChart3() {
        // 重量比
        initPicChart(chart3);
    }

    /**
     * Shared setup for both pie charts; only their data and centre text differ later.
     */
    private void initPicChart(PieChart chart) {
        chart.setUsePercentValues(false);
        chart.setDescription("");
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // The hole covers 58% of the radius and the translucent ring reaches 61%, leaving a thin
        // pale band between the hole and the slices.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // disable rotation of the chart by touch
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);

        chart.setDrawSliceText(false);
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        l.setEnabled(true); // 显示图例
    }

    private void initTitle() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (!isLoading()) {
            loadData();
        }
    }

    private void initData() {

    }

    /**
     * Entry point for the month picker: stores the chosen month, updates the label, then runs the
     * same request as a normal refresh.
     */
    private void loadData(int year, int month) {
        this.year = year;
        this.month = month;
        tvDate.setText(String.format("%1$02d/%2$04d", month, year));
        loadData();
    }

    private void loadData() {
        showLoading();
        // The month key is not zero-padded, so March is sent as the year followed by "-3".
        addSubscribe(MyApi.service().mealQueryMonth(year + "-" + month)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<MealStatisticModel>>() {
                    @Override
                    public void accept(BaseModel<MealStatisticModel> baseModel) throws Exception {
                        // The loading state is cleared first in both callbacks, so neither a
                        // server error nor a network failure leaves the spinner showing.
                        showContent();
                        if (baseModel.isSuccess()) {
                            setupViews(baseModel.getD());
                        } else {
                            ToastUtils.showToast(context, baseModel.getM());
                            ApiPlugins.handleError(context, baseModel.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showContent();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                })
        );
    }

    private void setupViews(MealStatisticModel resultModel) {
        // The calendar is used only to learn how many days the selected month has, which sets the
        // number of bars.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month - 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling from day 1 back by one wraps to the last day of the same month without changing
        // the month; February in a leap year gives 29.
        mCalendar.roll(Calendar.DAY_OF_MONTH, -1); // 该月最后一天

        float[] cals = new float[mCalendar.get(Calendar.DAY_OF_MONTH)];
        List<MealStatisticModel.MonthListBean> monthListBeans = resultModel.getMonth_list();
        // Days missing from the response stay at zero, and an entry whose parsed day falls outside
        // 1 to the month length is dropped rather than indexing past the array.
        for (MealStatisticModel.MonthListBean monthListBean : monthListBeans) {
            int day = DateUtils.getDayFromYYYY_MM_dd(monthListBean.getDay());
            if (day > 0 && day <= cals.length) {
                cals[day - 1] = monthListBean.getCal();
            }
        }
        setupChart1(cals);

        // Index order is breakfast, lunch, dinner, matching the labelIds order that setupChart2
        // and setupChart3 use for the legend.
        float[] bfLunchDinCalories = {
                resultModel.getB_cal(),
                resultModel.getL_cal(),
                resultModel.getD_cal()
        };
        float[] bfLunchDinGrams = {
                resultModel.getB_weight(),
                resultModel.getL_weight(),
                resultModel.getD_weight()
        };
        setupChart2(bfLunchDinCalories);
        setupChart3(bfLunchDinGrams);

        float saltGram = resultModel.getSalt_weight();
        float oilGram = resultModel.getOil_weight();

        // Totals above 1000 g are shown in kilograms with two decimals: 1500 becomes "1.50kg",
        // while exactly 1000 stays "1000g".
        SpannableString saltAmount = saltGram > 1000 ? formatSalt(String.format("%1$.2fkg", saltGram / 1000)) : formatSalt(String.format("%1$.0fg", saltGram));
        tvSaltAmount.setText(saltAmount);
        SpannableString oilAmount = oilGram > 1000 ? formatOil(String.format("%1$.2fkg", oilGram / 1000)) : formatOil(String.format("%1$.0fg", oilGram));
        tvOilAmount.setText(oilAmount);
    }

    /**
     * Bar i carries the calories of day i + 1, and its x label is that day number as text.
     */
    private void setupChart1(float[] cals) {
        // 几月就有多少天 每天的热量数
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < cals.length; i++) {
            yVals1.add(new BarEntry(cals[i], i));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < cals.length; i++) {
            xVals.add((i + 1) + "");
        }
        BarDataSet set1 = new BarDataSet(yVals1, "按月统计");
        set1.setBarSpacePercent(35f);
        set1.setColor(Color.rgb(255, 110, 113));
        set1.setValueFormatter(new LargeValueFormatter());
        set1.setValueTextSize(10);
        set1.setDrawValues(false);

        // The viewport is stretched horizontally by days / 15, so about fifteen bars fit on
        // screen: a 31-day month scales by about 2.07 and the rest is reached by dragging.
        Matrix matrix = new Matrix();
        float ratio = yVals1.size() / (15f);
        matrix.postScale(ratio, 1);
        chart1.getViewPortHandler().refresh(matrix, chart1, false);
        // 动画
        chart1.animateY(800);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);

        chart1.setData(data);
        chart1.invalidate();
    }

    /**
     * Builds a three-slice pie of calories per meal; the values are hidden, so only the slice
     * sizes and the legend labels show.
     */
    private void setupChart2(float[] bfLunchDinCalories) {
        // 饼图
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < bfLunchDinCalories.length; i++) {
            yVals1.add(new Entry(bfLunchDinCalories[i], i));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < bfLunchDinCalories.length; i++) {
            // The modulo keeps the index inside labelIds; with three meals it maps 0, 1, 2 to
            // breakfast, lunch and dinner.
            xVals.add(getResources().getString(labelIds[i % labelIds.length]));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);

        chart2.setData(data);
        // Passing null clears any highlight left over from the previous month's data.
        chart2.highlightValues(null);
        chart2.setCenterText(generateCenterSpannableText("能量比"));
        chart2.invalidate();
    }

    /**
     * Same layout as setupChart2 but with meal weights in grams instead of calories.
     */
    private void setupChart3(float[] bfLunchDinGrams) {
        // 重量比
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < bfLunchDinGrams.length; i++) {
            yVals1.add(new Entry(bfLunchDinGrams[i], i));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < bfLunchDinGrams.length; i++) {
            xVals.add(getResources().getString(labelIds[i % labelIds.length]));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        PieData data = new PieData(xVals, dataSet);

        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);

        chart3.setData(data);
        chart3.highlightValues(null);
        chart3.setCenterText(generateCenterSpannableText("重量比"));
        chart3.invalidate();
    }

    /**
     * The 1.2x span starts right after the newline, so only the postfix line is enlarged and the
     * shared first line keeps the default size.
     */
    private SpannableString generateCenterSpannableText(String postfix) {
        String text = "三餐" + "\n" + postfix;
        String textSmall = "三餐" + "\n";
        SpannableString s = new SpannableString(text);
        s.setSpan(new RelativeSizeSpan(1.2f), textSmall.length(), text.length(), 0);
        return s;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu is inflated only while this fragment is visible, so a hidden fragment
        // adds no share item.
        if (isVisible())
            inflater.inflate(R.menu.share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean flag = false;

        // Passes the activity's root decor view to ShareUtils together with the context.
        if (id == R.id.action_share) {
            flag = true;
            View contentView = getActivity().getWindow().getDecorView().getRootView();
            ShareUtils.share(context, contentView);
        }

        // Items other than share are left to the superclass; returning true marks the share item
        // as handled.
        if (!flag) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Opens only when the popup exists and is not already showing, so repeated taps do not stack
     * windows.
     */
    protected void showYearMonthWindow() { // 年月列表

        if (yearMonthWindow != null && !yearMonthWindow.isShowing()) {
            int[] location = new int[2];
            ivCalendar.getLocationOnScreen(location);
            int widthPopup = ViewUtils.dip2px(context, 120f);
            // The popup's right edge lands half an icon width past the icon's right edge: with a
            // 360 px popup and a 96 px icon, offsetX is -360 + 144 = -216.
            int offsetX = 0 - widthPopup + ivCalendar.getWidth() * 3 / 2;
            int offsetY = 0;
            yearMonthWindow.showAsDropDown(ivCalendar, offsetX, offsetY);
            // The activity window is dimmed while the popup shows; the dismiss listener set in
            // initYearMonthWindow restores full opacity.
            backgroundAlpha(0.67f);
        }
    }

    private void hideYearMonthWindow() {
        if (yearMonthWindow != null && yearMonthWindow.isShowing()) {
            yearMonthWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here fires the dismiss listener, which also resets the window alpha before
        // the fragment goes away.
        hideYearMonthWindow();
        super.onDestroy();
    }

    private void initYearMonthWindow() {

        View view = LayoutInflater.from(context).inflate(R.layout.popup_year_month2, null);

        ListView lv = (ListView) view.findViewById(R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the reload so the window is undimmed while the new
                // month loads.
                hideYearMonthWindow();
                SelectedMonthModel model = (SelectedMonthModel) yearMonthAdapter.getItem(position);
                loadData(model.getYear(), model.getMonth());
            }
        });

        // The list is built once, when the view is created, so it always counts back from the
        // month shown at that time.
        int selYear = this.year;
        int selMonth = this.month;
        menuItems = new ArrayList<SelectedMonthModel>();
        // Walks back twelve months, newest first, wrapping January to December of the previous
        // year: starting at month 2 gives 2, 1, 12, 11 and so on.
        for (int i = 0; i < 12; i++) { // 最近12个月
            menuItems.add(new SelectedMonthModel(1, selYear, selMonth));
            if (selMonth <= 1) {
                selMonth = 12;
                selYear -= 1;
            } else {
                selMonth -= 1;
            }
        }

        yearMonthAdapter = new YearMonthAdapter(context);
        yearMonthAdapter.setWhiteBg(true);
        yearMonthAdapter.setItems(menuItems);
        lv.setAdapter(yearMonthAdapter);

        int mWidth = ViewUtils.dip2px(context, 120f);
        int mHeight = ViewUtils.dip2px(context, 240f);
        // The window is focusable, so it takes touch and key input until it is dismissed.
        yearMonthWindow = new PopupWindow(view, mWidth, mHeight, true);

        yearMonthWindow.setOutsideTouchable(true);
        yearMonthWindow.setFocusable(true);
        // A background drawable is set so that touches outside the window dismiss it on older
        // platform versions as well.
        yearMonthWindow.setBackgroundDrawable(new BitmapDrawable());
        yearMonthWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Needs an attached activity; the alpha applies to the whole activity window, not just
        // this fragment's view.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Produces the amount text, a newline and a fixed label; the amount part is drawn at twice the
     * normal size.
     */
    private SpannableString formatSalt(String saltAmount) {
        String saltAmountTag = "盐总摄入量";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(saltAmount);
        stringBuilder.append("\n");
        stringBuilder.append(saltAmountTag);
        SpannableString spannableString = new SpannableString(stringBuilder);
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, saltAmount.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), saltAmount.length(), stringBuilder.length() - saltAmountTag.length(), 0);

        return spannableString;
    }

    /**
     * Same layout as formatSalt, with the oil label in place of the salt label.
     */
    private SpannableString formatOil(String oilAmount) {
        String oilAmountTag = "油总摄入量";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(oilAmount);
        stringBuilder.append("\n");
        stringBuilder.append(oilAmountTag);
        SpannableString spannableString = new SpannableString(stringBuilder);
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, oilAmount.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), oilAmount.length(), stringBuilder.length() - oilAmountTag.length(), 0);

        return spannableString;
    }

    /**
     * Reads the bundled asset line by line and joins the lines without separators; any error is
     * printed and null is returned instead.
     */
    private String getSaltList() {
        // try-with-resources closes the asset stream whether reading succeeds or throws.
        try (InputStream in = getResources().getAssets().open("salt_list.json")) {
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            String results = "";
            while ((line = reader.readLine()) != null) {
                results += line;
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same reading scheme as getSaltList, applied to the oil asset.
     */
    private String getOilList() {
        try (InputStream in = getResources().getAssets().open("oil_list.json")) {
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            String results = "";
            while ((line = reader.readLine()) != null) {
                results += line;
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
