/*
 * Shows one month of uric acid readings in a pull-to-refresh list. loadData fetches from the
 * server with the same local-database fallback as the chart, reverses the returned order and hands
 * it to the adapter. A sequence counter drops responses that are no longer the latest request.
 * Month-selection events, add-item events and pull-to-refresh reload quietly, while the first load
 * shows the loading view. Tapping a row opens a dialog with that reading's date, time and value.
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
import com.galrarel.kys.db.monitor.MUricAcidDaoHelper;
import com.galrarel.kys.db.monitor.dao.UricAcid;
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
 * 尿酸--列表页
 */
public class UricAcidListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private XListView listView;
    private UricAcidAdapter adapter;

    private int pageIdx=1;
    private final int pageSize=20;

    private int year;
    private int month;
    /**
     * Incremented by each loadData call; a successful response is applied only if its number still
     * matches.
     */
    private int loadSeq;

    public static UricAcidListFragment newInstance() {
        return new UricAcidListFragment();
    }

    private void initBase(Bundle savedInstanceState) {
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uric_acid_list, container, false);

        initBase(savedInstanceState);

        initView(view);
        initData();
        return view;
    }

    private void initData() {

    }

    private void initView(View parent) {
        listView = (XListView)parent.findViewById(R.id.list);
        // Only refresh is enabled and onLoadMore is empty, so the whole month arrives in one
        // request.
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
        adapter = new UricAcidAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // Loads on first visibility only when the adapter is still empty and nothing is loading,
        // so a list already filled by an event isn't loaded again.
        if(isFirstVisible && adapter.getCount()==0 && !isLoading()){
            loadData(true);
        }
    }

    private void loadData(final boolean isFirst) {
        // Captured so the fallback query matches the requested month even if an event changes year
        // or month meanwhile.
        final int reqYear = year, reqMonth = month;
        final int seq = ++loadSeq;
        // Only the first load shows the full loading view; refreshes and event loads rely on the
        // pull header.
        if(isFirst){
            showLoading();
        }
        addSubscribe(MyApi.service().getUricAcidDataList(reqYear+"-"+ reqMonth)
                .map(new Function<ListModel<UricAcid>, List<UricAcid>>() {
                    @Override
                    public List<UricAcid> apply(ListModel<UricAcid> listModel) throws Exception {
                        if(listModel.isSuccess()){
                            return listModel.getD();
                        }
                        return MUricAcidDaoHelper.getInstance().getDataList(reqYear, reqMonth);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<UricAcid>>() {
                    @Override
                    public void accept(List<UricAcid> list) throws Exception {
                        if(isFirst){
                            showContent();
                        }
                        // Stopped before the sequence check, so the refresh header closes even
                        // when this response is discarded.
                        listView.stopRefresh();
                        // Example: a month change starts request 2 while request 1 is in flight;
                        // when 1 returns, loadSeq is 2, so its list is dropped.
                        if(seq!=loadSeq){
                            return;
                        }
                        // Reversed in place before handing to the adapter, so the last item of the
                        // returned list becomes the top row.
                        Collections.reverse(list);
                        adapter.setItems(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path calls showContent even for non-first loads and applies no
                        // sequence check.
                        showContent();
                        listView.stopRefresh();
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    //月份选择事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedMonth(SelectedMonthModel event){
        if(event.getType()==8){
            this.year = event.getYear();
            this.month = event.getMonth();
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event){
        if(event.getType()==8){
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Subtracts the header rows so the ListView position becomes an adapter index: with one
        // header, position 1 maps to item 0.
        int _position = position-listView.getHeaderViewsCount();
        UricAcid model = adapter.getItem(_position);
        List<DataListDialog.DataListModel> models = new ArrayList<>();
        // The date is expected as a date part and a time part separated by a space; split indexes
        // 0 and 1 fill the two rows.
        models.add(new DataListDialog.DataListModel("日期",model.getDate().split(" ")[0]));
        models.add(new DataListDialog.DataListModel("时间",model.getDate().split(" ")[1]));
        models.add(new DataListDialog.DataListModel("尿酸",model.getValue().toString()));
        DataListDialog.create(context, "尿酸记录", R.drawable.ic_data_list_7,models).show();
    }

}
