/*
 * Shows a paged grid of foods read from a local database table so the user can pick amounts for
 * one meal, then posts those picks to the server. On start it reads the date, meal type and any
 * existing meals from the launching intent. It then asks the server for foods newer than the
 * stored food version, replaces the local table when foods come back, and shows page 1 from that
 * table. A network error still shows page 1 from whatever is already stored. Pull-to-refresh
 * re-reads page 1, scrolling to the end reads the page after pageIdx, and the shared items list
 * feeds both the grid adapter and submit().
 */
package com.galrarel.kys.diet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.db.food.FoodComponentBeanDaoHelper;
import com.galrarel.kys.db.food.dao.FoodComponentBean;
import com.galrarel.kys.model.FoodModel;
import com.galrarel.kys.model.MealModel;
import com.galrarel.kys.utils.FoodUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 食物列表
 */
public class FoodListActivity extends BaseActivity {

    /**
     * Both views are assigned when ButterKnife.bind runs in onCreate, so they are null before that
     * call.
     */
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.list)
    SwipeMenuRecyclerView list;

    /**
     * date and mealType come from the launching intent in initBase() and are sent unchanged with
     * the submitted foods.
     */
    private String date;
    private int mealType;
    /**
     * Meals already recorded, used only to prefill food counts; null when the intent has no
     * "meals" extra, which showFoodList checks before use.
     */
    private List<MealModel.MealBean> meals;
    private MultiTypeAdapter adapter;
    /**
     * Backing list shared with the adapter; it only ever receives FoodModel entries, which
     * submit() relies on when casting.
     */
    private Items items = new Items();
    /**
     * Last page that actually returned rows; the load-more listener requests pageIdx + 1, so a
     * page that comes back empty is requested again on the next load-more.
     */
    private int pageIdx = 1;
    private static final int pageSize = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_list);
        // Binding must happen before initView(), which calls methods on refresh and list.
        ButterKnife.bind(this);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        // Falls back to meal type 4 when the intent carries no meal_type extra.
        mealType = intent.getIntExtra("meal_type", 4);
        date = intent.getStringExtra("date");
        LogUtils.i("date=" + date + ", meal type=" + mealType);
        meals = (List<MealModel.MealBean>) intent.getSerializableExtra("meals");
    }

    private void initView() {
        initTitle();
        // Refresh only re-reads page 1 from the local table and does not contact the server again.
        refresh.setOnRefreshListener(() -> showFoodList(1));
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        list.setLayoutManager(layoutManager);
        list.setAutoLoadMore(true);
        list.useDefaultLoadMore();
        list.setLoadMoreListener(() -> showFoodList(pageIdx + 1));
        adapter = new MultiTypeAdapter(items);
        adapter.register(FoodModel.class, new FoodViewBinder());
        list.setAdapter(adapter);
        // Sets the load-more state before any page is shown; showFoodList updates it after every
        // page it loads.
        list.loadMoreFinish(false, true);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_food_list, true);
        showAction("提交", v -> submit());
    }

    private void initData() {
        showLoading();
        loadData();
    }

    private void loadData() {
        DataKeeper keeper = DataKeeper.getDefault(context);
        // Defaults to version 0 when no food list has been stored yet.
        int foodVersion = keeper.getInt("food_version", 0);
        addSubscribe(MyApi.service().getFoodsList(foodVersion)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    showContent();
                    boolean flag = false;
                    if (baseModel.isSuccess()) {
                        flag = true;
                        List<FoodModel> list = baseModel.getD();
                        // An empty or null list leaves both the local table and the stored version
                        // untouched, so the cached foods are shown.
                        if (list != null && list.size() > 0) {
                            // The old rows are cleared first so the table holds exactly the new
                            // list; the version is saved before the insert.
                            FoodComponentBeanDaoHelper.getInstance().deleteAll();
                            int version = baseModel.getVersion();
                            DataKeeper.getDefault(context)
                                    .putInt("food_version", version);
                            FoodComponentBeanDaoHelper.getInstance().addDataList(list);
                        }
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        int code = baseModel.getC();
                        // The list is shown only when handleError returns false for this code.
                        flag = !ApiPlugins.handleError(context, code);
                    }
                    if (flag) {
                        showFoodList(1);
                    }
                }, e -> {
                    // Any failure still shows page 1 of the cached table, so picking works with
                    // previously stored foods.
                    ToastUtils.showToast(context, R.string.toast_network_error);
                    showContent();
                    showFoodList(1);
                }));
    }

    private void showFoodList(int page) {
        long count = FoodComponentBeanDaoHelper.getInstance().getTotalCount();
        // Ceiling division: 70 rows with pageSize 32 give (70 + 31) / 32 = 3 pages, and 0 rows
        // give 0.
        long totalPage = (count + pageSize - 1) / pageSize;
        List<FoodComponentBean> foods = FoodComponentBeanDaoHelper.getInstance().getFoodList(page, pageSize);
        List<FoodModel> list = null;
        if (foods != null && foods.size() > 0) {
            list = new ArrayList<>();
            for (FoodComponentBean food : foods) {
                FoodModel model = new FoodModel(food);
                list.add(model);
            }
        }
        if (list != null && list.size() > 0) {
            if (meals != null) {
                for (MealModel.MealBean meal : meals) {
                    for (FoodModel food : list) {
                        // Only meals with a positive count prefill, matched by meal id against the
                        // food's service_id; the food receives the meal's amount, not its count.
                        if (meal.getCount() > 0) {
                            int mealId = meal.getId();
                            int foodId = food.getService_id().intValue();
                            if (mealId == foodId) {
                                food.setCount(meal.getAmount());
                            }
                        }
                    }
                }
            }
            // Page 1 replaces the grid, while later pages are appended.
            if (page == 1) {
                items.clear();
            }
            items.addAll(list);
            pageIdx = page;
        } else {
            // An empty page past page 1 that is at or beyond the last page reports no more
            // content; every other empty result, including an empty page 1, shows the generic
            // message.
            if (page > 1 && page >= totalPage) {
                Resources resources = getResources();
                String noMoreContent = resources.getString(R.string.toast_no_more_content);
                ToastUtils.showToast(context, noMoreContent);
            } else {
                ToastUtils.showToast(context, "没有相关内容");
            }
        }
        // The view update is posted 500 ms later, after the items list has already changed.
        this.list.postDelayed(() -> {
            refresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
            // More pages are offered while page < totalPage, so with 3 pages, loading page 3 stops
            // auto load-more.
            this.list.loadMoreFinish(items.isEmpty(), page < totalPage);
        }, 500);
    }

    private void submit() {
        boolean hasMeal = false;
        // First pass only checks that at least one food has a positive count, so nothing is sent
        // when none is selected.
        for (Object obj : items) {
            FoodModel food = (FoodModel) obj;
            if (food.getCount() > 0) {
                hasMeal = true;
                break;
            }
        }
        if (!hasMeal) {
            ToastUtils.showToast(context, "请选择食物");
            return;
        }

        // Second pass collects only foods with a positive count, in grid order.
        List<FoodModel> list = new ArrayList<>();
        for (Object obj : items) {
            FoodModel food = (FoodModel) obj;
            if (food.getCount() > 0) {
                list.add(food);
            }
        }
        submitToServer(date, mealType, list);
    }

    private void submitToServer(String date, int type, List<FoodModel> list) {
        showProgressDialog();
        String uid = UserInfo.getUid(context);
        // The meal type is sent as its decimal string, and the selected foods are converted by
        // FoodUtils.covertFoodData before sending.
        addSubscribe(MyApi.service().setVipEatData(uid, date, type + "", FoodUtils.covertFoodData(list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    hideProgressDialog();
                    boolean flag = false;
                    if (model.isSuccess()) {
                        hideProgressDialog();
                        flag = true;
                    } else {
                        ToastUtils.showToast(context, model.getM());
                        int code = model.getC();
                        flag = !ApiPlugins.handleError(context, code);
                    }
                    // The activity closes on success, or on a failure code that handleError does
                    // not handle; network errors keep it open for retry.
                    if (flag) {
                        close();
                    }
                }, e -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
    }

    /**
     * Always returns RESULT_OK with meal_id 1.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("meal_id", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
