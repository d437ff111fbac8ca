/*
 * Shows the user's past diet schemes as a paged list of 20 items per page, where pull-to-refresh
 * reloads page 1 and pull-up loads the next page. Loading starts the first time the tab becomes
 * visible. loadData fetches a page off the main thread, then replaces or appends the adapter items
 * and updates pageIdx, which the load-more listener reads for its next request. A failure on page
 * 1 switches to an error page whose retry button reloads page 1, while a failure on a later page
 * only ends the load-more spinner.
 */
package com.galrarel.kys.diet;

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
import com.galrarel.kys.model.IntakeSchemeModel;
import com.galrarel.kys.model.PageModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DietSchemeHistoryFragment extends BaseFragment {

    private XListView listView;
    private DietSchemeAdapter adapter;
    /**
     * Items per request; a reply of exactly this many items is taken to mean another page may
     * follow.
     */
    private final int pageSize = 20;
    /**
     * Last page that returned items. Load-more asks for pageIdx + 1 and retry reloads page 1.
     */
    private int pageIdx = 1;

    public static DietSchemeHistoryFragment newInstance() {
        return new DietSchemeHistoryFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_diet_scheme_history, container, false);
        initBase(savedInstanceState);
        initView(v);
        initData();
        return v;
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initView(View v) {
        listView = v.findViewById(R.id.list);
        // Load-more stays off until a first page arrives and loadData decides whether more may
        // follow.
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

        adapter = new DietSchemeAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {

    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);

        if (isFirst) {
            showLoading();
            loadData(1);
        }
    }

    private void loadData(final int page) {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks below can touch views directly.
        Disposable d = MyApi.service().getFoodPlanList(UserInfo.getUid(context), page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PageModel<IntakeSchemeModel>>() {
                    @Override
                    public void accept(PageModel<IntakeSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            // Page 1 comes from the first load, a refresh or a retry, so it also
                            // swaps the loading or error view for the content view.
                            if (page > 1) {
                                listView.stopLoadMore();
                            } else {
                                listView.stopRefresh();
                                showContent();
                            }

                            int maxPage = model.getMaxPage();
                            List<IntakeSchemeModel> schemeList = model.getD();
                            if (schemeList != null && schemeList.size() > 0) {
                                if (page > 1) {
                                    adapter.addItems(schemeList);
                                } else {
                                    adapter.setItems(schemeList);
                                }
                                // pageIdx moves only when a page actually returned items, so after
                                // an empty reply the next load-more asks for the same page again.
                                pageIdx = page;
                                boolean hasNext = schemeList.size() == pageSize;
                                // Example: page 1 with 20 items enables load-more and page 1 with
                                // 8 items disables it, but page 3 with 8 items keeps it enabled,
                                // so the next pull requests page 4.
                                if (!hasNext && pageIdx > 1) {
                                    hasNext = true;
                                }
                                listView.setPullLoadEnable(hasNext);
                            } else {
                                // An empty later page at or beyond maxPage only shows a toast; an
                                // empty page 1, or an empty later page below maxPage, shows the
                                // empty page instead.
                                if (page > 1 && page >= maxPage) {
                                    ToastUtils.showToast(context, getResources().getString(R.string.toast_no_more_content));
                                } else {
                                    showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                                }
                            }

                        } else {
                            ToastUtils.showToast(context, model.getM());
                            // The error page appears unless handleError has already sent the user to
                            // login.
                            if (!ApiPlugins.handleError(context, model.getC())) {
                                showError(page);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown by the request carry no response code, so handleError is
                        // not consulted here.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError(page);
                    }
                });

        addSubscribe(d);
    }

    private void showError(int page) {
        // A failed load-more keeps the current list on screen and only stops the footer spinner.
        if (page > 1) {
            listView.stopLoadMore();
            return;
        }

        listView.stopRefresh();
        String btnName = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network), btnName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry starts again from page 1, not from the page that failed.
                        showLoading();
                        loadData(1);
                    }
                });
    }
}
