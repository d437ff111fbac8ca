/*
 * Lists one month's blood pressure readings in a pull-to-refresh list, taken from the server or,
 * when the server response is not successful, from the local database for the same month. A load
 * starts on the first visible showing, on pull refresh, and on month-selection and add-item events
 * of type 1. Each load captures the current year, month and a sequence number, so only the newest
 * response replaces the adapter's items. Tapping a row opens a dialog with that reading's details.
 * The fragment registers with EventBus in onCreate and unregisters in onDestroy, so events reach
 * it only between those calls.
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
import com.galrarel.kys.db.monitor.MBloodPressureDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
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

public class BloodPressureListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    private BloodPressureAdapter adapter;

    private XListView listView;

    private int pageIdx = 1;
    private final int pageSize = 20;

    /**
     * Month being shown: initBase sets it to the current month, and month-selection events replace
     * it.
     */
    private int year;
    private int month;
    /**
     * Incremented by every loadData call; a response whose captured value no longer matches is
     * stale and must not replace the items.
     */
    private int loadSeq;

    public static BloodPressureListFragment newInstance() {
        BloodPressureListFragment bloodPressureListFragment = new BloodPressureListFragment();
        return bloodPressureListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_pressure_list, null, false);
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
        // Pull-up paging is turned off; only pull-down refresh reloads the month.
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

        adapter = new BloodPressureAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads automatically only on the first visible showing, and only when the list is empty
        // and no loader is up; later reloads come from refresh and events.
        if (!isFirst || adapter.getCount() != 0 || isLoading()) {
            return;
        }

        loadData(true);
    }

    private void loadData(final boolean first) {// 加载数据
        // The year and month are copied so the request and the database fallback use the same
        // month even if a selection event changes the fields mid-request; the key is unpadded, so
        // month 3 is sent ending in "-3".
        final int reqYear = year, reqMonth = month;
        final int seq = ++loadSeq;
        if (first) {
            showLoading();
        }

        // subscribeOn puts the request and the map step on the io thread, so the database fallback
        // query also runs off the main thread.
        addSubscribe(MyApi.service().getBloodDataList(reqYear + "-" + reqMonth)
                .map(new Function<ListModel<BloodPressure>, List<BloodPressure>>() {
                    @Override
                    public List<BloodPressure> apply(ListModel<BloodPressure> model) throws Exception {
                        // An unsuccessful response is not an error here; the locally stored
                        // readings for that month are shown instead.
                        if (model.isSuccess()) {
                            return model.getD();
                        }
                        return MBloodPressureDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<BloodPressure>>() {
                    @Override
                    public void accept(List<BloodPressure> list) throws Exception {
                        // The loader and refresh header are cleared even for stale responses, so
                        // the UI never stays stuck; only the item update is skipped.
                        if (first) {
                            showContent();
                        }
                        listView.stopRefresh();
                        if (seq != loadSeq) {
                            return;
                        }

                        // 加载数据
                        Collections.reverse(list);
                        // The list was reversed in place just above, so rows appear in the reverse
                        // of the order received.
                        adapter.setItems(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path has no sequence check: any failed load clears the loader
                        // and shows a network toast.
                        showContent();
                        listView.stopRefresh();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                })
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel model) { // 月份选择回调
        // Only type 1 selections belong to this list; the reload uses the pull-refresh style, not
        // the full loader.
        if (model.getType() == 1) {
            this.year = model.getYear();
            this.month = model.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) { // 添加数据回调
        // BloodPressureManualActivity posts type 1 after a successful submit, which makes this
        // list refetch the shown month.
        if (event.getType() != 1) {
            return;
        }
        loadData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header rows, so they are subtracted to get the adapter index;
        // with one header, position 1 maps to item 0.
        int p = position - listView.getHeaderViewsCount();
        BloodPressure item = adapter.getItem(p);
        List<DataListDialog.DataListModel> list = new ArrayList<>();
        // The stored date must hold a date and a time separated by one space, as in the "date
        // HH:mm:00" form the manual entry screen saves; element 0 is the date and element 1 the
        // time.
        list.add(new DataListDialog.DataListModel("日期", item.getDate().split(" ")[0]));
        list.add(new DataListDialog.DataListModel("时间", item.getDate().split(" ")[1]));
        list.add(new DataListDialog.DataListModel("收缩压", item.getSys().toString()));
        list.add(new DataListDialog.DataListModel("舒张压", item.getDia().toString()));
        // Pulse pressure uses the stored difference when present, else systolic minus diastolic,
        // e.g. 120 and 80 give 40.
        list.add(new DataListDialog.DataListModel("脉压差", (item.getDif() != null ? item.getDif() : item.getSys() - item.getDia()) + ""));
        list.add(new DataListDialog.DataListModel("心率", item.getPul().toString()));
        DataListDialog.create(context, "血压记录", R.drawable.ic_data_list_1, list).show();

    }
}
