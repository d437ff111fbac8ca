/*
 * Shows the user's past medication plans in a pull-to-refresh XListView, loaded page by page from
 * the server. loadData(1) fills the list on first visibility, on pull-down and on retry, and
 * loadData(pageIdx + 1) fetches more when the user pulls up. Each result either replaces or
 * extends MedicineSchemeAdapter's items, moves pageIdx forward, and decides whether loading more
 * stays enabled. A failure on page 1 shows a retry view, while a failure on a later page only ends
 * the load-more spinner.
 */
package com.galrarel.kys.medicine;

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
import com.galrarel.kys.model.MedicineSchemeModel;
import com.galrarel.kys.model.PageModel;
import com.galrarel.kys.ui.widget.xlistview.XListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Description: 历史方案
 */

public class MedicineSchemeHistoryFragment extends BaseFragment {

    private XListView listView;
    private MedicineSchemeAdapter adapter;

    /**
     * The last page that returned data, counted from 1. It moves only when a page comes back
     * non-empty, so a failed or empty load-more asks for the same next page again.
     */
    private int pageIdx = 1;
    /**
     * Plans requested per page; a full page of 20 is taken to mean more may follow.
     */
    private final int pageSize = 20;

    private void initBase(Bundle savedInstanceState) {
    }

    private void initData() {
    }

    public static MedicineSchemeHistoryFragment newInstance() {
        MedicineSchemeHistoryFragment fragment = new MedicineSchemeHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_medicine_scheme_history, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        // Loading more stays off until a first page shows there may be more.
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
        adapter = new MedicineSchemeAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Only the first visible moment triggers a load; after that the user refreshes by pulling
        // down.
        if (isFirst) {
            showLoading();
            loadData(1);
        }
    }

    /**
     * page is 1 for a refresh and greater than 1 for loading more. It decides which spinner stops,
     * whether items are replaced or appended, and how errors are shown.
     */
    private void loadData(final int page) {
        Disposable disposable = MyApi.service().getMedicinesPlanList(UserInfo.getUid(context), page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PageModel<MedicineSchemeModel>>() {
                    @Override
                    public void accept(PageModel<MedicineSchemeModel> model) throws Exception {
                        if (model.isSuccess()) {
                            if (page > 1) {//加载更多
                                listView.stopLoadMore();
                            } else {//刷新
                                listView.stopRefresh();
                                showContent();
                            }
                            int maxPage = model.getMaxPage();
                            List<MedicineSchemeModel> list = model.getD();
                            // A null list and an empty list take the same path.
                            if (list != null && list.size() > 0) {
                                if (page > 1) {//加载更多
                                    adapter.addItems(list);
                                } else {//刷新
                                    adapter.setItems(list);
                                }
                                pageIdx = page;

                                // For example, page 1 with 20 items enables loading more and page
                                // 1 with 12 items disables it. Any later page keeps it enabled,
                                // since pageIdx is then above 1.
                                if (list.size() == pageSize || pageIdx > 1) {//显示加载更多
                                    listView.setPullLoadEnable(true);
                                } else {//不显示加载更多
                                    listView.setPullLoadEnable(false);
                                }
                            } else {
                                // An empty later page at or past maxPage means the end was
                                // reached, so only a toast is shown. Any other empty result,
                                // including an empty refresh, replaces the list with the empty
                                // view.
                                if (page > 1 && page >= maxPage) {//加载更多
                                    ToastUtils.showToast(context, getResources().getString(R.string.toast_no_more_content));
                                } else {//刷新
                                    showEmpty(R.drawable.ic_error_empty, "没有相关内容", "");
                                }
                            }

                        } else {
                            ToastUtils.showToast(context, model.getM());
                            int errorCode = model.getC();
                            if (!ApiPlugins.handleError(context, errorCode)) {
                                // The error view is shown only if ApiPlugins.handleError did not
                                // deal with the code.
                                showError(page);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Thrown errors, such as a failed connection, go through the same
                        // page-aware error handling.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError(page);
                    }
                });
        addSubscribe(disposable);
    }

    private void showError(int page) {
        // A failed load-more just stops its spinner and keeps the current items; a failed refresh
        // stops the refresh spinner and swaps in the retry view.
        if (page > 1) {//加载更多
            listView.stopLoadMore();
        } else {
            listView.stopRefresh();
            String btnText = getResources().getString(R.string.btn_retry);
            showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data), getResources().getString(R.string.error_content_no_network), btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    // Retry reloads page 1, as only a failed refresh reaches this view.
                    loadData(1);
                }
            });
        }

    }

}
