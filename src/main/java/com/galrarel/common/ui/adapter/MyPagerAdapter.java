/*
 * Serves a fixed list of fragments as pages, with optional titles that FragmentPagerAdapter's
 * callers ask for by position.
 */
package com.galrarel.common.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fixed fragments; the optional string resources give the page titles (for tab
 * indicators) in the same order as the fragments.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;
    private final int[] titleResIds;

    /**
     * With no title resources every page title is null.
     */
    public MyPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        this(context, fm, fragments, null);
    }

    public MyPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
        super(fm);
        this.context = context;
        // The list is kept as given, not copied.
        this.fragments = fragments;
        this.titleResIds = titleResIds;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When there are fewer titles than fragments, later pages get null. For example, with 3
        // fragments and 2 titles, page 2 has no title.
        if (titleResIds != null && position < titleResIds.length) {
            return context.getString(titleResIds[position]);
        }
        return null;
    }
}
