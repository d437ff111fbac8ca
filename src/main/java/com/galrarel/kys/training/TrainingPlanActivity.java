/*
 * Shows a selectable list of training plans read from a bundled JSON asset and returns the chosen
 * plans to the caller. onCreate reads the training type and any plans chosen earlier from the
 * launching Intent, sets up the list and adapter, then parses the asset that matches the type with
 * Gson and pre-selects the rows whose ids match the earlier choice. Taps on a row or on its
 * checkbox toggle that row in the adapter. The save action puts the adapter's selected plans into
 * a result Intent under the same "plan_list" key and finishes. Type 2 makes the adapter
 * single-select, and any other type allows several plans.
 */
package com.galrarel.kys.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.model.TrainingPlanModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Desc: 计划选择
 */
public class TrainingPlanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.list)
    XListView list;

    // 1 = dumbbell, 2 = grip strength
    private int trainType = 1;
    /**
     * Plans chosen earlier, passed in by the caller; when it is null or empty, nothing is
     * pre-selected.
     */
    private List<TrainingPlanModel> planList;

    private TrainingPlanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_plan);
        ButterKnife.bind(this);

        // initBase must run before initView, because the adapter's selection mode depends on
        // trainType, and initView must run before initData, because loading fills the adapter.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        trainType = intent.getIntExtra("train_type", trainType);

        // Unchecked cast of the serializable extra; the caller has to pass a List of
        // TrainingPlanModel under this key.
        planList = (List<TrainingPlanModel>) intent.getSerializableExtra("plan_list");
    }

    private void initView() {
        initTitle();

        // Paging and pull-to-refresh are off; the whole list is loaded at once from a local asset.
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
        list.setOnItemClickListener(this);

        adapter = new TrainingPlanAdapter(context);
        // setSingleSelect also switches the adapter into select mode, so checkboxes show for both
        // training types.
        adapter.setSingleSelect(trainType == 2);
        list.setAdapter(adapter);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_training_plan, true);
        showAction(R.drawable.ic_save, v -> {
            List<TrainingPlanModel> list = adapter.getSelectedList();
            Intent intent = new Intent();
            // getSelectedList builds an ArrayList, so the Serializable cast holds.
            intent.putExtra("plan_list", (Serializable) list);
            this.setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        List<TrainingPlanModel> list = loadDataFromAssets();
        if (list != null && list.size() > 0) {
            adapter.setItems(list);

            // Rows are matched by id against each earlier plan. In single-select mode every
            // setSelected call first clears the others, so only the last matching position stays
            // selected.
            if (planList != null && planList.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    TrainingPlanModel model1 = list.get(i);
                    for (TrainingPlanModel model2 : planList) {
                        if (model2.getId() == model1.getId()) {
                            adapter.setSelected(i, true);
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    private List<TrainingPlanModel> loadDataFromAssets() {
        // Any type other than 1 reads the grip-strength asset.
        if (trainType == 1) {
            Type type = new TypeToken<List<TrainingPlanModel>>() {
            }.getType();
            return new Gson().fromJson(getDumbbellPlan(), type);

        } else {
            Type type = new TypeToken<List<TrainingPlanModel>>() {
            }.getType();
            return new Gson().fromJson(getGripStrengthPlan(), type);

        }
    }

    /**
     * Reads the whole asset into one string and joins lines without separators. On any error it
     * prints the stack trace and returns null, which Gson parses to null, so loadData shows
     * nothing.
     */
    private String getDumbbellPlan() {
        try (InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open("plan_dumbbell.json"));
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getGripStrengthPlan() {
        try (InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open("plan_grip_strength.json"));
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header rows in position, so they are subtracted to get the adapter
        // index.
        position -= list.getHeaderViewsCount();
        boolean check = adapter.isSelected(position);
        adapter.setSelected(position, !check);
    }
}
