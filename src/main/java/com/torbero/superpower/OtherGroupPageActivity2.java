/*
 * Shows one group's page: a header with the group's logo, name, like count, intro and a horizontal
 * strip of magazine tiles, above a paged list of posts drawn by JournalAdapter. onCreate takes the
 * group id from the launching intent, or from saved state after recreation, builds the header and
 * list, then calls loadJournalPage(true). applyFirstPageJson then parses magazines, group info and
 * posts from that single response and binds them. Later pages load when the adapter reports its
 * footer visible; canLoadMore stops overlapping requests and lastId moves the paging cursor
 * forward. Likes, rank actions and join requests are signed GET requests whose JSON "flag" of 1
 * means success, and EventBus events trigger full reloads or single magazine updates.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.adapter.JournalAdapter;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Original;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.views.CircleImageView;
import unnamed.LoadingDialog;
import unnamed.TipDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import android.animation.ObjectAnimator;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.ImageLoader;

public class OtherGroupPageActivity2 extends BaseActivity implements JournalAdapter.FooterVisibleListener, JournalAdapter.CancelTopListener {

	/**
	 * Request codes passed to startActivityForResult. Only REQUEST_APPLY_JOIN is handled in
	 * onActivityResult; login results go no further than the superclass.
	 */
	private final static int REQUEST_LOGIN = 20;
	private final static int REQUEST_APPLY_JOIN = 18;
	public static final String EDIT_FLAG="edit_flag";
	public static final String DELETE_FLAG="delete_flag";
	/**
	 * These keys serve both the launching intent and the saved instance state, so a recreated
	 * activity comes back to the same group and target post.
	 */
	public static final String GROUP_ID = "group_id";
	public static final String JOURNAL_ID = "journal_id";
	
	private int pageCount = 0;
	private int itemWidth;	//标签方块的宽度
	private int itemHeight;	//标签方块的高度
	
	private ImageView shareButton;//分享按钮
	private ImageView backButton;//返回键
	private ListView listView;//主界面的列表

	private TextView rankTrankView;//发起排名
	private TextView groupStructView;//社团架构
	private TextView groupLikeButton;//应援按钮
	private TextView groupLikeNum;//应援数量
	private View headerView;//界面header
	private CircleImageView groupIcon;//偶像头像
	private TextView groupNameView;//偶像名字
	private TextView groupIdView;//偶像id
	private TextView groupIntroView;//偶像简介
	private TextView groupIntroDetailView;//偶像简介详情
	private ImageView magazineToggleIcon;//简介展开折叠按钮
	private HorizontalScrollView tuanzhiScrollView;//杂志横滚界面
	private LinearLayout tuanzhiList;//杂志横滚界面
	private LinearLayout bottomBar;//加入偶像团界面
	private TextView rankProvideView;//签到切果按钮
	
	private String groupId ="";
	private String journalId = "";
	
	/**
	 * Paging cursor sent as last_id. "0" asks for the first page, and each successful page
	 * response replaces it with the server's last_id.
	 */
	private String lastId = "0";	//帖子的lastId
	/**
	 * Replaced on every first page and appended to for later pages, then passed whole to the
	 * adapter with setDatas.
	 */
	private LinkedList<Journal> journalList;//帖子集合
	/**
	 * Kept in the same order as the child views of tuanzhiList, so an index from indexOfMagazine
	 * addresses the matching tile in updateMagazineItem.
	 */
	private List<MagazineCover> magazineList;//杂志集合

	private GroupInfo groupInfo;//偶像团信息
	
	private ImageLoader imageLoader;//图片加载
	private LoadingDialog loadingDialog;	//等待框
	private Intent intent;
	private JournalAdapter journalAdapter;//帖子的适配器

	private boolean hasNextPage;//是否还有更多帖子
	private LayoutInflater inflater;
	private ViewGroup animationLayer;
	private boolean isMember = false;
	private boolean magazineExpanded = false;//简介是否展开
	
	private int pageSize = 20;
	/**
	 * Guard against overlapping page requests. onFooterVisible and refreshFirstPage clear it
	 * before loading, and every outcome inside loadJournalPage sets it back to true.
	 */
	private boolean canLoadMore = true;
	private OtherGroupPageActivity2 activity;
	private int flyOffset;
	private boolean initialized = true;
	private int sdkVersion;
	
	
	/** 设置监听器 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		// One dispatcher for all header and toolbar buttons, keyed by view id. Most actions check
		// for a data connection first, and actions that need a user show the login prompt instead.
		public void onClick(View v) {

			Intent intent = new Intent();
			
			switch (v.getId()) {

			case R.id.iv_back:// 关闭当前界面
				finish();				
				break;
			case R.id.lay_bottom_bar:
				applyJoinGroup();
				break;
			// Opens the full-size logo only after the first page has filled groupInfo with a
			// non-empty big logo.
			case R.id.group_icon:// 点击偶像大图
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
				} else if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getBigLogo())) {
					intent.setClass(activity, AlbumDetailActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(groupInfo.getBigLogo());
					intent.putExtra("image_ids", list);
					startActivity(intent);
				}
				break;
			case R.id.button_share: {// 点击分享按钮
				if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
					ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication.getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				} else {
					// Sharing needs the group info to be loaded and a logged-in user. The content
					// is type 4 with the group name as title and summary, and a fixed redirect URL
					// is used when the group's share URL is null.
					if (groupInfo != null) {
						if (SuperPowerApplication.currentUser == null) {
							showLoginDialog(REQUEST_LOGIN);
						} else {
							Intent share_intent = new Intent();
							share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
							ShareContent share = new ShareContent();
							String summary = groupInfo.getName();
							share.setImg_url(groupInfo.getLogo());
							share.setType(4);
							share.setId(groupInfo.getId());
							share.setFrom_group(groupInfo.getName());
							share.setTitle(groupInfo.getName());
							if(groupInfo.getShareUrl()!=null){
								share.setRedirect_url(groupInfo.getShareUrl()); 
							}else{
								share.setRedirect_url("http://www.groupshare.example");
							}
							share.setSummary(summary);

							share_intent.putExtra("share", share);

							startActivity(share_intent);
						}
					}
				}
			}
				break;
			case R.id.group_struct:// 进入社团架构
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");

				} else if (!TextUtils.isEmpty(groupId)) {
					intent.setClass(activity, GroupStructActivity.class);
					intent.putExtra(GROUP_ID, groupId);
					startActivity(intent);
				}

				break;
			case R.id.group_like: // 点击应援按钮
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
					return;
				}

				if (SuperPowerApplication.currentUser == null) {

					showLoginDialog(REQUEST_LOGIN);
					return;
				}
				// An already-liked group asks for confirmation before unliking, while an unliked
				// group is liked at once; both paths end in toggleLike.
				if (groupInfo != null) {
					if (groupInfo.isIs_like()) {
						showUnlikeDialog();
					} else {
						toggleLike();
					}
				}

				break;
			case R.id.show_or_hidden_magazine:// 展开和收起简介
				if (magazineExpanded) {
					collapseIntro();
				} else {
					expandIntro();
				}
				break;
			// The rank icon and the rank label both open the same ranking screen with type "3".
			case R.id.group_rank_icon:
			case R.id.group_rank: {// 进入排名界面
				intent.setClass(activity, GroupRankActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("title", "人气社团");
				activity.startActivity(intent);
			}
				break;
			case R.id.group_rank_provite: {// 切换到切果签到界面
				intent.setClass(activity, SignAndCheerListActivity.class);
				intent.putExtra("group_id", groupId);
				startActivity(intent);
			}
				break;
			case R.id.group_rank_trank:
				loadRank();
				break;
			default:
				break;
			}
		}

	};
	/** 杂志点击事件 */
	View.OnClickListener magazineClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// The tag is the MagazineCover that addMagazineView built the tile from. Flag 2 marks
			// a real magazine and flag 3 the trailing "more" tile added by parseMagazineList.
			MagazineCover magazineCover = (MagazineCover) v.getTag();

			if (!NetworkUtils.dataConnected(activity)) {
				ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else if (magazineCover != null) {
				Intent intent = new Intent();
				switch (magazineCover.getIs_content_flag()) {
				case 2:// 打开杂志
					intent.setClass(activity, MagazineBrowseActivity.class);
					intent.putExtra("id", magazineCover.getId());
					startActivity(intent);
					StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
					break;
				case 3:// 更多杂志
					if (!NetworkUtils.dataConnected(activity)) {

						ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");

					} else if (!TextUtils.isEmpty(groupId)) {
						intent.setClass(activity, MoreMagazineActivity.class);
						intent.putExtra("is_other_group", true);
						intent.putExtra("group_id", groupId);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(GROUP_ID,groupId);
		outState.putString(JOURNAL_ID,journalId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_group_page2);

		activity = this;
		loadingDialog = new LoadingDialog(activity);
		imageLoader = ImageLoader.getInstance();

		inflater = LayoutInflater.from(activity);

		// Subscribes this activity so onEventMainThread receives ViewTag events; onDestroy
		// unregisters it.
		EventBus.getDefault().register(activity);
		
		sdkVersion = Build.VERSION.SDK_INT; 
		// The intent field is assigned only on a fresh start, not on recreation.
		if(savedInstanceState == null){
			intent = activity.getIntent();
			groupId = intent.getStringExtra(GROUP_ID);
			journalId = intent.getStringExtra(JOURNAL_ID);
		}else{
			groupId = savedInstanceState.getString(GROUP_ID);
			journalId = savedInstanceState.getString(JOURNAL_ID);
		}
		
		flyOffset = ScreenUtils.dip2px(activity, 30f);
		
		// The order matters. Tile sizes come first. initHeaderViews must create headerView before
		// initViews adds it to the list, and bindListeners must run last because it reaches views
		// from both.
		initDisplaySize();
		initHeaderViews();
		initViews();
		bindListeners();

		// The dialog stays up until the first page request ends, in any way. The empty-id branch
		// below dismisses it itself.
		loadingDialog.show();

		// Without a group id no request can be built, so the activity is finished through the
		// stack manager and loading stops here.
		if(TextUtils.isEmpty(groupId)){
			try {
				unnamed.ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.OtherGroupPageActivity2"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			loadingDialog.dismiss();
			return;
		}
		
		loadJournalPage(true);//获取帖子
		
		updateJoinButtonVisibility();//更新加入团按钮可见状态
	}

	/**
	 * 初始化默认每个杂志标签方块的大小
	 */
	private void initDisplaySize() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Four tiles share the screen width minus a 10 dp margin, and each tile is 3:2 tall.
		// Example: at 1080 px wide, with 10 dp as 30 px, a tile is (1080-30)/4 = 262 px wide and
		// 262*3/2 = 393 px tall, using integer division throughout.
		itemWidth = (dm.widthPixels - ScreenUtils.dip2px(activity, 10f)) / 4;
		itemHeight = itemWidth * 3 / 2;
	}

	/**
	 * 收起简介
	 */
	private void collapseIntro() {
		// Both intro views hold the same text; collapsing shows the short ellipsized one.
		// magazineExpanded records the current state so the toggle button picks the opposite
		// action.
		groupIntroDetailView.setVisibility(View.GONE);
		groupIntroView.setVisibility(View.VISIBLE);
		magazineToggleIcon.setImageResource(R.drawable.botton_down);
		magazineExpanded = false;
	}

	/**
	 * 展开简介
	 */
	private void expandIntro() {
		// Mirror of collapseIntro: shows the full-text view and flips the arrow icon.
		groupIntroDetailView.setVisibility(View.VISIBLE);
		groupIntroView.setVisibility(View.GONE);
		magazineToggleIcon.setImageResource(R.drawable.botton_up);
		magazineExpanded = true;
	}

	
	/**
	 * 初始化界面的header
	 */
	private void initHeaderViews() {
		// Inflated without a parent because ListView.addHeaderView attaches it afterwards.
		headerView = inflater.inflate(R.layout.other_group_page_header, null);
		groupIcon = (CircleImageView) headerView.findViewById(R.id.group_icon);
		groupStructView = (TextView) headerView.findViewById(R.id.group_struct);
		groupLikeButton = (TextView) headerView.findViewById(R.id.group_like);
		groupLikeNum = (TextView) headerView.findViewById(R.id.group_like_num);
		groupNameView = (TextView) headerView.findViewById(R.id.group_name);
		groupIdView = (TextView) headerView.findViewById(R.id.group_id);
		groupIntroView = (TextView) headerView.findViewById(R.id.group_intro);
		groupIntroDetailView = (TextView) headerView.findViewById(R.id.group_intro_detail);
		rankTrankView = (TextView) headerView.findViewById(R.id.group_rank_trank);
		magazineToggleIcon = (ImageView) headerView.findViewById(R.id.show_or_hidden_magazine);
		tuanzhiScrollView = (HorizontalScrollView) headerView.findViewById(R.id.hsv_tuanzhi_list);
		tuanzhiList = (LinearLayout) headerView.findViewById(R.id.lay_tuanzhi_list);
		rankProvideView = (TextView) headerView.findViewById(R.id.group_rank_provite);
	}

	/**
	 * 初始化活动
	 */
	private void initViews() {

		animationLayer = (ViewGroup) findViewById(R.id.layout_animation);
		shareButton = (ImageView) findViewById(R.id.button_share);
		backButton = (ImageView) findViewById(R.id.iv_back);
		bottomBar = (LinearLayout)findViewById(R.id.lay_bottom_bar);
		listView = (ListView) findViewById(R.id.listView);
		// The header is added before setAdapter, which older Android versions require for a header
		// to appear at all.
		listView.addHeaderView(headerView);
		journalAdapter = new JournalAdapter(activity);
		// Footer visibility drives paging through onFooterVisible, and the cancel-top callback
		// drives the full reload in onCancelTop.
		journalAdapter.setFooterVisibleListener(this);
		listView.setAdapter(journalAdapter);
		// The adapter's own EventBus subscription is paired with unregisterEvenBus in onDestroy.
		journalAdapter.registerEvenBus();
		journalAdapter.setCancelTopListener(this);
	}

	/**
	 * 
	 * @param v
	 *            传递一个view对象，以传递来源
	 */
	public void anmi_float(View v, int type) {
		// The flying icon's translation starts 16 dp right of and 30 dp above the source view's
		// screen position and ends 200 px higher. Over 1500 ms the icon also grows to three times
		// its size about its centre and fades to 30% opacity.
		animationLayer.setVisibility(View.VISIBLE);
		int[] from_location = new int[2];
		v.getLocationOnScreen(from_location);
		int from_x = from_location[0] + ScreenUtils.dip2px(activity, 16f);
		int from_y = from_location[1] - ScreenUtils.dip2px(activity, 30f);
		int to_x = from_x;
		int to_y = from_y - 200;

		// true makes the child animations share the set's interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation =
				new TranslateAnimation(from_x, to_x, from_y, to_y);
		Animation alphaAnimation = new AlphaAnimation(1, 0.3f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// 加到动画集合中
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(1500);
		// fillAfter holds the last frame until the icon is removed in onAnimationEnd.
		animationSet.setFillAfter(true);

		final ImageView img_flying = new ImageView(this);
		img_flying.setImageResource(R.drawable.logo_icon_x);
		animationLayer.addView(img_flying);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted rather than done directly, so the view tree does not
				// change while the animation callback is still running.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						animationLayer.removeView(img_flying);
					}
				});

			}
		});
		img_flying.startAnimation(animationSet);

	}

	/**
	 * 注册各控件的监听器
	 */
	private void bindListeners() {

		shareButton.setOnClickListener(clickListener);

		backButton.setOnClickListener(clickListener);
		magazineToggleIcon.setOnClickListener(clickListener);
		rankTrankView.setOnClickListener(clickListener);
		groupLikeButton.setOnClickListener(clickListener);
		bottomBar.setOnClickListener(clickListener);
		groupStructView.setOnClickListener(clickListener);
		listView.setOnTouchListener(touchListener);
		groupIcon.setOnClickListener(clickListener);
		rankProvideView.setOnClickListener(clickListener);
		headerView.findViewById(R.id.group_rank).setOnClickListener(clickListener);
		headerView.findViewById(R.id.group_rank_icon).setOnClickListener(clickListener);
	}

	/**
	 * 滚动监听事件，处理浮动条加入按钮隐藏与显示
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		// Records whether the join bar was last animated into view. It starts false, so the first
		// qualifying downward drag slides the bar in.
		private boolean barShown;//加入按钮是否显示
		float lastY;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// lastY moves only after the finger has travelled more than 100 px from it. Example:
			// down at y=500, move to 620 gives delta 120, so the bar slides in and lastY becomes
			// 620; moving back to 560 gives delta -60 and nothing happens.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				lastY = event.getY();

				break;
			case MotionEvent.ACTION_MOVE:
				float currentY = event.getY();
				float deltaY = currentY - lastY;
				if (Math.abs(deltaY) > 100) {// 大于100才算滑动
					if (currentY > lastY) {// 手指向下滑动
						if (!barShown) {// 加入按钮显示状态为false，需要显示
							// A translation of 0 puts the bar at its layout position; 65 dp below
							// pushes it down out of view.
							int toY = ScreenUtils.dip2px(activity, 0f);
							ObjectAnimator.ofFloat(bottomBar, "translationY", new float[] { toY })
									.setDuration(200)
									.start();
							barShown = true;
						}
					} else {// 手指向上滑动
						if (barShown) {// 加入按钮显示状态为true，需要隐藏
							int toY = ScreenUtils.dip2px(activity, 65f);
							ObjectAnimator.ofFloat(bottomBar, "translationY", new float[] { toY })
									.setDuration(200)
									.start();

							barShown = false;
						}
					}
					lastY = currentY;
				}
				break;

			default:
				break;
			}
			// Returning false leaves the event to the ListView, so scrolling still works.
			return false;
		}
	};

	

	/**
	 * 显示取消应援确认框
	 */
	private void showUnlikeDialog() {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("(\ua4a6\u0eb4\ua4b3\ua4a6\u0eb5)真的要取消应援吗？");
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				toggleLike();
			}
		});
		dialog.show();
	}

	/**
	 * 获取帖子
	 * @param is_first 是否为第一页
	 */
	private void loadJournalPage(final boolean is_first) {
		// With no network, the guard is reset and the dialog closed, so a later footer appearance
		// can retry.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");

			canLoadMore = true;
			loadingDialog.dismiss();

		} else {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			// Parameters are appended to the base URL. The sign is computed over everything
			// appended so far, so it has to be the last parameter.
			sb.append(ApiUrls.GROUP_JOURNAL_LIST);

			if (!TextUtils.isEmpty(groupId)) {
				sb.append("&group=").append(UrlUtils.encodeParams(groupId));
			}
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			sb.append("&last_id=").append(UrlUtils.encodeParams(lastId));
			sb.append("&limit=").append(UrlUtils.encodeParams("10"));

			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (TextUtils.isEmpty(result)) {
						canLoadMore = true;
						loadingDialog.dismiss();
					} else {
						try {
							JSONObject resultJson = new JSONObject(result);
							// Only flag 1 counts as success. is_first chooses between rebuilding
							// everything from a first page and appending a later page.
							if (1 == resultJson.optInt("flag")) {

								if (is_first) {
									applyFirstPageJson(resultJson);
								} else {
									appendJournalPage(resultJson);
								}
							} else {
								loadingDialog.dismiss();
							}
							canLoadMore = true;
						} catch (JSONException e) {
							e.printStackTrace();
							canLoadMore = true;
							loadingDialog.dismiss();
						}
					}
				}

				public void onFailure(Throwable arg0, String arg1) {
					canLoadMore = true;
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 处理后续页帖子，追加到帖子列表
	 * @param json
	 */
	private void appendJournalPage(JSONObject json) {

		//解析帖子
		LinkedList<Journal> parseListItem = parseJournalList(json);

		// With no posts yet, the parsed page becomes the list; otherwise it is added at the end.
		// The new last_id and have_next then let the next footer request continue after this page.
		if (journalList == null || journalList.size() == 0) {
			journalList = parseListItem;
		} else {
			journalList.addAll(parseListItem);
		}

		lastId = json.optString("last_id");
		hasNextPage = json.optBoolean("have_next", false);
		//帖子的适配
		journalAdapter.setDatas(journalList, hasNextPage);
		canLoadMore = true;
	}

	/**
	 * 处理第一页帖子
	 * @param json
	 */
	private void applyFirstPageJson(JSONObject json) {
		
		// Magazines and group info are parsed before posts because parseJournalList attaches the
		// current groupInfo to each post. magazineList must also be set before bindGroupInfo reads
		// its size.
		List<MagazineCover> parseJournalItem = parseMagazineList(json);//杂志列表
		if (parseJournalItem != null) {
			magazineList = parseJournalItem;
		} else {
			magazineList = new ArrayList<MagazineCover>();
		}
		isMember = json.optBoolean("is_member", false);
		parseGroupInfo(json);//获取团摘要信息
		LinkedList<Journal> parseListItem = parseJournalList(json);//获取帖子列表

		if (parseListItem != null) {
			journalList = parseListItem;
		} else {
			journalList = new LinkedList<Journal>();
		}

		hasNextPage = json.optBoolean("have_next", false);
		journalAdapter.setDatas(journalList, hasNextPage);

		lastId = json.optString("last_id");
		// If the response has no "group" object, parseGroupInfo leaves groupInfo unchanged, so it
		// may still hold the previous value or null.
		if (groupInfo != null) {
			bindGroupInfo(groupInfo);//绑定团的摘要信息
		}
		loadingDialog.dismiss();
		// Jumps the list to the post named by JOURNAL_ID once posts are present.
		if(!TextUtils.isEmpty(journalId) && !journalList.isEmpty()){
			listView.setSelection(findJournalPosition(journalId));
		}
	}

	/**
	 * 找到动态在界面的位置
	 * @param id
	 * @return
	 */
	private int findJournalPosition(String id){
		// Counting starts at 1 because ListView row 0 is the header. Example: for posts [a,b,c]
		// and target b, i=0 misses and position becomes 2, then i=1 matches and 2 is returned. If
		// no post matches, the last iteration sets position to 0, leaving the list at the header.
		int position = 1;
		for (int i = 0; i < journalList.size(); i++) {
			if(journalList.get(i).getId().equals(id)){
				break;
			}
			if(i == journalList.size() - 1){
				position = 0;
			}else{
				position ++;
			}
		}
		return position;
	}
	/**
	 * 解析json串中的杂志列表
	 * @param json
	 * @return
	 */
	private List<MagazineCover> parseMagazineList(JSONObject json) {

		List<MagazineCover> temp_magazine_list = null;

		// Magazines come from a nested "journal" object. The method returns null when that object
		// is absent or empty, and an empty list when the object has no "list" entries.
		JSONObject resultObj = json.optJSONObject("journal");

		if(resultObj == null || resultObj.length() == 0) return temp_magazine_list;

		boolean journal_have_next = resultObj.optBoolean("have_next", false);

		JSONArray arr = resultObj.optJSONArray("list");

		temp_magazine_list = new ArrayList<MagazineCover>();

		if(arr == null || arr.length() == 0) return temp_magazine_list;

		int length = arr.length();
		for(int i=0;i<length;i++){

			JSONObject obj = arr.optJSONObject(i);

			// Null or empty entries are skipped. Each real magazine gets flag 2, with small_cover
			// as its cover and like_num as its collect count.
			if(obj != null && obj.length() > 0){

				MagazineCover temp_item = new MagazineCover();

				temp_item.setId(obj.optString("id"));

				temp_item.setTitle(obj.optString("title"));

				temp_item.setGroup_id(obj.optString("group_id"));

				temp_item.setCreate_time(obj.optString("create_time"));

				temp_item.setCover(obj.optString("small_cover"));

				temp_item.setIntro(obj.optString("intro"));

				temp_item.setUpdate_time(obj.optString("update_time"));

				temp_item.setCollect_num(obj.optString("like_num"));

				temp_item.setIs_content_flag(2);

				temp_magazine_list.add(temp_item);
			}
		}

		// When the server reports more magazines, an entry with only flag 3 is appended. It is
		// drawn as the "more" tile and opens MoreMagazineActivity when tapped.
		if(journal_have_next){
			MagazineCover temp_more = new MagazineCover();
			temp_more.setIs_content_flag(3);
			temp_magazine_list.add(temp_more);
		}

		return temp_magazine_list;
	}


	/**
	 * 解析json中的group
	 * @param resultJson
	 */
	private void parseGroupInfo(JSONObject resultJson) {
		// groupInfo is replaced only when a "group" object exists. Missing fields get org.json
		// defaults: an empty string from optString, 0 from optInt, false from optBoolean.
		JSONObject groupJson = resultJson.optJSONObject("group");

		if (groupJson != null) {
			groupInfo = new GroupInfo();

			groupInfo.setId(groupJson.optString("id"));
			groupInfo.setName(groupJson.optString("name"));
			groupInfo.setLogo(groupJson.optString("logo"));
			groupInfo.setIntro(groupJson.optString("intro"));
			groupInfo.setHx_id(groupJson.optString("hx_id"));
			groupInfo.setLike_num(groupJson.optInt("like_num"));
			groupInfo.setMember_num(groupJson.optInt("member_num"));
			groupInfo.setVisit_num(groupJson.optInt("visit_num"));
			groupInfo.setHand_rank(groupJson.optInt("hand_rank"));
			groupInfo.setSupercript(groupJson.optString("superscript"));
			groupInfo.setIs_like(groupJson.optBoolean("is_like"));
			groupInfo.setIs_member(groupJson.optBoolean("is_member"));
			groupInfo.setIs_owner(groupJson.optBoolean("is_owner"));
			groupInfo.setBigLogo(groupJson.optString("logo_big"));
			groupInfo.setShareUrl(groupJson.optString("shareUrl"));

			JSONObject ownerJson = groupJson.optJSONObject("owner");

			if (ownerJson != null) {
				SimpleUser owner = parseUser(ownerJson);
				groupInfo.setOwner(owner);
			}

		}
	}
	
	/**
	 * 解析json里面的用户信息
	 * @param userJson json
	 * @return 用户数据对象
	 */
	private SimpleUser parseUser(JSONObject userJson) {
		// The same SimpleUser shape serves group owners, post authors and mentioned users.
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
	 * 解析json里面的帖子列表
	 * @param resultJson
	 * @return
	 */
	private LinkedList<Journal> parseJournalList(JSONObject resultJson) {
		// Returns an empty list rather than null when "list" is absent; entries that are not JSON
		// objects are skipped.
		JSONArray journalListJson = resultJson.optJSONArray("list");
		LinkedList<Journal> temp_list = new LinkedList<Journal>();

		if (journalListJson != null) {
			int lenght = journalListJson.length();

			for (int i = 0; i < lenght; i++) {
				JSONObject journalJson = journalListJson.optJSONObject(i);
				if (journalJson != null) {
					Journal journal = new Journal();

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
					journal.setPraise_num(journalJson.optInt("praise_num"));
					journal.setComment_num(journalJson.optInt("comment_num"));
					journal.setLink(journalJson.optString("link"));
					journal.setLink_type(journalJson.optString("link_type"));
					journal.setShareUrl(journalJson.optString("shareUrl"));
					// Every journal gets a GroupInfo2 made from the groupInfo current at parse time.
					journal.setGroupInfo(groupInfo);

					JSONObject userJson = journalJson.optJSONObject("user");
					if (userJson != null) {
						SimpleUser user = parseUser(userJson);
						journal.setSimpleUser(user);
					}

					JSONArray atUsersJson = journalJson.optJSONArray("to_uids");
					if (atUsersJson != null) {
						ArrayList<SimpleUser> list = new ArrayList<SimpleUser>();
						int atUserLen = atUsersJson.length();
						for (int j = 0; j < atUserLen; j++) {
							JSONObject atUserJson = atUsersJson.optJSONObject(j);
							list.add(parseUser(atUserJson));
						}
						journal.setAtUsers(list);
					}
					JSONObject magazineJson = journalJson.optJSONObject("journal");
					if (magazineJson != null) {
						MagazineCover magazineCover = new MagazineCover();
						magazineCover.setId(magazineJson.optString("id"));
						magazineCover.setCover(magazineJson.optString("cover"));
						magazineCover.setSmall_cover(magazineJson.optString("small_cover"));
						magazineCover.setIntro(magazineJson.optString("intro"));
						magazineCover.setTitle(magazineJson.optString("title"));
						magazineCover.setCreate_time(magazineJson.optString("create_time"));
						journal.setMagazineCover(magazineCover);
					}

					// The first small picture, when there is one, becomes the post's main picture.
					JSONArray smallPicsJson = journalJson.optJSONArray("small_pics");
					if (smallPicsJson != null) {
						ArrayList<String> list = new ArrayList<String>();
						int length = smallPicsJson.length();
						for (int j = 0; j < length; j++) {
							list.add(smallPicsJson.optString(j));
						}
						journal.setSmall_pics(list);
						// 空的小图列表没有首图
						if (!list.isEmpty()) {
							journal.setPic(journal.getSmall_pics().get(0));
						}
					}

					JSONArray picsJson = journalJson.optJSONArray("pics");
					if (picsJson != null) {
						ArrayList<String> list = new ArrayList<String>();
						int length = picsJson.length();
						for (int j = 0; j < length; j++) {
							list.add(picsJson.optString(j));
						}
						journal.setPics(list);
					}

					// Each original image carries a display URL, an original URL, a byte size and
					// pixel dimensions.
					JSONArray originalJsonArray = journalJson.optJSONArray("original");
					if (originalJsonArray != null) {

						ArrayList<Original> list = new ArrayList<Original>();
						int length = originalJsonArray.length();

						for (int j = 0; j < length; j++) {
							JSONObject originalJson = originalJsonArray.optJSONObject(j);

							Original original = new Original();

							original.setShow_pic(originalJson.optString("show_pic"));
							original.setSize(originalJson.optInt("size"));
							original.setOriginal_pic(originalJson.optString("original_pic"));
							original.setWidth(originalJson.optInt("width"));
							original.setHeight(originalJson.optInt("height"));

							list.add(original);
							journal.setOriginal(list);
						}
					}

					temp_list.add(journal);
				}
			}
		}
		return temp_list;
	}

	/**
	 * 把团的信息显示到界面上
	 * @param info
	 */
	private void bindGroupInfo(GroupInfo info) {
		// Fills the header from info; it expects magazineList to be non-null, which
		// applyFirstPageJson ensures before calling it.
		imageLoader.displayImage(info.getLogo(), groupIcon);

		groupNameView.setText(info.getName());
		groupLikeButton.setVisibility(View.VISIBLE);
		groupLikeNum.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		if (info.isIs_like()) {
			groupLikeButton.setText("已应援");
			groupLikeButton.setBackgroundResource(R.drawable.bg_empty_black);
		} else {
			groupLikeButton.setText("应援");
			groupLikeButton.setBackgroundResource(R.drawable.bg_empty_ellipse);
		}
		// Liked shows dark text on the black background and unliked shows white text on the
		// ellipse; toggleLike applies the same three choices after a change.
		groupLikeButton.setTextColor(info.isIs_like() ? Color.parseColor("#42000000") : Color.parseColor("#ddffffff"));
		groupLikeNum.setText(info.getLike_num() + "人应援");
		groupIdView.setText("ID:" + info.getId());

		groupIntroView.setText(info.getIntro());
		// The intro starts capped at three lines so the delayed check can tell whether it needs
		// more than two.
		groupIntroView.setMaxLines(3);

		groupIntroDetailView.setText(info.getIntro());

		// Measured after a 100 ms delay because getLayout returns null until the TextView has been
		// laid out. If the layout is still null then, the toggle icon keeps its current
		// visibility.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Layout layout = groupIntroView.getLayout();
				if (layout != null) {
					int lineCount = layout.getLineCount();
					if (lineCount > 2) {
						groupIntroView.setMaxLines(2);//显示 2行
						groupIntroView.setEllipsize(TextUtils.TruncateAt.END);//结尾用"..."
						magazineToggleIcon.setVisibility(View.VISIBLE); //展开折叠可见
					} else {
						magazineToggleIcon.setVisibility(View.GONE);
					}
				}
			}
		}, 100);

		// The strip is rebuilt from scratch, so the tile order always matches magazineList.
		int size = magazineList.size();
		if (size == 0) {
			tuanzhiScrollView.setVisibility(View.GONE);
		} else {
			tuanzhiScrollView.setVisibility(View.VISIBLE);
			tuanzhiList.removeAllViews();
			for (int i = 0; i < size; i++) {

				addMagazineView(magazineList.get(i));

			}
		}
	}

	private void addMagazineView(MagazineCover magazineCover) {
		View view = View.inflate(activity, R.layout.item_magezine_list, null);
		ImageView magazine_icon = (ImageView) view.findViewById(R.id.iv_magazine_icon);
		ImageView view1 = (ImageView) view.findViewById(R.id.v_magazine_bg);
		TextView magazine_name = (TextView) view.findViewById(R.id.tv_magazine_name);
		TextView magazine_date = (TextView) view.findViewById(R.id.tv_magazine_date);
		TextView magazine_collect_num = (TextView) view.findViewById(R.id.tv_magazine_collect_num);

		// Each tile is itemWidth plus 10 dp wide for spacing. Its cover is itemWidth wide and 2 dp
		// shorter than the tile.
		ViewGroup.LayoutParams lay_lp = new ViewGroup.LayoutParams(itemWidth + ScreenUtils.dip2px(activity, 10f), itemHeight);

		view.setLayoutParams(lay_lp);

		RelativeLayout.LayoutParams lp_lay_magezine = new RelativeLayout.LayoutParams(itemWidth - ScreenUtils.dip2px(activity, 2f), itemHeight - ScreenUtils.dip2px(activity, 2f));

		ViewGroup.LayoutParams magazine_icon_lP = magazine_icon.getLayoutParams();
		magazine_icon_lP.width = itemWidth;
		magazine_icon_lP.height = itemHeight - ScreenUtils.dip2px(activity, 2f);
		magazine_icon.setLayoutParams(magazine_icon_lP);

		// Flag 2 shows the cover, title, date and collect count. Flags 3 and 1 show only a fixed
		// background with all text hidden.
		switch (magazineCover.getIs_content_flag()) {
		case 2:                                      //是一般的杂志列表item
			ImageLoader.getInstance().displayImage(magazineCover.getCover(), magazine_icon);
			magazine_name.setText(magazineCover.getTitle());
			magazine_date.setText(magazineCover.getCreate_time());
			magazine_collect_num.setText("收藏人数：" + magazineCover.getCollect_num());
			break;

		case 3:
			//是更多列表item
			magazine_icon.setImageDrawable(null);
			magazine_icon.setBackgroundResource(R.drawable.club_magazine_more);
			magazine_name.setVisibility(View.GONE);
			magazine_date.setVisibility(View.GONE);
			magazine_collect_num.setVisibility(View.GONE);
			break;
		case 1:
			//是默认列表item
			magazine_icon.setBackgroundResource(R.drawable.club_magazine_background);
			magazine_icon.setImageDrawable(null);
			magazine_name.setVisibility(View.GONE);
			magazine_date.setVisibility(View.GONE);
			magazine_collect_num.setVisibility(View.GONE);
			break;

		}
		// magazineClickListener reads this tag to decide what to open.
		view.setTag(magazineCover);
		view.setOnClickListener(magazineClickListener);
		tuanzhiList.addView(view);

	}

	/**
	 * 更新加入团按钮可见状态
	 */
	private void updateJoinButtonVisibility() {
		// The join bar is shown to logged-out users and to users who are not yet in any group.
		if (SuperPowerApplication.currentUser == null || !SuperPowerApplication.currentUser.isHave_group()) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}
	/**切果**/
	private void loadRank() {
		// Needs network, a logged-in user and loaded groupInfo. The button stays disabled from
		// onStart to onFinish, which blocks repeat taps; success plays the flying icon from the
		// button, and any other flag shows the server message.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");

		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog(REQUEST_LOGIN);
		} else if (groupInfo != null) {

			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.GROUP_RANK_TRANK);
			sb.append("&id=").append(UrlUtils.encodeParams(groupId));
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.get(sb.toString(), new TextResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					rankTrankView.setEnabled(false);
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							if (1 == resultJson.optInt("flag")) {
								anmi_float(rankTrankView, 1);
							} else {
								ToastUtils.showShortToast(activity, resultJson.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFinish() {
					rankTrankView.setEnabled(true);
				}
			});

		}
	}

	/**
	 * code comes back as the request code of the login activity's result.
	 */
	private void showLoginDialog(final int code) {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				startActivityForResult(intent, code);
			}
		});
		dialog.show();
	}


	/**
	 * Joins the group directly. On flag 1, a worker thread sends the group owner a text message
	 * with an empty body and type "26" attributes carrying the user's id, name and avatar and the
	 * group name, then finishes the activity.
	 */
	private void sendJoinRequest() {
		if (SuperPowerApplication.currentUser == null) {
			showLoginDialog(REQUEST_LOGIN);
		} else if (!TextUtils.isEmpty(groupId)) {
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(ApiUrls.JOIN_GROUP);
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler() {

				public void onSuccess(String result) {
					loadingDialog.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							if (1 == resultJson.optInt("flag")) {

								new Thread(new Runnable() {
									public void run() {
										try {
											// Any exception in this thread, for example from a
											// group without an owner, is caught and printed rather
											// than thrown.
											EMConversation conversation = EMChatManager.getInstance().getConversation(groupInfo.getOwner().getHx_username());
											EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
											TextMessageBody txtBody = new TextMessageBody("");
											message.setChatType(EMMessage.ChatType.Chat);
											message.addBody(txtBody);
											message.setAttribute("chatGroupAttachmentSysMsgId", SuperPowerApplication.currentUser.getuId());
											message.setAttribute("chatGroupAttachmentSysMsgType", "26");
											message.setAttribute("chatGroupAttachmentSysMsgTitle", SuperPowerApplication.currentUser.getUsername());
											message.setAttribute("chatGroupAttachmentSysMsgContent", groupInfo.getName());
											message.setAttribute("chatGroupAttachmentSysMsgImage", SuperPowerApplication.currentUser.getHead_pic());
											message.setAttribute("chatGroupAttachmentSysMsgPosition", "1");
											message.setReceipt(groupInfo.getOwner().getHx_username());
											conversation.addMessage(message);
											sendMsgInBackground(message);
											
											finish();
											StatService.onEvent(SuperPowerApplication.getInstance(), "count_of_apply_in", "申请加入点击", 1);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}).start();
							} else {
								ToastUtils.showShortToast(activity, resultJson.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				public void onFailure(Throwable arg0, String arg1) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Only collects the reason in ApplyJoinGroupActivity; the request itself is sent from
	 * onActivityResult.
	 */
	protected void applyJoinGroup() {
		if (SuperPowerApplication.currentUser == null) {
			showLoginDialog(REQUEST_LOGIN);
		} else {
			Intent intent = new Intent(activity, ApplyJoinGroupActivity.class);
			startActivityForResult(intent, REQUEST_APPLY_JOIN);
		}
	}

	/**
	 * Sets the window's alpha, where 0 is fully transparent and 1 is opaque, and shows the value
	 * in a toast.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
		ToastUtils.showShortToast(activity, "" + lp.alpha);
	}

	   public void sendMsgInBackground(EMMessage message) {
	      
	        // After a successful send, the owner's chat name is compared with the current user's.
	        // A match shows a toast; otherwise ChatActivity opens with the owner. Errors and
	        // progress are ignored.
	        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

	            @Override
	            public void onSuccess() {
	             if( groupInfo.getOwner().getHx_username().equals(SuperPowerApplication.currentUser.getHx_username())) {
	            	 ToastUtils.makeText(activity, "不能和自己聊天哦！", Toast.LENGTH_SHORT).show();
	             } else {
	            	    Intent intent = new Intent(activity, ChatActivity.class);
						intent.putExtra("userName", groupInfo.getOwner().getUsername());
						intent.putExtra("userId", groupInfo.getOwner().getHx_username());
						startActivity(intent);
	             }
					
	            }

	            @Override
	            public void onError(int code, String error) {
	            }

	            @Override
	            public void onProgress(int progress, String status) {

	            }

	        });
	    }

	/**
	 * 切换应援状态(点赞)
	 */
	private void toggleLike() {
		// The request type is 2 when the group is currently liked (remove the like) and 1
		// otherwise. On flag 1 the local state flips, the button is restyled and the count moves
		// by one. Example: 57 likes become 56 after an unlike. Unliking also posts ViewTag(124),
		// and the server message is shown for every parsed response.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog(REQUEST_LOGIN);
		} else if (!TextUtils.isEmpty(groupId)) {
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(ApiUrls.LIKE_GROUP);
				sb.append("&id=").append(UrlUtils.encodeParams(groupId));
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
				sb.append("&type=").append(UrlUtils.encodeParams(groupInfo.isIs_like() ? "2" : "1"));

				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.get(sb.toString(), new TextResponseHandler() {

				public void onSuccess(String result) {

					loadingDialog.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							if (1 == resultJson.optInt("flag")) {

								groupInfo.setIs_like(!groupInfo.isIs_like());
								groupLikeButton.setText(groupInfo.isIs_like() ? "已应援" : "应援");
								groupLikeButton.setTextColor(groupInfo.isIs_like() ?
										Color.parseColor("#42000000") : Color.parseColor("#ddffffff"));

								groupLikeButton.setBackgroundResource(groupInfo.isIs_like() ?
										R.drawable.bg_empty_black : R.drawable.bg_empty_ellipse);

								if (groupInfo.isIs_like()) {
									SuperPowerApplication.getInstance().updataOnLooks(true, -1);
									groupInfo.setLike_num(groupInfo.getLike_num() + 1);
								} else {
									SuperPowerApplication.getInstance().updataOnLooks(false, -1);
									groupInfo.setLike_num(groupInfo.getLike_num() - 1);
									//发送取消应援事件
									EventBus.getDefault().post(new ViewTag(124));
								}

								groupLikeNum.setText(groupInfo.getLike_num() + "人应援");

							}

							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				public void onFailure(Throwable arg0, String arg1) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 接收自定义消息的函数
	 * @param event
	 */
	public void onEventMainThread(ViewTag event) {
		// The method name makes EventBus deliver on the main thread. Tag 2 resets the cursor and
		// reloads the first page and the join bar, tag 120 carries a MagazineCover in data, and
		// tag 121 re-fetches the magazine strip.
		switch (event.tag) {
		case 2:
			loadingDialog.show();
			lastId = "0";
			loadJournalPage(true);
			updateJoinButtonVisibility();
			break;
		case 120: // 刷新对应的杂志
			MagazineCover magzaine = (MagazineCover) event.data;
			updateMagazineItem(magzaine);
			break;
		case 121:
			loadMoreJournals();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both subscriptions, this activity's and the adapter's, so events stop reaching a
		// destroyed screen.
		EventBus.getDefault().unregister(activity);
		if(journalAdapter != null){
			journalAdapter.unregisterEvenBus();
		}
	}

	@Override
	public void onFooterVisible() {

		// The flag is cleared before loading, so further footer callbacks are ignored while a
		// request is in flight.
		if (canLoadMore) {
			canLoadMore = false;
			loadJournalPage(false);
		}
	}

	@Override
	public void onCancelTop() {
		// Rebuilds the list from the first page, starting again from cursor "0".
		lastId = "0";
		hasNextPage = false;
		loadJournalPage(true);
	}

	/**
	 * Same reset as onCancelTop, but it loads only when no page request is already running.
	 */
	private void refreshFirstPage() {
		lastId = "0";
		hasNextPage = false;
		if (canLoadMore) {
			canLoadMore = false;
			loadJournalPage(true);
		}
	}

	/**
	 * 更新杂志列表中对应杂志的标题和封面
	 * @param magzaine
	 */
	private void updateMagazineItem(MagazineCover magzaine) {
		// Relies on tile index matching list index. Only the title and cover are updated, and the
		// method returns quietly when the magazine or its tile is not found.
		if (magzaine == null || magazineList == null || magazineList.size() == 0) {

			return;
		}
		int location = indexOfMagazine(magzaine);
		if (location == -1) {
			return;
		} else {
			View childAt = tuanzhiList.getChildAt(location);
			if (childAt != null) {
				TextView magazine_name = (TextView) childAt.findViewById(R.id.tv_magazine_name);
				ImageView magazine_icon = (ImageView) childAt.findViewById(R.id.iv_magazine_icon);
				magazine_name.setText(magzaine.getTitle());
				ImageLoader.getInstance().displayImage(magzaine.getCover(), magazine_icon);
			}
		}
	}

	/**
	 * 判断杂志在界面的位置
	 * @param magzaine
	 * @return
	 */
	private int indexOfMagazine(MagazineCover magzaine) {

		// Returns the index of the first entry with the same id, or -1 when there is none.
		int position = -1;
		if (magzaine == null || magazineList == null || magazineList.size() == 0) {

			return position;
		}

		int size = magazineList.size();

		for (int i = 0; i < size; i++) {
			MagazineCover cover = magazineList.get(i);
			if (cover != null && cover.getId().equals(magzaine.getId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 重新获取并显示杂志列表
	 */
	private void loadMoreJournals() {
		// Repeats the page request with the current lastId but only replaces the magazine strip;
		// posts, group info and the cursor stay unchanged.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");

			canLoadMore = true;
			loadingDialog.dismiss();
		} else {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.GROUP_JOURNAL_LIST);

			sb.append("&group=").append(UrlUtils.encodeParams(groupId));
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			sb.append("&last_id=").append(UrlUtils.encodeParams(lastId));
			sb.append("&limit=").append(UrlUtils.encodeParams("10"));

			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (TextUtils.isEmpty(result)) {

						loadingDialog.dismiss();
					} else {
						try {
							JSONObject resultJson = new JSONObject(result);
							if (1 == resultJson.optInt("flag")) {
								List<MagazineCover> parseJournalItem = parseMagazineList(resultJson);
								if (parseJournalItem != null) {
									magazineList = parseJournalItem;
								} else {
									magazineList = new ArrayList<MagazineCover>();
								}

								int size = magazineList.size();
								if (size == 0) {
									tuanzhiScrollView.setVisibility(View.GONE);
									return;
								} else {
									tuanzhiScrollView.setVisibility(View.VISIBLE);
									tuanzhiList.removeAllViews();
									for (int i = 0; i < size; i++) {
										addMagazineView(magazineList.get(i));

									}
								}
							}
							loadingDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			});
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the apply screen returns RESULT_OK with data. The reason from the
		// "apply_reson" extra is sent with the request, and the server message is shown whatever
		// the flag.
		if (requestCode == REQUEST_APPLY_JOIN) {// 请求申请加入偶像团
			if (resultCode == RESULT_OK && data != null){
				if (SuperPowerApplication.currentUser == null) {
					showLoginDialog(REQUEST_LOGIN);
				} else if (!TextUtils.isEmpty(groupId)) {
					loadingDialog.show();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					StringBuilder sb = new StringBuilder();
					try {
						sb.append(ApiUrls.APPLY_JOIN_GROUP);
						sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
						sb.append("&group=").append(UrlUtils.encodeParams(groupId));
						sb.append("&reason=").append(UrlUtils.encodeParams(data.getStringExtra("apply_reson")));
						
						String sign = UrlUtils.processEncodeUrl(sb.toString());
						sb.append("&sign=").append(sign);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					httpClient.get(sb.toString(), new TextResponseHandler() {

						public void onSuccess(String result) {
							loadingDialog.dismiss();
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject resultJson = new JSONObject(result);								
									ToastUtils.showShortToast(activity, resultJson.optString("msg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						
						public void onFailure(Throwable arg0, String arg1) {
							loadingDialog.dismiss();
						}
					});
				}
			}
		}
	}
}
