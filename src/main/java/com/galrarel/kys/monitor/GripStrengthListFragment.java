/*
 * Lists one month of grip strength readings with pull-to-refresh and opens a detail dialog when a
 * row is tapped. Data comes from the server first, and from the local store for the same month
 * when the server reports failure. The list is shown in reverse of the order received. A sequence
 * counter, loadSeq, lets only the most recent request fill the adapter. SelectedMonthModel and
 * AddItemEvent notices of type 5 drive month changes and reloads, and the first load waits until
 * the fragment is first shown.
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
import com.galrarel.kys.db.monitor.MGripStrengthDaoHelper;
import com.galrarel.kys.db.monitor.dao.GripStrength;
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

public class GripStrengthListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private XListView listView;
    private GripStrengthAdapter adapter;

    private int pageIdx = 1;
    private final int pageSize = 20;
    private int year;
    private int month;
    /**
     * Incremented by each loadData call; a response whose captured number no longer equals it
     * belongs to an older request and is dropped.
     */
    private int loadSeq;

    public static GripStrengthListFragment newInstance() {
        GripStrengthListFragment fragment = new GripStrengthListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grip_strength_list, container, false);
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View rootView) {
        listView = (XListView) rootView.findViewById(R.id.list);
        // Paging is off because each request asks for the whole month, so onLoadMore has nothing
        // to do.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new GripStrengthAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {
        //加载数据 放在 onUserVisible中
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads only on the first visibility, and only when nothing is listed yet and no load is
        // running.
        if (isFirst && adapter.getCount() == 0 && !isLoading()) {
            //加载数据
            loadData(true);
        }
    }

    /**
     * first is true for the initial load and for pull-to-refresh, which show the loading state;
     * event-driven reloads pass false and update the list without it.
     */
    private void loadData(final boolean first) {
        final int reqYear = year, reqMonth = month;
        // Example: a refresh takes seq 1, then a month change takes seq 2; if the refresh's
        // response arrives last, 1 != 2 and that response is discarded.
        final int seq = ++loadSeq;
        if (first) {
            showLoading();
        }
        //加载数据
        addSubscribe(
                MyApi.service().getGripDataList(reqYear + "-" + reqMonth)
                        .map(new Function<ListModel<GripStrength>, List<GripStrength>>() {
                            @Override
                            public List<GripStrength> apply(ListModel<GripStrength> gripStrengthListModel) throws Exception {
                                if (gripStrengthListModel.isSuccess()) {
                                    return gripStrengthListModel.getD();
                                } else {
                                    // The fallback reads the captured month, not the fields, so it
                                    // matches the request even if the month changed in the
                                    // meantime.
                                    return MGripStrengthDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<List<GripStrength>>() {
                            @Override
                            public void accept(List<GripStrength> gripStrengths) throws Exception {
                                if (first) {
                                    showContent();
                                }
                                // Runs before the sequence check, so the pull-to-refresh indicator
                                // stops even when the response is discarded.
                                listView.stopRefresh();
                                if (seq != loadSeq) {
                                    return;
                                }
                                // Reverses the received list in place before it reaches the
                                // adapter.
                                Collections.reverse(gripStrengths);
                                adapter.setItems(gripStrengths);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showContent();
                                // Errors keep the current items and only stop the refresh and show
                                // a toast.
                                listView.stopRefresh();
                                ToastUtils.showToast(context, R.string.toast_network_error);
                            }
                        })
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event) {
        if (event.getType() == 5) {
            this.year = event.getYear();
            this.month = event.getMonth();
            // Passes false so that no loading screen replaces the list while the new month loads.
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 5) {
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position also counts header views, so they are subtracted to get the adapter
        // index.
        int index = position - listView.getHeaderViewsCount();
        GripStrength grip = adapter.getItem(index);
        List<DataListDialog.DataListModel> items = new ArrayList<>();
        // 日期
        items.add(new DataListDialog.DataListModel("日期", grip.getDate().split(" ")[0]));
        // 时间
        items.add(new DataListDialog.DataListModel("时间", grip.getDate().split(" ")[1]));
        // 握力左
        items.add(new DataListDialog.DataListModel("握力左", grip.getLeft().toString()));
        // 握力右
        items.add(new DataListDialog.DataListModel("握力右", grip.getRight().toString()));

        DataListDialog.create(context,
                "握力记录",
                R.drawable.ic_data_list_5,
                items).show();
    }
}
