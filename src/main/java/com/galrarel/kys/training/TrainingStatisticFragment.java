/*
 * Shows training statistics as two swipeable tabs, a chart page and a list page, with a tab
 * indicator above them. onCreateContentView runs initBase, then initView, then initData in that
 * order: initBase reads the training type from the fragment arguments, and initView passes it to
 * both child pages. The two child fragments are created inside this fragment and are handed to a
 * pager adapter together with their tab titles.
 */
package com.galrarel.kys.training;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.ui.adapter.MyPagerAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 锻炼首页 -> 统计
 */
public class TrainingStatisticFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    private MyPagerAdapter adapter;

    /**
     * Stays 1 when there are no arguments or the "train_type" key is absent.
     */
    private int trainType = 1;

    public static TrainingStatisticFragment newInstance(int trainType) {
        TrainingStatisticFragment fragment = new TrainingStatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("train_type", trainType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_training_statistic, container, false);
        // Must run before initView, because the child pages get trainType when they are built and
        // would otherwise see the default.
        initBase(savedInstanceState);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            trainType = bundle.getInt("train_type", 1);
        }
    }

    private void initView(View rootView) {
        initTitle();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // The child fragment manager is used so that the two pages are nested inside this fragment
        // instead of being added to the activity.
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> list = new ArrayList<>();
        list.add(StatisticChartFragment.newInstance(trainType));
        list.add(StatisticListFragment.newInstance(trainType));
        // Titles pair with pages by index: index 0 is the chart page, index 1 is the list page.
        // Adding a page needs a title here in the same position.
        int[] tabs = new int[] {
                R.string.tab_chart,
                R.string.tab_list
        };

        adapter = new MyPagerAdapter(context, fm, list, tabs);
        viewPager.setAdapter(adapter);
        // The indicator is bound only after the pager has its adapter, so it can read the page
        // titles.
        indicator.setViewPager(viewPager);
    }

    private void initTitle() {
    }

    private void initData() {
    }
}
