/*
 * Lists one month's blood glucose records of every measurement type in a pull-to-refresh list.
 * Tapping a row opens a detail dialog. The month starts as the current one and follows
 * month-selection events. A reload sends the year-month with no type to the server, falls back to
 * the local database when the server reports failure, and shows the result in reverse order. A
 * sequence counter discards responses from requests that a newer load has superseded.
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
import com.galrarel.kys.db.monitor.MBloodGlucoseDaoHelper;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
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

public class BloodGlucoseListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {
    private XListView listView;
    private BloodGlucoseAdapter adapter;

    private int pageIdx = 1;
    private final int pageSize = 20;

    private int year;
    private int month;
    /**
     * Increases on every load. A response is applied only if its captured sequence number still
     * equals this value.
     */
    private int loadSeq;

    public static BloodGlucoseListFragment newInstance() {
        BloodGlucoseListFragment fragment = new BloodGlucoseListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_blood_glucose_list, container, false);
        initBase(savedInstanceState);
        initView(contentView);
        initData();
        return contentView;
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    private void initView(View contentView) {
        listView = (XListView) contentView.findViewById(R.id.list);
        // Only pull-to-refresh is enabled here. The load-more callback below does nothing.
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

        adapter = new BloodGlucoseAdapter(context);
        listView.setAdapter(adapter);
    }


    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads on first visibility only when the list is still empty and no load is running.
        if (isFirst && adapter.getCount() == 0 && !isLoading()) {
            loadData(true);
        }
    }

    private void loadData(final boolean isFirst) {
        final int reqYear = year, reqMonth = month;
        // For example, if a month event starts load 2 while load 1 is pending, load 1's result
        // arrives with `seq` 1, which differs from `loadSeq` 2, so it is discarded.
        final int seq = ++loadSeq;
        if (isFirst) {
            showLoading();
        }
        // A null type asks for records of all types, and the local fallback is likewise queried by
        // year and month only.
        addSubscribe(MyApi.service().getSugarDataList(reqYear + "-" + reqMonth, null)
                .map(new Function<ListModel<BloodGlucose>, List<BloodGlucose>>() {
                    @Override
                    public List<BloodGlucose> apply(ListModel<BloodGlucose> bloodGlucoseListModel) throws Exception {
                        if (bloodGlucoseListModel.isSuccess()) {
                            return bloodGlucoseListModel.getD();
                        } else {
                            // fall back to locally stored records
                            return MBloodGlucoseDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<BloodGlucose>>() {
                               @Override
                               public void accept(List<BloodGlucose> list) throws Exception {
                                   if (isFirst) {
                                       showContent();
                                   }
                                   // Stopping the refresh before the staleness check ends the pull
                                   // indicator even for a discarded response.
                                   listView.stopRefresh();
                                   if (seq != loadSeq) {
                                       return;
                                   }
                                   // Reverses the list in place, whether it came from the server
                                   // or the local database, so rows appear in the opposite order.
                                   Collections.reverse(list);
                                   adapter.setItems(list);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The error path clears the loading state whether or not this was
                                // the first load.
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
        if (event.getType() == 3) {
            this.year = event.getYear();
            this.month = event.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if (event.getType() == 3) {
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    final String[] items = new String[]{"空腹血糖", "餐后半小时", "餐后1小时", "餐后2小时", "餐后3小时"
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the list's header rows so the tapped row's position maps onto an adapter
        // index.
        position = position - listView.getHeaderViewsCount();
        BloodGlucose data = adapter.getItem(position);
        List<DataListDialog.DataListModel> models = new ArrayList<>();
        // The date is expected to be "date time" separated by a space. Part 0 fills the date row
        // and part 1 the time row.
        models.add(new DataListDialog.DataListModel("日期", data.getDate().split(" ")[0]));
        models.add(new DataListDialog.DataListModel("时间", data.getDate().split(" ")[1]));
        // The record type is 1-based, so type 1 maps to the first entry of `items`.
        models.add(new DataListDialog.DataListModel("类型", items[(int) (data.getType() - 1)]));
        models.add(new DataListDialog.DataListModel("血糖", data.getValue().toString()));
        android.app.Dialog dialog = DataListDialog.create(context, "血糖记录", R.drawable.ic_data_list_3, models);
        dialog.show();
    }
}
