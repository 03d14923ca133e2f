/*
 * Shows one paged feed of posts inside a tab, choosing the server list from the "type" argument,
 * with pull-to-refresh, load-more paging, an optional header of recommended topics, and a cached
 * first page shown when offline. Work starts when the tab becomes visible: setUserVisibleHint
 * posts initData, which calls loadData; the response goes through handleResult, which rebuilds the
 * header, appends to items and hands them to JournalFeedAdapter. The shared field lastId is the
 * paging cursor: "0" means the first page, and handleResult stores the server's "last_id" for
 * onLoadMore. Scrolling stops a video that has left the screen and moves the scrolling comment
 * overlay to the more visible of the top two rows.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.RecTopic;
import com.torbero.sp.views.danmu.DanmuView;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import unnamed.DividerSpacingDecoration;
import de.greenrobot.event.EventBus;
import unnamed.JournalFeedAdapter;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.FileUtils;
import unnamed.ImageLoader2;
import unnamed.NavigationHelper;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

/*公用的fragment
* 显示在广场和关注页面
* 参数 type（不同的type传参请求不同的url）*/
public class CommonListFragment extends BaseFragment implements LoadMoreAdapter2.LoadMoreListener {
	/**
	 * Bundle key for the feed category; its value picks the request URL, the list parser and the
	 * source tag passed to the adapter and to navigation.
	 */
	public static final String ARG_TYPE = "type";

	/**
	 * Kept after the first inflate so onCreateView can return the same view tree, and the loaded
	 * list, when the fragment's view is created again.
	 */
	private View rootView;
	private SwipeRefreshLayout refreshLayout;
	private View timeoutView;
	private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
	private JournalFeedAdapter adapter;
	/**
	 * Paging cursor; "0" marks the first page, which makes handleResult rebuild the header and
	 * loadData cache the response.
	 */
	private String lastId = "0";
	private String type;
	private Activity activity;
	/**
	 * All rows loaded so far; a first-page success replaces it with a new list, and later pages
	 * are appended to it.
	 */
	private List<ContentOrJournal> items = new ArrayList<>();
	private boolean hasNext;
	/**
	 * True when the adapter shows the recommendation header, so the adapter's item indexes are one
	 * less than layout positions.
	 */
	private boolean hasHeader = false;
	private RecTopic bigRecTopic;
	private List<RecTopic> smallRecTopics;
	/**
	 * The overlay last started by this fragment, restarted or stopped when the tab's visibility
	 * changes.
	 */
	private DanmuView danmuView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate and wire up only once; a reused view must first be detached from its old parent,
		// because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_common, container, false);
			initViews();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initViews() {
		// Views must be looked up before listeners are attached, since initListeners uses
		// refreshLayout, timeoutView and recyclerView.
		initRecyclerView();
		initListeners();
	}

