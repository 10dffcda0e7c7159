package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages with comments second: a star's works (PersonalActivity, arguments type "artist") or a
 * video's recommendations (MediaPlayerActivity, type "video"); a third page is the star's pictures.
 */
public class TabStarViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public TabStarViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
        // Page 2 is always pictures, and every other non-zero page is comments.
        if (position == 2) {
            return "图片";
        }
        if (position != 0) {
            return "评论";
        }
        // The first fragment must carry arguments with a "type" string. "video" titles it as
        // recommendations; anything else, including a missing type, titles it as works.
        return "video".equals(fragments.get(0).getArguments().getString("type")) ? "推荐" : "作品";
    }
}
