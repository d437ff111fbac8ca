/*
 * Records one blood-glucose reading and shows where it falls on a coloured rule for the chosen
 * measuring category. The reading is either typed in by the user or passed in through the intent's
 * "value" extra. initBase decides the mode, setRule loads the category's bands into the rule, and
 * initView sets up either a fixed display or an editable form. submit validates the date, time,
 * category and value, then submitToService sends the reading to the server. On success, and in
 * measured mode also on failure, submitToDb stores it locally; an AddItemEvent is posted only on
 * success.
 */
package com.galrarel.kys.monitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.galrarel.kys.db.monitor.MBloodGlucoseDaoHelper;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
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

import org.greenrobot.eventbus.EventBus;

public class BloodGlucoseManualActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Measuring category: 0 while none is chosen, 1 to 5 after one is. It selects the band set in
     * setRule and is sent with the reading.
     */
    private int type;
    /**
     * 1 when a positive reading arrived in the intent (measured mode), 0 for manual entry. It
     * decides the title, which listeners are set, and whether submit runs at once.
     */
    private int measureType;
    /**
     * Reading passed in through the intent, 0 when the extra is absent.
     */
    private float value;

    @InjectView(R.id.tv_date)
    private TextView tvDate;

    @InjectView(R.id.tv_time)
    private TextView tvTime;

    @InjectView(R.id.et_blood_glucose)
    private EditText etBloodGlucose;

    @InjectView(R.id.tv_blood_glucose_type)
    private TextView tvBloodGlucoseType;

    @InjectView(R.id.rule)
    private DividingRule rule;

    @InjectView(R.id.ll_date)
    private LinearLayout llDate;
    @InjectView(R.id.ll_time)
    private LinearLayout llTime;

    @InjectView(R.id.ll_blood_glucose)
    private LinearLayout llBloodGlucose;

    @InjectView(R.id.ll_blood_glucose_type)
    private LinearLayout llBloodGlucoseType;

    /**
     * Category labels in the order of type values 1 to 5: index 0 is fasting and the rest are
     * times after a meal. showMeasureTypeDialog maps index i to type i + 1.
     */
    final String items[] = new String[]{"空腹血糖", "餐后半小时", "餐后1小时", "餐后2小时", "餐后3小时"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_glucose_manual);
        Injector.get(this).inject();
        // initBase must run before setRule and initView because both read type and measureType.
        initBase(savedInstanceState);
        // With type 0 the switch in setRule adds no bands, so the rule starts with an empty list
        // until a category is picked.
        setRule(type);
        initView();
        initData();
    }

    private void initBase(Bundle savedInstanceState) {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        if (savedInstanceState != null) {
            // A saved value overrides the intent extra, so a category chosen in the dialog
            // survives the activity being recreated.
            type = savedInstanceState.getInt("type", 0);
        }
        value = intent.getFloatExtra("value", 0);
        // Any positive value turns on measured mode; a missing or zero extra means manual entry.
        measureType = value > 0 ? 1 : 0;
        LogUtils.i("type=" + type + ", value" + value);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        type = savedInstanceState.getInt("type", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen category; initBase and onRestoreInstanceState read it back under the
        // same key.
        outState.putInt("type", type);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The persistable variant writes the same key, so both save paths restore alike.
        outState.putInt("type", type);
    }

    private void initView() {
        initTitle();
        List<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.rule_bar0));
        colors.add(getResources().getColor(R.color.rule_bar1));
        colors.add(getResources().getColor(R.color.rule_bar2));
        colors.add(getResources().getColor(R.color.rule_bar3));
        rule.setColors(colors);

        // In measured mode the reading is fixed: the field is disabled and none of the rows get
        // click listeners; date and time are those of measuring.
        if (measureType == 1) {
            tvDate.setText(DateUtils.getYYYY_MM_DD());
            tvTime.setText(DateUtils.getHH_MM());
            etBloodGlucose.setText(value + "");
            etBloodGlucose.setEnabled(false);
            rule.setValue(value);
        } else {
            llDate.setOnClickListener(this);
            llTime.setOnClickListener(this);
            llBloodGlucoseType.setOnClickListener(this);
            llBloodGlucose.setOnClickListener(this);
            etBloodGlucose.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    if (!TextUtils.isEmpty(text)) { // 输入
                        float currentValue;
                        try {
                            // Text that does not parse, such as a lone ".", returns early and
                            // leaves the rule where it was; "3." parses to 3.0.
                            currentValue = Float.valueOf(text);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Clamps the value to the allowed range before moving the rule, so a value
                        // above the maximum pins the marker at the maximum; the field text itself
                        // is not changed.
                        if (currentValue > KysUtils.getMaxGlucose()) {
                            currentValue = KysUtils.getMaxGlucose();
                        } else if (currentValue < KysUtils.getMinGlucose()) {
                            currentValue = KysUtils.getMinGlucose();
                        }
                        rule.setValue(currentValue);
                    } else { //删除
                        // Clearing the field passes -1, which is below every band's lower bound of
                        // 0.
                        rule.setValue(-1);
                    }
                }
            });
        }
    }

    /**
     * Replaces the rule's bands with those of the given category; each band runs from its lower to
     * its upper bound, and the last band of every set ends at 30.01. For example, type 2 (half an
     * hour after a meal) gives low below 3.9, normal from 3.9 to 11.1 and high risk from 11.1, so
     * a reading of 8.0 lands in the normal band. Types 1 and 4 add a fourth band labelled
     * diabetes. Any other type leaves the list empty.
     */
    private void setRule(int type) {
        List<DividingRule.RangeInfo> rangeInfos = new ArrayList<>();
        switch (type) {
            case 1://空腹
                rangeInfos.add(new DividingRule.RangeInfo("低血糖")
                        .addRange(new DividingRule.RangeValue(0, 3.9f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("正常")
                        .addRange(new DividingRule.RangeValue(3.9f, 6.1f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("高危")
                        .addRange(new DividingRule.RangeValue(6.1f, 7.0f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("糖尿病")
                        .addRange(new DividingRule.RangeValue(7.0f, 30.01f))
                );
                break;
            case 2://半小时
                rangeInfos.add(new DividingRule.RangeInfo("低血糖")
                        .addRange(new DividingRule.RangeValue(0, 3.9f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("正常")
                        .addRange(new DividingRule.RangeValue(3.9f, 11.1f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("高危")
                        .addRange(new DividingRule.RangeValue(11.1f, 30.01f))
                );
                break;
            case 3://1小时
                rangeInfos.add(new DividingRule.RangeInfo("低血糖")
                        .addRange(new DividingRule.RangeValue(0, 3.9f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("正常")
                        .addRange(new DividingRule.RangeValue(3.9f, 9.5f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("高危")
                        .addRange(new DividingRule.RangeValue(9.5f, 30.01f))
                );
                break;
            case 4://2小时
                rangeInfos.add(new DividingRule.RangeInfo("低血糖")
                        .addRange(new DividingRule.RangeValue(0, 3.9f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("正常")
                        .addRange(new DividingRule.RangeValue(3.9f, 7.8f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("高危")
                        .addRange(new DividingRule.RangeValue(7.8f, 11.1f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("糖尿病")
                        .addRange(new DividingRule.RangeValue(11.1f, 30.01f))
                );
                break;
            case 5://3小时
                rangeInfos.add(new DividingRule.RangeInfo("低血糖")
                        .addRange(new DividingRule.RangeValue(0, 3.9f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("正常")
                        .addRange(new DividingRule.RangeValue(3.9f, 6.1f))
                );
                rangeInfos.add(new DividingRule.RangeInfo("高危")
                        .addRange(new DividingRule.RangeValue(6.1f, 30.01f))
                );
                break;

        }
        rule.setRangeInfoList(rangeInfos);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        // Measured mode shows no submit action, because initData submits the reading as soon as
        // the screen opens.
        if (measureType == 1) {
            showTitle(R.string.title_blood_glucose, true);
        } else {
            showTitle(R.string.title_blood_glucose_manual, true);
            showAction("提交", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(); //提交
                }
            });
        }
    }

    private void initData() {
        if (measureType == 1) {
            // In measured mode the category row has no listener, so type must already come from
            // the intent or saved state. With type still 0, submit only shows the choose-category
            // toast.
            submit();
        }
    }

    /**
     * Checks run in the order date, time, category, value, future time. The first failure shows
     * its toast and returns, so nothing is sent.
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

        if (type == 0) {
            ToastUtils.showToast(context, "请选择血糖类型");
            return;
        }

        String text = etBloodGlucose.getText().toString();
        if (!KysUtils.isValidBloodGlucose(text)) {
            ToastUtils.showToast(context, R.string.toast_invalid_blood_glucose);
            return;
        }
        // Builds a full timestamp from the date text (year-MM-dd) and time text (HH:mm) as the
        // pickers write them, adding zero seconds. The same string is stored as the reading's
        // date.
        String dataStr = date + " " + time + ":00";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.stringToDate(dataStr));
        // Compared with the current time at submit. A later minute is rejected; the current minute
        // passes because its seconds are zero.
        if (calendar.after(Calendar.getInstance())) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }
        BloodGlucose item = new BloodGlucose();
        item.setDate(dataStr);
        item.setValue(Float.valueOf(text));
        item.setType(type);
        // Only the date part, without the time, travels with the event posted after a successful
        // upload.
        submitToService(item, date);
    }

    /**
     * Sends the reading on the io scheduler and handles the reply on the main thread, registering
     * the subscription through addSubscribe. Both callbacks close the progress dialog first.
     * Manual mode finishes the screen only on success and leaves the form as it is on any failure,
     * so the user can try again. Measured mode stays open and keeps a local copy whether or not
     * the upload works.
     */
    private void submitToService(final BloodGlucose bloodGlucose, final String s) {
        showProgressDialog();
        addSubscribe(MyApi.service().setSugarData(FormUtils.createSugrForm(UserInfo.getUid(context), bloodGlucose))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        hideProgressDialog();
                        if (baseModel.isSuccess()) {
                            ToastUtils.showToast(context, R.string.toast_submit_data_success);
                            submitToDb(bloodGlucose);
                            // Posted with 3 and the date string; in measured mode the screen stays
                            // open after this.
                            EventBus.getDefault().post(new AddItemEvent(3, s));
                            if (measureType == 1) {
                                LogUtils.i("measureType=" + measureType);
                            } else {
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(context, baseModel.getM());
                            if (measureType == 1) {
                                submitToDb(bloodGlucose);
                            }
                            // After the message is shown, the server's code is passed on for
                            // shared error handling.
                            ApiPlugins.handleError(context, baseModel.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        if (measureType == 1) {
                            submitToDb(bloodGlucose);
                        }
                    }
                })
        );
    }

    /**
     * Stores the reading, then records its date as the latest one in a LatestBean with id 3.
     */
    private void submitToDb(BloodGlucose bloodGlucose) {
        MBloodGlucoseDaoHelper.getInstance().addData(bloodGlucose);
        //更新最新数据
        LatestBean item = new LatestBean();
        item.setId(3L);
        item.setLatest_date(bloodGlucose.getDate());
        MLatestDaoHelper.getInstance().addData(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date:
            case R.id.iv_date:
                String dateStr = tvDate.getText().toString();
                // The picker opens on the date already shown, with midnight appended so it parses
                // as a full timestamp, or on now when the field is empty.
                dateStr = TextUtils.isEmpty(dateStr) ? DateUtils.now() : dateStr + " 00:00:00";
                Date date = DateUtils.stringToDate(dateStr);
                showDatePickerDialog(DateUtils.getYear(date), DateUtils.getMonth(date), DateUtils.getDay(date));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
            case R.id.ll_blood_glucose:
                // Tapping anywhere on the value row moves focus into the field.
                etBloodGlucose.requestFocus();
                break;
            case R.id.ll_blood_glucose_type:
            case R.id.tv_blood_glucose_type:
                showMeasureTypeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Expects a 1-based month, since DatePicker.init takes a 0-based one. The positive button adds
     * 1 back and writes the date with zero padding, so month 3, day 7 ends in "-03-07". Dismissing
     * the dialog leaves the field unchanged.
     */
    private void showDatePickerDialog(int year, int month, int day) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        datePicker.init(year, month - 1, day, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        String date = year + String.format("-%02d", month) + String.format("-%02d", day);
                        tvDate.setText(date);
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_timepicer, null);
        final TimePicker timePicker = (TimePicker) v.findViewById(R.id.time_picker);
        // 24-hour mode matches the HH:mm text written on confirm; for example, 9:05 in the evening
        // becomes "21:05".
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        tvTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                });
        builder.show();
    }

    private void showMeasureTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvBloodGlucoseType.setText(items[which]);
                // List index 0 to 4 becomes type 1 to 5; for example, the third item gives type 3
                // and the one-hour bands. The rule is reloaded at once, so the marker is judged
                // against the new bands.
                type = which + 1;
                setRule(type);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
