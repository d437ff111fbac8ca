/*
 * Fetches the user's current grip plan the first time the page becomes visible and shows it in the
 * same layout as the training plan page. initView fixes the mode label and its grip icon, so the
 * response fills only the date, tip, group number, times per group, day times and week day, plus
 * the optional tips row. There is no all-empty check here: any successful response is written
 * straight into the views. Failures show a toast and, unless ApiPlugins handles the result code, a
 * retry screen that repeats the request.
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
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.GripSchemeModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TrainingSchemeNewestFragment2 extends BaseFragment {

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

    public static TrainingSchemeNewestFragment2 newInstance() {
        return new TrainingSchemeNewestFragment2();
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
        // The date view is hidden up front. tvDate is the same view, so the date written later
        // stays invisible.
        View v = rootView.findViewById(R.id.tv_date);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        rlItemTitle = (RelativeLayout) rootView.findViewById(R.id.rl_item_title);
        tvTrainMode = (TextView) rootView.findViewById(R.id.tv_train_mode);
        // The mode icon and label text are set once here. getNewestScheme never changes them.
        tvTrainMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_training_grip2, 0, 0, 0);
        tvTrainMode.setText(R.string.text_grip_mode);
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
        // Only the first visible event loads data. Returning to the page does not refresh it.
        if (isFirstTime) {
            showLoading();
            getNewestScheme();
        }
    }

    private void getNewestScheme() {
        // getGripPlan returns a single plan wrapped in BaseModel, not a page. The result is
        // handled on the main thread after an io-thread request.
        addSubscribe(MyApi.service().getGripPlan(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<GripSchemeModel>>() {
                    @Override
                    public void accept(BaseModel<GripSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            showContent();
                            // Every field is written even when it is empty, which replaces any
                            // text from an earlier load.
                            GripSchemeModel data = model.getD();
                            tvDate.setText(data.getDate());
                            tvTrainTip.setText(data.getGrip_tip());
                            tvGroupNumber.setText(data.getGrip_group_number());
                            tvTimesGroup.setText(data.getGrip_times_group());
                            tvDayTimes.setText(data.getGrip_day_times());
                            tvWeekDay.setText(data.getGrip_week_day());
                            // The tips row is shown only for non-empty tips and hidden otherwise
                            // on every load.
                            if (!TextUtils.isEmpty(data.getTips())) {
                                tvTips.setText(data.getTips());
                                llTips.setVisibility(View.VISIBLE);
                            } else {
                                llTips.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // When handleError returns true, the retry screen is skipped.
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the request stream shows the network toast and the retry
                        // screen, without calling ApiPlugins.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError();
                    }
                }));
    }

    /**
     * The retry button shows the loading state and repeats getNewestScheme, with no limit on
     * attempts.
     */
    private void showError() {
        String retry = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network), retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        getNewestScheme();
                    }
                });
    }

    private void initBase(@Nullable Bundle savedInstanceState) {

    }

    private void initData() {

    }
}
