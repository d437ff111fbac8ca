/*
 * Shows three sport pages, for instructor, plan and statistics, in a pager with a radio-button tab
 * bar, and keeps the two in step both ways. Checking a tab moves the pager, and selecting a page
 * checks its tab and sets the matching title. Page positions 0, 1 and 2 follow the order in which
 * initView adds the fragments.
 */
package com.galrarel.kys.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.ui.adapter.MyPagerAdapter;
import com.galrarel.common.ui.widget.FixedViewPager;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SportActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.view_pager)
    FixedViewPager          viewPager;
    @BindView(R.id.rb_instructor)
    RadioButton             rbInstructor;
    @BindView(R.id.rb_plan)
    RadioButton             rbPlan;
    @BindView(R.id.rb_statistic)
    RadioButton             rbStatistic;
    @BindView(R.id.rg_tab)
    RadioGroup              rgTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        // Binding must follow setContentView so the bound views already exist.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initTitle();
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(SportInstructorFragment.newInstance());
        fragmentList.add(SportSchemeFragment.newInstance());
        fragmentList.add(SportStatisticFragment.newInstance());
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(context, fm, fragmentList);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // A limit equal to the page count, here 3, keeps every fragment alive, so switching tabs
        // does not rebuild a page.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        rgTab.setOnCheckedChangeListener(this);
        // Checking the first tab goes through onCheckedChanged and shows page 0, matching the
        // instructor title set in initTitle.
        rgTab.check(R.id.rb_instructor);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_burning_instructor, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs after swipes and after onCheckedChanged moves the pager; checking a button that is
        // already checked does not fire the group listener again.
        switch (position) {
            case 0:
                showTitle(R.string.title_burning_instructor, true);
                rbInstructor.setChecked(true);
                break;
            case 1:
                showTitle(R.string.title_burning_plan, true);
                rbPlan.setChecked(true);
                break;
            case 2:
                showTitle(R.string.title_burning_statistic, true);
                rbStatistic.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Passing false jumps to the page without a scroll animation.
        switch (checkedId) {
            case R.id.rb_instructor:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_plan:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_statistic:
                viewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }
}
