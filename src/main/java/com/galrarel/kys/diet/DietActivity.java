/*
 * Hosts three diet pages in a pager and keeps a bottom radio group in step with it. initView
 * builds the daily, scheme and statistic fragments in that order, so pager positions 0, 1 and 2
 * match the diary, plan and statistic buttons. Checking a button moves the pager. Swiping to a
 * page sets the title and checks the matching button. Views are bound in onCreate before initView
 * runs, because initView reads them.
 */
package com.galrarel.kys.diet;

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

public class DietActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.view_pager)
    FixedViewPager viewPager;
    @BindView(R.id.rb_diary)
    RadioButton rbDiary;
    @BindView(R.id.rb_plan)
    RadioButton rbPlan;
    @BindView(R.id.rb_statistic)
    RadioButton rbStatistic;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet);
        // Binding must come before initView, since initView uses every bound view field.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initTitle();

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DietDailyFragment.newInstance());
        fragments.add(DietSchemeFragment.newInstance());
        fragments.add(DietStatisticFragment.newInstance());
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(context, fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swipes end here. Checking the button then calls onCheckedChanged, which asks for the
        // page that is already showing.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showTitle(R.string.title_intake_diary, true);
                        rbDiary.setChecked(true);
                        break;
                    case 1:
                        showTitle(R.string.title_intake_plan, true);
                        rbPlan.setChecked(true);
                        break;
                    case 2:
                        showTitle(R.string.title_intake_statistic, true);
                        rbStatistic.setChecked(true);
                        break;
                }
            }
        });
        // With the limit set to the page count, all three fragments stay attached while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The listener is registered before the check on the next line, so the default button also
        // drives the pager to position 0.
        rgTab.setOnCheckedChangeListener(this);
        rgTab.check(R.id.rb_diary);// 默认显示的
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_intake_diary, true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_diary:
                // Passing false switches without a scroll animation, so a tab tap jumps straight
                // to the page.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_plan:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_statistic:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

}
