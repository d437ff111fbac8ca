/*
 * Counts steps in a bound background service. A StepDetector registered on the accelerometer calls
 * onOneStep for each step. That raises the daily count held by StepHelper, schedules a throttled
 * refresh of the foreground notification and relays the step to registered listeners through the
 * handler. RecordHelper, once started, calls onRecord, which turns StepHelper's state into a
 * StepBean for record listeners. sync uploads sport and training data on an IO thread and reports
 * status codes to sync listeners. onCreate sets all of this up, onDestroy tears it down in
 * reverse, and clients reach the instance through MyServiceBinder.
 */
package com.galrarel.kys.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.MainActivity;
import com.galrarel.kys.R;
import com.galrarel.kys.SyncSportData;
import com.galrarel.kys.SyncTrainData;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.sport.dao.StepBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 计步服务：通过加速度传感器统计步数，定时记录并同步数据，同时通知上层注册的监听者。
 */
@SuppressWarnings("all")
public class StepService extends Service implements StepListener,RecordHelper.RecordListener {

    private SensorManager mSensorManager;
    private StepDetector  detector;
    private StepHelper    stepHelper;

    private NotificationManager mNotificationManager;
    private static final int NOTIFICATION_ID = 1;

    /**
     * Step listeners are never called from the detector callback itself; onOneStep posts their
     * notification through the handler.
     */
    private List<StepListener> onStepListeners = new ArrayList<>();

    private RecordHelper recordHelper = new RecordHelper();
    private List<RecordListener> onRecordListeners = new ArrayList<>();

    private List<SyncListener> onSyncListeners = new ArrayList<>();

    /**
     * Created with no looper argument while the service is constructed, so it posts to the main
     * thread Android uses to create services; step callbacks, record callbacks and notification
     * refreshes all go through it.
     */
    private Handler handler = new Handler();

    private PowerManager.WakeLock mWakeLock;

    private final IBinder mBinder = new MyServiceBinder ();

