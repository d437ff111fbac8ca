/*
 * Shows training statistic charts for one training type on three pages, week, month and year, in a
 * ViewPager under matching radio tabs. The tabs and the pager update each other: checking a tab
 * selects its page, and selecting a page checks its tab. The type comes from the "train_type"
 * argument and defaults to 1, and every page receives it together with its own period code.
 */
package com.galrarel.kys.training;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrarel.common.ui.adapter.MyPagerAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表统计界面
 */
public class StatisticChartFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {

    //训练类型
    private int trainType = 1;

    private RadioGroup rgTab;
    /**
     * Kept so onPageSelected can check the tab that matches a page swiped to by hand.
     */
    private RadioButton rbWeek;
    private RadioButton rbMonth;
    private RadioButton rbYear;

    private ViewPager viewPager;
    private MyPagerAdapter adapter;

    /**
     * The type travels in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static StatisticChartFragment newInstance(int trainType) {
        StatisticChartFragment fragment = new StatisticChartFragment();
        Bundle args = new Bundle();
        args.putInt("train_type", trainType);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistic_chart, container, false);

        initBase(savedInstanceState);
        initView(view);
        initData();

        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default 1 applies when the key is missing from the arguments.
            trainType = bundle.getInt("train_type", 1);
        }
    }

    private void initView(View view) {
        rgTab = (RadioGroup) view.findViewById(R.id.rg_tab);
        rbWeek = (RadioButton) view.findViewById(R.id.rb_week);
        rbMonth = (RadioButton) view.findViewById(R.id.rb_month);
        rbYear = (RadioButton) view.findViewById(R.id.rb_year);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        rgTab.setOnCheckedChangeListener(this);

        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragmentList = new ArrayList<>();
        // Each page gets the same type and a period code in tab order: 1 on the week page, 2 on
        // the month page, 3 on the year page.
        fragmentList.add(TrainingChartStatisticFragment.newInstance(trainType, 1));
        fragmentList.add(TrainingChartStatisticFragment.newInstance(trainType, 2));
        fragmentList.add(TrainingChartStatisticFragment.newInstance(trainType, 3));

        // The list order sets the page indexes 0, 1 and 2 that both listeners below rely on.
        adapter = new MyPagerAdapter(context, fm, fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // The limit equals the page count of 3, so all three charts stay loaded while tabs are
        // switched.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // Called after the listener is attached, so it also moves the pager to page 0.
        rgTab.check(R.id.rb_week);
    }

    private void initData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_week:
                // Smooth scrolling is off, so a tab tap jumps straight to its page.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_month:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_year:
                viewPager.setCurrentItem(2, false);
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Checking a button that is already checked raises no change event, so the two
                // listeners do not keep calling each other.
                rbWeek.setChecked(true);
                break;
            case 1:
                rbMonth.setChecked(true);
                break;
            case 2:
                rbYear.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
