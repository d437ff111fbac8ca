package com.galrarel.kys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.ui.adapter.MyPagerAdapter;
import com.galrarel.kys.account.MineFragment;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.news.NewsFragment;
import com.galrarel.kys.utils.RemindUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: pages in a ViewPager, each with its radio tab below (Home, News, Mine); the
 * checked tab and the shown page follow each other. A tab without a page is hidden.
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.rb_home)
    RadioButton rbHome;
    @BindView(R.id.rb_info)
    RadioButton rbInfo;
    @BindView(R.id.rb_mine)
    RadioButton rbMine;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;

    private final List<RadioButton> tabs = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initView();
        // the alarms closed at logout come back once a user is in
        RemindUtils.openAllRemind(this);
    }

    private void initView() {
        // one addPage line per tab, in tab order
        addPage(rbInfo, NewsFragment.newInstance());
        addPage(rbMine, MineFragment.newInstance());

        for (RadioButton tab : new RadioButton[]{rbHome, rbInfo, rbMine}) {
            tab.setVisibility(tabs.contains(tab) ? View.VISIBLE : View.GONE);
        }
        // Pages next to the shown one keep their views (Home keeps its step service bound).
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(this, getSupportFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs.get(position).setChecked(true);
            }
        });
        rgTab.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getId() == checkedId) {
                    viewPager.setCurrentItem(i, false);
                }
            }
        });
        if (!tabs.isEmpty()) {
            tabs.get(0).setChecked(true);
        }
    }

    private void addPage(RadioButton tab, Fragment page) {
        tabs.add(tab);
        pages.add(page);
    }
}
