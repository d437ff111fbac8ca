/*
 * Records one body-composition reading (weight, BMI, body fat, visceral fat, muscle, bone mineral,
 * body water, basal metabolism) with its date and time, sends it to the server and stores it
 * locally. The int extra "measure_type" chooses the mode. When it is 1, the values come from the
 * launching intent, every field is filled and locked, and the reading is submitted at once from
 * initData. Otherwise the user types the values, BMI follows the weight field, and a title action
 * submits. submit validates and builds the record, submitToService posts it, and submitToDb saves
 * it and broadcasts it.
 */
package com.galrarel.kys.monitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.PickerUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.monitor.MBodyFatDaoHelper;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.BodyFat;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.ui.widget.DividingRule;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.FormUtils;
import com.galrarel.kys.utils.KysUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BodyFatManualActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.rule)
    private DividingRule rule;
    @InjectView(R.id.ll_date)
    private LinearLayout llDate;
    @InjectView(R.id.iv_date)
    private ImageView ivDate;
    @InjectView(R.id.tv_date)
    private TextView tvDate;
    @InjectView(R.id.ll_time)
    private LinearLayout llTime;
    @InjectView(R.id.iv_time)
    private ImageView ivTime;
    @InjectView(R.id.tv_time)
    private TextView tvTime;
    @InjectView(R.id.ll_weight)
    private LinearLayout llWeight;
    @InjectView(R.id.et_weight)
    private EditText etWeight;
    @InjectView(R.id.ll_bmi)
    private LinearLayout llBmi;
    @InjectView(R.id.et_bmi)
    private EditText etBmi;
    @InjectView(R.id.ll_body_fat)
    private LinearLayout llBodyFat;
    @InjectView(R.id.et_body_fat)
    private EditText etBodyFat;
    @InjectView(R.id.ll_viscus)
    private LinearLayout llViscus;
    @InjectView(R.id.et_viscus)
    private EditText etViscus;
    @InjectView(R.id.ll_muscle)
    private LinearLayout llMuscle;
    @InjectView(R.id.et_muscle)
    private EditText etMuscle;
    @InjectView(R.id.ll_bone_mineral)
    private LinearLayout llBoneMineral;
    @InjectView(R.id.et_bone_mineral)
    private EditText etBoneMineral;
    @InjectView(R.id.ll_body_water)
    private LinearLayout llBodyWater;
    @InjectView(R.id.et_body_water)
    private EditText etBodyWater;
    @InjectView(R.id.ll_metabolize)
    private LinearLayout llMetabolize;
    @InjectView(R.id.et_metabolize)
    private EditText etMetabolize;

    /**
     * Only 1 is ever tested for; any other value, including the default 0 when the extra is
     * absent, gives the editable manual flow.
     */
    private int measureType;//测量方式

    /**
     * Readings passed in by the launcher; they are read only when measureType is 1 and default to
     * 0 when an extra is missing.
     */
    private float weight;
    private float fat;
    private float bone;
    private float muscle;
    private float viscusFat;
    private float water;
    private float kcal;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_fat_manual);
        // Injection fills the @InjectView fields, so it must run before initView touches any of
        // them.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        measureType = intent.getIntExtra("measure_type", 0);
        weight = intent.getFloatExtra("weight", 0);
        fat = intent.getFloatExtra("fat", 0);
        bone = intent.getFloatExtra("bone", 0);
        muscle = intent.getFloatExtra("muscle", 0);
        viscusFat = intent.getFloatExtra("viscusFat", 0);
        water = intent.getFloatExtra("water", 0);
        kcal = intent.getFloatExtra("kcal", 0);
    }

    /**
     * 初始化界面内容
     */
    private void initView() {
        initTitle();

        // The four colours pair by position with the four bands added below, from the lowest band
        // to the highest.
        List<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.rule_bar0));
        colors.add(getResources().getColor(R.color.rule_bar1));
        colors.add(getResources().getColor(R.color.rule_bar2));
        colors.add(getResources().getColor(R.color.rule_bar3));
        rule.setColors(colors);

        // BMI bands are 0–18.5, 18.5–24, 24–28 and 28–40; a BMI of 22.5 lands in the second band.
        List<DividingRule.RangeInfo> rangeInfoList = new ArrayList<>();
        rangeInfoList.add(new DividingRule.RangeInfo("偏瘦")
                .addRange(new DividingRule.RangeValue(0, 18.5f)));
        rangeInfoList.add(new DividingRule.RangeInfo("正常")
                .addRange(new DividingRule.RangeValue(18.5f, 24)));
        rangeInfoList.add(new DividingRule.RangeInfo("过重")
                .addRange(new DividingRule.RangeValue(24, 28)));
        rangeInfoList.add(new DividingRule.RangeInfo("肥胖")
                .addRange(new DividingRule.RangeValue(28, 40)));
        rule.setRangeInfoList(rangeInfoList);
        // -1 lies below every band, and the code uses it as "no value" whenever the weight is
        // missing or cannot be parsed.
        rule.setValue(-1);

        if (measureType == 1) {
            tvDate.setText(DateUtils.getYYYY_MM_DD());
            tvTime.setText(DateUtils.getHH_MM());
            // Locale.US keeps a dot as the decimal mark, which Float.valueOf in submit needs; 65.5
            // becomes "65.50".
            etWeight.setText(String.format(Locale.US, "%1$.2f", weight));
            etWeight.setEnabled(false);
            // BMI is derived from the passed weight and the stored user height, and the same
            // number moves the rule marker.
            float bmi = KysUtils.calBmi(weight, UserInfo.getHeight(context));
            etBmi.setText(String.format(Locale.US, "%1$.2f", bmi));
            rule.setValue(bmi);
            etBmi.setEnabled(false);
            etBodyFat.setText(String.format(Locale.US, "%1$.2f", fat));
            etBodyFat.setEnabled(false);
            // A negative bone or muscle reading is shown as 0.00, so it reaches validation as
            // zero.
            etBoneMineral.setText(String.format(Locale.US, "%1$.2f", bone > 0 ? bone : 0));
            etBoneMineral.setEnabled(false);
            etMuscle.setText(String.format(Locale.US, "%1$.2f", muscle > 0 ? muscle : 0));
            etMuscle.setEnabled(false);
            etViscus.setText(String.format(Locale.US, "%1$.2f", viscusFat));
            etViscus.setEnabled(false);
            etBodyWater.setText(String.format(Locale.US, "%1$.2f", water));
            etBodyWater.setEnabled(false);
            // Basal metabolism is computed from the profile's age, gender and height with the
            // passed weight, then shown with no decimals, so 1450.6 becomes "1451".
            float basicKcal = KysUtils.calBasalMetabolism(UserInfo.getAge(context),
                    UserInfo.getGender(context), UserInfo.getHeight(context), weight);
            etMetabolize.setText(String.format(Locale.US, "%1$.0f", basicKcal));
            etMetabolize.setEnabled(false);
            // Automatic mode returns before the listeners below are attached, so date, time and
            // values cannot be changed there.
            return;
        }

        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strWeight = editable.toString();
                if (!TextUtils.isEmpty(strWeight)) {
                    float inputWeight;
                    try {
                        inputWeight = Float.valueOf(strWeight);
                    } catch (NumberFormatException e) {
                        rule.setValue(-1);
                        return;
                    }
                    float bmi = KysUtils.calBmi(inputWeight, UserInfo.getHeight(context));
                    etBmi.setText(String.format(Locale.US, "%1$.2f", bmi));
                    rule.setValue(bmi);
                } else {
                    rule.setValue(-1);
                }
            }
        });

        // In manual mode BMI is never typed; it only changes through the weight watcher above.
        etBmi.setEnabled(false);
        etBmi.setHint("");

        // The date and time rows open their pickers through onClick.
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);

        llWeight.setOnClickListener(this);
        llBmi.setOnClickListener(this);
        llBodyFat.setOnClickListener(this);
        llViscus.setOnClickListener(this);
        llMuscle.setOnClickListener(this);
        llBoneMineral.setOnClickListener(this);
        llBodyWater.setOnClickListener(this);
        llMetabolize.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        // Automatic mode gets no submit action in the title because initData submits on its own.
        if (measureType == 1) {
            showTitle(R.string.title_body_fat, true);
        } else {
            showTitle(R.string.title_body_fat_manual, true);
            showAction("提交", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }
    }

    private void initData() {
        // In automatic mode the reading is sent without any user action as soon as the screen
        // opens.
        if (measureType == 1) {
            submit();
        }
    }

    /**
     * Checks run in screen order and stop at the first failure with its own toast, so at most one
     * message shows per attempt. BMI is read without a check of its own because it is derived from
     * the weight.
     */
    private void submit() {
        String date = tvDate.getText().toString();
        if (TextUtils.isEmpty(date)) {
            ToastUtils.showToast(context, R.string.toast_input_date);
            return;
        }
        String time = tvTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.showToast(context, R.string.toast_input_time);
            return;
        }
        String weight = etWeight.getText().toString();
        if (!KysUtils.isValidWeightValue(weight)) {
            ToastUtils.showToast(context, R.string.toast_input_weight);
            return;
        }
        String bmi = etBmi.getText().toString();
        String bodyFat = etBodyFat.getText().toString();
        if (!KysUtils.isValidFatValue(bodyFat)) {
            ToastUtils.showToast(context, R.string.toast_input_fat);
            return;
        }
        String viscusFat = etViscus.getText().toString();
        if (!KysUtils.isValidViscusValue(viscusFat)) {
            ToastUtils.showToast(context, R.string.toast_input_viscus);
            return;
        }
        String muscle = etMuscle.getText().toString();
        if (!KysUtils.isValidMuscleValue(muscle)) {
            ToastUtils.showToast(context, R.string.toast_input_muscle);
            return;
        }
        String bone = etBoneMineral.getText().toString();
        if (!KysUtils.isValidBoneValue(bone)) {
            ToastUtils.showToast(context, R.string.toast_input_bone);
            return;
        }
        String water = etBodyWater.getText().toString();
        if (!KysUtils.isValidWaterValue(water)) {
            ToastUtils.showToast(context, R.string.toast_input_water);
            return;
        }
        String kcal = etMetabolize.getText().toString();
        if (!KysUtils.isValidMetabolizeValue(kcal)) {
            ToastUtils.showToast(context, R.string.toast_input_metabolize);
            return;
        }

        // Picker output such as "09:05" becomes "09:05:00" after the date, the full form that
        // stringToDate is given here and in onClick.
        String dateTime = date + " " + time + ":00";

        // A moment later than the current time is refused, so no reading is stored for the future.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.stringToDate(dateTime));
        if (calendar.after(Calendar.getInstance())) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }
        BodyFat item = new BodyFat();
        // Values are parsed back from the field text in both modes, which is why they were written
        // with a dot decimal.
        item.setDate(date + " " + time + ":00");
        item.setWeight(Float.valueOf(weight));
        item.setBmi(Float.valueOf(bmi));
        item.setBody_fat(Float.valueOf(bodyFat));
        item.setVisceral_fat(Float.valueOf(viscusFat));
        item.setMuscle(Float.valueOf(muscle));
        item.setBone_Mineral(Float.valueOf(bone));
        item.setBody_water(Float.valueOf(water));
        item.setBasal_metabolism(Float.valueOf(kcal));
        item.setType(0);

        submitToService(item, date);
    }

    /**
     * The form built from the user id and the record is sent on the IO scheduler, and its result
     * comes back on the main thread, where the dialog and toasts can be touched. addSubscribe
     * hands the subscription to the base class.
     */
    private void submitToService(final BodyFat item, final String date) {
        showProgressDialog();
        addSubscribe(MyApi.service()
                .setBodyData(FormUtils.createBodyForm(UserInfo.getUid(context), item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        hideProgressDialog();
                        // On success both modes store the reading locally. Manual mode then closes
                        // the screen; automatic mode stays open and only logs.
                        if (model.isSuccess()) {
                            ToastUtils.showToast(context, R.string.toast_submit_data_success);
                            submitToDb(item, date);
                            if (measureType == 1) {
                                LogUtils.i("measureType=" + measureType);
                            } else {
                                finish();
                            }
                        } else {
                            // After a failure reported by the server, the reading is stored
                            // locally only in automatic mode, so a device reading is kept. A
                            // manual entry stays on screen to be submitted again, and the response
                            // code goes to ApiPlugins.handleError.
                            ToastUtils.showToast(context, model.getM());
                            if (measureType == 1) {
                                submitToDb(item, date);
                            }
                            ApiPlugins.handleError(context, model.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors follow the same rule: automatic readings are kept locally
                        // and manual ones are not.
                        hideProgressDialog();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        if (measureType == 1) {
                            submitToDb(item, date);
                        }
                    }
                }));
    }

    /**
     * Saves the reading, then writes the latest-date record under the fixed id 2 with this
     * reading's date, and posts an AddItemEvent carrying 2 and the plain date so that listeners
     * can refresh.
     */
    private void submitToDb(BodyFat item, String date) {
        MBodyFatDaoHelper.getInstance().addData(item);
        LatestBean latestBean = new LatestBean();
        latestBean.setId(2L);
        latestBean.setLatest_date(item.getDate());
        MLatestDaoHelper.getInstance().addData(latestBean);

        EventBus.getDefault().post(new AddItemEvent(2, date));
    }

    @Override
    public void onClick(View view) {
        String date;
        switch (view.getId()) {
            case R.id.ll_date:
            case R.id.iv_date:
                date = tvDate.getText().toString();
                // An empty date field opens the picker on the current date; otherwise " 00:00:00"
                // is appended to reach the full format that stringToDate reads.
                Date pickedDate = DateUtils.stringToDate(TextUtils.isEmpty(date)
                        ? DateUtils.now() : (date + " 00:00:00"));
                showDatePickerDialog(DateUtils.getYear(pickedDate),
                        DateUtils.getMonth(pickedDate), DateUtils.getDay(pickedDate));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
            default:
                break;
        }
    }

    private void showDatePickerDialog(int pickedYear, int pickedMonth, int pickedDay) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) view
                .findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker,
                new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        // DatePicker months are zero-based, so the one-based month passed in is lowered by one
        // here and raised again when it is read back.
        datePicker.init(pickedYear, pickedMonth - 1, pickedDay, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        // Zero-padding builds the yyyy-MM-dd text that submit expects; month 3 and
                        // day 7 give "-03-07" after the year.
                        String dateStr = year
                                + String.format("-%02d", month)
                                + String.format("-%02d", day);
                        tvDate.setText(dateStr);
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_timepicer, null);
        final TimePicker timePicker = (TimePicker) view
                .findViewById(R.id.time_picker);
        // The 24-hour view keeps hours within 0–23, matching the HH:mm text written below.
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker,
                new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        // For example, 9 and 5 become "09:05", to which submit appends ":00".
                        tvTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                });
        builder.show();
    }
}
