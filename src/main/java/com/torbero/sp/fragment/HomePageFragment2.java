/*
 * Hosts three tabbed child pages (recommend, attention, rank) in a ViewPager linked to a tab
 * strip. The root view is inflated once and reused across view rebuilds, and pages are created
 * only on that first inflation. Selecting a tab recolours its label, syncs the pager, calls
 * initPreData on that page and records an analytics event. On the second tab, a signed-in user is
 * sent once to RecAttentionGroupListActivity whenever the stored flag is true. onDetach clears the
 * child fragment manager by reflection.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.views.PagerSlidingTabStrip;
import com.torbero.superpower.R;
import com.torbero.superpower.RecAttentionGroupListActivity;
import com.torbero.superpower.SuperPowerApplication;

import java.lang.reflect.Field;

import unnamed.ScreenUtils;

public class HomePageFragment2 extends BaseFragment {
    private View rootView;

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;
    private HomePageFragmentPagerAdapter pagerAdapter;

    private RecommendFragment recommendFragment;
    private AttentionFragment attentionFragment;
    private RankFragment rankFragment;
    private SharedPreferences preferences;
    Fragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives between onCreateView calls; a reused view must leave its old parent
        // first, because adding a view that still has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page2, container, false);
            initFragments();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initFragments() {
        // These preferences are read when a tab is selected, so they must be loaded before
        // initViews installs the page listener.
        preferences = getActivity().getSharedPreferences(
                "preferences_is_first", Activity.MODE_PRIVATE);

        recommendFragment = new RecommendFragment();
        attentionFragment = new AttentionFragment();
        rankFragment = new RankFragment();

        // Array order is tab order and must match the three adapter titles: getCount uses this
        // length while getPageTitle indexes titles.
        fragments = new Fragment[] { recommendFragment, attentionFragment, rankFragment };

        initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null, so a later
            // getChildFragmentManager call builds a new manager. A missing field or denied access
            // is rethrown unchecked and crashes.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void initViews() {

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With three pages, a limit of two keeps every page alive once built.
        viewPager.setOffscreenPageLimit(2);
        // Pages are nested in this fragment, so they belong to the child manager, not the
        // activity's.
        pagerAdapter = new HomePageFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                // Returning false leaves every touch for the pager itself.
                return false;
            }
        });
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabStrip.setBackgroundResource(R.color.white);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColorResource(R.color.red);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setUnderlineColorResource(R.color.transparent);
        tabStrip.setTextColor(Color.parseColor("#313131"));
        tabStrip.setTabTextSelectedColor(Color.parseColor("#ca2837"));
        // dip2px converts density-independent units to pixels; text size below is given in pixels.
        tabStrip.setIndicatorHeight(ScreenUtils.dip2px(getActivity(), 5));
        tabStrip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), Typeface.NORMAL);
        tabStrip.setTextSize(ScreenUtils.dip2px(getActivity(), 16));
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.setSelectTextColor(position);
                // Keeps the pager on the chosen tab.
                viewPager.setCurrentItem(position);
                // Index 1 is attentionFragment. The flag is written back as false with commit
                // before the activity starts, so it opens once per true value.
                if (position == 1 && SuperPowerApplication.currentUser != null) {
                    boolean show_rec_attention = preferences.getBoolean("show_rec_attention", false);
                    if (show_rec_attention) {
                        preferences.edit().putBoolean("show_rec_attention", false).commit();
                        startActivity(new Intent(getActivity(), RecAttentionGroupListActivity.class));

                    }
                }
                // instantiateItem returns the page instance the child manager actually holds. The
                // cast requires every page to be a BaseFragment.
                BaseFragment frag = (BaseFragment) pagerAdapter.instantiateItem(viewPager, position);
                frag.initPreData();

                // 统计首页每个fragment的点击次数
                switch (position) {
                    case 0:
                        StatService.onEvent(getActivity(), "count_of_frontpage_rec", "首页推荐点击次数", 1);
                        break;
                    case 1:
                        StatService.onEvent(getActivity(), "count_of_frontpage_support", "首页应援点击次数", 1);
                        break;
                    case 2:
                        StatService.onEvent(getActivity(), "count_of_rank", "首页排行点击次数", 1);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child manager lacks the page; afterwards
     * the stored instance is reused.
     */
    class HomePageFragmentPagerAdapter extends FragmentPagerAdapter {
        String[] titles = new String[] {"推荐", "应援", "排行"};

        public HomePageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
