/*
 * Backs a fragment pager with a caller-supplied list of fragments, labelled by a fixed set of
 * three tab titles.
 */
package com.torbero.sp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GroupPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;
    String[] titles={"作品","日常","社团成员"};

    public GroupPagerAdapter(FragmentManager manager, List<Fragment> list) {
        super(manager);
        fragments=list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by position, so a list of more than three fragments throws
        // ArrayIndexOutOfBoundsException for the fourth tab.
        return titles[position];
    }
}
