/*
 * Hosts three list-style statistic pages in a ViewPager and keeps them in step with three radio
 * tabs for month, year and total. The first two pages are SportListStatisticFragment instances
 * created with 2 and 3, and the third is a SportTotalStatisticFragment, all held by the child
 * fragment manager. Checking a tab moves the pager to the matching page without animation, and
 * swiping a page checks the matching tab. Both listeners map positions 0–2 to the tabs in the same
 * order, so changing one mapping means changing the other too.
 */
package com.galrarel.kys.sport;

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

public class StatisticListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private RadioGroup rgTab;
    private RadioButton rbMonth;
    private RadioButton rbYear;
    private RadioButton rbTotal;
    private ViewPager viewPager;

    private MyPagerAdapter adapter;

    public static StatisticListFragment newInstance() {
        return new StatisticListFragment();
    }

    /**
     * Inflates the layout and wires the tabs and pager before returning the view.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic_list, container, false);
        initBase(savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        rgTab = (RadioGroup) view.findViewById(R.id.rg_tab);
        rbMonth = (RadioButton) view.findViewById(R.id.rb_month);
        rbYear = (RadioButton) view.findViewById(R.id.rb_year);
        rbTotal = (RadioButton) view.findViewById(R.id.rb_total);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        rgTab.setOnCheckedChangeListener(this);

        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(SportListStatisticFragment.newInstance(2));
        fragmentList.add(SportListStatisticFragment.newInstance(3));
        fragmentList.add(SportTotalStatisticFragment.newInstance());
        adapter = new MyPagerAdapter(context, childFragmentManager, fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // The offscreen limit equals the page count, so all three pages stay alive once created
        // instead of being rebuilt when swiped away.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // Checking month fires onCheckedChanged, so the pager starts on page 0.
        rgTab.check(R.id.rb_month);
    }

    private void initBase(Bundle savedInstanceState) {

    }

    private void initData() {

    }

    /**
     * Passing false skips the scroll animation. The onPageSelected that follows checks a button
     * that is already checked, so setChecked changes nothing and the two listeners do not loop.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rb_month:
            viewPager.setCurrentItem(0, false);
            break;
        case R.id.rb_year:
            viewPager.setCurrentItem(1, false);
            break;
        case R.id.rb_total:
            viewPager.setCurrentItem(2, false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Mirrors a swipe back onto the tabs; positions outside 0–2 are ignored.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
        case 0:
            rbMonth.setChecked(true);
            break;
        case 1:
            rbYear.setChecked(true);
            break;
        case 2:
            rbTotal.setChecked(true);
            break;
        default:
            break;
        }
    }
}
