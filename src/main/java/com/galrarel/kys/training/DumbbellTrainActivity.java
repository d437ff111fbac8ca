/*
 * Runs a guided dumbbell workout: the plan list from the intent gets five warm-up entries in
 * front, each entry plays a looping asset video, and repetitions reported by a Bluetooth dumbbell
 * are counted against the entry's target. Warm-up entries advance on a 40-second timer, while
 * later entries advance when the counted reps reach the entry's count or when the user skips. A
 * one-second runnable on mHandler shows elapsed time. Counted reps pile up in recordCount until
 * saveData writes them to per-record, per-day and per-month tables and uploads the record.
 * Lifecycle callbacks pause and resume video, timers and the device helper, and the saved bundle
 * carries progress across recreation.
 */
package com.galrarel.kys.training;

import android.bluetooth.BluetoothProfile;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.common.utils.DataKeeper;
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
import com.galrarel.kys.devices.dumbbell.DumbbellDetector;
import com.galrarel.kys.devices.dumbbell.DumbbellHelper2;
import com.galrarel.kys.model.TrainingPlanModel;
import com.galrarel.kys.service.RecordHelper;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.utils.DateUtils;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DumbbellTrainActivity extends BaseActivity implements View.OnClickListener {
  @InjectView(R.id.pro_train) private ProgressBar proTrain;
  @InjectView(R.id.tv_time) private TextView tvTime;
  /**
   * Stored in every saved record and used as the key for the day and month lookups in saveRecord.
   */
  private int trainType = 1;
  @InjectView(R.id.tv_train_action) private TextView tvTrainAction;
  @InjectView(R.id.sv_video) private SurfaceView surfaceView; // 播放视频的容器
  private MediaPlayer mediaPlayer; // 视频播放器
  private MediaPlayer mpBgMusic; // 背景音乐
  /**
   * Built anew by playDing for each counted rep and released before the next one.
   */
  private MediaPlayer mpDing;
  /**
   * Mirrors the "train_sound" preference and gates both the background music and the ding.
   */
  private boolean hasSound = true;
  /**
   * Set while the pause dialog is open; the warm-up timer then skips its advances and onAction
   * ignores reps.
   */
  private boolean isTrainPause = false;
  /**
   * Set by performComplete; lets closing skip the confirmation and stops device reps from being
   * counted.
   */
  boolean isTrainComplete = false;
  @InjectView(R.id.ll_train_count) private LinearLayout llTrainCount;// 拉哑铃计数面板
  @InjectView(R.id.tv_train_total) private TextView tvTrainTotal;// 总数
  @InjectView(R.id.tv_train_count) private TextView tvTrainCount;// 已完成
  @InjectView(R.id.tv_state) private TextView tvState;// 连接状态
  @InjectView(R.id.iv_close) private ImageView ivClose;
  @InjectView(R.id.iv_pause) private ImageView ivPause;
  @InjectView(R.id.iv_sound) private ImageView ivSound;
  @InjectView(R.id.iv_next) private ImageView ivNext;
  @InjectView(R.id.iv_state) private ImageView ivState;
  @InjectView(R.id.tv_mode) private TextView tvMode;// 运动模式
  private List<TrainingPlanModel> planList;// 每个训练的动作
  int videoIndex = 0;// 当前训练动作的索引，用于控制顺序，包括热身动作
  private int videoPosition = 0;// 当前视频的播放位置
  private int second = 0; // 开始到结束的秒数
  /**
   * Its listener calls saveData; it is stopped in onDestroy before the final save.
   */
  private RecordHelper pointer;
  private int actionCount = 0; // 当前动作已完成的次数
  private int recordCount = 0; // 待保存的记录数
  private PowerManager.WakeLock wakeLock = null;
  private DumbbellHelper2 dumbbellHelper = new DumbbellHelper2(); // in place before the permission answer: onResume, onPause and onDestroy use it
  /**
   * surface是否已创建
   */
  private boolean isCreatedSurface;
  private Timer mTimer = null; // 一个计时器
  /**
   * Timer ticks, the countdown and device callbacks are all posted here, so view and player work
   * runs on the thread that created the activity.
   */
  final Handler mHandler = new Handler();
  /**
   * Increments second and reschedules itself through startCountdown, forming a one-second loop
   * until stopCountdown removes it.
   */
  private Runnable runnable = new Runnable() {

    @Override
    public void run() {
      second++;
      startCountdown(second);
    }
  };

  /**
   * Shows the elapsed time and posts one more tick, so callers remove any pending tick first to
   * keep a single loop: second=3725 gives 3725/3600=1 and "01:02:05", while second=125 gives
   * "02:05".
   */
  private void startCountdown(int second) {
    this.second = second;
    if ((second / 3600) > 0) {
      tvTime.setText(String.format("%1$02d:%2$02d:%3$02d", second / 3600, (second / 60) % 60, second % 60));
    } else {
      tvTime.setText(String.format("%1$02d:%2$02d", second / 60, second % 60));
    }
    mHandler.postDelayed(runnable, 1000);// 每隔1s执行
  }

  private void stopCountdown() {
    mHandler.removeCallbacks(runnable);
  }

  private void startTimer() {
    // Warm-up steps 0 to 4 advance on the timer. From index 5 on, no timer is scheduled, and a
    // resume only replays the current video.
    if (videoIndex < 5) {
      mTimer = new Timer();
      // The first delay lands on the next multiple of 40 elapsed seconds, so resuming does not
      // restart a warm-up step: at second=95, 95%40=15, the first tick comes after 25 s and then
      // every 40 s.
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // TimerTask runs on the Timer's own thread, so the work is posted to the handler before
          // touching the player or views.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              LogUtils.i("index=" + videoIndex);
              // The tick that leaves the last warm-up step (index 4 to 5) cancels the timer, so
              // main actions then advance only by counted reps or by skipping.
              if (videoIndex >= 4) {
                stopTimer();
              }
              // While paused the timer keeps ticking, but no tick advances the video.
              if (!isTrainPause) {
                startNextVideo();
              }
            }
          });
        }
      }, 40 * 1000 - (second % 40) * 1000, 40 * 1000);
    } else if (!isTrainPause) {
      playVideo();
    }
  }


  /**
   * The null check lets onPause and the skip dialog call this repeatedly.
   */
  private void stopTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the screen on for the whole workout.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_dumbbell_train);
    // Views must be injected before initView uses them, and initBase must restore videoIndex and
    // build planList before onResume plays anything.
    Injector.get(this).inject();
    initBase(savedInstanceState);
    initView();
    initData();
  }

  /**
   * Restores counters from the bundle, then inserts five warm-up entries at the front of the plan,
   * so indexes 0–4 are warm-up and index 5 is the first real action; a plan of 3 actions becomes 8
   * entries.
   */
  private void initBase(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      videoIndex = savedInstanceState.getInt("video_index", 0);
      videoPosition = savedInstanceState.getInt("video_position", 0);
      second = savedInstanceState.getInt("second", 0);
      actionCount = savedInstanceState.getInt("action_count", 0);
      recordCount = savedInstanceState.getInt("record_count", 0);
      isTrainPause = savedInstanceState.getBoolean("isTrainPause", false);
      isTrainComplete = savedInstanceState.getBoolean("isTrainComplete", false);
    }
    planList = (List<TrainingPlanModel>) getIntent().getSerializableExtra("plan_list");
    for (int i = 0; i < 5; i++) {// 开始动作
      TrainingPlanModel model = new TrainingPlanModel();
      // Ids 101–105 become the asset names "101.mp4" to "105.mp4" through startVideo.
      model.setId(101 + i);
      // A zero target is never checked, because the dumbbell listener only counts reps from index
      // 5 on.
      model.setCount(0);
      model.setName("热身");
      planList.add(i, model);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Keys here must match the ones read back in initBase.
    super.onSaveInstanceState(outState);
    outState.putInt("video_index", videoIndex);
    outState.putInt("video_position", videoPosition);
    outState.putInt("second", second);
    outState.putInt("action_count", actionCount);
    outState.putInt("record_count", recordCount);
    outState.putBoolean("isTrainPause", isTrainPause);
    outState.putBoolean("isTrainComplete", isTrainComplete);
  }

  private void initView() {
    initTitle();
    ivSound.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    ivPause.setOnClickListener(this);
    ivNext.setOnClickListener(this);
    // Uses the stored sound choice, defaulting to on.
    hasSound = DataKeeper.getDefault(context).getBoolean("train_sound", true);
    if (hasSound) {
      ivSound.setImageResource(R.drawable.ic_music_on);
    } else {
      ivSound.setImageResource(R.drawable.ic_music_off);
    }
    llTrainCount.setVisibility(View.GONE);

    createMediaPlayer(); // view 加载后，创建视频播放器
    // Only registers the surface callback; video can show once surfaceCreated attaches the
    // display.
    createSurface();
  }

  private void initData() {
    pointer = new RecordHelper();
    // saveData is handed to the record helper as its listener.
    pointer.addListener(this::saveData);
    pointer.start();
    // connectDevice runs only after all three permissions are granted; on denial nothing happens
    // and the placeholder helper created with the field stays in use.
    AndPermission.with(this).runtime().permission("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION").onGranted(permissions -> connectDevice()).onDenied(permissions -> {
    }).start();
  }

  private void connectDevice() {
    // Replaces the placeholder helper; start is called only when init reports result 0, and reps
    // arrive through dumbbellListener.
    dumbbellHelper = new DumbbellHelper2();
    dumbbellHelper.init(context, (result) -> {
      if (result == 0) {
        dumbbellHelper.start();
      }
    }, dumbbellListener);
    // Connecting and connected states get their own labels; every other state is shown as not
    // connected.
    dumbbellHelper.setConnectStateListener((state) -> {
      if (state == BluetoothProfile.STATE_CONNECTING) {
        tvState.setText("正在连接");
      } else if (state == BluetoothProfile.STATE_CONNECTED) {
        tvState.setText("已连接");
      } else {
        tvState.setText("未连接");
      }
    });
  }

  /**
   * 构造一个surface
   */
  private void createSurface() {
    SurfaceHolder holder = surfaceView.getHolder();
    // Older API levels need push buffers for a surface used by the media player.
    if (Build.VERSION.SDK_INT < 11) {
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    // 添加SurfaceHolder的回调函数
    holder.addCallback(new SurfaceHolder.Callback() {

      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        isCreatedSurface = true;
        // 关联播放器和surfaceView
        mediaPlayer.setDisplay(holder);
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        // Saves the position and stops the player, so the next playVideo prepares again and seeks
        // back to videoPosition.
        isCreatedSurface = false;
        if (mediaPlayer != null) {
          if (mediaPlayer.isPlaying()) {
            videoPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
          }
        }
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }
    });
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Registers the surface callback again when the surface was destroyed while the activity was
    // stopped.
    if (!isCreatedSurface) {
      createSurface();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Playback is posted 10 ms later and only happens if the surface exists by then.
    mHandler.postDelayed(() -> {
      if (isCreatedSurface) {// 如果surface创建成功再进行播放
        playVideo();
      }
    }, 10L);
    // The elapsed time continues from the restored or paused value of second.
    startCountdown(second);
    startTimer();
    dumbbellHelper.resume();
  }

  @Override
  public void onPause() {
    // Timers stop before the video pauses so no tick can start a new video after pauseVideo.
    stopTimer();
    stopCountdown();
    pauseVideo();
    dumbbellHelper.pause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    releaseMediaPlayer();
    releaseDingMediaPlayer();
    dumbbellHelper.stop();
    stopBgMusic();
    if (pointer != null) {
      pointer.stop();
    }
    // Runs after the record helper is stopped so any reps still in recordCount are written before
    // the activity goes away.
    saveData();// 保存数据
    super.onDestroy();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_close:
        doClose();
        break;
      case R.id.iv_sound:
        toggleSound();
        break;
      case R.id.iv_pause:
        doPause();
        break;
      case R.id.iv_next:
        if (videoIndex < 5) {// 热身阶段，需要进行二次确认
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle("跳过该动作");
          builder.setMessage("当前动作未完成");
          builder.setNegativeButton(R.string.text_cancel, null).setPositiveButton(R.string.text_confirm, (dialogInterface, i) -> {
            stopTimer();
            // Setting index 4 makes startNextVideo jump to index 5, the first real action,
            // whichever warm-up step is playing.
            videoIndex = 4;// 直接跳到下一个视频
            llTrainCount.setVisibility(View.VISIBLE);// 将统计界面显示出来
            startNextVideo();
          });
          builder.show();
        } else {
          startNextVideo();// 直接开始下一个动作
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    doClose();
  }

  /**
   * 退出之前提示
   */
  private void doClose() {
    if (!isTrainComplete) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("退出本次训练");
      builder.setMessage("当前计划未完成，是否退出?");
      builder.setNegativeButton(R.string.text_cancel, null).setPositiveButton(R.string.text_confirm, (dialogInterface, i) -> finish());
      builder.show();
    } else {
      // With the plan finished, back simply finishes without asking.
      super.onBackPressed();
    }
  }

  /**
   * 暂停
   */
  private void doPause() {
    isTrainPause = true;
    // Only the countdown stops; the video and warm-up timer keep running, while isTrainPause
    // blocks advances and rep counting.
    mHandler.removeCallbacks(runnable);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("暂停训练");
    builder.setMessage("是否继续?");
    // Cancel ends the workout; confirm resumes it.
    builder.setNegativeButton(R.string.text_cancel, (dialogInterface, i) -> finish());
    builder.setPositiveButton(R.string.text_confirm, (dialogInterface, i) -> {
      isTrainPause = false;
      // The pending tick is removed first so resuming never runs two countdown loops.
      stopCountdown();
      startCountdown(second);
    });
    builder.show();
  }


  private void createMediaPlayer() {
    mediaPlayer = new MediaPlayer();
    // Video audio plays on the music stream.
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
  }

  private void releaseMediaPlayer() {
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * 播放video
   */
  private void playVideo() {
    LogUtils.i("videoIndex=" + videoIndex + ", videoPosition=" + videoPosition);
    startVideo(videoIndex, videoPosition);
    if (hasSound) {
      startBgMusic();
    }
  }

  private void pauseVideo() {
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        // Position is saved only when actually playing, so an earlier saved position survives a
        // second pause.
        videoPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
      }
    }
    if (hasSound) {
      // Stopping also releases the music player, so the next start builds a fresh one that begins
      // from the top.
      stopBgMusic();
    }
  }

  /**
   * delay is the seek position in milliseconds; progress is the entry's share of the plan, e.g.
   * index 5 of 8 entries gives 5*100/8=62.
   */
  private void startVideo(final int index, final int delay) {
    if (mediaPlayer == null) return;
    // On the last entry there is nothing to skip to, so the next button is hidden.
    if (index + 1 == planList.size()) {
      ivNext.setVisibility(View.INVISIBLE);
    }
    proTrain.setProgress(index * 100 / planList.size());
    videoIndex = index;
    try {
      // 重置
      mediaPlayer.reset();
      // 设置资源
      AssetManager assets1 = getAssets();
      TrainingPlanModel info = planList.get(index);
      tvTrainAction.setText(info.getName());
      // The asset is named after the entry id, e.g. id 101 loads "101.mp4".
      AssetFileDescriptor afd1 = assets1.openFd(info.getId() + ".mp4"); // 按动作id加载对应视频
      mediaPlayer.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
      afd1.close();

      // Each video loops until the entry is advanced, starting from the requested position.
      mediaPlayer.setOnPreparedListener(player -> {
        LogUtils.i("onPrepared called, position=" + delay);
        player.setLooping(true);
        mediaPlayer.seekTo(delay);
        player.start();
      });
      mediaPlayer.setOnCompletionListener(player -> {
        LogUtils.i("onCompletion called");
      });
      mediaPlayer.setOnErrorListener((player, what, extra) -> {
        LogUtils.i("onError called, what=" + what + ", extra=" + extra);
        // Returning false means the completion listener is also called after an error.
        return false;
      });
      mediaPlayer.prepareAsync();
    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 下一个视频
   */
  private void startNextVideo() {
    // From the last entry this finishes the plan; otherwise it resets the rep count and starts the
    // next entry from the beginning.
    if (mediaPlayer == null) return;
    if ((videoIndex + 1) == planList.size()) {// 下一个视频就是结束了
      LogUtils.i("计划已完成");
      performComplete();
    } else {
      actionCount = 0;
      startVideo(videoIndex + 1, 0);
    }
    tvTrainCount.setText(actionCount + "");
    // After completion videoIndex is unchanged, so the total shows the last entry's count.
    tvTrainTotal.setText("" + planList.get(videoIndex).getCount());
  }

  /**
   * 完成所有操作时
   */
  private void performComplete() {
    // The flag blocks further device reps and lets closing skip the confirmation; countdown, video
    // and device all stop before the final dialog.
    isTrainComplete = true;
    mHandler.removeCallbacks(runnable);
    proTrain.setProgress(100);
    mediaPlayer.stop();
    dumbbellHelper.stop();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage("计划已完成");
    builder.setPositiveButton(R.string.text_confirm, (dialogInterface, i) -> finish());
    builder.show();
  }

  /**
   * 保存数据
   */
  private void saveData() {
    // Nothing is written when no reps are pending.
    if (recordCount > 0) {
      // Each rep counts as 0.5 kcal, so 12 reps give 6.0.
      float kcal = recordCount * 0.5f;
      // The record's time key comes from the record helper for the current moment, so reps in the
      // same slot merge into one stored record.
      long recordPoint = pointer.getRecordPoint(new Date());
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(recordPoint);
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      String formatDate = simpleDateFormat.format(calendar.getTime());
      // Training time is always passed as 2 for each saved batch.
      saveRecord(formatDate, recordCount, kcal, 2);
      // Clearing the count keeps the save in onDestroy from writing the same reps again.
      recordCount = 0;
    }
  }

  /**
   * 保存定时记录的数据
   *
   * @param date      记录时间
   * @param count     次数
   * @param kcal      消耗的热量
   * @param trainTime 训练时长
   */
  private void saveRecord(String date, int count, float kcal, int trainTime) {
    // Adds the batch to three aggregates: the record for this exact time, the day and the month,
    // each created when missing.
    LogUtils.i("date=" + date + ", train count=" + count + ", kcal=" + kcal + ", train time=" + trainTime);
    TrainBean trainBean = TrainBeanDaoHelper.getInstance().getDataByDate(date);
    if (trainBean == null) {
      trainBean = new TrainBean();
      trainBean.setTrainType(trainType);
      trainBean.setDate(date);
      trainBean.setCount(count);
      trainBean.setKcal(kcal);
      trainBean.setTrainTime(trainTime);
    } else {
      // An existing record accumulates, e.g. stored count 10 plus 12 new reps gives 22.
      trainBean.setCount(trainBean.getCount() + count);
      trainBean.setKcal(trainBean.getKcal() + kcal);
      trainBean.setTrainTime(trainBean.getTrainTime() + trainTime);
    }
    // Marked not uploaded before the upload starts; only a successful reply sets it to 1.
    trainBean.setUpload(0);
    TrainBeanDaoHelper.getInstance().addData(trainBean);
    uploadValue(trainBean);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(DateUtils.stringToDate(date));
    int year = calendar.get(Calendar.YEAR);
    // Calendar months are zero-based, so 1 is added to get 1–12 for the day and month keys.
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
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
    TrainOfMonthBean trainOfMonthBean = TrainOfMonthBeanDaoHelper.getInstance().getDataList(year, month, trainType);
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
   * 上传数据
   *
   * @param trainBean model
   */
  private void uploadValue(TrainBean trainBean) {
    String uid = UserInfo.getUid(context);
    // The request runs on the io scheduler and the reply is handled on the main thread; on a
    // failed or unsuccessful reply the record keeps upload 0 and a toast is shown.
    addSubscribe(MyApi.service()
        .setDumbbellValue(uid, trainBean.getDate(), trainBean.getCount(), trainBean.getKcal())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(model -> {
          if (model.isSuccess()) {
            trainBean.setUpload(1);
            TrainBeanDaoHelper.getInstance().addData(trainBean);
          } else {
            ToastUtils.showToast(context, model.getM());
            ApiPlugins.handleError(context, model.getC());
          }
        }, throwable -> {
          ToastUtils.showToast(context, R.string.toast_network_error);
        }));
  }

  /**
   * 完成一次计数时执行
   */
  final void onAction() {
    // Each rep raises both the current action's count and the unsaved total; with a target of 10,
    // reps 1–9 update the labels and the 10th advances, where startNextVideo resets actionCount to
    // 0 while recordCount keeps growing until saveData.
    if (isTrainPause) { // 暂停阶段直接返回
      return;
    }
    actionCount++;
    recordCount++;
    // The count panel appears on the first counted rep.
    llTrainCount.setVisibility(View.VISIBLE);
    TrainingPlanModel model = planList.get(videoIndex);
    if (actionCount < model.getCount()) {
      tvTrainCount.setText(actionCount + "");
      tvTrainTotal.setText("" + model.getCount());
    } else {
      startNextVideo(); // 完成当前动作
    }
    if (hasSound) {
      playDing();
    }
  }

  private DumbbellDetector.DumbbellListener dumbbellListener = new DumbbellDetector.DumbbellListener() {
    @Override public void onDumbbell(int buff) {
      // Warm-up entries and a finished plan ignore device reps; the rest are posted to the handler
      // so onAction updates views on the main thread.
      if (videoIndex >= 5 && !isTrainComplete) {// 主动作开始并且未完成
        postAction();
      }
    }

    private void postAction() {
      mHandler.post(() -> DumbbellTrainActivity.this.onAction());
    }
  };


  /**
   * MediaPlayer.create returns a prepared player, and stopping it here puts it in the state where
   * startBgMusic's prepare call is valid.
   */
  public MediaPlayer createBgMusicPlayer() {
    MediaPlayer mediaPlayer2 = MediaPlayer.create(this, R.raw.sport_bgm);
    mediaPlayer2.setLooping(true);//设置循环播放
    mediaPlayer2.stop();
    return mediaPlayer2;
  }

  private void startBgMusic() {
    if (mpBgMusic == null) {
      mpBgMusic = createBgMusicPlayer();
    }
    try {
      // prepare followed by start is the path out of the stopped state set by createBgMusicPlayer.
      mpBgMusic.prepare();
      mpBgMusic.start();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void stopBgMusic() {
    if (mpBgMusic != null) {
      if (mpBgMusic.isPlaying()) {
        mpBgMusic.stop();
      }
      mpBgMusic.release();
      mpBgMusic = null;
    }
  }

  private void releaseDingMediaPlayer() {
    if (mpDing != null) {
      if (mpDing.isPlaying()) {
        mpDing.stop();
      }
      mpDing.release();
      mpDing = null;
    }
  }


  /**
   * Any ding still playing is cut off and released before a new player is built for this rep.
   */
  private void playDing() {
    stopDing();
    mpDing = MediaPlayer.create(this, R.raw.ding);
    // Stopped for the same reason as the background player: prepare is then valid before start.
    mpDing.stop();
    try {
      mpDing.prepare();
      mpDing.start();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void stopDing() {
    if (mpDing != null) {
      if (mpDing.isPlaying()) {
        mpDing.stop();
      }
      mpDing.reset();
      mpDing.release();
      mpDing = null;
    }
  }

  /**
   * 开关声音
   */
  private void toggleSound() {
    // The stored preference, not the field, decides the current state; the flipped value is
    // written back so the next session starts with it.
    DataKeeper dataKeeper = DataKeeper.getDefault(context);
    hasSound = dataKeeper.getBoolean("train_sound", true);
    if (hasSound) {
      hasSound = false;
      ivSound.setImageResource(R.drawable.ic_music_off);
      stopBgMusic();
      // Turning sound off also silences a ding still in progress.
      stopDing();
    } else {
      hasSound = true;
      ivSound.setImageResource(R.drawable.ic_music_on);
      startBgMusic();
    }
    dataKeeper.putBoolean("train_sound", hasSound);
  }

  private void initTitle() {
  }
}
