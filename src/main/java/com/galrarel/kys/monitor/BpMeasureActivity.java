/*
 * Runs a blood pressure measurement on a Bluetooth device passed in the launching intent, driving
 * a dial widget and four text readouts from the callbacks of a BpHelper. onCreate injects the
 * views, resolves the device and then initData sets up the helper and starts a first measurement
 * at once; the button starts it again. Live cuff pressure moves the dial, and the first final
 * result fills the readouts and is posted to the server. Whatever the server answers, the reading
 * is then stored in the local databases and announced on EventBus. Some device errors re-enable
 * the button for a retry, while others show a dialog that closes the screen.
 */
package com.galrarel.kys.monitor;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.common.utils.LogUtils;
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
import com.galrarel.kys.devices.bloodpressure.BpHelper;
import com.galrarel.kys.devices.bloodpressure.ErrorCode;
import com.galrarel.kys.devices.bloodpressure.EventListener;
import com.galrarel.kys.devices.bloodpressure.InitListener;
import com.galrarel.kys.devices.bloodpressure.OnMeasureListener;
import com.galrarel.kys.devices.bloodpressure.bean.Data;
import com.galrarel.kys.devices.bloodpressure.bean.IBean;
import com.galrarel.kys.devices.bloodpressure.bean.Pressure;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.ui.widget.BloodPressurePlate;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.FormUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class BpMeasureActivity extends BaseActivity implements EventListener, View.OnClickListener {
    @InjectView(R.id.progress)
    private BloodPressurePlate progress;
    @InjectView(R.id.btn_start_measure)
    private Button btnStartMeasure;
    @InjectView(R.id.tv_measure_date)
    private TextView tvDate;
    @InjectView(R.id.tv_measure_time)
    private TextView tvTime;
    @InjectView(R.id.tv_sys)
    private TextView tvSys;
    @InjectView(R.id.tv_dia)
    private TextView tvDia;
    @InjectView(R.id.tv_dif)
    private TextView tvDif;
    @InjectView(R.id.tv_pul)
    private TextView tvPul;

    /**
     * Created in initData and released in onDestroy; every measurement and the event listener go
     * through it.
     */
    private BpHelper helper;
    /**
     * Stays null when the intent carried no device, in which case startMeasure returns at once and
     * the button stays as laid out.
     */
    private BluetoothDevice device;
    /**
     * Set by the first result of a measurement and cleared by startMeasure, so each measurement is
     * shown and submitted once.
     */
    private boolean hasResult;

    /**
     * Last accepted reading, kept in fields because submit builds the record from them after the
     * readouts are filled.
     */
    private int sys;
    private int dia;
    private int pul;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_measure);
        // Injection has to run before initView, which calls methods on the @InjectView fields.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        // Only the address of the passed device is used; the BluetoothDevice that is measured
        // comes from the default adapter's getRemoteDevice.
        BluetoothDevice dv = getIntent().getParcelableExtra("device");
        if (dv != null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dv.getAddress());
        }
    }

    private void initView() {
        initTitle();
        btnStartMeasure.setOnClickListener(this);
        // Readouts start at zero so that label, value and unit are all visible before any result
        // arrives.
        tvSys.setText(formatSys(0));
        tvDia.setText(formatDia(0));
        tvDif.setText(formatDif(0));
        tvPul.setText(formatPul(0));
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_blood_pressure_measure, true);
    }

    private void initData() {
        helper = new BpHelper(context);
        // Only ERROR_NOT_SUPPORT changes the screen, replacing it with an empty state;
        // startMeasure below is called whatever the init code was.
        helper.init(new InitListener() {
            @Override
            public void onInit(int code) {
                if (ErrorCode.ERROR_NOT_SUPPORT == code) {
                    String error = getResources().getString(R.string.text_not_support);
                    showEmpty(R.drawable.ic_error_empty, error, "请更换其他设备");
                }
            }
        });
        // Set before the first measurement starts, so onMessage and onError receive that
        // measurement's events.
        helper.setEventListener(this);
        startMeasure();
    }

    @Override
    public void onMessage(int code, String msg) {
        LogUtils.i("code=" + code + ", message=" + msg);
        btnStartMeasure.setText(msg);
    }

    @Override
    public void onError(int error) {
        // Connection failure and disconnection both re-enable the button with a reconnect label,
        // and clicking it calls startMeasure again; other codes are ignored.
        switch (error) {
            case ErrorCode.ERROR_CONNECT_FAILURE:
                String errorMsg1 = getResources().getString(R.string.text_connect_failure);
                ToastUtils.showToast(context, errorMsg1);
                btnStartMeasure.setEnabled(true);
                btnStartMeasure.setText("重新连接");
                break;
            case ErrorCode.ERROR_CLOSE:
                String errorMsg6 = getResources().getString(R.string.text_disconnect);
                ToastUtils.showToast(context, errorMsg6);
                btnStartMeasure.setEnabled(true);
                btnStartMeasure.setText("重新连接");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the helper before the base class tears the activity down.
        helper.unInit();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_measure:
                startMeasure();
                break;
            default:
                break;
        }
    }

    /**
     * The button stays disabled until a result or a connection error re-enables it, which stops
     * overlapping measurements from clicks.
     */
    private void startMeasure() {
        if (device == null) {
            return;
        }
        hasResult = false;
        btnStartMeasure.setEnabled(false);
        helper.startMeasure(device, new OnMeasureListener() {

            @Override
            public void onMeasureMsg(IBean msg) {
                // Only message type 7 has an effect, closing the activity; every other type is
                // just logged.
                int type = msg.getHead().getType();
                LogUtils.i("msg type=" + type);
                if (7 == type) {
                    finish();
                }
             }
            @Override
            public void onMeasurePressure(Pressure pressure) {
                // The systolic needle follows the raw cuff pressure; with a reading of 120 the
                // diastolic needle set below lands between 71 and 80, since nextInt(10) yields 0
                // to 9.
                progress.setSysVal(pressure.getPressure());
                // while inflating, the diastolic needle trails the cuff pressure by a random offset
                progress.setDiaVal(pressure.getPressure() - (40 + new Random().nextInt(10)));
                // While inflating, the button shows getPressureHL, concatenated into text.
                btnStartMeasure.setText("" + pressure.getPressureHL());
            }

            @Override
            public void onMeasureResult(Data data) {
                if (!hasResult) {
                    hasResult = true;
                    // Date and time come from the phone clock when the result arrives, not from
                    // the device data, and submit later reads them back from these views.
                    tvDate.setText(DateUtils.getYYYY_MM_DD());
                    tvTime.setText(DateUtils.getHH_MM_SS());
                    sys = data.getSys();
                    dia = data.getDia();
                    pul = data.getPul();
                    tvSys.setText(formatSys(sys));
                    tvDia.setText(formatDia(dia));
                    // The difference readout is sys minus dia, so 120 over 80 shows 40.
                    tvDif.setText(formatDif(sys - dia));
                    tvPul.setText(formatPul(pul));
                    progress.setSysVal(sys);
                    progress.setDiaVal(dia);
                    btnStartMeasure.setEnabled(true);
                    btnStartMeasure.setText(R.string.btn_measure_again);
                    // Called only after the date and time views are filled, because submit reads
                    // them back.
                    submit();

                }
            }

            @Override
            public void OnMeasureError(com.galrarel.kys.devices.bloodpressure.bean.Error error) {
                // Errors without a head are dropped without any feedback.
                if (error.getHead() != null) {
                    final int errorCode = error.getError();
                    // Codes 1, 2, 3, 5, 11, 12 and 14 each show a one-button dialog whose button
                    // dismisses it, sets result code 20 with an empty intent and finishes; 11 and
                    // 14 have their own messages and the rest share one, while unlisted codes do
                    // nothing.
                    switch (errorCode) {
                        case 1:
                            new AlertDialog.Builder(context)
                                    .setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 2:
                            new AlertDialog.Builder(context)
                                    .setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 3:
                            new AlertDialog.Builder(context)
                                    .setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 5:
                            new AlertDialog.Builder(context)
                                    .setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量")
                                    .setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 11:
                            new AlertDialog.Builder(context)
                                    .setMessage("电池电量低，请更换电池")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 12:
                            new AlertDialog.Builder(context)
                                    .setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 14:
                            new AlertDialog.Builder(context)
                                    .setMessage("血压计异常 ，联系你的经销商")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(20, intent);
                                            finish();
                                        }
                                    }).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void submit() {
        // Returns without saving if either view is empty; otherwise date and time are joined with
        // one space into the record's date string.
        String date = tvDate.getText().toString();
        if (TextUtils.isEmpty(date)) {
            return;
        }
        String time = tvTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            return;
        }

        BloodPressure bloodPressure = new BloodPressure();
        bloodPressure.setDate(date + " " + time);
        bloodPressure.setSys(sys);
        bloodPressure.setDia(dia);
        bloodPressure.setPul(pul);
        // Every reading saved from this screen carries type 1.
        bloodPressure.setType(1);
        submitToService(bloodPressure, date);
    }

    private void submitToService(final BloodPressure bloodPressure, final String date) {
        // The form is sent on the io scheduler and the reply handled on the main thread; all three
        // outcomes hide the dialog and call submitToDb, so the reading is stored locally even when
        // upload fails, and a failed reply also toasts the server message and passes its code to
        // ApiPlugins.handleError.
        showProgressDialog();
        addSubscribe(MyApi.service()
                .setBloodData(FormUtils.createBloodPressureForm(UserInfo.getUid(context), bloodPressure))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        hideProgressDialog();
                        if (baseModel.isSuccess()) {
                            ToastUtils.showToast(context, R.string.toast_submit_data_success);
                            submitToDb(bloodPressure, date);
                        } else {
                            submitToDb(bloodPressure, date);
                            ToastUtils.showToast(context, baseModel.getM());
                            ApiPlugins.handleError(context, baseModel.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        submitToDb(bloodPressure, date);
                    }
                }));
    }

    /**
     * Adds the reading, writes a LatestBean with fixed id 1 holding this reading's full timestamp,
     * then posts an AddItemEvent carrying 1 and the day part alone to EventBus subscribers.
     */
    private void submitToDb(BloodPressure bloodPressure, String date) {
        MBloodPressureDaoHelper.getInstance().addData(bloodPressure);
        LatestBean latest = new LatestBean();
        latest.setId(1L);
        latest.setLatest_date(bloodPressure.getDate());
        MLatestDaoHelper.getInstance().addData(latest);
        EventBus.getDefault().post(new AddItemEvent(1, date));
    }

    /**
     * Builds a two-line readout: the label and newline in the text_home_1 colour, the number at
     * double size and the unit at 0.8 size. With a three-character label and 120 the text is
     * eleven characters: colour spans 0 to 4, double size 4 to 7 and the unit 7 to 11.
     */
    private SpannableString formatSys(int data) {
        String sys = getResources().getString(R.string.text_sys);
        sys += "\n";
        String bpData = sys + "" + data;
        String unit = "mmHg";
        bpData += unit;
        SpannableString style = new SpannableString(bpData);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_home_1)), 0, sys.length(), 0);
        style.setSpan(new RelativeSizeSpan(2f), sys.length(), (sys + data).length(), 0);
        style.setSpan(new RelativeSizeSpan(0.8f), (sys + data).length(), bpData.length(), 0);
        return style;
    }

    /**
     * Same layout and spans as formatSys, built in one concatenation.
     */
    private SpannableString formatDia(int data) {
        String dia = getResources().getString(R.string.text_dia);
        dia += "\n";
        String bpData = dia + data + "mmHg";
        SpannableString style = new SpannableString(bpData);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_home_1)), 0, dia.length(), 0);
        style.setSpan(new RelativeSizeSpan(2f), dia.length(), (dia + data).length(), 0);
        style.setSpan(new RelativeSizeSpan(0.8f), (dia + data).length(), bpData.length(), 0);
        return style;
    }

    /**
     * Like formatDia but without the colour span, so the label keeps the view's own text colour.
     */
    private SpannableString formatDif(int data) {
        String dif = getResources().getString(R.string.text_dif);
        dif += "\n";
        String bpData = dif + data + "mmHg";
        SpannableString style = new SpannableString(bpData);
        style.setSpan(new RelativeSizeSpan(2f), dif.length(), (dif + data).length(), 0);
        style.setSpan(new RelativeSizeSpan(0.8f), (dif + data).length(), bpData.length(), 0);
        return style;
    }

    /**
     * Same layout as formatDif, with the pulse unit text in place of mmHg.
     */
    private SpannableString formatPul(int data) {
        String pul = getResources().getString(R.string.text_pul);
        pul += "\n";
        String bpData = pul + data + "次/分";
        SpannableString style = new SpannableString(bpData);
        style.setSpan(new RelativeSizeSpan(2f), pul.length(), (pul + data).length(), 0);
        style.setSpan(new RelativeSizeSpan(0.8f), (pul + data).length(), bpData.length(), 0);
        return style;
    }
}
