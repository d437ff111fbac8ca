/*
 * Lists one month's waist and height records and shows a detail dialog for the tapped row. The
 * list loads when the fragment is first shown empty, and again on pull-to-refresh or when an
 * EventBus event of type 4 arrives, either a month selection that moves `year`/`month` or a notice
 * that a record was added. Each load asks the server for the month and, if the server reports
 * failure, reads the local store instead. The results arrive on the main thread, are reversed and
 * then replace the adapter's items. A sequence counter lets only the newest request update the
 * list.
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
import com.galrarel.kys.db.monitor.MWaistHeightDaoHelper;
import com.galrarel.kys.db.monitor.dao.WaistHeight;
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

public class WaistHeightListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private XListView listView;
    private WaistHeightAdapter adapter;

    private int pageIdx = 1;
    private final int pageSize = 20;

    /**
     * Month whose records are shown, starting at the current one from `DateUtils`; only
     * `onSelectedMonth` changes it afterwards.
     */
    private int year;
    private int month;
    /**
     * Incremented by every `loadData` call and compared in its success callback, so a response
     * that returns after a newer request was issued is not shown.
     */
    private int loadSeq;

    public static WaistHeightListFragment newInstance() {
        WaistHeightListFragment fragment = new WaistHeightListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_waist_height_list, container, false);

        initBase(savedInstanceState);
        initView(v);
        initData();

        return v;
    }

    private void initBase(Bundle savedInstanceState) {
        this.year = DateUtils.getYear();
        this.month = DateUtils.getMonth();
    }

    private void initView(View v) {
        listView = (XListView) v.findViewById(R.id.list);
        // Paging is off, which is why `onLoadMore` does nothing; each load replaces the whole
        // list.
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

        adapter = new WaistHeightAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {

    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // This loads automatically only on the first showing, with the list empty and no load running.
        // That avoids a second request each time the user returns to the list.
        if (isFirst && adapter.getCount() == 0 && !isLoading()) {
            loadData(true);
        }
    }

    private void loadData(final boolean first) {
        // Copies the month so a selection event during the request does not change what the local
        // fallback queries.
        final int reqYear = year, reqMonth = month;
        final int seq = ++loadSeq;
        if (first) {
            showLoading();
        }

        // The month is not zero-padded, so month 3 produces a query ending in "-3".
        addSubscribe(MyApi.service().getBasicDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<WaistHeight>, List<WaistHeight>>() {
                    @Override
                    public List<WaistHeight> apply(ListModel<WaistHeight> model) throws Exception {
                        // On success the server's list is used; this mapping step runs on the io
                        // scheduler, so the local read below also stays off the main thread.
                        if (model.isSuccess()) {
                            return model.getD();
                        }

                        // Server reported failure: fall back to the locally stored records
                        return MWaistHeightDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<WaistHeight>>() {
                    @Override
                    public void accept(List<WaistHeight> list) throws Exception {
                        if (first) {
                            showContent();
                        }
                        // The spinner stops even for a stale response, because any finished
                        // request ends the pull gesture.
                        listView.stopRefresh();
                        if (seq != loadSeq) {
                            return;
                        }
                        // Reverses the list in place before handing it to the adapter, so rows
                        // appear in the opposite order to what the source returned.
                        Collections.reverse(list);

                        adapter.setItems(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors always restore the content view, whether or not the load was the
                        // first one.
                        showContent();
                        listView.stopRefresh();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event) {
        // Only events of type 4 apply here; the month changes first so that `loadData` reads the
        // new values.
        if (event.getType() == 4) {
            this.year = event.getYear();
            this.month = event.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        // The manual entry screen posts type 4 after a successful save, which makes this list
        // reload.
        if (event.getType() == 4) {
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
        // The list view counts its header rows in `position`, so they are subtracted to get the
        // adapter index.
        position = position - listView.getHeaderViewsCount();
        WaistHeight data = adapter.getItem(position);

        List<DataListDialog.DataListModel> list = new ArrayList<>();
        // Splits the stored date on its space: part 0 is the day and part 1 is the clock time, the
        // "yyyy-MM-dd HH:mm:ss" shape that the manual entry screen saves.
        list.add(new DataListDialog.DataListModel("日期", data.getDate().split(" ")[0]));
        list.add(new DataListDialog.DataListModel("时间", data.getDate().split(" ")[1]));
        list.add(new DataListDialog.DataListModel("身高", data.getHeight().toString()));
        list.add(new DataListDialog.DataListModel("腰围", data.getWaist().toString()));

        DataListDialog.create(context, "身高腰围记录", R.drawable.ic_data_list_4, list).show();
    }
}
