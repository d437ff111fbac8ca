/*
 * Shows the user's sport plans as a paged, pull-to-refresh list, fetched 20 rows at a time the
 * first time the fragment becomes visible. loadData(page) is the one path for the first load,
 * refresh (page 1), load-more (pageIdx + 1) and retry. On success, page 1 replaces the adapter's
 * rows and later pages append to them. Load-more stays off until a reply shows there may be more,
 * and failures go through showError(int), which replaces the list with a full error page only when
 * page 1 failed.
 */
package com.galrarel.kys.sport;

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
import com.galrarel.kys.model.PageModel;
import com.galrarel.kys.model.SportSchemeModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 运动计划-历史方案
 */
public class SportSchemeHistoryFragment extends BaseFragment {

    private XListView listView;

    private SportSchemeAdapter adapter;

    /**
     * Last page that returned at least one row. It starts at 1 and changes only on a non-empty
     * reply, so after an empty or failed load-more the next pull asks for the same page again.
     */
    private int pageIdx = 1;
    private final int pageSize = 20;

    public static SportSchemeHistoryFragment newInstance() {
        return new SportSchemeHistoryFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sport_scheme_history, container, false);
        initBase(savedInstanceState);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        listView = (XListView) v.findViewById(R.id.list);
        // Load-more starts disabled; loadData turns it on once a reply's size or page number
        // allows more pages.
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
        adapter = new SportSchemeAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        if (isFirst) {
            showLoading();
            // The first showing loads the list from page 1.
            loadData(1);
        }
    }

    private void loadData(final int page) {
        addSubscribe(MyApi.service().getSportsPlanList(UserInfo.getUid(context), page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PageModel<SportSchemeModel>>() {
                    @Override
                    public void accept(PageModel<SportSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            // The matching spinner is stopped first; only a page-1 reply also
                            // leaves the loading page through showContent.
                            if (page > 1) {
                                listView.stopLoadMore();
                            } else {
                                listView.stopRefresh();
                                showContent();
                            }
                            final int maxPage = model.getMaxPage();
                            List<SportSchemeModel> items = model.getD();
                            if (items != null && items.size() > 0) {
                                if (page > 1) {
                                    adapter.addItems(items);
                                } else {
                                    adapter.setItems(items);
                                }
                                pageIdx = page;
                                // Example: page 1 with 20 rows enables load-more, and page 1 with
                                // 7 rows keeps it off. Any page above 1 that returned rows keeps
                                // it on, so the user can keep pulling until an empty page comes
                                // back.
                                listView.setPullLoadEnable(items.size() == pageSize || pageIdx > 1);
                            } else {
                                // An empty page above 1 that is at or past maxPage only shows the
                                // no-more toast and keeps the loaded rows. Every other empty
                                // reply, including an empty page 1, switches to the empty page.
                                if (page > 1 && page >= maxPage) {
                                    ToastUtils.showToast(context, getResources().getString(R.string.toast_no_more_content));
                                } else {
                                    showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // After the server message is toasted, the error page is shown only
                            // when handleError returns false for the reply code.
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError(page);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError(page);
                    }
                })
        );
    }

    private void showError(final int page) {
        // A failed load-more only stops its spinner and keeps the rows. A failed page 1 stops the
        // refresh and swaps in an error page with a retry button.
        if (page > 1) {
            listView.stopLoadMore();
        } else {
            listView.stopRefresh();
            String btnText = getResources().getString(R.string.btn_retry);
            showError(R.drawable.ic_error_no_wifi,
                    getResources().getString(R.string.error_title_load_data),
                    getResources().getString(R.string.error_content_no_network), btnText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Retries the page that failed.
                            loadData(page);
                        }
                    });
        }
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initData() {

    }

}
