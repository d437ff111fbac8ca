/*
 * Shows the user's newest diet scheme, which is a date plus up to five meal texts taken by
 * position from the scheme's list. The request is made the first time the tab becomes visible and
 * again from the retry button. On success the text views are filled or an empty page is shown. On
 * failure a toast appears and, unless handleError takes over, a retry page follows.
 */
package com.galrarel.kys.diet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.IntakeSchemeModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DietSchemeNewestFragment extends BaseFragment {

    /**
     * These text views are filled by position from the scheme list: index 0 is breakfast, 1 lunch,
     * 2 dinner, 3 supper and 4 other.
     */
    private TextView tvDate;
    private TextView tvBreakfastFoods;
    private TextView tvLunchFoods;
    private TextView tvDinnerFoods;
    private TextView tvSupperFoods;
    private TextView tvOtherFoods;

    public static DietSchemeNewestFragment newInstance() {
        return new DietSchemeNewestFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_diet_scheme_newest, container, false);
        initBase(savedInstanceState);
        initView(v);
        initData();
        return v;
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initView(View v) {
        // The date view is hidden here and nothing in this fragment shows it again, though its
        // text is still set on success.
        View tvDate = v.findViewById(R.id.tv_date);
        if (tvDate != null) {
            tvDate.setVisibility(View.GONE);
        }

        this.tvDate = v.findViewById(R.id.tv_date);
        tvBreakfastFoods = v.findViewById(R.id.tv_breakfast_foods);
        tvLunchFoods = v.findViewById(R.id.tv_lunch_foods);
        tvDinnerFoods = v.findViewById(R.id.tv_dinner_foods);
        tvSupperFoods = v.findViewById(R.id.tv_supper_foods);
        tvOtherFoods = v.findViewById(R.id.tv_other_foods);
    }

    private void initData() {

    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);

        // Only the first time the tab becomes visible triggers a load; later visits keep what is
        // already shown.
        if (isFirst) {
            showLoading();
            getNewestScheme();
        }
    }

    private void getNewestScheme() {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks below can set the views directly.
        Disposable d = MyApi.service().getFoodPlan(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<IntakeSchemeModel>>() {
                    @Override
                    public void accept(BaseModel<IntakeSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            // The content view is shown before the payload is checked, so the
                            // empty branch below then switches to the empty page.
                            showContent();

                            IntakeSchemeModel scheme = model.getD();
                            // The scheme counts as empty only when the date is blank and the list
                            // is also null or empty; a date with no foods still fills the views.
                            if (TextUtils.isEmpty(scheme.getDate()) && (scheme.getList() == null || scheme.getList().size() == 0)) {
                                showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                            } else {
                                tvDate.setText(scheme.getDate());
                                // Missing positions become empty text. Example: a list of three
                                // items fills breakfast, lunch and dinner, and clears supper and
                                // other.
                                int size = scheme.getList() != null ? scheme.getList().size() : 0;
                                tvBreakfastFoods.setText(size > 0 ? scheme.getList().get(0) : "");
                                tvLunchFoods.setText(size > 1 ? scheme.getList().get(1) : "");
                                tvDinnerFoods.setText(size > 2 ? scheme.getList().get(2) : "");
                                tvSupperFoods.setText(size > 3 ? scheme.getList().get(3) : "");
                                tvOtherFoods.setText(size > 4 ? scheme.getList().get(4) : "");
                            }

                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // The retry page appears unless handleError has already sent the user to
                            // login.
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown by the request carry no response code, so handleError is
                        // skipped and the retry page always shows.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError();
                    }
                });

        addSubscribe(d);
    }

    private void showError() {
        // There is no paging in this tab, so any failure that reaches this method gets the full
        // retry page.
        String btnName = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network), btnName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the loading view again and repeats the same request.
                        showLoading();
                        getNewestScheme();
                    }
                });
    }
}
