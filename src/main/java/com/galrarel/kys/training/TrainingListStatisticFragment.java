/*
 * Fetches training statistics for one period type and shows them as list rows rather than a chart.
 * The request is sent the first time the page becomes visible, and only when the adapter is still
 * empty. setupViews turns each returned item into a list entry. Type 3 items become year items
 * holding a month record parsed from a year-month date. All other types become month items holding
 * a day record parsed from a full date. The converted list then replaces the adapter's items.
 * Failures show a toast and a retry error view.
 */
package com.galrarel.kys.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.train.dao.TrainOfDayBean;
import com.galrarel.kys.db.train.dao.TrainOfMonthBean;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.TrainModel;
import com.galrarel.kys.model.TrainStatisticModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrainingListStatisticFragment extends BaseFragment {
    private int trainType;
    private int statisticType;

    /**
     * Both pull gestures are turned off in initView. The listener set there still reloads if a
     * refresh is triggered.
     */
    private XListView listView;
    private TrainingStatisticAdapter adapter;


    public TrainingListStatisticFragment() {
    }

    public static TrainingListStatisticFragment newInstance(int trainType,int statisticType) {
        TrainingListStatisticFragment fragment = new TrainingListStatisticFragment();
        Bundle args = new Bundle();
        args.putInt("train_type", trainType);
        args.putInt("statistic_type", statisticType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_list_statistic, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key defaults to 1 when it is absent. When there are no arguments at all, both
            // fields stay 0, which setupViews treats like any type other than 3.
            statisticType = bundle.getInt("statistic_type", 1);
            trainType = bundle.getInt("train_type", 1);
        }
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new TrainingStatisticAdapter(context);
        // The adapter starts empty, which is what lets onUserVisible trigger the first load.
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst) {
            // Skips the request when rows are already shown or a load is in progress, so showing
            // the page again does not fetch twice.
            if (adapter.getCount() == 0 && !isLoading()) {
                loadData();
            }
        }
    }

    private void loadData() {
        showLoading();
        // The request is made for the statistic type, runs on the io scheduler, and delivers its
        // result on the main thread.
        addSubscribe(MyApi.service().getTrainingData(statisticType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel<TrainModel>>() {
                    @Override
                    public void accept(BaseModel<TrainModel> model) throws Exception {
                        // Leaves the loading state before the result is checked, so the loading
                        // view is dismissed on both paths.
                        showContent();
                        if (model.isSuccess()) {
                            setupViews(model.getD().getList());
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // The retry view appears only when ApiPlugins.handleError does not
                            // handle the response code.
                            if (!ApiPlugins.handleError(context, model.getC())) {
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
                }));

    }

    /**
     * Copies count, training time and kcal from each API item into a local record. It also splits
     * the date into parts: month and year for type 3, and day, month and year otherwise. The order
     * of items is kept.
     */
    private void setupViews(List<TrainModel.TrainBean> dataList) {
        List<TrainStatisticModel.BaseItem> dataModels = new ArrayList<>();
        // The year-month parsers are used only here, so type 3 dates are expected without a day
        // part, while the other types need full year-month-day strings.
        if (statisticType == 3) {
            for (TrainModel.TrainBean item : dataList) {
                TrainStatisticModel.YearItem dataModel = new TrainStatisticModel.YearItem();
                TrainOfMonthBean month = new TrainOfMonthBean();
                month.setDate(item.getDate());
                month.setCount(item.getCount());
                month.setTrainTime(item.getTime());
                month.setKcal(item.getKcal());
                month.setMonthOfDate(DateUtils.getMonthFromYYYY_MM(item.getDate()));
                month.setYearOfDate(DateUtils.getYearFromYYYY_MM(item.getDate()));
                dataModel.setData(month);
                dataModels.add(dataModel);
            }
        } else {
            for (TrainModel.TrainBean item : dataList) {
                TrainStatisticModel.MonthItem dataModel = new TrainStatisticModel.MonthItem();
                TrainOfDayBean day = new TrainOfDayBean();
                day.setDate(item.getDate());
                day.setCount(item.getCount());
                day.setTrainTime(item.getTime());
                day.setKcal(item.getKcal());
                day.setDayOfDate(DateUtils.getDayFromYYYY_MM_dd(item.getDate()));
                day.setMonthOfDate(DateUtils.getMonthFromYYYY_MM_dd(item.getDate()));
                day.setYearOfDate(DateUtils.getYearFromYYYY_MM_dd(item.getDate()));
                dataModel.setData(day);
                dataModels.add(dataModel);
            }
        }
        // Passes the complete converted list to the adapter. An empty response gives an empty
        // list.
        adapter.setItems(dataModels);
    }

    /**
     * Shows the no-network error page. Its retry button starts loading again and calls loadData.
     */
    private void showError() {
        String errorMsg = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network),
                errorMsg,
                new View.OnClickListener() {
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
