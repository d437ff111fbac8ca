/*
 * Shows a user's training totals: calories, training count and training time. The first time the
 * fragment becomes visible it requests the totals from the server. Because the request is
 * subscribed on the io scheduler and observed on the main thread, the text views are set on the
 * main thread. A successful reply fills three text views through setupViews. A failed reply or a
 * thrown error shows a toast and may switch to an error view whose retry button starts the request
 * again.
 */
package com.galrarel.kys.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.TrainModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 锻炼首页 -> 统计 -> 总数据统计
 */
public class TrainingTotalStatisticFragment extends BaseFragment {
    /**
     * These are set only by setupViews after a successful response, and stay as the layout defines
     * them until then.
     */
    private TextView tvTotalKcal;
    private TextView tvTrainCount;
    private TextView tvTrainTime;

    private int trainType = 1;

    public static TrainingTotalStatisticFragment newInstance(int trainType) {
        TrainingTotalStatisticFragment fragment = new TrainingTotalStatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("train_type", trainType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_training_total_statistic, container, false);
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            trainType = bundle.getInt("train_type", 1);
        }
    }

    private void initView(View rootView) {
        tvTotalKcal = (TextView) rootView.findViewById(R.id.tv_total_kcal);
        tvTrainCount = (TextView) rootView.findViewById(R.id.tv_train_count);
        tvTrainTime = (TextView) rootView.findViewById(R.id.tv_train_time);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Only the first visibility starts a request, so later visits show the loaded values
        // without refreshing them. The isLoading check keeps a second request from starting while
        // one is still running.
        if (isFirst) {
            if (!isLoading()) {
                loadData();
            }
        }
    }

    private void loadData() {
        showLoading();

        addSubscribe(MyApi.service().getTrainingData(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<TrainModel>>() {
                    @Override
                    public void accept(BaseModel<TrainModel> model) throws Exception {
                        // On failure the server message is toasted first, then the code is passed
                        // to ApiPlugins.handleError. The error view appears only when that call
                        // returns false.
                        if (model.isSuccess()) {
                            showContent();
                            TrainModel trainModel = model.getD();
                            setupViews(trainModel);
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // With RxJava 2 lambda subscribers, an exception thrown inside the success
                        // consumer (for example while filling the views) also ends up here. It is
                        // then reported as a network error.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError();
                    }
                }));
    }

    private void setupViews(TrainModel model) {
        float kcal = model.getKal();
        int count = model.getCount();
        int time = model.getTimes();

        String kcalFormat = context.getResources().getString(R.string.format_total_kcal2);
        tvTotalKcal.setText(String.format(kcalFormat, kcal));
        String countFormat = context.getResources().getString(R.string.format_step_count);
        tvTrainCount.setText(String.format(countFormat, count));
        String timeFormat = context.getResources().getString(R.string.format_sport_time);
        // The time value is divided by 3600 as a float, so 5400 is shown as 1.5.
        tvTrainTime.setText(String.format(timeFormat, time / 3600f));
    }

    /**
     * Uses the no-network error texts and icon for both server failures and thrown errors. The
     * retry button shows loading and calls loadData again.
     */
    private void showError() {
        String buttonText = getResources().getString(R.string.btn_retry);
        String errorTitle = getResources().getString(R.string.error_title_load_data);
        String errorContent = getResources().getString(R.string.error_content_no_network);
        showError(R.drawable.ic_error_no_wifi, errorTitle, errorContent, buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData();
            }
        });
    }

    private void initData() {
    }
}
