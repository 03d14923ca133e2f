/*
 * Hosts two UserVisitFragment pages in a ViewPager: the onlook list (type 1) and the visit list
 * (type 2). Tab text views switch pages, and two indicator lines follow the selected page. Both
 * fragments get their type before the adapter is set, since each loads its data when its view is
 * first created.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.fragment.UserVisitFragment;

/**
 * 社团访问记录、围观记录
 */
public class CurrentVisitActivity extends BaseActivity {
    private Activity activity;
    private TextView typeText;
    private ViewPager viewPager;
    private VisitPagerAdapter pagerAdapter;
    private View onlookLine;
    private View visitLine;

    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_visit);
        activity = this;
        initViews();
        initListeners();
    }

    private void initViews() {
        viewPager = (ViewPager)findViewById(R.id.fragment_container);
        // Index 0 holds the type-1 (onlook) fragment and index 1 holds the type-2 (visit)
        // fragment. The tab clicks and line switching below depend on this order.
        fragments = new Fragment[2];

        //创建fragment
        UserVisitFragment fragmet_onlook = new UserVisitFragment();
        fragmet_onlook.setType(1);
        UserVisitFragment fragmet_visit = new UserVisitFragment();
        fragmet_visit.setType(2);

        fragments[0] = fragmet_onlook;
        fragments[1] = fragmet_visit;
        pagerAdapter = new VisitPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both pages alive instead of destroying the one
        // offscreen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        typeText = (TextView)findViewById(R.id.tv_type);

        onlookLine = findViewById(R.id.v_dynamic_line);
        visitLine = findViewById(R.id.v_material_line);

    }

    private void initListeners() {
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CurrentVisitActivity.this.finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 shows onlookLine and hides visitLine; any other position does the
                // reverse, matching the fragment order set up in initViews.
                if (position == 0) {
                    onlookLine.setVisibility(View.VISIBLE);
                    visitLine.setVisibility(View.GONE);
                }else{
                    onlookLine.setVisibility(View.GONE);
                    visitLine.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        findViewById(R.id.tv_onlooks).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tv_onlooks selects page 0, which holds the type-1 fragment.
                viewPager.setCurrentItem(0);
            }
        });

        findViewById(R.id.tv_visit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tv_visit selects page 1, which holds the type-2 fragment.
                viewPager.setCurrentItem(1);
            }
        });
    }


    /**
     * Serves the two fragments built in initViews. The constructor's fragments argument is not
     * stored; getItem reads the outer activity's fragments field.
     */
    private class VisitPagerAdapter extends FragmentPagerAdapter {
        /**
         * Its length of 2 sets the page count; each entry is filled from the outer array the first
         * time that position is requested.
         */
        Fragment[] cachedFragments = new Fragment[2];

        private VisitPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
        }

        @Override
        public int getCount() {
            return cachedFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("test","子fragment:"+position);
            // Only positions 0 and 1 are ever filled, and getCount keeps the pager within them.
            if (position == 0) {
                if (cachedFragments[position] == null) {
                    cachedFragments[position] = fragments[position];
                }
            }else if (position == 1) {
                if (cachedFragments[position] == null) {
                    cachedFragments[position] = fragments[position];
                }
            }
            return cachedFragments[position]; 
        }
    }
}
