/*
 * Shows a home feed as a RecyclerView of content items, with a header that holds a looping image
 * banner with position dots and links to group ranking screens. The view is inflated once; the
 * first time, initViews wires up the widgets and reloadData resets the banner state and calls
 * requestData. requestData either parses cached JSON or fetches a signed URL, and handleResponse
 * appends the items, builds the banner on the first load and stores the next paging cursor in
 * lastId. Pull-to-refresh resets the cursor and the list before reloading, while load-more reuses
 * the current cursor. A Timer posts to scrollHandler every three seconds to advance the banner,
 * and touching the banner pauses and resumes that timer.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.HomeRecommendResult;
import com.torbero.sp.entity.ScrollInfo;
import com.torbero.sp.views.MyViewPager;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.GroupPageActivity;
import com.torbero.superpower.GroupRankActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.MoreGroupActivity;
import com.torbero.superpower.MoreRecActivitiesActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ContentListAdapter;
import unnamed.StorageUtils;
import unnamed.NetworkHelper;
import com.bumptech.glide.Glide;
import unnamed.LoadMoreAdapter2;
import unnamed.NetworkUtils;
import unnamed.RecommendParser;
import unnamed.EmptyApiCallback;
import unnamed.DividerSpacingDecoration;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * Registered with ContentListAdapter as its load-more listener, so the adapter calls onLoadMore
 * when it wants the next page.
 */
public class RecommendFragment3 extends BaseFragment implements LoadMoreAdapter2.LoadMoreListener{

    private Activity activity;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View headerView;


    private BannerAdapter bannerAdapter;

    private List<ScrollInfo> scrollInfos;

    private MyViewPager bannerPager;

    private List<ImageView> bannerViews;

    private TextView welcomeText;
    private TextView activeText;
    private TextView goodText;

    private Timer autoScrollTimer;

    /**
     * Index into scrollInfos of the banner on screen; ViewPagerChangeListener sets it by reducing
     * the pager position modulo the banner count, and the tap handler reads it.
     */
    private int currentBannerIndex;


    /**
     * Taken from the response's "have_next" and passed to the adapter with the list.
     */
    private boolean hasNextPage;

    private ContentListAdapter contentAdapter;

    /**
     * Paging cursor sent as last_id; "0" marks the first page, which decides whether the response
     * is cached, whether the banner is built and whether the loading dialog shows.
     */
    private String lastId = "0";
    private List<Content> contents = new ArrayList<>();

    /**
     * Set by reloadData and cleared after the first successful handleResponse, so the banner is
     * built at most once per reload.
     */
    private boolean firstLoad = false;

