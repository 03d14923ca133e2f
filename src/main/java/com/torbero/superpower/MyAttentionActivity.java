/*
 * Shows a two-tab screen of followed content, where each tab is a CommonListFragment whose "type"
 * argument is the tab title. TabPagerAdapter backs the ViewPager, the TabLayout is linked to it,
 * and each tab gets a custom TextView from getTabView. selectedTab remembers the styled tab. On
 * each selection the new tab is activated at 16sp and the previous one is reset to 14sp. initViews
 * must run before setListeners so that this field is already set.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.fragment.CommonListFragment;

public class MyAttentionActivity extends BaseActivity {

	private Activity activity;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private TabLayout.Tab selectedTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置父view背景透明
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		activity = this;
		setContentView(R.layout.activity_my_attention);
		initViews();
		setListeners();
	}

	private void setListeners() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				// Skips paging when the selection came from a swipe, since the pager is then
				// already on this position.
				if(position != viewPager.getCurrentItem()) {
					viewPager.setCurrentItem(position);
				}
				TextView tabView = (TextView)tab.getCustomView();
				tabView.setActivated(true);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// selectedTab is non-null here because initViews set it to the first tab.
				TextView tabView1 = (TextView)selectedTab.getCustomView();
				tabView1.setActivated(false);
				tabView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				selectedTab = tab;
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	private void initViews() {

		((TextView)findViewById(R.id.tv_title)).setText("我关注的内容");

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Passing null keeps the two default titles.
		pagerAdapter = new TabPagerAdapter(null);
		viewPager.setAdapter(pagerAdapter);

		// Creates one tab per pager page, so the loop below finds tabs to customize.
		tabLayout.setupWithViewPager(viewPager);

		int tabCount = tabLayout.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			TextView tabView = pagerAdapter.getTabView(i);
			tab.setCustomView(tabView);
			// The first tab starts selected, so it gets the activated 16sp style and becomes
			// selectedTab.
			if(i == 0) {
				selectedTab = tab;
				tabView.setActivated(true);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			} else {
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
	}

	class TabPagerAdapter extends FragmentPagerAdapter {

		String[] titles = new String[]{"作品", "日常"};

		public TabPagerAdapter(String[] types) {
			super(getSupportFragmentManager());
			if (types != null) {
				titles = types;
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment receives its title as "type" and has isShowResason set to true.
			Bundle param = new Bundle();
			param.putString("type", titles[position]);
			param.putBoolean("isShowResason",true);
			Fragment fragment = new CommonListFragment();
			fragment.setArguments(param);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}


		public TextView getTabView(int position) {
			// The inflated root of view_simple_tab is cast directly, so that layout's root must be
			// a TextView.
			View view = LayoutInflater.from(activity).inflate(R.layout.view_simple_tab, null);
			TextView tv = (TextView)view;
			tv.setText(titles[position]);
			return (TextView)view;
		}
	}

}
