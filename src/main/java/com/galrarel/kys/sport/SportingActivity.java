/*
 * Runs one workout screen: it binds to StepService, counts steps toward a goal passed in the
 * launching Intent, shows an elapsed-time clock, and plays a metronome rhythm whose time
 * signature, speed and sound the user can change. Binding in onCreate leads to onServiceConnected,
 * which registers stepListener and creates the SportHelper. Each step is recorded in sportHelper
 * and the labels are then refreshed through mHandler. The same Handler drives a one-second loop in
 * which runnable increments second and countdown redraws the time and reposts itself. The pause,
 * continue and finish buttons stop and restart both the clock and the rhythm, and reaching the
 * goal pauses the sport and shows a dialog that cannot be cancelled and finishes the activity.
 */
package com.galrarel.kys.sport;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.rhythm.BeatAdapter;
import com.galrarel.kys.rhythm.BeatSpeedDialog;
import com.galrarel.kys.rhythm.Rhythm;
import com.galrarel.kys.rhythm.RhythmPlayer;
import com.galrarel.kys.rhythm.RhythmUtils;
import com.galrarel.kys.rhythm.SimpleSound;
import com.galrarel.kys.rhythm.SoundManager;
import com.galrarel.kys.rhythm.TRhythmPlayer;
import com.galrarel.kys.service.SportHelper;
import com.galrarel.kys.service.StepListener;
import com.galrarel.kys.service.StepService;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.ui.widget.injectview.Injector;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SportingActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.tv_beat_num)
    private TextView tvBeatNum;
    @InjectView(R.id.ll_beat_num)
    private LinearLayout llBeatNum;
    @InjectView(R.id.tv_beat_speed)
    private TextView tvBeatSpeed;
    @InjectView(R.id.tv_dec)
    private TextView tvDec;
    @InjectView(R.id.iv_dec)
    private ImageView ivDec;
    @InjectView(R.id.tv_inc)
    private TextView tvInc;
    @InjectView(R.id.iv_inc)
    private ImageView ivInc;
    @InjectView(R.id.iv_change)
    private ImageView ivChange;
    @InjectView(R.id.tv_random)
    private TextView tvRandom;

    @InjectView(R.id.tv_step_count)
    private TextView tvStepCount;
    @InjectView(R.id.tv_step_distance)
    private TextView tvStepDistance;
    @InjectView(R.id.tv_step_time)
    private TextView tvStepTime;
    @InjectView(R.id.btn_sport_pause)
    private Button btnSportPause;
    @InjectView(R.id.btn_sport_continue)
    private Button btnSportContinue;
    @InjectView(R.id.btn_sport_finish)
    private Button btnSportFinish;

    /**
     * Step goal from the target_step_count extra, default 0. The remaining-steps label counts down
     * from it; with 0, the first step reported while sporting already meets the goal.
     */
    private int targetStepCount;
    /**
     * Time signature as "numerator/denominator", e.g. "6/8". It is null when the Intent has no
     * beat extra, and playback then falls back to "4/4".
     */
    private String beatNum;

    private StepService stepService;
    /**
     * Index into SoundManager.getSimpleSoundList() used by playSimpleBeat; it must stay within
     * that list's size.
     */
    private int soundGroupIdx;
    private RhythmPlayer rhythmPlayer = new TRhythmPlayer();

    /**
     * The step session only starts once the service is connected. The stepService null check turns
     * a repeated connect callback into a no-op.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (stepService == null) {
                StepService.MyServiceBinder myBinder = (StepService.MyServiceBinder) binder;
                stepService = myBinder.getService();
                // If the binder yields no service, no listener is registered and sportHelper stays
                // null.
                if (stepService == null) {
                    LogUtils.i("stepService is null");
                    return;
                }
                startSporting();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Stops the session before the reference is dropped, because stopSporting dereferences
            // stepService.
            stopSporting();
            stepService = null;
        }
    };

    /**
     * Must run only after stepService is set. It creates a fresh SportHelper from the height read
     * through UserInfo, so step counts start over for this screen.
     */
    private void startSporting() {
        stepService.addStepListener(stepListener);
        sportHelper = new SportHelper(UserInfo.getHeight(context));
        sportHelper.startSport();
    }

    private void stopSporting() {
        stepService.removeStepListener(stepListener);
        sportHelper.stopSport();
    }

    /**
     * Feeds each step to sportHelper first so the count is current. It then posts updateStep to
     * mHandler, which was created with the activity on the main thread, so the views are only
     * changed there.
     */
    private StepListener stepListener = new StepListener() {

        @Override
        public void onOneStep() {
            sportHelper.onOneStep();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateStep();
                }
            });
        }
    };

    private SportHelper sportHelper;
    private Handler mHandler = new Handler();
    /**
     * Elapsed seconds shown in tvStepTime. The value is kept across a pause, so continuing resumes
     * from it.
     */
    private int second = 0;
    /**
     * One clock tick: adds a second and calls countdown, which redraws and schedules the next tick
     * 1000 ms later. Removing this runnable from mHandler is how the clock stops.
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
        setContentView(R.layout.activity_sporting);
        Injector.get(this).inject();
        initBase(savedInstanceState);
        initView();
        bindMyService();
    }

    private void initBase(Bundle savedInstanceState) {
        Intent intent = getIntent();
        targetStepCount = intent.getIntExtra("target_step_count", 0);
        soundGroupIdx = intent.getIntExtra("sound_group_idx", 0);
        beatNum = intent.getStringExtra("beat");

        // Speed defaults to 60. initView reads it back from the player and passes it through
        // setBeatSpeed, which clamps it to 30–240.
        int speed = intent.getIntExtra("beat_speed", 60);
        rhythmPlayer.setSpeed(speed);
    }

    private void initView() {
        initTitle();

        llBeatNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBeatNum();
            }
        });
        tvBeatNum.setText(beatNum);

        tvBeatSpeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBeatSpeed();
            }
        });
        setBeatSpeed(rhythmPlayer.getSpeed());

        // A positive rhythm_id selects a stored rhythm. Otherwise the beat extra, or "4/4" when
        // that is empty, is built with the chosen sound group.
        Intent intent = getIntent();
        int rhythmId = intent.getIntExtra("rhythm_id", 0);
        if (rhythmId > 0) {
            playRhythm(RhythmUtils.getRhythmById(rhythmId));
        } else if (!TextUtils.isEmpty(beatNum)) {
            playSimpleBeat(beatNum, soundGroupIdx);
        } else {
            playSimpleBeat("4/4", soundGroupIdx);
        }

        // Each minus or plus click moves the speed by one and relies on setBeatSpeed to keep it
        // within 30–240.
        tvDec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int speed = rhythmPlayer.getSpeed();
                setBeatSpeed(--speed);
            }
        });
        ivDec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int speed = rhythmPlayer.getSpeed();
                setBeatSpeed(--speed);
            }
        });
        tvInc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int speed = rhythmPlayer.getSpeed();
                setBeatSpeed(++speed);
            }
        });
        ivInc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int speed = rhythmPlayer.getSpeed();
                setBeatSpeed(++speed);
            }
        });

        ivChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoundDialog();
            }
        });

        // Plays a random rhythm and shows its title, but only when its id differs from the current
        // rhythm's. The button is hidden with GONE right after.
        tvRandom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Rhythm rhythm1 = RhythmUtils.random();
                Rhythm rhythm2 = rhythmPlayer.getCurrentRhythm();
                if (rhythm2 == null || rhythm1.getId() != rhythm2.getId()) {
                    playRhythm(rhythm1);
                    tvRandom.setText(rhythm1.getTitle());
                }
            }
        });
        tvRandom.setVisibility(View.GONE);

        // Shows the whole goal as remaining steps, with a negative goal shown as 0.
        tvStepCount.setText("" + (targetStepCount >= 0 ? targetStepCount : 0));

        btnSportPause.setOnClickListener(this);
        btnSportContinue.setOnClickListener(this);
        btnSportFinish.setOnClickListener(this);

        // Draws 00:00 and schedules the first tick, so the clock runs from creation, before the
        // service connects.
        countdown(second);
    }

    /**
     * The dialog lists every simple sound's name in list order. The picked position is used
     * directly as the new sound group index, and the current signature is kept, or "4/4" when none
     * is set.
     */
    private void showSoundDialog() {
        List<SimpleSound> simpleSoundList = SoundManager.getSimpleSoundList();
        String[] items = new String[simpleSoundList.size()];
        for (int i = 0; i < simpleSoundList.size(); i++) {
            SimpleSound simpleSound = simpleSoundList.get(i);
            String name = simpleSound.getName();
            items[i] = name;
        }

        new AlertDialog.Builder(context).setTitle("选择声音")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSimpleBeat(TextUtils.isEmpty(beatNum) ? "4/4" : beatNum, which);
                    }
                }).show();
    }

    /**
     * Offers twelve fixed time signatures in a grid dialog. A pick stores and shows the new
     * signature, restarts playback with the current sound group and closes the dialog.
     */
    private void selectBeatNum() {
        final String[] items = { "2/2", "3/2", "4/2", "1/4", "2/4", "3/4", "4/4", "5/4", "3/8", "6/8", "9/8", "12/8" };

        View dialogView = View.inflate(context, R.layout.dialog_grid, null);
        GridView listView = (GridView) dialogView.findViewById(R.id.gv_list);
        BeatAdapter adapter = new BeatAdapter(context);
        adapter.setItems(Arrays.asList(items));
        listView.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("选择拍号").setView(dialogView).show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                beatNum = items[position];
                tvBeatNum.setText(beatNum);
                playSimpleBeat(beatNum, soundGroupIdx);
                dialog.dismiss();
            }
        });
    }

    /**
     * Splits the signature at "/" into beats per bar and note value, e.g. "6/8" gives 6 and 8, and
     * builds a rhythm from them with the sound at soundGroupIdx. Both arguments are saved in
     * fields, so a later change of sound or of signature reuses the other one. The string needs
     * integers on both sides of "/", and the index must be inside the sound list; otherwise
     * parsing or get throws.
     */
    private void playSimpleBeat(String beatNum, int soundGroupIdx) {
        this.beatNum = beatNum;
        this.soundGroupIdx = soundGroupIdx;
        String[] beats = this.beatNum.split("/");
        SimpleSound simpleSound = SoundManager.getSimpleSoundList().get(soundGroupIdx);
        Rhythm rhythm = RhythmUtils.getRhythm(Integer.valueOf(beats[0]), Integer.valueOf(beats[1]), simpleSound);
        playRhythm(rhythm);
    }

    /**
     * Also used by continueSport to restart the player's current rhythm after a pause.
     */
    private void playRhythm(Rhythm rhythm) {
        rhythmPlayer.start(rhythm);
    }

    /**
     * The dialog opens at the current speed. On confirm its value goes through setBeatSpeed, just
     * like the minus and plus buttons.
     */
    private void selectBeatSpeed() {
        new BeatSpeedDialog.Builder(this).setTitle("选择拍速").setValue(rhythmPlayer.getSpeed())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BeatSpeedDialog beatSpeedDialog = (BeatSpeedDialog) dialog;
                        setBeatSpeed(beatSpeedDialog.getValue());
                    }
                }).show();
    }

    /**
     * Clamps to 30–240, e.g. 25 becomes 30 and 250 becomes 240. It then applies the speed to the
     * player, shows it and stores it under beat_speed in DataKeeper.
     */
    private void setBeatSpeed(int speed) {
        if (speed < 30) {
            speed = 30;
        }
        if (speed > 240) {
            speed = 240;
        }
        rhythmPlayer.setSpeed(speed);
        tvBeatSpeed.setText("" + speed);
        DataKeeper.getDefault(context).putInt("beat_speed", speed);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        showTitle(R.string.title_sport, true);
    }

    /**
     * Back never leaves this screen. With a service connected it shows one of two toasts,
     * depending on whether the sport is running; with no service it does nothing. Leaving goes
     * through the finish button or the completion dialog.
     */
    private void doBack() {
        if (stepService != null) {
            if (sportHelper.isSporting()) {
                ToastUtils.showToast(context, "请先点击暂停按钮,结束运动");
            } else {
                ToastUtils.showToast(context, "请先结束运动");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the step listener if connected, unbinds, cancels the pending clock tick and
     * stops the rhythm before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (stepService != null) {
            stepService.removeStepListener(stepListener);
        }
        unbindMyService();
        mHandler.removeCallbacks(runnable);
        rhythmPlayer.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sport_pause:
            pauseSport();
            break;
        case R.id.btn_sport_continue:
            continueSport();
            break;
        case R.id.btn_sport_finish:
            finishSport();
            break;

        default:
            break;
        }
    }

    /**
     * Stops the clock by removing the pending tick and swaps the pause button for continue and
     * finish. sportHelper is only touched when a service is bound, because it is created on
     * connect.
     */
    private void pauseSport() {
        if (stepService != null) {
            sportHelper.pauseSport();
        }
        mHandler.removeCallbacks(runnable);

        btnSportPause.setVisibility(View.GONE);
        btnSportContinue.setVisibility(View.VISIBLE);
        btnSportFinish.setVisibility(View.VISIBLE);

        if (rhythmPlayer.isStart()) {
            rhythmPlayer.stop();
        }
    }

    /**
     * Restarts the clock from the saved second; countdown redraws and posts the next tick. The
     * player is restarted with its current rhythm only if it had stopped.
     */
    private void continueSport() {
        if (stepService != null) {
            sportHelper.continueSport();
        }
        countdown(second);

        btnSportPause.setVisibility(View.VISIBLE);
        btnSportContinue.setVisibility(View.GONE);
        btnSportFinish.setVisibility(View.GONE);

        if (!rhythmPlayer.isStart()) {
            Rhythm rhythm = rhythmPlayer.getCurrentRhythm();
            playRhythm(rhythm);
        }
    }

    /**
     * Stops the rhythm and closes the screen; onDestroy then unbinds and cancels the clock.
     */
    private void finishSport() {
        rhythmPlayer.stop();
        finish();
    }

    /**
     * BIND_AUTO_CREATE creates StepService if it is not running. A false result is only logged,
     * and stepService stays null, so all step handling stays inactive.
     */
    private void bindMyService() {
        Intent intent = new Intent();
        intent.setClass(context, StepService.class);
        boolean bindService = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bindService) {
            LogUtils.i("bindService failed");
        }
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not registered, e.g.
     * after a failed bind. It is caught and logged so onDestroy can finish its teardown.
     */
    private void unbindMyService() {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            LogUtils.i("unbindMyService failed");
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after each step. It does nothing until connected or while paused.
     * Once the sport's step count reaches the goal, it shows 0 left and the final distance, pauses
     * the sport, stops the clock, and shows a dialog that cannot be cancelled and finishes the
     * activity on confirm.
     */
    public void updateStep() {
        if (stepService == null) {
            return;
        }
        if (!sportHelper.isSporting()) {
            return;
        }
        int stepCount = sportHelper.getStepCountOfSport();
        if (stepCount >= targetStepCount) {
            LogUtils.i("目标完成:" + targetStepCount);
            tvStepCount.setText("0");
            // Distance is divided by 1000 and shown with two decimals in the default locale, e.g.
            // 1234 shows as 1.23, or 1,23 where a comma is the decimal mark.
            String distance = String.format(Locale.getDefault(), "%1$.2f", sportHelper.getStepDistanceOfSport() / 1000F);
            tvStepDistance.setText(distance);

            if (stepService != null) {
                sportHelper.pauseSport();
            }
            mHandler.removeCallbacks(runnable);

            new AlertDialog.Builder(context).setMessage("运动完成").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false).show();

            return;
        }

        // Remaining steps, e.g. a goal of 1000 with 250 taken shows 750.
        int surplus = targetStepCount - stepCount;
        if (surplus < 0) {
            surplus = 0;
        }
        tvStepCount.setText("" + surplus);
        String distance = String.format(Locale.getDefault(), "%1$.2f", sportHelper.getStepDistanceOfSport() / 1000F);
        tvStepDistance.setText(distance);
    }

    /**
     * Shows elapsed time as mm:ss below one hour and as hh:mm:ss from 3600 seconds on, e.g. 75
     * gives 01:15 and 3725 gives 01:02:05. It then posts runnable again for 1000 ms later, which
     * keeps the tick loop going. Each call adds one pending tick, so pauseSport and the goal path
     * remove the pending tick before continueSport calls this again.
     */
    private void countdown(int second) {
        this.second = second;
        if (this.second / 3600 > 0) {
            String time = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", this.second / 3600, this.second % 3600 / 60, this.second % 60);
            tvStepTime.setText(time);
        } else {
            String time = String.format(Locale.getDefault(), "%1$02d:%2$02d", this.second / 60, this.second % 60);
            tvStepTime.setText(time);
        }
        mHandler.postDelayed(runnable, 1000);
    }
}
