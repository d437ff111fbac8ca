/*
 * Runs the exercise setup screen, where the user picks a step target, a time signature, a tempo
 * and a sound group, then launches SportingActivity with those choices. The time signature and
 * tempo are restored from DataKeeper when the view is created and written back each time the user
 * starts a session. The step target comes from a NumberPicker indexed into planArray. The sound
 * group comes from a list dialog filled from SoundManager. Tempo changes go through setBeatSpeed,
 * which keeps the field and its label in step. The music row opens an external player through an
 * implicit intent.
 */
package com.galrarel.kys.sport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.account.RingListAdapter;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.rhythm.BeatAdapter;
import com.galrarel.kys.rhythm.BeatSpeedDialog;
import com.galrarel.kys.rhythm.Rhythm;
import com.galrarel.kys.rhythm.RhythmUtils;
import com.galrarel.kys.rhythm.SimpleSound;
import com.galrarel.kys.rhythm.SoundManager;

import java.util.Arrays;
import java.util.List;

/**
 * 运动
 */
public class SportInstructorFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llSportPlan;
    private TextView tvPlan;
    private TextView tvPlanValue;
    private NumberPicker nbTrainingPlan;

    private LinearLayout llSportRhythm;
    private TextView tvRhythm;
    private TextView tvRhythmValue;
    private LinearLayout llRhythmDetail;

    private TextView tvMusic;
    private MyListView lvMusic;
    private RingListAdapter musicAdapter;

    private Button btnStart;

    private String beatNum;
    private TextView tvBeatNum;

    private LinearLayout llBeatNum;

    private TextView tvBeatSpeed;
    private TextView tvDec;
    private TextView tvInc;
    private ImageView ivDec;
    private ImageView ivInc;

    /**
     * Starts at 60 but is overwritten from storage in initBase. Every later change passes through
     * setBeatSpeed, so it stays within 30 to 240 before being sent as the beat_speed extra.
     */
    private int beatSpeed = 60;
    /**
     * Stays 0 unless the random-rhythm text is tapped, which stores the id of the Rhythm returned
     * by RhythmUtils.random().
     */
    private int rhythmId = 0;

    /**
     * Position in SoundManager.getSimpleSoundList() chosen in showSoundDialog; 0 is the first
     * entry, and the value is passed on as sound_group_idx.
     */
    private int soundGroupIdx = 0;

    private ImageView ivChange;

    private TextView tvRandom;

    /**
     * Step targets shown by the picker. The picker's value is an index into this array, and the
     * chosen string is parsed with Integer.valueOf when starting, so every entry must be a plain
     * integer.
     */
    private String[] planArray = new String[]{
            "1000", "2000", "3000", "4000", "5000",
            "6000", "7000", "8000", "9000", "10000",
            "11000", "12000", "13000", "14000", "15000"
    };

    public static SportInstructorFragment newInstance() {
        SportInstructorFragment fragment = new SportInstructorFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_sport_instructor, container, false);
        initBase(savedInstanceState);
        initView(layout);
        initData();
        return layout;
    }

    private void initBase(Bundle savedInstanceState) {
        // Restores the time signature and tempo saved by the start button, falling back to "4/4"
        // and 60 on first use.
        beatNum = DataKeeper.getDefault(context).getString("beat", "4/4");
        beatSpeed = DataKeeper.getDefault(context).getInt("beat_speed", 60);
    }

    private void initView(View view) {
        llSportPlan = (LinearLayout) view.findViewById(R.id.ll_sport_plan);
        tvPlan = (TextView) view.findViewById(R.id.tv_plan);
        tvPlanValue = (TextView) view.findViewById(R.id.tv_plan_value);
        nbTrainingPlan = (NumberPicker) view.findViewById(R.id.nb_plan);

        llSportRhythm = (LinearLayout) view.findViewById(R.id.ll_sport_rhythm);
        tvRhythm = (TextView) view.findViewById(R.id.tv_rhythm);
        tvRhythmValue = (TextView) view.findViewById(R.id.tv_rhythm_value);
        llRhythmDetail = (LinearLayout) view.findViewById(R.id.ll_rhythm_detail);



        tvMusic = (TextView) view.findViewById(R.id.tv_music);
        lvMusic = (MyListView) view.findViewById(R.id.lv_music);
        btnStart = (Button) view.findViewById(R.id.btn_start);

        llBeatNum = (LinearLayout) view.findViewById(R.id.ll_beat_num);
        tvBeatNum = (TextView) view.findViewById(R.id.tv_beat_num);

        tvBeatSpeed = (TextView) view.findViewById(R.id.tv_beat_speed);
        tvDec = (TextView) view.findViewById(R.id.tv_dec);
        tvInc = (TextView) view.findViewById(R.id.tv_inc);
        ivDec = (ImageView) view.findViewById(R.id.iv_dec);
        ivInc = (ImageView) view.findViewById(R.id.iv_inc);

        tvRandom = (TextView) view.findViewById(R.id.tv_random);

        ivChange = (ImageView) view.findViewById(R.id.iv_change);
        initPlan();

        llSportRhythm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the rhythm row expands or collapses its detail panel.
                llRhythmDetail.setVisibility(llRhythmDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        tvRhythmValue.setText("默认");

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
        // Shows the restored tempo through the clamp, so a stored value outside 30 to 240 is
        // corrected before display.
        setBeatSpeed(beatSpeed);
        tvDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeatSpeed(beatSpeed - 1);
            }
        });
        ivDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeatSpeed(beatSpeed - 1);
            }
        });
        tvInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeatSpeed(beatSpeed + 1);
            }
        });
        ivInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeatSpeed(beatSpeed + 1);


            }
        });


        ivChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoundDialog();

            }
        });


        tvRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picked rhythm's title in place of the button text and keeps its id for
                // the start intent.
                Rhythm rhythm = RhythmUtils.random();
                rhythmId = rhythm.getId();
                tvRandom.setText(rhythm.getTitle());
            }
        });

        // Hidden from the start, so rhythmId keeps its initial 0 unless this view is shown
        // somewhere.
        tvRandom.setVisibility(View.GONE);


        musicAdapter = new RingListAdapter(context);
        lvMusic.setAdapter(musicAdapter);
        tvMusic.setOnClickListener(this);
        btnStart.setOnClickListener(this);
    }

    private void showSoundDialog() {
        // Names are copied in list order, so the dialog's which index is also the position in
        // simpleSoundList.
        final List<SimpleSound> simpleSoundList = SoundManager.getSimpleSoundList();
        String[] array = new String[simpleSoundList.size()];
        for (int i = 0; i < simpleSoundList.size(); i++) {
            array[i] = simpleSoundList.get(i).getName();
        }

        new AlertDialog.Builder(context)
                .setTitle("选择声音")
                .setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        soundGroupIdx = which;
                        // Replaces the default label set in initView with the chosen sound group's
                        // name.
                        tvRhythmValue.setText(simpleSoundList.get(soundGroupIdx).getName());
                    }
                })
                .show();
    }

    private void initPlan() {
        llSportPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nbTrainingPlan.setVisibility(nbTrainingPlan.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        tvPlanValue.setText(planArray[0]);

        nbTrainingPlan.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 不可输入
        // With max length - 1 and min 0, the picker's values run from 0 to 14 and each one shows
        // the matching array entry; value 4, for example, shows "5000".
        nbTrainingPlan.setDisplayedValues(planArray);
        nbTrainingPlan.setMaxValue(planArray.length - 1);
        nbTrainingPlan.setMinValue(0);
        nbTrainingPlan.setValue(0);
        nbTrainingPlan.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tvPlanValue.setText(planArray[newVal]);
            }
        });
    }

    private void selectBeatNum() {
        // Positions in this array match the grid cells, because the adapter is given the same
        // array in the same order.
        final String[] items = new String[]{"2/2", "3/2", "4/2", "1/4", "2/4", "3/4", "4/4", "5/4", "3/8", "6/8", "9/8", "12/8"};

        final View view = View.inflate(context, R.layout.dialog_grid, null);
        GridView gvList = (GridView) view.findViewById(R.id.gv_list);
        BeatAdapter beatAdapter = new BeatAdapter(context);
        beatAdapter.setItems(Arrays.asList(items));
        gvList.setAdapter(beatAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("选择拍号")
                .setView(view)
                .show();

        // Registered after show() because the click handler needs the dialog reference to close it
        // once a cell is picked.
        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                beatNum = items[position];
                tvBeatNum.setText(beatNum);
                dialog.dismiss();
            }
        });
    }

    private void selectBeatSpeed() {
        new BeatSpeedDialog.Builder(context)
                .setTitle("选择拍速")
                .setValue(beatSpeed)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BeatSpeedDialog beatSpeedDialog = (BeatSpeedDialog) dialog;
                        // The value read from the dialog still goes through the 30 to 240 clamp.
                        setBeatSpeed(beatSpeedDialog.getValue());
                    }
                }).show();
    }

    private void setBeatSpeed(int value) {
        // For example, a decrement from 30 asks for 29 and stays at 30, and an entry of 300
        // becomes 240.
        if (value < 30) {
            value = 30;
        }
        if (value > 240) {
            value = 240;
        }
        beatSpeed = value;
        tvBeatSpeed.setText(beatSpeed + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:// 开始运动
                Intent intent = new Intent(context, SportingActivity.class);
                // Converts the picker index to a step count; for example, index 2 gives "3000" and
                // then the integer 3000.
                intent.putExtra("target_step_count", Integer.valueOf(planArray[nbTrainingPlan.getValue()]));
                intent.putExtra("beat", beatNum);
                intent.putExtra("beat_speed", beatSpeed);
                intent.putExtra("rhythm_id", rhythmId);
                intent.putExtra("sound_group_idx", soundGroupIdx);
                // Request code 1 is the one checked in onActivityResult.
                startActivityForResult(intent, 1);

                // The time signature and tempo are saved only here, when a session starts, and
                // initBase reads them back next time.
                DataKeeper.getDefault(context).putString("beat", beatNum);
                DataKeeper.getDefault(context).putInt("beat_speed", beatSpeed);
                break;
            case R.id.tv_music:// 选择音乐
                Intent intent1 = new Intent("android.intent.action.MUSIC_PLAYER");
                // The action string names no app, so a missing handler throws
                // ActivityNotFoundException. The catch turns that into a toast.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(context,"抱歉，您的手机不支持此功能");
                }
                break;
            case R.id.ll_beat_num:// 节拍

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only a successful result carrying data is logged; other results fall through to
                // the superclass.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    LogUtils.i("start sport activity result");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {

    }

}
