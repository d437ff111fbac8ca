/*
 * Turns a scanned gym code into a running workout session: it fetches the gym's equipment and
 * training actions over HTTP, caches them in the local database, then scans for Bluetooth LE
 * advertisements from that gym's equipment. Each matching advertisement is enriched with the
 * cached equipment and action data and pushed to BussinessMap as an EquipmentMessageEvent.
 * EquipmentMessageEvent objects received from EventBus are converted into JSON and handed to
 * OnBusinessListener. The shared state (mDeviceID, mGymAddress, userId, index) must be set through
 * parseMtData, setUserId and setSwitchAction before scan results can be matched.
 */
package com.yk.sport;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.galrarel.kys.api.ServerConfig;
import com.google.gson.Gson;
import com.yk.sport.bean.GymEquipmentData;
import com.yk.sport.bean.WeightValue;
import com.yk.sport.bean.WifiSportDataBean;
import com.yk.sport.db.GymEquipmentDaoOpe;
import com.yk.sport.db.TrainProjectOpe;
import com.yk.sport.machine.BussinessMap;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.yk.sport.utils.BasePreference;
import com.yk.sport.utils.ByteUtils;
import com.yk.sport.utils.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bussiness {
    /**
     * Single shared instance; getInstance creates it from the first Activity passed in and returns
     * that same object afterwards.
     */
    private static Bussiness mBusiness;
    /**
     * 接口
     */
    public OnBusinessListener mListener;
    /**
     * 当前运动项目的索引
     */
    private int index;
    /**
     * 主Activity
     */
    private Activity activity;
    /**
     * Gym address taken from the second "M"-separated field of the scanned code; sent to the
     * server and copied into every bean built by handleData.
     */
    private String mGymAddress;
    /**
     * Device id from the third field of the scanned code; it is the key for both the equipment and
     * the training-project database queries.
     */
    private String mDeviceID;
    public static final String BASE_URL = ServerConfig.url("https://open.fitness.example/");
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    public static final String TAG = "SDK Business";
    /**
     * User id copied into beans and events; parseMtData only pushes its standby event when this is
     * non-empty.
     */
    private String userId;
    /**
     * 是否装像箱
     */
    public static boolean sBox;

    /**
     * Later calls ignore their activity argument and keep the Activity from the first call, so
     * every database, preference and UI-thread call uses that first Activity.
     */
    public static Bussiness getInstance(Activity activity) {
        if (mBusiness == null) {
            mBusiness = new Bussiness(activity);
        }
        return mBusiness;
    }

    /**
     * Registering with the default EventBus is what lets the Event method below receive
     * EquipmentMessageEvent posts.
     */
    public Bussiness(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The code-33 event is pushed before the receiver is unregistered, so the session-end message
     * is sent even if unregistering fails.
     */
    public void onDestroy() {
        /*
         *运动结束
         */
        EquipmentMessageEvent event = new EquipmentMessageEvent(userId, 33, true);
        BussinessMap.getInstance().pushEvent(event);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // which is the case when checkBlueToothAndScan has not run.
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "receiver not registered");
            }
        }
    }

    /**
     * 切换运行项目
     *
     * @param index 项目的索引
     */
    public void setSwitchAction(int index) {
        // The stored index also decides which training project handleData attaches to later scan
        // results; it must be below the project list size, or list.get throws.
        this.index = index;
        Log.e(TAG, "setSwitchAction: " + index);
        // A code-26 event is built first but pushed only when the device has cached projects, so
        // switching before requestGymInfo has filled the database does nothing.
        EquipmentMessageEvent event = new EquipmentMessageEvent(userId, 26, true);
        List<TrainProject> list = TrainProjectOpe.queryForId(activity, "" + mDeviceID);
        if (list != null && list.size() > 0) {
            event.setActionName(list.get(index).getProjectName());
            event.setKcalFormula(list.get(index).getKcal_formula());
            event.setActionId(list.get(index).getActionId());
            event.setEventIfSingleInSm(true);
            BussinessMap.getInstance().pushEvent(event);
        }
    }

    /**
     * 接受数据10返回实时运动数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EquipmentMessageEvent event) {
        // Builds one JSON snapshot per event for onBusinessListener. Which numbers go into it
        // depends on the bean's module type and device type, and the two branches below use
        // different counting rules. The event's own kcal formula wins over the bean's formula when
        // it is non-empty.
        String gymName = BasePreference.getInstance(activity).getGymName();
        final JSONObject baseObject = new JSONObject();
        int groupCount = event.getGroupCount();
        int countUnit = event.getmBean().getCountUnit();
        int module = event.getmBean().getmModuleType();
        int deviceType = event.getmBean().getmDeviceType();
        String formula_new = event.getKcalFormula();
        String formula = "";
        if (TextUtils.isEmpty(formula_new)) {
            formula = event.getmBean().getKcalFormula();
        } else {
            formula = formula_new;
        }

        try {
            baseObject.put("groupValue", groupCount);
            // The time difference divided by 1000 is passed as whole seconds, so 125000 and 125999
            // both show as "00:02:05".
            baseObject.put("time", formatTime((event.getmSportTime() - event.getBaseTime()) / 1000));

            // Branch for counted movements: a weight is resolved, reps are offset by the base
            // value, and kcal comes from the formula letter.
            if (module == 1 || module == 5 || module == 10 ||
                module == 11 || module == 7 || deviceType == 6 ||
                deviceType == 10 || deviceType == 11 || deviceType == 12) {
                float weight = 0f;
                // For device type 12 or module 7 the weight flag is forced to 1 and the table
                // comes from the bean, not the event; a missing or zero match falls back to 5.
                if (deviceType == 12 || module == 7) {
                    event.setWeightFlag(1);
                    weight = getCurrentWeight(event.getmBean().getWeight(), event.getWeightFlag());
                    if (weight == 0) {
                        weight = 5;
                    }
                } else {
                    weight = getCurrentWeight(event.getWeightSource(), event.getWeightFlag());
                }

                // rtdValue is written only when the raw value has passed the base, so the key is
                // absent rather than zero or negative at the start of a set.
                if (event.getmBean().getmValue() > event.getBaseValue()) {
                    int t = event.getmBean().getmValue() - event.getBaseValue() + event.getLastErrorTotalData();
                    baseObject.put("rtdValue", t);
                }
                baseObject.put("weight_speed", weight);
                // Same offset repeated unconditionally; adding all previous groups' totals gives
                // the session total, which is omitted when not positive.
                int t = event.getmBean().getmValue() - event.getBaseValue() + event.getLastErrorTotalData();
                int total = t + event.getAllGroupTotal();
                if (total > 0) {
                    baseObject.put("totalValue", total);
                }
                // Module 1 on device type 12 gets no letter-formula kcal; for device type 12 the
                // block below then writes kcalFormula with formula K.
                if (!(module == 1 && deviceType == 12)) {
                    String kcal = calculateKcal(total, (float) weight, formula, 0.0);
                    baseObject.put("kcalFormula", kcal);
                }

                if (deviceType == 12) {
                    // Formula K multiplies the weight by the current plus accumulated
                    // mMancuernaEnhet counts, and totalData is unused in that formula, so 0 is
                    // passed.
                    float rMancuernaEnhet = event.getmMancuernaEnhet()
                        + event.getTotalMancuernaEnhet();
                    String kcal = calculateKcal(0, weight * rMancuernaEnhet, "K",
                        event.getmBean().getFormulaCoefficient());
                    baseObject.put("kcalFormula", kcal);
                }
                // The raw bean fields are scaled: timeUnit/10 and maxForce/100, and value4 is the
                // product of the scaled force and speed. For example, maxForce 2500 and maxSpeed
                // 150 give 25.0 × 1.5 = 37.5.
                baseObject.put("value1", StringUtils.format2f(event.getmBean().getTimeUnit() / 10.0));
                baseObject.put("value2", StringUtils.format2f(event.getmBean().getMaxForce() / 100.0));
                baseObject.put("value3", event.getmBean().getMaxSpeed() / 100.0);
                baseObject.put("value4", StringUtils.format2f((event.getmBean().getMaxForce() / 100.0)
                    * (event.getmBean().getMaxSpeed() / 100.0)));
            } else if (module == 3 || module == 4 || deviceType == 8) {
                // Branch for turn-counted movements, converted into distance-like values through
                // the circle coefficient.
                double rtdData = 0;
                double spend = 0;
                int totalData = 0;
                int baseCount = event.getBaseCount();
                long mSportTime = event.getTime() / 1000;
                // With a base count below 20 the raw turn count is used as is; otherwise the base
                // is subtracted, but only when the count exceeds it, and if it does not the raw
                // count is used again.
                if (baseCount < 20) {
                    rtdData = event.getmBean().getmTurnsCount() + event.getLastErrorTotalData();
                } else {
                    rtdData = event.getmBean().getmTurnsCount() > event.getBaseCount() ?
                        event.getmBean().getmTurnsCount() - event.getBaseCount() + event.getLastErrorTotalData() :
                        event.getmBean().getmTurnsCount() + event.getLastErrorTotalData();
                }
                // For example, 500 turns with a circle coefficient of 2000 give 500 × 2000 / 1000
                // = 1000.
                double countValue = rtdData * event.getmBean().getCircle_coefficient() / 1000;
                int mMs = event.getmBean().getmMs();
                if (mMs > 0) {
                    // spend is coefficient × 3600 / mMs, e.g. coefficient 2 and mMs 1000 give 7.2;
                    // a non-positive mMs gives 0 instead of dividing by zero.
                    spend = (float) event.getmBean().getCircle_coefficient() * 3600 / mMs;
                } else {
                    spend = 0;
                }
                baseObject.put("rtdValue", StringUtils.format2f(countValue));
                baseObject.put("weight_speed", StringUtils.format2f(spend));
                totalData = (int) rtdData + event.getAllGroupTotal();
                // countValue is reused: it now holds the session total (current run plus all
                // earlier groups), and kcal is that total times the equipment's formula
                // coefficient.
                countValue = totalData * event.getmBean().getCircle_coefficient() / 1000;
                baseObject.put("totalValue", StringUtils.format2f(countValue));
                double kcalFormula = event.getmBean().getFormulaCoefficient();
                baseObject.put("kcalFormula", StringUtils.format(countValue * kcalFormula));
            }
            // The handler already runs on the main thread through EventBus; the listener call is
            // still posted through runOnUiThread, so it runs after this method returns.
            if (mListener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onBusinessListener(baseObject.toString());
                    }
                });
            }
            Log.e(TAG, baseObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 秒数转换成时分秒显示
     *
     * @param mSportTime
     * @return 将秒转为时分秒
     */
    public String formatTime(long mSportTime) {
        // Builds "HH:MM:SS" by removing whole hours, then whole minutes, padding each part below
        // 10 with a leading zero. For example, 3725 s gives 1 hour, then 2 minutes from the
        // remaining 125, then 5 s, so the result is "01:02:05". Hours above 99 are printed in
        // full, for example "100:00:00".
        String timeFormat = "";
        String mSportTimeFormat = "";
        // 小时
        int hours = (int) Math.floor(mSportTime / 3600);
        if (hours > 0) {
            if (hours > 9) {
                timeFormat += hours;
            } else {
                timeFormat += ("0" + hours);
            }
            mSportTime = mSportTime - hours * 3600;
        } else {
            timeFormat += ("" + "00");
        }
        timeFormat += ":";
        // 分钟
        int minute = (int) Math.floor(mSportTime / 60);
        if (minute > 0) {
            if (minute > 9) {
                timeFormat += minute + "";
            } else {
                timeFormat += ("0" + minute);
            }
            mSportTime = mSportTime - minute * 60;
        } else {
            timeFormat += ("" + "00");
        }
        timeFormat += ":";
        // 秒
        if (mSportTime > 0) {
            if (mSportTime > 9) {
                timeFormat += mSportTime;
            } else {
                timeFormat += ("0" + mSportTime);
            }
        } else {
            timeFormat += ("" + "00");
        }
        mSportTimeFormat = timeFormat;
        return mSportTimeFormat;
    }

    /**
     * 获取当前运动模式的重量
     *
     * @return
     */
    public float getCurrentWeight(String weightSource, int weightFlag) {
        // Parses a JSON array of {weight, value} objects, the same shape requestGymInfo stores,
        // and returns the weight of the last entry whose value equals weightFlag. No match, an
        // empty array, or any exception (malformed or null text, missing keys) gives 0.
        float mWeight = 0;
        try {
            List<WeightValue> listw = new ArrayList<>();
            final JSONArray jsonArray = new JSONArray(weightSource);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                WeightValue wv = new WeightValue();
                wv.setWeight((float) object.getDouble("weight"));
                wv.setNumber(object.getInt("value"));
                listw.add(wv);
            }
            if (listw.size() > 0) {
                for (int i = 0, length = listw.size(); i < length; i++) {
                    int num = listw.get(i).getNumber();
                    if (num == weightFlag) {
                        mWeight = listw.get(i).getWeight();
                    }
                }
            }
        } catch (Exception e) {

        }
        return mWeight;
    }

    /**
     * 计算卡路里
     *
     * @param totalData
     * @param weight
     * @param formulaCoefficient
     * @return
     */
    public String calculateKcal(int totalData, float weight, String formula, double formulaCoefficient) {
        // Picks one of the letter formulas; any other letter, including null or empty, yields 0,
        // and the result is always passed through StringUtils.format2f.
        double calulateKcal = 0;
        if (TextUtils.equals("A", formula)) {
            // The integer divisions make the floors exact. For example, totalData 30 gives 30 % 13
            // = 4, (4 + 1) / 2 = 2, 30 / 13 = 2, and (2 − 1) × 6 = 6, so 5 + 2 + 6 = 13.
            calulateKcal = 5 + Math.floor((totalData % 13 + 1) / 2) + (Math.floor(totalData / 13) - 1) * 6;
        } else if (TextUtils.equals("B", formula)) {
            int m = totalData % 10;
            // m / 3 and m / 9 are integer divisions, so the ceil calls change nothing, and the
            // last term subtracts 1 only when m is 9. For example, totalData 25 gives m = 5, 1 + 2
            // × 3 − 0 = 7.
            calulateKcal = Math.ceil(m / 3) + (Math.floor(totalData / 10) * 3) - Math.ceil(m / 9);
        } else if (TextUtils.equals("C", formula)) {
            double w = weight;
            double w2 = (w * 0.01) / 5;
            // For example, weight 20 gives w2 = 0.04, floor(0.02) = 0, and 0.03 × 20 / 5 = 0.12
            // per unit; the floor term adds anything only when the weight reaches 1000.
            calulateKcal = (Math.floor(w2 / 2) + (0.03 * w / 5)) * totalData;
        } else if (TextUtils.equals("D", formula)) {
            // D and E divide by a fractional rate and round down, e.g. 100 units give 8 under D
            // and 15 under E; H uses integer division, so 20 gives 2.
            calulateKcal = Math.floor(totalData / 12.5);
        } else if (TextUtils.equals("E", formula)) {
            calulateKcal = Math.floor(totalData / 6.5);
        } else if (TextUtils.equals("F", formula)) {
            calulateKcal = totalData * 15;
        } else if (TextUtils.equals("G", formula)) {
            calulateKcal = totalData * 75;
        } else if (TextUtils.equals("H", formula)) {
            calulateKcal = totalData / 7;
        } else if (TextUtils.equals("I", formula)) {
            calulateKcal = totalData * 15;
        } else if (TextUtils.equals("J", formula)) {
            calulateKcal = totalData * 0.142;
        } else if (TextUtils.equals("K", formula)) {
            // Uses only weight and the coefficient; Event passes weight already multiplied by the
            // movement counts, so a weight of 2.39 and coefficient 1000 give 10.
            calulateKcal = (weight / 0.239) * formulaCoefficient / 1000;
        }

        return StringUtils.format2f(calulateKcal);
    }

    /**
     * onBusinessListener receives the per-event workout JSON built by Event; onActionListener
     * receives the action list and unit labels built by allAction.
     */
    public interface OnBusinessListener {
        public void onBusinessListener(String json);

        public void onActionListener(String json);
    }

    /**
     * 添加监听消息监听
     *
     * @param mListener
     */
    public void setOnBusinessListener(OnBusinessListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 解析二维码数据
     */
    public void parseMtData(String mMtData) {
        // Existing BussinessMap state is destroyed before validation, so even an empty or
        // malformed code ends the previous session. The text after the first "=" is split on "M"
        // and needs at least four parts. For example, "k=aMbMcMd" sets mGymAddress to "b" and
        // mDeviceID to "c", so the fields themselves must not contain "M".
        Log.e(TAG, mMtData);
        BussinessMap.getInstance().destroy();
        if (TextUtils.isEmpty(mMtData)) {
            return;
        }
        if (mMtData.contains("=")) {
            String[] mqResult = mMtData.split("=");
            if (mqResult != null && mqResult.length > 1) {
                String ms = mqResult[1];
                String sp = "M";
                String[] datas = ms.split(sp);
                if (datas != null && datas.length > 3) {
                    String gymAddress = datas[0];
                    mGymAddress = datas[1];
                    mDeviceID = datas[2];
                    String equments = datas[3];
                    if (!TextUtils.isEmpty(userId)) {
                        //客户端点击扫描二维码时候，将机械状态改为待机
                        EquipmentMessageEvent event = new EquipmentMessageEvent
                            (userId, 2, true);
                        event.setEventIfSingleInSm(true);
                        BussinessMap.getInstance().pushEvent(event);
                    }
                    // The gym request is made only after the fields are stored, because its
                    // callback uses mDeviceID through allAction and the scan path.
                    requestGymInfo(mGymAddress);
                }
            }
        }
    }

    /**
     * 检查蓝牙
     */
    private static final int requestCode = 1;

    /**
     * Registers the state receiver on every call, then either asks the user to enable Bluetooth or
     * scans right away. When the user enables Bluetooth through the dialog, the STATE_ON broadcast
     * starts the scan.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void checkBlueToothAndScan() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(receiver, filter);
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // The adapter ends up as the default adapter, and a device without Bluetooth leaves it
        // null, so nothing happens.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {// 本地设备是否支持蓝牙
            if (!mBluetoothAdapter.isEnabled()) {// 本地蓝牙是否打开
                // 蓝牙未打开
                // 该Intent用来弹出系统的的蓝牙打开对话框，不会自己打开蓝牙，文档中有说明：BluetoothAdapter.ACTION_REQUEST_ENABLE
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, requestCode);
            } else {// 蓝牙已打开
                // 搜索蓝牙设备
                startScanBlueTooth();
            }
        }
    }

    /**
     * 注册蓝牙变化广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // The default of 1 matches none of the BluetoothAdapter state constants, so an intent
        // without the extra lands in the default branch.
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取蓝牙的所有状态
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 1);
            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e(TAG, "正在打开蓝牙");
                    if (mListener != null) {
                        //蓝牙正在打开
                    }
                    break;
                case BluetoothAdapter.STATE_ON:  //开启蓝牙
                    //启动搜索
                    startScanBlueTooth();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e(TAG, "正在关闭蓝牙");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "蓝牙已关闭");
                    if (mListener != null) {
                        //蓝牙已关闭
                    }
                    break;
                default:
                    Log.e(TAG, "未知状态");
                    break;
            }
        }
    };

    /**
     * Scanning uses the older startLeScan API with the callback below; a null adapter (no
     * Bluetooth, or checkBlueToothAndScan not run yet) makes this a no-op.
     */
    public void startScanBlueTooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Each advertisement is reduced to its manufacturer-specific payload, and only payloads whose
     * first byte is 0x12 are parsed into a bean and matched against the cached equipment.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanRecord != null && scanRecord.length > 0) {
                byte[] newRecord = checkSourceData(scanRecord);
                if (newRecord == null || newRecord.length <= 0) {
                    return;
                }
                if (newRecord[0] != 0x12) {
                    return;
                }
                //创建底层解析对象
                WifiSportDataBean mWifiSportDataBean = new WifiSportDataBean(newRecord);
                //处理数据
                handleData(mWifiSportDataBean);
            }
        }
    };

    /**
     * Must receive the same callback instance that was passed to startLeScan, which is why the
     * callback is kept in a field.
     */
    public void stopScanBlueTooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Walks the advertisement's AD structures (a length byte, then a type byte and data) and
     * returns the data of the first structure of type 0xFF, without the type byte. For example,
     * [02 01 06 05 FF 12 AA BB CC] skips the first structure to index 3, then copies the 4 bytes
     * 12 AA BB CC. A zero length byte (padding) stops the walk. A declared length running past the
     * array, or no 0xFF structure, gives null.
     */
    public byte[] checkSourceData(byte[] sourceByte) {
        int E = 0;
        while (E + 1 < sourceByte.length) {
            int length = sourceByte[E] & 0xff;
            if (sourceByte[E + 1] == (byte) 0xff) {
                if (length < 1 || E + 1 + length > sourceByte.length) {
                    return null;
                }
                byte[] newRecord = new byte[length - 1];
                System.arraycopy(sourceByte, E + 2, newRecord, 0, length - 1);
                return newRecord;
            } else {
                E = E + length + 1;
                if (E < sourceByte.length) {
                    if (sourceByte[E] == 0) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 处理底层数据 给bean赋值
     *
     * @param mWifiSportDataBean
     */
    public void handleData(WifiSportDataBean mWifiSportDataBean) {
        // Type 4 devices are identified by their numeric id; the others by the hex text of their
        // id bytes, which must equal a cached sub_device_id.
        String deivceId = "";
        if (mWifiSportDataBean.getmDeviceType() == 4) {
            deivceId = "" + mWifiSportDataBean.getmYkDeviceID();
        } else {
            deivceId = ByteUtils.hexString(ByteUtils.toHexString(mWifiSportDataBean.getmDeviceIdByte()));
        }
        if (TextUtils.isEmpty(deivceId)) {
            return;
        }
        //从数据库中获取当前存储的所有的器械
        List<GymEquipment> list = GymEquipmentDaoOpe.queryForDeviceId(activity,
            mDeviceID);
        // Only the first equipment row with a matching sub-device id is used; the loop breaks
        // after it even when that device has no training projects, and in that case nothing is
        // pushed.
        if (list != null && list.size() > 0) {
            for (int i = 0, length = list.size(); i < length; i++) {
                GymEquipment mEquipment = list.get(i);
                if (TextUtils.equals(mEquipment.getSub_device_id(), deivceId)) {
                    Log.e(TAG, " DeviceId: " +
                        ByteUtils.hexString(ByteUtils.toHexString(mWifiSportDataBean.getmDeviceIdByte())) +
                        " Value: " +
                        mWifiSportDataBean.getmValue());
                    //查询当前物理设备是否支持
                    List<TrainProject> listTrain = TrainProjectOpe.queryForId(activity,
                        mDeviceID + "");
                    if (listTrain != null && listTrain.size() > 0) {
                        mWifiSportDataBean.setEquipmentId(mEquipment.getEquipment_id());
                        mWifiSportDataBean.setTrainActionList(listTrain);
                        // The action fields come from the project at the index set by
                        // setSwitchAction, so every reading is tagged with the currently chosen
                        // action.
                        mWifiSportDataBean.setActionId(listTrain.get(index).getActionId());
                        mWifiSportDataBean.setKcalFormula(listTrain.get(index).getKcal_formula());
                        mWifiSportDataBean.setActionName(listTrain.get(index).getProjectName());
                        mWifiSportDataBean.setCircle_coefficient(mEquipment.getCircle_coefficient());
                        mWifiSportDataBean.setFormulaCoefficient(mEquipment.getFormula_coefficient());
                        mWifiSportDataBean.setCountUnit(listTrain.get(index).getCountUnit());
                        mWifiSportDataBean.setLocationDeviceId(mEquipment.getLocation_device_id());
                        mWifiSportDataBean.setWeight(mEquipment.getWeigth());
                        mWifiSportDataBean.setUserId(userId);
                        mWifiSportDataBean.setmGymAddress(mGymAddress);
                        mWifiSportDataBean.setWeight(mEquipment.getWeigth());
                        //将器械信息存入模式库
                        EquipmentMessageEvent event = new EquipmentMessageEvent
                            (mEquipment.getEquipment_id(), 10, true);
                        event.setmBean(mWifiSportDataBean);
                        event.setEventIfSingleInSm(true);
                        BussinessMap.getInstance().pushEvent(event);
                    }
                    break;
                }
            }
        }
    }


    /**
     * 访问网络请求器械信息
     */
    public void requestGymInfo(String address) {
        // The locally stored version goes into the query; the response decides whether the cached
        // database is reused or rebuilt.
        int version = BasePreference.getInstance(activity).getVersion();
        String url = ServerConfig.url("https://open.fitness.example/gymInfo/getInfo?gymAddr=" + address
            + "&version=" + version + "&plugVersion=1.1.0");
        //创建 okhttpClient 对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read timeout is 5 s; failures reach onFailure and are ignored, so no listener callback
        // and no scan follow a failed request.
        OkHttpClient mOkHttpClient = builder.readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
            .url(url)
            .build();
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Reader reader = response.body().charStream();
                Gson gson = new Gson();
                GymEquipmentData bean;
                try {
                    bean = gson.fromJson(reader, GymEquipmentData.class);
                } finally {
                    response.close();
                }
                if (bean != null) {
                    int code = bean.getCode();
                    if (code == 200) {
                        // The new version is saved before the rows are inserted, so an exception
                        // partway through leaves the new version stored with only some rows
                        // written.
                        int version = bean.getVersion();
                        int mVersion = BasePreference.getInstance(activity).getVersion();
                        if (version == mVersion) {
                            allAction();
                            checkBlueToothAndScan();
                        } else {
                            boolean father = bean.isFather();
                            // sBox is set only on this version-change path; reusing the cached
                            // rows leaves whatever value it already had.
                            sBox = bean.isBox();
                            BasePreference.getInstance(activity).setVersion(version);
                            BasePreference.getInstance(activity).setIsFather(father);
                            BasePreference.getInstance(activity).setGymName(bean.getGymInfo().getClub().getClubName());
                            List<GymEquipmentData.TrainingEquipmentsBean> list =
                                bean.getGymInfo().getTrainingEquipments();
                            if (list != null && list.size() > 0) {
                                for (int i = 0, length = list.size(); i < length; i++) {
                                    String deviceId = list.get(i).getDeviceId();
                                    String equipmentName = list.get(i).getEquipmentName();
                                    String trainingEquipmentId = list.get(i).getTrainingEquipmentId();
                                    double formulaCoefficient = list.get(i).getFormulaCoefficient();
                                    double circleCoefficient = list.get(i).getCircleCoefficient();
                                    List<GymEquipmentData.TrainingMagicSticksBean> listSticks =
                                        list.get(i).getTrainingMagicSticks();
                                    if (listSticks != null && listSticks.size() > 0) {
                                        for (int k = 0, l = listSticks.size(); k < l; k++) {
                                            List<GymEquipmentData.TrainingMagicStickWs> listWs =
                                                listSticks.get(k).getTrainingMagicStickWs();
                                            // Builds the {weight, value} array that
                                            // getCurrentWeight later searches, with each weight's
                                            // serial number as the value.
                                            JSONArray jsonArray = new JSONArray();
                                            if (listWs != null && listWs.size() > 0) {
                                                for (int m = 0, n = listWs.size(); m < n; m++) {
                                                    JSONObject object = new JSONObject();
                                                    try {
                                                        object.put("weight", listWs.get(m).getWeight());
                                                        object.put("value", listWs.get(m).getSerialNumber());
                                                    } catch (Exception e) {

                                                    }
                                                    jsonArray.put(object);
                                                }
                                            }
                                            String mSub_deviceId = listSticks.get(k).getDeviceId();
                                            String mEquitmentType = listSticks.get(k).getEquipmentType();
                                            // One equipment row per magic stick: it shares the
                                            // parent's coefficients, name and id, and has its own
                                            // sub-device id, which handleData matches against.
                                            GymEquipment mGymEquipment = new GymEquipment();
                                            mGymEquipment.setCircle_coefficient(circleCoefficient);
                                            mGymEquipment.setFormula_coefficient(formulaCoefficient);
                                            mGymEquipment.setLocation_device_id(deviceId);
                                            mGymEquipment.setEquitmentType(mEquitmentType);
                                            mGymEquipment.setEquipmentName(equipmentName);
                                            mGymEquipment.setEquipment_id(trainingEquipmentId);
                                            mGymEquipment.setSub_device_id(mSub_deviceId);
                                            mGymEquipment.setWeigth(jsonArray.toString());
                                            //将器械信息存入数据库
                                            GymEquipmentDaoOpe.insertData(activity, mGymEquipment);
                                        }
                                    }

                                    List<GymEquipmentData.TrainingActionListBean> listAction =
                                        list.get(i).getTrainingActions();
                                    if (listAction != null && listAction.size() > 0) {
                                        for (int n = 0, m = listAction.size(); n < m; n++) {
                                            String actionId = listAction.get(n).getTrainingActionId();
                                            String trainName = listAction.get(n).getTrainingName();
                                            String equitmentType = listAction.get(n).getEquipmentType();
                                            String kcalFormula = listAction.get(n).getKcalFormula();
                                            // One project row per training action, keyed by the
                                            // parent's device id, which is the value allAction,
                                            // setSwitchAction and handleData later query by.
                                            TrainProject mTrainProject = new TrainProject();
                                            mTrainProject.setLocationid(deviceId);
                                            mTrainProject.setEquitmentType(equitmentType);
                                            mTrainProject.setEquipmentName(equipmentName);
                                            mTrainProject.setActionId(actionId);
                                            mTrainProject.setProjectName(trainName);
                                            mTrainProject.setCountUnit(listAction.get(n).getCountUnit());
                                            mTrainProject.setProjectIcon(listAction.get(n).getActionImage());
                                            mTrainProject.setFormula_coefficient(formulaCoefficient);
                                            mTrainProject.setKcal_formula(kcalFormula);
                                            mTrainProject.setCircle_coefficient(circleCoefficient);
                                            TrainProjectOpe.insertData(activity, mTrainProject);
                                        }
                                    }
                                }
                                // Listener notification and scanning start only when the response
                                // contained equipment; an empty list on a new version leaves both
                                // untouched.
                                allAction();
                                checkBlueToothAndScan();
                            }
                        }
                    } else if (code == 302) {
                        allAction();
                        checkBlueToothAndScan();
                    }
                }
            }
        });
    }

    /**
     * 获取所有的项目
     */
    public void allAction() {
        // Reports the cached actions for mDeviceID and unit labels chosen by the first project's
        // countUnit. An empty cache returns without calling the listener, and any exception is
        // swallowed.
        try {
            List<TrainProject> list = TrainProjectOpe.queryForId(activity,
                mDeviceID + "");
            if (list == null || list.size() <= 0) {
                return;
            }
            final JSONArray jsonArray = new JSONArray();
            final JSONObject baseObject = new JSONObject();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                TrainProject mProject = list.get(i);
                jsonObject.put("actionImage", mProject.getProjectIcon());
                jsonObject.put("trainingName", mProject.getProjectName());
                jsonObject.put("trainingActionId", mProject.getActionId());
                jsonArray.put(jsonObject);
            }
            baseObject.put("deviceId", mDeviceID);
            baseObject.put("club_name", BasePreference.getInstance(activity).getGymName());
            baseObject.put("trainingActions", jsonArray);

            int countUnit = list.get(0).getCountUnit();
            // Count units 1 and 2 get piece-based labels and four extra metric labels, 4 gets
            // kilometre labels including a total, 5 gets them without a total, and any other value
            // adds no unit keys.
            if (countUnit == 1 || countUnit == 2) {
                baseObject.put("countUnit", "个");
                baseObject.put("countUnit1", "总个数");
                baseObject.put("unit", "kg");
                baseObject.put("unit1", "秒/个");
                baseObject.put("unit2", "N");
                baseObject.put("unit3", "m/s");
                baseObject.put("unit4", "w");
                baseObject.put("unitName", "单个重量");
                baseObject.put("unitName1", "频率");
                baseObject.put("unitName2", "力");
                baseObject.put("unitName3", "速度");
                baseObject.put("unitName4", "功率");

            } else if (countUnit == 4) {
                baseObject.put("countUnit", "km");
                baseObject.put("countUnit1", "总公里");
                baseObject.put("unit", "km/h");
                baseObject.put("unitName", "速度");
            } else if (countUnit == 5) {
                baseObject.put("countUnit", "km");
                baseObject.put("unit", "km/h");
                baseObject.put("unitName", "速度");
            }
            Log.e(TAG, baseObject.toString());
            if (mListener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON is built on the calling thread, which may be OkHttp's worker,
                        // and only the listener call is moved to the UI thread.
                        mListener.onActionListener(baseObject.toString());
                    }
                });

            }
        } catch (Exception e) {

        }
    }
}
