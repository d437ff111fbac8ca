/*
 * Runs a grip training session: a background thread posts one grip action to the main thread every
 * ten seconds, each action raises the on-screen count, and a one-second handler loop shows the
 * elapsed time. The count gathered since the last save is written to three local tables (per
 * record time, per day and per month), and the record row is sent to the server. This happens
 * whenever RecordHelper fires its callback, and once more when the activity is destroyed. Reaching
 * the target count stops the timer and the thread and opens a dialog that closes the screen; the
 * target comes from the "grip_count" extra and defaults to 30.
 */
package com.galrarel.kys.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.db.train.TrainOfDayBeanDaoHelper;
import com.galrarel.kys.db.train.TrainOfMonthBeanDaoHelper;
import com.galrarel.kys.db.train.dao.TrainBean;
import com.galrarel.kys.db.train.dao.TrainOfDayBean;
import com.galrarel.kys.db.train.dao.TrainOfMonthBean;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.service.RecordHelper;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GripTrainActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.iv_close)
    private ImageView ivClose;
    @InjectView(R.id.iv_sound)
    private ImageView ivSound;

    @InjectView(R.id.tv_state)
    private TextView tvState;
    @InjectView(R.id.iv_state)
    private ImageView ivState;
    @InjectView(R.id.tv_mode)
    private TextView tvMode;
    @InjectView(R.id.tv_count)
    private TextView tvCount;
    @InjectView(R.id.tv_time)
    private TextView tvTime;

    /**
     * Worker that produces the actions; it is cancelled when the target is met and again in
     * onDestroy.
     */
    private TestDataThread testDataThread;

    //状态记录
    private int trainType = 2;
    /**
     * Target number of actions; onAction compares actionCount against it.
     */
    private int gripCount;// 训练总次数
    /**
     * Cumulative actions this session, shown in tvCount and never reset, so it alone decides
     * completion.
     */
    private int actionCount = 0;  // 动作次数
    /**
     * Actions since the last save; saveData writes it out and resets it to 0, so the same grips
     * are not stored twice.
     */
    private int recordCount = 0;  // 次数统计

    /**
     * Its onRecord callback triggers saveData, and its getRecordPoint supplies the timestamp under
     * which each record is stored.
     */
    private RecordHelper pointer;

    //是否完成
    private boolean trainComplete = false;

    //计时器相关
    private Handler mHandler = new Handler();
    /**
     * Elapsed seconds; countdown overwrites it with its argument before formatting.
     */
    private int second = 0;
    /**
     * Each run adds one second and calls countdown, which reposts this runnable after 1000 ms, so
     * the timer keeps itself going until removeCallbacks is called.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second++;
            countdown(second);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grip_train);

        // Injection must run before initView, which sets listeners on the injected image views.
        Injector.get(this).inject();

        initBase();
        initView();
        initData();
    }

    private void initBase() {
        // Falls back to 30 when the launching intent gives no target.
        gripCount = getIntent().getIntExtra("grip_count", 30);
    }

    private void initView() {
        initTitle();

        ivSound.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    private void initData() {
        pointer = new RecordHelper();
        // Every onRecord callback flushes the pending count through saveData.
        pointer.addListener(new RecordHelper.RecordListener() {
            @Override
            public void onRecord() {
                saveData();
            }
        });
        pointer.start();

        // The thread posts its first action at once, then one every ten seconds.
        testDataThread = new TestDataThread();
        testDataThread.start();

        // Shows 00:00 and schedules the first tick one second later.
        countdown(0);
    }


    @Override
    protected void onDestroy() {
        // Stops the tick before the views go away; otherwise the runnable would keep reposting
        // itself.
        mHandler.removeCallbacks(runnable);
        if (testDataThread != null) {
            testDataThread.cancel();
        }

        if (pointer != null) {
            pointer.stop();
        }
        // Flushes whatever count built up since the last RecordHelper callback; it runs after
        // pointer.stop, so it is the final save.
        saveData();
        super.onDestroy();
    }

    private void initTitle() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            doClose();
        }
    }

    @Override
    public void onBackPressed() {
        doClose();
    }

    /**
     * Before completion the user must confirm leaving in a dialog whose confirm button calls
     * finish; after completion the normal back behaviour runs.
     */
    private void doClose() {
        if (!trainComplete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("退出本次运动");
            builder.setMessage("当前计划未完成，是否退出?");
            builder.setNegativeButton(R.string.text_cancel, null).setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
            ;
            builder.show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * 计时器
     */
    private void countdown(int s) {
        second = s;
        // Hours appear only once 3600 seconds have passed: 3725 shows as 01:02:05, while 125 shows
        // as 02:05.
        if (second / 3600 > 0) {
            tvTime.setText(String.format("%1$02d:%2$02d:%3$02d", second / 3600, second / 60 % 60, second % 60));
        } else {
            tvTime.setText(String.format("%1$02d:%2$02d", second / 60, second % 60));
        }
        // Each call schedules exactly one next tick, so a second outside call to countdown would
        // start a second chain of ticks.
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Nothing is written when no action happened since the last save, so repeated callbacks
        // create no empty rows.
        if (recordCount > 0) {
            // Half a kilocalorie per grip: 12 grips give 6.0 kcal.
            float kcal = recordCount * 0.5f;

            long time = pointer.getRecordPoint(new Date());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateStr = sdf.format(calendar.getTime());

            // Train time is passed as a fixed 2 per save, and saveRecord adds it onto any existing
            // totals.
            saveRecord(dateStr, recordCount, kcal, 2);
            recordCount = 0;
        }
    }

    /**
     * 保存训练记录
     */
    private void saveRecord(String date, int count, float kcal, int trainTime) {
        LogUtils.i("date=" + date + ", train count=" + count + ", kcal=" + kcal + ", train time=" + trainTime);
        //训练记录表
        TrainBean trainBean = TrainBeanDaoHelper.getInstance().getDataByDate(date);
        // The record row is looked up by the formatted date string alone; an existing row has
        // count, kcal and time added to it, while a new row takes them as given.
        if (trainBean == null) {
            trainBean = new TrainBean();
            trainBean.setTrainType(trainType);
            trainBean.setDate(date);
            trainBean.setCount(count);
            trainBean.setKcal(kcal);
            trainBean.setTrainTime(trainTime);
        } else {
            trainBean.setCount(trainBean.getCount() + count);
            trainBean.setKcal(trainBean.getKcal() + kcal);
            trainBean.setTrainTime(trainBean.getTrainTime() + trainTime);
        }
        // The row is stored as not uploaded until uploadValue's success handler sets 1 and saves
        // it again.
        trainBean.setUpload(0);
        TrainBeanDaoHelper.getInstance().addData(trainBean);

        // The upload runs asynchronously, and the day and month tables below are updated without
        // waiting for it.
        uploadValue(trainBean);

        //日统计表
        Calendar calendar = Calendar.getInstance();
        // The date string is parsed back so the day and month tables use the same moment as the
        // record row.
        calendar.setTime(DateUtils.stringToDate(date));
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get 1 to 12 for the lookup keys and for the
        // padded date strings below.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Day totals are kept per training type, so grip rows only merge with rows of the same
        // type.
        TrainOfDayBean trainOfDayBean = TrainOfDayBeanDaoHelper.getInstance().getDataList(year, month, day, trainType);
        if (trainOfDayBean == null) {
            trainOfDayBean = new TrainOfDayBean();
            trainOfDayBean.setDate(String.format("%1$04d-%2$02d-%3$02d", year, month, day));
            trainOfDayBean.setCount(count);
            trainOfDayBean.setKcal(kcal);
            trainOfDayBean.setTrainTime(trainTime);
            trainOfDayBean.setTrainType(trainType);
        } else {
            trainOfDayBean.setCount(trainOfDayBean.getCount() + count);
            trainOfDayBean.setKcal(trainOfDayBean.getKcal() + kcal);
            trainOfDayBean.setTrainTime(trainOfDayBean.getTrainTime() + trainTime);
        }
        TrainOfDayBeanDaoHelper.getInstance().addData(trainOfDayBean);

        //月统计表
        TrainOfMonthBean trainOfMonthBean = TrainOfMonthBeanDaoHelper.getInstance().getDataList(year, month, trainType);
        // Month totals follow the same create-or-add rule, keyed by year, month and type.
        if (trainOfMonthBean == null) {
            trainOfMonthBean = new TrainOfMonthBean();
            trainOfMonthBean.setDate(String.format("%1$04d-%2$02d", year, month));
            trainOfMonthBean.setYearOfDate(year);
            trainOfMonthBean.setMonthOfDate(month);
            trainOfMonthBean.setCount(count);
            trainOfMonthBean.setKcal(kcal);
            trainOfMonthBean.setTrainTime(trainTime);
            trainOfMonthBean.setTrainType(trainType);
        } else {
            trainOfMonthBean.setCount(trainOfMonthBean.getCount() + count);
            trainOfMonthBean.setKcal(trainOfMonthBean.getKcal() + kcal);
            trainOfMonthBean.setTrainTime(trainOfMonthBean.getTrainTime() + trainTime);
        }
        TrainOfMonthBeanDaoHelper.getInstance().addData(trainOfMonthBean);
    }

    /**
     * 上传训练数据
     *
     * @param trainGripBean 数据记录
     */
    private void uploadValue(final TrainBean trainGripBean) {
        String uid = UserInfo.getUid(context);

        // The request runs on an IO thread and its result is handled on the main thread, where the
        // toast and the database write happen.
        addSubscribe(MyApi.service().setGripValue(uid, trainGripBean.getDate(), trainGripBean.getCount(), trainGripBean.getKcal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        // On success the same bean is saved again with upload set to 1; otherwise
                        // the server message is shown and its code is passed to
                        // ApiPlugins.handleError.
                        if (baseModel.isSuccess()) {
                            trainGripBean.setUpload(1);
                            TrainBeanDaoHelper.getInstance().addData(trainGripBean);
                        } else {
                            ToastUtils.showToast(context, baseModel.getM());
                            ApiPlugins.handleError(context, baseModel.getC());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport failure only shows a toast, and the row keeps upload 0.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    /**
     * 计数器
     */
    private void onAction() {
        // Runs on the main thread, because TestDataThread posts it through mHandler.
        actionCount++;
        recordCount++;

        //计划完成
        if (actionCount >= gripCount) {
            // Completion stops the timer and the action thread; the dialog's confirm button calls
            // finish, and onDestroy then saves the final count.
            trainComplete = true;

            mHandler.removeCallbacks(runnable);

            // After cancel, actions already queued on the handler are dropped by the isCancel
            // check in postAction.
            testDataThread.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("计划已完成");
            builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }

        // The counter is also updated on the completing action, so it shows the final total behind
        // the dialog.
        tvCount.setText("" + actionCount);
    }

    /**
     * Loops until cancelled: it posts one action, then sleeps ten seconds.
     */
    private class TestDataThread extends Thread {

        /**
         * Volatile because cancel runs on the main thread while run and the posted runnables read
         * the flag.
         */
        private volatile boolean isCancel = false;

        @Override
        public void run() {
            super.run();

            while (!isCancel) {

                postAction();

                //10S
                Calendar calendar = Calendar.getInstance();
                long time1 = calendar.getTimeInMillis();
                // The gap between now and now plus 10 seconds, so the sleep lasts 10000 ms.
                calendar.add(Calendar.SECOND, 10);
                long time2 = calendar.getTimeInMillis();
                try {
                    Thread.sleep(time2 - time1);
                } catch (InterruptedException e) {
                    // An interrupt only ends the current sleep; the loop keeps going until
                    // isCancel is set.
                    e.printStackTrace();
                }
            }

        }

        private void postAction() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the flag may have been set between
                    // posting and running.
                    if (!isCancel) {
                        onAction();
                    }
                }
            });
        }

        public void cancel() {
            isCancel = true;
        }
    }
}
