/*
 * Hosts the plan screen as two swipeable tabs, newest plan and plan history, backed by child
 * fragments. The fragments and their title strings are passed to MyPagerAdapter as parallel lists,
 * so index 0 of each belongs together. The pages use the child fragment manager, which nests them
 * inside this fragment's lifecycle. The tab indicator is bound to the pager after the adapter is
 * set, because it builds its tabs from that adapter.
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
 * 运动计划
 */
public class SportSchemeFragment extends BaseFragment {

    private TabPageIndicator indicator;
    private ViewPager viewPager;

    private MyPagerAdapter adapter;

    public static SportSchemeFragment newInstance() {
        SportSchemeFragment fragment = new SportSchemeFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_sport_scheme, container, false);
        initBase(savedInstanceState);
        initView(layout);
        initData();
        return layout;
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initView(View view) {
        initTitle();
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(SportSchemeNewestFragment.newInstance());
        fragmentList.add(SportSchemeHistoryFragment.newInstance());

        // Title resources must stay in the same order as fragmentList, because each tab label is
        // paired with the fragment at the same index.
        adapter = new MyPagerAdapter(context, fragmentManager,
                fragmentList, new int[]{R.string.tab_newest_scheme, R.string.tab_history_scheme});
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    private void initTitle() {

    }

    private void initData() {

    }

}
