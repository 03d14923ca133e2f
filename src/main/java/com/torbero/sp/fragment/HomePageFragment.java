/*
 * Builds a three-tab home screen: a recommendation list whose header holds an auto-scrolling
 * banner and two magazine rows, a ranking list whose footer holds a user grid, and a paged group
 * feed that needs a logged-in user. Each tab's loader sends a signed HTTP request, saves the
 * response to a disk cache and passes it to a process method. That method parses the JSON into
 * model lists and hands them to the tab's adapter; when there is no connection, the loader reads
 * the cache instead. Pull-to-refresh resets a tab's list and calls the same loader, and the
 * *Refreshing flags tell the callbacks to stop the spinner. The banner uses a looping pager
 * adapter and a Timer that posts to a main-thread Handler every three seconds; touch, onPause and
 * onDestroy stop it.
 */
package com.torbero.sp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.adapter.JournalAdapter;
import unnamed.RankGridAdapter;
import unnamed.HomeUserAdapter;
import com.torbero.sp.adapter.RecAdapter;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.ScrollInfo;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.HomeSection;
import com.torbero.sp.entity.HomeSectionItem;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Original;
import com.torbero.sp.entity.HomePageGroup;
import com.torbero.sp.entity.HomePageUser;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.entity.CurrentUser;
import unnamed.TipDialog;
import unnamed.LoadingDialog;
import com.torbero.sp.views.MySwipeRefreshLayout;
import com.torbero.sp.views.MyViewPager;
import com.torbero.sp.views.RoundCornerImageView;
import com.torbero.sp.views.UnScrollableGridView;
import com.torbero.superpower.GroupRankActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.MainActivity;
import com.torbero.superpower.OtherGroupPageActivity2;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;
import com.torbero.superpower.UserPageActivity;
import com.torbero.superpower.WebPageActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.StorageUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.ImageLoader;
import unnamed.JsonResponseHandler;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import com.loopj.android.http.RequestParams;
import unnamed.UrlUtils;

/**
 * Implements FooterVisibleListener so that the group feed adapter can ask for the next page when
 * its footer scrolls into view; onFooterVisible handles that request.
 */
public class HomePageFragment extends BaseFragment implements JournalAdapter.FooterVisibleListener
{


	/**
	 * Each flag is set to true by its swipe listener. The HTTP callbacks read it to decide whether
	 * to stop the swipe spinner, and groupFeedRefreshing also makes the feed request skip the base
	 * onStart.
	 */
	private boolean rankRefreshing, recRefreshing, groupFeedRefreshing;

	/**
	 * headerView becomes the header of recList and holds the banner, the dots and the two magazine
	 * rows. footerView becomes the footer of rankList and holds the user grid.
	 */
	private View headerView,
			footerView;

	private UnScrollableGridView userGrid;


	private View rootView;

	private ListView groupFeedList, recList, rankList;

	private LinearLayout groupFeedLayout, recLayout, rankLayout,
			bannerContainer;

	private MySwipeRefreshLayout recSwipeLayout, groupFeedSwipeLayout, rankSwipeLayout
			;

	/**
	 * Tapping one of the three tabs calls tabClickListener, which highlights that tab, shows its
	 * layout and hides the other two.
	 */
	private TextView groupFeedTab, rankTab, recTab;

	private MainActivity mainActivity;

	/**
	 * headerTitles and headerContainers are parallel lists of two entries each. Index i holds the
	 * title and the row for header section i, and renderSections indexes both with the section
	 * index.
	 */
	private List<TextView> headerTitles;

	private List<LinearLayout> headerContainers;

	private LoadingDialog loadingDialog;

	private RecAdapter recAdapter;

	private HomeUserAdapter rankUserAdapter;

	private RankGridAdapter rankGroupAdapter;

	private JournalAdapter groupFeedAdapter;

	/**
	 * Holds every section from the recommendation response. The first two are drawn into the
	 * header rows and the rest go to recAdapter.
	 */
	private List<HomeSection> homeSections;

	/**
	 * Stays null until the rank tab is first opened, and tabClickListener uses that null as its
	 * "not loaded yet" test. The parser appends to this list and to rankUserSections, so both must
	 * be fresh lists before each load.
	 */
	private List<HomePageGroup> rankGroupSections;

	private List<HomePageUser> rankUserSections;

	/**
	 * Collects feed pages in order. null means the feed has never been requested, and a refresh
	 * replaces it with an empty list.
	 */
	private LinkedList<Journal> groupFeeds;

	/**
	 * A new client is assigned for each recommendation or rank request.
	 */
	private AsyncHttpClient httpClient;

	/**
	 * Copied from the response's have_next field and passed to the feed adapter. It is only
	 * updated while connected, so a page read from the cache keeps the previous value.
	 */
	private boolean haveNext;

	/**
	 * Sent as the feed request's limit parameter.
	 */
	private static final int PAGE_SIZE = 15;

	/**
	 * Read in initViews and used to scale the magazine covers in renderSections.
	 */
	private int screenWidth = 0;

	/**
	 * Paging cursor for the group feed. "0" means the first page: only that page is written to the
	 * cache or read back from it, and a refresh resets the cursor to "0".
	 */
	private String lastId = "0";

	/** 顶部头部视图控件 */

	private MyViewPager bannerPager;
	/**
	 * Parallel with bannerItems, so image i shows item i. Each image carries its picture URL as
	 * its tag until loading.
	 */
	private List<ImageView> bannerImages;
	private LoopPagerAdapter bannerAdapter;
	private ViewGroup dotsContainer;
	private List<ScrollInfo> bannerItems;
	/**
	 * null whenever auto-scroll is stopped. startAutoScroll and stopAutoScroll both test it, so at
	 * most one timer runs.
	 */
	private Timer autoScrollTimer;

