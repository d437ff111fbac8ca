/*
 * Collects a date, a time and a uric acid reading for manual entry and submits them. Date and time
 * come from picker dialogs that write formatted text into tvDate and tvTime, which submit reads
 * back and checks in order: date, time, value, then not in the future. submitToService posts the
 * reading and, only after the server reports success, stores it in the local database, records its
 * date as the latest entry under id 8, posts an AddItemEvent of type 8 so the chart and list
 * fragments reload, and closes the screen.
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
import com.galrarel.kys.db.monitor.MUricAcidDaoHelper;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.db.monitor.dao.UricAcid;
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
 * 手动录入尿酸
 */
public class UricAcidManualActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound to layout views by the injector call in onCreate, which needs the layout set first.
     */
    @InjectView(R.id.tv_date)
    private TextView tvDate;
    @InjectView(R.id.ll_date)
    private LinearLayout llDate;
    @InjectView(R.id.tv_time)
    private TextView tvTime;
    @InjectView(R.id.ll_time)
    private LinearLayout llTime;

    @InjectView(R.id.et_uric_acid)
    private EditText etUricAcid;
    @InjectView(R.id.ll_uric_acid)
    private LinearLayout llUricAcid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_manual);
        // Runs after setContentView so the injected ids can be found in the inflated layout.
        Injector.get(this).inject();

        initBase();
        initView();
        initData();
    }
    private void initView() {
        initTitle();
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llUricAcid.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_uric_acid_manual, true);
        // The title action is the only path to the server, and submit validates before any
        // request.
        showAction("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String date = tvDate.getText().toString();
        // An empty date or time means the user never confirmed the matching picker.
        if(TextUtils.isEmpty(date)){
            ToastUtils.showToast(context, R.string.toast_input_date);
            return;
        }
        String time = tvTime.getText().toString();
        if(TextUtils.isEmpty(time)){
            ToastUtils.showToast(context, R.string.toast_input_time);
            return;
        }

        String uricAcidStr = etUricAcid.getText().toString();
        // The value is checked here before Float.valueOf parses it below.
        if(!KysUtils.isValidUricAcidValue(uricAcidStr)){
            ToastUtils.showToast(context, R.string.toast_input_uric_acid);
            return;
        }
        // Pickers write the date as year-MM-dd and the time as HH:mm, so appending ":00" gives the
        // seconds form that stringToDate parses; 09:05 becomes 09:05:00.
        String dateStr = date + " " + time + ":00";
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtils.stringToDate(dateStr));

        // Rejects any moment later than the time of submit.
        if(cal.after(Calendar.getInstance())){
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }

        UricAcid uricAcid = new UricAcid();
        // The same date-time string is stored on the record; the list screen later splits it on
        // the space.
        uricAcid.setDate(date + " " + time + ":00");
        uricAcid.setValue(Float.valueOf(uricAcidStr));

        submitToService(uricAcid, date);
    }

    private void submitToService(final UricAcid data, final String date) {
        // Hidden again on both the success and the error path.
        showProgressDialog();
        addSubscribe(MyApi.service().setUricAcidData(FormUtils.createUricAcidForm(UserInfo.getUid(context), data))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        hideProgressDialog();
                        if(baseModel.isSuccess()){
                            // Local writes happen only after the server confirms, so a failed
                            // submit stores nothing locally.
                            MUricAcidDaoHelper.getInstance().addData(data);
                            LatestBean latestBean = new LatestBean();
                            // The latest-record row is keyed by 8, the same number used as the
                            // event type below.
                            latestBean.setId(8L);
                            latestBean.setLatest_date(data.getDate());
                            MLatestDaoHelper.getInstance().addData(latestBean);

                            // Fragments subscribed to AddItemEvent reload when the type is 8; the
                            // date string travels with the event.
                            EventBus.getDefault().post(new AddItemEvent(8, date));

                            UricAcidManualActivity.this.finish();
                        }else {
                            // Server failures show the server message and pass its code to
                            // ApiPlugins.handleError, keeping the screen open for another try.
                            ToastUtils.showToast(context, baseModel.getM());
                            ApiPlugins.handleError(context, baseModel.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        // Network errors only toast; the form keeps its input.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_date:
            case R.id.iv_date:
                String date = tvDate.getText().toString();
                // Opens at today when no date is chosen; otherwise midnight is appended so the
                // year-MM-dd text parses with the same full format.
                date = TextUtils.isEmpty(date) ? DateUtils.now() : date + " 00:00:00";
                Date d = DateUtils.stringToDate(date);
                // The month is passed as 1-based here; showDatePickerDialog subtracts 1 for
                // DatePicker.
                showDatePickerDialog(DateUtils.getYear(d), DateUtils.getMonth(d),
                        DateUtils.getDay(d));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
        }
    }

    private void showDatePickerDialog(int year, int month, int day) {
        View datePickerView = LayoutInflater.from(context).inflate(
                R.layout.dialog_datepicer, null);
        final DatePicker datePicker = (DatePicker) datePickerView
                .findViewById(R.id.date_picker);
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));//设置分割线颜色
        // DatePicker months are 0-based, hence month - 1; with a null listener, only the OK button
        // reads the value.
        datePicker.init(year, month - 1, day,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(datePickerView).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        // Back to 1-based: picker month 2 becomes 3 and is padded to "-03"; day 7
                        // becomes "-07".
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        String date = year + String.format("-%02d", month)
                                + String.format("-%02d", day);
                        tvDate.setText(date);
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog(){
        View timePickerView = LayoutInflater.from(context).inflate(
                R.layout.dialog_timepicer, null);
        final TimePicker timePicker = (TimePicker) timePickerView
                .findViewById(R.id.time_picker);
        // 24-hour mode keeps hours 0 to 23, matching the HH:mm text that submit parses.
        timePicker.setIs24HourView(true);
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));//设置分割线颜色
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(timePickerView).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        // Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05".
                        String time = String.format("%02d:%02d", hour, minute);
                        tvTime.setText(time);
                    }
                });
        builder.show();
    }

    private void initData() {

    }

    private void initBase() {

    }
}
