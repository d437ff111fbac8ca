/*
 * Shows the user's overall sport totals: total and valid kcal, steps, time, distance, stars and a
 * score. Data is requested the first time the fragment becomes visible while no load is running,
 * and again from the retry button. On success, setupViews converts and formats every value. On a
 * failed reply the server message is toasted and, unless handleError takes the code, a retry error
 * page appears; a network error toasts and shows the same page.
 */
package com.galrarel.kys.sport;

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
import com.galrarel.kys.model.SportModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 运动统计-总数据
 */
public class SportTotalStatisticFragment extends BaseFragment {

    private TextView tvTotalKcal, tvValidKcal, tvStepCount;
    private TextView tvSportTime, tvSportDistance;
    private TextView tvStarCount, tvScore;

    public static SportTotalStatisticFragment newInstance() {
        return new SportTotalStatisticFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sport_total_statistic, container, false);
        initBase(savedInstanceState);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        tvTotalKcal = (TextView) v.findViewById(R.id.tv_total_kcal);
        tvValidKcal = (TextView) v.findViewById(R.id.tv_valid_kcal);
        tvStepCount = (TextView) v.findViewById(R.id.tv_step_count);
        tvSportTime = (TextView) v.findViewById(R.id.tv_sport_time);
        tvSportDistance = (TextView) v.findViewById(R.id.tv_sport_distance);
        tvStarCount = (TextView) v.findViewById(R.id.tv_star_count);
        tvScore = (TextView) v.findViewById(R.id.tv_score);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // The isLoading check skips the first-visible load while isLoading reports true.
        if (isFirst && !isLoading()) {
            loadData();
        }
    }

    private void loadData() {
        // loadData shows the loading page itself, so both the first load and retry go through it.
        showLoading();
        addSubscribe(MyApi.service().getSportData(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<SportModel>>() {
                               @Override
                               public void accept(BaseModel<SportModel> model) throws Exception {
                                   if (model.isSuccess()) {
                                       showContent();
                                       SportModel d = model.getD();
                                       setupViews(d);
                                   } else {
                                       ToastUtils.showToast(context, model.getM());
                                       // A true result from handleError leaves the reply to it
                                       // with nothing else shown; false leads to the retry page.
                                       if (ApiPlugins.handleError(context, model.getC())) {
                                       } else {
                                           showError();
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   ToastUtils.showToast(context, R.string.toast_network_error);
                                   showError();
                               }
                           }
                )
        );
    }

    /**
     * The raw values arrive as kcal, steps, seconds and metres and are converted only for display.
     */
    private void setupViews(SportModel d) {
        float kal = d.getKal();//消耗热量
        float validKal = d.getValid_kal();//有效热量
        int steps = d.getSteps();//运动步数
        int time = d.getTime();//运动时长（秒）
        float distance = d.getDistance();//运动距离（米）
        float star = d.getStar();//星星数

        String format1 = context.getResources().getString(R.string.format_total_kcal2);
        tvTotalKcal.setText(String.format(format1, kal));

        String format2 = context.getResources().getString(R.string.format_valid_kcal2);
        tvValidKcal.setText(String.format(format2, validKal));

        String format3 = context.getResources().getString(R.string.format_step_count);
        tvStepCount.setText(String.format(format3, steps));

        String format4 = context.getResources().getString(R.string.format_sport_time);
        // Float division keeps partial hours: 9000 seconds gives 2.5 hours.
        float hour = time / 3600f;
        tvSportTime.setText(String.format(format4, hour));

        String format5 = context.getResources().getString(R.string.format_sport_distance);
        float km = distance / 1000f;
        // Metres to kilometres: 12345 becomes 12.345, which the format string then renders.
        tvSportDistance.setText(String.format(format5, km));

        // Stars are shown with one decimal place, so 3 becomes 3.0.
        tvStarCount.setText(String.format("%1$.1f", star));
        // The score is valid kcal divided by 2.85 and rounded to a whole number. For example, 570
        // gives 200分 and 100 gives 35分; the statistics list rows use the same rule.
        tvScore.setText(String.format("%1$.0f分", validKal / 2.85f));
    }

    /**
     * The error page's retry calls loadData, which shows the loading page again and resends the
     * request.
     */
    private void showError() {
        String btnText = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network), btnText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initData() {

    }
}
