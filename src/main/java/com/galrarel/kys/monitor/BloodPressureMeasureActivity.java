/*
 * Runs one blood pressure measurement with a Bluetooth device passed in the launching intent,
 * shows the live cuff pressure on a dial, and then displays and saves the final reading. onCreate
 * injects the views, resolves the device, resets the four readouts to zero, registers this
 * activity as the helper's event listener and starts measuring at once. Pressure updates, the
 * result, device messages and errors arrive through the OnMeasureListener built in startMeasure. A
 * result fills the fields sys, dia and pul, which submit then sends to the server. The reading is
 * also saved to the local database whether that call succeeds, is rejected or fails. The helper is
 * released in onDestroy.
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
import com.galrarel.kys.devices.bloodpressure.BloodPressureHelper;
import com.galrarel.kys.devices.bloodpressure.ErrorCode;
import com.galrarel.kys.devices.bloodpressure.EventListener;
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

/**
 * Implements EventListener so connection messages and errors from the helper reach this screen,
 * and OnClickListener for the start button, the only view given this listener.
 */
public class BloodPressureMeasureActivity extends BaseActivity implements EventListener, View.OnClickListener {

    @InjectView(R.id.progress)
    private BloodPressurePlate progress;
    @InjectView(R.id.tv_sys)
    private TextView tvSys;
    @InjectView(R.id.tv_dia)
    private TextView tvDia;
    @InjectView(R.id.tv_dif)
    private TextView tvDif;
    @InjectView(R.id.tv_pul)
    private TextView tvPul;
    @InjectView(R.id.tv_measure_date)
    private TextView tvDate;
    @InjectView(R.id.tv_measure_time)
    private TextView tvTime;
    @InjectView(R.id.btn_start_measure)
    private Button btnStartMeasure;

    /**
     * Shared helper obtained in initData; it must exist before startMeasure runs and is released
     * in onDestroy.
     */
    private BloodPressureHelper helper;
    /**
     * Stays null when the intent carries no device, in which case startMeasure returns at once and
     * no measurement ever runs.
     */
    private BluetoothDevice device;
    /**
     * Set by the first result of a run so that later result callbacks for the same run are
     * ignored; startMeasure clears it.
     */
    private boolean hasResult;

