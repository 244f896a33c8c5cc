package com.jd.lib.icssdk.v2.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the emoticon panel of the input bars, one fragment per page in the given order: the
 * small smileys (FragmentJoySmall) first, then the big emoticons (FragmentJoyBig).
 */
public class ChatJoyPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * The list is kept by reference; a null list gives no pages.
     */
    public ChatJoyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        if (fragments != null) {
            mFragments = fragments;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
