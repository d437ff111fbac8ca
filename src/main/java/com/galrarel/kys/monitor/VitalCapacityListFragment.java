/*
 * Lists the selected month's vital-capacity readings in reverse of the order they arrive in.
 * Pull-to-refresh and the month and add-item events (type 6 only) all call loadData. loadData
 * fetches from the API, falls back to the local database when the response is not successful, and
 * replaces the adapter's items. A response for a month that is no longer selected is discarded.
 * Tapping a row opens a dialog showing that reading's date, time and value.
 */
package com.galrarel.kys.monitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.monitor.MVitalCapacityDaoHelper;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.ListModel;
import com.galrarel.kys.ui.widget.dialog.DataListDialog;
import com.galrarel.kys.ui.widget.menulist.SelectedMonthModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 肺活量 列表
 */

public class VitalCapacityListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private XListView listView;

    private VitalCapacityAdapter adapter;

    private int pageIdx = 1;

    private final int pageSize = 20;

    private int month, year;

    public static VitalCapacityListFragment newInstance() {
        return new VitalCapacityListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vital_capacity_list, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        // Load-more is turned off and onLoadMore does nothing; each request fetches a whole month
        // at once.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false, so the full-page loading view is skipped; the list's own
                // refresh state ends at stopRefresh.
                loadData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new VitalCapacityAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // The initial load runs only on first visibility, and only while the adapter is still
        // empty and no load is showing.
        if (isFirstVisible && adapter.getCount() == 0 && !isLoading()) {
            loadData(true);
        }
    }

    private void loadData(final boolean first) {
        // Only the initial load toggles the full-page loading view.
        if (first) showLoading();
        final int reqYear = year;
        final int reqMonth = month;
        addSubscribe(MyApi.service().getCapacityDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<VitalCapacity>, List<VitalCapacity>>() {
                    @Override
                    public List<VitalCapacity> apply(ListModel<VitalCapacity> listModel) throws Exception {
                        if (listModel.isSuccess()) {
                            return listModel.getD();
                        }
                        return MVitalCapacityDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<VitalCapacity>>() {
                    @Override
                    public void accept(List<VitalCapacity> dataList) throws Exception {
                        if (first) showContent();
                        // Drops stale responses. If month 3 is still loading when the user picks
                        // month 4, reqMonth 3 != month 4 and the reply is ignored; stopRefresh is
                        // then left to the newer request.
                        if (reqYear != year || reqMonth != month) return;
                        listView.stopRefresh();
                        // Reverses the returned list in place before the adapter takes it.
                        Collections.reverse(dataList);
                        adapter.setItems(dataList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showContent();
                        listView.stopRefresh();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel selectedMonthModel) {
        if (selectedMonthModel.getType() == 6) {
            year = selectedMonthModel.getYear();
            month = selectedMonthModel.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 6) {
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions passed to onItemClick include header views, so the header count is subtracted
        // to get the adapter index.
        int idx = position - listView.getHeaderViewsCount();
        VitalCapacity data = adapter.getItem(idx);
        List<DataListDialog.DataListModel> dataList = new ArrayList<>();
        // The date must be a date and a time separated by a space; without a space the [1] lookup
        // below throws ArrayIndexOutOfBoundsException.
        dataList.add(new DataListDialog.DataListModel("日期", data.getDate().split(" ")[0]));
        dataList.add(new DataListDialog.DataListModel("时间", data.getDate().split(" ")[1]));
        dataList.add(new DataListDialog.DataListModel("肺活量", data.getValue().toString()));

        final android.app.Dialog dialog = DataListDialog.create(context,
                "肺活量记录", R.drawable.ic_data_list_6, dataList);
        dialog.show();
    }
}
