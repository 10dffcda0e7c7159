/*
 * Pages the given fragments in list order and takes each tab title by position from a fixed array
 * of two entries. Because of that array, the fragment list is expected to hold at most two pages.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * DownloadActivity's two pages: 0 downloading, 1 downloaded.
 */
public class TabDownloadPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"下载中", "已下载"};
    private List<Fragment> fragments;

    public TabDownloadPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
        // Position 0 gives the downloading title and position 1 the downloaded title.
        return TITLES[position];
    }
}
