/*
 * Lists one month of cholesterol readings, in the reverse of the order the source returns, and
 * opens a detail dialog when a row is tapped. It fetches the month from the API on the io
 * scheduler, or from MCholesterolDaoHelper when the reply is not a success, and fills
 * CholesterolAdapter on the main thread. Pull-to-refresh, a SelectedMonthModel of type 9 and an
 * AddItemEvent of type 9 all trigger a reload, and a sequence counter drops replies from requests
 * that a newer load has replaced.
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
import com.galrarel.kys.db.monitor.MCholesterolDaoHelper;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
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
 * 胆固醇
 */
public class CholesterolListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private int year;
    private int month;
    /**
     * Incremented on each loadData call; a reply applies its list only if its captured number
     * still equals this field, so the latest request wins.
     */
    private int loadSeq;

    private XListView listView;
    private CholesterolAdapter adapter;

    private int pageIdx = 1;
    private final int pageSize = 20;

    public static CholesterolListFragment newInstance() {
        return new CholesterolListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cholesterol_list, container, false);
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
        // Only pull-to-refresh is enabled: the request carries no page, so the whole month comes
        // in one reply and the load-more callback does nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new CholesterolAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // The full-screen loading state is used only for the first load of an empty list; later
        // loads pass false and rely on the pull header.
        if (isFirst && adapter.getCount() == 0 && !isLoading()) {
            loadData(true);
        }
    }

    private void loadData(final boolean first) {
        final int reqYear = year, reqMonth = month;
        // Captured before the request so the reply can tell whether a newer load has started
        // since.
        final int seq = ++loadSeq;
        if (first) {
            showLoading();
        }
        addSubscribe(MyApi.service().getCholesterolDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<Cholesterol>, List<Cholesterol>>() {
                    @Override
                    public List<Cholesterol> apply(ListModel<Cholesterol> model) throws Exception {
                        if (model.isSuccess()) {
                            return model.getD();
                        } else {
                            return MCholesterolDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<Cholesterol>>() {
                    @Override
                    public void accept(List<Cholesterol> list) throws Exception {
                        if (first) {
                            showContent();
                        }
                        // The refresh header is stopped before the sequence check, so it also
                        // closes when a stale reply is dropped.
                        listView.stopRefresh();
                        if (seq != loadSeq) {
                            return;
                        }
                        // Reverses the list in place, so rows appear in the opposite order to the
                        // chart's points.
                        Collections.reverse(list);
                        adapter.setItems(list);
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

    private void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event) {
        if (event.getType() == 9) {
            year = event.getYear();
            month = event.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 9) {
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Subtracts the header rows XListView adds, so that position indexes the adapter; with one
        // header, a click at index 1 is item 0.
        int position = i - listView.getHeaderViewsCount();
        Cholesterol data = adapter.getItem(position);
        List<DataListDialog.DataListModel> list = new ArrayList<>();
        // Stored dates hold a date and a time separated by one space, as CholesterolManualActivity
        // writes them; index 0 is the date and index 1 the time.
        list.add(new DataListDialog.DataListModel("日期", data.getDate().split(" ")[0]));
        list.add(new DataListDialog.DataListModel("时间", data.getDate().split(" ")[1]));
        list.add(new DataListDialog.DataListModel("胆固醇", data.getValue().toString()));
        DataListDialog.create(context, "胆固醇记录", R.drawable.ic_data_list_7, list).show();
    }
}
