/*
 * Shows the home recommendation screen: a RecyclerView of category cards under a header that holds
 * an endlessly looping, auto-scrolling banner pager, group icons and up to four topic tiles. All
 * of it comes from one signed GET built in requestData. A flag-1 result is written to disk when
 * lastId is "0" and passed to bindData, which splits the JSON and fills the banner, icons, topics
 * and adapter. When there is no connection and contents is empty, the cached JSON is bound
 * instead. The banner state (scrollInfos, bannerViews, currentBannerIndex and bannerTimer) is
 * shared by the pager adapter, the page listener, the touch listeners and onResume/onPause.
 */
package com.torbero.sp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.torbero.sp.entity.RecContent;
import com.torbero.sp.entity.RecTopic;
import com.torbero.sp.entity.ScrollInfo;
import com.torbero.sp.views.MyViewPager;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.MainActivity;
import com.torbero.superpower.MoreGroupActivity;
import com.torbero.superpower.MoreRecActivitiesActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SearchActivity;
import com.torbero.superpower.SubjectListActity;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.ViewHolder;
import unnamed.ScreenUtils;
import unnamed.DividerSpacingDecoration;
import com.bumptech.glide.Glide;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.FileUtils;
import unnamed.ImageLoader2;
import unnamed.NavigationHelper;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

/**
 * Registered as a LoadMoreAdapter2 listener. onLoadMore only reissues requestData with the current
 * lastId.
 */
