/*
 * Shows a three-page pager of training fragments (instructor, scheme, statistics) that is kept in
 * step with a radio-button tab bar, all built for the train type passed in the starting intent.
 * onCreate must bind the views before initView, because initView uses the bound fields, and
 * initBase must run before it so that each fragment receives the train type. Swiping and tapping
 * mirror each other. onPageSelected changes the title and checks the matching button.
 * onCheckedChanged then moves the pager, without animation, to the page it is already on.
 */
package com.galrarel.kys.training;

import android.content.Intent;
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

public class TrainingActivity extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.view_pager)
    FixedViewPager viewPager;
    @BindView(R.id.rb_instructor)
    RadioButton rbInstructor;
    @BindView(R.id.rb_plan)
    RadioButton rbPlan;
    @BindView(R.id.rb_record)
    RadioButton rbRecord;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    /**
     * Comes from the "train_type" extra and is handed unchanged to all three page fragments.
     */
    private int trainType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        ButterKnife.bind(this);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        // Falls back to 1 when the launching intent carries no "train_type" extra.
        trainType = intent.getIntExtra("train_type",1);
    }

    private void initView() {
        initTitle();
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        // The order of adds fixes the page indexes 0, 1 and 2 that both switch statements in this
        // class rely on.
        fragments.add(TrainingInstructorFragment.newInstance(trainType));
        fragments.add(TrainingSchemeFragment.newInstance(trainType));
        fragments.add(TrainingStatisticFragment.newInstance(trainType));
        MyPagerAdapter adapter = new MyPagerAdapter(context,fm,fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        //将预加载页面数设置为页面总数
        viewPager.setOffscreenPageLimit(fragments.size());

        // The listener is registered before the initial check, so checking the first tab runs
        // onCheckedChanged and selects page 0 through the same path a user tap takes.
        rgTab.setOnCheckedChangeListener(this);
        rgTab.check(R.id.rb_instructor);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_training_instructor,true);
    }

    private void initData() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps a page index back to its title and tab button; any index outside 0 to 2 changes
     * nothing.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position){
            case 0:
                showTitle(R.string.title_training_instructor,true);
                rbInstructor.setChecked(true);
                break;
            case 1:
                showTitle(R.string.title_training_scheme,true);
                rbPlan.setChecked(true);
                break;
            case 2:
                showTitle(R.string.title_training_record,true);
                rbRecord.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Passing false to setCurrentItem jumps straight to the page without a scroll animation.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb_instructor:
                viewPager.setCurrentItem(0,false);;
                break;
            case R.id.rb_plan:
                viewPager.setCurrentItem(1,false);;
                break;
            case R.id.rb_record:
                viewPager.setCurrentItem(2,false);;
                break;
        }
    }
}
