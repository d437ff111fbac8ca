/*
 * Lets the user enter one cholesterol reading with a date, a time and a value, and submits it from
 * the title-bar action. submit checks each field in turn, rejects a moment later than now, builds
 * a Cholesterol and passes it to submitToService. When the reply is a success, the reading is
 * saved through MCholesterolDaoHelper, the latest-record entry with id 9 is updated, and an
 * AddItemEvent of type 9 is posted so the chart and list fragments reload before the screen
 * closes. The date and time come from picker dialogs that write zero-padded text into tvDate and
 * tvTime, and submit reads that text back.
 */
package com.galrarel.kys.monitor;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.galrarel.kys.db.monitor.MCholesterolDaoHelper;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.BaseModel;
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

/**
 * 胆固醇 / 手动输入
 */
public class CholesterolManualActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.ll_date)
    private LinearLayout llDate;
    @InjectView(R.id.tv_date)
    private TextView tvDate;
    @InjectView(R.id.ll_time)
    private LinearLayout llTime;
    @InjectView(R.id.tv_time)
    private TextView tvTime;

    @InjectView(R.id.ll_cholesterol)
    private LinearLayout llCholesterol;
    @InjectView(R.id.et_cholesterol)
    private EditText etCholesterol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cholesterol_manual);
        // Runs after setContentView and before initView, which sets listeners on the injected
        // views.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {

    }

    private void initView() {
        initTitle();
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llCholesterol.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_cholesterol_manual, true);
        showAction("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        String date = tvDate.getText().toString();
        // The checks run in the order date, time, value, then future time, so the user sees a
        // toast only for the first problem found.
        if (TextUtils.isEmpty(date)) {
            ToastUtils.showToast(context, R.string.toast_input_date);
            return;
        }

        String time = tvTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            ToastUtils.showToast(context, R.string.toast_input_time);
            return;
        }

        String cholesterolStr = etCholesterol.getText().toString();
        // Float.valueOf further down relies on this check having accepted the string.
        if (!KysUtils.isValidCholesterolValue(cholesterolStr)) {
            ToastUtils.showToast(context, R.string.toast_input_cholesterol);
            return;
        }

        // Joins the date, a space, the time and ":00", so the seconds are always zero; for
        // example, the time 09:05 becomes 09:05:00.
        String dateTime = date + " " + time + ":00";

        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(DateUtils.stringToDate(dateTime));
        Calendar now = Calendar.getInstance();
        // Only a later moment is rejected; a time equal to now or in the past is accepted.
        if (selectedCalendar.after(now)) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }

        final Cholesterol cholesterol = new Cholesterol();
        // Stores the same string built for dateTime, so splitting on the space gives back the date
        // and the time.
        cholesterol.setDate(date + " " + time + ":00");
        cholesterol.setValue(Float.valueOf(cholesterolStr));

        submitToService(cholesterol, date);
    }

    private void submitToService(final Cholesterol cholesterol, final String date) {
        showProgressDialog();
        // The form is built from the logged-in uid and the new reading; the request runs on io and
        // the reply is handled on the main thread.
        addSubscribe(MyApi.service().setCholesterolData(FormUtils.createCholesterolForm(UserInfo.getUid(context), cholesterol))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        hideProgressDialog();
                        if (model.isSuccess()) {
                            // The local tables are written only after the server accepts the
                            // reading, so a rejected or failed submit leaves them unchanged.
                            MCholesterolDaoHelper.getInstance().addData(cholesterol);

                            LatestBean latest = new LatestBean();
                            // Uses the fixed id 9, the same number the fragments check for in
                            // their event handlers.
                            latest.setId(9L);
                            latest.setLatest_date(cholesterol.getDate());
                            MLatestDaoHelper.getInstance().addData(latest);

                            // Posted before finish so the subscribed fragments reload the month
                            // while this screen closes.
                            EventBus.getDefault().post(new AddItemEvent(9, date));

                            finish();
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // A reply that is not a success shows the server message and passes
                            // its code to ApiPlugins.handleError; the screen stays open so the
                            // user can retry.
                            ApiPlugins.handleError(context, model.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        // A transport failure shows a generic error toast and also leaves the form
                        // open.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_date:
            case R.id.iv_date: {
                String dateStr = tvDate.getText().toString();
                // With no date chosen yet, the picker opens on DateUtils.now(); otherwise midnight
                // is appended so the chosen date parses in the same full form.
                if (TextUtils.isEmpty(dateStr)) {
                    dateStr = DateUtils.now();
                } else {
                    dateStr += " 00:00:00";
                }
                Date date = DateUtils.stringToDate(dateStr);
                showDatePickerDialog(DateUtils.getYear(date), DateUtils.getMonth(date), DateUtils.getDay(date));
                break;
            }
            case R.id.ll_time:
            case R.id.iv_time: {
                showTimePickerDialog();
                break;
            }
        }
    }

    private void showDatePickerDialog(int year, int month, int day) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        // DatePicker months are zero-based, so the month from DateUtils is reduced by one here and
        // increased by one again when it is read back.
        datePicker.init(year, month - 1, day, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        // Writes the year, then the month and day each padded to two digits, e.g.
                        // month 3 and day 7 give -03-07.
                        tvDate.setText(year + String.format("-%02d", month) + String.format("-%02d", day));
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_timepicer, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // The 24-hour view keeps AM/PM out of the stored text, so hour 9 and minute 5 become
        // 09:05.
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        tvTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                    }
                });
        builder.show();
    }
}
