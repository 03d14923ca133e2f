/*
 * Hosts a two-tab pager whose pages are CommonListFragment instances, each given its tab title as
 * the "type" argument. Selecting a tab moves the pager, and selecting any page after the first
 * calls that page's initData. The inflated view is kept and detached from its old parent when the
 * fragment view is created again.
 */
package com.torbero.sp.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.sp.base.BaseFragment;
import com.torbero.superpower.R;

import android.support.annotation.Nullable;

public class AttentionFragment3 extends BaseFragment {

    private View rootView;
    private TabLayout  tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page3, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }


        return rootView;
    }

    private void initViews() {
        setupTabsAndPager();
        bindListeners();
    }

    private void bindListeners() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Skips setCurrentItem when the pager is already on that page, avoiding a
                // redundant page change.
                if (position != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 is not initialised here; only pages after it get initData when selected.
                if (position>0){
                    ((CommonListFragment)adapter.getItem(position)).initData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabsAndPager() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // The constructor does not read its argument; titles are fixed inside the adapter.
        adapter = new TabPagerAdapter(null);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // Rebuilds the tabs from the adapter's page titles.
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    /**
     * Uses the child fragment manager, since its pages are fragments nested inside this one.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        String[] titles = new String[]{"作品","日常"};
        /**
         * getItem creates pages lazily, and instantiateItem overwrites each slot with the fragment
         * the manager actually attached, which can be a restored one, so onPageSelected reaches
         * the live page.
         */
        Fragment[] fragments = new Fragment[titles.length];

        public TabPagerAdapter(String[] types) {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments[position];
            if (f == null) {
                Bundle param = new Bundle();
                param.putString("type",titles[position]);
                f = new CommonListFragment();
                f.setArguments(param);
                fragments[position] = f;
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments[position] = f;
            return f;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
