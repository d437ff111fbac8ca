/*
 * Computes the result of one finished sport group from a session's start event, current event and
 * optional previous group, and reports it to a remote record service. calculateCount chooses a
 * branch by module and device type. Counted weight equipment reports weight and repetitions, types
 * 7 and 12 also report calories from calculateKcal, and speed equipment reports a distance from
 * turn counts. getCurrentWeight reads the weight for the current flag from a JSON weight list.
 * uploadSportData sends the values as query parameters in an asynchronous GET whose outcome is
 * only logged.
 */
package com.yk.sport.machine;

import android.text.TextUtils;
import android.util.Log;

import com.galrarel.kys.api.ServerConfig;
import com.yk.sport.bean.WeightValue;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.yk.sport.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportDataUploadManager {

    public static String TAG = "SportDataUploadManager";

    /**
     * Lazily creates one shared manager on first call; the class holds no per-call state.
     */
    public static SportDataUploadManager getInstance() {
        if (mManager == null) {
            mManager = new SportDataUploadManager();
        }
        return mManager;
    }

    private static SportDataUploadManager mManager;

    /**
     * startMsg supplies the group's starting readings (base value, turn count, sport time) and is
     * dereferenced without a null check. lastData is null for the first group; otherwise it
     * supplies getLastErrorTotalData, which is added to the result.
     */
    public void calculateCount(final EquipmentMessageEvent mMessageEvent, EquipmentMessageEvent startMsg, EquipmentMessageEvent lastData) {

        int mBikeType = mMessageEvent.getmBean().getmModuleType();

        int type = mMessageEvent.getmBean().getmDeviceType();

        String mGymAdress = mMessageEvent.getmBean().getmGymAddress();

        String mDeviceID = mMessageEvent.getmBean().getLocationDeviceId();

        // Elapsed seconds, truncated by integer division: a start of 10000 ms and a current time
        // of 55500 ms give 45.
        long startTime = (mMessageEvent.getmSportTime() - startMsg.getmSportTime()) / 1000;

        String actionId = mMessageEvent.getActionId();
        String userId = mMessageEvent.getmBean().getUserId();
        // The event's own action id wins; the bean's action id is used when it is null or empty.
        if (TextUtils.isEmpty(actionId)) {
            actionId = mMessageEvent.getmBean().getActionId();
        }


        // Module type 7 and device type 12 are absent here, so they fall through to the next
        // branch even though MtData2EpData also classifies them as count readings.
        if (mBikeType == 1 || mBikeType == 5 || mBikeType == 10 || mBikeType == 11 || type == 6 || type == 10 || type == 11) {

            float weight = getCurrentWeight(mMessageEvent.getWeightSource(), mMessageEvent.getWeightFlag());
            int value = 0;
            if (lastData == null) { //首组
                value = mMessageEvent.getmBean().getmValue() - startMsg.getBaseValue();
            } else { //非首组
                // Later groups add the previous total plus one. With value 130, base 100 and
                // earlier total 10 this gives 41, while the first group gives 30.
                value = mMessageEvent.getmBean().getmValue() - startMsg.getBaseValue() + lastData.getLastErrorTotalData() + 1;
            }

            // Only this branch skips the upload when elapsed time is zero or negative; the other
            // two upload regardless.
            if (startTime > 0) { //运动时间必须大于0
                uploadSportData(userId, weight + "", value + "", startTime + "", "", actionId, mGymAdress, mDeviceID);
            }
        } else if (mBikeType == 7 || type == 12) {

            // The weight comes from the bean's own weight string with flag 1, not from the weight
            // event copied in MtData2EpData.
            float weight = getCurrentWeight(mMessageEvent.getmBean().getWeight(), 1);

            int count = 0;
            if (lastData == null) { //首组
                count = mMessageEvent.getmBean().getmValue() - startMsg.getBaseValue();
            } else { //非首组
                count = mMessageEvent.getmBean().getmValue() - startMsg.getBaseValue() + lastData.getLastErrorTotalData() + 1;
            }

            // Calories use the unit sum times the weight before the default of 5 below is applied.
            // A zero weight therefore gives a zero calorie value while the upload reports 5.
            String calculate = calculateKcal((mMessageEvent.getmMancuernaEnhet() + mMessageEvent.getTotalMancuernaEnhet()) * weight, mMessageEvent.getmBean().getFormulaCoefficient());

            if (weight == 0) {
                weight = 5.0f;
            }
            uploadSportData(userId, weight + "", count + "", startTime + "", calculate, actionId, mGymAdress, mDeviceID);
            Log.e(TAG, " Sport Count TimeOut Value== " + mMessageEvent.getmBean().getmValue() + " BaseValue == " + startMsg.getmBean().getmValue() + " Type = " + mMessageEvent.getmBean().getmModuleType() + " Weight == " + weight + " SessionId == " + mMessageEvent.getSessionID() + " Action ID == " + mMessageEvent.getmBean().getActionId());
        } else if (mBikeType == 3 || mBikeType == 4 || type == 8) {
            int turnCount = 0;
            // A start turn count of 20 or less leaves the current count as is. Above 20 the start
            // count is subtracted: start 50 and current 300 give 250.
            if(startMsg.getmBean().getmTurnsCount()<=20){
                turnCount = mMessageEvent.getmBean().getmTurnsCount();
            } else {
                turnCount = mMessageEvent.getmBean().getmTurnsCount() - startMsg.getmBean().getmTurnsCount();
            }

            // Unlike the count branches, no extra 1 is added to the earlier total here.
            if(lastData!=null){
                turnCount += lastData.getLastErrorTotalData();
            }
            double mCircleCoefficient = mMessageEvent.getmBean().getCircle_coefficient();

            // Turns times the circle coefficient, divided by 1000: 270 turns at 2.1 give 0.567
            // before format2f.
            double mCalculatedDistance = ((turnCount * mCircleCoefficient) / 1000);

            String mDistance = StringUtils.format2f(mCalculatedDistance);

            // For this branch the first value is always 0 and the calorie field is empty.
            uploadSportData(userId, 0 + "", mDistance + "", startTime + "", "", actionId,
                    mGymAdress, mDeviceID);
            Log.e(TAG, " Sport Speed TimeOut "+" Ms== "+mMessageEvent.getmBean().getmMs()+" TurnCount == "+mMessageEvent.getmBean().getmTurnsCount() + " BaseTurnCount =="+startMsg.getmBean().getmTurnsCount()+" Type = "+mMessageEvent.getmBean().getmModuleType() + " SessionId == "+mMessageEvent.getSessionID()+" Time == "+startTime+" Distance == "+mDistance+" Action ID == "+mMessageEvent.getmBean().getActionId());
        }
    }


    public String calculateKcal(float currentWeight, double formula) {
        // Weight 23.9 with coefficient 2 gives 23.9 / 0.239 * 2 = 200, which is divided by 1000 to
        // 0.2 before format2f.
        double calorie = (currentWeight / 0.239) * formula;
        return StringUtils.format2f(calorie / 1000);
    }

    /**
     * 上传一次运动数据
     *
     * @param openId      开放id
     * @param value01     产生的数值01  配重力量器材数据为重量(千克) 非配重力量为默认5 有氧器材为 0
     * @param value02     产生的数值02  力量器材数据为次数 有氧 则为距离
     * @param time        产生的时间 S
     * @param value04     产生的数值04  卡路里热量值, 其他情况为空
     * @param trainingId  训练动作id
     * @param gymAddr     健身房地址
     * @param deviceId    室内设备id
     */
    private void uploadSportData(String openId, String value01, String value02, String time, String value04, String trainingId, String gymAddr, String deviceId) {

        // Each parameter goes through enc. A null parameter becomes the text null, and an empty
        // one becomes an empty value.
        String url = ServerConfig.url("https://api.fitness-records.example/trainingRecord/group?openId=" + enc(openId) + "&finishValue01=" + enc(value01) + "&finishValue02=" + enc(value02) + "&finishValue03=" + enc(time) + "&finishValue04=" + enc(value04) + "&trainingActionId=" + enc(trainingId) + "&gymAddr=" + enc(gymAddr) + "&deviceId=" + enc(deviceId));

        // A new client with a 5-second read timeout is built for every upload.
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okhttpClient.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp thread; no result is passed
        // back to calculateCount.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "上传失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, including error statuses, is logged as success; closing the
                // body lets the connection be released.
                Log.e(TAG, "上传成功");
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    private static String enc(String s) {
        try {
            // String.valueOf turns null into the text null before encoding. UTF-8 is a charset
            // every Java runtime must support, so the fallback branch does not run in practice.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    /**
     * weightSource is a JSON array of objects with a numeric weight and an integer value, and the
     * result is the weight of the last entry whose value equals flag. For [{weight 5, value 1},
     * {weight 10, value 2}] and flag 2 it returns 10. A null or empty source, no matching entry or
     * a parse failure returns 0.
     */
    public float getCurrentWeight(String weightSource, int flag) {
        float weight = 0;

        if (TextUtils.isEmpty(weightSource)) {
            return 0;
        }

        try {
            List<WeightValue> WeightValues = new ArrayList<>();

            JSONArray json = new JSONArray(weightSource);

            for (int i = 0; i < json.length(); i++) {
                JSONObject WeightValueJson = (JSONObject) json.get(i);
                WeightValue mValue = new WeightValue();
                mValue.setWeight((float) WeightValueJson.getDouble("weight"));
                mValue.setNumber(WeightValueJson.getInt("value"));
                WeightValues.add(mValue);
            }

            if (WeightValues.size() > 0) {
                for (int i = 0, n = WeightValues.size(); i < n; i++) {
                    if (WeightValues.get(i).getNumber() == flag) {
                        weight = WeightValues.get(i).getWeight();
                    }
                }
            }
        } catch (Exception e) {
            return weight;
        }
        return weight;
    }

}
