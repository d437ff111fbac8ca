/*
 * Shows one day's food intake: a nutrient pie chart, intake and exercise kcal bars, and the food
 * list of one chosen meal. The date starts at today and can be changed from the date menu, which
 * rejects future days. A valid date change, or a return from FoodListActivity with a new meal id,
 * calls loadData. loadData queries the server for that date and stores the reply in mealModel.
 * setupViews then redraws the views from mealModel and mealType, so switching meal tabs only
 * redraws and sends no new request.
 */
package com.galrarel.kys.diet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.PickerUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.MealModel;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.KysUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DietDailyFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private ScrollView svRoot;
    private ImageView ivCover;
    private TextView tvDate;
    private PieChart chart;
    private LinearLayout llKcalBar;
    private ProgressBar pbMealKcal;
    private TextView tvTotalKcal;
    private ProgressBar pbSportKcal;
    private TextView tvSportKcal;
    private RadioGroup rgTab;
    private RadioButton rbBreakfast;
    private RadioButton rbLunch;
    private RadioButton rbDinner;
    private RadioButton rbSupper;
    private TextView tvIntake;
    private TextView tvTotalKcalOfMeal;
    private ImageView ivIntakeEdit;
    private LinearLayout llFoodList;
    private MyListView lvFoodList;

    /**
     * These are the date fields being shown and loaded. month runs from 1 to 12 and is converted
     * to the 0-based DatePicker month only inside showDatePickerDialog.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Holds the last successful server reply. It stays null until the first load succeeds, and
     * both setupViews and onClick check for that.
     */
    private MealModel mealModel;
    private FoodListAdapter foodListAdapter;
    /**
     * Values 1 to 4 mean breakfast, lunch, dinner and supper, as set in onCheckedChanged. It
     * starts at breakfast to match the button checked in initView.
     */
    private int mealType = 1;

    public static DietDailyFragment newInstance() {
        DietDailyFragment fragment = new DietDailyFragment();
        return fragment;
    }

    public DietDailyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diet_daily, container, false);
        // initBase must run before initView, because initView shows the date fields through
        // setupDate.
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();
    }

    private void initView(View view) {
        initTitle();

        svRoot = (ScrollView) view.findViewById(R.id.sv_root);
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        chart = (PieChart) view.findViewById(R.id.chart);
        llKcalBar = (LinearLayout) view.findViewById(R.id.ll_kcal_bar);
        pbMealKcal = (ProgressBar) view.findViewById(R.id.pb_meal_kcal);
        tvTotalKcal = (TextView) view.findViewById(R.id.tv_total_kcal);
        pbSportKcal = (ProgressBar) view.findViewById(R.id.pb_sport_kcal);
        tvSportKcal = (TextView) view.findViewById(R.id.tv_sport_kcal);
        rgTab = (RadioGroup) view.findViewById(R.id.rg_tab);
        rbBreakfast = (RadioButton) view.findViewById(R.id.rb_breakfast);
        rbLunch = (RadioButton) view.findViewById(R.id.rb_lunch);
        rbDinner = (RadioButton) view.findViewById(R.id.rb_dinner);
        rbSupper = (RadioButton) view.findViewById(R.id.rb_supper);
        tvIntake = (TextView) view.findViewById(R.id.tv_intake);
        tvTotalKcalOfMeal = (TextView) view.findViewById(R.id.tv_total_kcal_of_meal);
        ivIntakeEdit = (ImageView) view.findViewById(R.id.iv_intake_edit);
        llFoodList = (LinearLayout) view.findViewById(R.id.ll_food_list);
        lvFoodList = (MyListView) view.findViewById(R.id.lv_food_list);

        initChart();

        setupDate(year, month, day);
        rgTab.setOnCheckedChangeListener(this);
        // mealType is already 1 here, so this check only sets the meal label text and does not
        // call setupViews.
        rgTab.check(R.id.rb_breakfast);
        ivIntakeEdit.setOnClickListener(this);
        // The adapter is created before any load can finish, so setupViews always has an adapter
        // to hand meals to.
        foodListAdapter = new FoodListAdapter(context);
        lvFoodList.setAdapter(foodListAdapter);
    }

    private void initTitle() {
        setHasOptionsMenu(true);
    }

    private void initChart() {
        chart.setUsePercentValues(false);
        chart.setDescription("");
        // These are the left, top, right and bottom extra offsets around the pie.
        chart.setExtraOffsets(5, 10, 5, 5);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);
        chart.setDrawCenterText(true);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(false);
        // Taps do not highlight slices and rotation is off, so the chart is for display only.
        chart.setHighlightPerTapEnabled(false);
        chart.setDrawSliceText(false);// 扇形上的文字隐藏
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setEnabled(true);// 数据标签
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst && !isLoading()) {
            loadData();// 数据加载
            svRoot.smoothScrollTo(0, 0);
        }
    }

    private void loadData() {
        showLoading();
        // The year is zero padded to four digits and the month and day to two, joined by hyphens.
        // The same text is sent to the editor in onClick.
        String date = String.format("%1$04d-%2$02d-%3$02d", year, month, day);
        // The request runs on the IO scheduler and both callbacks run on the main thread, because
        // they touch views. The subscription is handed to addSubscribe.
        addSubscribe(MyApi.service().mealQuery(date)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<MealModel>>() {
                    @Override
                    public void accept(BaseModel<MealModel> model) throws Exception {
                        // Both outcomes end the loading state first, so a failure never leaves the
                        // loading view showing.
                        showContent();
                        if (model.isSuccess()) {
                            mealModel = model.getD();
                            setupViews();
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            ApiPlugins.handleError(context, model.getC());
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

    private void setupViews() {// 每次回调后重新设置所有的控件值
        // When called before any successful load, for example from a meal tab change, there is
        // nothing to draw.
        if (mealModel == null) return;
        // When hasAdd is true, the cover image is hidden and the pie is rebuilt from four nutrient
        // values, each slice sized by its share of their sum. Otherwise the cover image is shown
        // and the date label gets the other background.
        if (mealModel.hasAdd()) {
            List<Nutrient> nutrients = new ArrayList<>();
            nutrients.add(new Nutrient("碳水化合物", mealModel.getWater()));
            nutrients.add(new Nutrient("脂肪", mealModel.getFat()));
            nutrients.add(new Nutrient("蛋白质", mealModel.getProtein()));
            nutrients.add(new Nutrient("其他", mealModel.getOther()));
            setupPicChart(nutrients);

            ivCover.setVisibility(View.GONE);
            tvDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_half_circle_lef_15dp_2));
        } else {
            ivCover.setVisibility(View.VISIBLE);
            tvDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_half_circle_lef_15dp_1));
        }
        // The daily standard, computed from the user's age, gender, height and weight, is the
        // maximum of both bars, so intake and exercise share one scale.
        float standardKcal = KysUtils.calDailyStandardKcal(
                UserInfo.getAge(context),
                UserInfo.getGender(context),
                UserInfo.getHeight(context),
                UserInfo.getWeight(context));
        pbMealKcal.setMax((int) standardKcal);
        // Progress takes whole kcal by truncation, while the text rounds with %.0f. For example,
        // 1499.6 kcal sets progress to 1499 and shows 1500Kcal.
        pbMealKcal.setProgress((int) mealModel.getCalIn());// 摄入的
        tvTotalKcal.setText(String.format(Locale.getDefault(), "%1$.0fKcal", mealModel.getCalIn()));

        pbSportKcal.setMax((int) standardKcal);//  摄入
        pbSportKcal.setProgress((int) mealModel.getCalOut());// 消耗的
        tvSportKcal.setText(String.format(Locale.getDefault(), "%1$.0fKcal", mealModel.getCalOut()));

        double totalKcal = 0d;
        // Only the meals of the selected type are listed and summed.
        List<MealModel.MealBean> meals = mealModel.getMeals(mealType);
        if (meals != null && meals.size() != 0) {
            llFoodList.setVisibility(View.VISIBLE);
            for (MealModel.MealBean e : meals) {
                totalKcal += e.getTotalKcal();
            }
            // 进行适配器的重新设置
            foodListAdapter.setItems(meals);
        } else {
            llFoodList.setVisibility(View.GONE);
        }
        // The sum shows two decimals. For example, foods of 120.5 and 80 kcal give 200.50Kcal, and
        // an empty meal shows 0.00Kcal.
        tvTotalKcalOfMeal.setText(String.format("合计:%1$.2fKcal", totalKcal));
    }

    private void setupPicChart(List<Nutrient> nutrients) {
        // Each value becomes an entry whose x index i matches the label at the same index in
        // xVals, so each name lines up with its slice.
        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < nutrients.size(); i++) {
            yVals1.add(new Entry(nutrients.get(i).getPercent(), i));
        }

        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < nutrients.size(); i++) {
            xVals.add(nutrients.get(i).getName());
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // Both values and slice text are hidden, so the legend on the left is the only place that
        // names the slices.
        data.setDrawValues(false);// 扇形上的值隐藏
        chart.setData(data);
        // undo all highlights
        chart.highlightValues(null);
        chart.setCenterText(generateCenterSpannableText());
        chart.invalidate();
    }

    private SpannableString generateCenterSpannableText() {
        String header = getResources().getString(R.string.text_three_nutrient) + "\n";
        String text = header + getResources().getString(R.string.text_three_nutrient_rate);

        SpannableString s = new SpannableString(text);
        // The header line, including its newline, is drawn 1.2 times larger, and the rest of the
        // text is grey.
        s.setSpan(new RelativeSizeSpan(1.2f), 0, header.length(), 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), header.length(), text.length(), 0);
        return s;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The pager keeps the other pages' fragments attached, so the date menu is added only
        // while this fragment is visible.
        if (isVisible()) {
            inflater.inflate(R.menu.date, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandler = false;
        switch (item.getItemId()) {
            case R.id.action_date:
                showDatePickerDialog(year, month, day);
                isHandler = true;
                break;
        }
        // Any other item falls back to the default handling.
        if (!isHandler) {
            isHandler = super.onOptionsItemSelected(item);
        }
        return isHandler;
    }

    private void showDatePickerDialog(int year, int month, int day) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // 设置分割线的颜色
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        // The listener argument is null because the picked date is read only when the positive
        // button is pressed.
        datePicker.init(year, month - 1, day,
                null // 月份默认从0开始
        );

        AlertDialog.Builder alterDialog = new AlertDialog.Builder(context);
        alterDialog.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;// 得到的月份要加1
                        int day = datePicker.getDayOfMonth();
                        Calendar calendar = Calendar.getInstance();// 这个是被选中的
                        Calendar nowCalendar = Calendar.getInstance();
                        nowCalendar.setTime(new Date());
                        // The picked day is parsed at 00:00:00 and compared with the current
                        // moment. Today always passes, because its midnight is not after now.
                        // Tomorrow's midnight is after now, so it is rejected with a toast and the
                        // date stays unchanged.
                        calendar.setTime(DateUtils.stringToDate(String.format("%1$04d-%2$02d-%3$02d 00:00:00", year, month, day)));
                        if (calendar.after(nowCalendar)) {
                            ToastUtils.showToast(context, "不能选择未来日期");
                            return;
                        }
                        // A valid date is stored, shown and loaded at once, without waiting for
                        // the first-visibility rule in onUserVisible.
                        setupDate(year, month, day);
                        loadData();
                        svRoot.smoothScrollTo(0, 0);
                    }
                });
        alterDialog.show();
    }

    private void setupDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // The month and day are zero padded, and the year is appended as it is.
        String date = year + String.format("-%02d", month) + String.format("-%02d", day);
        tvDate.setText(date);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The value starts from the current type, so an unknown id leaves it unchanged.
        int nowMealType = mealType;
        switch (checkedId) {
            case R.id.rb_breakfast:
                tvIntake.setText(R.string.text_breakfast);
                nowMealType = 1;
                break;
            case R.id.rb_lunch:
                tvIntake.setText(R.string.text_lunch);
                nowMealType = 2;
                break;
            case R.id.rb_dinner:
                tvIntake.setText(R.string.text_dinner);
                nowMealType = 3;
                break;
            case R.id.rb_supper:
                tvIntake.setText(R.string.text_supper);
                nowMealType = 4;
                break;
        }
        // Views are redrawn only on a real change of meal type. They come from the stored
        // mealModel, and no request is sent.
        if (mealType != nowMealType) {
            mealType = nowMealType;
            setupViews();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_intake_edit:
                Intent intent = new Intent(context, FoodListActivity.class);
                intent.putExtra("meal_type", mealType);
                // The meals of this type are sent only when there are any. The editor gets no
                // meals extra for an empty meal or before the first load.
                List<MealModel.MealBean> meals = mealModel != null ? mealModel.getMeals(mealType) : null;
                if (meals != null && meals.size() != 0) {
                    intent.putExtra("meals", (Serializable) meals);
                }
                intent.putExtra("date", String.format("%1$04d-%2$02d-%3$02d", year, month, day));
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing meal_id reads as 0, so only a positive id, reported when a food is added,
            // triggers a reload.
            int id = data.getIntExtra("meal_id", 0);
            LogUtils.i("meal id=" + id);
            if (id > 0) {// 新增食物
                loadData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
    }

    /**
     * Holds a label and a value for one pie slice. The value is plotted as given and is not
     * normalised here.
     */
    private static class Nutrient {
        private String name;
        private float percent;

        public Nutrient(String name, float percent) {
            this.name = name;
            this.percent = percent;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPercent() {
            return percent;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }
    }

}