public class RecommendFragment extends BaseFragment implements LoadMoreAdapter2.LoadMoreListener {
    private Activity activity;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * "0" marks a first-page request. It gates the progress dialog and the disk cache write.
     * Pull-to-refresh and the timeout retry both set it back to "0".
     */
    private String lastId = "0";
    /**
     * The offline branch of requestData reads the disk cache only while this list is empty.
     * Pull-to-refresh swaps in a fresh empty list.
     */
    private List<Content> contents = new ArrayList<>();
    private boolean isRequesting = false;
    boolean isInitialized = false;
    /**
     * Holds each banner once, in server order. Its size sets the dot count, maps pager positions
     * to banners and decides whether the auto-scroll tick moves the pager.
     */
    private List<ScrollInfo> scrollInfos;// 滚动通知数据
    private View headerView;//头部整体视图
    private MyViewPager bannerPager;// 滚动通告ViewPager
    private ViewGroup dotsLayout;// 小圆点视图
    /**
     * Holds one view per banner, or two per banner when there are exactly two. instantiateItem
     * picks from it by position modulo its size.
     */
    private List<ImageView> bannerViews;// 需要展示的视图列表
    private boolean isBannerTouched;
    private Timer bannerTimer;// ViewPager自动滚动时使用的实例
    /**
     * Index into scrollInfos of the banner on screen. onPageSelected writes it and a single tap
     * reads it.
     */
    private int currentBannerIndex;// 当前ViewPager显示的item
    private BannerPagerAdapter bannerAdapter;
    private RecContentAdapter adapter;//rec内容adapter
    private View timeoutLayout;
    /**
     * Set by the first bindData, from either cache or network. After that, failed requests keep
     * the timeout layout hidden.
     */
    private boolean hasLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The root view outlives onDestroyView, so inflation, setup and the first load run once
        // per fragment instance. On later calls the view is removed from its old parent first,
        // because a View can have only one parent and re-adding it would throw.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_recommend, container, false);
            initViews();
            loadData();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        // Must run first. The adapter below receives headerView, and setListeners wires the banner
        // pager created here.
        initHeaderView();
        timeoutLayout = rootView.findViewById(R.id.lay_timeout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new
                DividerSpacingDecoration(activity, 1));
        // The adapter computes its card width from the screen width in its constructor.
        adapter = new RecContentAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        // Needs refreshLayout, bannerPager, headerView and timeoutLayout already looked up.
        setListeners();
    }

    private void initHeaderView() {
        // Inflated without a parent. The pager area gets explicit layout params below.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_recommend, null);
        LinearLayout pagerLayout = (LinearLayout) headerView.findViewById(R.id.view_pager_content);
        dotsLayout = (ViewGroup) headerView.findViewById(R.id.layout_dots);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 根据屏幕尺寸计算滚动通告控件的尺寸
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 3 / 5);
        // The banner area is screen-wide, with a height of three fifths of that width. For
        // example, 1080 px wide gives 1080 * 3 / 5 = 648 px tall.
        pagerLayout.setLayoutParams(params);
        // The pager is created in code and fills pagerLayout through MATCH_PARENT params.
        bannerPager = new MyViewPager(activity);
        pagerLayout.addView(bannerPager);
        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(
                ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.MATCH_PARENT));
        bannerPager.addOnPageChangeListener(new ViewPagerChangeListener());// 滚动监听
        // The adapter is created here but set on the pager only in bindBanners, once the banner
        // views exist.
        bannerAdapter = new BannerPagerAdapter();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from the first page. The new empty contents list lets the offline
                // branch read the cache again, and loadData replaces both banner lists before
                // requesting.
                lastId = "0";
                contents = new ArrayList<>();
                loadData();
            }
        });
        bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // scrollInfos stays empty until banners are bound, so taps before that do nothing.
                if (scrollInfos.size() != 0) {
                    ScrollInfo scroll_info = scrollInfos.get(currentBannerIndex);
                    int type;
                    // A nonzero android_type overrides the generic type. For example, type 3 with
                    // android_type 6 opens the detail screen with type extra 2, not a web page.
                    if (scroll_info.getAndroid_type() == 0) {
                        type = scroll_info.getType();
                    } else {
                        type = scroll_info.getAndroid_type();
                    }

                    // Reported before the switch, so every tap on a banner is recorded, even when
                    // its type has no case or there is no network.
                    UrlUtils.StaticBanner(scroll_info.getId(), scroll_info.getName(), activity);
                    Intent intent = new Intent();
                    // A type with no case, such as 4 or 8, builds an Intent that is never started.
                    switch (type) {
                        case 1:// 小组
                            intent.setClass(activity, NewGroupPageActivity.class);

                            intent.putExtra("group_id", scroll_info.getId());
                            intent.putExtra("entrance", "fromRecommendFragment");
                            startActivity(intent);
                            break;
                        case 2:// 杂志
                            intent.setClass(activity, MagazineBrowseActivity.class);
                            intent.putExtra("id", scroll_info.getId());
                            startActivity(intent);
                            break;
                        case 3:// 网址
                            // For web banners the id field carries the URL. Hosts that isOwnSite
                            // accepts open in WebPageActivity and all others open in
                            // WebPageNoneJsActivity.
                            if (isOwnSite(scroll_info.getId())) {
                                intent = new Intent(activity, WebPageActivity.class);
                            } else {
                                intent = new Intent(activity, WebPageNoneJsActivity.class);
                            }
                            intent.putExtra("url", scroll_info.getId());
                            startActivity(intent);
                            break;
                        case 5:// 用户主页
                            // The user page opens only with a data connection. Otherwise only a
                            // toast is shown.
                            if (NetworkUtils.dataConnected(activity)) {
                                intent.setClass(activity, PersonalActivity.class);
                                CurrentUser user = new CurrentUser();
                                user.setuId(scroll_info.getId());
                                intent.putExtra("user_flag", user);
                                intent.putExtra("start_no_sransition", true);
                                startActivity(intent);
                            }else {
                                ToastUtils.showShortToast(activity,R.string.no_network);
                            }

                            break;
                        case 6:// 某个详情
                            intent.setClass(activity, ContentOrJournalDetailActivity.class);
                            // Case 6 passes detail type 2. Cases 11 to 14 pass type 1 with the
                            // same id extra.
                            intent.putExtra("type",2);
                            intent.putExtra("id", scroll_info.getId());
                            startActivity(intent);
                            break;
                        case 7: //超能活动
                            intent.setClass(activity, MoreRecActivitiesActivity.class);

                            intent.putExtra("title", "超能活动");
                            startActivity(intent);

                            break;
                        case 11:
                            intent.setClass(activity, ContentOrJournalDetailActivity.class);
                            intent.putExtra("type",1);
                            intent.putExtra("id", scroll_info.getId());
                            startActivity(intent);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            intent.setClass(activity,ContentOrJournalDetailActivity.class);
                            intent.putExtra("type",1);
                            intent.putExtra("id", scroll_info.getId());
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
        // Down and move pause auto-scroll and up restarts it. Any other action, such as cancel,
        // leaves the timer as it is.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopAutoScroll();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    startAutoScroll();

                }
                // Asks the pager's grandparent, and through it every ancestor, not to intercept,
                // so vertical scrolling or pull-to-refresh does not take horizontal swipes.
                // Returning false lets the pager still handle the event itself.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        headerView.findViewById(R.id.tv_more_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SubjectListActity.class));
            }
        });
        rootView.findViewById(R.id.fab_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(activity, SearchActivity.class));
            }
        });

        timeoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when connected. It hides the timeout view and calls requestData
                // directly, so, unlike pull-to-refresh, contents, scrollInfos and bannerViews keep
                // their current values.
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    v.setVisibility(View.GONE);
                    lastId = "0";
                    requestData();
                }

            }
        });
    }

    /**
     * bindBanners only appends to these lists, so they are replaced with empty ones before each
     * full load.
     */
    private void loadData() {
        isRequesting = true;
        scrollInfos = new ArrayList<>();
        bannerViews = new ArrayList<>();
        requestData();

    }

    private void requestData() {
        // The offline path needs both no connection and no contents. It binds the last cached
        // first-page JSON if there is one, only prints a parse error, and shows the toast and
        // stops the spinner either way.
        if (!NetworkUtils.dataConnected(activity) && contents.isEmpty()) {
            //无网络时读取缓存
            String json = FileUtils.getDataFromDisk("plaza_cache.json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    bindData(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils.showShortToast(activity, R.string.no_network);
            refreshLayout.setRefreshing(false);
        } else {
            StringBuilder sb = new StringBuilder();
            // The query is the base URL, then Luid for a signed-in user, then sensor data. The
            // sign is computed over everything before it and appended last. If encoding fails the
            // request goes out without a sign.
            sb.append(ApiUrls.RECOMMEND_URL);
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
            }
            sb.append(UrlUtils.getSensorData(activity));
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The dialog appears only for first-page loads not started by pull-to-refresh, which
            // already shows its own spinner.
            if (!refreshLayout.isRefreshing() && lastId.equals("0")) {
                showDialog(activity);
            }
            NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 is bound. Any other flag leaves the screen unchanged.
                    if (1 == flag) {
                        if (lastId.equals("0")) {
                            // Only first-page results are cached, under the same file name that
                            // the offline branch reads.
                            FileUtils.cacheResult("plaza_cache.json", result.toString());
                        }
                        bindData(result);
                    }
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailed(Object object) {
                    // The timeout layout appears only if nothing has been bound yet. Once cached
                    // or network data is shown, a failure leaves the current screen in place.
                    timeoutLayout.setVisibility(hasLoaded ? View.GONE : View.VISIBLE);
                }

            });
        }
    }

    /**
     * The four arrays are read with optJSONArray, so a missing key gives null. bindBanners then
     * returns early, bindGroupIcons skips, and bindTopics hides the topic block when it gets null
     * or empty.
     */
    private void bindData(JSONObject result) {
        hasLoaded = true;
        // This local shadows the field. bindBanners copies the entries into the field.
        List<ScrollInfo> scrollInfos = EntityParser.parseScrollInfos(result.optJSONArray("scoll"));
        JSONArray groups = result.optJSONArray("groups");
        List<RecTopic> recTopics = EntityParser.parseRecTopics(result.optJSONArray("topics"));
        List<RecContent> categorys = EntityParser.parseRecContents(result.optJSONArray("categorys"));
        bindBanners(scrollInfos);
        bindGroupIcons(groups);
        bindTopics(recTopics);
        setCategories(categorys);
        // The listener is reattached on every bind. The group list opens only when there is a data
        // connection.
        headerView.findViewById(R.id.lay_more_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    startActivity(new Intent(activity, MoreGroupActivity.class));
                }

            }
        });

    }

    private void setCategories(List<RecContent> categorys) {
        // The category list replaces the adapter's data, and the header view stays attached.
        adapter.setDatas(categorys);
    }

    private static boolean isOwnSite(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device locale, so, for example, Turkish
        // dotless-i rules cannot change the label.
        String[] labels = host.toLowerCase(Locale.US).split("\\.");
        if (labels.length < 2) {
            return false;
        }
        String domain = labels[labels.length - 2];
        return domain.equals("exampleapp") || domain.equals("examplecorp");
    }

    private void bindTopics(List<RecTopic> recTopics) {
        // Null or empty input hides the whole topics block and returns before any slot is touched.
        if (recTopics == null || recTopics.size() <= 0) {
            headerView.findViewById(R.id.lay_topics).setVisibility(View.GONE);
            return;
        }
        headerView.findViewById(R.id.lay_topics).setVisibility(View.VISIBLE);
        // Big tiles are the screen width less 20dp, at a 3:7 aspect. For example, 1080 px with
        // 20dp as 60 px gives 1020 by 1020 * 3 / 7 = 437.
        int width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 20.0F);
        int height = width * 3 / 7;
        // getTopicAt returns null past the end of the list, so with fewer than four topics the
        // later slots are null.
        RecTopic recTopic1 = getTopicAt(recTopics, 0);
        RecTopic recTopic2 = getTopicAt(recTopics, 1);
        RecTopic recTopic3 = getTopicAt(recTopics, 2);
        RecTopic recTopic4 = getTopicAt(recTopics, 3);
        //recTopic1
        View view1 = headerView.findViewById(R.id.lay_big_rec1);
        setViewSize(view1, width, height);
        // The first topic is never null here, because the empty case returned above.
        bindTopicView(recTopic1, view1);
        //recTopic2
        View view2 = headerView.findViewById(R.id.lay_big_rec2);
        View lay_small_recs = headerView.findViewById(R.id.lay_small_recs);
        // With only one topic, the second big tile and the whole small row are hidden.
        if (recTopic2 == null) {
            view2.setVisibility(View.GONE);
            lay_small_recs.setVisibility(View.GONE);
        } else {
            view2.setVisibility(View.VISIBLE);
            lay_small_recs.setVisibility(View.VISIBLE);
            setViewSize(view2, width, height);
            bindTopicView(recTopic2, view2);
            // The two small tiles split the big width less a 5dp gap. For example, (1020 - 15) / 2
            // = 502 wide and 502 * 3 / 7 = 215 tall.
            int smallWidth = (width - ScreenUtils.dip2px(getActivity(), 5.0F)) / 2;
            int smallHeight = smallWidth * 3 / 7;
            //recTopic3
            View view3 = headerView.findViewById(R.id.lay_small_rec1);
            // Without a third topic the whole small row is hidden. Without a fourth, that tile is
            // only INVISIBLE, so the third keeps its half width.
            if (recTopic3 == null) {
                lay_small_recs.setVisibility(View.GONE);
            } else {
                lay_small_recs.setVisibility(View.VISIBLE);
                setViewSize(view3, smallWidth, smallHeight);
                ImageView imageView = (ImageView) view3.findViewById(R.id.iv_small1);
                ImageLoader2.showWithCenterCropNoPlaceHolder(getActivity(), recTopic3.getPic(), imageView);
                TextView titleView1 = (TextView) view3.findViewById(R.id.tv_small_subject_title1);
                titleView1.setText(recTopic3.getTitle());
                view3.setTag(recTopic3);
                view3.setOnClickListener(topicClickListener);
                //recTopic4
                View view4 = headerView.findViewById(R.id.lay_small_rec2);
                if (recTopic4 == null) {
                    view4.setVisibility(View.INVISIBLE);
                } else {
                    view4.setVisibility(View.VISIBLE);
                    setViewSize(view4, smallWidth, smallHeight);
                    ImageView imageView1 = (ImageView) view4.findViewById(R.id.iv_small2);
                    ImageLoader2.showWithCenterCropNoPlaceHolder(getActivity(), recTopic4.getPic(), imageView1);
                    TextView titleView2 = (TextView) view4.findViewById(R.id.tv_small_subject_title2);
                    titleView2.setText(recTopic4.getTitle());
                    view4.setTag(recTopic4);
                    view4.setOnClickListener(topicClickListener);
                }
            }
        }
    }

    /**
     * Changes the view's existing layout params in place. The view must already have params, as
     * views inflated inside a parent do, or this throws NullPointerException.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void bindTopicView(RecTopic recTopic, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_single);
        TextView titleView = (TextView) view.findViewById(R.id.tv_subject_title);
        TextView introView = (TextView) view.findViewById(R.id.tv_subject_intro);
        ImageLoader2.showWithCenterCropNoPlaceHolder(getActivity(), recTopic.getPic(), imageView);
        titleView.setText(recTopic.getTitle());
        introView.setText(recTopic.getDesc());
        // The tag carries the topic to the shared topicClickListener.
        view.setTag(recTopic);
        view.setOnClickListener(topicClickListener);
    }

    /**
     * Returns null for any index at or past the list size. A non-negative index never throws.
     */
    private RecTopic getTopicAt(List<RecTopic> recTopics, int index) {
        RecTopic recTopic = null;
        if (index < recTopics.size()) {
            recTopic = recTopics.get(index);
        }
        return recTopic;
    }

    /**
     * Shared by all four topic tiles. It reads the RecTopic from the clicked view's tag and
     * navigates only with a data connection, passing "fromHomePage".
     */
    View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            } else {
                NavigationHelper.goToSomeWhereByRecTopic(activity, (RecTopic) v.getTag(), "fromHomePage");
            }
        }
    };

    /**
     * URL i goes into the header view whose id is named "icon" + (i + 1), resolved by name at
     * runtime. For example, the third URL fills icon3. The header layout needs an icon view for
     * each URL, or findViewById returns null.
     */
    private void bindGroupIcons(JSONArray groups) {
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                int id = getActivity().getResources().getIdentifier("icon" + (i + 1), "id", getActivity().getPackageName());
                PublicIconView iconView = (PublicIconView) headerView.findViewById(id);
                ImageLoader2.showAsBitmapWithCenterCrop(getActivity(), groups.optString(i), iconView.getIconView());
            }
        }
    }

    /**
     * Null or empty input returns at once and leaves the pager, dots and timer as they were.
     */
    private void bindBanners(List<ScrollInfo> scrollInfos) {
        if ((scrollInfos == null || scrollInfos.isEmpty())) {
            return;
        }
        // The pager holds three pages at once and a view stands in one place only, so two banners
        // get a second view each: view p % 4 shows banner p % 2.
        for (int pass = 0; pass < (scrollInfos.size() == 2 ? 2 : 1); pass++) {
            // Each view stores its picture URL under tag_first and Glide loads from that tag
            // without animation. The background color shows until the image arrives.
            for (ScrollInfo info : scrollInfos) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setTag(R.id.tag_first, info.getPic());
                imageView.setBackgroundColor(Color.parseColor("#19000000"));
                Glide.with(activity).load(imageView.getTag(R.id.tag_first).toString()).dontAnimate().into(imageView);
                bannerViews.add(imageView);
                // The field gets each banner only on the first pass. With two banners, scrollInfos
                // has 2 entries and bannerViews has 4.
                if (pass == 0) {
                    this.scrollInfos.add(info);
                }
            }
        }
        // Dots are built from the filled scrollInfos, so this must follow the loop. Setting the
        // adapter after resetting the index starts the pager at item 0 before the timer begins.
        initDots();
        currentBannerIndex = 0;
        bannerPager.setAdapter(bannerAdapter);
        startAutoScroll();
    }

    @Override
    public void onLoadMore() {
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts scrolling only when banners exist. onPause stops it, so no ticks arrive while
        // the fragment is paused.
        if (bannerViews != null && !bannerViews.isEmpty()) {
            startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }


    /**
     * Binds category cards. Each card's top area is sized from a third of the screen width.
     */
    class RecContentAdapter extends HeaderFooterRecyclerAdapter<RecContent> {

        private final int itemWidth;

        public RecContentAdapter(Activity context) {
            super(context, R.layout.item_rec_content);
            int width = ScreenUtils.getScreenWidth(context);
            // Three cards fit across the screen less 4dp. For example, (1080 - 12) / 3 = 356 px.
            itemWidth = (width - ScreenUtils.dip2px(context, 4.0F)) / 3;
        }

        @Override
        protected void convert(ViewHolder holder, final RecContent data, int position) {
            holder.getTextView(R.id.tv_category).setText(data.getName());
            View top = holder.getView(R.id.lay_top);
            ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
            // The top area is three fifths of the card width. For example, 356 * 3 / 5 = 213 px.
            layoutParams.height = itemWidth * 3 / 5;
            top.setLayoutParams(layoutParams);
            // The background drawable is found by name from the position passed by the base
            // adapter. For example, position 0 gives "category_01" and position 9 gives
            // "category_010".
            int cid = getActivity().getResources().getIdentifier("category_0" + (position + 1), "drawable", getActivity().getPackageName());
            holder.getImageView(R.id.iv_bg).setImageResource(cid);
            if (data.getList() != null && data.getList().size() > 0) {
                holder.getView(R.id.lay_icons).setVisibility(View.VISIBLE);
                // There are always three square slots, icon1 to icon3, each as wide as a card.
                // Slots past the list size are INVISIBLE, so the row keeps its spacing.
                for (int i = 0; i < 3; i++) {
                    int id = getActivity().getResources().getIdentifier("icon" + (i + 1), "id", getActivity().getPackageName());
                    ImageView imageView = holder.getImageView(id);
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemWidth;
                    imageView.setLayoutParams(params);
                    if (i < data.getList().size()) {
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader2.showWithCenterCrop(getActivity(), data.getList().get(i), imageView);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                holder.getView(R.id.lay_icons).setVisibility(View.GONE);
            }
            // The click casts the stored activity to MainActivity, so this adapter works only when
            // hosted there. It selects the type by category name and records a stats event.
            holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).selectType(data.getName());
                    StatService.onEvent(activity, "count_rec_content", "eventLabel", 1);
                }
            });
        }
    }


    /**
     * Resets every dot, then focuses the one at position. An out-of-range position gives a null
     * child, and the dot is skipped.
     */
    private void updateDots(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            View dot = dotsLayout.getChildAt(i);
            if (dot != null)
                dot.setBackgroundResource(R.drawable.dot_normal);
        }

        View dot = dotsLayout.getChildAt(position);
        if (dot != null)
            dot.setBackgroundResource(R.drawable.dot_focused);
    }


    /**
     * Built with the looper of the thread that creates the fragment, so the pager moves in
     * handleMessage run there and not on the Timer's background thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances only when there are at least two banners, by one page with a smooth scroll.
            // At one page every 3 seconds, the 2^31 - 1 page count lasts about 204 years.
            if (scrollInfos != null && scrollInfos.size() > 1) {
                int index = bannerPager.getCurrentItem() + 1;
                bannerPager.setCurrentItem(index, true);
            }
        }
    };


    /**
     * There is one dot per scrollInfos entry, not per view, so two banners show two dots over four
     * views. scrollInfos must be non-empty, or getChildAt(0) returns null. The margin is 6 raw
     * pixels.
     */
    private void initDots() {
        dotsLayout.removeAllViews();
        for (int i = 0; i < scrollInfos.size(); i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 6;
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.drawable.dot_normal);
            dotsLayout.addView(dot);
        }
        dotsLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
    }

    public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // On every scroll state change the pager asks its parent, and through it every
            // ancestor, not to intercept the gesture.
            bannerPager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollInfos.size() != 0) {
                // Maps a page to its banner by modulo. For example, with two banners page 5 uses
                // view 5 % 4 = 1, which shows banner 1, and 5 % 2 = 1 matches. With three banners,
                // page 7 gives index 1.
                int current_index = position % scrollInfos.size();
                currentBannerIndex = current_index;
                updateDots(current_index);
            }
        }

    }

    /**
     * Removes already-posted ticks so the pager does not move after stopping. The timer is cleared
     * because a cancelled Timer cannot be scheduled again.
     */
    private void stopAutoScroll() {
        if (bannerTimer != null) {
            bannerHandler.removeMessages(0);
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    private void startAutoScroll() {
        // The null check stops timers from stacking. The first tick comes after 3 seconds and then
        // one every 3 seconds. The task only posts to the handler, since it runs off the main
        // thread.
        if (bannerTimer == null) {
            bannerTimer = new Timer();
            bannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    bannerHandler.sendEmptyMessage(0);
                }
            }, 3000, 3000);
        }
    }

    /**
     * Reuses the prebuilt banner views and never destroys them. A view is detached from its old
     * place when it is placed again.
     */
    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public void startUpdate(View arg0) {

        }

        /**
         * The huge count lets the pager scroll forward without end. Positions map to views by
         * modulo.
         */
        @Override
        public int getCount() {
            // 循环滚动
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Picks the view at position modulo the view count. With one banner, the current and
         * neighbouring pages all map to the same view, which is moved each time. That is why it is
         * detached from any parent first. Returns null when there are no views.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            View view = null;
            if (bannerViews != null && bannerViews.size() != 0) {
                view = bannerViews.get(arg1 % bannerViews.size());
                ViewParent vp = view.getParent();

                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(view);
                }
                try {
                    ((ViewPager) arg0).addView(view, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }

        /**
         * Empty on purpose. The views stay attached until instantiateItem detaches and reuses
         * them.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged treat every page as gone and instantiate it
         * again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * No pager state is saved, so a restored pager starts from fresh adapter state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

    }

}
