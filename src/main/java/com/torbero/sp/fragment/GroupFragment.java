/*
 * Shows the group tab in one of two modes. If the logged-in user has a group, it shows a header
 * with group info, sign-in state and a strip of magazine tiles, above a paged journal list.
 * Otherwise it shows a list of recommended groups. refreshGroupState picks the mode and starts
 * loading. fetchJournals requests pages keyed by lastId, and handleJournalPage turns each response
 * into groupInfo, magazineCovers and the journals list that feeds JournalAdapter. The paging
 * fields are shared by these methods and cleared by resetJournals, while EventBus events in
 * onEventMainThread and results in onActivityResult start reloads and continue the create-journal
 * and camera flows.
 */
package com.torbero.sp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.GroupTopicAdapter2;
import com.torbero.sp.adapter.JournalAdapter;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.Daily;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Original;
import com.torbero.sp.entity.GroupTopic;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.BaseDialog;
import com.torbero.sp.views.CircleImageView;
import unnamed.TipDialog;
import unnamed.LoadingDialog;
import com.torbero.sp.views.MySwipeRefreshLayout;
import com.torbero.superpower.AlbumDetailFilterActivity;
import com.torbero.superpower.CreateClubMagazineActivity;
import com.torbero.superpower.CreateGrouupActiviry;
import com.torbero.superpower.CreateJournalOptionsActivity;
import com.torbero.superpower.EditGroupInfoActivity;
import com.torbero.superpower.GroupStructActivity;
import com.torbero.superpower.JournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.MainActivity;
import com.torbero.superpower.MoreMagazineActivity;
import com.torbero.superpower.OtherGroupPageActivity2;
import com.torbero.superpower.PosterListActivity;
import com.torbero.superpower.PromptDialogActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.RelativeMeActivity;
import com.torbero.superpower.SearchActivity;
import com.torbero.superpower.SelectMaterialLinkTypeActivity;
import com.torbero.superpower.SignAndCheerListActivity;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;
import com.torbero.superpower.UploadMaterialPicActivity2;
import com.torbero.superpower.UploadMaterialTxtActivity2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.StorageUtils;
import unnamed.ScreenUtils;
import de.greenrobot.event.EventBus;
import unnamed.ViewTag;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.ImageLoader;
import unnamed.ImageCompressor;
import unnamed.JsonResponseHandler;
import unnamed.NetworkUtils;
import android.animation.ObjectAnimator;
import com.loopj.android.http.RequestParams;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * 手册tab fragment
 *
 */
public class GroupFragment extends BaseFragment implements JournalAdapter.FooterVisibleListener, JournalAdapter.CancelTopListener{
	/**
	 * Inflated once in onCreateView and kept across view recreations, so init_view and its
	 * listener wiring run only once per fragment instance.
	 */
	private View rootView;
	/**
	 * Group parsed from the latest response that carried a "group" object. parseGroupInfo replaces
	 * it with a new instance, while applyGroupInfo and the owner event change it in place.
	 */
	private GroupInfo groupInfo;
	private CircleImageView groupLogo;
	private TextView groupIdText;
	private TextView fansCountText;
	private TextView groupNameText;
	private TextView organizationText;
	// 手册列表
	private MySwipeRefreshLayout refreshLayout;
	/**
	 * Holds every journal page loaded so far. handleJournalPage appends to it and resetJournals
	 * swaps in a new empty list. The adapter is handed this list on each setDatas.
	 */
	private LinkedList<Journal> journals;
	/**
	 * Tile size in pixels, set by computeMagazineSize before any tile is built and used by
	 * addMagazineView for every magazine tile.
	 */
	private int magazineItemWidth;
	private int magazineItemHeight;
	private JournalAdapter journalAdapter;
	private ListView journalListView;
	private TextView signInText;
	private View addButton;
	/**
	 * Sent to the adapter to say whether more pages exist. It is read from "have_next" only while
	 * a data connection exists, so a page taken from the disk cache leaves it false after a reset.
	 */
	private boolean hasNextPage;
	/**
	 * Paging cursor sent as last_id. "0" marks the first page, which is the only page written to
	 * or read from the disk cache.
	 */
	private String lastId = "0";
	/**
	 * 首次加载
	 */
	private boolean initialLoad = true ;
	/**
	 * Guards onFooterVisible so a footer that stays on screen sends only one page request at a
	 * time. It goes back to true in resetJournals and whenever a page request ends.
	 */
	private boolean canLoadMore = true;
	private ImageView ownerSetIcon;
	/**
	 * When true, parseGroupInfo copies the parsed group into the logged-in user and saves it.
	 * Event tag 2 sets it, and tags 12 and 114 clear it.
	 */
	private boolean groupChanged = false;
	private BaseDialog progressDialog;
	private static final int pageSize = 10;
	/**
	 * Created in onCreateView before init_view, so it exists before the first request. It is shown
	 * during sign-in and while an edited logo loads.
	 */
	private LoadingDialog loadingDialog;

