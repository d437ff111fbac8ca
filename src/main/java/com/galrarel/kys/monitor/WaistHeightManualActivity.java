/*
 * Screen for entering one waist and height reading by hand. Date and time come from picker
 * dialogs, which write formatted text into two text views, and height and waist come from edit
 * fields. `submit` checks these values in order and builds a record, then `submitToService` sends
 * it to the server. On success it saves the record locally, updates the user's stored height and
 * the latest-entry entry, and posts an `AddItemEvent` of type 4 so the list fragment reloads.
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
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.MWaistHeightDaoHelper;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.db.monitor.dao.WaistHeight;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.FormUtils;
import com.galrarel.kys.utils.KysUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class WaistHeightManualActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.ll_date)
    private LinearLayout llDate;

    @InjectView(R.id.tv_date)
    private TextView tvDate;

    @InjectView(R.id.ll_time)
    private LinearLayout llTime;

    @InjectView(R.id.tv_time)
    private TextView tvTime;

    @InjectView(R.id.ll_height)
    private LinearLayout llHeight;

    @InjectView(R.id.et_height)
    private EditText etHeight;

    @InjectView(R.id.ll_waist)
    private LinearLayout llWaist;

    @InjectView(R.id.et_waist)
    private EditText etWaist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waist_height_manual);
        // Injection must run after `setContentView` and before `initView`, otherwise the annotated
        // view fields are still null when listeners are attached.
        Injector.get(this).inject();

        initBase();
        initView();
        initData();
    }

    private void initView() {
        initTitle();
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        llWaist.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_waist_height_manual, true);

        showAction("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initBase() {

    }

    private void initData() {

    }

    /**
     * The checks run in order: date, time, height, waist, then not-in-future. The first one that
     * fails shows its toast and stops, so only one problem is reported at a time.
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

        String height = etHeight.getText().toString();
        if (!KysUtils.isValidHeightValue(height)) {
            ToastUtils.showToast(context, R.string.toast_input_height);
            return;
        }

        String waist = etWaist.getText().toString();
        if (!KysUtils.isValidWaistValue(waist)) {
            ToastUtils.showToast(context, R.string.toast_input_waist);
            return;
        }

        // The pickers write "yyyy-MM-dd" and "HH:mm", so adding ":00" gives the full seconds
        // format that `DateUtils.stringToDate` is given here and that the list screen later splits
        // on the space.
        String dateTime = date + " " + time + ":00";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.stringToDate(dateTime));
        // Compared with the moment of submitting; a time later today is rejected the same way as a
        // later day.
        if (calendar.after(Calendar.getInstance())) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }

        WaistHeight data = new WaistHeight();
        data.setDate(dateTime);
        data.setHeight(Float.valueOf(height));
        data.setWaist(Float.valueOf(waist));

        submitToService(data, date);
    }

    /**
     * `date` is only the day part and is passed on in the event; `data` carries the full
     * timestamp.
     */
    private void submitToService(final WaistHeight data, final String date) {
        showProgressDialog();
        // The request is subscribed on the io scheduler, and both callbacks run on the main
        // thread, where they touch views and finish the activity.
        addSubscribe(MyApi.service().setBasicData(FormUtils.createWaistHeightForm(UserInfo.getUid(context), data))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    // The progress dialog is hidden first on both paths so it never outlives the
                    // request.
                    hideProgressDialog();
                    if (model.isSuccess()) {
                        ToastUtils.showToast(context, R.string.toast_submit_data_success);
                        // Only height is written back to the user profile; waist is kept only in
                        // the record.
                        UserInfo.update(context).setHeight(data.getHeight()).build();

                        MWaistHeightDaoHelper.getInstance().addData(data);

                        LatestBean latest = new LatestBean();
                        // The latest-entry row for this measurement uses id 4, the same number as
                        // the event type posted below.
                        latest.setId(4L);
                        latest.setLatest_date(data.getDate());
                        MLatestDaoHelper.getInstance().addData(latest);

                        // Posted before `finish` so the list fragment receives it and reloads
                        // while this screen closes.
                        EventBus.getDefault().post(new AddItemEvent(4, date));

                        finish();
                    } else {
                        ToastUtils.showToast(context, model.getM());
                        // On a server-side failure the message is shown and the result code is
                        // handed to `ApiPlugins` for any further handling.
                        ApiPlugins.handleError(context, model.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
    }

    @Override
    public void onClick(View v) {
        // Either row id opens the matching picker; height and waist rows have no case here and
        // fall through without action.
        switch (v.getId()) {
            case R.id.ll_date:
            case R.id.iv_date:
                String date = tvDate.getText().toString();
                // With no date chosen yet the picker starts at today; otherwise midnight is
                // appended so the chosen day parses in the same full format as `DateUtils.now()`
                // is given to the parser.
                if (TextUtils.isEmpty(date)) {
                    date = DateUtils.now();
                } else {
                    date = date + " 00:00:00";
                }
                Date d = DateUtils.stringToDate(date);
                showDatePickerDialog(DateUtils.getYear(d), DateUtils.getMonth(d), DateUtils.getDay(d));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
        }
    }

    private void showDatePickerDialog(int year, int month, int day) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);

        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        // This method takes a 1-based month, while `DatePicker` counts from 0, so month 5 is
        // passed as 4.
        datePicker.init(year, month - 1, day, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        // Converted back to 1-based before formatting, so picker month 4 becomes
                        // "05".
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();

                        // Month and day are zero-padded to two digits, so month 3 and day 7
                        // produce the suffix "-03-07", which matches the "yyyy-MM-dd" text that
                        // `submit` expects.
                        String date = year
                                + String.format("-%02d", month)
                                + String.format("-%02d", day);

                        tvDate.setText(date);
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_timepicer, null);

        final TimePicker timePicker = (TimePicker) v.findViewById(R.id.time_picker);
        // The 24-hour view makes `getCurrentHour` range from 0 to 23, so the text needs no AM/PM;
        // hour 9 and minute 5 become "09:05".
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int h = timePicker.getCurrentHour();
                        int m = timePicker.getCurrentMinute();

                        String time = String.format("%02d:%02d", h, m);
                        tvTime.setText(time);
                    }
                });
        builder.show();
    }
}