	@SuppressLint({ "NewApi", "InflateParams", "ClickableViewAccessibility" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// The inflated view is kept across onCreateView calls. On a later call it is detached from
		// its old parent first, because a view can only have one parent and returning it attached
		// would fail.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_home_page, null);

			headerView = inflater.inflate(R.layout.layout_home_header, null);
			footerView = inflater.inflate(R.layout.layout_home_footer, null);

			// Runs only on the first inflation, so listeners, adapters and the first
			// recommendation load are set up once per fragment instance.
			initViews();
		} else if (rootView.getParent() != null)
		{
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MainActivity or this cast throws. initViews and all loaders use
		// mainActivity, so they depend on this having run first.
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint({ "ClickableViewAccessibility", "InlinedApi" })
	private void initViews()
	{
		screenWidth = ScreenUtils.getScreenWidth(mainActivity);
		headerTitles = new ArrayList<TextView>();
		headerContainers = new ArrayList<LinearLayout>();
		headerTitles
				.add((TextView) headerView.findViewById(R.id.item_title1));
		headerTitles
				.add((TextView) headerView.findViewById(R.id.item_title2));
		headerContainers.add((LinearLayout) headerView
				.findViewById(R.id.layout_linear1));
		headerContainers.add((LinearLayout) headerView
				.findViewById(R.id.layout_linear2));

		recLayout = (LinearLayout) rootView.findViewById(R.id.layout_rec);
		rankLayout = (LinearLayout) rootView.findViewById(R.id.layout_rank);
		groupFeedLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_group_feed);

		recTab = (TextView) rootView.findViewById(R.id.home_rec);
		groupFeedTab = (TextView) rootView.findViewById(R.id.home_group_feed);

		rankTab = (TextView) rootView.findViewById(R.id.home_rank);

		loadingDialog = new LoadingDialog(mainActivity);
		recList = (ListView) rootView.findViewById(R.id.list_rec);

		rankList = (ListView) rootView.findViewById(R.id.list_rank);
		groupFeedList = (ListView) rootView
				.findViewById(R.id.list_group_feed);



		// A ColorDrawable of 0 is fully transparent, which hides the grid's press highlight.
		userGrid = (UnScrollableGridView) footerView.findViewById(R.id.list_user);
		userGrid.setSelector(new ColorDrawable(0));
		// The header and footer are added here, before setAdapter is called further down; older
		// Android versions require that order for header and footer views.
		recList.addHeaderView(headerView);

		rankList.addFooterView(footerView);



		recSwipeLayout = (MySwipeRefreshLayout) rootView
				.findViewById(R.id.swf_rec_list);
		rankSwipeLayout = (MySwipeRefreshLayout) rootView
				.findViewById(R.id.swf_rank_list);
		groupFeedSwipeLayout = (MySwipeRefreshLayout) rootView
				.findViewById(R.id.swf_group_feed_list);



		/** 初始滚动栏 */
		bannerContainer = (LinearLayout) headerView
				.findViewById(R.id.view_pager_content);
		bannerPager = new MyViewPager(mainActivity);
		bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener()
		{

			@Override
			public void onSingleTouch()
			{
				// currentBannerIndex is kept in the range 0 to size-1 by ViewPagerChangeListener.
				// Type 1 opens a group page and type 2 opens a magazine and logs an event. Type 3
				// opens a web page and passes the item's id as the URL. Any other type does
				// nothing.
				ScrollInfo scroll_info = bannerItems.get(currentBannerIndex);

				int type = scroll_info.getType();
				Intent intent = new Intent();
				switch (type)
				{
				case 1:
					intent.setClass(mainActivity, OtherGroupPageActivity2.class);
					intent.putExtra("group_id", scroll_info.getId());
					startActivity(intent);

					break;
				case 2:
					intent.setClass(mainActivity, MagazineBrowseActivity.class);
					intent.putExtra("id", scroll_info.getId());
					startActivity(intent);
					StatService.onEvent(mainActivity,
							"count_of_magazine_click", "eventLabel", 1);
					break;
				case 3:
					intent.setClass(mainActivity, WebPageActivity.class);
					intent.putExtra("url", scroll_info.getId());
					intent.putExtra("title", scroll_info.getName());
					startActivity(intent);
					break;
				}

			}
		});
		dotsContainer = (ViewGroup) headerView.findViewById(R.id.layout_dots);

		bannerPager.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Auto-scroll pauses while a finger is down or moving and restarts when it lifts.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE)
				{
					stopAutoScroll();
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					startAutoScroll();
				}
				// Asks the grandparent not to intercept, so the enclosing list and swipe layout do
				// not take over the horizontal drag. Returning false lets the pager still process
				// the event.
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		DisplayMetrics dm = new DisplayMetrics(); // Get screen size info

		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The banner is as wide as the screen and one third as tall. For example, a
		// 1080-pixel-wide display gives a 1080 by 360 banner.
		bannerContainer.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels/3));

		bannerPager.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));



		((ViewGroup) rootView).requestDisallowInterceptTouchEvent(true);

		bannerContainer.addView(bannerPager);
		// The adapter is created here but attached to the pager only in process_http_rec_data,
		// once banner items exist.
		bannerAdapter = new LoopPagerAdapter();

		bannerPager.setOnPageChangeListener(new ViewPagerChangeListener());

		recSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		recSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				recRefreshing = true;
				if (NetworkUtils.dataConnected(mainActivity))
				{
					// Starting from an empty list keeps the parser from appending the new sections
					// after the old ones. When offline, the spinner is stopped at once and a
					// no-network toast is shown.
					homeSections = new ArrayList<HomeSection>();

					init_rec_data();
				} else
				{
					recSwipeLayout.setRefreshing(false);
					ToastUtils.makeText(
							getActivity(),
							mainActivity.getResources().getString(
									R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		rankSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		rankSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				rankRefreshing = true;
				if (NetworkUtils.dataConnected(mainActivity))
				{
					// Both rank lists are replaced, because process_http_rank_data appends to
					// them.
					rankGroupSections = new ArrayList<HomePageGroup>();
					rankUserSections = new ArrayList<HomePageUser>();
					init_rank_data();
				} else
				{
					rankSwipeLayout.setRefreshing(false);
					ToastUtils.makeText(
							getActivity(),
							mainActivity.getResources().getString(
									R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		groupFeedSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		groupFeedSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				groupFeedRefreshing = true;

				if (NetworkUtils.dataConnected(mainActivity))
				{
					groupFeeds = new LinkedList<Journal>();
					// Resetting the cursor to "0" and re-enabling paging makes the next request
					// fetch, and cache, the first page again.
					lastId = "0";
					canLoadMore = true;
					init_group_feed_data();
				} else
				{
					groupFeedSwipeLayout.setRefreshing(false);

					ToastUtils.makeText(
							getActivity(),
							mainActivity.getResources().getString(
									R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		recAdapter = new RecAdapter(mainActivity);

		rankGroupAdapter = new RankGridAdapter(mainActivity);
		rankUserAdapter = new HomeUserAdapter(mainActivity);
		groupFeedAdapter = new JournalAdapter(mainActivity, true);
		// The adapter reports footer visibility back to this fragment. Its event-bus registration
		// is undone in onDestroy.
		groupFeedAdapter.setFooterVisibleListener(this);
		groupFeedAdapter.registerEvenBus();

		// adapter数据适配
		recList.setAdapter(recAdapter);
		rankList.setAdapter(rankGroupAdapter);
		userGrid.setAdapter(rankUserAdapter);
		groupFeedList.setAdapter(groupFeedAdapter);

		// The dialog is dismissed by the recommendation handler's onFinish, by
		// process_http_rec_data, or at once in the offline branch of init_rec_data.
		loadingDialog.show();

		init_rec_data();

		init_listener();
	}


	/**
	 * Does nothing unless flag is "1". It parses the "scoll" array into banner items, each with a
	 * new ImageView, and the "list" array into HomeSection objects that it appends to
	 * homeSections. It then renders the first two sections into the header and passes the
	 * remainder to recAdapter.
	 */
	public void process_http_rec_data(JSONObject json_obj)
	{
		if (json_obj.optString("flag").equals("1"))
		{

			bannerImages = new ArrayList<ImageView>();
			this.bannerItems = new ArrayList<ScrollInfo>();




			JSONArray json_arr_scoll;
			try {
				// getJSONArray throws if "scoll" is missing. The catch then skips only the banner,
				// and section parsing below still runs.
				json_arr_scoll = json_obj.getJSONArray("scoll");
				for (int i = 0; i < json_arr_scoll.length(); i++) {
					JSONObject obj = (JSONObject) json_arr_scoll.get(i);
					ScrollInfo info = new ScrollInfo();
					info.setId(obj.optString("id"));
					info.setPic(obj.optString("pic"));
					info.setType(obj.optInt("type"));

					ImageView imageView = new ImageView(mainActivity);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setTag(info.getPic());

					bannerImages.add(imageView);
					this.bannerItems.add(info);
				}
				// Everything that depends on the banner (adapter, dots, image loading,
				// auto-scroll) waits for at least one item. The index is reset so that a tap
				// before any page change opens item 0.
				if (bannerItems.size() > 0) {
					currentBannerIndex = 0;
					bannerPager.setAdapter(bannerAdapter);

					initDots();
					for (ImageView imageView : bannerImages) {
						// Each image shows the default placeholder until ImageLoader replaces it
						// with the picture at the URL stored in its tag.
						imageView.setImageResource(R.drawable.item_default);
						ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView);
					}
					startAutoScroll();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray json_arr = json_obj.optJSONArray("list");

			for (int i = 0; i < json_arr.length(); i++) {
				JSONObject json_arr_obj = json_arr.optJSONObject(i);
				HomeSection journal_home_page = new HomeSection();

				journal_home_page.setName(json_arr_obj.optString("type_name"));
				journal_home_page.setType(json_arr_obj.optInt("type"));
				journal_home_page.setId(json_arr_obj.optString("id"));
				// If a section has no inner "list", the exception is caught and the section is
				// still added, just without items.
				try {
					List<HomeSectionItem> jounal_list = new ArrayList<HomeSectionItem>();
					JSONArray json_arr_item = json_arr_obj.getJSONArray("list");

					for (int j = 0; j < json_arr_item.length(); j++) {
						JSONObject obj = (JSONObject) json_arr_item.get(j);
						HomeSectionItem item_journal = new HomeSectionItem();

						item_journal.setItem_id(obj.optString("id"));
						item_journal.setItem_title(obj.optString("title"));
						item_journal.setItem_image(obj.optString("cover"));
						item_journal.setSuperscript(obj.optString("superscript"));
						jounal_list.add(item_journal);


					}
					journal_home_page.setList_item(jounal_list);



				} catch (JSONException e) {
					e.printStackTrace();
				}
				homeSections.add(journal_home_page);
			}

			loadingDialog.dismiss();
			// Both calls take subList views of homeSections, so this needs at least two sections.
			// For example, five sections put 0 and 1 in the header rows and 2 to 4 in the list.
			renderSections(homeSections.subList(0,2));
			recAdapter.setData(homeSections.subList(2, homeSections.size()));


			if (recRefreshing)
			{
				recSwipeLayout.setRefreshing(false);
			}
		}

	}

	/**
	 * All three tabs share one click listener that switches on the view id. The grid and the rank
	 * list open user and group-rank screens for the item that was clicked.
	 */
	public void init_listener()
	{
		groupFeedTab.setOnClickListener(tabClickListener);
		recTab.setOnClickListener(tabClickListener);
		rankTab.setOnClickListener(tabClickListener);


		userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				HomePageUser item = (HomePageUser) parent.getAdapter().getItem(position);
				intent.setClass(mainActivity, UserPageActivity.class);
				// The user id comes from the nested CurrentUser that process_http_rank_data
				// attached to the item.
				intent.putExtra("uid", item.getCurrent_user().getuId());
				mainActivity.startActivity(intent);
			}
		});

		rankList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				HomePageGroup item = (HomePageGroup) parent.getAdapter()
						.getItem(position);

				Intent intent = new Intent();
				intent.setClass(mainActivity, GroupRankActivity.class);
				// Passes the group's type string as the type extra for the rank screen.
				intent.putExtra("type", item.getType());
				startActivity(intent);
			}
		});
	}

	/**
	 * Each branch gives the selected tab the highlighted background and white text and clears the
	 * other two. It shows that tab's layout and loads the tab's data the first time it is opened.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.home_rec:
				recTab.setBackgroundResource(R.drawable.sheer_to_group);
				recTab.setTextColor(Color.parseColor("#ffffff"));
				rankTab.setTextColor(Color.parseColor("#78000000"));
				rankTab.setBackgroundResource(0);
				groupFeedTab.setTextColor(Color.parseColor("#78000000"));
				groupFeedTab.setBackgroundResource(0);
				recLayout.setVisibility(View.VISIBLE);
				rankLayout.setVisibility(View.GONE);
				groupFeedLayout.setVisibility(View.GONE);
				break;
			case R.id.home_group_feed:
				// Without a logged-in user the tab does not switch at all; only the login prompt
				// appears.
				if (SuperPowerApplication.currentUser == null)
				{
					showLoginDialog();
				} else
				{
					groupFeedTab.setBackgroundResource(R.drawable.sheer_to_group);
					groupFeedTab.setTextColor(Color.parseColor("#ffffff"));
					rankTab.setBackgroundResource(0);
					rankTab.setTextColor(Color.parseColor("#78000000"));
					recTab.setTextColor(Color.parseColor("#78000000"));
					recTab.setBackgroundResource(0);
					recLayout.setVisibility(View.GONE);
					rankLayout.setVisibility(View.GONE);

					// The feed layout is made visible 100 ms later through a main-thread Handler,
					// after the other two layouts have already been hidden.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							groupFeedLayout.setVisibility(View.VISIBLE);
						}
					}, 100);

					// Loads only on the first visit. Later visits keep the existing feed until a
					// pull-to-refresh.
					if (groupFeeds == null)
					{
						groupFeeds = new LinkedList<Journal>();
						loadingDialog.show();
						init_group_feed_data();
					}

				}

				break;
			case R.id.home_rank:
				rankTab.setBackgroundResource(R.drawable.sheer_to_group);
				rankTab.setTextColor(Color.parseColor("#ffffff"));
				recTab.setTextColor(Color.parseColor("#78000000"));
				recTab.setBackgroundResource(0);
				groupFeedTab.setTextColor(Color.parseColor("#78000000"));
				groupFeedTab.setBackgroundResource(0);
				recLayout.setVisibility(View.GONE);
				groupFeedLayout.setVisibility(View.GONE);
				rankLayout.setVisibility(View.VISIBLE);

				if (rankGroupSections == null)
				{
					rankGroupSections = new ArrayList<HomePageGroup>();
					rankUserSections = new ArrayList<HomePageUser>();
					loadingDialog.show();
					init_rank_data();

				}
				break;
			}
		}
	};

	/**
	 * Built on the main thread, so the Timer's ticks, which run on the Timer thread, move the
	 * pager on the UI thread. It advances only when there are at least two items. The adapter
	 * count is Integer.MAX_VALUE, so the page number keeps rising instead of wrapping back to
	 * zero.
	 */
	@SuppressLint("HandlerLeak")
	private Handler autoScrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			if (bannerItems != null && bannerItems.size() > 1)
			{
				int index = bannerPager.getCurrentItem() + 1;
				bannerPager.setCurrentItem(index, true);

			}
		}
	};

	/**
	 * Shows a prompt whose confirm button opens the login screen.
	 */
	private void showLoginDialog()
	{
		TipDialog dialog = new TipDialog(mainActivity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");

		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener()
		{
			@Override
			public void onConfrim()
			{
				Intent intent = new Intent();
				intent.setClass(mainActivity, SuperPowerLogin.class);
				startActivity(intent);
			}
		});

		dialog.show();
	}

	/**
	 * Has three branches. Offline, it reads the cached first page, but only when the cursor is
	 * still "0", and re-enables paging. With a logged-in user, it requests the page after lastId.
	 * With neither, it stops the spinner and asks the user to log in.
	 */
	public void init_group_feed_data()
	{
		if (!NetworkUtils.dataConnected(mainActivity))
		{
			if (lastId.equals("0"))
			{

				String materialJson = StorageUtils
						.getDataFromDisk("group_feedback_json.json");
				if (!TextUtils.isEmpty(materialJson))
				{
					try
					{
						JSONObject resultJson = new JSONObject(materialJson);
						// The cursor is taken from the cached page, so a later request continues
						// after that page.
						lastId = resultJson.optString("last_id");
						process_http_groupfeed_data(resultJson);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			loadingDialog.dismiss();
			canLoadMore = true;
			ToastUtils.showShortToast(mainActivity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser != null)
		{
			AsyncHttpClient httpClient = new AsyncHttpClient();

			// The query string is built by hand. The signature is computed over everything
			// appended so far and added last, so sign must stay the final parameter. An empty user
			// id or an empty cursor is sent as "0".
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.GROUP_FEED_URL);
			sb.append("&Luid=").append(
					TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId()) ? "0"
							: SuperPowerApplication.currentUser.getuId());
			sb.append("&last_id=").append(
					TextUtils.isEmpty(lastId) ? "0" : lastId);
			sb.append("&limit=").append(UrlUtils.encodeParams(PAGE_SIZE + ""));
			try
			{
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			httpClient.get(sb.toString(), new JsonResponseHandler(loadingDialog)
			{

				@Override
				public void onStart()
				{
					// During a pull-to-refresh the base onStart is skipped, so the swipe spinner
					// is the only progress indicator.
					if (!groupFeedRefreshing)
					{
						super.onStart();
					}
				}

				@Override
				public void onSuccess(JSONObject resultJson)
				{
					if (resultJson != null
							&& 1 == resultJson.optInt("flag"))
					{
						// 缓存
						if (lastId.equals("0"))
						{
							StorageUtils.cacheResult("group_feedback_json.json",
									resultJson.toString());
						}

						process_http_groupfeed_data(resultJson);
					}
				}

				@Override
				public void onFinish()
				{
					super.onFinish();
					if (groupFeedRefreshing)
					{
						groupFeedSwipeLayout.setRefreshing(false);
					}
					// Runs after success or failure, so the next time the footer becomes visible,
					// another request can be made.
					canLoadMore = true;
				}
			});
		} else
		{
			groupFeedSwipeLayout.setRefreshing(false);
			showLoginDialog();
		}

	}

	/**
	 * Appends one page to groupFeeds, which must already exist, and gives the adapter the whole
	 * list together with haveNext. lastId is replaced with the response's last_id so the next
	 * request continues from there.
	 */
	public void process_http_groupfeed_data(JSONObject resultJson)
	{
		if (NetworkUtils.dataConnected(mainActivity))
		{
			haveNext = resultJson.optBoolean("have_next");
		}
		lastId = resultJson.optString("last_id");
		JSONArray journalListJson = resultJson.optJSONArray("list");
		if (journalListJson != null)
		{
			int journalLen = journalListJson.length();
			ArrayList<Journal> journals = new ArrayList<Journal>();
			Journal journal;
			for (int i = 0; i < journalLen; i++)
			{
				JSONObject journalJson = journalListJson.optJSONObject(i);
				if (journalJson != null)
				{
					journal = new Journal();
					// 基本信息
					journal.setId(journalJson.optString("id"));
					journal.setBg(journalJson.optString("bg"));
					journal.setType(journalJson.optInt("type"));
					journal.setTitle(journalJson.optString("title"));
					journal.setContent(journalJson.optString("content"));
					journal.setIs_top(journalJson.optBoolean("is_top"));
					journal.setIs_praise(journalJson.optBoolean("is_praise"));
					journal.setCan_del(journalJson.optBoolean("can_del"));
					journal.setCan_set_top(journalJson.optBoolean("can_set_top"));
					journal.setCreate_time(journalJson.optString("create_time"));
					// 链接信息
					journal.setLink(journalJson.optString("link"));
					journal.setLink_type(journalJson.optString("link_type"));
					// 分组信息
					journal.setGroupInfo(parseGroupInfo(journalJson
							.optJSONObject("group_info")));
					// 评论数
					journal.setComment_num(journalJson.optInt("comment_num"));
					// 赞 数
					journal.setPraise_num(journalJson.optInt("praise_num"));
					// 用户信息
					JSONObject userJson = journalJson.optJSONObject("user");
					if (userJson != null)
					{
						SimpleUser user = parseUser(userJson);
						journal.setSimpleUser(user);
					}
					// 分享链接
					journal.setShareUrl(journalJson.optString("shareUrl"));
					// @用户信息
					JSONArray atUsersJson = journalJson.optJSONArray("to_uids");
					// Each entry in to_uids is parsed with parseUser into the list of users
					// mentioned in the entry.
					if (atUsersJson != null)
					{
						ArrayList<SimpleUser> list = new ArrayList<SimpleUser>();
						int atUserLen = atUsersJson.length();
						JSONObject atUserJson;
						SimpleUser thisUser;
						for (int index = 0; index < atUserLen; index++)
						{
							atUserJson = atUsersJson.optJSONObject(index);
							thisUser = parseUser(atUserJson);
							list.add(thisUser);
						}
						journal.setAtUsers(list);
					}
					// 杂志信息
					JSONObject magazineJson = journalJson
							.optJSONObject("journal");
					if (magazineJson != null)
					{
						MagazineCover magazineCover = new MagazineCover();
						magazineCover.setId(magazineJson.optString("id"));
						magazineCover.setCover(magazineJson.optString("cover"));
						magazineCover.setSmall_cover(magazineJson
								.optString("small_cover"));
						magazineCover.setIntro(magazineJson.optString("intro"));
						magazineCover.setTitle(magazineJson.optString("title"));
						magazineCover.setCreate_time(magazineJson
								.optString("create_time"));
						journal.setMagazineCover(magazineCover);
					}

					// small_pics
					JSONArray smallPicsJson = journalJson
							.optJSONArray("small_pics");
					if (smallPicsJson != null)
					{
						ArrayList<String> list = new ArrayList<String>();
						int smallPicsLen = smallPicsJson.length();
						for (int index = 0; index < smallPicsLen; index++)
						{
							list.add(smallPicsJson.optString(index));
						}
						journal.setSmall_pics(list);

						// The first small picture also becomes the journal's main picture. An
						// empty array leaves the main picture unset.
						if (!list.isEmpty())
						{
							journal.setPic(journal.getSmall_pics().get(0));
						}
					}
					// pics
					JSONArray picsJson = journalJson.optJSONArray("pics");
					if (picsJson != null)
					{
						ArrayList<String> list = new ArrayList<String>();
						int picsLen = picsJson.length();
						for (int index = 0; index < picsLen; index++)
						{
							list.add(picsJson.optString(index));
						}
						journal.setPics(list);
					}
					// 原图信息
					JSONArray originalJsonArray = journalJson
							.optJSONArray("original");
					// Each entry of "original" becomes an Original with its display URL, full-size
					// URL, size and dimensions. The list is attached to the journal.
					if (originalJsonArray != null)
					{
						ArrayList<Original> list = new ArrayList<Original>();
						int originalLen = originalJsonArray.length();
						JSONObject originalJson;
						Original original;
						for (int index = 0; index < originalLen; index++)
						{
							originalJson = originalJsonArray
									.optJSONObject(index);
							original = new Original();
							original.setShow_pic(originalJson
									.optString("show_pic"));
							original.setSize(originalJson.optInt("size"));
							original.setOriginal_pic(originalJson
									.optString("original_pic"));
							original.setWidth(originalJson.optInt("width"));
							original.setHeight(originalJson.optInt("height"));
							list.add(original);
							journal.setOriginal(list);
						}
					}

					journals.add(journal);
				}
			}
			// The page is appended before setDatas is called, so the adapter always receives all
			// pages loaded so far, in order.
			groupFeeds.addAll(journals);
			groupFeedAdapter.setDatas(groupFeeds, haveNext);
		}
	}

	/**
	 * Copies the group fields one for one, with opt* defaults for any that are missing.
	 */
	private GroupInfo parseGroupInfo(JSONObject groupJson)
	{
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setId(groupJson.optString("id"));
		groupInfo.setName(groupJson.optString("name"));
		groupInfo.setLogo(groupJson.optString("logo"));
		groupInfo.setIntro(groupJson.optString("intro"));
		groupInfo.setHx_id(groupJson.optString("hx_id"));
		groupInfo.setSupercript(groupJson.optString("superscript"));
		return groupInfo;
	}

	/**
	 * Builds the compact user model used for authors and for mentioned users.
	 */
	private SimpleUser parseUser(JSONObject userJson)
	{
		SimpleUser user = new SimpleUser();
		user.setId(userJson.optString("id"));
		user.setUsername(userJson.optString("username"));
		user.setHead_pic(userJson.optString("head_pic"));
		user.setHx_username(userJson.optString("hx_username"));
		user.setAlias_name(userJson.optString("alias_name"));
		user.setSignature(userJson.optString("signature"));
		user.setGroup_id(userJson.optString("group_id"));
		user.setIs_group_manager(userJson.optBoolean("is_group_manager"));
		user.setIs_group_owner(userJson.optBoolean("is_group_owner"));
		return user;
	}

	/**
	 * Does nothing until the fragment is attached. Online, it posts a signed request, saves the
	 * raw response to homepage_rec.json and parses it. Offline, it parses that saved file instead.
	 * Either way, parsed sections are appended to homeSections.
	 */
	public void init_rec_data()
	{
		if (mainActivity != null)
		{
			if (homeSections == null)
				homeSections = new ArrayList<HomeSection>();
			if (NetworkUtils.dataConnected(mainActivity))
			{
				httpClient = new AsyncHttpClient();
				RequestParams re = new RequestParams();

				if (SuperPowerApplication.currentUser != null)
				{
					re.put("Luid",
							UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				}

				try {
					// The signature is computed over the URL plus the parameters added so far,
					// before sign itself is put, so sign never covers its own value.
					re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.REC_URL + "&" + re));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				httpClient.post(ApiUrls.REC_URL, re,
						new TextResponseHandler() {
							@Override
							public void onSuccess(String response) {
								// An empty body is neither cached nor parsed, so the previous
								// cache file stays.
								if (response != null && !response.equals("")) {
									String dir_offline = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
									File file_local = null;
									if (dir_offline != null) {
										file_local = new File(dir_offline + "homepage_rec.json");
									}
									if (file_local != null) {
										StorageUtils.saveStringToLocal(response, file_local);
									}

									JSONObject json_obj = null;
									try {
										json_obj = new JSONObject(response);
										process_http_rec_data(json_obj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Runs on both success and failure, so the loading dialog never
								// outlives the request.
								loadingDialog.dismiss();
								if (recRefreshing) {
									recSwipeLayout.setRefreshing(false);
								}
							}

						}
				);
			} else {
				// The no-network toast is shown only when an offline directory is available.
				loadingDialog.dismiss();
				String dir_offline = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
				if (!TextUtils.isEmpty(dir_offline)) {
					JSONObject json_obj = null;
					File file_local = new File(dir_offline + "homepage_rec.json");
					String str_json = StorageUtils.getLocalString(file_local);
					if (!TextUtils.isEmpty(str_json)) {
						try {
							json_obj = new JSONObject(str_json);
							process_http_rec_data(json_obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ToastUtils.makeText(mainActivity, mainActivity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();

				}

			}
		}


	}



	/**
	 * Mirrors init_rec_data for the ranking tab, using RANK_URL and the homepage_rank.json cache
	 * file.
	 */
	public void init_rank_data()
	{
		if (mainActivity != null)
		{
			if (NetworkUtils.dataConnected(mainActivity))
			{
				httpClient = new AsyncHttpClient();
				RequestParams re = new RequestParams();

				if (SuperPowerApplication.currentUser != null)
				{
					re.put("Luid",
							UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				}

				try {
					// As in init_rec_data, the signature covers the URL and Luid but not sign
					// itself.
					re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.RANK_URL + "&" + re));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				httpClient.post(ApiUrls.RANK_URL, re,
						new TextResponseHandler() {
							@Override
							public void onSuccess(String response) {
								if (response != null && !response.equals("")) {
									String dir_offline = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
									File file_local = null;
									if (dir_offline != null) {
										file_local = new File(dir_offline + "homepage_rank.json");
									}
									if (file_local != null) {
										StorageUtils.saveStringToLocal(response, file_local);
									}

									JSONObject json_obj = null;
									try {
										json_obj = new JSONObject(response);
										process_http_rank_data(json_obj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								loadingDialog.dismiss();
								if (rankRefreshing) {
									rankSwipeLayout.setRefreshing(false);
								}
							}

						}
				);
			} else {
				loadingDialog.dismiss();
				String dir_offline = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
				if (!TextUtils.isEmpty(dir_offline)) {
					JSONObject json_obj = null;
					File file_local = new File(dir_offline + "homepage_rank.json");
					String str_json = StorageUtils.getLocalString(file_local);
					if (!TextUtils.isEmpty(str_json)) {
						try {
							json_obj = new JSONObject(str_json);
							process_http_rank_data(json_obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ToastUtils.makeText(mainActivity, mainActivity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();

				}

			}
		}


	}


	/**
	 * Does nothing unless flag is "1". Each "group" entry becomes a HomePageGroup with its list of
	 * GroupInfo. Each "user" entry becomes a HomePageUser wrapping a CurrentUser. Both are
	 * appended to the rank lists, which callers reset before each load.
	 */
	public void process_http_rank_data(JSONObject json_obj)
	{
		if (json_obj.optString("flag").equals("1"))
		{
			/*---设置排行的类型标题和相应的排行组的数据适配---*/

			JSONArray json_arr = json_obj.optJSONArray("group");
			for (int i = 0; i < json_arr.length(); i++)
			{
				JSONObject json_arr_obj = json_arr.optJSONObject(i);
				HomePageGroup home_page_group = new HomePageGroup();
				home_page_group.setName(json_arr_obj.optString("name"));
				home_page_group.setDesc(json_arr_obj.optString("desc"));
				home_page_group.setType(json_arr_obj.optString("type"));
				try
				{
					List<GroupInfo> group_list = new ArrayList<GroupInfo>();
					// If an entry lacks "list", the group is still added, just without members.
					JSONArray json_arr_item = json_arr_obj.getJSONArray("list");
					for (int j = 0; j < json_arr_item.length(); j++)
					{
						JSONObject obj = (JSONObject) json_arr_item.get(j);
						GroupInfo item_group = new GroupInfo();
						item_group.setId(obj.optString("id"));
						item_group.setName(obj.optString("name"));
						item_group.setLogo(obj.optString("logo"));
						item_group.setIntro(obj.optString("intro"));
						item_group.setIs_like(obj.optBoolean("is_like"));
						item_group.setSupercript(obj.optString("superscript"));

						group_list.add(item_group);
					}
					home_page_group.setList_group(group_list);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				rankGroupSections.add(home_page_group);
			}
			/*---设置最受欢迎达人的个人信息---*/
			JSONArray json_arr_user = json_obj.optJSONArray("user");
			for (int i = 0; i < json_arr_user.length(); i++)
			{
				JSONObject json_arr_obj = json_arr_user.optJSONObject(i);
				HomePageUser home_page_user = new HomePageUser();
				home_page_user.setName(json_arr_obj.optString("name"));

				home_page_user.setDesc(json_arr_obj.optString("desc"));
				home_page_user.setType(json_arr_obj.optString("type"));
				home_page_user.setNum(json_arr_obj.optString("num"));

				try
				{
					// If an entry lacks "user", it is still added, just without a CurrentUser.
					JSONObject user_obj = json_arr_obj.getJSONObject("user");
					CurrentUser item_user = new CurrentUser();
					item_user.setuId(user_obj.optString("id"));
					item_user.setUsername(user_obj.optString("username"));
					item_user.setHead_pic(user_obj.optString("head_pic"));
					item_user.setSupercript(user_obj.optString("superscript"));
					home_page_user.setCurrent_user(item_user);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				rankUserSections.add(home_page_user);
			}

			loadingDialog.dismiss();
			rankGroupAdapter.setData(rankGroupSections);
			rankUserAdapter.setData(rankUserSections);

			if (rankRefreshing)
			{
				rankSwipeLayout.setRefreshing(false);
			}
		}
	}


	/**
	 * For each section i, clears header row i, sets its title and inflates one rounded cover view
	 * per item. The index must stay below the two rows that initViews collected.
	 */
	private void renderSections(List<HomeSection> list_item_home_page)
	{
		for (int i = 0; i < list_item_home_page.size(); i++)
		{
			// This copy of the section index is final so the click listener can read it.
			final int static_maga = i;
			headerContainers.get(i).removeAllViews();
			headerTitles.get(i).setText(list_item_home_page.get(i).getName());

			int temp = list_item_home_page.get(i).getList_item().size();//item数量
			for (int j = 0; j < temp; j++)
			{

				final HomeSectionItem item_homepage = list_item_home_page.get(i)
						.getList_item().get(j);

				View item_view_round = LayoutInflater.from(mainActivity)
						.inflate(R.layout.item_common_round, null);
				// 设置容器
				ImageView item_image_round = (RoundCornerImageView) item_view_round
						.findViewById(R.id.item_image_round);
				RelativeLayout.LayoutParams lay_lp = (RelativeLayout.LayoutParams) item_image_round
						.getLayoutParams();
				// Covers are 190/720 of the screen width with a 2:3 aspect ratio. For example, a
				// 1080-pixel screen gives 1080*190/720 = 285 wide and 285*3/2 = 427 tall after
				// integer division.
				lay_lp.width = screenWidth * 190 / 720;
				lay_lp.height = lay_lp.width * 3 / 2;

				lay_lp.setMargins(5, 5, 10, 5);
				item_image_round.setLayoutParams(lay_lp);

				TextView item_image_round_title = (TextView) item_view_round
						.findViewById(R.id.item_image_round_title);

				RelativeLayout.LayoutParams lay_lp_text = (RelativeLayout.LayoutParams) item_image_round_title
						.getLayoutParams();
				// The title is as wide as the cover so it lines up under it.
				lay_lp_text.width = screenWidth * 190 / 720;
				lay_lp_text.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

				item_image_round_title.setLayoutParams(lay_lp_text);

				headerContainers.get(i).addView(item_view_round);

				ImageLoader.getInstance().displayImage(
						item_homepage.getItem_image(), item_image_round);

				item_image_round_title.setText(item_homepage.getItem_title());
				item_image_round.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setClass(mainActivity, MagazineBrowseActivity.class);
						intent.putExtra("id", item_homepage.getItem_id());
						startActivity(intent);

						// The event name depends on the row: row 0 logs one name and row 1
						// another. The item title is used as the label.
						String type = "";
						if (static_maga == 0)
						{
							type = "count_of_new_magazine";
						}
						if (static_maga == 1)
						{
							type = "count_of_start_magazine";
						}
						StatService.onEvent(mainActivity, type,
								item_homepage.getItem_title(), 1);

					}
				});
			}
		}
	}

	/**
	 * Creates one dot per banner image and marks the first one as focused. It is called only when
	 * the banner has at least one image, so child 0 exists.
	 */
	private void initDots() {
		dotsContainer.removeAllViews();
		for (int i = 0; i < bannerImages.size(); i++) {
			ImageView dot = new ImageView(mainActivity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 6;
			dot.setLayoutParams(layoutParams);
			dot.setBackgroundResource(R.drawable.dot_normal);
			dotsContainer.addView(dot);
		}
		dotsContainer.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
	}

	/**
	 * Clears every dot to normal, then focuses the dot at position, which has already been reduced
	 * modulo the item count.
	 */
	private void updateDots(int position) {
		for (int i = 0; i < dotsContainer.getChildCount(); i++) {
			View dot = dotsContainer.getChildAt(i);
			if (dot != null) {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
		}
		View dot = dotsContainer.getChildAt(position);
		if (dot != null) {
			dot.setBackgroundResource(R.drawable.dot_focused);
		}
	}


	public void scrollToTop()
	{
		if(    recList==null)
		{}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Auto-scroll starts even before any banner data arrives. The handler does nothing until
		// there are at least two items.
		startAutoScroll();


	}

	private void startAutoScroll()
	{
		if (autoScrollTimer == null)
		{
			autoScrollTimer = new Timer();
			// The first tick comes after 3000 ms and then every 3000 ms. The task runs on the
			// Timer's own thread, so it only posts message 0 to the handler.
			autoScrollTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					autoScrollHandler.sendEmptyMessage(0);
				}
			}, 3000, 3000);
		}
	}

	private void stopAutoScroll()
	{
		if (autoScrollTimer != null)
		{
			// Removes any tick already queued so that the pager does not advance after scrolling
			// has stopped. The reference is then set to null so the timer can be started again.
			autoScrollHandler.removeMessages(0);
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stopAutoScroll();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			MainActivity.setTopBar(1);
		}
	}

	/**
	 * Cleared when onFooterVisible starts a request and set again in onFinish or in the offline
	 * branch, so repeated footer callbacks do not start overlapping page requests.
	 */
	private boolean canLoadMore = true;

	@Override
	public void onFooterVisible()
	{
		if (canLoadMore)
		{
			canLoadMore = false;
			init_group_feed_data();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the Timer thread and undoes the adapter's event-bus registration from initViews.
		stopAutoScroll();
		if (groupFeedAdapter != null)
		{
			groupFeedAdapter.unregisterEvenBus();
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position to an image with position % size. For
	 * example, with three images, position 7 shows image 1. Because the same ImageView serves
	 * every position with the same remainder, it is detached from any current parent before being
	 * added. destroyItem leaves views in place until they are reused.
	 */
	private class LoopPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			if (bannerImages != null && bannerImages.size() != 0)
			{
				view = bannerImages.get(position % bannerImages.size());
				ViewParent vp = view.getParent();
				if (vp != null)
				{
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(view);
				}
				try
				{
					((ViewPager) container).addView(view, 0);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page when the adapter reports
			// a change.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity comparison is the match test.
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private int currentBannerIndex;

	/**
	 * Reduces the raw page number modulo the item count. For example, page 5 with three items
	 * gives index 2. It stores the result for tap handling and moves the focused dot. An empty
	 * banner is ignored.
	 */
	public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			if (bannerItems.size() == 0) {
				return;
			}
			int current_index = arg0 % bannerItems.size();
			currentBannerIndex = current_index;
			updateDots(current_index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Each scroll-state change asks the pager's parent not to intercept touches, so the
			// surrounding list does not take over a banner swipe.
			bannerPager.getParent().requestDisallowInterceptTouchEvent(true);
		}

	}

}
