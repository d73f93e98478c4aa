/*
 * Pages over the list of fragments it is given. The list is held, not copied, so changing it later
 * needs notifyDataSetChanged. As a FragmentStatePagerAdapter it saves the state of pages out of
 * view and releases their fragments.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list.
 */
public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions 0 to getCount() - 1.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