	private View groupLayout;
	private View withoutGroupView;
	/**
	 * Replaced by each successful recommendation response and emptied by clearRecommendList once
	 * the user has a group.
	 */
	private List<GroupTopic> recommendGroups;
	private GroupTopicAdapter2 recommendAdapter;
	private ListView pendingListView;
	private ListView recommendListView;
	/**
	 * Opens the group structure page for the current user's group after a network check. It does
	 * nothing when there is no user or the user has no group.
	 */
	View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent() ;
			switch (v.getId()) {
				case R.id.tv_organization:
					if(!NetworkUtils.dataConnected(activity)){
						ToastUtils.showShortToast(activity, R.string.no_network);
						return ;
					}
					if (SuperPowerApplication.currentUser!=null && SuperPowerApplication.currentUser.getGroup()!=null){
						intent.setClass(activity, GroupStructActivity.class) ;
						intent.putExtra("group_id",SuperPowerApplication.currentUser.getGroup().getId()) ;
						startActivity(intent);
					}
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Wires the header and both mode containers, then loads data. rootView must already be
	 * inflated, since the containers are looked up from it.
	 */
	public void init_view(){
		View header = View.inflate(getActivity(), R.layout.view_group_top2, null);

		ownerSetIcon = (ImageView) header.findViewById(R.id.group_owner_set);
		msgCountText = (TextView) header.findViewById(R.id.tv_msg_count);;
		relativeMeLayout = (LinearLayout) header.findViewById(R.id.relative_me);

		groupIdText = (TextView) header.findViewById(R.id.tv_id);
		meetingRoomText = (TextView) header.findViewById(R.id.tv_metting_room_entrance);
		groupLogo = (CircleImageView) header.findViewById(R.id.civ_icon);
		fansCountText = (TextView) header.findViewById(R.id.tv_fans_count);
		signInText = (TextView) header.findViewById(R.id.tv_sign_in);
		groupNameText = (TextView) header.findViewById(R.id.tv_group_name);
		organizationText = (TextView) header.findViewById(R.id.tv_organization);
		magazineListLayout = (LinearLayout) header.findViewById(R.id.lay_magazine_list);
		magazineScrollView = header.findViewById(R.id.hsv_magazine_list);

		ownerSetIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtils.dataConnected(activity)) {
					if (groupInfo != null) {
						Intent intent = new Intent();
						GroupInfo groupEditInfo = new GroupInfo();
						groupEditInfo.setName(groupInfo.getName());
						groupEditInfo.setLogo(groupInfo.getLogo());
						groupEditInfo.setIntro(groupInfo.getIntro());
						groupEditInfo.setId(groupInfo.getId());
						groupEditInfo.setBigLogo(groupInfo.getBigLogo());
						intent.setClass(activity, EditGroupInfoActivity.class);
						intent.putExtra("group_info", groupEditInfo);
						startActivity(intent);
					}
				} else {
					ToastUtils.showShortToast(activity, R.string.no_network);
				}
			}
		});

		// These lookups must come before initRecommendView, which searches inside
		// withoutGroupView.
		groupLayout = rootView.findViewById(R.id.lay_group);
		withoutGroupView = rootView.findViewById(R.id.without_group);
		refreshLayout = (MySwipeRefreshLayout)rootView.findViewById(R.id.swf_refresh);

		addButton = rootView.findViewById(R.id.v_add);
		journalListView = (ListView)rootView.findViewById(R.id.lv_journal_list);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set.
		journalListView.addHeaderView(header);
		journalAdapter = new JournalAdapter(getActivity());
		journalListView.setAdapter(journalAdapter);

		initRecommendView();
		bindListeners();
		// Runs before refreshGroupState because, with no connection, the cached first page is
		// handled at once and may build magazine tiles that need these sizes.
		computeMagazineSize();
		refreshGroupState();
	}


	/**
	 * Opens a prompt activity with the request code loginRequest. In onActivityResult, result code
	 * 112 for that request leads on to the login screen.
	 */
	public void showPromptLogin(){
		Intent intent = new Intent();
		intent.setClass(activity, PromptDialogActivity.class);
		intent.putExtra("prompt", "您还没有登录哦~请先登录…");
		intent.putExtra("cancle", "我再看看");
		intent.putExtra("commit", "立即登录");
		activity.startActivityForResult(intent, loginRequest);
	}
	/**
	 * Chooses the mode from the current user's have-group flag. In group mode it drops the
	 * recommendations, lets the adapter receive bus events and loads journals. Otherwise it
	 * empties the journal list, loads recommendations and stops the adapter's bus events.
	 */
	private void refreshGroupState() {
		if(SuperPowerApplication.currentUser!=null&&SuperPowerApplication.currentUser.isHave_group()){
			groupLayout.setVisibility(View.VISIBLE);
			withoutGroupView.setVisibility(View.GONE);
			// clearRecommendList sets recommendListView to null after clearing, so this check
			// keeps the clearing from running again on later calls.
			if (recommendListView!=null){
				clearRecommendList();
			}
			journalAdapter.registerEvenBus();
			fetchJournals();
		}else{
			withoutGroupView.setVisibility(View.VISIBLE);
			groupLayout.setVisibility(View.GONE);
			// journals is null until the first page arrives, so there is nothing to empty before
			// then.
			if (journals != null) {
				resetJournals();
				journalAdapter.setDatas(journals, false);
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			fetchRecommendGroups();
			journalAdapter.unregisterEvenBus();
		}
	}

	/**
	 * Sets up the no-group list with a header holding search and create-group buttons, and an
	 * empty TextView as the last row.
	 */
	private void initRecommendView() {
		recommendListView = (ListView) withoutGroupView.findViewById(R.id.lv_recommend_group);
		View header = View.inflate(activity,R.layout.view_without_group_header,null);
		recommendListView.addHeaderView(header);
		recommendListView.addFooterView(new TextView(activity));

		recommendAdapter = new GroupTopicAdapter2(activity);
		recommendListView.setAdapter(recommendAdapter);

		header.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, SearchActivity.class));
			}
		});

		header.findViewById(R.id.btn_create_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating a group needs a logged-in user. Without one, a dialog offers the login
				// screen instead.
				if (SuperPowerApplication.currentUser == null){
					showLoginDialog();
				}else{
					startActivity(new Intent(activity, CreateGrouupActiviry.class));
				}

			}
		});
	}

	/**
	 * Shows a two-button tip, and only the confirm button opens the login activity.
	 */
	private void showLoginDialog() {

		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Runs only after recommendations have been loaded once. It empties the data and adapter, then
	 * drops the list view reference.
	 */
	private void clearRecommendList() {
		if (recommendGroups!=null){
			recommendGroups.clear();
			recommendAdapter.notifyDataSetChanged();
			pendingListView = null;
			recommendListView.invalidateViews();
			recommendListView = null;
		}
	}

	/**
	 * Builds the request URL step by step and signs it. Because the sign is computed over
	 * everything appended before it, any new parameter must go in before the sign line.
	 */
	private void fetchRecommendGroups() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.RECOMMEND_GROUPS);
			if(SuperPowerApplication.currentUser!=null){
				// The user id is added only when someone is logged in, so anonymous requests are
				// signed without it.
				sb.append("&Luid=").append(
						UrlUtils.encodeParams(SuperPowerApplication.currentUser
								.getuId()));
			}
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Only responses with flag 1 are shown, and any other flag leaves the current
			// recommendations in place.
			httpClient.get(sb.toString(), new JsonResponseHandler(loadingDialog) {
				@Override
				public void onSuccess(JSONObject resultJson) {
					if (resultJson != null && 1 == resultJson.optInt("flag")) {
						showRecommendGroups(resultJson);
					}
				}

			});
		}

	}

	/**
	 * Builds a new list from the "list" array and hands it to the adapter. With no "list", the
	 * earlier recommendations stay on screen.
	 */
	private void showRecommendGroups(JSONObject resultJson) {
		JSONArray list = resultJson.optJSONArray("list");
		if (list!=null){
			int length = list.length();
			recommendGroups = new ArrayList<>();

			for (int i = 0; i < length; i++) {
				recommendGroups.add(parseRecommendGroup(list.optJSONObject(i)));
			}

			recommendAdapter.setDatas(recommendGroups);
		}
	}

	/**
	 * Missing fields become an empty string or false through the opt getters. Each "daily" entry
	 * becomes a Daily with its id, content and picture flag.
	 */
	private GroupTopic parseRecommendGroup(JSONObject resultJson) {
		GroupTopic topic = new GroupTopic();
		topic.setName(resultJson.optString("name"));
		topic.setId(resultJson.optString("id"));
		topic.setLogo(resultJson.optString("logo"));
		topic.setSuperscript(resultJson.optString("superscript"));
		topic.setIs_like(resultJson.optBoolean("is_like"));

		JSONArray json_arr_daily = resultJson.optJSONArray("daily");
		if (json_arr_daily != null) {
			List<Daily> list_daily = new ArrayList<Daily>();
			for (int j = 0; j < json_arr_daily.length(); j++) {
				JSONObject json_daily = json_arr_daily.optJSONObject(j);
				Daily daily = new Daily();
				daily.setId(json_daily.optString("id"));
				daily.setContent(json_daily.optString("content"));
				daily.setIs_pic(json_daily.optBoolean("is_pic"));
				list_daily.add(daily);
			}
			topic.setList_daily(list_daily);
		}
		return topic;
	}

	/**
	 * Registers this fragment on the default EventBus, which is undone in onDestroy, and attaches
	 * every click, refresh and touch listener. It is reached only through init_view, so
	 * registration happens once.
	 */
	@SuppressLint("InlinedApi")
	private void bindListeners() {
		EventBus.getDefault().register(this);

		relativeMeLayout.setOnClickListener(mainClickListener);
		// The adapter reports a visible footer to onFooterVisible for paging, and a removed pin to
		// onCancelTop for a full reload.
		journalAdapter.setFooterVisibleListener(this);
		journalAdapter.setCancelTopListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh reloads from the first page and slides the add button back into view.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshAll();
				showAddButton();
			}
		});

		signInText.setOnClickListener(mainClickListener);

		addButton.setOnClickListener(mainClickListener);

		organizationText.setOnClickListener(mainClickListener);

		groupLogo.setOnClickListener(mainClickListener);

		// Hides or shows the add button by drag direction once a drag passes 100 pixels. For
		// example, a touch at y=500 moved to 620 gives dy=120 and shows the button, while a move
		// to 450 gives dy=-50 and changes nothing.
		journalListView.setOnTouchListener(new View.OnTouchListener() {

			float downY;
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float ny = event.getY();
						float dy = ny - downY;
						if (Math.abs(dy) > 100) {
							if (ny > downY) {
								showAddButton();
							} else {
								hideAddButton();
							}
						}
						break;
					default:
						break;
				}
				// Returning false leaves the event to the ListView, so scrolling and item clicks
				// still work.
				return false;
			}
		});
		meetingRoomText.setOnClickListener(mainClickListener);

	}

	/**
	 * Opens the detail screen for a journal. is_comment is passed through so the detail screen can
	 * tell how it was opened.
	 */
	public void jumpToDetail(Journal journal,boolean is_comment){
		Intent intent = new Intent(activity, JournalDetailActivity.class);
		intent.putExtra("journal", journal);
		intent.putExtra("is_comment",is_comment);
		startActivity(intent);
	}


	/**
	 * Tracks where the add button was last animated to, so repeated move events do not restart the
	 * same animation.
	 */
	private boolean addButtonVisible = true;

	/**
	 * Slides the button down by 70dp. showAddButton returns it to a translation of 0.
	 */
	private void hideAddButton() {
		if (addButtonVisible) {
			ObjectAnimator.ofFloat(addButton, "translationY",
					ScreenUtils.dip2px(activity, 70)).setDuration(200).start();
			addButtonVisible = false;
		}
	}

	private void showAddButton() {
		if (!addButtonVisible) {
			ObjectAnimator.ofFloat(addButton, "translationY",
					ScreenUtils.dip2px(activity, 0)).setDuration(200).start();
			addButtonVisible = true;
		}
	}

	/**
	 * 刷新
	 */
	private void refreshAll() {
		// Sets initialLoad so the next page reparses the group header and stops the spinner.
		refreshLayout.setRefreshing(true);
		initialLoad = true ;
		resetJournals();
		fetchJournals();//手册列表
	}

	/**
	 * Clears all paging state for a first-page request. A new list is made rather than clearing
	 * the old one, so the adapter keeps showing the old rows until the next setDatas.
	 */
	protected void resetJournals() {
		journals = new LinkedList<Journal>();
		hasNextPage = false ;
		lastId = "0" ;
		canLoadMore = true ;
	}

	/**
	 * Request code for the camera intent started in handleAddMaterial and checked in
	 * onActivityResult.
	 */
	public static final int cameraRequest = 1 ;//拍照后的requestCode
	private int loginRequest = 10101;
	private static final int createJournalRequest = 110 ;


	/**
	 * 获取手册列表
	 */
	private void fetchJournals() {
		// With no connection, the spinner is stopped and paging is re-enabled, and only a
		// first-page request falls back to the disk cache.
		if (!NetworkUtils.dataConnected(activity)) {
			refreshLayout.setRefreshing(false);
			canLoadMore = true ;
			if(lastId.equals("0")){
				String materialJson = StorageUtils.getDataFromDisk("first_group_page_json.json") ;
				if (!TextUtils.isEmpty(materialJson)) {
					try {
						JSONObject resultJson = new JSONObject(materialJson) ;
						// Reading last_id here also sets the cursor that handleJournalPage sets
						// again from the same object.
						lastId = resultJson.optString("last_id") ;
						handleJournalPage(resultJson, true);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			// A signed request needs both the user and the group, so without them the spinner is
			// stopped and nothing is sent.
			if(SuperPowerApplication.currentUser==null||SuperPowerApplication.currentUser.getGroup()==null){
				refreshLayout.setRefreshing(false);
				return ;
			}

			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.GROUP_HOME_URL);
			// An empty user id, group id or cursor is sent as "0". For example, a cursor of ""
			// after a response without last_id asks for the first page again.
			sb.append("&Luid=").append(TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())?"0":SuperPowerApplication.currentUser.getuId());
			sb.append("&group=").append(TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())?"0":SuperPowerApplication.currentUser.getGroup().getId());
			sb.append("&last_id=").append(TextUtils.isEmpty(lastId) ? "0" : lastId);
			sb.append("&limit=").append(UrlUtils.encodeParams("10"));
			try {
				// The sign covers the whole URL built so far, and it is added last.
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler() {
				@Override
				public void onSuccess(String result) {
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject resultJson = new JSONObject(result) ;
							if (1 == resultJson.optInt("flag")){
								//当第一页数据更新的时候，更新缓存
								if(lastId.equals("0")) {
									StorageUtils.cacheResult("first_group_page_json.json", result);
								}
								handleJournalPage(resultJson, false);
							} else {
								refreshLayout.setRefreshing(false);
								canLoadMore = true ;
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0) {
					// The spinner is stopped and the next page may be requested again.
					refreshLayout.setRefreshing(false);
					canLoadMore = true ;
				}

			});
		}
	}

	private SharedPreferences settings;
	private TextView msgCountText;
	private LinearLayout relativeMeLayout;
	private LinearLayout magazineListLayout;
	private View magazineScrollView;
	private List<MagazineCover> magazineCovers;
	private boolean signedToday;
	private TextView meetingRoomText;
	private boolean loaded;

	/**
	 * Fills group info, magazine tiles and journal rows from one response, whether live or cached.
	 * isCache skips the sign-in fields, which only a live response should set.
	 */
	private void handleJournalPage(JSONObject resultJson, boolean isCache) {
		//解析团队信息
		if (groupInfo == null || initialLoad) {
			JSONObject groupJson = resultJson.optJSONObject("group");
			if(groupJson!=null){
				parseGroupInfo(groupJson);
				updateGroupHeader();
				if(!isCache){
					signedToday = resultJson.optBoolean("is_sign");
					setSignDays(resultJson.optInt("user_sign_num"));
				}
			}
		}
		//解析杂志
		JSONObject magazineArrayJson = resultJson.optJSONObject("journal");
		if (magazineArrayJson != null) {
			// Runs after parseGroupInfo because parseMagazines adds the create tile only when
			// groupInfo has an owner.
			magazineCovers = parseMagazines(magazineArrayJson);
			refreshMagazineList();
		}
		if (journals==null){
			journals = new LinkedList<>();
		}

		if(NetworkUtils.dataConnected(activity)) {
			hasNextPage = resultJson.optBoolean("have_next");
		}
		//解析手册列表
		lastId = resultJson.optString("last_id");
		JSONArray journalListJson = resultJson.optJSONArray("list");
		if(journalListJson!=null){
			int journalLen = journalListJson.length();
			ArrayList<Journal> newJournals = new ArrayList<Journal>();
			for (int i = 0; i < journalLen; i++) {
				JSONObject journalJson = journalListJson.optJSONObject(i);
				if (journalJson!=null){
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
					journal.setLink(journalJson.optString("link"));
					journal.setLink_type(journalJson.optString("link_type"));
					journal.setComment_num(journalJson.optInt("comment_num"));
					journal.setPraise_num(journalJson.optInt("praise_num"));
					journal.setShareUrl(journalJson.optString("shareUrl"));
					// Every journal in the page gets a GroupInfo2 made from the same groupInfo.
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

					JSONArray smallPicsJson = journalJson.optJSONArray("small_pics");
					if(smallPicsJson!=null){
						ArrayList<String> list = new ArrayList<>();
						int smallPicsLen = smallPicsJson.length();
						for (int j = 0; j < smallPicsLen; j++) {
							list.add(smallPicsJson.optString(j));
						}
						journal.setSmall_pics(list);
						// The first small picture becomes the journal's main picture, and an empty
						// array leaves it unset.
						if (!list.isEmpty()) {
							journal.setPic(journal.getSmall_pics().get(0));
						}
					}

					JSONArray picsJson = journalJson.optJSONArray("pics");
					if(picsJson!=null){
						ArrayList<String> list = new ArrayList<String>();
						int picsLen = picsJson.length();
						for (int j = 0; j < picsLen; j++) {
							list.add(picsJson.optString(j));
						}
						journal.setPics(list);
					}

					JSONArray originalJsonArray = journalJson.optJSONArray("original");
					if(originalJsonArray!=null){
						ArrayList<Original> list = new ArrayList<Original>();
						int originalLen = originalJsonArray.length();
						for (int j = 0; j < originalLen; j++) {
							JSONObject originalJson = originalJsonArray.optJSONObject(j);
							Original original = new Original();
							original.setShow_pic(originalJson.optString("show_pic"));
							original.setSize(originalJson.optInt("size"));
							original.setOriginal_pic(originalJson.optString("original_pic"));
							original.setWidth(originalJson.optInt("width"));
							original.setHeight(originalJson.optInt("height"));
							list.add(original);
							// The same list object is set on each pass, so after the loop the
							// journal holds every original entry.
							journal.setOriginal(list);
						}
					}

					newJournals.add(journal);
				}
			}

			// New rows are appended to the existing list, and the adapter is told whether to keep
			// its loading footer.
			journals.addAll(newJournals);
			journalAdapter.setDatas(journals,hasNextPage);
			canLoadMore = true ;
			// Only the first page of a load stops the spinner. Later pages leave it alone.
			if (initialLoad) {
				initialLoad = false ;
				refreshLayout.setRefreshing(false);
			}
		} else {
			canLoadMore = true ;
		}

	}

	/**
	 * Builds the tile list in display order. Flag 1 is the create tile, flag 2 a magazine and flag
	 * 3 the more tile. For example, a logged-in user, a group owner, three magazines and have_next
	 * true give five tiles: create, three magazines, then more.
	 */
	private List<MagazineCover> parseMagazines(JSONObject resultObj) {
		boolean journal_have_next = resultObj.optBoolean("have_next", false);
		JSONArray arr = resultObj.optJSONArray("list");
		List<MagazineCover> temp_magazine_list = new ArrayList<>();
		// The create tile is put first only when a user is logged in and the parsed group has an
		// owner.
		if (SuperPowerApplication.currentUser != null && groupInfo != null && groupInfo.getOwner() != null) {
			MagazineCover temp_add = new MagazineCover();
			temp_add.setIs_content_flag(1);
			temp_magazine_list.add(temp_add);
		}

		// With an empty or missing array, no more tile is added even when have_next is true.
		if (arr != null && arr.length() != 0) {
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null && obj.length() > 0) {
					MagazineCover temp_item = new MagazineCover();
					temp_item.setId(obj.optString("id"));
					temp_item.setTitle(obj.optString("title"));
					temp_item.setGroup_id(obj.optString("group_id"));
					temp_item.setCreate_time(obj.optString("create_time"));
					// The tile shows the small cover image from the server in the cover field.
					temp_item.setCover(obj.optString("small_cover"));
					temp_item.setIntro(obj.optString("intro"));
					temp_item.setUpdate_time(obj.optString("update_time"));
					temp_item.setCollect_num(obj.optString("like_num"));
					temp_item.setIs_content_flag(2);
					temp_magazine_list.add(temp_item);
				}
			}

			if (journal_have_next) {
				MagazineCover temp_more = new MagazineCover();
				temp_more.setIs_content_flag(3);
				temp_magazine_list.add(temp_more);
			}
		}

		return temp_magazine_list;
	}

	/**
	 * 显示团队信息
	 */
	private void updateGroupHeader() {
		// Needs groupInfo to be set, which handleJournalPage guarantees by calling this right
		// after parseGroupInfo.
		groupIdText.setText("ID:"+groupInfo.getId());
		ImageLoader.getInstance().displayImage(groupInfo.getLogo(), groupLogo);
		fansCountText.setText("应援 "+groupInfo.getLike_num());
		groupNameText.setText(groupInfo.getName());

		if (SuperPowerApplication.currentUser != null) {
			// Whether the owner settings icon shows is read from the logged-in user's group, not
			// from the group just parsed.
			GroupInfo group = SuperPowerApplication.currentUser.getGroup();
			if (group != null) {
				if (group.isIs_owner()) {
					ownerSetIcon.setVisibility(View.VISIBLE);
				} else {
					ownerSetIcon.setVisibility(View.GONE);
				}
			}
		}

		if (groupInfo!=null){
			// Sends the displayed name, intro, logo and superscript to the application object
			// through updataEditMsg.
			SuperPowerApplication.getInstance().updataEditMsg(groupInfo.getName(), groupInfo.getIntro(), groupInfo.getLogo(),groupInfo.getSupercript());
		}
	}

	/**
	 * Shows the day count only after signing in, with counts of 1000 or more capped. For example,
	 * 999 shows 999 days and 1000 shows 999+ days, while not yet signed in shows the sign-in
	 * prompt.
	 */
	private void setSignDays(int i) {
		if(signedToday){
			if (i>=1000){
				signInText.setText("已签到999+天");
			}else{
				signInText.setText("已签到"+i+"天");
			}
			signInText.setTextColor(Color.parseColor("#ddffffff"));
			signInText.setBackgroundResource(R.drawable.bg_empty_ellipse);
		}else{
			signInText.setText("签到");
			signInText.setTextColor(Color.parseColor("#ddffffff"));
			signInText.setBackgroundResource(R.drawable.bg_empty_ellipse);
		}
	}

	/**
	 * An empty tile list only hides the strip and leaves its old children. A non-empty list
	 * rebuilds every tile in order.
	 */
	private void refreshMagazineList() {
		int size = magazineCovers.size();
		if(size==0){
			magazineScrollView.setVisibility(View.GONE);
		}else{
			magazineScrollView.setVisibility(View.VISIBLE);
			magazineListLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				addMagazineView(magazineCovers.get(i));
			}
		}

	}

	/**
	 * Splits the screen width, minus a 10dp margin, into four tiles with a 2:3 aspect ratio. For
	 * example, a width of 1080 with dip2px returning 30 gives (1080-30)/4 = 262 in integer math,
	 * and a height of 262*3/2 = 393.
	 */
	private void computeMagazineSize() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		magazineItemWidth = (dm.widthPixels - ScreenUtils.dip2px(activity,
				10)) / 4;
		magazineItemHeight = magazineItemWidth * 3 / 2;
	}

	/**
	 * Each tile's outer view is 10dp wider than the item width for spacing, and the image keeps
	 * the full item width but is 2dp shorter.
	 */
	private void addMagazineView(MagazineCover magazineCover) {
		View view = View.inflate(activity,
				R.layout.item_magezine_list, null);
		ImageView magazine_icon = (ImageView) view.findViewById(R.id.iv_magazine_icon);
		ImageView view1 = (ImageView) view.findViewById(R.id.v_magazine_bg);
		TextView magazine_name = (TextView) view.findViewById(R.id.tv_magazine_name);
		TextView magazine_date = (TextView) view.findViewById(R.id.tv_magazine_date);
		TextView magazine_collect_num = (TextView)view.findViewById(R.id.tv_magazine_collect_num);
		android.view.ViewGroup.LayoutParams lay_lp = new android.view.ViewGroup.LayoutParams(
				magazineItemWidth + ScreenUtils.dip2px(activity, 10),
				magazineItemHeight);
		view.setLayoutParams(lay_lp);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				magazineItemWidth - ScreenUtils.dip2px(activity, 2),
				magazineItemHeight - ScreenUtils.dip2px(activity, 2));
		android.view.ViewGroup.LayoutParams magazine_icon_lP = magazine_icon.getLayoutParams();
		magazine_icon_lP.width = magazineItemWidth;
		magazine_icon_lP.height = magazineItemHeight - ScreenUtils.dip2px(activity, 2);
		magazine_icon.setLayoutParams(magazine_icon_lP);

		// Create and more tiles show a fixed drawable with no text. Magazine tiles load the cover
		// and show the title, date and collect count.
		switch (magazineCover.getIs_content_flag()) {
			case 1:

				magazine_icon.setBackgroundResource(R.drawable.club_magazine_background) ;
				magazine_icon.setImageDrawable(null);
				magazine_name.setVisibility(View.GONE);
				magazine_date.setVisibility(View.GONE);
				magazine_collect_num.setVisibility(View.GONE);
				break ;
			case 2:

				ImageLoader.getInstance().displayImage(magazineCover.getCover(),magazine_icon);
				magazine_name.setText(magazineCover.getTitle());
				magazine_date.setText(magazineCover.getCreate_time());
				magazine_collect_num.setText("收藏人数："+magazineCover.getCollect_num());
			
				break ;
			case 3:
				magazine_icon.setImageDrawable(null);
				magazine_icon.setBackgroundResource(R.drawable.club_magazine_more) ;
				magazine_name.setVisibility(View.GONE);
				magazine_date.setVisibility(View.GONE);
				magazine_collect_num.setVisibility(View.GONE);
				break ;
		}

		// The click listener reads this tag to decide where the tile leads.
		view.setTag(magazineCover);
		view.setOnClickListener(magazineClickListener);
		magazineListLayout.addView(view);
	}

	/**
	 * Needs a connection. It then opens the create screen, the magazine browser for the tile's id,
	 * or the full magazine list for the user's group, according to the tile flag.
	 */
	View.OnClickListener magazineClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			MagazineCover magazineCover = (MagazineCover) v.getTag();
			if (!NetworkUtils.dataConnected(activity)) {
				ToastUtils.makeText(activity, R.string.no_network,
						Toast.LENGTH_SHORT).show();
			} else {
				if(magazineCover != null) {
					Intent intent = new Intent();
					switch (magazineCover.getIs_content_flag()) {
						case 1:
							intent.setClass(activity, CreateClubMagazineActivity.class);
							intent.putExtra("magazine_create", true);
							startActivity(intent);
							StatService.onEvent(activity, "count_of_create_magazine", "eventLabel", 1);
							break;
						case 2:
							intent.setClass(activity, MagazineBrowseActivity.class);
							intent.putExtra("id", magazineCover.getId());
							startActivity(intent);
							StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
							break;
						case 3:
							intent.setClass(activity, MoreMagazineActivity.class);
							// The more tile needs the logged-in user's group for its group id.
							intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
							startActivity(intent);
							break;
					}
				}
			}
		}
	};



	/**
	 * 刷新手册杂志
	 */
	public void reloadRecommendMagazine(){
		// Reloads the magazine strip alone, asking for up to five magazines of the user's group.
		// It needs a logged-in user with a group.
		if(!NetworkUtils.dataConnected(activity)){
			ToastUtils.showShortToast(activity,R.string.no_network);
		}else {
			AsyncHttpClient http_client = new AsyncHttpClient();
			RequestParams params = new RequestParams() ;
			// Every parameter must be put before the sign is computed, because the sign covers
			// ApiUrls.GROUP_MAGAZINES_URL plus the parameter string.
			params.put("id",UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId())) ;
			params.put("Luid",UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			params.put("limit",UrlUtils.encodeParams(5+""));
			try {
				// The sign is computed over the base URL, an ampersand and the encoded parameter
				// string, so it must be the last parameter added.
				params.put("sign",UrlUtils.processEncodeUrl(ApiUrls.GROUP_MAGAZINES_URL +"&"+ params));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			http_client.post(ApiUrls.GROUP_MAGAZINES_URL,params,new TextResponseHandler(){

				@Override
				public void onSuccess(String result) {
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject resultJson = new JSONObject(result) ;
							if (resultJson.optInt("flag") == 1){
								// parseMagazines reads the top-level "list" and "have_next" here,
								// and the create tile again depends on the current groupInfo.
								magazineCovers = parseMagazines(resultJson);
								refreshMagazineList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}

			});
		}
	}

	/**
	 * 解析小组信息
	 */
	private void parseGroupInfo(JSONObject groupJson) {
		// A new instance is made each time, so journals from earlier pages keep referring to the
		// previous group object.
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
		JSONObject ownerJson = groupJson.optJSONObject("owner");
		if (ownerJson!=null){
			SimpleUser owner = parseUser(ownerJson);
			groupInfo.setOwner(owner);
		}

		// Runs inside parsing so that, right after a group switch, the fresh group is saved to the
		// user before anything else reads it.
		if (groupChanged) {//把团队信息同步到当前登录用户并保存
			syncGroupToUser(groupInfo);
		}
	}

	/**
	 * Copies the user fields with opt getters, so missing strings become empty and missing flags
	 * become false.
	 */
	private SimpleUser parseUser(JSONObject userJson) {
		SimpleUser user = new SimpleUser();
		user.setId(userJson.optString("id"));
		user.setUsername(userJson.optString("username"));
		user.setHead_pic(userJson.optString("head_pic"));
		user.setHx_username(userJson.optString("hx_username"));
		user.setAlias_name(userJson.optString("alias_name"));
		user.setSignature(userJson.optString("signature"));
		user.setSuperscript(userJson.optString("superscript"));
		user.setGroup_id(userJson.optString("group_id"));
		user.setIs_group_manager(userJson.optBoolean("is_group_manager"));
		user.setIs_group_owner(userJson.optBoolean("is_group_owner"));
		return user;
	}


	/**
	 * EventBus delivers each posted ViewTag to this method on the main thread, because of its
	 * name. Tags not listed are ignored.
	 */
	public void onEventMainThread(ViewTag event) {
		switch (event.tag) {
			// Tag 2 turns on group sync, forces the header to be reparsed, empties the paging
			// state and then picks the mode again from the user's have-group flag.
			case 2:
				groupChanged = true ;
				initialLoad = true ;
				resetJournals();
				refreshGroupState() ;
				break;
			// Tag 12 only updates the mentions badge.
			case 12:
				groupChanged = false ;
				refreshRelativeMeCount();
				break ;
			// Tag 114 reloads from the first page without syncing the group to the user.
			case 114:
				groupChanged = false ;
				refreshAll() ;
				break;
			// Tag 115 carries edited group info in event.data and applies it to the shown header.
			case 115: {
				GroupInfo groupInfo = (GroupInfo) event.data;
				if (groupInfo!=null){
					applyGroupInfo(groupInfo);
				}
				break;
			}
			// Tag 120 reloads only the magazine strip.
			case 120:
				reloadRecommendMagazine();
				break;
			// Tag 131 clears the owner flag on the shown group and hides the settings icon.
			case 131:
				groupInfo.setIs_owner(false);
				ownerSetIcon.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Copies the edited name, intro and logos into the existing groupInfo, which must already be
	 * set. The loading dialog stays up while the new logo loads.
	 */
	private void applyGroupInfo(GroupInfo groupInfo) {
		if (groupInfo != null) {
			this.groupInfo.setName(groupInfo.getName());
			this.groupInfo.setIntro(groupInfo.getIntro());
			groupNameText.setText(groupInfo.getName());
			this.groupInfo.setLogo(groupInfo.getLogo());
			this.groupInfo.setBigLogo(groupInfo.getBigLogo());
			ImageLoader.getInstance().displayImage(groupInfo.getLogo(),groupLogo, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingDialog.show();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadingDialog.dismiss();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingDialog.dismiss();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Loads the preferences on first use and shows the stored mentions count, hiding the badge
	 * when it is 0.
	 */
	public void refreshRelativeMeCount() {
		if(settings==null) {
			settings = SuperPowerApplication.getInstance()
					.getSharedPreferences("preferences_setting_msg",
							Context.MODE_PRIVATE);
		}
		if (settings.getInt("relative_me_count", 0)==0) {
			relativeMeLayout.setVisibility(View.GONE);
		}else {
			relativeMeLayout.setVisibility(View.VISIBLE);
			msgCountText.setText(""+settings.getInt("relative_me_count", 0));
		}
	}
	
	/**
	 * Handles the header and add-button clicks, choosing the action by view id.
	 */
	public View.OnClickListener mainClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.tv_organization:
					if (!NetworkUtils.dataConnected(activity)) {
						ToastUtils.showShortToast(activity, R.string.no_network);
						return;
					}
					if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null) {
						intent.setClass(activity, GroupStructActivity.class);
						intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
						startActivity(intent);
					}
					break;
				case R.id.v_add:
					openCreateJournal();
					break;
				case R.id.civ_icon:
					if (NetworkUtils.dataConnected(activity)) {
						if (groupInfo!=null){
							// A missing user gets a login toast, but the group page is opened in
							// either case.
							if(SuperPowerApplication.currentUser==null){
								ToastUtils.makeText(SuperPowerApplication.getInstance(), "请先登录哦", 1).show();
							}
							intent.setClass(activity, OtherGroupPageActivity2.class);
							intent.putExtra("group_id",groupInfo.getId());
							startActivity(intent);
						}
					}else{
						ToastUtils.showShortToast(activity,R.string.no_network);
					}
					break;
				case R.id.tv_metting_room_entrance:
					if (!NetworkUtils.dataConnected(activity)) {
						ToastUtils.showShortToast(activity, R.string.no_network);
						return;
					}
					if(SuperPowerApplication.currentUser==null){
						ToastUtils.makeText(SuperPowerApplication.getInstance(), "请先登录哦", 1).show();
						return;
					}
					intent.setClass(activity, ChatActivity.class);
					intent.putExtra("chatType", 2);
					// The meeting room chat is opened with the group's hx_id as its id, so it
					// needs a user with a group.
					intent.putExtra("groupId", SuperPowerApplication.currentUser.getGroup().getHx_id());
					startActivity(intent);
					StatService.onEvent(activity, "count_of_into_meeting", "群聊点击", 1);
					break;
				// Passes the stored count as a string limit, then hides the badge and sets the
				// stored count to 0. It relies on settings having been loaded by
				// refreshRelativeMeCount.
				case R.id.relative_me:
					intent.setClass(activity, RelativeMeActivity.class);
					intent.putExtra("limit", settings.getInt("relative_me_count", 0)+"");
					startActivity(intent);
					relativeMeLayout.setVisibility(View.GONE);
					SharedPreferences.Editor editor_relative_me = settings.edit();
					editor_relative_me.putInt("relative_me_count", 0);
					editor_relative_me.commit();
					break;
				// After signing in, the same button opens the sign list instead of signing again.
				case R.id.tv_sign_in:
					if(signedToday){
						intent.setClass(activity, SignAndCheerListActivity.class);
						intent.putExtra("is_sign_type", true);
						startActivity(intent);
					}else{
						signIn();
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Asks for the next page only when no page request is in flight. The flag is set before the
	 * request, so the calls that follow while the footer stays visible are ignored.
	 */
	@Override
	public void onFooterVisible() {
		if (canLoadMore) {
			canLoadMore = false ;
			fetchJournals();
		}
	}



	/**
	 * 签到
	 */
	private void signIn() {
		// Sends the sign-in request. On flag 1 it marks today as signed and shows the day count
		// from "score", and it toasts the server message on any parsed response.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			if (!signedToday) {
				loadingDialog.show();
				AsyncHttpClient httpClient = new AsyncHttpClient();
				StringBuilder sb = new StringBuilder();
				sb.append(ApiUrls.GROUP_SIGN_URL);
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				try {
					String sign = UrlUtils.processEncodeUrl(sb.toString());
					sb.append("&sign=").append(UrlUtils.encodeParams(sign));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				httpClient.get(sb.toString(), new JsonResponseHandler(){

					@Override
					public void onSuccess(JSONObject resultJson) {
						if (resultJson != null){
							if (1 == resultJson.optInt("flag")) {
								signedToday = true ;
								setSignDays(resultJson.optInt("score"));
							}
							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
						}
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * When this tab becomes visible to the user, it asks MainActivity to switch its top bar with
	 * setTopBar(0).
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			MainActivity.setTopBar(0);
		}
	}

	/**
	 * Restores the pending camera file path, then builds the view once and reuses it afterwards.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getString("capture_file") != null) {
			captureFile = new File(savedInstanceState.getString("capture_file"));
		}
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_group, null);
			loadingDialog = new LoadingDialog(activity,R.style.loading_dialog);

			init_view();
		} else {
			// A view can have only one parent, so the kept rootView is detached from its old
			// container before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView ;
	}

	/**
	 * Stores the host activity, which every other method uses. The fragment lifecycle runs this
	 * before onCreateView, so init_view can rely on it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity ;
	}
	private Activity activity;


	/**
	 * 打开新建手册页面
	 */
	private void openCreateJournal() {
		if(!NetworkUtils.dataConnected(activity)){
			ToastUtils.showShortToast(activity, R.string.no_network);
		}else {
			// The choice made on that screen comes back through onActivityResult as the "position"
			// extra.
			startActivityForResult(new Intent(activity, CreateJournalOptionsActivity.class), createJournalRequest);
		}
	}

	/**
	 * Reloads from the first page after a pin is removed. initialLoad is not set, so the group
	 * header is kept.
	 */
	@Override
	public void onCancelTop() {
		resetJournals();
		fetchJournals();
	}

	/**
	 * Undoes the EventBus registrations made by bindListeners and refreshGroupState.
	 */
	@Override
	public void onDestroy() {
		journalAdapter.unregisterEvenBus();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * File the camera app writes into. Its path is saved in onSaveInstanceState and restored in
	 * onCreateView, so it survives recreation while the camera is open.
	 */
	private File captureFile ;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (captureFile != null) {
			outState.putString("capture_file", captureFile.getPath());
		}
	}
	private String captureDir ;

	/**
	 * Sends each result on by request code: camera output to the filter screen, the login prompt
	 * result to the login screen, and the create-journal choice to handleAddMaterial.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == cameraRequest) {
			// The file is created empty before the camera opens, so a length of 0 means no photo
			// was written and the result is skipped.
			if (captureFile !=null&&captureFile.exists() && captureFile.length()>0){
				String path = Uri.fromFile(captureFile).getPath();
				if (path != null){
					ImageCompressor.updateGallery(activity, path);
					showCapturedPhoto(path) ;
				}
			}
		}else if(requestCode==loginRequest){
			//从提示登陆的activity中获取点击的是哪一个
			if(resultCode==112){
				Intent intent = new Intent() ;
				intent.setClass(activity, SuperPowerLogin.class);
				startActivity(intent);
			}
		} else if (requestCode == createJournalRequest && data != null){
			// A missing extra gives -1, which matches no case in handleAddMaterial, so nothing
			// opens.
			handleAddMaterial(data.getIntExtra("position", - 1));
		}
	}

	/**
	 * Opens the material screen for the chosen position: 0 posters (needs a connection), 1 text, 2
	 * pictures, 3 camera, 4 link.
	 */
	private void handleAddMaterial(int position){
		Intent intent = new Intent() ;
		switch (position){

			case 0:
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
					return;
				}
				intent.setClass(activity, PosterListActivity.class);
				startActivity(intent);
				StatService.onEvent(activity, "count_of_add_material", "海报", 1);
				break ;
			case 1:
				intent.setClass(activity, UploadMaterialTxtActivity2.class);
				startActivity(intent);
				StatService.onEvent(activity, "count_of_add_material", "文字", 1);
				break ;
			case 2:
				intent.setClass(activity, UploadMaterialPicActivity2.class);
				intent.putExtra("frome_add_pic", true);
				startActivity(intent);
				StatService.onEvent(activity, "count_of_add_material", "", 1);
				break ;
			case 3:
				if (StorageUtils.hasSDCard()) {
					captureDir = StorageUtils.getDefaultLocalDir("/superpower/mycapture/");
					// The file name is the current time in milliseconds plus ".jpg" in the capture
					// directory, so each capture gets a new file.
					String dir = captureDir + String.valueOf(System.currentTimeMillis()) + ".jpg";
					captureFile = new File(dir.trim());
					// The camera is started only when this name does not exist yet, after creating
					// an empty file to pass as the output location.
					if (!captureFile.exists()) {
						try {
							captureFile.createNewFile();
							Uri uri_camera = Uri.fromFile(captureFile);

							Intent camera_intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_camera);
							startActivityForResult(camera_intent, cameraRequest);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					StatService.onEvent(activity, "count_of_add_material", "相机", 1);
				} else {
					ToastUtils.showShortToast(activity,"未检测到SD卡！");
				}
				break ;
			case 4:
				intent.setClass(activity, SelectMaterialLinkTypeActivity.class);
				startActivity(intent);
				StatService.onEvent(activity, "count_of_add_material", "链接", 1);
				break ;
		}
	}

	/**
	 * Opens the filter screen on the single captured image at index 0, marked as coming from the
	 * camera.
	 */
	private void showCapturedPhoto(String path) {
		ArrayList<String> local_image_list = new ArrayList<String>();
		local_image_list.add(path) ;
		Intent intent = new Intent() ;
		intent.setClass(activity, AlbumDetailFilterActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("is_from_camera",true);
		intent.putExtra("image_ids", local_image_list);
		startActivity(intent);
	}

	/**
	 * Builds a new GroupInfo from the parsed one with id, name, logo, intro, hx_id, counts, owner
	 * flag, superscript and owner, then stores it on the current user. Nothing happens when there
	 * is no logged-in user.
	 */
	private void syncGroupToUser(GroupInfo group2) {
		CurrentUser user = SuperPowerApplication.currentUser;

		// Copies the parsed group, with its owner converted to a CurrentUser, into the logged-in
		// user. It marks the user as having a group and saves it.
		if (user != null&&group2!=null) {
			GroupInfo group = new GroupInfo();
			group.setId(group2.getId());
			group.setName(group2.getName());
			group.setLogo(group2.getLogo());
			group.setIntro(group2.getIntro());
			group.setHx_id(group2.getHx_id());
			group.setLike_num(group2.getLike_num());
			group.setMember_num(group2.getMember_num());
			group.setTotal(group2.getTotal());
			group.setVisit_num(group2.getVisit_num());
			group.setIs_owner(group2.isIs_owner());
			group.setSupercript(group2.getSupercript());
			group.setOwner(group2.getOwner());

			user.setHave_group(true);
			user.setGroup(group);
			SuperPowerApplication.currentUser = user;
			SuperPowerApplication.getInstance().saveLoginedUser();
		}

	}
	
}
