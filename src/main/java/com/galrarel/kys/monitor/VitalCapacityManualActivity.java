/*
 * Records one vital-capacity reading and sends it to the server and the local database. The
 * reading is either typed in by the user or taken from device readings passed in through the
 * intent. initBase picks the mode from the intent extra, and initView and initTitle set up the
 * screen for that mode. In device mode initData submits at once without user input. submit checks
 * the three fields and rejects future times; submitToService then posts the form and, depending on
 * the outcome and mode, calls submitToDb, which stores the record, updates the latest-date row and
 * posts an AddItemEvent.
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

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.PickerUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.MVitalCapacityDaoHelper;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.devices.vitalcapacity.VitalCapacityHelper;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 肺活量手动录入
 */
public class VitalCapacityManualActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.ll_date)
    private LinearLayout llDate;

    @InjectView(R.id.tv_date)
    private TextView tvDate;

    @InjectView(R.id.ll_time)
    private LinearLayout llTime;

    @InjectView(R.id.tv_time)
    private TextView tvTime;

    @InjectView(R.id.ll_vital_capacity)
    private LinearLayout llVitalCapacity;

    @InjectView(R.id.et_vital_capacity)
    private EditText etVitalCapacity;

    /**
     * Intent extra key for a serialized List of PulmoData; when that list holds at least one
     * element the screen runs in device mode.
     */
    private static final String KEY_DATA = "data";
    private static final int MEASURE_TYPE_DEVICE = 1;
    /**
     * Mode values kept in measureType; MANUAL (0) is also the type written into every
     * VitalCapacity record built by submit.
     */
    private static final int MEASURE_TYPE_MANUAL = 0;

    /**
     * Readings from the intent; they are only read in device mode, where the last element is the
     * one displayed and submitted.
     */
    private List<VitalCapacityHelper.PulmoData> dataList;
    /**
     * Set once in initBase and read by initView, initTitle, initData and the server callbacks to
     * choose between the two flows.
     */
    private int measureType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vital_capacity_manual);
        // Injection must run before initView, which reads the injected views. initBase must
        // precede initView and initData because both branch on measureType. initData comes last
        // since submit reads the text the views were just given.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        // Unchecked cast of the serialized extra; a missing extra gives null, which selects manual
        // mode just as an empty list does.
        dataList = (List<VitalCapacityHelper.PulmoData>) getIntent().getSerializableExtra(KEY_DATA);

        if (dataList != null && dataList.size() > 0) {
            measureType = MEASURE_TYPE_DEVICE;
        } else {
            measureType = MEASURE_TYPE_MANUAL;
        }
    }

    private void initView() {
        initTitle();

        if (measureType == MEASURE_TYPE_DEVICE) {
            // Only the last reading is shown; with three readings, index 2 is used.
            VitalCapacityHelper.PulmoData data = dataList.get(dataList.size() - 1);

            // The format puts a literal 2 before the year padded to three digits, so a year field
            // of 17 becomes 2017, followed by two-digit month and day, e.g. month 3 day 5 gives
            // -03-05.
            tvDate.setText(String.format("2%1$03d-%2$02d-%3$02d", data.year, data.month, data.day));
            // The fields are disabled so device values cannot be edited, and no click listeners
            // are attached in this branch, so no picker can open.
            tvDate.setEnabled(false);

            tvTime.setText(String.format("%1$02d:%2$02d", data.hour, data.min));
            tvTime.setEnabled(false);

            // The FVC value is multiplied by 1000 and rounded to a whole number, so 3.256 is shown
            // as 3256; submit later parses this text back with Float.valueOf.
            etVitalCapacity.setText(String.format("%1$.0f", data.mParamInfo.mFVC * 1000.0));
            etVitalCapacity.setEnabled(false);
        } else {
            // Only manual mode makes the rows clickable; onClick then opens the date or time
            // picker.
            llDate.setOnClickListener(this);
            llTime.setOnClickListener(this);
            llVitalCapacity.setOnClickListener(this);
        }
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);

        if (measureType == MEASURE_TYPE_DEVICE) {
            showTitle(R.string.title_vital_capacity, true);
        } else {
            showTitle(R.string.title_vital_capacity_manual, true);
            // The submit action exists only in manual mode; device mode submits from initData
            // instead.
            showAction("提交", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }
    }

    private void initData() {
        if (measureType == MEASURE_TYPE_DEVICE) {
            // Device readings are submitted as soon as the screen is built, using the values just
            // written into the disabled fields.
            submit();
        }
    }

    //提交到数据库及后台
    private void submit() {

        // Validation reads back the displayed text, so both modes pass the same checks; each
        // failed check shows a toast and returns before anything is sent.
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

        String value = etVitalCapacity.getText().toString();
        // The value must pass isValidVitalValue before it reaches Float.valueOf further down.
        if (!KysUtils.isValidVitalValue(value)) {
            ToastUtils.showToast(context, R.string.toast_input_vital);
            return;
        }

        // Builds a full timestamp by adding seconds, e.g. a time of 08:30 becomes "<date>
        // 08:30:00", the same shape onClick builds with 00:00:00.
        String inputTime = date + " " + time + ":00";
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtils.stringToDate(inputTime));
        Calendar curCal = Calendar.getInstance();

        // Rejects any time later than the current moment; a time equal to now or earlier passes.
        if (cal.after(curCal)) {
            ToastUtils.showToast(context, "不能选择未来时间");
            return;
        }

        final VitalCapacity vitalCapacity = new VitalCapacity();
        vitalCapacity.setDate(date + " " + time + ":00");
        vitalCapacity.setValue(Float.valueOf(value));
        vitalCapacity.setType(MEASURE_TYPE_MANUAL);

        // pointDate carries only the date part, without the time, into the AddItemEvent posted by
        // submitToDb.
        final String pointDate = date;

        submitToService(vitalCapacity, pointDate);
    }

    //提交到后台
    private void submitToService(final VitalCapacity vitalCapacity, final String pointDate) {
        // The progress dialog is hidden again in both the success and the error consumer.
        showProgressDialog();
        // The request runs on the io scheduler and both consumers run on the main thread, where
        // they touch toasts, dialogs and finish(); the subscription is registered through
        // addSubscribe.
        addSubscribe(MyApi.service()
                .setCapacityData(FormUtils.createCapacityForm(UserInfo.getUid(context), vitalCapacity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        hideProgressDialog();

                        // On server success the record is always stored locally; manual mode then
                        // closes the screen while device mode stays open and only logs. On a
                        // server-side failure or a network error the record is stored locally only
                        // in device mode, so a manual entry the server did not accept is not saved
                        // and the screen stays open.
                        if (model.isSuccess()) {
                            submitToDb(vitalCapacity, pointDate);

                            if (measureType == MEASURE_TYPE_DEVICE) {
                                LogUtils.i("measureType=" + measureType);
                            } else {
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(context, model.getM());

                            if (measureType == MEASURE_TYPE_DEVICE) {
                                submitToDb(vitalCapacity, pointDate);
                            }

                            // The model's error code goes to ApiPlugins.handleError after its
                            // message has been shown.
                            ApiPlugins.handleError(context, model.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();

                        ToastUtils.showToast(context, R.string.toast_network_error);

                        if (measureType == MEASURE_TYPE_DEVICE) {
                            submitToDb(vitalCapacity, pointDate);
                        }
                    }
                }));
    }

    //提交到数据库
    private void submitToDb(VitalCapacity vitalCapacity, String pointDate) {
        // Three steps in order: save the reading, overwrite the latest-date row with fixed id 6
        // using this reading's timestamp, then notify subscribers.
        MVitalCapacityDaoHelper.getInstance().addData(vitalCapacity);

        LatestBean latestBean = new LatestBean();
        latestBean.setId(6L);
        latestBean.setLatest_date(vitalCapacity.getDate());
        MLatestDaoHelper.getInstance().addData(latestBean);

        // Event type 6 matches the latest-row id above; subscribers filter on the type, for
        // example the waist-height chart reloads only for type 4.
        EventBus.getDefault().post(new AddItemEvent(6, pointDate));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_date:
            case R.id.iv_date:
                String date = tvDate.getText().toString();
                // A stored date gets a midnight time appended so it parses as a full timestamp;
                // with no date yet, the picker opens on DateUtils.now().
                Date datetime = DateUtils.stringToDate(TextUtils.isEmpty(date) ? DateUtils.now() : (date + " 00:00:00"));
                showDatePickerDialog(DateUtils.getYear(datetime), DateUtils.getMonth(datetime), DateUtils.getDay(datetime));
                break;
            case R.id.ll_time:
            case R.id.iv_time:
                showTimePickerDialog();
                break;
            case R.id.ll_vital_capacity:
                break;
            default:
                break;
        }
    }

    /**
     * Takes a 1-based month; DatePicker months are 0-based, so one is subtracted here and added
     * back in the OK handler, e.g. month 3 opens index 2 and is written back as -03.
     */
    private void showDatePickerDialog(int year, int month, int day) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_datepicer, null);

        final DatePicker dp = (DatePicker) view.findViewById(R.id.date_picker);
        PickerUtils.setDivider(dp, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        dp.init(year, month - 1, day, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = dp.getYear();
                        int month = dp.getMonth() + 1;
                        int day = dp.getDayOfMonth();

                        // Year is written as is, while month and day are zero-padded to two
                        // digits, giving year-MM-dd text that submit combines with the time.
                        String s = year + String.format("-%02d", month) + String.format("-%02d", day);
                        tvDate.setText(s);
                    }
                });
        builder.show();
    }

    private void showTimePickerDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_timepicer, null);

        final TimePicker tp = (TimePicker) view.findViewById(R.id.time_picker);
        // 24-hour mode keeps hours in 0..23, matching the HH:mm text written below; the picker is
        // not preset from the current tvTime text.
        tp.setIs24HourView(true);
        PickerUtils.setDivider(tp, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour = tp.getCurrentHour();
                        int minute = tp.getCurrentMinute();

                        // Hour 8 and minute 5 become 08:05; submit appends :00 seconds.
                        tvTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                });
        builder.show();
    }
}