    @Override
    public IBinder onBind( Intent intent ) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        // The helper needs the user's gender, height and weight from the start, so it is built
        // before the detector can deliver any step.
        stepHelper = new StepHelper(UserInfo.getGender(this),UserInfo.getHeight(this),UserInfo.getWeight(this));
        stepHelper.init(this);
        // Recording starts only when the accelerometer listener was registered; without a sensor
        // the service still runs in the foreground with the stored count but never records.
        if(startStepDetector()){
            recordHelper.addListener(this);
            recordHelper.start();
        }
        // The first notification shows today's stored total read after init; this call also sets
        // mNotificationManager, which updateNotification needs.
        startForeground(NOTIFICATION_ID,this.builderNotification(stepHelper.getStepCountOfDay()+"步", "今日步数"));
        // Starts an upload straight away, posting status 1 to the sync listeners.
        sync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending refresh first keeps a late updateNotification from posting the
        // notification again after stopForeground removes it.
        handler.removeCallbacks(updateNotificationRunnable);
        stopForeground(true);
        stopStepDetector();
        recordHelper.removeListener(this);
        recordHelper.stop();
        stepHelper.unInit();
        releaseWakeLock();
        // Ends an upload still in flight so its callbacks do not reach listeners or show a toast
        // after the service is gone.
        if(syncDisposable!=null && !syncDisposable.isDisposed()){
            syncDisposable.dispose();
        }
    }

    /**
     * Builds the notification shown while counting, with the count in the title, e.g. 1234 becomes
     * "1234步". On Android O and later a channel must exist before posting, so it is created on
     * every call under the same id, and creating an existing id does not make a second channel.
     */
    private Notification builderNotification(String title, String content) {
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder mNotification = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.galrarel.kys";
            String channelName = "step";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mNotification.setChannelId(channelId);
        }

        Intent mIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
        mNotification.setContentIntent(mContentIntent);
        mNotification.setSmallIcon(R.mipmap.ic_launcher);
        mNotification.setTicker(getResources().getString(R.string.app_name));
        mNotification.setContentTitle(title);
        mNotification.setContentText(content);
        // Builders below Jelly Bean only offer the older getNotification call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mNotification.build();
        } else {
            return mNotification.getNotification();
        }
    }

    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // A partial wake lock keeps the CPU running with the screen off, so sensor events keep
        // reaching the detector.
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "STEP_SERVICE");
        }
        if (mWakeLock != null) {
            // The lock times out after 10 × 60 × 1000 = 600000 ms and is only acquired in
            // onCreate, so counting after that relies on the foreground service alone.
            mWakeLock.acquire(10*60*1000L /*10 minutes*/);
        }
    }

    private void releaseWakeLock(){
        // 锁可能已因超时自动释放
        if(mWakeLock!=null && mWakeLock.isHeld()){
            mWakeLock.release();
        }
    }

    private boolean startStepDetector(){
        this.mSensorManager = (SensorManager)this.getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null){
            detector = new StepDetector();
            detector.setStepListener(this);
            // registerListener returns false when getDefaultSensor gives no accelerometer, which
            // makes onCreate skip recording.
            boolean isSupported = mSensorManager.registerListener(
                    detector,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
            return isSupported;
        }
        return false;
    }

    private void stopStepDetector(){
        // 取消监听器
        if (mSensorManager != null && detector != null){
            mSensorManager.unregisterListener(detector);
        }
    }

    /**
     * Adds a listener unless an equal one is already present, so registering twice does not
     * deliver each step twice.
     */
    public void addStepListener(StepListener listener){
        for(StepListener sl : onStepListeners){
            if(sl.equals(listener)){
                return;
            }
        }
        onStepListeners.add(listener);
    }
    public void removeStepListener(StepListener listener){
        // Stops right after removing, so the for-each loop never steps past a list it has changed,
        // which would throw ConcurrentModificationException.
        for(StepListener sl : onStepListeners){
            if(sl.equals(listener)){
                onStepListeners.remove(listener);
                break;
            }
        }
    }

    /**
     * True while no refresh is pending; onOneStep clears it when it schedules one, and the
     * runnable sets it back.
     */
    private boolean refreshNotification = true;

    Runnable updateNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if(stepHelper!=null){
                StepService.this.updateNotification(stepHelper.getStepCountOfDay());
            }
            // Re-arming after the update lets the next step schedule the next refresh.
            refreshNotification = true;
        }
    };

    @Override
    public void onOneStep() {
        if(stepHelper!=null){
            stepHelper.oneStep();
        }
        // Limits notification updates to one per 500 ms window: if 10 steps arrive within half a
        // second, only the first posts the runnable, and the refresh then shows the count after
        // all 10.
        if(refreshNotification){
            refreshNotification = false;
            handler.postDelayed(updateNotificationRunnable, 500);
        }
        // The step is added to StepHelper before listeners hear of it, so a listener reading
        // getCount sees the new total.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for(StepListener stepListener : onStepListeners){
                    stepListener.onOneStep();
                }
            }
        });
    }

    public void addRecordListener(RecordListener listener){
        for(RecordListener sl : onRecordListeners){
            if(sl.equals(listener)){
                return;
            }
        }
        onRecordListeners.add(listener);
    }
    public void removeRecordListener(RecordListener listener){
        for(RecordListener sl : onRecordListeners){
            if(sl.equals(listener)){
                onRecordListeners.remove(listener);
                break;
            }
        }
    }

    @Override
    public void onRecord() {
        // stepBean stays null when there is no helper or record() returns null, and then no record
        // listener is called.
        StepBean stepBean = null;
        if(stepHelper != null){
            stepBean = stepHelper.record();
        }
        // The anonymous Runnable can only capture a final local.
        final StepBean finalStepBean = stepBean;
        if(stepBean!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for(RecordListener recordListener : onRecordListeners){
                        recordListener.onRecord(finalStepBean);
                    }
                }
            });
        }
    }

    public void addSyncListener(SyncListener listener){
        for(SyncListener sl : onSyncListeners){
            if(sl.equals(listener)){
                return ;
            }
        }
        onSyncListeners.add(listener);
    }

    public void removeSyncListener(SyncListener listener){
        for(SyncListener sl : onSyncListeners){
            if(sl.equals(listener)){
                onSyncListeners.remove(listener);
                break;
            }
        }
    }

    /**
     * Status codes used here are 1 for started, 2 for already running, 0 for finished and -1 for
     * failed. They run on the caller's thread, unlike step and record callbacks.
     */
    private void postSyncStatus(int status){
        for(SyncListener syncListener : onSyncListeners){
            syncListener.onSync(status);
        }
    }

    Disposable syncDisposable = null;

    public void sync(){
        // A disposable that is not yet disposed marks an upload in progress. RxJava disposes it
        // when the stream ends or fails, so a second call during an upload only reports 2 and
        // returns.
        if(syncDisposable!=null && !syncDisposable.isDisposed()){
            postSyncStatus(2);
            return ;
        }
        postSyncStatus(1);
        // subscribeOn moves the upload onto the IO scheduler, and observeOn brings results back to
        // the main thread, where the toast is shown.
        syncDisposable = syncData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        LogUtils.i("result="+result);
                        StepService.this.postSyncStatus(0);
                        ToastUtils.showToast(getApplicationContext(),R.string.text_sync_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StepService.this.postSyncStatus(-1);
                        LogUtils.i("msg="+throwable.getMessage());
                    }
                });
    }

    /**
     * zip pairs the n-th result of each upload and ANDs them, so true and false give false. An
     * error in either ends the zipped stream with that error, which sync reports as -1.
     */
    private Observable<Boolean> syncData(){
        return Observable.zip(SyncSportData.sync(),SyncTrainData.sync(),new BiFunction<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                return aBoolean&&aBoolean2;
            }
        });
    }

    public class MyServiceBinder extends Binder {

        /**
         * Hands the running instance to a client that bound through onBind.
         */
        public StepService getService () {
            return StepService.this;
        }
    }

    @Deprecated
    public StepHelper getStepHelper(){
        return stepHelper;
    }

    /**
     * Requires onCreate to have run, since stepHelper is null until then.
     */
    public int getCount() {
        return stepHelper.getStepCountOfDay();
    }

    public void setCount(int count) {
        stepHelper.setStepCountOfDay(count);
    }

    /**
     * Reposting under NOTIFICATION_ID replaces the foreground notification instead of adding a
     * second one.
     */
    public void updateNotification(int count){
        Notification mNotification = this.builderNotification(count+"步", "今日步数");
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public interface RecordListener{
        void onRecord(StepBean stepBean);
    }

    public interface SyncListener{
        void onSync(int status);
    }
}
