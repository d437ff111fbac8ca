/*
 * Shows a paged list of the user's grip plan history with pull-to-refresh and pull-to-load-more.
 * The first time the page becomes visible it shows the loading state and requests page 1; refresh
 * requests page 1 again, and load-more requests the page after pageIdx. Each response is handled
 * on the main thread: a first page replaces the adapter items and a later page is appended to
 * them. pageIdx is the shared cursor between the listener and loadData, and it moves only when a
 * page comes back with items, so a failed or empty load-more asks for the same page again next
 * time.
 */
package com.galrarel.kys.training;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.GripSchemeModel;
import com.galrarel.kys.model.PageModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TrainingSchemeHistoryFragment2 extends BaseFragment {

    private XListView listView;
    private TrainingSchemeAdapter2 adapter;
    /**
     * Last page that returned items. It starts at 1 and changes only in loadData's success path,
     * so load-more always asks for pageIdx + 1.
     */
    private int pageIdx = 1;
    /**
     * Rows requested per page. A first page holding exactly this many rows is what turns load-more
     * on.
     */
    private final int pageSize = 20;

    public static TrainingSchemeHistoryFragment2 newInstance() {
        return new TrainingSchemeHistoryFragment2();
    }

    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.fragment_training_scheme_history, container, false);
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        listView = (XListView) rootView.findViewById(R.id.list);
        // Load-more stays off until a first page's size shows there may be more rows.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that returned rows, not after the last one
                // requested.
                loadData(pageIdx + 1);
            }
        });

        adapter = new TrainingSchemeAdapter2(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirstTime) {
        super.onUserVisible(isFirstTime);
        if (isFirstTime) {
            showLoading();
            loadData(1);
        }
    }

    /**
     * Requests one page for the current user. Page 1 counts as a refresh and drives the
     * full-screen loading, content, empty and error states, while any higher page only touches the
     * load-more footer and appends rows.
     */
    private void loadData(final int page) {
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread)
        // delivers both callbacks where the list view and adapter can be changed.
        addSubscribe(MyApi.service().getGripPlanList(UserInfo.getUid(context), page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PageModel<GripSchemeModel>>() {
                    @Override
                    public void accept(PageModel<GripSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            // The spinner that gets stopped depends on which gesture started the
                            // request. Only a first page switches from the loading state to the
                            // content.
                            if (page > 1) {
                                listView.stopLoadMore();
                            } else {
                                listView.stopRefresh();
                                showContent();
                            }
                            int maxPage = model.getMaxPage();
                            List<GripSchemeModel> list = model.getD();
                            if (list != null && list.size() > 0) {
                                if (page > 1) {
                                    adapter.addItems(list);
                                } else {
                                    adapter.setItems(list);
                                }
                                pageIdx = page;
                                // For example, page 1 with 20 rows enables load-more and page 1
                                // with 7 rows disables it. Any non-empty page 2 or later keeps it
                                // enabled whatever its size.
                                listView.setPullLoadEnable(list.size() == pageSize || pageIdx > 1);
                            } else {
                                // An empty later page at or past the server's maxPage only shows a
                                // toast and leaves the loaded rows in place. An empty first page
                                // shows the empty state instead.
                                if (page > 1 && page >= maxPage) {
                                    ToastUtils.showToast(context, getResources().getString(R.string.toast_no_more_content));
                                } else {
                                    showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                                }
                            }
                        } else {
                            // The server's message is shown first. The result code then goes to
                            // ApiPlugins.handleError, and when that returns true the retry screen
                            // is skipped.
                            ToastUtils.showToast(context, model.getM());
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError(page);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the request stream gets a network toast and then goes
                        // through the same page-dependent error handling as a server failure.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError(page);
                    }
                }));
    }

    /**
     * A failed later page only stops the load-more footer, so rows already loaded stay visible. A
     * failed first page replaces the content with a retry screen.
     */
    private void showError(final int page) {
        if (page > 1) {
            listView.stopLoadMore();
        } else {
            listView.stopRefresh();

            String retry = getResources().getString(R.string.btn_retry);
            showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data),
                    getResources().getString(R.string.error_content_no_network), retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoading();
                            // Retries the page that failed, which is always page 1 here.
                            loadData(page);
                        }
                    });
        }
    }

    private void initBase(@Nullable Bundle savedInstanceState) {

    }

    private void initData() {

    }
}
