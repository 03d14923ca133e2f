/*
 * Shows the home recommendation list, paged by a server cursor, under an auto-rotating banner
 * header. Creating the view runs initViews, initListeners and resetAndLoad in that order;
 * requestData either reads the cached first page when offline or sends a signed Volley request,
 * and handleResult builds the banner once per reset and appends list modules. The list footer
 * becoming visible requests the next page, with canLoadMore allowing one request at a time. A
 * Timer posts to bannerHandler every three seconds to advance the banner; touches and onPause stop
 * it, lifting a finger and onResume restart it. The banner adapter reports Integer.MAX_VALUE pages
 * and maps each position onto the banner views by modulo.
 */
package com.torbero.sp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.HomeRecommendResult;
import com.torbero.sp.entity.RecommendModule;
import com.torbero.sp.entity.ScrollInfo;
import com.torbero.sp.views.MySwipeRefreshLayout;
import com.torbero.sp.views.MyViewPager;
import com.torbero.superpower.GroupPageActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiConfig;
import unnamed.StorageUtils;
import unnamed.FooterAdapter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import unnamed.UrlUtils;

public class RecommendFragment2 extends BaseFragment implements FooterAdapter.FooterVisibleListener {


    private View rootView;

    private Activity activity;

    private Gson jsonParser;

    private MySwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    private MyViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;

    private View headerView;

    /**
     * Sent as the limit parameter of every page request.
     */
    private static final int PAGE_SIZE = 5;
    private ViewGroup dotsLayout;
    private List<ImageView> bannerViews;

    private List<RecommendModule> modules;
    private FooterAdapter listAdapter;

    private List<ScrollInfo> scrollInfos;

    /**
     * True after each reset: the first handled result builds the banner, and the first request
     * shows no progress dialog.
     */
    private boolean firstLoad;
    /**
     * Cleared before a footer-triggered request and set again by the offline path and by both
     * Volley callbacks, so only one load runs at a time.
     */
    private boolean canLoadMore = true;

    private boolean haveNext;
    /**
     * "0" means the first page; later values come from the server's last_id.
     */
    private String lastId = "0";

    /**
     * Index into scrollInfos of the banner on screen, kept in range by ViewPagerChangeListener and
     * read when the banner is tapped.
     */
    private int currentBannerIndex;

    private Timer bannerTimer;

    // 每次定时器触发时把轮播图切到下一页
    @SuppressLint("HandlerLeak")
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built on the main thread, so this runs there even though the Timer
            // thread sends the message. One banner never advances; otherwise the pager moves one
            // page forward with smooth scrolling.
            if (scrollInfos != null && scrollInfos.size() > 1) {
                int index = bannerPager.getCurrentItem() + 1;
                bannerPager.setCurrentItem(index, true);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse rule as any cached root view: it must be detached from a previous parent
        // before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_recommend, container, false);
            // Inflated without a parent because the list adds it as a header.
            headerView = inflater.inflate(R.layout.view_home_recommend_header, null);
            initData();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Order matters: listeners need bannerPager and swipeRefreshLayout from initViews, and loading
     * needs listAdapter and bannerAdapter.
     */
    private void initData() {
        jsonParser = new Gson();
        initViews();
        initListeners();
        resetAndLoad();

    }

    private void initViews() {
        swipeRefreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swf_rec_list);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        listView = (ListView) rootView.findViewById(R.id.list_rec);

        //add headerView
        LinearLayout pagerLayout = (LinearLayout) headerView.findViewById(R.id.view_pager_content);
        dotsLayout = (ViewGroup) headerView.findViewById(R.id.layout_dots);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner is full screen width and 7/15 as tall, e.g. 1080 px wide gives 1080 * 7 / 15
        // = 504 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 7 / 15);
        pagerLayout.setLayoutParams(params);
        bannerPager = new MyViewPager(activity);
        pagerLayout.addView(bannerPager);
        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bannerPager.addOnPageChangeListener(new ViewPagerChangeListener());
        // The adapter is set on the pager only in setupBanner, once banner views exist.
        bannerAdapter = new BannerPagerAdapter();

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);

