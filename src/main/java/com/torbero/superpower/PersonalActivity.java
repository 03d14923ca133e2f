/*
 * Shows one user's profile. The user passed in the launching intent, or in saved state, is drawn
 * first. A user-detail request then replaces that cached user and builds the recommend, optional
 * publish and about tabs. One 0-to-1 animator switches the header between its normal layout and an
 * expanded signature view, using heights measured after the first layout and swapping its update
 * listener for each direction. A single click listener routes edit, follow or unfollow, chat,
 * large avatar, follow or fan lists and group invite; the follow, detail and invite requests
 * append a sign parameter last, computed over the query built so far.
 */
package com.torbero.superpower;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.fragment.TabAboutFragment;
import com.torbero.sp.fragment.TabPublishFragment;
import com.torbero.sp.fragment.TabRecommendFragment;
import com.torbero.sp.transition.BaseTransActivity;
import com.torbero.sp.views.ControllableAppBarLayout;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ActivityTransitions;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import unnamed.LoginDialogHelper;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

/**
 * Registered as its own AppBarLayout offset listener in onCreate, so the collapse state below
 * follows scrolling of the header.
 */
public class PersonalActivity extends BaseTransActivity implements AppBarLayout.OnOffsetChangedListener{
	// 展开后的总高度
	private int expandedHeight;
	// 用户详情区域初始高度
	private int detailHeight;
	// 顶部区域初始高度
	private int topHeight;
	// 个人简介区域初始高度
	private int introHeight;

	/**
	 * Its height runs between detailHeight and expandedHeight during the signature animation,
	 * through detailLayoutParams which is mutated in place on each frame.
	 */
	private LinearLayout userDetailContent;
	private LinearLayout userTopContent;

	private Activity activity;

	/**
	 * Assigned only when the activity starts fresh; after a restore it stays null, and the click
	 * handlers build their own local intents instead.
	 */
	private Intent intent;

	// 是否被关注
	private boolean focused;
	// 缓存个人用户信息
	private CurrentUser user;

	/**
	 * One dialog shared by the follow and group-invite requests, shown before each request and
	 * dismissed in its callbacks.
	 */
	private LoadingDialog loadingDialog;

	private RelativeLayout userIntroContent;
	private View bgView;
	private View totalHeightView;
	private ViewGroup.LayoutParams detailLayoutParams;
	private ViewGroup.LayoutParams topLayoutParams;
	private ViewGroup.LayoutParams introLayoutParams;
	private ViewGroup.LayoutParams bgLayoutParams;
	private TextView descDetailView;
	private LinearLayout focusContent;
	private LinearLayout fansContent;
	private Toolbar toolbar;

	/**
	 * Reused by both expandDescription and collapseDescription; each clears the old update
	 * listener and installs its own, so the animated value runs 0 to 1 either way and the
	 * direction lives only in the formulas.
	 */
	private ValueAnimator expandAnimator;

	// 用户详情接口返回的json，传给推荐页
	private String lastJsonResult;

	/**
	 * Bound to the pager in setupTabs, which runs only once a user-detail response has arrived.
	 */
	private TabLayout tabLayout;

	// 相关列表选择
	private int FLAG_DEFAULT = 1;
	/**
	 * Sent as the "flag" extra to SuperRelateMeActivity to choose the fans list; FLAG_FOCUS
	 * chooses the followed list.
	 */
	private int FLAG_FANS = 2;
	private int FLAG_FOCUS = 3;
	// 没有设置个性签名时的默认显示文字
	private String DEFAULT_SIGNATURE = "什么都没有留下~";
	// 标记个人简介是否展开
	private boolean descExpanded = false;
	// 是否在没有过渡动画的情况下开始这个页面
	private boolean startWithoutTransition = true;

