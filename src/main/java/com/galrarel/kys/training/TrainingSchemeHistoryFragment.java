/*
 * Shows the user's training scheme history, fetched page by page from the server and shown with
 * the dumbbell scheme adapter. The first load starts when the fragment first becomes visible to
 * the user. Pull-to-refresh asks for page 1 again, and load-more asks for the page after pageIdx.
 * A response with items replaces the list (page 1) or appends to it, updates pageIdx and decides
 * whether load-more stays on. An API failure shows a toast and, unless ApiPlugins.handleError
 * takes the code, an error state. A network error also shows a toast and goes through the same
 * error handling, which offers a retry button for page 1.
 */
package com.galrarel.kys.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.TrainingSchemeModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Desc: 历史计划
 */
public class TrainingSchemeHistoryFragment extends BaseFragment {
    /**
     * Page size sent to the server; a full page turns load-more on.
     */
    private final int pageSize = 20;
    /**
     * Last page loaded with items; pages count from 1, and it changes only when a page returns
     * items.
     */
    private int pageIdx = 1;

    private TrainingSchemeAdapter adapter;
    private XListView listView;

    public static TrainingSchemeHistoryFragment newInstance() {
        return new TrainingSchemeHistoryFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_scheme_history, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initView(View view) {
        listView = view.findViewById(R.id.list);
        // Load-more starts off and is turned on once a page of results has been handled.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                loadData(pageIdx + 1);
            }
        });

        adapter = new TrainingSchemeAdapter(context);
        listView.setAdapter(adapter);

    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);

        // Only the first visibility starts a load; later visits keep the list already loaded.
        if (isFirst) {
            showLoading();
            loadData(1);
        }
    }


    private void loadData(final int page) {
        // The request runs on an IO thread and its result is handled on the main thread.
        addSubscribe(MyApi.service().getTrainingPlanList(UserInfo.getUid(context), page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(trainingPlanListApiModel -> {
                    if (trainingPlanListApiModel.isSuccess()) {
                        // Pages above 1 come only from load-more, so only that spinner is stopped;
                        // page 1 is a first load or a refresh, which also replaces the loading
                        // view with the content.
                        if (page > 1) {
                            listView.stopLoadMore();

                        } else {
                            // refresh
                            listView.stopRefresh();
                            showContent();
                        }

                        int maxPage = trainingPlanListApiModel.getMaxPage();
                        List<TrainingSchemeModel> list = trainingPlanListApiModel.getD();
                        if (list != null && list.size() > 0) {
                            if (page > 1) {
                                adapter.addItems(list);
                            } else {
                                adapter.setItems(list);
                            }
                            pageIdx = page;
                            // Load-more stays on after a full page or once past page 1. Example: a
                            // first page of 20 items turns it on, a first page of 12 leaves it
                            // off, and page 2 keeps it on even with only 5 items.
                            listView.setPullLoadEnable((list.size() == pageSize || pageIdx > 1) ? true : false);

                        } else {
                            // An empty later page at or past maxPage only shows a toast and keeps
                            // the list; any other empty result, including an empty page 1, shows
                            // the empty view.
                            if (page > 1 && page >= maxPage) { // 没有更多内容
                                ToastUtils.showToast(context, getResources().getString(R.string.toast_no_more_content));

                            } else {
                                showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                            }
                        }

                    } else {
                        ToastUtils.showToast(context, trainingPlanListApiModel.getM());
                        // When handleError returns true, the error view is skipped.
                        if (!ApiPlugins.handleError(context, trainingPlanListApiModel.getC())) {
                            showError(page);
                        }
                    }
                }, throwable -> {
                    ToastUtils.showToast(context, R.string.toast_network_error);
                    showError(page);
                }));
    }

    private void showError(final int page) {
        // A failed load-more only stops its spinner and keeps the list; a failed page 1 replaces
        // the content with an error view that offers a retry.
        if (page > 1) {
            listView.stopLoadMore();

        } else {
            listView.stopRefresh();
            String btnText = getResources().getString(R.string.btn_retry);
            showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data), getResources().getString(R.string.error_content_no_network), btnText, view -> {
                showLoading();
                // Retry requests the page that failed, which here is always page 1.
                loadData(page);
            });
        }
    }

    private void initData() {

    }
}