    /**
     * Last final reading, kept in fields so submit can build the record after the text views are
     * updated.
     */
    private int sys, dia, pul;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_measure);
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        // The parcelled device is only used for its address and is looked up again through the
        // default adapter.
        BluetoothDevice d = (BluetoothDevice) intent.getParcelableExtra("device");
        if (d != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            device = bluetoothAdapter.getRemoteDevice(d.getAddress());
        }
    }

    private void initView() {
        initTitle();
        btnStartMeasure.setOnClickListener(this);
        // Readouts start at zero so each label and unit is visible before any result.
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
        //设置血压监听
        helper = BloodPressureHelper.getInstance(context);
        // The listener is set before startMeasure, so connection messages and errors from the
        // first attempt already reach onMessage and onError.
        helper.setEventListener(this);
        //开始测量
        startMeasure();
    }

    @Override
    public void onMessage(int type, String info) {
        LogUtils.i("code="+type+", message="+info);
        // Each status text from the helper replaces the button label, so the button acts as a
        // status line while it is disabled.
        btnStartMeasure.setText(info);
    }

    @Override
    public void onError(int error) {
        // Both handled codes re-enable the button and relabel it, so a tap runs startMeasure again
        // through onClick; other codes are ignored.
        switch (error) {
            case ErrorCode.ERROR_CONNECT_FAILURE:
                String connectFailure = getResources().getString(R.string.text_connect_failure);
                ToastUtils.showToast(context, connectFailure);
                btnStartMeasure.setEnabled(true);
                btnStartMeasure.setText("重新连接");
                break;
            case ErrorCode.ERROR_CLOSE:
                String disconnect = getResources().getString(R.string.text_disconnect);
                ToastUtils.showToast(context, disconnect);
                btnStartMeasure.setEnabled(true);
                btnStartMeasure.setText("重新连接");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //注销血压监听
        helper.unInit();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_measure:
                startMeasure();
                break;
        }
    }

    private void startMeasure() {
        // Without a device the button is left as it is and nothing starts.
        if (device == null) return;
        // Cleared so the next onMeasureResult is accepted; the button stays disabled until a
        // result, or an error handled in onError, re-enables it.
        hasResult = false;
        btnStartMeasure.setEnabled(false);
        helper.startMeasure(device, new OnMeasureListener() {
            //开始测量 返回当前的压力情况
            @Override
            public void onMeasurePressure(Pressure result) {
                progress.setSysVal(result.getPressure());
                // The lower needle is drawn 40 to 49 below the current pressure, since nextInt(10)
                // gives 0 to 9; for example, a pressure of 120 places it between 71 and 80.
                progress.setDiaVal(result.getPressure() - (40 + new Random().nextInt(10)));
                btnStartMeasure.setText("" + result.getPressureHL());
            }

            //测量结束 获取测量的结果数据
            @Override
            public void onMeasureResult(Data data) {
                // Only the first result of a run is handled, which keeps one reading from being
                // shown and submitted twice.
                if (hasResult) return;
                hasResult = true;
                // Date and time come from the phone clock when the result arrives, and submit
                // reads them back from these views.
                tvDate.setText(DateUtils.getYYYY_MM_DD());
                tvTime.setText(DateUtils.getHH_MM_SS());

                sys = data.getSys();
                dia = data.getDia();
                pul = data.getPul();

                tvSys.setText(formatSys(sys));
                tvDia.setText(formatDia(dia));
                // The difference is computed here rather than taken from the device; for example,
                // sys 120 and dia 80 show 40.
                tvDif.setText(formatDif(sys - dia));
                tvPul.setText(formatPul(pul));

                progress.setSysVal(sys);
                progress.setDiaVal(dia);
                btnStartMeasure.setEnabled(true);
                btnStartMeasure.setText(R.string.btn_measure_again);

                // submit runs only after the views and fields are filled, because it reads both.
                submit();
            }

            //获取测量设备的消息
            @Override
            public void onMeasureMsg(IBean msg) {
                // Message type 7 closes the screen; every other type is only logged.
                int type = msg.getHead().getType();
                LogUtils.i("msg type=" + type);
                switch (type) {
                    case 7:
                        finish();
                        break;
                }
            }

            //测量错误
            @Override
            public void OnMeasureError(com.galrarel.kys.devices.bloodpressure.bean.Error error) {
                // Errors without a header are dropped.
                if (error.getHead() == null) {
                    return;
                }
                int errCode=error.getError();
                // Each listed code shows a dialog whose button dismisses it, sets result code 20
                // and finishes the activity. Codes 11 and 14 have their own messages and the
                // others share one. Unlisted codes do nothing.
                switch (errCode){
                    case 1:
                        new AlertDialog.Builder(context).setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量").setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                    case 2:
                        new AlertDialog.Builder(context).setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量").setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                    case 3:
                        new AlertDialog.Builder(context).setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量").setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                    case 5:
                        new AlertDialog.Builder(context).setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量").setPositiveButton("confirm",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                    case 11:
                        new AlertDialog.Builder(context).setMessage("电池电量低，请更换电池").setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                    case 12:
                        new AlertDialog.Builder(context).setMessage("测量错误，请根据说明书，重新带好CUFF，保持安静，重新测量").setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                    case 14:
                        new AlertDialog.Builder(context).setMessage("血压计异常 ，联系你的经销商").setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(20, intent);
                                finish();

                            }
                        }).show();
                        break;
                }
            }
        });
    }

    /**
     * Builds the record from the shown date and time and the stored reading, and returns without
     * saving anything if either view is empty.
     */
    private void submit() {
        String date = tvDate.getText().toString();
        if (TextUtils.isEmpty(date)) {
            return;
        }
        String time = tvTime.getText().toString();
        if (TextUtils.isEmpty(time)) {
            return;
        }
        BloodPressure bloodPressure = new BloodPressure();
        // Stored as the date and the time joined by one space; the type is set to 1 for every
        // record made here.
        bloodPressure.setDate(date + " " + time);
        bloodPressure.setSys(sys);
        bloodPressure.setDia(dia);
        bloodPressure.setPul(pul);
        bloodPressure.setType(1);

        // Only the date part goes on, and it ends up in the AddItemEvent posted by submitToDb.
        submitToService(bloodPressure, date);
    }

    /**
     * Posts the reading to the server and saves it locally in all three outcomes: the server
     * accepts it, the server rejects it, or the request fails.
     */
    private void submitToService(final BloodPressure bloodPressure, final String date) {
        showProgressDialog();
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // both callbacks on it, which the toast and progress dialog calls need.
        addSubscribe(MyApi.service()
                .setBloodData(FormUtils.createBloodPressureForm(UserInfo.getUid(context),bloodPressure))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        hideProgressDialog();
                        // On rejection the record is still saved first; then the server message is
                        // shown and its code is passed to ApiPlugins.handleError.
                        if (model.isSuccess()) {
                            ToastUtils.showToast(context, R.string.toast_submit_data_success);
                            submitToDb(bloodPressure, date);
                        } else {
                            submitToDb(bloodPressure, date);
                            ToastUtils.showToast(context, model.getM());
                            ApiPlugins.handleError(context, model.getC());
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
     * Saves the record and writes the latest-date entry under the fixed id 1 with the record's
     * full date and time. It then posts an AddItemEvent with 1 and the date part so that listeners
     * can refresh.
     */
    private void submitToDb(BloodPressure bloodPressure, String date) {
        MBloodPressureDaoHelper.getInstance().addData(bloodPressure);
        LatestBean latestBean = new LatestBean();
        latestBean.setId(1L);
        latestBean.setLatest_date(bloodPressure.getDate());
        MLatestDaoHelper.getInstance().addData(latestBean);
        EventBus.getDefault().post(new AddItemEvent(1, date));
    }

    /**
     * Builds the label, a newline, the value and the unit as one string and styles three ranges:
     * the label in the text_home_1 color, the value at double size and the unit at 0.8 size. For
     * example, a label L and value 120 give L\n120mmHg, with spans 0 to 2, 2 to 5 and 5 to 9.
     */
    private SpannableString formatSys(int sys) {
        String text = getResources().getString(R.string.text_sys) + "\n";
        String content = text + sys;
        String unit = content + "mmHg";
        SpannableString ss = new SpannableString(unit);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_home_1)), 0, text.length(), 0);
        ss.setSpan(new RelativeSizeSpan(2f), text.length(), content.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.8f), content.length(), unit.length(), 0);
        return ss;
    }

    /**
     * Same layout and spans as formatSys, using the diastolic label.
     */
    private SpannableString formatDia(int dia) {
        String text = getResources().getString(R.string.text_dia) + "\n";
        String content = text + dia;
        String unit = content + "mmHg";
        SpannableString ss = new SpannableString(unit);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_home_1)), 0, text.length(), 0);
        ss.setSpan(new RelativeSizeSpan(2f), text.length(), content.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.8f), content.length(), unit.length(), 0);
        return ss;
    }

    /**
     * Same as formatSys except that the label keeps its default color, because only the two size
     * spans are set.
     */
    private SpannableString formatDif(int dif) {
        String text = getResources().getString(R.string.text_dif) + "\n";
        String content = text + dif;
        String unit = content + "mmHg";
        SpannableString ss = new SpannableString(unit);
        ss.setSpan(new RelativeSizeSpan(2f), text.length(), content.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.8f), content.length(), unit.length(), 0);
        return ss;
    }

    /**
     * Like formatDif, with a per-minute unit instead of mmHg; the spans are computed from string
     * lengths, so the unit's length needs no adjusting.
     */
    private SpannableString formatPul(int pul) {
        String text = getResources().getString(R.string.text_pul) + "\n";
        String content = text + pul;
        String unit = content + "次/分";
        SpannableString ss = new SpannableString(unit);
        ss.setSpan(new RelativeSizeSpan(2f), text.length(), content.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.8f), content.length(), unit.length(), 0);
        return ss;
    }

}
