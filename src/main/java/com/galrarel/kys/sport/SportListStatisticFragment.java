/*
 * Shows sport statistics as a list whose granularity comes from a type number passed in the
 * arguments. The list loads the first time the page becomes visible, fetches records through MyApi
 * for that type, and converts each record into a list item for SportStatisticAdapter. Type 3
 * yields year items that wrap month beans, and any other type yields month items that wrap day
 * beans. Loading, content and error states come from BaseFragment, and the error view offers a
 * retry that runs the same request again.
 */
package com.galrarel.kys.sport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.sport.dao.StepOfDayBean;
import com.galrarel.kys.db.sport.dao.StepOfMonthBean;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.SportModel;
import com.galrarel.kys.model.SportStatisticModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动统计列表：天、月、年
 */
public class SportListStatisticFragment extends BaseFragment {

    private XListView listView;
    private SportStatisticAdapter adapter;

    /**
     * Read from the statistic_type argument with a default of 1. If the fragment has no arguments
     * it stays 0, which setupViews treats like any non-3 type.
     */
    private int type;

    public static SportListStatisticFragment newInstance(int type) {
        SportListStatisticFragment fragment = new SportListStatisticFragment();
        Bundle args = new Bundle();
        args.putInt("statistic_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_sport_list_statistic, container, false);
        initBase(savedInstanceState);
        initView(layout);
        initData();
        return layout;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("statistic_type", 1);
        }
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Refresh reruns the request. Load-more does nothing because every record arrives in one
        // response.
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new SportStatisticAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst) {
            // Loads lazily on the first showing. The empty and not-loading checks prevent
            // duplicate requests.
            if (adapter.getCount() == 0 && !isLoading()) {
                loadData();
            }
        }
    }

    private void loadData() {
        showLoading();
        // The request runs on the io scheduler and callbacks arrive on the main thread, so views
        // can be touched inside them. The subscription is handed to addSubscribe.
        addSubscribe(MyApi.service().getSportData(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<SportModel>>() {
                    @Override
                    public void accept(BaseModel<SportModel> sportModelBaseModel) throws Exception {
                        // Leaves the loading state on both success and server-reported failure. A
                        // failure then toasts the server message and shows the error view only
                        // when ApiPlugins.handleError returns false for the code.
                        showContent();
                        if (sportModelBaseModel.isSuccess()) {
                            setupViews(sportModelBaseModel.getD().getList());
                        } else {
                            ToastUtils.showToast(context, sportModelBaseModel.getM());
                            if (!ApiPlugins.handleError(context, sportModelBaseModel.getC())) {
                                showError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any thrown error, such as a lost connection, gets the generic network
                        // toast and the retry view.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError();
                    }
                }));
    }

    private void setupViews(List<SportModel.SportBean> sportBeanList) {
        List<SportStatisticModel.BaseItem> itemList = new ArrayList<>();
        // Type 3 records represent months, so each record's date is split into month and year
        // only. All other types are treated as daily records and get day, month and year parts.
        if (type == 3) {
            for (SportModel.SportBean bean : sportBeanList) {
                SportStatisticModel.YearItem item = new SportStatisticModel.YearItem();
                // Copies the server bean field by field into the database bean type, mapping star
                // to starCount, because the adapter items hold StepOfMonthBean rather than the
                // network model.
                StepOfMonthBean monthBean = new StepOfMonthBean();
                monthBean.setDate(bean.getDate());
                monthBean.setCount(bean.getCount());
                monthBean.setKcal(bean.getKcal());
                monthBean.setDistance(bean.getDistance());
                monthBean.setValidTime(bean.getValidTime());
                monthBean.setValidKcal(bean.getValidKcal());
                monthBean.setStarCount(bean.getStar());
                monthBean.setMonthOfDate(DateUtils.getMonthFromYYYY_MM(bean.getDate()));
                monthBean.setYearOfDate(DateUtils.getYearFromYYYY_MM(bean.getDate()));
                item.setData(monthBean);
                itemList.add(item);
            }
        } else {
            for (SportModel.SportBean bean : sportBeanList) {
                SportStatisticModel.MonthItem item = new SportStatisticModel.MonthItem();
                StepOfDayBean dayBean = new StepOfDayBean();
                dayBean.setDate(bean.getDate());
                dayBean.setCount(bean.getCount());
                dayBean.setKcal(bean.getKcal());
                dayBean.setDistance(bean.getDistance());
                dayBean.setValidTime(bean.getValidTime());
                dayBean.setValidKcal(bean.getValidKcal());
                dayBean.setStarCount(bean.getStar());
                dayBean.setDayOfDate(DateUtils.getDayFromYYYY_MM_dd(bean.getDate()));
                dayBean.setMonthOfDate(DateUtils.getMonthFromYYYY_MM_dd(bean.getDate()));
                dayBean.setYearOfDate(DateUtils.getYearFromYYYY_MM_dd(bean.getDate()));
                item.setData(dayBean);
                itemList.add(item);
            }
        }
        // The converted list is handed to the adapter in the same order the server sent the
        // records.
        adapter.setItems(itemList);
    }

    private void showError() {
        String text = getResources().getString(R.string.btn_retry);
        showError(
                R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network),
                text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry puts the screen back into the loading state and repeats the same
                        // request for the same type.
                        showLoading();
                        loadData();
                    }
                }
        );
    }

    private void initData() {

    }
}
