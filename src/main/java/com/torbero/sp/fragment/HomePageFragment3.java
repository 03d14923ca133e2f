/*
 * Builds the home page: a scrollable TabLayout bound to a ViewPager with one CommonListFragment
 * per title in tabTitles, each given its title as the "type" argument. Every tab uses a custom
 * TextView, and the tab listener sets the chosen one activated at 16sp and returns the previous
 * one, tracked in selectedTab, to 14sp. A group logo in the top corner appears only when the
 * current user has a group and is refreshed on every resume; tapping it opens the group page when
 * online. selectType lets callers switch pages by title.
 */
package com.torbero.sp.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import unnamed.ActivityTransitions;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 首页
 */

public class HomePageFragment3 extends Fragment {
    private View rootView;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout.Tab selectedTab;
    public PublicIconView groupLogoView;
    public ImageView floatView;
    private AnimationDrawable animation;
    /**
     * The titles set the page count and each page's "type" argument; TabPagerAdapter replaces them
     * only when given a non-null array.
     */
    String[] tabTitles = {"最新", "COS", "舞蹈", "音·配", "其他"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation; on reuse it is detached from its old
        // parent and returned early, so setup runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page3, container, false);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
            return rootView;
        }
		setup();
        return rootView;
    }

	private void setup() {
		initTabs();

		bindTabListeners();
	}

	private void bindTabListeners() {
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				if (position != viewPager.getCurrentItem()) {
					viewPager.setCurrentItem(position);
				}

				TextView tabView = (TextView) tab.getCustomView();
				// The cast relies on initTabs having given every tab a TextView custom view.
				tabView.setActivated(true);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				// selectedTab still holds the previous tab at this point; initTabs sets it to tab
				// 0 before this listener is attached.
				tabView = (TextView) selectedTab.getCustomView();
				tabView.setActivated(false);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

				selectedTab = tab;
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

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});


	}

	private void initTabs() {
        initGroupIcon();

		// Below Android 4.4 the hide_status_bar view is removed from the layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			rootView.findViewById(R.id.hide_status_bar).setVisibility(View.GONE);
		}
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// Passing null keeps the default tabTitles.
		pagerAdapter = new TabPagerAdapter(null);
		viewPager.setAdapter(pagerAdapter);
		// setupWithViewPager creates one tab per adapter page, so the custom views below can only
		// be attached after this call.
		tabLayout.setupWithViewPager(viewPager);

		int tabCount = tabLayout.getTabCount();
		TextView tabView;
		for (int i = 0; i < tabCount; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tabView = pagerAdapter.getTabView(i);
			tab.setCustomView(tabView);
			// Tab 0 starts as the shown page, so it gets the activated 16sp style and becomes
			// selectedTab.
			if (i == 0) {
				selectedTab = tab;
				tabView.setActivated(true);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			} else {
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
	}

	private void initGroupIcon() {
        groupLogoView = (PublicIconView) rootView.findViewById(R.id.piv_group_logo);
        floatView= (ImageView) rootView.findViewById(R.id.float_view);
        setGroupIcon();
        floatView.setImageResource(R.anim.peak_meter_1);
    }

    /**
     * Public so other code can refresh the icon; it does nothing until initGroupIcon has set
     * groupLogoView.
     */
    public void setGroupIcon() {
        if (groupLogoView != null) {
            // Shown only when a user is logged in, has a group and the group object exists;
            // otherwise GONE, so it takes no space.
            if ((SuperPowerApplication.currentUser != null) && SuperPowerApplication.currentUser.isHave_group() && SuperPowerApplication.currentUser.getGroup() != null) {
                groupLogoView.setVisibility(View.VISIBLE);
                final GroupInfo group = SuperPowerApplication.currentUser.getGroup();
                ImageLoader2.showAsBitmap(getContext(), group.getLogo(), groupLogoView.getIconView());
                ImageLoader2.showWithNoPlaceHolder(getContext(), group.getSupercript(), groupLogoView.getSubscriptView());
                groupLogoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!NetworkUtils.dataConnected(getContext())) {
                            ToastUtils.showShortToast(getContext(),R.string.no_network);
                        } else {
                            Intent intent = new Intent();
                            // The group is wrapped in GroupInfo2 for the extra, "entrance" marks
                            // the top-left icon as the way in, and StatService counts each such
                            // click.
                            GroupInfo2 groupInfo = new GroupInfo2(group);
                            intent.putExtra("group_info", groupInfo);
                            intent.putExtra("entrance", "fromHomeLeftTop");
                            ActivityTransitions.launchOtherActivitysWithData(getActivity(), NewGroupPageActivity.class, intent, v, "other_group_element");
                            StatService.onEvent(getContext(), "count_of_top_left_group", "首页左上角社团点击次数", 1);
                        }
						
                    }
                });

            } else {
                groupLogoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so changes to the current user's group show up when the page
        // returns.
        setGroupIcon();
    }

	/**
	 * Switches the pager to the page whose title equals type; an empty or unknown type changes
	 * nothing, and viewPager must already be set by initTabs.
	 */
	public void selectType(String type) {
		if (!TextUtils.isEmpty(type)) {
			int length = tabTitles.length;
			for (int i = 0; i < length; i++) {
				if (type.equals(tabTitles[i])) {
					viewPager.setCurrentItem(i);
				}
			}
		}

	}

	/**
	 * Caches one fragment per title so a tab's click handler can reach its CommonListFragment.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		Fragment[] fragments;

		public TabPagerAdapter(String[] tabs) {
			super(getChildFragmentManager());
			if (tabs != null) {
				tabTitles = tabs;
			}
			fragments = new Fragment[tabTitles.length];
		}


		@Override
		public Fragment getItem(int position) {
            // Creates each page's CommonListFragment on first request, with its title as the
            // "type" argument.
            Fragment fragment = fragments[position];
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("type",tabTitles[position]);
                fragment = new CommonListFragment();
                fragment.setArguments(bundle);
                fragments[position] = fragment;
            }
            return fragment;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager can hand back a fragment restored from saved state without
			// calling getItem, so the cache is updated with the instance actually shown.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments[position] = f;
			return f;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		public TextView getTabView(final int position) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_simple_tab, null);
			TextView tv = (TextView) view;
			tv.setText(tabTitles[position]);
			// Tapping a tab's title scrolls that page's list to the top through toTop and then
			// switches to it, so tapping the current tab acts as scroll-to-top.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonListFragment fragment = (CommonListFragment) pagerAdapter.getItem(position);
					fragment.toTop();
					viewPager.setCurrentItem(position);
				}
			});

			return (TextView) view;
		}
	}


}
