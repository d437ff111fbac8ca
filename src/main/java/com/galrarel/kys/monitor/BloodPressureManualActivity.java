/*
 * Form for entering one blood pressure reading by hand: the date and time come from picker
 * dialogs, while systolic, diastolic and pulse are typed, and the first two are mirrored live onto
 * the BloodPressureRule widget. The title action calls submit, which checks the fields in a fixed
 * order, stops at the first failure with a toast, and rejects times in the future. A valid reading
 * is sent to the server. Only after a successful reply is it saved to the local database, recorded
 * as the latest reading and announced with an AddItemEvent of type 1, which the list fragment
 * reloads on; then the screen closes.
 */
package com.galrarel.kys.monitor;

import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrarel.common.utils.PickerUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.monitor.MBloodPressureDaoHelper;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.ui.widget.BloodPressureRule;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.FormUtils;
import com.galrarel.kys.utils.KysUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class BloodPressureManualActivity extends BaseActivity implements
        View.OnClickListener {

    @InjectView(R.id.tv_date)
    private TextView tvDate;
    @InjectView(R.id.tv_time)
    private TextView tvTime;
    @InjectView(R.id.ll_sys)
    private LinearLayout llSys;
    @InjectView(R.id.ll_dia)
    private LinearLayout llDia;
    @InjectView(R.id.ll_pul)
    private LinearLayout llPul;
    @InjectView(R.id.et_sys)
    private EditText etSys;
    @InjectView(R.id.et_dia)
    private EditText etDia;
    @InjectView(R.id.et_pul)
    private EditText etPul;
    @InjectView(R.id.rule)
    private BloodPressureRule rule;
    @InjectView(R.id.ll_date)
    private LinearLayout llDate;
    @InjectView(R.id.ll_time)
    private LinearLayout llTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_manual);
        // The annotated view fields are filled here, after setContentView has inflated the layout
        // and before initView uses them.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {

    }

    private void initView() {
        initTitle();
        // Tapping a row opens its picker or moves focus into its edit field, so the whole row acts
        // as the target.
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llSys.setOnClickListener(this);
        llDia.setOnClickListener(this);
        llPul.setOnClickListener(this);

        etSys.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is parsed as a float and truncated, so "120.7" gives 120; the result is
                // clamped to the systolic range from KysUtils before it reaches the rule widget.
                String val = s.toString();
                if (!TextUtils.isEmpty(val)) {
                    int sys = Float.valueOf(val).intValue();
                    if (sys > KysUtils.getMaxSys()) {
                        sys = KysUtils.getMaxSys();
                    } else if (sys < KysUtils.getMinSys()) {
                        sys = KysUtils.getMinSys();
                    }
                    rule.setSysValue(sys <= 0 ? 0 : sys);
                } else {
                    // Empty text passes -1 to the widget rather than a clamped value.
                    rule.setSysValue(-1);
                }
            }
        });
        etDia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the systolic field, clamped to the diastolic range.
                String val = s.toString();
                if (!TextUtils.isEmpty(val)) {
                    int dia = Float.valueOf(val).intValue();
                    if (dia > KysUtils.getMaxDia()) {
                        dia = KysUtils.getMaxDia();
                    } else if (dia < KysUtils.getMinDia()) {
                        dia = KysUtils.getMinDia();
                    }
                    rule.setDiaValue(dia <= 0 ? 0 : dia);
                } else {
                    rule.setDiaValue(-1);
                }
            }
        });
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_blood_pressure_manual, true);
        showAction("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String date = tvDate.getText().toString();
        // Checks run in the order date, time, systolic, diastolic, their relation, pulse; only the
        // first failure is reported.
        if (TextUtils.isEmpty(date)) {
            ToastUtils.showToast(context, R.string.toast_input_date);
            return;
        }
        String time = tvTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.showToast(context, R.string.toast_input_time);
            return;
        }
        String sys = etSys.getText().toString();
        if (!KysUtils.isValidSys(sys)) {
            ToastUtils.showToast(context, R.string.toast_invalid_sys);
            return;
        }
        String dia = etDia.getText().toString();
        if (!KysUtils.isValidDia(dia)) {
            ToastUtils.showToast(context, R.string.toast_invalid_dia);
            return;
        }
        // Systolic below diastolic is refused, e.g. 80 over 120; equal values pass.
        if (Integer.valueOf(sys) < Integer.valueOf(dia)) {
            ToastUtils.showToast(context, R.string.toast_invalid_blood_pressure);
            return;
        }
        String pul = etPul.getText().toString();
        if (!KysUtils.isValidPul(pul)) {
            ToastUtils.showToast(context, R.string.toast_invalid_pul);
            return;
        }
        // Picker text "yyyy-MM-dd" and "HH:mm" are joined into "yyyy-MM-dd HH:mm:00", the form
        // parsed below and stored as the reading's date.
        date += " " + time + ":00";
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.stringToDate(date));
        // Seconds are fixed at 00, so a time within the current minute is not treated as future.
        if (c.after(Calendar.getInstance())) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }

        // A new entity with a null id; the stored values are the already validated strings parsed
        // as integers.
        final BloodPressure bloodPressure = new BloodPressure(null);
        bloodPressure.setDate(date);
        bloodPressure.setSys(Integer.valueOf(sys));
        bloodPressure.setDia(Integer.valueOf(dia));
        bloodPressure.setPul(Integer.valueOf(pul));
        bloodPressure.setType(0);

        // Only the date part goes along, as the payload of the AddItemEvent.
        submitToService(bloodPressure, date.split(" ")[0]);
    }

    // 提交到服务器
    private void submitToService(final BloodPressure bloodPressure, final String date) {
        // The progress dialog is hidden on both the success and error paths.
        showProgressDialog();

        addSubscribe(
                MyApi.service().setBloodData(FormUtils.createBloodPressureForm(UserInfo.getUid(context), bloodPressure))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<BaseModel>() {
                            @Override
                            public void accept(BaseModel model) throws Exception {
                                hideProgressDialog();
                                // Local storage happens only after the server accepts, so a
                                // rejected or failed submit leaves the database unchanged.
                                if (model.isSuccess()) {
                                    ToastUtils.showToast(context, R.string.toast_submit_data_success);
                                    // 保存到数据库
                                    MBloodPressureDaoHelper.getInstance().addData(bloodPressure);
                                    LatestBean latestBean = new LatestBean();
                                    // The latest-reading record always uses id 1, so each submit
                                    // writes to the same id.
                                    latestBean.setId(1L);
                                    latestBean.setLatest_date(bloodPressure.getDate());
                                    MLatestDaoHelper.getInstance().addData(latestBean);
                                    // 触发数据列表更新事件
                                    EventBus.getDefault().post(new AddItemEvent(1, date));
                                    finish();
                                } else {
                                    // On rejection the server message is shown, its code goes to
                                    // ApiPlugins.handleError, and the screen stays open so the
                                    // user can retry.
                                    ToastUtils.showToast(context, model.getM());
                                    ApiPlugins.handleError(context, model.getC());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgressDialog();
                                ToastUtils.showToast(context, R.string.toast_network_error);
                            }
                        })
        );
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date:
            case R.id.ll_date:
                // With no date chosen the picker opens on now; a chosen date gets a midnight time
                // so stringToDate parses a full timestamp.
                String date = tvDate.getText().toString();
                if (TextUtils.isEmpty(date)) {
                    date = DateUtils.now();
                } else {
                    date += " 00:00:00";
                }
                Date d = DateUtils.stringToDate(date);
                int year = DateUtils.getYear(d);
                int month = DateUtils.getMonth(d);
                int day = DateUtils.getDay(d);
                showDatePickerDialog(year, month, day);
                break;
            case R.id.iv_time:
            case R.id.ll_time:
                showTimePickerDialog();
                break;
            case R.id.ll_sys:
                etSys.requestFocus();
                break;
            case R.id.ll_dia:
                etDia.requestFocus();
                break;
            case R.id.ll_pul:
                etPul.requestFocus();
                break;
        }
    }

    // 显示日历对话框
    private void showDatePickerDialog(int year, int month, int day) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        // DatePicker months start at 0, so the 1-based month is lowered here and raised again when
        // read back, e.g. March is 3 outside and 2 inside.
        datePicker.init(year, month - 1, day, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        // Month and day are zero-padded, so month 3 and day 7 give "-03-07",
                        // matching the form submit joins and parses.
                        String date = year + String.format("-%02d", month)
                                + String.format("-%02d", day);
                        tvDate.setText(date);
                    }
                });
        // Only the confirm button writes to the field; closing the dialog otherwise keeps the
        // earlier date.
        builder.show();
    }

    // 显示时间对话框
    private void showTimePickerDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_timepicer, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // The picker uses a 24-hour view, so the saved hour is 0–23 and the "HH:mm" text needs no
        // AM/PM.
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        // Both parts are zero-padded, e.g. 8 and 5 become "08:05".
                        String time = String.format("%02d:%02d", hour, minute);
                        tvTime.setText(time);
                    }
                });
        builder.show();
    }
}
