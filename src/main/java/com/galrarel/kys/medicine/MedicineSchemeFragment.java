/*
 * Hosts the two plan tabs in a ViewPager driven by a TabPageIndicator, with the newest plan first
 * and the plan history second. The pages are child fragments handed to MyPagerAdapter together
 * with tab titles in matching order.
 */
package com.galrarel.kys.medicine;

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
 * Description: 服药方案
 */
public class MedicineSchemeFragment extends BaseFragment {

    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private TabPageIndicator indicator;

    private void initBase(Bundle savedInstanceState) {
    }

    private void initData() {
    }

    public static MedicineSchemeFragment newInstance() {
        MedicineSchemeFragment fragment = new MedicineSchemeFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicine_scheme, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        initTitle();

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager fm = getChildFragmentManager();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MedicineSchemeNewestFragment.newInstance());
        fragments.add(MedicineSchemeHistoryFragment.newInstance());
        // Title ids pair with the fragments by index, so their order must follow the fragment
        // list.
        adapter = new MyPagerAdapter(context, fm, fragments,
                new int[]{R.string.tab_newest_scheme, R.string.tab_history_scheme});
        viewPager.setAdapter(adapter);
        // The limit equals the page count (2), so neither page is torn down while the other is
        // shown, and each keeps its loaded data.
        viewPager.setOffscreenPageLimit(fragments.size());
        indicator.setViewPager(viewPager);
    }

    private void initTitle() {
    }

}