	/**
	 * The user is saved under the same key onCreate reads back, so a recreated page shows the
	 * latest server copy rather than the one from the launching intent; the transition flag uses
	 * the same key as the intent extra.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("user_flag", user);
		outState.putBoolean("start_no_sransition", startWithoutTransition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.activity_personal);

		// On KitKat and later the status bar is made translucent, then tinted through the tint
		// manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		tintHelper = new SystemBarTintManager(this);
		tintHelper.setStatusBarTintEnabled(true);
		tintHelper.setStatusBarTintResource(R.color.magazine_text_black);

		activity = this;

		loadingDialog = new LoadingDialog(activity);

		// A fresh start reads the user and the transition flag from the intent; a restore reads
		// them from the bundle written in onSaveInstanceState. Both default the flag to true, so a
		// caller that sets nothing gets immediate binding.
		if (savedInstanceState == null) {
			intent = getIntent();
			user = (CurrentUser) intent.getSerializableExtra(USER_FLAG_KEY);

			startWithoutTransition = intent.getBooleanExtra("start_no_sransition", true);
		} else {
			user = (CurrentUser) savedInstanceState.getSerializable(USER_FLAG_KEY);
			startWithoutTransition = savedInstanceState.getBoolean("start_no_sransition", true);
		}

		// initViews must run first, since the listener, image and toolbar steps dereference the
		// fields it assigns.
		initViews();
		setupClickListeners();
		// Only the avatar and its corner badge load here; the rest of the header is filled by
		// bindUserInfo, either just below or in onAfterEnter.
		loadHeaderImages(user);
		setupToolbar();

		appBarLayout.addOnOffsetChangedListener(this);

		// With no transition, binding and the detail request happen at once; otherwise the same
		// three calls wait for onAfterEnter.
		if (startWithoutTransition) {
			bindUserInfo(user);
			loadUserDetail(user);
			hideCollapsingTitle();
		}
	}

	@Override
	public void onBeforeViewShows(View contentView) {
		super.onBeforeViewShows(contentView);

		ActivityTransitions.launchedActivityWithAnim(avatarView);
	}

	@Override
	public void onAfterEnter() {
		super.onAfterEnter();
		bindUserInfo(user);
		loadUserDetail(user);
		hideCollapsingTitle();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		editButton = (TextView) findViewById(R.id.tv_edit);
		otherContent = (LinearLayout) findViewById(R.id.ll_other_content);

		appBarLayout = (ControllableAppBarLayout) findViewById(R.id.app_bar_layout);

		bgImage = (ImageView) findViewById(R.id.iv_user_bg);

		backButton = (ImageView) findViewById(R.id.toolbar_back);

		avatarView = (PublicIconView) findViewById(R.id.iv_avatar);

		bgImage = (ImageView) findViewById(R.id.iv_user_bg);

		backButton = (ImageView) findViewById(R.id.toolbar_back);

		fansContent = (LinearLayout) findViewById(R.id.ll_fans_content);
		focusContent = (LinearLayout) findViewById(R.id.ll_focus_content);
		usernameView = (TextView) findViewById(R.id.tv_username);
		userIdView = (TextView) findViewById(R.id.tv_userid);
		fansCountView = (TextView) findViewById(R.id.tv_fans);
		followsCountView = (TextView) findViewById(R.id.tv_follows);
		descView = (TextView) findViewById(R.id.tv_user_desc);
		feedButton = (TextView) findViewById(R.id.tv_feed);
		chatButton = (TextView) findViewById(R.id.tv_chat);

		joinGroupView = (TextView) findViewById(R.id.intive_join_group);

		totalHeightView = findViewById(R.id.view_total_height);
		// Heights are read in posted runnables because getHeight returns 0 until the view has been
		// laid out; until these run, expandedHeight, detailHeight, topHeight and introHeight stay
		// 0.
		totalHeightView.post(new Runnable() {
			@Override
			public void run() {
				expandedHeight = totalHeightView.getHeight();
			}
		});

		userDetailContent = (LinearLayout) findViewById(R.id.ll_user_detail_content);
		userDetailContent.post(new Runnable() {
			@Override
			public void run() {
				detailHeight = userDetailContent.getHeight();
			}
		});

		userTopContent = (LinearLayout) findViewById(R.id.ll_user_top_content);
		userTopContent.post(new Runnable() {
			@Override
			public void run() {
				topHeight = userTopContent.getHeight();
			}
		});

		userIntroContent = (RelativeLayout) findViewById(R.id.rl_user_intro_content);
		userIntroContent.post(new Runnable() {
			@Override
			public void run() {
				introHeight = userIntroContent.getHeight();
			}
		});

		descDetailView = (TextView) findViewById(R.id.tv_user_desc_detail);

		bgView = findViewById(R.id.view_bg);

		// These LayoutParams objects are captured once and mutated on every animation frame, then
		// set back on their views so the new height is laid out.
		bgLayoutParams = bgImage.getLayoutParams();
		detailLayoutParams = userDetailContent.getLayoutParams();
		topLayoutParams = userTopContent.getLayoutParams();
		introLayoutParams = userIntroContent.getLayoutParams();

		// With no target object, ofFloat yields an animator that only produces values, consumed
		// through the update listeners added later.
		expandAnimator = ObjectAnimator.ofFloat(0.0f,1.0f).setDuration(300);
	}

	/**
	 * A null user leaves the avatar as it is; the head picture loads center-cropped and the corner
	 * badge loads without a placeholder.
	 */
	private void loadHeaderImages(CurrentUser tempUser) {
		if (tempUser != null) {
			ImageLoader2.showWithCenterCrop(SuperPowerApplication.getInstance(), tempUser
					.getHead_pic(), avatarView.getIconView());
			ImageLoader2.showWithNoPlaceHolder(SuperPowerApplication.getInstance(), tempUser
					.getSupercript(), avatarView.getSubscriptView());
		}
	}

