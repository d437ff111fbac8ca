/*
 * Shows the user's latest sport plan as one detail page: mode, time, intensity, frequency and an
 * optional tips block. The plan is fetched the first time the fragment becomes visible and again
 * from the error page's retry button, and getNewestScheme is the one fetch path for both. A
 * successful reply either fills the text views or, when all five main fields are empty, shows the
 * empty page. A failed reply toasts the server message and, unless handleError takes the code,
 * shows the retry error page.
 */
package com.galrarel.kys.sport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.SportSchemeModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 运动计划-最新方案
 */
public class SportSchemeNewestFragment extends BaseFragment {

    private TextView tvDate;
    private TextView tvSportMode;//运动方式
    private TextView tvSportTime;//运动时间
    private TextView tvSportIntensity;//运动强度
    private TextView tvSportFrequency;//运动频率
    private LinearLayout llTips;
    private TextView tvTips;//运动提示

    public static SportSchemeNewestFragment newInstance() {
        return new SportSchemeNewestFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sport_scheme_newest, container, false);
        initBase(savedInstanceState);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        // The date view is hidden here and nothing in this fragment shows it again, so the date
        // text set in getNewestScheme does not appear.
        View dateView = v.findViewById(R.id.tv_date);
        if (dateView != null) {
            dateView.setVisibility(View.GONE);
        }
        tvDate = (TextView) v.findViewById(R.id.tv_date);
        tvSportMode = (TextView) v.findViewById(R.id.tv_sport_mode);
        tvSportTime = (TextView) v.findViewById(R.id.tv_sport_time);
        tvSportIntensity = (TextView) v.findViewById(R.id.tv_sport_intensity);
        tvSportFrequency = (TextView) v.findViewById(R.id.tv_sport_frequency);
        // The tips block is a container plus its text view. Visibility is switched on the
        // container, so the whole block appears or disappears, not just the text.
        llTips = (LinearLayout) v.findViewById(R.id.ll_tips);
        tvTips = (TextView) v.findViewById(R.id.tv_tips);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst) {
            showLoading();
            // Fetched on the first showing, with the loading page shown until the
            // reply or error arrives.
            getNewestScheme();
        }
    }

    private void getNewestScheme() {
        addSubscribe(MyApi.service().getSportsPlan(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<SportSchemeModel>>() {
                    @Override
                    public void accept(BaseModel<SportSchemeModel> model) throws Exception {
                        // showContent runs before the empty check, so an all-empty plan first
                        // leaves the loading page and then switches to the empty page.
                        if (model.isSuccess()) {
                            showContent();
                            SportSchemeModel d = model.getD();
                            // The plan counts as empty only when date, frequency, intensity, mode
                            // and time are all null or empty. The description is not checked, so a
                            // plan that has only tips still shows the empty page.
                            if (TextUtils.isEmpty(d.getDate()) && TextUtils.isEmpty(d.getSport_frequency())
                                    && TextUtils.isEmpty(d.getSport_intensity())
                                    && TextUtils.isEmpty(d.getSport_mode())
                                    && TextUtils.isEmpty(d.getSport_time())) {
                                showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                            } else {
                                tvDate.setText(d.getDate());
                                tvSportMode.setText(d.getSport_mode());
                                tvSportTime.setText(d.getSport_time());
                                tvSportIntensity.setText(d.getSport_intensity());
                                tvSportFrequency.setText(d.getSport_frequency());
                                // Tips are optional. The block is shown only when the description
                                // is non-empty and is hidden otherwise, which also clears a block
                                // left visible by an earlier reply.
                                if (!TextUtils.isEmpty(d.getDescription())) {
                                    tvTips.setText(d.getDescription());
                                    llTips.setVisibility(View.VISIBLE);
                                } else {
                                    llTips.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // When handleError returns true the code is left to it and nothing
                            // else is shown; only a false result leads to the retry page.
                            if (ApiPlugins.handleError(context, model.getC())) {
                            } else {
                                showErrorPage();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showErrorPage();
                    }
                })
        );
    }

    /**
     * Retry shows the loading page again before refetching, so the error page is replaced while
     * the request runs.
     */
    private void showErrorPage() {
        String btnText = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network), btnText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        getNewestScheme();
                    }
                });
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initData() {

    }
}
