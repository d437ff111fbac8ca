package com.galrarel.kys.competition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrarel.common.ui.adapter.MyPagerAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking (home grid): two tabs, everyone (TYPE_ALL) and the family (TYPE_FAMILY), and above
 * them the user's number and progress in the tab shown, as its CompetitionFragment reports them.
 */
public class CompetitionActivity extends BaseActivity implements CompetitionFragment.CompetitionFragmentListener {

    private TextView tvNumber;
    private ProgressBar pbProgress;
    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_competition, true);

        tvNumber = (TextView) findViewById(R.id.tv_number);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CompetitionFragment.newInstance(CompetitionFragment.TYPE_ALL));
        fragments.add(CompetitionFragment.newInstance(CompetitionFragment.TYPE_FAMILY));
        int[] resIds = new int[]{R.string.tab_competition_all, R.string.tab_competition_family};
        viewPager.setAdapter(new MyPagerAdapter(context, getSupportFragmentManager(), fragments, resIds));
        indicator.setViewPager(viewPager);
    }

    /**
     * ranking: the user's number in the tab shown; progress: the percentage of the others there
     * that the user is ahead of.
     */
    @Override
    public void onUpdateRankingAndProgress(int ranking, int progress) {
        tvNumber.setText(getString(R.string.text_competition_number, ranking));
        pbProgress.setProgress(progress);
        tvProgress.setText(getString(R.string.text_competition_progress, progress));
    }
}