    private ViewGroup dotsLayout;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment; timer ticks from the Timer thread are routed here before they touch the pager.
     */
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances only when there are at least two banners. With three banners and current
            // item 5, it moves to item 6, which the adapter maps to view 6 % 3 = 0.
            if (scrollInfos != null && scrollInfos.size() > 1) {
                int index = bannerPager.getCurrentItem() + 1;
                bannerPager.setCurrentItem(index, true);
            }
        }
    };
    /**
     * The stored activity is the Context used for every inflation, Intent and network call below.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so widgets and data survive. On later calls it
        // is detached from its old parent first, because a view cannot be added to a new container
        // while it still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
            initViews();
            reloadData();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {

        // Inflated with no parent; the adapter shows it as the list header.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_recommend_header,null);

        welcomeText = (TextView) headerView.findViewById(R.id.group_welcome);
        activeText = (TextView) headerView.findViewById(R.id.group_active);
        goodText = (TextView) headerView.findViewById(R.id.group_good);

        LinearLayout pagerLayout = (LinearLayout) headerView.findViewById(R.id.view_pager_content);
        dotsLayout = (ViewGroup) headerView.findViewById(R.id.layout_dots);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner area is screen-width wide and 7/15 as tall, e.g. 1080 px wide gives 1080 * 7
        // / 15 = 504 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dm.widthPixels, dm.widthPixels * 7 / 15
        );
        pagerLayout.setLayoutParams(params);
        bannerPager = new MyViewPager(activity);
        pagerLayout.addView(bannerPager);

        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        bannerPager.addOnPageChangeListener(new ViewPagerChangeListener());
        bannerAdapter = new BannerAdapter();

        // rootView must already be inflated here, which onCreateView guarantees by calling
        // initViews right after inflating.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                            android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity,1,5));
        contentAdapter = new ContentListAdapter(activity);
        recyclerView.setAdapter(contentAdapter);
        contentAdapter.addHeaderView(headerView);
        contentAdapter.setOnLoadMoreListener(this);

        initListeners();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh list is used and the cursor returns to the first page, so reloadData
                // replaces the feed instead of appending to it.
                lastId = "0";
                contents = new ArrayList<>();
                reloadData();
            }
        });

        bannerPager.setOnSingleTouchListener(new com.torbero.sp.views.MyViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // Opens the screen for the banner under currentBannerIndex. A non-zero
                // android_type overrides type, e.g. type 3 with android_type 0 gives 3, and with
                // android_type 6 gives 6.
                if (scrollInfos.size() != 0) {
                    ScrollInfo scroll_info = scrollInfos.get(currentBannerIndex);
                    int type;
                    if (scroll_info.getAndroid_type()==0) {
                        type =  (scroll_info.getType());
                    }else {
                        type =  (scroll_info.getAndroid_type());
                    }
                    StatService.onEvent(activity,"count_of_banner","eventLabel",1);
                    Intent intent = new Intent();
                    // The stats event above is sent for every tap, but a type not listed here
                    // starts nothing. Type 6 opens the detail screen with type 2, and types 11 to
                    // 14 open it with type 1.
                    switch (type) {
                    case 1:
                        intent.setClass(activity, GroupPageActivity.class);
                        intent.putExtra("group_id", scroll_info.getId());
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(activity, MagazineBrowseActivity.class);
                        intent.putExtra("id", scroll_info.getId());
                        startActivity(intent);
                        break;
                    case 3:
                        // For this type the id holds a URL; URLs containing either host open
                        // WebPageActivity and all others open WebPageNoneJsActivity.
                        if (scroll_info.getId().contains("appsite.example")
                                || scroll_info.getId().contains("makerstudio.example")) {
                            intent = new Intent(activity, WebPageActivity.class);
                        } else {
                            intent = new Intent(activity,
                                    WebPageNoneJsActivity.class);
                        }
                        intent.putExtra("url", scroll_info.getId());
                        startActivity(intent);
                        break;
                    // The break sits inside the if, so when offline control falls through to the
                    // toast below instead of opening the profile.
                    case 5:
                        if (NetworkUtils.dataConnected(activity)) {
                            intent.setClass(activity, PersonalActivity.class);
                            CurrentUser user = new CurrentUser();
                            user.setuId(scroll_info.getId());
                            intent.putExtra("user_flag", user);
                            intent.putExtra("start_no_sransition", true);
                            startActivity(intent);
                            break;
                        }
                        ToastUtils.showShortToast(activity, R.string.no_network);
                        break;
                    case 6:
                        intent.setClass(activity, ContentOrJournalDetailActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("id", scroll_info.getId());
                        startActivity(intent);
                        break;
                    case 7:
                        intent.setClass(activity, MoreRecActivitiesActivity.class);
                        intent.putExtra("title", "超能活动");
                        startActivity(intent);
                        break;
                    case 11:
                        intent.setClass(activity, ContentOrJournalDetailActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("id", scroll_info.getId());
                        startActivity(intent);
                        break;
				    case 12:
				    case 13:
				    case 14:
						intent.setClass(activity,
								ContentOrJournalDetailActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("id", scroll_info.getId());
						startActivity(intent);
						break;
					}
				}
            }
        });

        // Pauses auto-scroll while a finger is down or moving and restarts it on release. It then
        // asks the grandparent not to intercept, so the vertical list and refresh layout do not
        // take horizontal swipes. Returning false lets the pager still handle the event itself.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopAutoScroll();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    startAutoScroll();
                }
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Each of the three ranking labels opens GroupRankActivity with its own type string ("3",
        // "4", "2") and title.
        welcomeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, GroupRankActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("title", "人气社团");
                activity.startActivity(intent);
            }
        });

        activeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, GroupRankActivity.class);
                intent.putExtra("type", "4");
                intent.putExtra("title", "活跃社团");
                activity.startActivity(intent);
            }
        });


        goodText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, GroupRankActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("title", "优质社团");
                activity.startActivity(intent);
            }
        });

        headerView.findViewById(R.id.tv_more_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, MoreGroupActivity.class));
                StatService.onEvent(activity,"count_of_more_group","更多社团点击",1);
            }
        });
    }

    private void reloadData() {

        // Marks a first load and gives the banner fresh, empty lists. showBanners fills these
        // lists, and the adapter and change listener read them from the fields.
        firstLoad = true;
        currentBannerIndex = 0;
        scrollInfos = new ArrayList<>();
        bannerViews = new ArrayList<>();
        requestData();
    }

    private void requestData() {
        // The cache is used only when offline and nothing is shown yet; it holds the last
        // first-page response. The toast and spinner stop still happen whether or not the cache
        // parses. Offline with items already shown falls through to the network branch.
        if (!NetworkUtils.dataConnected(activity) && contents.isEmpty()) {
            String json = StorageUtils.getDataFromDisk("plaza_cache.json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    handleResponse(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils.showShortToast(activity, R.string.no_network);
            refreshLayout.setRefreshing(false);
        } else {
            // The query is built in order and the sign is computed over the whole URL so far, so
            // it covers Luid, last_id and scoll_type; the sign is appended last.
            StringBuilder builder = new StringBuilder();
            builder.append(ApiConfig.RECOMMEND_LIST_URL);
            if (SuperPowerApplication.currentUser != null) {
                builder.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            builder.append("&last_id=").append(lastId);
            builder.append("&scoll_type=").append("7");
            try {
                String sign = UrlUtils.processEncodeUrl(builder.toString());
                builder.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The blocking dialog appears only for a first-page load that was not started by
            // pull-to-refresh, which has its own spinner.
            if(!refreshLayout.isRefreshing() && lastId.equals("0")){
                showDialog(activity);
            }
            NetworkHelper.get(activity, builder.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 is handled. Only the first page is cached, so the offline
                    // fallback always shows page one.
                    if (1 == flag) {
                        if (lastId.equals("0")) {
                            StorageUtils.cacheResult("plaza_cache.json", result.toString());
                        }
                        handleResponse(result);

                    }
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    refreshLayout.setRefreshing(false);
                    contentAdapter.setLoading(false);
                }
            });
        }
    }

    private void handleResponse(JSONObject result) {
        // The flag is checked again here because the cached JSON reaches this method without going
        // through onSuccessed. Items are appended to contents, so later pages add to earlier ones.
        if ("1".equals(result.optString("flag"))) {
            HomeRecommendResult homeRecommendResult = RecommendParser.parseRecommendContent(result);
            hasNextPage = result.optBoolean("have_next");
            contents.addAll(homeRecommendResult.getList_content());
            contentAdapter.setDatas(contents,hasNextPage);
            // Must run before lastId is overwritten below, because showBanners builds the banner
            // only while lastId is still "0".
            if(firstLoad) {
                showBanners(homeRecommendResult);
                firstLoad = false;
            }
            lastId = result.optString("last_id");
        }
    }

    private void showBanners(HomeRecommendResult homeRecommendResult){
        if ("0".equals(lastId)) {
            // This local list shadows the field; each entry gets an ImageView and is also copied
            // into the field scrollInfos, so the two fields stay index-aligned.
            List<ScrollInfo> scrollInfos = homeRecommendResult.getScoll();
            if (scrollInfos != null && !scrollInfos.isEmpty()) {
                for (ScrollInfo info : scrollInfos) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The picture URL is stored as a view tag and read back for Glide; the tinted
                    // background shows until the image loads.
                    imageView.setTag(R.id.tag_first, info.getPic());
                    imageView.setBackgroundColor(Color.parseColor("#19000000"));
                    Glide.with(activity).load(imageView.getTag(R.id.tag_first).toString())
                            .dontAnimate().into(imageView);
                    bannerViews.add(imageView);
                    this.scrollInfos.add(info);
                }
                // The dots are built before the adapter is attached and auto-scroll started, so
                // dot 0 is already focused for page 0.
                buildDots();
                bannerPager.setAdapter(bannerAdapter);
                startAutoScroll();
            }
        }
    }

    /**
     * Fetches the next page with the current lastId and keeps contents, so the new items append.
     */
    @Override
    public void onLoadMore() {
        requestData();
    }

    @Override
    public void onDestroy() {
        // The timer thread would otherwise keep posting scroll messages after the fragment is
        // gone.
        stopAutoScroll();
        super.onDestroy();
    }

    /**
     * Reuses the fixed list of banner ImageViews across an effectively endless page count.
     * Position p shows view p % size, e.g. with three banners position 7 shows view 1. destroyItem
     * does nothing, so pages stay attached until instantiateItem moves them.
     */
    class BannerAdapter extends PagerAdapter {

        // Practically endless so the banner keeps looping
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            // Returns null when there are no banners yet.
            if (null != bannerViews && bannerViews.size() != 0) {
                view = bannerViews.get(position % bannerViews.size());
                // A view reused for another position may still be attached there, so it is removed
                // from its current parent before being added.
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
            }
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object arg2) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it when the
            // data set is reported as changed.
            return POSITION_NONE;
        }
    }

    public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Maps the endless position back to a banner, e.g. position 8 with three banners gives
         * index 2, which becomes currentBannerIndex and the focused dot.
         */
        @Override
        public void onPageSelected(int position) {
            if (scrollInfos.size() != 0) {
                int current_index = position % scrollInfos.size();
                currentBannerIndex = current_index;
                highlightDot(current_index);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Every scroll state change asks the pager's parent not to intercept touches, keeping
            // the swipe with the banner.
            bannerPager.getParent().requestDisallowInterceptTouchEvent(
                    true);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    }
    /**
     * Resets every dot to normal and then focuses one; an index with no child gives null from
     * getChildAt and is skipped.
     */
    private void highlightDot(int position) {

        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            View dot = dotsLayout.getChildAt(i);
            if(dot != null){
                dot.setBackgroundResource(R.drawable.dot_normal);
            }

        }
        View dot = dotsLayout.getChildAt(position);
        if (dot != null) {
            dot.setBackgroundResource(R.drawable.dot_focused);
        }
    }

    /**
     * One dot per banner view with a 6 px left margin. It is only called after at least one banner
     * was added, so child 0 exists for the focus line.
     */
    private void buildDots() {

        dotsLayout.removeAllViews();

        for (int i = 0; i < bannerViews.size(); i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 6;
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.drawable.dot_normal);
            dotsLayout.addView(dot);
        }
        dotsLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
    }
    /**
     * Pending scroll messages are removed so that no step happens after the pause. The timer is
     * nulled because a cancelled Timer cannot be scheduled again, and startAutoScroll needs null
     * to create a new one.
     */
    private void stopAutoScroll() {
        if (autoScrollTimer != null) {
                scrollHandler.removeMessages(0);
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * The null check prevents a second timer when start is called twice, e.g. on release after a
     * tap without a down-triggered stop. The first tick comes after 3000 ms and then every 3000
     * ms, on the Timer's thread, so it only sends a message.
     */
    private void startAutoScroll() {
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    scrollHandler.sendEmptyMessage(0);
                }
            }, 3000, 3000);
        }
    }
}
