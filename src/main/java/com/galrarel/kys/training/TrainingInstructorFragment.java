/*
 * Runs the training instructor page. It shows a cover image for the train type, a list of chosen
 * plans, a music entry and a start button. Tapping the plan text opens TrainingPlanActivity with
 * the current plans under request code 1, and the plans it returns replace the list in
 * onActivityResult. Start reads those same adapter items to launch either a dumbbell session or a
 * grip session, and the music entry tries to open a music player app.
 */
package com.galrarel.kys.training;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.TrainingPlanModel;

import java.io.Serializable;
import java.util.List;

public class TrainingInstructorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments. A value of 1 chooses the first cover and the dumbbell session, 2
     * chooses the grip session, and any other value starts nothing.
     */
    private int trainType;
    private TextView tvPlan;
    private MyListView lvPlan;
    private TextView tvMusic;
    private MyListView lvMusic;
    private Button btnStart;
    private ImageView ivCover;

    private TrainingPlanAdapter planAdapter;

    public TrainingInstructorFragment() {
    }

    public static TrainingInstructorFragment newInstance(int trainType) {
        TrainingInstructorFragment fragment = new TrainingInstructorFragment();
        Bundle args = new Bundle();
        args.putInt("train_type", trainType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_instructor, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            trainType = bundle.getInt("train_type", 1);
        }
    }

    private void initView(View view) {
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        tvPlan = (TextView) view.findViewById(R.id.tv_plan);
        lvPlan = (MyListView) view.findViewById(R.id.lv_plan);
        tvMusic = (TextView) view.findViewById(R.id.tv_music);
        lvMusic = (MyListView) view.findViewById(R.id.lv_music);
        btnStart = (Button) view.findViewById(R.id.btn_start);

        // Any train type other than 1 gets the second cover image.
        ivCover.setImageResource(trainType == 1 ? R.drawable.bg_training_1 : R.drawable.bg_training_2);

        // The adapter is the single source of the plan list. It is read when starting and when
        // opening the plan screen, and it is replaced by onActivityResult.
        planAdapter = new TrainingPlanAdapter(context);
        planAdapter.setSelectMode(false);
        lvPlan.setAdapter(planAdapter);

        tvPlan.setOnClickListener(this);
        tvMusic.setOnClickListener(this);
        btnStart.setOnClickListener(this);

    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_plan:
                Intent intent1 = new Intent(context, TrainingPlanActivity.class);
                intent1.putExtra("train_type", trainType);
                // The cast compiles for any list, but it throws ClassCastException when the
                // adapter's list implementation is not Serializable.
                intent1.putExtra("plan_list", (Serializable) planAdapter.getItems());
                // Request code 1 must match the check in onActivityResult, or the returned plans
                // are ignored.
                startActivityForResult(intent1, 1);
                break;
            case R.id.tv_music:
                // Uses an implicit action. When no installed app handles it, startActivity throws
                // ActivityNotFoundException and the user gets a not-supported toast instead of a
                // crash.
                Intent intent2 = new Intent("android.intent.action.MUSIC_PLAYER");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(context,"抱歉，您的手机不支持此功能");
                }
                break;
            case R.id.btn_start:
                List<TrainingPlanModel> planList = planAdapter.getItems();
                // With no plans chosen, nothing is launched and the user is asked to choose a
                // training plan.
                if (planList.size() > 0) {
                    if (trainType == 1) {
                        //仅支持Android 4.4及以上版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent intent3 = new Intent(context, DumbbellTrainActivity.class);
                            // The whole plan list goes to the dumbbell session, under the same
                            // cast rule as the plan screen.
                            intent3.putExtra("plan_list", (Serializable) planList);
                            startActivity(intent3);
                        } else {
                            ToastUtils.showToast(context,"抱歉，您的手机不支持此功能");
                        }
                    } else if (trainType == 2) {
                        Intent intent4 = new Intent(context, GripTrainActivity.class);
                        // Only the first plan's count is passed on, so any further plans in the
                        // list are ignored for grip training.
                        intent4.putExtra("grip_count", planList.get(0).getCount());
                        startActivity(intent4);
                    }
                } else {
                    ToastUtils.showToast(context,R.string.toast_choice_train_plan);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 that carries data changes anything. A cancel, or null
        // data, leaves the current list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Unchecked cast. The extra is assumed to hold a list of TrainingPlanModel.
                List<TrainingPlanModel> planList = (List<TrainingPlanModel>) data.getSerializableExtra("plan_list");
                if (planList != null) {
                    planAdapter.setItems(planList);
                    lvPlan.setVisibility(View.VISIBLE);
                } else {
                    planAdapter.clearItems();
                    lvPlan.setVisibility(View.GONE);
                }
            }
        }
        // Called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
