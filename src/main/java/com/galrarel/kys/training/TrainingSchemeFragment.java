/*
 * Hosts two tabs of training schemes, newest and history, in a ViewPager with a tab indicator.
 * newInstance stores the training type in the arguments, and onCreateContentView reads it back and
 * picks either the dumbbell fragments or the grip-strength ones. The fragments go to a pager
 * adapter together with two tab titles in the same order. The indicator is attached only after the
 * pager has its adapter.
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
 * Desc: 训练计划
 */
public class TrainingSchemeFragment extends BaseFragment {
    /**
     * Stays 0 when no arguments are set, and initView treats 0 like any other non-1 type, that is,
     * as grip strength.
     */
    private int trainType;

    private ViewPager viewPager;
    private TabPageIndicator indicator;

    private MyPagerAdapter adapter;

    public static TrainingSchemeFragment newInstance(int trainType) {
        TrainingSchemeFragment fragment = new TrainingSchemeFragment();
        Bundle args = new Bundle();
        args.putInt("train_type", trainType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_scheme, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to 1 when the arguments exist but lack the key.
            trainType = args.getInt("train_type", 1);
        }
    }

    private void initView(View view) {
        initTitle();

        viewPager = view.findViewById(R.id.view_pager);
        indicator = view.findViewById(R.id.indicator);

        // The child fragment manager ties the tab fragments to this fragment, not to the activity.
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragmentList = new ArrayList<>();
        // 1 = dumbbell, otherwise grip strength
        if (trainType == 1) {
            fragmentList.add(TrainingSchemeNewestFragment.newInstance());
            fragmentList.add(TrainingSchemeHistoryFragment.newInstance());

        } else {
            fragmentList.add(TrainingSchemeNewestFragment2.newInstance());
            fragmentList.add(TrainingSchemeHistoryFragment2.newInstance());
        }

        // Titles are matched to fragments by index: newest first, history second.
        int[] titleArray = {R.string.tab_newest_scheme, R.string.tab_history_scheme};
        adapter = new MyPagerAdapter(context, fm, fragmentList, titleArray);
        viewPager.setAdapter(adapter);

        // Must follow setAdapter, because the indicator builds its tabs from the pager's adapter.
        indicator.setViewPager(viewPager);
    }

    private void initTitle() {

    }

    private void initData() {

    }
}
