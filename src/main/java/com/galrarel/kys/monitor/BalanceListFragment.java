/*
 * Shows one month of balance records as a pull-to-refresh list, and tapping a row opens a dialog
 * with its date, time and both values. It registers on the EventBus between onCreate and onDestroy
 * and reloads on month-selection or added-item events of type 7. Each load requests the month from
 * the server and falls back to the local database when the server reports failure. On the main
 * thread it reverses the list before handing it to BalanceAdapter. A sequence counter drops
 * responses that a newer load has superseded.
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
import com.galrarel.kys.db.monitor.MBalanceDaoHelper;
import com.galrarel.kys.db.monitor.dao.Balance;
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
 * 平衡能力列表
 */
public class BalanceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private int year;  // 年
    private int month;  // 月
    /**
     * Incremented by every loadData call. A response applies its list only if its captured number
     * still equals this value, so the last request started wins.
     */
    private int loadSeq;

    private int pageIdx = 1;
    private final int pageSize = 20;

    private XListView listView;
    private BalanceAdapter adapter;

    public BalanceListFragment() {
    }

    public static BalanceListFragment newInstance() {
        BalanceListFragment fragment = new BalanceListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance_list, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initData() {

    }

    private void initBase(Bundle savedInstanceState) {

        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View view) {

        listView = (XListView) view.findViewById(R.id.list);
        // Only pull-to-refresh is enabled; pulling up to load more is off, and onLoadMore does
        // nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Passing false skips the full loading view. The pull indicator is ended by
                // stopRefresh on success or failure.
                loadData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new BalanceAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        // Loads only on first visibility, with an empty adapter and no load already running.
        if (firstVisible && adapter.getCount() == 0 && !isLoading()) {
            loadData(true);
        }
    }

    /**
     * When firstload is true the full loading view is shown and then hidden again on success;
     * pull-to-refresh passes false.
     */
    private void loadData(final boolean firstload) {
        final int reqYear = year, reqMonth = month;
        final int seq = ++loadSeq;
        if (firstload) {
            showLoading();
        }
        addSubscribe(MyApi.service().getBalanceDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<Balance>, List<Balance>>() {
                    @Override
                    public List<Balance> apply(ListModel<Balance> model) throws Exception {
                        if (model.isSuccess()) {
                            return model.getD();
                        } else {
                            return MBalanceDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<Balance>>() {
                    @Override
                    public void accept(List<Balance> list) throws Exception {
                        if (firstload) {
                            showContent();
                        }
                        // The refresh indicator is stopped before the staleness check, so a
                        // superseded response still ends the pull gesture.
                        listView.stopRefresh();
                        if (seq != loadSeq) {
                            return;
                        }
                        // Reverses the list in place before display, so the rows appear in the
                        // opposite order to the one the server or database returned.
                        Collections.reverse(list);
                        adapter.setItems(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike the success path, the error path calls showContent whatever
                        // firstload was.
                        showContent();
                        listView.stopRefresh();
                        ToastUtils.showToast(context
                                , R.string.toast_network_error);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel monthModel) {
        if (monthModel.getType() == 7) {
            year = monthModel.getYear();
            month = monthModel.getMonth();
            // A month selection reloads with the full loading view, replacing the previous month's
            // rows.
            loadData(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 7) {
            loadData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position counts XListView's header rows, so subtracting the header count
        // gives the adapter index. With one header, tapping position 1 opens item 0.
        int idx = position - listView.getHeaderViewsCount();
        Balance balance = adapter.getItem(idx);
        List<DataListDialog.DataListModel> datas = new ArrayList<>();
        DataListDialog.DataListModel model1 = new DataListDialog.DataListModel("日期"
                , balance.getDate().split(" ")[0]);
        datas.add(model1);
        DataListDialog.DataListModel model2 = new DataListDialog.DataListModel("时间"
                , balance.getDate().split(" ")[1]);
        datas.add(model2);
        DataListDialog.DataListModel model3 = new DataListDialog.DataListModel("平衡睁眼"
                , balance.getOpen_eyes().toString());
        datas.add(model3);
        DataListDialog.DataListModel model4 = new DataListDialog.DataListModel("平衡闭眼"
                , balance.getClose_eyes().toString());
        datas.add(model4);
        DataListDialog.create(context, "平衡能力记录"
                , R.drawable.ic_data_list_7, datas).show();
    }
}