	/**
	 * Fills header text, follow state and signature from tempUser without any request. It also
	 * copies the large head picture into the cached user, so after returning from the editor the
	 * avatar tap opens the new picture; this step needs user to be non-null even when tempUser is
	 * the logged-in user.
	 */
	private void bindUserInfo(CurrentUser tempUser) {
		if (tempUser != null) {
			ImageLoader2.showWithDiskFlag(SuperPowerApplication.getInstance(), tempUser.getHead_pic_large(), bgImage, "none_flag");
			user.setHead_pic_large(tempUser.getHead_pic_large());
			usernameView.setText(tempUser.getUsername());
			userIdView.setText("ID：" + tempUser.getuId());
			fansCountView.setText("" + tempUser.getFans_num());
			followsCountView.setText("" + tempUser.getFocus_num());

			// focused decides the follow button label here and which type toggleFollow sends.
			focused = tempUser.isFocus();
			if (focused) {
				feedButton.setText("已关注");
			} else {
				feedButton.setText("关注");
			}

			// An empty or null signature shows DEFAULT_SIGNATURE in both the short and the detail
			// view so the two stay in step.
			if (TextUtils.isEmpty(tempUser.getSignature())) {
				descView.setText(DEFAULT_SIGNATURE);
				descDetailView.setText(DEFAULT_SIGNATURE);
			} else {
				descView.setText(tempUser.getSignature());
				descDetailView.setText(tempUser.getSignature());
			}

			updateEditVisibility();
		}

	}

