/*
 * Hosts three medicine pages in a swipe pager with a matching radio tab bar, and keeps the two in
 * step in both directions. Swiping fires onPageSelected, which updates the title and checks the
 * matching tab; checking a tab fires onCheckedChanged, which moves the pager without animation.
 * ButterKnife must bind the views before initView touches them.
 */
package com.galrarel.kys.medicine;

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
import com.galrarel.kys.account.RemindFragment;
import com.galrarel.kys.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MedicineActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.view_pager)
    FixedViewPager viewPager;
    @BindView(R.id.rb_latest)
    RadioButton rbLatest;
    @BindView(R.id.rb_remind)
    RadioButton rbRemind;
    @BindView(R.id.rb_plan)
    RadioButton rbPlan;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initTitle();
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fmlList = new ArrayList<>();
        // The order of this list fixes the indexes 0, 1 and 2 used by both listeners, so
        // reordering pages means changing both switch statements.
        fmlList.add(MedicineLatestFragment.newInstance());
        fmlList.add(RemindFragment.newInstance(true));
        fmlList.add(MedicineSchemeFragment.newInstance());
        MyPagerAdapter adapter = new MyPagerAdapter(context, fm, fmlList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showTitle(R.string.title_medicine_latest, true);
                        rbLatest.setChecked(true);
                        break;
                    case 1:
                        showTitle(R.string.title_medicine_remind, true);
                        rbRemind.setChecked(true);
                        break;
                    case 2:
                        showTitle(R.string.title_medicine_plan, true);
                        rbPlan.setChecked(true);
                        break;
                }
            }
        });
        // With three pages the limit is 3, so every fragment stays alive off screen and keeps its
        // state when the user switches tabs.
        viewPager.setOffscreenPageLimit(fmlList.size());

        // The listener is attached before the first check so that this check fires
        // onCheckedChanged and shows page 0; when a swipe checks a tab, the resulting
        // setCurrentItem targets the page already showing.
        rgTab.setOnCheckedChangeListener(this);
        rgTab.check(R.id.rb_latest);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_medicine_latest, true);
    }

    /***************************
     * 监听 Checked
     ***************************/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the three tabs are ignored, which leaves the pager where it is.
        switch (checkedId) {
            case R.id.rb_latest:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_remind:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.rb_plan:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }
}
