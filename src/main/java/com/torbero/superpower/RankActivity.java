/*
 * Shows the group ranking screen as tabs over a ViewPager. The "mine" tab appears only for a user
 * who has a group, and the rising tab only when SHOW_RISE_KEY was true. That option is kept across
 * recreation through the saved state.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.fragment.RankLevelFragment;
import com.torbero.sp.fragment.RankMineFragment;
import com.torbero.sp.fragment.RankTotalFragment;
import com.torbero.sp.fragment.RankUpFastFragment;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {

    public static final String SHOW_RISE_KEY="show_rise";
    private boolean showRise;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    List<String> tabTitles=new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag keeps the tab set the same after recreation, so restored fragments still
        // match their positions.
        outState.putBoolean(SHOW_RISE_KEY, showRise);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // A fresh start reads the intent extra; a recreation uses the saved value, and both
        // default to false.
        if(savedInstanceState==null){
            showRise = getIntent().getBooleanExtra(SHOW_RISE_KEY, false);
        }else{
            showRise = savedInstanceState.getBoolean(SHOW_RISE_KEY, false);
        }
        initViews();
    }

    private void initViews() {
        setTitle("超能社团榜");

        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        final RankPagerAdapter rankPagerAdapter = new RankPagerAdapter();
        // Each tab title is added together with its fragment, keeping the two lists the same
        // length. For example, a user without a group and showRise false gets two tabs: total at
        // position 0 and level at position 1.
        if(SuperPowerApplication.currentUser!=null && SuperPowerApplication.currentUser.isHave_group()){
            tabTitles.add("我的战区");
            rankPagerAdapter.addFragment(new RankMineFragment());
        }
        tabTitles.add("总榜");
        tabTitles.add("分级Top");
        rankPagerAdapter.addFragment(new RankTotalFragment());
        rankPagerAdapter.addFragment(new RankLevelFragment());
        if(showRise){
            tabTitles.add("飙升榜");
            rankPagerAdapter.addFragment(new RankUpFastFragment());
        }
        viewPager.setAdapter(rankPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) rankPagerAdapter.instantiateItem(viewPager, position)).initPreData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class RankPagerAdapter extends FragmentPagerAdapter{
        List<BaseFragment> fragments=new ArrayList<>();
        public RankPagerAdapter() {
            super(getSupportFragmentManager());
        }

        public void addFragment(BaseFragment baseFragment){
            fragments.add(baseFragment);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from tabTitles, which works because every addFragment call in
            // initViews is paired with a title.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