        listAdapter = new FooterAdapter(activity);
        listAdapter.setFooterVisibleListener(this);
        listView.setAdapter(listAdapter);

    }

    private void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (NetworkUtils.dataConnected(activity)) {
                    // A pull to refresh restarts from the first page; resetAndLoad then rebuilds
                    // the banner and the accumulated list.
                    lastId = "0";
                    haveNext = false;
                    resetAndLoad();
                } else {
                    // Offline, the spinner is stopped at once and nothing is reset.
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showShortToast(SuperPowerApplication.getInstance(), R.string.no_network);
                }
            }
        });

        bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // Types 1 and 2 treat the id as a group or magazine id, type 3 as a link; other
                // types do nothing.
                if (scrollInfos.size() != 0) {
                    ScrollInfo scroll_info = scrollInfos.get(currentBannerIndex);
                    int type = scroll_info.getType();
                    Intent intent = new Intent();
                    switch (type) {
                        case 1://跳转偶像详情页
                            intent.setClass(activity, GroupPageActivity.class);
                            intent.putExtra("group_id", scroll_info.getId());
                            startActivity(intent);
                            break;
                        case 2://跳转到漫画
                            intent.setClass(activity, MagazineBrowseActivity.class);
                            intent.putExtra("id", scroll_info.getId());
                            startActivity(intent);
                            StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
                            break;
                        case 3://跳转到外链网页
                            // A type-3 link that UrlUtils recognises opens the magazine viewer
                            // with the number taken from the link. Any other link opens in one of
                            // two web screens, chosen by substrings of the link.
                            if (UrlUtils.ifGotoMagzine(scroll_info.getId())) {
                                intent.setClass(activity, MagazineBrowseActivity.class);
                                intent.putExtra("id", UrlUtils.getNumFromUrl(scroll_info.getId()));
                            } else {
                                if (scroll_info.getId().contains("examplebrand") || scroll_info.getId().contains("examplestudio")) {
                                    intent = new Intent(activity, WebPageActivity.class);
                                } else {
                                    intent = new Intent(activity, WebPageNoneJsActivity.class);
                                }
                                intent.putExtra("url", scroll_info.getId());
                            }
                            startActivity(intent);
                            break;
                    }
                }
            }
        });

        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Autoplay pauses while a finger is down or moving and resumes when it lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopBannerTimer();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    startBannerTimer();
                }
                // requestDisallowInterceptTouchEvent travels up the parent chain, so enclosing
                // views stop stealing horizontal swipes; returning false still lets the pager
                // handle the touch.
                v.getParent()
                        .getParent()
                        .requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * New empty lists drop the old banner and modules; scrollInfos is empty until a result
     * arrives, so the handler does not advance meanwhile.
     */
    private void resetAndLoad() {
        firstLoad = true;
        currentBannerIndex = 0;
        scrollInfos = new ArrayList<>();
        bannerViews = new ArrayList<>();
        modules = new ArrayList<>();
        requestData();
    }

    private void requestData() {
        // Offline, only a first-page load falls back to the cached JSON, with have_next forced
        // false so it does not ask for more pages. canLoadMore is reset so the footer can try
        // again later.
        if (!NetworkUtils.dataConnected(activity)) {
            if (lastId.equals("0")) {
                String json = StorageUtils.getDataFromDisk("homepage_rec.json");
                HomeRecommendResult homeRecommendResult = jsonParser.fromJson(json, HomeRecommendResult.class);
                if (homeRecommendResult != null && 1 == homeRecommendResult.getFlag()) {
                    homeRecommendResult.setHave_next(false);
                    handleResult(homeRecommendResult);
                }
            }
            ToastUtils.showShortToast(activity, R.string.no_network);
            canLoadMore = true;
            return;
        }
        // The first load after a reset shows no dialog; later pages do.
        if (!firstLoad)
            showDialog(activity);
        StringBuilder sb = new StringBuilder();
        // The sign is computed over the whole URL built so far, so it must be appended last, e.g.
        // base&limit=5&last_id=0&sign=…; if encoding fails the request goes without it.
        sb.append(ApiConfig.HOME_RECOMMEND_URL);
        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
        }
        sb.append("&limit=").append(PAGE_SIZE);
        sb.append("&last_id=").append(lastId);
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new StringRequest(sb.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                // Both callbacks dismiss the dialog, stop the refresh spinner and reopen loading.
                dissMissDialog();
                swipeRefreshLayout.setRefreshing(false);
                canLoadMore = true;
                if (!TextUtils.isEmpty(json)) {
                    // Only the first page is cached; it is the one read back when offline.
                    if (lastId.equals("0")) {
                        StorageUtils.cacheResult("homepage_rec.json", json);
                    }
                    HomeRecommendResult homeRecommendResult = jsonParser.fromJson(json, HomeRecommendResult.class);
                    // Only a parsed result whose flag is 1 is used.
                    if (homeRecommendResult != null && 1 == homeRecommendResult.getFlag()) {
                        handleResult(homeRecommendResult);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissMissDialog();
                swipeRefreshLayout.setRefreshing(false);
                canLoadMore = true;
            }
        });

        SuperPowerApplication.getInstance().requestQueue.add(request);
    }

    private void handleResult(HomeRecommendResult homeRecommendResult) {
        // Later pages after the first only append to the list.
        if (firstLoad) {
            setupBanner(homeRecommendResult);
            firstLoad = false;
        }

        // The server's cursor and has-more flag drive the next request and the adapter.
        lastId = homeRecommendResult.getLast_id();
        haveNext = homeRecommendResult.isHave_next();

        List<RecommendModule> modules = homeRecommendResult.getList();
        if (modules != null) {
            // The adapter always receives the whole accumulated list.
            this.modules.addAll(modules);
            listAdapter.setData(this.modules, haveNext);
        }
    }

    private void setupBanner(HomeRecommendResult homeRecommendResult) {
        List<ScrollInfo> scrollInfos = homeRecommendResult.getScoll();
        if (scrollInfos != null && !scrollInfos.isEmpty()) {
            // The pager holds three pages at once and a view stands in one place only, so two
            // banners get a second view each: view p % 4 shows banner p % 2.
            for (int pass = 0; pass < (scrollInfos.size() == 2 ? 2 : 1); pass++) {
                for (ScrollInfo info : scrollInfos) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The picture address is kept as a tag and loaded from it by Glide; the
                    // translucent background shows until the image arrives.
                    imageView.setTag(R.id.tag_first, info.getPic());
                    imageView.setBackgroundColor(Color.parseColor("#19000000"));
                    Glide.with(activity).load(imageView.getTag(R.id.tag_first).toString()).dontAnimate().into(imageView);
                    bannerViews.add(imageView);
                    // scrollInfos gets each banner once, so dots and tap lookups count real
                    // banners: with two banners there are four views, and page 5 shows view 1 and
                    // banner 5 % 2 = 1.
                    if (pass == 0) {
                        this.scrollInfos.add(info);
                    }
                }
            }

            // initDots reads scrollInfos, so it runs after the loop; the adapter is set only once
            // views exist.
            initDots();
            bannerPager.setAdapter(bannerAdapter);
            startBannerTimer();
        }
    }

    private void stopBannerTimer() {
        if (bannerTimer != null) {
            // Drops an advance already queued, then discards the timer; a cancelled Timer cannot
            // be scheduled again, so start builds a new one.
            bannerHandler.removeMessages(0);
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    private void startBannerTimer() {
        if (bannerTimer == null) {
            // The null check keeps a single timer; it first fires after 3000 ms, then every 3000
            // ms, and only posts to the handler because it runs off the main thread.
            bannerTimer = new Timer();
            bannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    bannerHandler.sendEmptyMessage(0);
                }
            }, 3000, 3000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts autoplay only when banner data is present.
        if (scrollInfos != null && !scrollInfos.isEmpty()) {
            startBannerTimer();
        }
    }

    @Override
    public void onPause() {
        stopBannerTimer();
        super.onPause();
    }

    @Override
    public void onFooterVisible() {
        if (canLoadMore) {
            // Cleared before requesting so repeated footer callbacks during the load are ignored.
            canLoadMore = false;
            requestData();
        }
    }

    private void updateDots(int position) {
        // Unfocuses every dot, then focuses the one at position; getChildAt returns null out of
        // range, hence the checks.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            View dot = dotsLayout.getChildAt(i);
            if (dot != null) {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
        }
        View dot = dotsLayout.getChildAt(position);
        if (dot != null) {
            dot.setBackgroundResource(R.drawable.dot_focused);
        }
    }

    private void initDots() {
        dotsLayout.removeAllViews();
        // One dot per real banner with a 6-pixel left margin; callers run this only when
        // scrollInfos is non-empty, so child 0 exists.
        for (int i = 0; i < scrollInfos.size(); i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 6;
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.drawable.dot_normal);
            dotsLayout.addView(dot);
        }
        dotsLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
    }

    class BannerPagerAdapter extends PagerAdapter {
        private BannerPagerAdapter() {}

        // 页数不设上限，实现无限循环轮播
        @Override
        public int getCount() {
            // The pager starts at item 0, so only forward swiping wraps around.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view;
            if (bannerViews != null && bannerViews.size() != 0) {
                // Position maps onto views by modulo, e.g. position 7 with three views uses view
                // 1. destroyItem removes nothing, so a reused view is detached from wherever it is
                // before being added.
                view = bannerViews.get(position % bannerViews.size());
                ViewParent vp = view.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(view);
                }
                try {
                    ((ViewPager) container).addView(view, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no banner views the page object is null.
                view = null;
            }
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {}

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page be rebuilt on a data change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {}

        @Override
        public void finishUpdate(View container) {}
    }

    public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (scrollInfos.size() != 0) {
                // Pager positions map onto real banners by modulo, e.g. position 7 with three
                // banners gives index 1.
                int current_index = position % scrollInfos.size();
                currentBannerIndex = current_index;
                updateDots(current_index);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Each scroll state change again asks the parent chain not to intercept touches.
            bannerPager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    }
}