	/**
	 * Three cases: nobody logged in hides edit and shows otherContent; the logged-in user on their
	 * own page sees edit and not otherContent; any other logged-in user sees otherContent. Nothing
	 * changes while user is null.
	 */
	private void updateEditVisibility() {
		if (user != null) {
			if (SuperPowerApplication.currentUser == null) {
				editButton.setVisibility(View.GONE);
				otherContent.setVisibility(View.VISIBLE);
			} else if (SuperPowerApplication.currentUser.getuId().equals(user.getuId())) {
				editButton.setVisibility(View.VISIBLE);
				otherContent.setVisibility(View.GONE);
			} else {
				editButton.setVisibility(View.GONE);
				otherContent.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupClickListeners() {
		backButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		chatButton.setOnClickListener(clickListener);
		feedButton.setOnClickListener(clickListener);
		descDetailView.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);

		// Touching the intro area toggles the expanded signature. The toggle waits 100 ms and
		// re-reads expandedHeight when it runs, so it uses the height measured at that moment; the
		// app bar is expanded before the header starts to grow.
		userIntroContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							expandedHeight = totalHeightView.getHeight();
							if (!descExpanded) {
								appBarLayout.expandToolbar(true);
								expandDescription();
							} else {
								expandedHeight = totalHeightView.getHeight();
								collapseDescription();
							}
						}
					}, 100);
				}
				// Returning false leaves the touch unconsumed, so the view and its parents still
				// handle the rest of the gesture.
				return false;
			}
		});

		focusContent.setOnClickListener(clickListener);
		fansContent.setOnClickListener(clickListener);
		joinGroupView.setOnClickListener(clickListener);
	}

	/**
	 * Checks connectivity, then opens SuperRelateMeActivity with the uid and the list flag; a null
	 * user or empty uid does nothing.
	 */
	private void openRelationList(CurrentUser user, int flag){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			if (user != null && !TextUtils.isEmpty(user.getuId())) {
				Intent intent = new Intent();
				intent.setClass(activity, SuperRelateMeActivity.class);
				intent.putExtra("uid", user.getuId());
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
		}

	}

	// 弹框确认登录
	private void showLoginDialog(final int code) {
		// The request code given here comes back to onActivityResult once the login screen started
		// by the confirm button finishes.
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

	// 点击编辑个人信息跳转
	private void onEditClick() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			if (SuperPowerApplication.currentUser == null) {
				ToastUtils.showShortToast(activity, "请重新登录！");
			} else {
				// REQUEST_EDIT_PROFILE lets onActivityResult redraw the header from the logged-in
				// user when the editor returns RESULT_OK.
				ActivityTransitions.launchOtherActivitysForResultNoData(activity,
						PersonEditActivity.class, REQUEST_EDIT_PROFILE, avatarView);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit button only shows on the logged-in user's own page, so after an edit the header
		// is redrawn from the global current user. After a login, rebinding the cached user
		// re-runs updateEditVisibility so the edit and follow controls match the new login.
		if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK) {
			bindUserInfo(SuperPowerApplication.currentUser);
			loadHeaderImages(SuperPowerApplication.currentUser);
		} else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			bindUserInfo(user);
		}
	}

	/**
	 * Disables the collapsing layout's own title, leaving the header views as the only title
	 * shown.
	 */
	private void hideCollapsingTitle() {
		CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		collapsingToolbarLayout.setTitleEnabled(false);
	}

	/**
	 * Called from upDateUserInfo on each successful detail load, creating a new adapter for the
	 * pager every time.
	 */
	private void setupTabs(){
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

	}

	private TabRecommendFragment recommendFragment;
	private TabPublishFragment publishFragment;
	private TabAboutFragment aboutFragment;

	private void setupToolbar(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	/**
	 * Tab order is recommend, then publish only when the user's group id parses to a number above
	 * 0, then about. Example: an empty id or "0" gives two tabs with about at index 1; an id of
	 * "37" gives three tabs and the pager opens on index 1, the publish tab. Recommend receives
	 * the uid plus lastJsonResult, so that field must be set before this runs.
	 */
	private void setupViewPager(ViewPager viewPager) {
		if (user != null) {
			String userId = user.getuId();
			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
			recommendFragment = new TabRecommendFragment();

			Bundle bundle = new Bundle();
			bundle.putString("uid", userId);
			bundle.putString("json", lastJsonResult);
			recommendFragment.setArguments(bundle);
			adapter.addFrag(recommendFragment, "推荐");

			boolean isHaveGroup = false;

			if (user.getGroup() != null) {
				String groupId = user.getGroup().getId();
				if (!TextUtils.isEmpty(groupId)) {
					int tempId = Integer.parseInt(groupId);
					if (tempId > 0) {
						isHaveGroup = true;

						publishFragment = new TabPublishFragment();
						Bundle bundle2 = new Bundle();
						bundle2.putString("uid", userId);
						publishFragment.setArguments(bundle2);
						adapter.addFrag(publishFragment, "发布");
					}
				}

			}

			aboutFragment = new TabAboutFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("user", user);
			aboutFragment.setArguments(bundle3);
			adapter.addFrag(aboutFragment, "关于我");

			// Attaching the adapter and selecting a page are wrapped so any exception is only
			// printed.
			try {
				viewPager.setAdapter(adapter);

				if (isHaveGroup) {
					viewPager.setCurrentItem(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps fragments and titles in two parallel lists that addFrag fills in the same order, so
	 * position i gives both the page and its tab title.
	 */
	static class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void addFrag(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	private boolean toolbarCollapsed = false;
	private static final float SCROLL_THRESHOLD = 0.9F;

	/**
	 * Turns the negative scroll offset into a fraction of the total range. Example: a range of 300
	 * and offset -270 give 0.9, which reaches SCROLL_THRESHOLD and marks the toolbar collapsed;
	 * -240 gives 0.8 and marks it not collapsed.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		int maxScroll = appBarLayout.getTotalScrollRange();
		float percentage = (float) Math.abs(offset) / maxScroll;

		updateCollapsedState(percentage);
	}

	private void updateCollapsedState(float percentage) {
		if (percentage >= SCROLL_THRESHOLD) {
			if (!toolbarCollapsed) {
				toolbarCollapsed = true;
			}
		} else {
			if (toolbarCollapsed) {
				toolbarCollapsed = false;
			}
		}
	}

	/**
	 * A visibility of 0, the value of View.VISIBLE, fades in from alpha 0 to 1; any other value
	 * fades out. setFillAfter keeps the final alpha once the animation ends.
	 */
	public static void startAlphaAnimation(View v, long duration, int visibility) {

		AlphaAnimation alphaAnimation = (visibility == 0) ? new AlphaAnimation(0f, 1f)
				: new AlphaAnimation(1f, 0f);

		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}

	@Override
	protected void onResume() {
		// Refreshes the follow count each time the page returns to the foreground.
		super.onResume();
		refreshFollowCount();
	}

	// 查看自己的主页时，刷新已关注人数
	private void refreshFollowCount() {
		// Applies only when both ids are non-empty and equal, that is on the viewer's own page,
		// and takes the count from the global current user.
		if (SuperPowerApplication.currentUser != null && user != null) {
			String currentUid = SuperPowerApplication.currentUser.getuId();
			String userId = user.getuId();
			if (!TextUtils.isEmpty(currentUid) && !TextUtils.isEmpty(userId) && currentUid.equals(userId)) {
				followsCountView.setText("" + SuperPowerApplication.currentUser.getFocus_num());
			}

		}
	}

	/**
	 * Sends follow or unfollow for the cached user, chosen by focused: type "2" when already
	 * followed, "1" otherwise. The click handler checks for a login before calling, since the
	 * logged-in uid and access key are read here. The sign is computed over everything appended
	 * before it, so any new parameter must be added before the sign line.
	 */
	private void toggleFollow() {
		if (user != null) {
			if (!NetworkUtils.dataConnected(activity)) {
				ToastUtils.showShortToast(activity, R.string.no_network);
			} else {
				loadingDialog.show();

				AsyncHttpClient http_client = new AsyncHttpClient();
				String temp_url = ApiUrls.FOLLOW_USER;
				temp_url += "&uid=" + UrlUtils.encodeParams(user.getuId());
				temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());

				if (focused) {
					temp_url += "&type=" + UrlUtils.encodeParams(UNFOLLOW_TYPE);
				} else {
					temp_url += "&type=" + UrlUtils.encodeParams(FOLLOW_TYPE);
				}

				temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
				temp_url += UrlUtils.getSensorData(activity);

				try {
					temp_url += "&sign=" + UrlUtils.processEncodeUrl(temp_url);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				http_client.post(temp_url, new TextResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only flag 1 changes state: focused flips, the fan count moves by
								// one and is stored back into user. Example: 10 fans and not
								// followed gives "已关注" and 11; unfollowing then gives "关注" and 10
								// and posts a ViewTag event. The server message is shown whatever
								// the flag.
								if (1 == jsonObject.optInt("flag")) {
									focused = !focused;

									if (focused) {
										feedButton.setText("已关注");
										int num = user.getFans_num() + 1;
										fansCountView.setText("" + num);
										user.setFans_num(num);
									} else {
										feedButton.setText("关注");
										int num = user.getFans_num() - 1;
										fansCountView.setText("" + num);
										user.setFans_num(num);
										EventBus.getDefault().post(new ViewTag(125));
									}
									// Reports the new follow state to the application object.
									SuperPowerApplication.getInstance().updataFocus(focused, -1);
								}
								ToastUtils.makeText(SuperPowerApplication.getInstance(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached on every success path, including an empty body or unparsable
						// JSON, so the dialog never stays up after a reply.
						loadingDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						loadingDialog.dismiss();
					}
				});
			}
		}
	}

	// 展开个人简介
	private void expandDescription() {
		// The collapse listener is cleared first; otherwise both listeners would run on each frame
		// and set opposite heights.
		expandAnimator.removeAllUpdateListeners();
		expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float cVal = (Float) valueAnimator.getAnimatedValue();
				// Details and background grow from detailHeight to expandedHeight, the top area
				// shrinks to 0 and the intro grows to expandedHeight. Example: detailHeight 300,
				// expandedHeight 800 and topHeight 120 at cVal 0.5 give 550, 550 and 60.
				detailLayoutParams.height = (int)(detailHeight + (expandedHeight - detailHeight) * cVal);
				userDetailContent.setLayoutParams(detailLayoutParams);

				bgLayoutParams.height = (int)(detailHeight + (expandedHeight - detailHeight) * cVal);
				bgImage.setLayoutParams(bgLayoutParams);

				topLayoutParams.height = (int)(topHeight - topHeight * cVal);
				userTopContent.setLayoutParams(topLayoutParams);

				introLayoutParams.height = (int)(introHeight + (expandedHeight - introHeight) * cVal);
				userIntroContent.setLayoutParams(introLayoutParams);

				// The overlay fades in while the toolbar fades out.
				bgView.setAlpha(cVal);
				toolbar.setAlpha(1 - cVal);
			}
		});

		expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		expandAnimator.start();
		// State and visibility switch as the animation starts, so the full signature is visible
		// while the area grows.
		descExpanded = true;
		bgView.setVisibility(View.VISIBLE);
		descView.setVisibility(View.GONE);
		descDetailView.setVisibility(View.VISIBLE);
	}

	private void collapseDescription() {
		expandAnimator.removeAllUpdateListeners();
		expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float cVal = (Float) valueAnimator.getAnimatedValue();
				// Mirrors the expand formulas from the expanded heights back to the measured ones;
				// with the numbers above, cVal 0.5 again gives 550 for details and 60 for the top
				// area, and cVal 1 restores 300 and 120.
				detailLayoutParams.height = (int)(expandedHeight - (expandedHeight - detailHeight) * cVal);
				userDetailContent.setLayoutParams(detailLayoutParams);

				bgLayoutParams.height = (int)(expandedHeight - (expandedHeight - detailHeight) * cVal);
				bgImage.setLayoutParams(bgLayoutParams);

				topLayoutParams.height = (int)(topHeight * cVal);
				userTopContent.setLayoutParams(topLayoutParams);

				introLayoutParams.height = (int)(expandedHeight - (expandedHeight - introHeight) * cVal);
				userIntroContent.setLayoutParams(introLayoutParams);

				bgView.setAlpha(1 - cVal);
				toolbar.setAlpha(cVal);

				// The short signature returns only on the final frame and only while descExpanded
				// is still false; it is cleared right after start, so the swap happens unless an
				// expand has begun since.
				if (1 == cVal && !descExpanded) {
					descView.setVisibility(View.VISIBLE);
					descDetailView.setVisibility(View.GONE);
				}
			}
		});

		expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		expandAnimator.start();
		descExpanded = false;
	}
	private static final int ANIM_DURATION = 200;

	// 从服务器端获取相关用户相关信息
	private void loadUserDetail(CurrentUser currentUser) {
		// Requests the user's details with the target uid, the logged-in uid when present, limit
		// 10 from last_id 0, and the sign appended last. On flag 1 the raw JSON is stored for the
		// recommend tab before upDateUserInfo builds the tabs, and the invite button follows
		// can_invite, hidden when the key is absent.
		if (currentUser != null) {
			if (!NetworkUtils.dataConnected(activity)) {
				ToastUtils.showShortToast(activity, R.string.no_network);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(ApiUrls.USER_DETAIL);

				String uid = currentUser.getuId();
				if (!TextUtils.isEmpty(uid)) {
					sb.append("&uid=").append(UrlUtils.encodeParams(uid));
				}

				// 已登录时带上当前登录用户的id
				if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
					sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				}

				sb.append("&limit=").append(UrlUtils.encodeParams("10"));
				sb.append("&last_id=").append(UrlUtils.encodeParams("0"));
				sb.append(UrlUtils.getSensorData(activity));

				try {
					String sign = UrlUtils.processEncodeUrl(sb.toString());
					sb.append("&sign=").append(sign);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Shown before the request and hidden in both onSuccessed and onFinished.
				progressBar.setVisibility(View.VISIBLE);

				NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
					@Override
					public void onSuccessed(int flag, String msg, JSONObject result) {
						if (1 == flag) {
							lastJsonResult = result.toString();
							JSONObject obj = result.optJSONObject("user");
							if (obj != null) {
								upDateUserInfo(EntityParser.parseCurrentUser(obj));
							}
							setInviteVisible(result.optBoolean("can_invite", false));
						}

						progressBar.setVisibility(View.GONE);

					}

					@Override
					public void onFinished() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	private void setInviteVisible(boolean canInvite) {
		if (canInvite) {
			joinGroupView.setVisibility(View.VISIBLE);
		} else {
			joinGroupView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the cached user with the server copy and redraws every header field, images
	 * included. If it is the logged-in user, the global current user is updated and a ViewTag
	 * event posted. It ends by rebuilding the tabs, so tabs appear only after a successful detail
	 * load.
	 */
	public void upDateUserInfo(CurrentUser tempUser) {
		if (tempUser != null) {
			if (SuperPowerApplication.currentUser != null) {
				String currentId = SuperPowerApplication.currentUser.getuId();
				if (!TextUtils.isEmpty(currentId) && currentId.equals(tempUser.getuId())) {
					SuperPowerApplication.getInstance().updataCurrentUserInfo(tempUser);

					EventBus.getDefault().post(new ViewTag(2323));
				}
			}
			user = tempUser;

			user.setLike_group_num(tempUser.getLike_group_num());

			ImageLoader2.showWithCenterCrop(SuperPowerApplication.getInstance(), user.getHead_pic(), avatarView.getIconView());
			ImageLoader2.showWithNoPlaceHolder(SuperPowerApplication.getInstance(), user.getSupercript(), avatarView.getSubscriptView());
			ImageLoader2.showWithDiskFlag(SuperPowerApplication.getInstance(), user.getHead_pic_large(), bgImage, "none_flag");
			usernameView.setText(tempUser.getUsername());
			userIdView.setText("ID：" + tempUser.getuId());
			fansCountView.setText("" + tempUser.getFans_num());
			followsCountView.setText("" + tempUser.getFocus_num());

			if (TextUtils.isEmpty(tempUser.getSignature())) {
				descView.setText(DEFAULT_SIGNATURE);
				descDetailView.setText(DEFAULT_SIGNATURE);
			} else {
				descView.setText(tempUser.getSignature());
				descDetailView.setText(tempUser.getSignature());
			}

			focused = tempUser.isFocus();
			if (tempUser.isFocus()) {
				feedButton.setText("已关注");
			} else {
				feedButton.setText("关注");
			}

			feedButton.setClickable(true);

			setupTabs();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private final String UNFOLLOW_TYPE = "2";
	private final String FOLLOW_TYPE = "1";
	/** 编辑按钮 */
	private TextView editButton;
	private ControllableAppBarLayout appBarLayout;
	/**
	 * Key for the serialized user in both the launching intent and the saved-state bundle.
	 */
	public static final String USER_FLAG_KEY = "user_flag";
	// 编辑个人信息跳转后标记
	protected static final int REQUEST_EDIT_PROFILE = 10;
	// 请求登录
	public static final int REQUEST_LOGIN = 1212;
	private ImageView bgImage;
	private ImageView backButton;

	private TextView usernameView;
	private TextView userIdView;
	private TextView fansCountView;
	private TextView followsCountView;
	private TextView descView;
	private PublicIconView avatarView;
	private TextView feedButton;
	private TextView chatButton;
	private LinearLayout otherContent;
	/** 邀请入群 */
	private TextView joinGroupView;
	private ProgressBar progressBar;

	/**
	 * One listener shared by all clickable views in the header, dispatching on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_edit: // 编辑个人信息
					onEditClick();
					break;
				case R.id.toolbar_back:
					onBackPressed();
					break;
				// 查看用户头像大图
				case R.id.iv_avatar:
					if (NetworkUtils.dataConnected(activity)) {
						if (user != null && !TextUtils.isEmpty(user.getHead_pic_large())) {
							Intent intent = new Intent();
							intent.setClass(activity, AlbumDetailActivity.class);
							ArrayList<String> tempList = new ArrayList<String>();
							tempList.add(user.getHead_pic_large());
							intent.putExtra("image_ids", tempList);
							startActivity(intent);
						}
					} else {
						ToastUtils.showShortToast(activity, R.string.no_network);
					}
					break;
				// 关注/取消关注
				case R.id.tv_feed: {
					// Without a login the follow tap opens the login dialog with REQUEST_LOGIN and
					// also calls UrlUtils.StaticPopOutLogin; after a successful login,
					// onActivityResult rebinds the page.
					if (SuperPowerApplication.currentUser != null) {
						toggleFollow();
					} else {
						// 还没有登录时，弹框提示登录
						showLoginDialog(REQUEST_LOGIN);
						UrlUtils.StaticPopOutLogin("fromFocusPerson",activity);
					}
					break;
				}
				// 私信
				case R.id.tv_chat:
					// Chat passes the display name and the hx username, not the uid, to
					// ChatActivity; without a login it records a statistics event and asks the
					// user to log in.
					if (SuperPowerApplication.currentUser != null) {
						Intent intent = new Intent(activity, ChatActivity.class);
						intent.putExtra("userName", user.getUsername());
						intent.putExtra("userId", user.getHx_username());
						startActivity(intent);
					} else {
						StatService.onEvent(activity,"count_of_chat_login","私信跳登陆",1);
						showLoginDialog(REQUEST_LOGIN);
					}
					break;
				case R.id.tv_user_desc_detail:
					// Same delayed toggle as the intro touch handler, so tapping the full
					// signature collapses it again.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							expandedHeight = totalHeightView.getHeight();
							if (!descExpanded) {
								appBarLayout.expandToolbar(true);
								expandDescription();
							} else {
								collapseDescription();
							}
						}
					}, 100);
					break;
				case R.id.ll_focus_content:
					openRelationList(user, FLAG_FOCUS);
					break;
				case R.id.ll_fans_content:
					openRelationList(user, FLAG_FANS);
					break;
				case R.id.intive_join_group:
					joinGroup();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 邀请加入群
	 */
	private void joinGroup() {
		// Checks connectivity against the application context, then requires a login and a
		// logged-in user who has a group. The request carries the logged-in uid, the target uid as
		// uids and the group id, then the sign, which here is URL-encoded before it is appended,
		// unlike in toggleFollow.
		if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
			ToastUtils.makeText(SuperPowerApplication.getInstance(), " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
			return;
		}
		if (SuperPowerApplication.currentUser == null) {
			LoginDialogHelper.showValidateLoginDialog(activity);
		} else if (SuperPowerApplication.currentUser.getGroup() == null || !SuperPowerApplication.currentUser.isHave_group()) {
			ToastUtils.makeText(SuperPowerApplication.getInstance(), "你还没有社团哦", Toast.LENGTH_LONG).show();
		} else {
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.INVITE_TO_GROUP;
			temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
			if (!TextUtils.isEmpty(user.getuId())) {
				temp_url += "&uids=" + UrlUtils.encodeParams(user.getuId());
			}
			if (SuperPowerApplication.currentUser.getGroup() != null) {
				temp_url += "&group_id=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
			}
			temp_url += UrlUtils.getSensorData(activity);
			try {
				temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				loadingDialog.dismiss();
				e1.printStackTrace();
			}
			asyncHttp.get(temp_url, new TextResponseHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						// On a non-empty reply the server message is shown and the invite button
						// hidden; the dialog is dismissed on every path, including bad JSON and
						// failure.
						if (response != null && response.length() > 0) {
							JSONObject json = new JSONObject(response);
							ToastUtils.makeText(SuperPowerApplication.getInstance(), json.optString("msg"), Toast.LENGTH_LONG).show();
							joinGroupView.setVisibility(View.GONE);
							loadingDialog.dismiss();
						} else {
							loadingDialog.dismiss();
						}
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					loadingDialog.dismiss();
				}

			});
		}
	}
}
