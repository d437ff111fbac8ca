/*
 * Lists one month of body composition readings, with pull-to-refresh reloading the month and
 * load-more turned off. Each load fetches the month on an io thread, falls back to the local
 * database when the server reply is not successful, then reverses the list and hands it to the
 * adapter on the main thread. A per-request sequence number makes sure only the most recent
 * request updates the list. Month-selection and add-item events of type 2 reload without the full
 * loading screen, and tapping a row opens a dialog showing every field of that reading.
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
import com.galrarel.kys.db.monitor.MBodyFatDaoHelper;
import com.galrarel.kys.db.monitor.dao.BodyFat;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.ListModel;
import com.galrarel.kys.ui.widget.dialog.DataListDialog;
import com.galrarel.kys.ui.widget.dialog.DataListDialog.DataListModel;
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

public class BodyFatListFragment extends BaseFragment implements  AdapterView.OnItemClickListener {
    private int pageIdx = 1, year, month;
    /**
     * Incremented by every loadData call; each callback compares the value it captured against the
     * current one. For example, if requests 3 and 4 are both in flight and the reply to 3 lands
     * last, 3 != 4, so that reply is dropped.
     */
    private int loadSeq;
    private final int pageSize = 20;
    private BodyFatAdapter adapter;
    private XListView listView;

    public static BodyFatListFragment newInstance() {
        return new BodyFatListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_body_fat_list, null, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        this.year = DateUtils.getYear();
        this.month = DateUtils.getMonth();
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        // Only pull-to-refresh is enabled, so onLoadMore is never triggered by the list.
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
        adapter = new BodyFatAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // The empty-adapter check stops a first-visible callback from reloading a list that a bus
        // event has already filled.
        if (isFirst && adapter.getCount() == 0 && !isLoading()) {
            loadData(true);
        }
    }

    private void loadData(final boolean isReset) {
        // isReset only controls the full loading screen; refreshes and event reloads keep the list
        // visible and rely on the pull indicator instead.
        if(isReset) {
            showLoading();
        }
        // Captures year and month so the database fallback queries the same month as the request,
        // even if an event changes the fields while it is in flight.
        final int y = year, m = month;
        final int seq = ++loadSeq;
        addSubscribe(MyApi.service().getBodyDataList(y + "-" + m).map(new Function<ListModel<BodyFat>, List<BodyFat>>() {
            @Override
            public List<BodyFat> apply(ListModel<BodyFat> model) throws Exception {
                if(model.isSuccess()){
                    return model.getD();
                }else {
                    return MBodyFatDaoHelper.getInstance().getDataList(y, m);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<BodyFat>>() {
            @Override
            public void accept(List<BodyFat> list) throws Exception {
                if(isReset){
                    showContent();
                }
                // Called before the sequence check so the pull indicator stops even when the reply
                // turns out to be stale.
                listView.stopRefresh();
                if (seq != loadSeq) {
                    return;
                }
                // Reverses the received list in place, so rows appear in the opposite order to the
                // one returned by the server or the database.
                Collections.reverse(list);
                adapter.setItems(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Shows the content view whether or not this load displayed the loading screen.
                showContent();
                listView.stopRefresh();
                ToastUtils.showToast(context, R.string.toast_network_error);
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel model){
        if(model.getType() == 2){
            this.year = model.getYear();
            this.month = model.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        if(event.getType() == 2){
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
        // List positions count XListView header rows, so these are subtracted to get the adapter
        // index.
        int idx = position - listView.getHeaderViewsCount();
        BodyFat bf = adapter.getItem(idx);
        List<DataListModel> list = new ArrayList<>();
        // Expects the date string to hold a date and a time separated by a space; the first part
        // fills the date row and the second part fills the time row.
        list.add(new DataListModel("日期", bf.getDate().split(" ")[0]));
        list.add(new DataListModel("时间", bf.getDate().split(" ")[1]));
        list.add(new DataListModel("体重(kg)", bf.getWeight().toString()));
        list.add(new DataListModel("体格指数(BMI)", bf.getBmi().toString()));
        list.add(new DataListModel("体脂肪率(%)", bf.getBody_fat().toString()));
        list.add(new DataListModel("内脏脂肪指数(VFI)", bf.getVisceral_fat().toString()));
        list.add(new DataListModel("骨骼肌率(%)", bf.getMuscle().toString()));
        list.add(new DataListModel("骨矿含量(kg)", bf.getBone_Mineral().toString()));
        list.add(new DataListModel("体水分率(%)", bf.getBody_water().toString()));
        list.add(new DataListModel("基础代谢(kcal)", bf.getBasal_metabolism().toString()));
        DataListDialog.create(context, "人体成分记录", R.drawable.ic_data_list_2, list).show();
    }
}
