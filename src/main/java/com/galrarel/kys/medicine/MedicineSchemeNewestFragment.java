/*
 * Shows the user's current medication plan. On first visibility it fetches one plan from the
 * server and fills its medicine list, total and tip into views that use the same layout ids as the
 * history rows. A plan with neither a date nor medicines shows the empty view; otherwise the plan
 * is bound into a MedicineSchemeInnerAdapter created on first use. A server failure that
 * ApiPlugins.handleError does not handle, or any thrown error, brings up a retry view that repeats
 * the fetch.
 */
package com.galrarel.kys.medicine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.MedicineSchemeModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Description: 最新方案
 */
public class MedicineSchemeNewestFragment extends BaseFragment {

    private TextView tvDate;
    private MyListView list;
    private TextView tvTotal;
    private LinearLayout llTips;
    private TextView tvTips;

    private void initBase(Bundle savedInstanceState) {
    }

    private void initData() {
    }

    public static MedicineSchemeNewestFragment newInstance() {
        MedicineSchemeNewestFragment fragment = new MedicineSchemeNewestFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_medicine_scheme_newest, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        // The date view is hidden on this page; the null check allows the layout to leave it out.
        View tv = view.findViewById(R.id.tv_date);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
        // tvDate is kept as a field, but the response handler writes no date into it.
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        list = (MyListView) view.findViewById(R.id.list);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        llTips = (LinearLayout) view.findViewById(R.id.ll_tips);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst) {
            // Fetches only when the page first becomes visible; later visits do not refresh the
            // plan.
            showLoading();
            getNewestScheme();
        }
    }

    private void getNewestScheme() {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the views are updated.
        Disposable disposable = MyApi.service().getMedicinesPlan(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<MedicineSchemeModel>>() {
                    @Override
                    public void accept(BaseModel<MedicineSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            showContent();
                            MedicineSchemeModel item = model.getD();
                            // The plan counts as empty only when the date is empty and the
                            // medicine list is also null or empty; a plan with a date but no
                            // medicines still takes the bind path.
                            if (TextUtils.isEmpty(item.getDate()) && (item.getList() == null || item.getList().size() == 0)) {
                                showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                            } else {

                                // The inner adapter is created only if none is attached yet, and
                                // is reused otherwise.
                                MedicineSchemeInnerAdapter adapter = (MedicineSchemeInnerAdapter) list.getAdapter();
                                if (adapter == null) {
                                    adapter = new MedicineSchemeInnerAdapter(context);
                                    list.setAdapter(adapter);
                                }
                                adapter.setItems(item.getList());
                                // The total follows the fixed 合计: label, as in the history rows.
                                tvTotal.setText("合计:" + item.getTotal());
                                // A non-empty tip fills the tip text and shows its container;
                                // otherwise the container is hidden.
                                if (!TextUtils.isEmpty(item.getTip())) {
                                    tvTips.setText(item.getTip());
                                    llTips.setVisibility(View.VISIBLE);
                                } else {
                                    llTips.setVisibility(View.GONE);
                                }

                                llTips.setVisibility(View.GONE); //隐藏提示
                            }
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            int errorCode = model.getC();
                            // The retry view appears only when handleError does not deal with the
                            // code.
                            if (!ApiPlugins.handleError(context, errorCode)) {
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
                });
        addSubscribe(disposable);
    }

    private void showError() {
        String btnText = getResources().getString(R.string.btn_retry);
        // Retry shows loading again and repeats the same fetch.
        showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data), getResources().getString(R.string.error_content_no_network), btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                getNewestScheme();
            }
        });
    }

}
