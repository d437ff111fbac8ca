/*
 * Lets the user enter one grip strength reading by hand: the date and time come from picker
 * dialogs, the left and right values from text fields, and the title bar's submit action sends the
 * reading. submit checks the fields in order and stops at the first failure with a toast: date,
 * time, left value, right value, then that the combined moment is not in the future.
 * submitToService posts the reading to the server. Only on reported success does it save the
 * reading locally, update the latest-record entry with id 5, post an AddItemEvent of type 5 for
 * the grip strength screens to reload, and close.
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
import com.galrarel.kys.db.monitor.MGripStrengthDaoHelper;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.GripStrength;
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

public class GripStrengthManualActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are filled by Injector in onCreate and are null until that call.
     */
    @InjectView(R.id.ll_date)
    private LinearLayout llDate;
    @InjectView(R.id.tv_date)
    private TextView tvDate;
    @InjectView(R.id.ll_time)
    private LinearLayout llTime;
    @InjectView(R.id.tv_time)
    private TextView tvTime;
    @InjectView(R.id.ll_grip_strength_left)
    private LinearLayout llGripStrengthLeft;
    @InjectView(R.id.et_grip_strength_left)
    private EditText etGripStrengthLeft;
    @InjectView(R.id.ll_grip_strength_right)
    private LinearLayout llGripStrengthRight;
    @InjectView(R.id.et_grip_strength_right)
    private EditText etGripStrengthRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grip_strength_manual);
        // Must run after setContentView and before initView, which sets listeners on the injected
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
        llGripStrengthLeft.setOnClickListener(this);
        llGripStrengthRight.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_grip_strength_manual, true);
        showAction("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The date and time texts come from the picker dialogs as yyyy-MM-dd and HH:mm; the seconds
     * are fixed at ":00" when they are joined.
     */
    private void submit() {
        String dateStr = tvDate.getText().toString();
        // 校验日期
        if (TextUtils.isEmpty(dateStr)) {
            ToastUtils.showToast(context, R.string.toast_input_date);
            return;
        }
        // 校验时间
        String timeStr = tvTime.getText().toString();
        if (TextUtils.isEmpty(timeStr)) {
            ToastUtils.showToast(context, R.string.toast_input_time);
            return;
        }
        String gripLeftStr = etGripStrengthLeft.getText().toString();
        // Float.valueOf below parses the text only after KysUtils.isValidGripValue has accepted
        // it.
        if (!KysUtils.isValidGripValue(gripLeftStr)) {
            ToastUtils.showToast(context, R.string.toast_input_grip);
            return;
        }
        String gripRightStr = etGripStrengthRight.getText().toString();
        if (!KysUtils.isValidGripValue(gripRightStr)) {
            ToastUtils.showToast(context, R.string.toast_input_grip);
            return;
        }
        // 校验测量时间不晚于当前时间
        String date = dateStr + " " + timeStr + ":00";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.stringToDate(date));

        Calendar currentDate = Calendar.getInstance();
        // Compared with the moment of submitting: if now is 08:30:20, a reading at 08:30 passes
        // and one at 08:31 is rejected.
        if (calendar.after(currentDate)) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }
        GripStrength grip = new GripStrength();
        grip.setDate(dateStr + " " + timeStr + ":00");
        grip.setLeft(Float.valueOf(gripLeftStr));
        grip.setRight(Float.valueOf(gripRightStr));
        // 提交
        submitToService(grip, dateStr);
    }

    private void submitToService(final GripStrength gripStrength, final String date) {
        showProgressDialog();
        addSubscribe(
                MyApi.service().setGripData(FormUtils.createGripForm(UserInfo.getUid(context),
                        gripStrength))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<BaseModel>() {
                            @Override
                            public void accept(BaseModel baseModel) throws Exception {
                                hideProgressDialog();
                                // Local saving happens only after the server accepts the reading,
                                // so the local store receives only readings the server reported as
                                // saved.
                                if (baseModel.isSuccess()) {
                                    // 提示
                                    ToastUtils.showToast(context, R.string.toast_submit_data_success);
                                    MGripStrengthDaoHelper.getInstance().addData(gripStrength);
                                    LatestBean latest = new LatestBean();
                                    // The latest-record entry uses the fixed id 5, the same number
                                    // as the event type posted below.
                                    latest.setId(5L);
                                    latest.setLatest_date(gripStrength.getDate());
                                    MLatestDaoHelper.getInstance().addData(latest);

                                    // 刷新
                                    EventBus.getDefault().post(new AddItemEvent(5, date));
                                    // Closes only on success; on a failure the form stays filled
                                    // so the user can submit again.
                                    finish();
                                } else {
                                    ToastUtils.showToast(context, baseModel.getM());
                                    // 处理用户状态
                                    ApiPlugins.handleError(context, baseModel.getC());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgressDialog();
                                // On a network error the form also stays open, and nothing is
                                // saved locally.
                                ToastUtils.showToast(context, R.string.toast_network_error);
                            }
                        })
        );
    }

    @Override
    public void onClick(View v) {
        // Date rows open the date picker seeded with the shown date, or with now when no date is
        // set; time rows open the time picker.
        switch (v.getId()) {
            case R.id.ll_date:
            case R.id.iv_date:
                String dateStr = this.tvDate.getText().toString();
                if (TextUtils.isEmpty(dateStr)) {
                    dateStr = DateUtils.now();
                } else {
                    // The shown date has no time part, so a midnight time is appended to give
                    // DateUtils.stringToDate a full timestamp.
                    dateStr += " 00:00:00";
                }
                Date date = DateUtils.stringToDate(dateStr);
                // The month is used as 1-based here, because showDatePickerDialog subtracts 1
                // before passing it to DatePicker.
                showDatePickerDialog(DateUtils.getYear(date), DateUtils.getMonth(date),
                        DateUtils.getDay(date));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
        }
    }

    private void showDatePickerDialog(int year, int month, int day) {
        final View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        // DatePicker months are 0-based: month 3 is passed as 2, and on confirm getMonth() + 1
        // turns it back into 3, written as "-03".
        datePicker.init(year, month - 1, day, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialog).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                // Zero-padding keeps the yyyy-MM-dd form that submit joins with the time text.
                String date = year + String.format("-%02d", month) + String.format("-%02d", day);
                tvDate.setText(date);
            }
        });
        builder.show();
    }

    private void showTimePickerDialog() {
        final View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_timepicer, null);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        // 24-hour mode matches the "%02d:%02d" text written on confirm, so 9:05 in the evening
        // becomes "21:05". The picker opens at its default time, not at the time already shown.
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialog).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // getCurrentHour returns the hour on a 0 to 23 scale, matching the 24-hour view
                // set above.
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                String date = String.format("%02d:%02d", hour, minute);
                tvTime.setText(date);
            }
        });
        builder.show();
    }

    private void initData() {

    }

}
