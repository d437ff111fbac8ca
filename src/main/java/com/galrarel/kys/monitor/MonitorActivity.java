/*
 * Shows one row per health-monitor category, built from resource arrays, and fills each row with
 * the date of its most recent measurement. loadData asks the remote API for those dates and stores
 * each result through MLatestDaoHelper. When the response is unsuccessful or the request fails, it
 * falls back to the stored rows instead. updateItems then copies the dates onto the matching
 * MonitorModel rows. Tapping a row opens MonitorDetailActivity for that row's type, and while the
 * activity is registered on the default EventBus each AddItemEvent triggers a fresh load.
 */
package com.galrarel.kys.monitor;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.monitor.MLatestDaoHelper;
import com.galrarel.kys.db.monitor.dao.LatestBean;
import com.galrarel.kys.event.AddItemEvent;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.LatestModel;
import com.galrarel.kys.model.MonitorModel;
import com.galrarel.kys.ui.widget.injectview.Injector;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private MonitorAdapter adapter;

    private XListView listView;

    /**
     * Rows in display order, handed to the adapter through setItems; updateItems changes their
     * dates in place and then notifies the adapter.
     */
    private ArrayList<MonitorModel> monitorModels;

    /** 监测数据类型 */
    private int[] monitorTypes = new int[]{1, 2, 3, 8, 9, 4, 5, 6, 7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);

        Injector.get(this).inject();

        EventBus.getDefault().register(this);

        // initBase must run first because initList appends to monitorModels, and the load starts
        // last because its results are matched against the rows initList built.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        monitorModels = new ArrayList<>();
    }

    private void initView() {
        initTitle();

        listView = (XListView) findViewById(R.id.list);
        // Both pull gestures are off, so the list only reloads from onCreate and onAddItem.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);

        initList();
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_monitor_data, true);
    }

    private void initList() {
        String[] monitorTexts = getResources().getStringArray(
                R.array.monitor_texts);
        // Resource ids are copied out of the TypedArray before recycle, since it must not be read
        // afterwards; an entry that is not a resource reference yields 0.
        TypedArray iconArray = context.getResources().obtainTypedArray(
                R.array.monitor_icons);
        int len = iconArray.length();
        int[] iconIds = new int[len];
        for (int i = 0; i < len; i++) {
            iconIds[i] = iconArray.getResourceId(i, 0);
        }
        iconArray.recycle();

        // Row i takes its text from monitor_texts, its icon from monitor_icons and its type from
        // monitorTypes, so the three arrays must share one order and the icon and type arrays need
        // at least as many entries as the texts. Because monitorTypes runs 1, 2, 3, 8, 9, 4, 5, 6,
        // 7, the fourth row has type 8 and the sixth has type 4.
        for (int i = 0; i < monitorTexts.length; i++) {
            MonitorModel model = new MonitorModel();
            model.setType(monitorTypes[i]);
            model.setName(monitorTexts[i]);
            model.setIconId(iconIds[i]);
            monitorModels.add(model);
        }

        adapter = new MonitorAdapter(context);
        adapter.setItems(monitorModels);
        listView.setAdapter(adapter);
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        // Both subscribe callbacks hide the dialog, so it is dismissed whichever path ends the
        // load.
        showProgressDialog();
        // subscribeOn acts on the upstream wherever it sits in the chain, so the request and the
        // database work inside map start on an I/O thread. observeOn moves both callbacks to the
        // main thread, where views may be touched.
        addSubscribe(MyApi.service().monitorRecent()
                .map(new Function<BaseModel<LatestModel>, List<LatestBean>>() {
                    @Override
                    public List<LatestBean> apply(
                            BaseModel<LatestModel> baseModel) throws Exception {
                        // On success the fresh dates are stored before being shown; an
                        // unsuccessful response shows the previously stored rows, so the list
                        // keeps the last known dates.
                        if (baseModel.isSuccess()) {
                            List<LatestBean> latestBeans = convertLatestBean(baseModel);
                            for (LatestBean bean : latestBeans) {
                                MLatestDaoHelper.getInstance().addData(bean);
                            }
                            return latestBeans;
                        } else {
                            return MLatestDaoHelper.getInstance().getAllData();
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, List<LatestBean>>() {
                    @Override
                    public List<LatestBean> apply(Throwable throwable)
                            throws Exception {
                        return MLatestDaoHelper.getInstance().getAllData();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<LatestBean>>() {
                    @Override
                    public void accept(List<LatestBean> latestBeans)
                            throws Exception {
                        hideProgressDialog();
                        updateItems(latestBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        ToastUtils.showToast(context,
                                R.string.toast_network_error);
                    }
                }));
    }

    /**
     * Produces at most nine beans, one per type from 1 to 9 in that order, skipping any category
     * the response has no section for. A response without a payload gives an empty list, and
     * updateItems then changes nothing.
     */
    private List<LatestBean> convertLatestBean(BaseModel<LatestModel> baseModel) {
        List<LatestBean> latestBeans = new ArrayList<>();

        LatestBean bloodPressureBean = getLatestBean(baseModel.getD(), 1);
        if (bloodPressureBean != null) {
            latestBeans.add(bloodPressureBean);
        }

        LatestBean bodyFatBean = getLatestBean(baseModel.getD(), 2);
        if (bodyFatBean != null) {
            latestBeans.add(bodyFatBean);
        }

        LatestBean bloodGlucoseBean = getLatestBean(baseModel.getD(), 3);
        if (bloodGlucoseBean != null) {
            latestBeans.add(bloodGlucoseBean);
        }

        LatestBean waistHeightBean = getLatestBean(baseModel.getD(), 4);
        if (waistHeightBean != null) {
            latestBeans.add(waistHeightBean);
        }

        LatestBean gripStrengthBean = getLatestBean(baseModel.getD(), 5);
        if (gripStrengthBean != null) {
            latestBeans.add(gripStrengthBean);
        }

        LatestBean vitalCapacityBena = getLatestBean(baseModel.getD(), 6);
        if (vitalCapacityBena != null) {
            latestBeans.add(vitalCapacityBena);
        }

        LatestBean balanceBean = getLatestBean(baseModel.getD(), 7);
        if (balanceBean != null) {
            latestBeans.add(balanceBean);
        }

        LatestBean uricAcidBean = getLatestBean(baseModel.getD(), 8);
        if (uricAcidBean != null) {
            latestBeans.add(uricAcidBean);
        }

        LatestBean cholesterolBean = getLatestBean(baseModel.getD(), 9);
        if (cholesterolBean != null) {
            latestBeans.add(cholesterolBean);
        }

        return latestBeans;
    }

    /**
     * Picks the response section for the type and wraps its date in a LatestBean whose id is the
     * type number. It returns null when the payload or the section is missing or the type is
     * outside 1 to 9; for example, type 8 with no uric acid section gives null.
     */
    private LatestBean getLatestBean(LatestModel model, int type) {
        if (model == null) {
            return null;
        }

        LatestBean bean = null;
        switch (type) {
            case 1: // blood pressure
                if (model.getBlood() != null) {
                    bean = new LatestBean((long) type, model.getBlood().getDate());
                }
                break;
            case 2: // body fat
                if (model.getBody() != null) {
                    bean = new LatestBean((long) type, model.getBody().getDate());
                }
                break;
            case 3: // blood glucose
                if (model.getSugar() != null) {
                    bean = new LatestBean((long) type, model.getSugar().getDate());
                }
                break;
            case 4: // waist / height
                if (model.getHeight() != null) {
                    bean = new LatestBean((long) type, model.getHeight().getDate());
                }
                break;
            case 5: // grip strength
                if (model.getGrip() != null) {
                    bean = new LatestBean((long) type, model.getGrip().getDate());
                }
                break;
            case 6: // vital capacity
                if (model.getCapacity() != null) {
                    bean = new LatestBean((long) type, model.getCapacity().getDate());
                }
                break;
            case 7: // balance
                if (model.getBalanced() != null) {
                    bean = new LatestBean((long) type, model.getBalanced().getDate());
                }
                break;
            case 8: // uric acid
                if (model.getUricAcid() != null) {
                    bean = new LatestBean((long) type, model.getUricAcid().getDate());
                }
                break;
            case 9: // cholesterol
                if (model.getCholesterol() != null) {
                    bean = new LatestBean((long) type, model.getCholesterol().getDate());
                }
                break;
        }
        return bean;
    }

    /**
     * Compares each row's int type with each bean's long id; a row whose type has no bean keeps
     * its earlier date. With beans for types 1 and 8, only the first and fourth rows change and
     * the adapter is refreshed once. A null or empty list skips the refresh.
     */
    private void updateItems(List<LatestBean> latestBeans) {
        boolean hasUpdate = false;
        if (latestBeans != null && latestBeans.size() > 0) {
            for (MonitorModel monitor : monitorModels) {
                for (LatestBean latest : latestBeans) {
                    if (monitor.getType() == latest.getId()) {
                        monitor.setLatestDate(latest.getLatest_date());
                        hasUpdate = true;
                    }
                }
            }
        }

        if (hasUpdate) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                            long id) {
        // Positions from the list include header views, so those are subtracted to get the adapter
        // index; with one header, pos 1 selects row 0, type 1.
        int position = pos - listView.getHeaderViewsCount();
        MonitorModel monitor = adapter.getItem(position);

        Intent intent = new Intent(context, MonitorDetailActivity.class);
        intent.putExtra("monitor_type", monitor.getType());
        startActivity(intent);
    }

    /**
     * Runs on the main thread, so loadData shows its dialog from the UI thread even when the event
     * is posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddItem(AddItemEvent event) {
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so a destroyed activity gets no further AddItemEvents.
        EventBus.getDefault().unregister(this);
    }

}
