/*
 * Fetches the user's current training plan the first time the page becomes visible and fills a
 * fixed set of text views with it. initView must run before any response arrives, because the
 * success path writes straight into the cached views. When the seven main fields are all empty,
 * the empty state is shown instead of the card, and the tips row appears only when tips text is
 * present. Server or network failures show a toast and, unless ApiPlugins handles the result code,
 * a retry screen that repeats the same request.
 */
package com.galrarel.kys.training;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.TrainingSchemeModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TrainingSchemeNewestFragment extends BaseFragment {

    private RelativeLayout rlItemTitle;
    private TextView tvTrainMode;
    private TextView tvDate;
    private TextView tvTrainTip;
    private TextView tvGroupNumber;
    private TextView tvTimesGroup;
    private TextView tvDayTimes;
    private TextView tvWeekDay;
    private LinearLayout llTips;
    private TextView tvTips;

    public static TrainingSchemeNewestFragment newInstance() {
        return new TrainingSchemeNewestFragment();
    }

    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.fragment_training_scheme_newest, container, false);
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        // The date view is hidden up front. tvDate below is the same view, so its text is still
        // set later but never shown.
        View v = rootView.findViewById(R.id.tv_date);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        rlItemTitle = (RelativeLayout) rootView.findViewById(R.id.rl_item_title);
        tvTrainMode = (TextView) rootView.findViewById(R.id.tv_train_mode);
        // Puts the dumbbell icon to the left of the mode label. The label's text comes from the
        // response.
        tvTrainMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_training_dumbbell2, 0, 0, 0);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        tvTrainTip = (TextView) rootView.findViewById(R.id.tv_train_tip);
        tvGroupNumber = (TextView) rootView.findViewById(R.id.tv_group_number);
        tvTimesGroup = (TextView) rootView.findViewById(R.id.tv_times_group);
        tvDayTimes = (TextView) rootView.findViewById(R.id.tv_day_times);
        tvWeekDay = (TextView) rootView.findViewById(R.id.tv_week_day);
        llTips = (LinearLayout) rootView.findViewById(R.id.ll_tips);
        tvTips = (TextView) rootView.findViewById(R.id.tv_tips);
    }

    @Override
    public void onUserVisible(boolean isFirstTime) {
        super.onUserVisible(isFirstTime);
        // Only the first visible event loads data. Later visits keep whatever is already on
        // screen.
        if (isFirstTime) {
            showLoading();
            getNewestScheme();
        }
    }

    private void getNewestScheme() {
        // The request runs on the io scheduler and the result is handled on the main thread, so
        // the lambda can write to views directly.
        addSubscribe(MyApi.service().getTrainingPlan(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    if (model.isSuccess()) {
                        showContent();
                        TrainingSchemeModel data = model.getD();
                        // flag is true only when all seven fields are empty. Tips are not part of
                        // the check, so a plan that carries only tips still counts as empty and
                        // its tips are not shown.
                        boolean flag = TextUtils.isEmpty(data.getTraining_mode()) && TextUtils.isEmpty(data.getDate()) && TextUtils.isEmpty(data.getTraining_tip()) &&
                                TextUtils.isEmpty(data.getTraining_group_number()) && TextUtils.isEmpty(data.getTraining_times_group()) &&
                                TextUtils.isEmpty(data.getTraining_day_times()) && TextUtils.isEmpty(data.getTraining_week_day());
                        if (flag) {
                            showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                        } else {
                            tvTrainMode.setText(data.getTraining_mode());
                            tvDate.setText(data.getDate());
                            tvTrainTip.setText(data.getTraining_tip());
                            tvGroupNumber.setText(data.getTraining_group_number());
                            tvTimesGroup.setText(data.getTraining_times_group());
                            tvDayTimes.setText(data.getTraining_day_times());
                            tvWeekDay.setText(data.getTraining_week_day());
                            // The tips row is toggled on every load, so a later response without
                            // tips hides a row shown earlier.
                            if (!TextUtils.isEmpty(data.getTips())) {
                                tvTips.setText(data.getTips());
                                llTips.setVisibility(View.VISIBLE);
                            } else {
                                llTips.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        ToastUtils.showToast(context, model.getM());
                        // When handleError returns true, the retry screen is skipped and the page
                        // stays in whatever state it was in.
                        if (!ApiPlugins.handleError(context, model.getC())) {
                            showError();
                        }
                    }
                }, throwable -> {
                    // Any error from the request stream shows the network toast and the retry
                    // screen. ApiPlugins is not consulted here.
                    ToastUtils.showToast(context, R.string.toast_network_error);
                    showError();
                }));
    }

    /**
     * The retry button shows the loading state again and repeats getNewestScheme. The number of
     * attempts is not limited.
     */
    private void showError() {
        String retry = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network), retry, view -> {
                    showLoading();
                    getNewestScheme();
                });
    }

    private void initBase(@Nullable Bundle savedInstanceState) {

    }

    private void initData() {

    }
}
