/*
 * Hosts the diet-scheme screen as two swipeable tabs, the newest scheme and the scheme history,
 * with a tab strip bound to the pager.
 */
package com.galrarel.kys.diet;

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

public class DietSchemeFragment extends BaseFragment {

    public static DietSchemeFragment newInstance() {
        return new DietSchemeFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_diet_scheme, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        ViewPager viewPager = v.findViewById(R.id.view_pager);
        TabPageIndicator indicator = v.findViewById(R.id.indicator);

        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows this fragment rather than the activity.
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DietSchemeNewestFragment.newInstance());
        fragments.add(DietSchemeHistoryFragment.newInstance());
        // Tab title ids are listed in the same order as the fragments above: index 0 is the newest
        // scheme and index 1 is the history.
        int[] resIds = new int[]{R.string.tab_newest_scheme, R.string.tab_history_scheme};
        MyPagerAdapter adapter = new MyPagerAdapter(context, fm, fragments, resIds);

        viewPager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, since it builds its tabs from the
        // pager's adapter.
        indicator.setViewPager(viewPager);
    }
}
