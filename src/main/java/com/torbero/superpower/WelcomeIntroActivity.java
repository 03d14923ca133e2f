/*
 * Runs the first-launch introduction: a full-screen ViewPager of four image pages, a row of four
 * indicator dots, and a horizontal scroll view of three empty image slots that shifts as the pages
 * move. Opening the screen stores two true flags in the "preferences_is_first" preferences.
 * Selecting a page updates the dots through selectDot and schedules a smooth scroll of the
 * background to a per-page target. Dragging nudges the background by small steps. The exit button
 * opens MainActivity only once the dot of the last page, index 3, is selected.
 */
package com.torbero.superpower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.views.CustomHorzationScrollView;

import unnamed.ScreenUtils;

public class WelcomeIntroActivity extends BaseNormalActivity {

    private SharedPreferences prefs;
    private ViewPager pager;
    /**
     * 查看页
     */
    private View[] pageViews;
    /**
     * 页面选择下点switcher
     */
    private ImageView[] dots;
    private int currentPosition = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int offset = 0;
    private LinearLayout dotsContainer;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Scroll target for scrollRunnable, chosen per page in onPageSelected.
     */
    private int targetScrollX;
    private CustomHorzationScrollView scrollView;
    private Handler handler;
    /**
     * Index of the dot currently shown disabled, which marks the selected page; the exit button
     * checks it.
     */
    private int selectedDot;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome_intro);
        prefs = getSharedPreferences("preferences_is_first", Context.MODE_PRIVATE);
        // Both flags are written as true each time the intro opens, each with its own commit.
        prefs.edit().putBoolean("is_new_user", true).commit();
        prefs.edit().putBoolean("show_rec_attention", true).commit();
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // Each background slot is half a screen wide and full height, so the three slots add up to
        // 1.5 screen widths.
        itemParams.width = screenWidth / 2;
        itemParams.height = screenHeight;
        initPages();
        findViewById(R.id.bt_exit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the fourth page, index 3, lets the user leave; clicks on earlier pages do
                // nothing.
                if (3 == selectedDot) {
                    Intent intent_main = new Intent();
                    intent_main.setClass(WelcomeIntroActivity.this, MainActivity.class);
                    finish();
                    startActivity(intent_main);
                }
            }
        });
        // initDots must run after initPages, because it sizes the dots array from pageViews.
        initDots();
        pager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                selectDot(position);
                // Targets step by a sixth of the screen width per page; on a 1080-pixel-wide
                // screen, pages 0 to 3 scroll to 0, 180, 360 and 540.
                if (position == 0) {
                    targetScrollX = 0;
                } else if (1 == position) {
                    targetScrollX = screenWidth / 6;
                } else if (2 == position) {
                    targetScrollX = screenWidth / 3;
                } else {
                    targetScrollX = screenWidth / 2;
                }
                // Each selection posts the same runnable after 200 ms, and it reads targetScrollX
                // only when it fires, so the latest selected page decides where the scroll ends.
                handler.postDelayed(scrollRunnable, 200);
            }

            // Last drag progress as a whole percent, compared with the new value to find the drag
            // direction.
            private int lastScrollPercent;

            @Override
            public void onPageScrolled(int position, final float positionOffset, int positionOffsetPixels) {
                // The step is positive when the percent grows and negative when it shrinks, at
                // about a ninth of the current percent. Example: offset 0.45 gives 45, then 45/3 =
                // 15, then 15/3 = 5 pixels.
                int nowD = (int) (positionOffset * 100);
                if (nowD != lastScrollPercent) {
                    int dy = 0;
                    if (nowD > lastScrollPercent) {
                        dy = (int) (positionOffset * 100 / 3);
                    } else {
                        dy = -(int) (positionOffset * 100 / 3);
                    }
                    lastScrollPercent = nowD;
                    final int temp = dy / 3;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.scrollBy(temp, 0);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dotsContainer = (LinearLayout) findViewById(R.id.ll_images_conent);
        // Three empty slots form the scrolling background; no image is set on them here.
        for (int i = 0; i < 3; ++i) {
            ImageView item = new ImageView(this);
            item.setLayoutParams(itemParams);
            dotsContainer.addView(item);
        }
        scrollView = (CustomHorzationScrollView) findViewById(R.id.horiz_scrollView);
        // handler and scrollView are assigned after the page listener is registered; the listener
        // only uses them when paging events arrive later.
        handler = new Handler();
    }

    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            scrollView.smoothScrollTo(targetScrollX, 0);
        }
    };

    private View createPageView(int imgResId) {
        ImageView item = new ImageView(this);
        item.setImageResource(imgResId);
        item.setScaleType(ScaleType.FIT_XY);
        return item;
    }

    private void initPages() {
        // Four fixed pages; getCount and the dot array take their size from this array.
        pageViews = new View[4];
        pageViews[0] = createPageView(R.drawable.welcome_intro_0);
        pageViews[1] = createPageView(R.drawable.welcome_intro_1);
        pageViews[2] = createPageView(R.drawable.welcome_intro_2);
        pageViews[3] = createPageView(R.drawable.welcome_intro_3);
        pager = (ViewPager) findViewById(R.id.viewpager);
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.length;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews[position]);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                currentPosition = position;
                ((ViewPager) container).addView(pageViews[position]);
                return pageViews[position];
            }

        };
        pager.setAdapter(mPagerAdapter);
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_dot_content);
        dots = new ImageView[pageViews.length];
        for (int i = 0; i < pageViews.length; i++) {
            // The dots come from the layout: ll_dot_content must hold at least four ImageView
            // children, in page order.
            ImageView imageview = (ImageView) ll.getChildAt(i);
            dots[i] = imageview;
            dots[i].setEnabled(true);
            dots[i].setTag(i);
        }
        selectedDot = 0;
        // A disabled dot marks the selected page, and page 0 starts selected.
        dots[selectedDot].setEnabled(false);
    }

    /**
     * 当滑动的时候设置对应的点可用状态 false状态
     */
    private void selectDot(int position) {
        // Out-of-range positions and the already selected dot are ignored; otherwise the new dot
        // is disabled and the old one re-enabled.
        if (position < 0 || (position > pageViews.length - 1) || selectedDot == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[selectedDot].setEnabled(true);
        selectedDot = position;
        return;
    }
}
