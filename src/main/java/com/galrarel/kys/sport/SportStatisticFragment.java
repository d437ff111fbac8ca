/*
 * Hosts the sport statistics screen as two swipeable tabs, a chart page and a list page, with a
 * tab indicator bound to the pager.
 */
package com.galrarel.kys.sport;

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
 * 运动统计
 */
public class SportStatisticFragment extends BaseFragment {

    private TabPageIndicator indicator;
    private ViewPager viewPager;

    private MyPagerAdapter adapter;

    public static SportStatisticFragment newInstance() {
        return new SportStatisticFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sport_statistic, container, false);
        initBase(savedInstanceState);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        initTitle();
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> list = new ArrayList<>();
        // Page order must match titleIds: index 0 is the chart with tab_chart and index 1 is the
        // list with tab_list.
        list.add(StatisticChartFragment.newInstance());
        list.add(StatisticListFragment.newInstance());
        int[] titleIds = {R.string.tab_chart, R.string.tab_list};
        adapter = new MyPagerAdapter(context, fragmentManager, list, titleIds);
        viewPager.setAdapter(adapter);
        // The indicator is attached after the pager has its adapter, because setViewPager needs
        // the pager to already have one.
        indicator.setViewPager(viewPager);
    }


    private void initBase(Bundle savedInstanceState) {

    }

    private void initData() {

    }

    private void initTitle() {

    }
}