	private void initListeners() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always asks for the first page, so the list and header are
				// rebuilt.
				loadData("0");  //下拉刷新的时候，clear lastId
			}
		});

		timeoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
				} else {
					// The timeout view is hidden and the first page retried only when a data
					// connection exists; otherwise just a toast is shown.
					v.setVisibility(View.GONE);
					loadData("0");
				}
			}
		});

        /*recycleView的监听,弹幕也在这里处理的*/
        int screenHalfHeight = ScreenUtils.getScreenHeight(getActivity()) / 2;
        final int[] recyclerViewLoction = new int[2];
        // The list's screen position is only valid after layout, so it is read in a posted task;
        // index 1 holds the top edge used by updateDanmu.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getLocationOnScreen(recyclerViewLoction);

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int first_visible_position = layoutManager.findFirstVisibleItemPosition(),
                        last_visible_position = layoutManager.findLastVisibleItemPosition();
                // The adapter's playing index excludes the header, so it is shifted by one to
                // compare with layout positions when a header is shown.
                int count = adapter.getPlaying_position();
                if (hasHeader) {
                    count = count + 1;
                }
                // Once the playing row is outside the visible range, and a video is playing, the
                // video view is removed and the adapter's playing state reset.
                if ((count < first_visible_position
                     || count > last_visible_position )) {//position不再layoutmanage的范畴内，并且VideoView is playing
					if(adapter.getPlayingStatus()){
						adapter.removeLastView();
						adapter.setIndexPostion();
						adapter.setPlaying();
					}
                }
                // Runs on every scroll state change, including the start of a drag and the settle,
                // not just when scrolling stops.
                updateDanmu(first_visible_position, last_visible_position, recyclerViewLoction[1]);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Chooses which of two rows runs its overlay: the first visible row or the one below it,
     * whichever shows a larger share of its height, ties going to the lower row.
     */
    private void updateDanmu(int first_visible_position, int last_visible_position, int recyclerY) {
        //求得第一个显示item显示出的百分比
        View firstView = layoutManager.findViewByPosition(first_visible_position);
        int fistViewVisiablePerents = 0;
        int lastViewVisiablePerents = 0;
        if (firstView != null) {

            int[] firstViewLoction = new int[2];
            firstView.getLocationOnScreen(firstViewLoction);//view的绝对位置，具有屏幕
            // Share of the first row still visible below the list's top edge: with height 400,
            // list top 200 and row top 100, (400 - (200 - 100)) / 400 * 100 = 75.
            fistViewVisiablePerents = (int) ((firstView.getHeight()
                                              - (recyclerY - firstViewLoction[1]))
                                             * 1.0 / firstView.getHeight() * 100);
        }
        //求得最后一个显示item显示出的百分比

        int lastViewPosition = (first_visible_position + 1 < last_visible_position) ?
                                    (first_visible_position + 1) : last_visible_position;
        View lastView = layoutManager.findViewByPosition(lastViewPosition);
        if (lastView != null) {


            int[] lastViewLoction = new int[2];
            lastView.getLocationOnScreen(lastViewLoction);

            // Share of the second row above the list's bottom edge: list height 1000, list top
            // 200, row top 900, row height 400 gives (1000 + 200 - 900) / 400 * 100 = 75; it is
            // not capped at 100 when the row is fully visible.
            lastViewVisiablePerents = (int) ((recyclerView.getHeight() + recyclerY
                                              - lastViewLoction[1])
                                             * 1.0 / lastView.getHeight() * 100);
        }
        // When both shares are zero nothing changes, so whichever overlay was running keeps
        // running.
        if (fistViewVisiablePerents!=0||lastViewVisiablePerents!=0) {
            if (fistViewVisiablePerents > lastViewVisiablePerents) {
                DanmuView firstDanmuView = (DanmuView) firstView.findViewById(R.id.danmuView);
                if (firstDanmuView != null) {
                    // The started overlay is remembered so setUserVisibleHint can stop or restart
                    // it.
                    danmuView = firstDanmuView;
                    firstDanmuView.startSimpleDanme();
                }
                DanmuView lastdDanmuView = (DanmuView) lastView.findViewById(R.id.danmuView);
                if (lastdDanmuView != null) {
                    lastdDanmuView.stopSimpleDanmu();
                }
            } else {
                DanmuView firstDanmuView = (DanmuView) firstView.findViewById(R.id.danmuView);
                if (firstDanmuView != null) {
                    firstDanmuView.stopSimpleDanmu();
                }
                DanmuView lastdDanmuView = (DanmuView) lastView.findViewById(R.id.danmuView);
                if (lastdDanmuView != null) {
                    danmuView = lastdDanmuView;
                    lastdDanmuView.startSimpleDanme();
                }
            }
        }
    }


    /**
     * Depends on the adapter from onCreateView; a first page is fetched only while items is empty,
     * so returning to a loaded tab keeps its rows.
     */
    public void initData() {
		type = getArguments().getString(ARG_TYPE);
		// The flag chooses between two adapter display modes: reason when set, recommendation
		// otherwise.
		if (getArguments().getBoolean("isShowResason")) {
			adapter.setShowReason(true);
		} else {
			adapter.setShowRecommend(true);
		}
		
		if (!TextUtils.isEmpty(type)) {
			if (items.isEmpty()) {
				loadData("0");
			}
            // Sends a statistics event whenever the type is set, even when no request was made.
            reportPatchAfter();
		}
	}

    private void reportPatchBefore() {
        StatService.onEvent(activity,"test_patch_toast","\u6d4b\u8bd5\u8865\u4e01\u4e4b\u524d\u524d\u524d\u524d\u524d\u524d\u524d\u524d\u524d\u524d\u524d\u524d"
                                                              + SuperPowerApplication.channelName,1);
    }

    /**
     * Logs one "test_patch_toast" statistics event whose label ends with the app's channel name.
     */
    private void reportPatchAfter() {
        StatService.onEvent(activity,"test_patch_toast","\u6d4b\u8bd5\u8865\u4e01\u4e4b\u540e\u540e\u540e\u540e\u540e\u540e\u540e\u540e\u540e\u540e\u540e\u540e"
                                                              + SuperPowerApplication.channelName,1);
    }

    /*返回到顶部，刷新内容*/
    public void toTop() {
		// Deferred to the message queue; nothing happens on an empty list, so an unloaded tab is
		// left alone.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!items.isEmpty()) {
					recyclerView.scrollToPosition(0);
					// Showing the spinner first also stops loadData from opening its loading
					// dialog, since that check looks at isRefreshing.
					refreshLayout.setRefreshing(true);
					loadData("0");
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initRecyclerView() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshView);
    	refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
    	    	android.R.color.holo_green_light,
    	    	android.R.color.holo_orange_light, 
    	    	android.R.color.holo_red_light);

		timeoutView = rootView.findViewById(R.id.lay_timeout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The adapter takes the same layout manager so it can look up row views for video
        // playback.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));
        adapter = new JournalFeedAdapter(activity, true, layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter calls onLoadMore when the last row comes into view, which fetches the next
        // page with the stored cursor.
        adapter.setOnLoadMoreListener(this);
		// Paired with unregisterEvenBus in onDestroy.
		adapter.registerEvenBus();
	}
	
	@SuppressWarnings("deprecation")
	private void addHeaderView() {
		// Builds the whole header from bigRecTopic and smallRecTopics; handleResult removes the
		// old header first so only one stays.
		View header = View.inflate(activity, R.layout.header_common_list, null);
		adapter.addHeaderView(header,true);
		
		// Header content width is the screen less 20dp, e.g. 1080px minus 60px at density 3 gives
		// 1020px.
		int width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 20);
		// 设置单个推荐专题布局
		View bigRecView = header.findViewById(R.id.lay_big_rec);
		// A topic with no id is hidden here even though handleResult counts any non-null big topic
		// as enough for a header.
		if (bigRecTopic == null || TextUtils.isEmpty(bigRecTopic.getId())) {
			bigRecView.setVisibility(View.GONE);
		} else {
			bigRecView.setVisibility(View.VISIBLE);
			// Banner keeps a 7:3 ratio, e.g. width 1020 gives height 437 with integer division.
			int height = width * 3 / 7;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bigRecView.getLayoutParams();
			params.width = width;
			params.height = height;
			bigRecView.setLayoutParams(params);
			
			ImageView singleSubjectView = (ImageView) bigRecView.findViewById(R.id.iv_single);
			ImageLoader2.showWithCenterCropNoPlaceHolder(activity, bigRecTopic.getPic(), singleSubjectView);
			TextView titleView = (TextView) bigRecView.findViewById(R.id.tv_subject_title);
			TextView introView = (TextView) bigRecView.findViewById(R.id.tv_subject_intro);
			titleView.setText(bigRecTopic.getTitle());
			introView.setText(bigRecTopic.getDesc());
			singleSubjectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.dataConnected(activity)) {
						ToastUtils.showShortToast(activity, R.string.no_network);
					} else {
						// Records the click for statistics before navigating, and does so even for
						// types that have no navigation branch below.
						UrlUtils.StaticRecommend(activity, bigRecTopic.getTitle());


						/*大推荐页跳转(广场部分)*/
						if (type.equals("最新")) {    /*  最新的大推荐  */
							NavigationHelper.goToSomeWhereByRecTopic(activity, bigRecTopic, "fromSquareNewest");
						} else if (type.equals("COS")) {    /*  COS的大推荐  */
							NavigationHelper.goToSomeWhereByRecTopic(activity, bigRecTopic, "fromSquareCOS");
						} else if (type.equals("舞蹈")) {    /*  舞蹈的大推荐  */
							NavigationHelper.goToSomeWhereByRecTopic(activity, bigRecTopic, "fromSquareDancing");
						} else if (type.equals("音·配")) {    /*  音·配的大推荐  */
							NavigationHelper.goToSomeWhereByRecTopic(activity, bigRecTopic, "fromSquareVoice");
						} else if (type.equals("其他")) {    /* 其他的大推荐  */
							NavigationHelper.goToSomeWhereByRecTopic(activity, bigRecTopic, "fromSquareElse");
						}
					}
				}
			});
		}
		
		// 设置三个推荐专题布局
		LinearLayout subjectViews = (LinearLayout) header.findViewById(R.id.ly_subjects);
		if (smallRecTopics == null || smallRecTopics.size() <= 0) {
			subjectViews.setVisibility(View.GONE);
		} else {
			subjectViews.setVisibility(View.VISIBLE);
			// Three equal squares with two 8dp gaps, e.g. (1020 - 48) / 3 = 324px per side.
			int smallWidth = (width - ScreenUtils.dip2px(activity, 16)) / 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallWidth, smallWidth);
			params.weight = 1;
			
			// Always three cells, so a short list still keeps the grid spacing.
			int count = 3;
			for (int i = 0; i < count; i++) {
				View smallSubView = View.inflate(activity, R.layout.view_subject, null);
				// Fresh params per cell, as the last cell needs a different right margin from the
				// first two.
				params = new LinearLayout.LayoutParams(smallWidth, smallWidth);
				params.weight = 1;
				if (i < 2) {
					params.rightMargin = ScreenUtils.dip2px(activity, 8);
				} else {
					params.rightMargin = 0;
				}
				smallSubView.setLayoutParams(params);
				subjectViews.addView(smallSubView);
				
				if (i < smallRecTopics.size()) {
					// Captured as final so each cell's click listener navigates to its own topic.
					final RecTopic recTopic = smallRecTopics.get(i);
					ImageView subjectBgView = (ImageView) smallSubView.findViewById(R.id.iv_subject_bg);
					ImageLoader2.showWithCenterCropNoPlaceHolder(activity, recTopic.getPic(), subjectBgView);
					TextView titleView = (TextView) smallSubView.findViewById(R.id.tv_subject_title);
					ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
					layoutParams.width = smallWidth;
					titleView.setLayoutParams(layoutParams);
					titleView.setText(recTopic.getTitle());    //小推荐具体信息
					
					smallSubView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!NetworkUtils.dataConnected(activity)) {
								ToastUtils.showShortToast(activity, R.string.no_network);
							} else {
								UrlUtils.StaticRecommend(activity, recTopic.getTitle());


								/*每列小推荐的跳转（广场部分）*/
								if (type.equals("最新")) {    /*  最新的小推荐  */
									NavigationHelper.goToSomeWhereByRecTopic(activity, recTopic, "fromSquareNewest");
								} else if (type.equals("COS")) {    /*  COS的小推荐  */
									NavigationHelper.goToSomeWhereByRecTopic(activity, recTopic, "fromSquareCOS");
								} else if (type.equals("舞蹈")) {    /*  舞蹈的小推荐   */
									NavigationHelper.goToSomeWhereByRecTopic(activity, recTopic, "fromSquareDancing");
								} else if (type.equals("音·配")) {    /*  音·配的小推荐  */
									NavigationHelper.goToSomeWhereByRecTopic(activity, recTopic, "fromSquareVoice");
								} else if (type.equals("其他")) {    /*  其他的小推荐  */

									NavigationHelper.goToSomeWhereByRecTopic(activity, recTopic, "fromSquareElse");
								}

							}
						}
					});
				} else {
					// INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells
					// keep their size and position.
					smallSubView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
            // Posted so initData runs after the current message, not inside the pager's visibility
            // callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
			if(danmuView!=null){
				danmuView.startSimpleDanme();
			}
		} else {
			/*stop了，取消所有的弹幕*/
			stopPlayingView();
			dissMissDialog();
			if(danmuView!=null){
				danmuView.stopSimpleDanmu();
			}
		}
	}

	/**
	 * The parameter shadows the field: it is the cursor being requested, while the field changes
	 * only when a result is handled.
	 */
	private void loadData(final String lastId) {     /*lastId的获得和上一次的lastId息息相关*/
        if(adapter != null && adapter.getPlayingStatus())adapter.removeLastView();
		// The blocking dialog is shown only for a first-page load that is not already showing the
		// pull-to-refresh spinner.
		if (!refreshLayout.isRefreshing() && lastId.equals("0")) {  //加载更多的时候，不显示加载框
			showDialog(activity);
		}
		
    	/*无网络情况下获取本地缓存数据*/
		if (!NetworkUtils.dataConnected(activity) && items.isEmpty()) {
			// The cache key is the MD5 of the type, matching the key written after a successful
			// first-page load.
			String result = FileUtils.getDataFromDisk(UrlUtils.getMD5Str(type));
			if (!TextUtils.isEmpty(result)) {
				try {
					// Parsed while the field lastId is still "0" on a fresh fragment, so the
					// header is rebuilt from the cached page.
					handleResult(new JSONObject(result));
					dissMissDialog(); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Offline with an empty list always ends here, with or without a cache; when rows
			// already exist the request is still sent.
			dissMissDialog(); 
			refreshLayout.setRefreshing(false);
			ToastUtils.showShortToast(activity, R.string.no_network);
			return ; 
		}
		
		StringBuilder sb = new StringBuilder();
		// 获取拼接不同类型的url
		if (type.equals("最新")) {
			sb.append(ApiUrls.PLAZA_NEWEST_URL);
		} else if(type.equals("作品")) {
			sb.append(ApiUrls.PLAZA_WORKS_URL);
			sb.append("&type=1");
		} else if (type.equals("日常")) {
			sb.append(ApiUrls.PLAZA_WORKS_URL);
			sb.append("&type=0");
		} else { //COS,舞蹈，音·配，其他
			sb.append(ApiUrls.PLAZA_CATEGORY_LIST);
		}
		if (SuperPowerApplication.currentUser != null) {
			sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
		}
		sb.append(UrlUtils.getSensorData(activity))
		  .append("&last_id=").append(lastId)
		  .append("&top_category=").append(UrlUtils.encodeParams(type));
		try {
			// The signature covers every parameter appended so far, so it must be appended last;
			// if encoding fails the request goes out unsigned.
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Requests are tagged with this fragment, which lets onDestroy cancel them.
		NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
			
			@Override
			public void onSuccessed(int state, String msg, JSONObject object) {
				// State 1 is the only success; any other state shows the server's message and
				// leaves the list as it was.
				if (1 == state) {
					if (lastId.equals("0")) { // 加载第一页数据
						// 缓存第一页数据到本地
						FileUtils.cacheResult(UrlUtils.getMD5Str(type), object.toString());
						// Sets the cursor back to "0" so handleResult takes its first-page branch
						// even after paging, and the old rows are dropped.
						CommonListFragment.this.lastId = lastId;
						items = new ArrayList<>(); //清除所有数据
					}
					handleResult(object);
				} else {
					ToastUtils.showShortToast(activity, msg);
				}
				dissMissDialog(); 
			}
			
			@Override
			public void onFinished() {
				dissMissDialog(); 
				refreshLayout.setRefreshing(false);
				adapter.setLoading(false);
			}
			
			@Override
			public void onFailed(Object object) {
				// The retry view appears only when there is nothing on screen; a failed load-more
				// keeps the current rows.
				timeoutView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	private void handleResult(JSONObject result) {
		timeoutView.setVisibility(View.GONE);
		if (lastId.equals("0")) {    /*判断是否为第一页数据*/
			// First-page handling: the old header is removed before the new recommendations decide
			// whether to add one.
			adapter.removeHeaderAtIndex(0);
			bigRecTopic = EntityParser.parseRecTopic(result.optJSONObject("big_rec"));
			smallRecTopics = EntityParser.parseRecTopics(result.optJSONArray("small_rec"));
			// A header is added when there is a big topic or at least one small topic; hasHeader
			// tracks it for the scroll listener's offset.
			if (bigRecTopic == null && (smallRecTopics == null || smallRecTopics.size() <= 0)) {
				hasHeader = false;
				adapter.setIsHaveHeader(false);
			} else {
				adapter.setIsHaveHeader(true);
				addHeaderView();   /*处理大小推荐，转换成view*/
				hasHeader = true;
			}
		}
		// A missing "have_next" reads as false, which the adapter receives as the next-page flag.
		hasNext = result.optBoolean("have_next");
		JSONArray array = result.optJSONArray("list");
		if (array != null) {
			List<ContentOrJournal> list;
			// Following-page daily items use the journal parser; every other type is parsed as
			// content.
			if(type.equals("日常")){
				list = EntityParser.parseJournals(array);
			}else{
				list = EntityParser.parseContents(array);
			}
			items.addAll(list);
			// An empty result after a later page returns here, before setDatas and before lastId is
			// updated at the end, so the next request reuses the old lastId.
			if (items.isEmpty() && !lastId.equals("0")) {
				return;    /*如果为空的，直接返回*/
			}
			// Each known type sends items with its own source tag; an unknown type never reaches
			// the adapter.
			if (type.equals("最新")) {    /*  最新的文章总数据  */
				adapter.setDatas(items, hasNext, "fromSquareNewest");
			} else if (type.equals("COS")) {    /*  COS的文章总数据 */
				adapter.setDatas(items, hasNext, "fromSquareCOS");
			} else if (type.equals("舞蹈")) {    /*  舞蹈的文章总数据   */
				adapter.setDatas(items, hasNext, "fromSquareDancing");
			} else if (type.equals("音·配")) {    /*  音·配的文章总数据  */
				adapter.setDatas(items, hasNext, "fromSquareVoice");
			} else if (type.equals("其他")) {    /*  其他的文章总数据  */
				adapter.setDatas(items, hasNext, "fromSquareElse");
			} else if (type.equals("作品")) {        /*关注页的--> 作品总数据  */
				adapter.setDatas(items, hasNext, "fromAttentionMasterPiece");
			} else if (type.equals("日常")) {       /*关注页的--> 日常总数据   */
				adapter.setDatas(items, hasNext, "fromAttentionJounal");
			}
		}
		if (lastId.equals("0")) {
			// Posted so rows are laid out before searching; position 0 can be the header, so
			// position 1 is tried when 0 has no overlay.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					View view = layoutManager.findViewByPosition(0);
					if (view != null) {

						//找到更新的Danmu的View

						DanmuView danmuView = (DanmuView) view.findViewById(R.id.danmuView);
						if(danmuView!=null){
							CommonListFragment.this.danmuView = danmuView;
							danmuView.startSimpleDanme();
							return;
						}

					}
					// 第一个item没有弹幕时，尝试第二个
					view = layoutManager.findViewByPosition(1);
					if (view != null) {

						//找到更新的Danmu的View

						DanmuView danmuView = (DanmuView) view.findViewById(R.id.danmuView);
						if(danmuView!=null){
							CommonListFragment.this.danmuView = danmuView;
							danmuView.startSimpleDanme();
						}

					}



				}
			});
		}
		// Stored last, so onLoadMore sends this cursor; because the field is no longer "0", later
		// results skip the header rebuild.
		lastId = result.optString("last_id");  //每一次加载结束后，获取lastId
	}

	@Override
	public void onLoadMore() {   /*实现接口加载更多*/
		// Continues from the cursor saved by the last handled result.
		loadData(lastId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this fragment, then unregisters the fragment and the
		// adapter from the event bus.
		NetworkHelper.cancel(this);
		EventBus.getDefault().unregister(this);
		if (adapter != null) {
			adapter.unregisterEvenBus();
		}
	}

	/*刷新数据*/
	@SuppressWarnings("unused")
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 关闭当前正在播放的视频*/
	private void stopPlayingView() {
		// Any exception while removing the video view is printed and ignored, so hiding the tab
		// still goes on to dismiss the dialog and stop the overlay.
		try {
			if(adapter!=null&&adapter.getPlayingStatus()){
				adapter.removeLastView();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
