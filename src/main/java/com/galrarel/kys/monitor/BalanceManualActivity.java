/*
 * Form screen for entering one balance record: a day and a time picked through dialogs, plus
 * eyes-open and eyes-closed values typed into edit fields. The title bar's submit action runs
 * submit, which validates each field in turn, rejects a future moment and builds a Balance.
 * submitToService then posts the record to the server. Only after the server reports success is
 * the record saved to the local database, the latest-record entry with id 7 updated, an
 * AddItemEvent of type 7 posted so the balance list and chart reload, and the screen finished.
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
import com.galrarel.kys.db.monitor.MBalanceDaoHelper;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.Balance;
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
 * 平衡能力录入
 */
public class BalanceManualActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.ll_date)
    private LinearLayout llDate;

    @InjectView(R.id.tv_date)
    private TextView tvDate;

    @InjectView(R.id.ll_time)
    private LinearLayout llTime;

    @InjectView(R.id.tv_time)
    private TextView tvTime;

    @InjectView(R.id.ll_open_eyes)
    private LinearLayout llOpenEyes;

    @InjectView(R.id.et_open_eyes)
    private EditText etOpenEyes;

    @InjectView(R.id.ll_close_eyes)
    private LinearLayout llCloseEyes;

    @InjectView(R.id.et_close_eyes)
    private EditText etCloseEyes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_manual);
        // Fills the @InjectView fields from the inflated layout, so it must follow setContentView
        // and come before initView, which uses them.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initView() {

        initTitle();
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llOpenEyes.setOnClickListener(this);
        llCloseEyes.setOnClickListener(this);
    }

    private void initTitle() {

        showBack(R.drawable.ic_back);
        showTitle(R.string.title_balance_manual, true);
        // The 提交 action in the title bar is the only caller of submit.
        showAction("提交"
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
    }

    /**
     * Checks the fields in screen order and stops at the first failure with its own toast: empty
     * date, then empty time, then each value through KysUtils.isValidBalanceValue.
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
        String openEyes = etOpenEyes.getText().toString();
        if (!KysUtils.isValidBalanceValue(openEyes)) {
            ToastUtils.showToast(context, R.string.toast_input_balance);
            return;
        }
        String closeEyes = etCloseEyes.getText().toString();
        if (!KysUtils.isValidBalanceValue(closeEyes)) {
            ToastUtils.showToast(context, R.string.toast_input_balance);
            return;
        }
        // Joins the picked day and time and adds zero seconds. A time of "08:05" gives a string
        // ending " 08:05:00", which DateUtils.stringToDate parses on the next line.
        String dateTime = date + " " + time + ":00";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.stringToDate(dateTime));
        // Rejects a moment later than now. A time in the current minute passes because its seconds
        // are zero.
        if (calendar.after(Calendar.getInstance())) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }
        Balance balance = new Balance();
        balance.setDate(dateTime);
        balance.setOpen_eyes(Float.valueOf(openEyes));
        balance.setClose_eyes(Float.valueOf(closeEyes));
        // The plain day string travels with the record so that the posted AddItemEvent can carry
        // it.
        submitToService(balance, date);
    }

    private void submitToService(final Balance balance, final String date) {
        // The progress dialog is hidden in both the success and error consumers, whatever the
        // outcome.
        showProgressDialog();
        addSubscribe(MyApi.service().setBalanceData(
                FormUtils.createBalanceForm(UserInfo.getUid(context), balance))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        hideProgressDialog();
                        // The local copy and the latest-record entry are written only when the
                        // server reports success. A rejected submit leaves the database unchanged
                        // and keeps the screen open for correction.
                        if (model.isSuccess()) {
                            ToastUtils.showToast(context, R.string.toast_submit_data_success);
                            MBalanceDaoHelper.getInstance().addData(balance);
                            LatestBean latestBean = new LatestBean();
                            latestBean.setId(7L);
                            latestBean.setLatest_date(balance.getDate());
                            MLatestDaoHelper.getInstance().addData(latestBean);
                            EventBus.getDefault().post(new AddItemEvent(7, date));
                            finish();
                        } else {
                            // A server-side rejection shows the server's message and passes its
                            // code to ApiPlugins.handleError.
                            ToastUtils.showToast(context, model.getM());
                            ApiPlugins.handleError(context, model.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        // A thrown error keeps the screen open with its input, so the user can
                        // submit again.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    private void initData() {

    }

    private void initBase() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date:
            case R.id.iv_date:
                // Opens the picker at the chosen day if there is one, or else at the current
                // moment. Appending " 00:00:00" turns the bare day into the full date-time form
                // that stringToDate expects.
                String date = tvDate.getText().toString();
                if (TextUtils.isEmpty(date)) {
                    date = DateUtils.now();
                } else {
                    date = date + " 00:00:00";
                }
                Date curDate = DateUtils.stringToDate(date);
                showDatePickerDialog(DateUtils.getYear(curDate)
                        , DateUtils.getMonth(curDate), DateUtils.getDay(curDate));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
        }
    }

    /**
     * 打开datepicker选择器
     *
     * @param year  初始年
     * @param month 初始月，1-12
     * @param day   初始日
     */
    private void showDatePickerDialog(int year, final int month, final int day) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

        // 设置分割线颜色
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        // DatePicker months are zero-based, so the 1-12 month is lowered by one here and raised by
        // one again on confirm.
        datePicker.init(year, month - 1, day, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        // Builds a zero-padded day string, so month 3 and day 7 give "-03-07"
                        // after the year. Only the positive button writes tvDate; dismissing the
                        // dialog leaves it unchanged.
                        String date = year + String.format("-%02d", month)
                                + String.format("-%02d", day);
                        tvDate.setText(date);
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_timepicer, null);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // Uses 24-hour mode. The picker is not preset from tvTime, so it opens at its own default
        // each time.
        timePicker.setIs24HourView(true);

        // 设置分割线颜色
        PickerUtils.setDivider(timePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        // Pads both parts to two digits, so 8 and 5 become "08:05", which submit
                        // later joins with ":00".
                        tvTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                });
        builder.show();
    }
}
