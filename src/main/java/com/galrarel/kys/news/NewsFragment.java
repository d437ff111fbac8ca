/*
 * Shows a paged, pull-to-refresh list of news articles. Pull-to-refresh and the first time the
 * fragment becomes visible both request page 1, and the list's automatic load-more requests the
 * page after pageIdx. All three go through loadData, which replaces or appends to the shared items
 * list that the adapter renders with NewsViewBinder. pageIdx only moves forward once a page
 * actually returns articles, so an empty load-more is retried with the same page number.
 */
package com.galrarel.kys.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.RxBaseFragment;
import com.galrarel.kys.model.NewsBase;
import com.galrarel.kys.model.NewsModel;
import com.galrarel.kys.utils.RxJavaUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class NewsFragment extends RxBaseFragment {

    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.list)
    SwipeMenuRecyclerView list;

    private MultiTypeAdapter adapter;
    /**
     * Backing list for the adapter; loadData clears it on a page-1 success and appends later pages
     * to it.
     */
    private Items items = new Items();
    private static final int pageSize = 20;
    /**
     * Last page number that returned articles; it starts at 1, so the first load-more asks for
     * page 2.
     */
    private int pageIdx = 1;


    public NewsFragment() {
        // Required empty public constructor
    }

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Binding fills refresh and list, which initView dereferences later in onViewCreated.
        if (view != null) {
            ButterKnife.bind(this, view);
        }
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    private void initView() {
        initTitle();
        refresh.setOnRefreshListener(() -> {
                                         loadData(1);
                                     }
        );
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAutoLoadMore(true);
        list.useDefaultLoadMore();
        // Requests the page after the last one that produced items; for example, pageIdx 3 asks
        // for page 4.
        list.setLoadMoreListener(() -> loadData(pageIdx + 1));

        adapter = new MultiTypeAdapter(items);
        adapter.register(NewsModel.class, new NewsViewBinder());
        list.setAdapter(adapter);
    }

    private void initTitle() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);

        // Later visibility changes do not reload; only pull-to-refresh or load-more fetch again.
        if (isFirst) {
            loadData(1);
        }
    }

    /**
     * Fetches page pIdx with pageSize articles. On success, page 1 replaces the list and later
     * pages append to it. On a server-side failure or a thrown error, the current items stay as
     * they are and a toast is shown.
     */
    private void loadData(final int pIdx) {
        addSubscribe(MyApi.service()
                          .getArticleList(pIdx, pageSize)
                          .compose(RxJavaUtils.applySchedulers())
                               .subscribe((NewsBase data) -> {
                                              // Stops the pull spinner for every successful
                                              // response, whether it came from a refresh or a
                                              // load-more.
                                              refresh.setRefreshing(false);
                                              if (data.isSuccess()) {
                                                  if (pIdx == 1) {
                                                      // The list is cleared only after a successful page-1
                                                      // reply, so a failed refresh keeps the old articles
                                                      // on screen.
                                                      items.clear();
                                                  }
                                                  int maxPage = data.getMaxPage();
                                                  List<NewsModel> newsList = data.getD();
                                                  if (newsList != null && newsList.size() > 0) {
                                                      items.addAll(newsList);
                                                      pageIdx = pIdx;
                                                  }
                                                  adapter.notifyDataSetChanged();
                                                  // The second argument says whether more pages
                                                  // remain: with maxPage 3, loading page 2 gives true
                                                  // and page 3 gives false.
                                                  list.loadMoreFinish(items.isEmpty(), (pIdx < maxPage) ? true : false);
                                              } else {
                                                  ToastUtils.showToast(context, data.getM());
                                                  // Page-1 failures only show the toast; the load-more
                                                  // footer error is used only for later pages.
                                                  if (pIdx > 1) {
                                                      list.loadMoreError(1, "加载数据失败！");
                                                  }
                                              }
                                          }, (Throwable throwable) -> {

                                              ToastUtils.showToast(context, R.string.toast_network_error);
                                              refresh.setRefreshing(false);
                                              if (pIdx > 1) {
                                                  list.loadMoreError(1, "加载数据失败！");
                                              }
                                          }
        ));


    }
}
