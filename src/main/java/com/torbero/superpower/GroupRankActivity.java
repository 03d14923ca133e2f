/*
 * Shows a two-page ranking screen: a ViewPager holds a current-week and a last-week ranking
 * fragment, and both get the same "type" string read from the launching Intent or saved state. Two
 * tab labels and the pager stay in step both ways. Tapping a label sets the pager's page, and the
 * page-change listener restyles the labels to mark the selected page. The pager's adapter is
 * attached shortly after the fragments and listeners are built. A dialog built on first use shows
 * the dialog_explain_rank layout.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.base.BaseFragmentActivity;
import com.torbero.sp.fragment.LastWeekRankFragment;
import com.torbero.sp.fragment.WeekRankFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtils;

public class GroupRankActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    /**
     * Rank category passed to both fragments as their "type" argument and returned by getType;
     * null if the launching Intent has no such extra.
     */
    private String type;

    private Dialog explainDialog;

    private List<BaseFragment> fragments;
    private WeekRankFragment weekFragment;
    private LastWeekRankFragment lastWeekFragment;

    private FragmentAdapter adapter;

    private TextView currentWeekView;
    private TextView lastWeekView;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Both branches of onCreate overwrite this with the Intent's "title" extra.
     */
    private String title = "社团前20";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving type and title lets onCreate and onRestoreInstanceState read them back after the
        // activity is recreated.
        outState.putString("type", type);
        outState.putString("title",title);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate on recreation, so these reads come after initViews has already used
        // type and title.
        super.onRestoreInstanceState(savedInstanceState);
        type = savedInstanceState.getString("type");
        title = savedInstanceState.getString("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_week_rank);

        // A null bundle means a fresh launch, so values come from the Intent. Otherwise type comes
        // from the saved bundle, while title is still read from the Intent, which the system keeps
        // across recreation.
        if (savedInstanceState == null) {
            type = getIntent().getStringExtra("type");
            title = getIntent().getStringExtra("title");
        } else {
            type = savedInstanceState.getString("type");
            title = getIntent().getStringExtra("title");
        }

        // initViews must run first, because init_listener attaches click listeners to the views it
        // looks up.
        initViews();
        init_listener();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        backButton = (ImageView) findViewById(R.id.bt_back);

        currentWeekView = (TextView) findViewById(R.id.current_week);
        lastWeekView = (TextView) findViewById(R.id.last_week);
        viewPager = (ViewPager) findViewById(R.id.fragment_container);

        // Each fragment gets its own arguments Bundle carrying the same type.
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", type);
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", type);

        weekFragment = new WeekRankFragment();
        weekFragment.setArguments(bundle1);
        lastWeekFragment = new LastWeekRankFragment();
        lastWeekFragment.setArguments(bundle2);

        // List order fixes the page indices: 0 is the current week and 1 is last week, matching
        // the click handler and onPageSelected.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(weekFragment);
        fragments.add(lastWeekFragment);

        adapter = new FragmentAdapter(getSupportFragmentManager());

        // The adapter, first page and page margin are applied 20 ms later on the main thread.
        // Until then the pager has no adapter and shows no pages.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
                // The gap between pages comes from ScreenUtils.dip2px applied to 4.0.
                int pageMargin = ScreenUtils.dip2px(SuperPowerApplication.getInstance(), 4.0F);
                viewPager.setPageMargin(pageMargin);
            }
        },20);


        // Any position other than 0 is treated as the last-week page, so this styling covers
        // exactly two pages.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onPageSelected(int position) {
                if (position == 0) {
                    currentWeekView.setBackgroundResource(R.drawable.shape_rank_week);
                    currentWeekView.setTextColor(Color.parseColor("#ff2d40"));
                    // Passing 0 removes the background drawable from the unselected label.
                    lastWeekView.setBackgroundResource(0);
                    lastWeekView.setTextColor(Color.parseColor("#78ffffff"));
                } else {
                    lastWeekView.setBackgroundResource(R.drawable.shape_rank_week);
                    lastWeekView.setTextColor(Color.parseColor("#ff2d40"));
                    currentWeekView.setBackgroundResource(0);
                    currentWeekView.setTextColor(Color.parseColor("#78ffffff"));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * All four clickable views share one listener, which dispatches on view id.
     */
    public void init_listener() {
        currentWeekView.setOnClickListener(clickListener);
        lastWeekView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_explain).setOnClickListener(clickListener);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Tab labels only change the pager's page; restyling them is left to the page-change listener.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.tv_explain:
                    showExplainDialog();
                    break;
                case R.id.current_week:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.last_week:
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the dialog once and reuses it on later taps; its tv_ensure view dismisses it.
     */
    protected void showExplainDialog() {
        if (explainDialog == null) {
            explainDialog = new Dialog(this, R.style.MyDialogStyle);

            View view = View.inflate(this, R.layout.dialog_explain_rank, null);
            explainDialog.setContentView(view);

            view.findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    explainDialog.dismiss();
                }
            });
        }

        explainDialog.show();
    }


    public String getType() {
        return type;
    }

    /**
     * Serves the prebuilt fragments from the list instead of creating new ones, so getItem returns
     * the same instance for a position each time. The count is the list size, which is two.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("test","子fragment:"+position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
