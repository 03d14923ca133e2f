/*
 * Shows one magazine in a full-screen pager, with the cover as page 0 when the server returns one
 * and one page per article after it. The path runs onCreate, initViews, initListeners, initData
 * and loadMagazine; the signed request's JSON is turned by parseMagazineJson into the shared
 * contents list, which is handed to a new adapter. Page changes keep currentPosition and
 * currentContent in step and swap between the cover and article bottom bars. Menu actions,
 * collect, like, share, comments and delete all act on whichever of cover or currentContent
 * matches currentPosition. EventBus ViewTag events from other screens insert, replace or reload
 * pages and adjust comment counts.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.adapter.MagazineDetailAdapter;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.MagazineContent;
import com.torbero.sp.entity.MagazineContentItem;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.HackyViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.MagazineDetailPopupWindow;
import unnamed.TipDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.JsonResponseHandler;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.RequestParams;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class MagazineBrowseActivity extends BaseNormalActivity implements OnClickListener {
	/**
	 * Request code checked in onActivityResult; onEdit starts the cover editor with the literal
	 * 10, which must stay equal to this value.
	 */
	private static final int REQUEST_EDIT_COVER = 10;

	/**
	 * Set to this in onCreate and used as the Context inside the anonymous listeners and response
	 * handlers.
	 */
	private MagazineBrowseActivity activity;

	private HackyViewPager viewPager;

	private LoadingDialog loadingDialog;
	/**
	 * Page models in pager order, with the cover page at index 0 when the response has a cover.
	 * The same list is passed to the adapter, so the event handlers change it in place and then
	 * call notifyDataSetChanged.
	 */
	private List<MagazineContent> contents;
	private MagazineDetailAdapter adapter;

	private String magazineId;

	private View coverBottomLayout;

	private View contentBottomLayout;

	private ImageView collectButton;

	private ImageView shareCoverButton;

	private ImageView shareContentButton;

	private ImageView likeIcon;

	/**
	 * The article behind the selected page. It is set by onPageChanged only for positions above 0
	 * and by some event handlers, and reloadAll sets it to null.
	 */
	private MagazineContent currentContent;

	private MagazineCover cover;

	private MagazineDetailPopupWindow menuPopup;

	/** 封面底部的更多菜单按钮 */
	private TextView coverMoreButton;

	/** 文章底部的更多菜单按钮 */
	private TextView contentMoreButton;

	private TextView coverBackButton;

	private TextView contentBackButton;

	private SharedPreferences preferences;

	private LinearLayout helpTipsLayout;

	private ImageView guideImage1, guideImage2;

	/**
	 * Guide step: 0 shows the first guide image and 1 shows the second; it is never reset, so a
	 * new step only comes from a new activity.
	 */
	private int tipStep;

	private TextView likeCountText;

	private TextView commentCountText;

	private View lineView;

	private int lastPosition;

	private boolean isLoading;

	/**
	 * Taken from the launching intent or from the saved state and exposed through getCoverImage.
	 */
	private String coverImage;

	/**
	 * Menu popup callbacks. Each one branches on currentPosition, where 0 means the cover (whole
	 * magazine) and any other index means the article in currentContent.
	 */
	MagazineDetailPopupWindow.MagazineActionCallback actionCallback = new MagazineDetailPopupWindow.MagazineActionCallback() {

		@Override
		public void onLookDirectory() {
			Intent intent = new Intent(activity, MegCatalogActivity.class);
			intent.putExtra("id",cover.getId());
			startActivity(intent);
		}

		@Override
		public void onEdit() {

			Intent intent = new Intent();

			/** 进入编辑 */

			if(currentPosition == 0){
				// Cover edits come back through onActivityResult, which matches this request code
				// and copies the returned fields into cover.
				intent.setClass(activity, CreateClubMagazineActivity.class);
				intent.putExtra("id", cover.getId());
				intent.putExtra("edit_or_cleate_title", "修改社团志");
				startActivityForResult(intent, 10);

			}else{
				intent.setClass(activity, EditMagazineActivity.class);
				// The editor gets a copy padded by insertSpacerItems, not currentContent itself,
				// and is started without a result, so nothing comes back through onActivityResult
				// for article edits.
				intent.putExtra("magazine_content",insertSpacerItems(currentContent));
				activity.startActivity(intent);
			}

		}

		@Override
		public void onDelete() {
			// Deleting from the cover removes the whole magazine and needs two confirmations; on
			// any other page only that page is removed, after a single confirmation.
			boolean isDeleteWhole = (currentPosition == 0);
			showDeleteConfirm(isDeleteWhole);
		}

		@Override
		public void onAdd() {

			Intent intent = new Intent(activity, EditMagazineActivity.class);
			if (currentPosition == 0) {
				intent.putExtra("magazine_id", cover.getId());
			} else {
				// Article pages built by parseMagazineJson have type 2, so they send their own
				// journal id and their id as base_id. Pages of any other type fall back to the
				// cover id.
				if (currentContent.getType() == 2) {
					intent.putExtra("magazine_id", currentContent.getJournal());
					intent.putExtra("base_id", currentContent.getId());
				} else {
					intent.putExtra("magazine_id", cover.getId());
				}

			}
			activity.startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is laid out full screen from the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;

		// A saved state takes precedence over the intent, so the id and cover image survive
		// re-creation even if the intent extras differ.
		if (savedInstanceState == null) {
			magazineId = getIntent().getStringExtra("id");// 社团志ID
			coverImage = getIntent().getStringExtra("cover_image");
		} else {
			magazineId = savedInstanceState.getString("id");
			coverImage = savedInstanceState.getString("cover_image");
		}

		setContentView(R.layout.activity_magazine_browse);

		// This private file holds only the is_first_tip_main flag, which the guide layout reads
		// and clears.
		preferences = activity.getSharedPreferences("preference_is_first", Activity.MODE_PRIVATE);

		// The order matters: listeners are attached to views found in initViews, and initData
		// starts the load that fills those views.
		initViews();

		initListeners();

		initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the id and cover image are saved; the page list is not, so a re-created activity
		// loads everything again.
		outState.putString("id", magazineId);
		outState.putString("cover_image", coverImage);
		super.onSaveInstanceState(outState);
	}

	public String getCoverImage(){
		return coverImage;
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(activity);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		// Keeps two pages on each side of the current one alive, so nearby article pages are not
		// rebuilt while swiping.
		viewPager.setOffscreenPageLimit(2);

		coverBottomLayout = findViewById(R.id.lay_bottom_cover);
		contentBottomLayout = findViewById(R.id.lay_bottom_content);

		helpTipsLayout = (LinearLayout) findViewById(R.id.help_tips_first);
		guideImage1 = (ImageView) findViewById(R.id.guid_magazine_01);
		guideImage2 = (ImageView) findViewById(R.id.guid_magazine_02);

		lineView = findViewById(R.id.v_line);
		collectButton = (ImageView) coverBottomLayout.findViewById(R.id.iv_collect);
		shareCoverButton = (ImageView) coverBottomLayout.findViewById(R.id.iv_share);

		coverMoreButton = (TextView) coverBottomLayout.findViewById(R.id.iv_more);
		coverBackButton = (TextView) coverBottomLayout.findViewById(R.id.iv_back);

		shareContentButton = (ImageView) contentBottomLayout.findViewById(R.id.iv_share2);
		likeIcon = (ImageView) contentBottomLayout.findViewById(R.id.iv_like);
		likeCountText = (TextView) contentBottomLayout.findViewById(R.id.tv_like);
		commentCountText = (TextView) contentBottomLayout.findViewById(R.id.tv_comment);

		contentMoreButton = (TextView) contentBottomLayout.findViewById(R.id.iv_more2);
		contentBackButton = (TextView) contentBottomLayout.findViewById(R.id.iv_back2);
	}

	/**
	 * Requires cover to be non-null, because updateCollectIcon reads its liked flag.
	 */
	private void refreshCoverBar() {
		updateCollectIcon();
		coverBottomLayout.setVisibility(View.VISIBLE);
	}

	private void initListeners() {
		// Registration lets onEventMainThread receive ViewTag events; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		coverMoreButton.setOnClickListener(this);
		contentMoreButton.setOnClickListener(this);

		coverBackButton.setOnClickListener(this);
		contentBackButton.setOnClickListener(this);

		collectButton.setOnClickListener(this);
		findViewById(R.id.lay_like).setOnClickListener(this);
		findViewById(R.id.lay_comment).setOnClickListener(this);
		shareCoverButton.setOnClickListener(this);
		shareContentButton.setOnClickListener(this);

		helpTipsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves the guide on by one step. Step 0 swaps the first image for the
				// second; step 1 hides the layout and commits false, so showFirstTips never shows
				// it again. Once the flag is false, taps do nothing.
				boolean isFirstOpen = preferences.getBoolean("is_first_tip_main", true);
				if (isFirstOpen) {
					if (tipStep == 0) {
						// 跳到第二个提示
						guideImage1.setVisibility(View.INVISIBLE);
						guideImage2.setVisibility(View.VISIBLE);
						tipStep++;
					} else if (tipStep == 1) {
						guideImage2.setVisibility(View.GONE);
						helpTipsLayout.setVisibility(View.GONE);
						preferences.edit().putBoolean("is_first_tip_main", false).commit();

					}
				}
			}
		});

		// currentPosition is updated before onPageChanged runs, and the menu and action methods
		// later rely on it.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int positon) {
				currentPosition = positon;
				onPageChanged(positon);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Records X at the first MOVE of each gesture and resets it on UP. A leftward drag on the
		// last page, for example from 300 to 250, shows the "nothing after this" toast, and it can
		// repeat on every later MOVE of the same gesture. Returning false leaves swiping to the
		// pager.
		viewPager.setOnTouchListener(new OnTouchListener() {

			public boolean isFirstMove = true;
			int startX = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isFirstMove = true;
					break;

				case MotionEvent.ACTION_MOVE:
					if (isFirstMove) {
						startX = (int) event.getX();
						isFirstMove = false;
					}

					int currX = (int) event.getX();
					if (currX < startX) {
						if (currentPosition == contents.size() - 1) {
							ToastUtils.showShortToast(activity, "后面没有了~~");
						}
					}

					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 显示“评论”小数字 的个数
	 *
	 * @param comment_num
	 */
	private void showCommentCount(int comment_num) {
		// Zero or negative counts hide the badge instead of showing "0".
		if (comment_num <= 0) {
			commentCountText.setVisibility(View.GONE);
		} else {
			commentCountText.setVisibility(View.VISIBLE);

			commentCountText.setText(comment_num + "");
		}
	}

	/**
	 * 显示赞 小数字的数目，及其点击状态
	 */
	private void updateLikeState() {
		int num = currentContent.getPraise_num();
		likeCountText.setVisibility(View.VISIBLE);
		// Counts above 999 are capped in the text, so 1200 shows "999+", 42 shows "42", and 0 or
		// below hides the badge.
		if (num > 0) {
			if (num > 999) {
				likeCountText.setText("999+");
			} else {
				likeCountText.setText(num + "");
			}
		} else {
			likeCountText.setVisibility(View.GONE);
		}

		/** 更新赞的点击状态 */
		if (currentContent.isIs_praise()) {
			likeIcon.setImageResource(R.drawable.mag_button_like_click);
		} else {
			likeIcon.setImageResource(R.drawable.mag_button_like_normal);
		}
	}

	/**
	 * 具体的文章里的内容
	 *
	 * @param positon
	 */
	private void onPageChanged(int positon) {
		// Position 0 is the cover. Any other position indexes into contents, so it must be below
		// contents.size().
		if (positon == 0) {
			refreshCoverBar();
			coverBottomLayout.setVisibility(View.VISIBLE);
			contentBottomLayout.setVisibility(View.GONE);
		} else {

			currentContent = contents.get(positon);

			/** 文章的评论数量 */
			int comment_num = currentContent.getComment_num();
			showCommentCount(comment_num);

			/** 点赞状态 */
			updateLikeState();

			coverBottomLayout.setVisibility(View.GONE);
			contentBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// A fresh list is created on every call, including from reloadAll, so the old adapter's
		// list is left behind and parseMagazineJson builds a new adapter.
		contents = new ArrayList<MagazineContent>();

		loadMagazine();

		// Runs right after the request is started, not after it finishes, so the guide can appear
		// over the loading dialog.
		showFirstTips();

	}

	private void showFirstTips() {
		boolean isFirstOpen = preferences.getBoolean("is_first_tip_main", true);
		if (isFirstOpen) {
			helpTipsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Index of the selected pager page. It is written by onPageSelected and by the 1115 event and
	 * reloadAll, and it is read to pick between cover and article actions.
	 */
	protected int currentPosition;

	private void loadMagazine() {
		// Without a data connection only a toast is shown; nothing is requested and the pager
		// stays empty.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();

			StringBuilder sb = new StringBuilder();

			sb.append(ApiUrls.MAGAZINE_DETAIL);
			// A null or empty id is sent as "-1" rather than left out.
			sb.append("&id=").append(UrlUtils.encodeParams(TextUtils.isEmpty(magazineId) ? "-1" : magazineId));

			// Luid is added only for a logged-in user, so anonymous views are unsigned by user.
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			// The sign is computed over the URL built so far and appended last, so any parameter
			// added after it would not be covered. If encoding fails, the request goes out without
			// a sign.
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.get(sb.toString(), new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject resultJson) {
					// A flag of 1 shows the cover bar and parses the response; any other flag
					// shows the server message and closes the screen. A null body does nothing,
					// and onFinish dismisses the dialog in every case.
					if (resultJson != null) {

						int flag = resultJson.optInt("flag");
						if (1 == flag) {
							coverBottomLayout.setVisibility(View.VISIBLE);
							lineView.setVisibility(View.VISIBLE);
							parseMagazineJson(resultJson);
						} else {
							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
							finish();
						}
					}
				}

				@Override
				public void onFinish() {
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 解析社团志的json数据
	 * 
	 * @param resultJson
	 */
	protected void parseMagazineJson(JSONObject resultJson) {

		/** 1.解析封面 */
		JSONObject coverJson = resultJson.optJSONObject("cover");
		// Without a cover object no cover page is added, so article pages start at index 0 and
		// cover keeps its previous value, which is null on the first load.
		if (coverJson != null) {

			/** 1.2 封面对象 */
			cover = new MagazineCover();

			cover.setId(coverJson.optString("id"));
			cover.setTitle(coverJson.optString("title"));
			cover.setIntro(coverJson.optString("intro"));
			cover.setGroup_id(coverJson.optString("group_id"));
			cover.setTitle_x(coverJson.optString("title_x"));
			cover.setTitle_y(coverJson.optString("title_y"));
			cover.setIntro_x(coverJson.optString("intro_x"));
			cover.setIntro_y(coverJson.optString("intro_y"));
			cover.setDelete(coverJson.optBoolean("delete"));
			cover.setEdit(coverJson.optBoolean("edit"));
			cover.setCover_edit(coverJson.optBoolean("cover_edit"));
			cover.setCover(coverJson.optString("cover"));
			cover.setSmall_cover(coverJson.optString("small_cover"));
			cover.setColor(coverJson.optString("color"));
			cover.setMonth(coverJson.optString("month"));
			cover.setDay(coverJson.optString("day"));
			cover.setGroup_name(coverJson.optString("group_name"));
			cover.setIs_liked(coverJson.optBoolean("is_liked"));
			cover.setLogo(coverJson.optString("logo"));

			cover.setSuperscript(coverJson.optString("superscript"));
			cover.setTotal_comment_num(coverJson.optInt("total_comment_num"));
			cover.setTotal_praise_num(coverJson.optInt("total_praise_num"));
			cover.setContent_num(coverJson.optInt("content_num"));
			cover.setShareUrl(coverJson.optString("share_url"));

			/** 1.3 封面页 */
			MagazineContent magazineContent = new MagazineContent(
					cover.getColor().equals("1") ? 0 : 1);

			/** 1.4 封面id */
			magazineContent.setId(cover.getId());
			magazineContent.setMagazineCover(cover);
			/**创建者**/
			magazineContent.setOwner(new SimpleUser(coverJson.optJSONObject("create_user")));

			// The cover page is always added before the article loop, so it ends up at index 0.
			contents.add(magazineContent);// 第一个是封面页

		}

		/** 2.解析每个文章详情 */
		JSONArray contentArrayJson = resultJson.optJSONArray("list");
		if (contentArrayJson != null) {

			int contentArrayLen = contentArrayJson.length();

			// 2.1, 每个文章集合
			for (int i = 0; i < contentArrayLen; i++) {
				JSONObject magazineContentJson = contentArrayJson.optJSONObject(i);

				if (magazineContentJson != null) {
					// Articles get type 2, which onAdd checks to tell an article from the cover.
					MagazineContent magazineContent = new MagazineContent(2);

					magazineContent.setEditUser(new SimpleUser(magazineContentJson.optJSONObject("edit_user")));

					magazineContent.setId(magazineContentJson.optString("id"));
					magazineContent.setPic(magazineContentJson.optString("pic"));
					magazineContent.setTitle(magazineContentJson.optString("title"));
					magazineContent.setComment_num(magazineContentJson.optInt("comment_num"));
					magazineContent.setPraise_num(magazineContentJson.optInt("praise_num"));
					magazineContent.setMonth(magazineContentJson.optString("month"));
					magazineContent.setDay(magazineContentJson.optString("day"));
					magazineContent.setJournal(magazineContentJson.optString("journal"));
					magazineContent.setShare_url(magazineContentJson.optString("share_url"));
					magazineContent.setIs_praise(magazineContentJson.optBoolean("is_praise"));
					magazineContent.setDelete(magazineContentJson.optBoolean("delete"));
					magazineContent.setEdit(magazineContentJson.optBoolean("edit"));

					/** 2.2 文章详情的ListItem */
					JSONArray contentItemArrayJson = magazineContentJson.optJSONArray("content");

					if (contentItemArrayJson != null) {

						List<MagazineContentItem> contentItems = new ArrayList<MagazineContentItem>();

						int contentItemsLen = contentItemArrayJson.length();

						for (int j = 0; j < contentItemsLen; j++) {
							JSONObject itemJson = contentItemArrayJson.optJSONObject(j);
							MagazineContentItem item = new MagazineContentItem();
							// The server's item type is shifted down by one, so server type 2
							// becomes 1, which collectImageInfos treats as an image, and server
							// type 1 becomes 0, the type insertSpacerItems inserts.
							item.setType(itemJson.optInt("type") - 1);
							item.setWidth(itemJson.optInt("width"));
							item.setHeight(itemJson.optInt("height"));
							item.setSize(itemJson.optInt("size"));
							item.setUrl(itemJson.optString("url"));
							item.setLinkType(itemJson.optString("link_type"));
							item.setPic(itemJson.optString("pic"));
							item.setText(itemJson.optString("text"));
							item.setTitle(itemJson.optString("title"));
							item.setOriginal(itemJson.optString("original"));
							item.setOriginal_pic(itemJson.optString("original_pic"));
							// A missing ext defaults to "jpg", and the comparison ignores case, so
							// "GIF" also marks the item as a gif.
							item.setIsGif("gif".equals(itemJson.optString("ext", "jpg").toLowerCase()));
							contentItems.add(item);
						}

						magazineContent.setContent(contentItems);

					}

					contents.add(magazineContent);
				}

			}
		}

		/** 2.3 入到Adapter中 */
		adapter = new MagazineDetailAdapter(activity, contents);
		viewPager.setAdapter(adapter);

		// Refreshes the bottom bar for currentPosition, which is 0 on the first load and after
		// reloadAll.
		onPageChanged(currentPosition);
	}

	/**
	 * 复制文章内容，在非类型0的相邻条目之间及末尾补上类型0的条目
	 */
	private MagazineContent insertSpacerItems(MagazineContent magazineContent) {
		// Builds a copy for the editor in which every non-0 item has a type 0 item before it
		// unless the previous original item was type 0, and the list always ends in type 0. For
		// example, types [1,1,0,2] become [0,1,0,1,0,2,0], and an empty list becomes [0]. The
		// original content list is not modified, but getContent must not be null.
		if (magazineContent == null) {
			return null;
		}

		List<MagazineContentItem> oldContent = magazineContent.getContent();
		List<MagazineContentItem> newConent = new ArrayList<MagazineContentItem>();
		MagazineContentItem lastItem = null;
		for (int i = 0; i < oldContent.size(); i++) {
			final MagazineContentItem item = oldContent.get(i);
			if (item.getType() != 0
					&& (lastItem == null || lastItem.getType() != 0)) {
				newConent.add(new MagazineContentItem(0));
			}
			newConent.add(item);
			lastItem = item;
		}
		// Checks the last item of the new list, so a trailing type 0 from the input is not
		// doubled.
		final MagazineContentItem lastItem1 = newConent.isEmpty() ? null : newConent.get(newConent.size() - 1);
		if (lastItem1 == null || lastItem1.getType() != 0) {
			newConent.add(new MagazineContentItem(0));
		}

		// The copy constructor keeps the other fields, and only the padded list replaces the
		// content.
		MagazineContent newMagazineContent = new MagazineContent(magazineContent);
		newMagazineContent.setContent(newConent);
		return newMagazineContent;
	}

	/**
	 * 确认删除某篇文章 or 某本社团志
	 *
	 * @param isDeleteWhole
	 */
	private void showDeleteConfirm(final boolean isDeleteWhole) {
		// The delete label goes on the button set through setCancelBtnText, and the deletion runs
		// from the close listener rather than a confirm listener.
		TipDialog dialog = new TipDialog(activity);
		if (isDeleteWhole) {
			dialog.setTip("(\u0ca0 .\u032b.\u032b \u0ca0)真的要删除社团志吗？");
		} else {
			dialog.setTip("确认要删除该页吗？");
		}

		dialog.setConfrimBtnText("取消");
		dialog.setCancelBtnText("删除");
		dialog.setOnCloseListener(new TipDialog.OnCloseListener() {

			@Override
			public void onClose() {
				// Whole-magazine deletion opens a second dialog first; a single page is deleted
				// straight after this one.
				if (isDeleteWhole) {
					showSecondDeleteConfirm(isDeleteWhole);
				} else {
					deleteMagazineContent();
				}
			}
		});

		dialog.show();
	}

	/**
	 * showDeleteConfirm calls this only with true, so in practice it asks a second time before
	 * deleteMagazine.
	 */
	private void showSecondDeleteConfirm(final boolean isDeleteWhole) {
		TipDialog dialog = new TipDialog(activity);
		if (isDeleteWhole) {
			dialog.setTip("((\u0669(//\u0300\u0414/\u0301/)\u06f6))真的真的要删除吗？");
		} else {
			dialog.setTip("确认要删除该页吗？");
		}

		dialog.setConfrimBtnText("取消");
		dialog.setCancelBtnText("删除");
		dialog.setOnCloseListener(new TipDialog.OnCloseListener() {

			@Override
			public void onClose() {
				if (isDeleteWhole) {
					deleteMagazine();
				} else {
					deleteMagazineContent();
				}

			}
		});

		dialog.show();

	}

	/**
	 * 直接删除量整个杂志
	 */
	protected void deleteMagazine() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams re = new RequestParams();
			try {
				// Luid Accesskey id, sign
				re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				re.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
				re.put("id", UrlUtils.encodeParams(cover.getId()));
				// The sign covers the endpoint plus the string form of the params added so far, so
				// it must be put last.
				re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.DELETE_MAGAZINE + "&" + re));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.post(ApiUrls.DELETE_MAGAZINE, re, new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject resultJson) {
					if (resultJson != null) {

						int flag = resultJson.optInt("flag");
						if (1 == flag) {

							// Tags 120 and 121 tell other subscribers the magazine is gone before
							// this screen closes. The server message is shown whatever the flag.
							EventBus.getDefault().post(new ViewTag(120));
							EventBus.getDefault().post(new ViewTag(121));
							finish();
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

	/**
	 * 删除社团志的某一页内容
	 */
	public void deleteMagazineContent() {

		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {

			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams re = new RequestParams();

			try {

				re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				re.put("content", UrlUtils.encodeParams(currentContent.getId()));
				re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.DELETE_MAGAZINE_CONTENT + "&" + re));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.post(ApiUrls.DELETE_MAGAZINE_CONTENT, re, new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject resultJosn) {

					if (resultJosn != null) {

						int flag = resultJosn.optInt("flag");

						if (1 == flag) {
							// The adapter removes the page at currentPosition. currentContent and
							// the bar are then refreshed from the pager's current item, while
							// currentPosition is only updated if onPageSelected fires.
							adapter.deleteItem(currentPosition);
							currentContent = contents.get(viewPager.getCurrentItem());
							onPageChanged(viewPager.getCurrentItem());

						}
						ToastUtils.showShortToast(activity, resultJosn.optString("msg"));
					}
				}

				@Override
				public void onFinish() {
					loadingDialog.dismiss();
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// Both back buttons close the screen, and both more buttons open the same popup, which
		// decides from currentPosition whether it is a cover or an article menu.
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.iv_back2:
			finish();
			break;

		case R.id.iv_collect:
			toggleCollect();
			break;

		case R.id.iv_share:
			shareCover();
			break;

		case R.id.iv_more:
		case R.id.iv_more2:
			showMenu();
			break;

		case R.id.lay_like:
			toggleLike();
			break;

		case R.id.lay_comment:
			openComments();
			break;

		case R.id.iv_share2:
			shareContent();
			break;

		default:
			break;
		}
	}

	/**
	 * 社团志的收藏
	 */
	private void toggleCollect() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
		} else {
			loadingDialog.show();

			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", UrlUtils.encodeParams(cover.getId()));
			// Sends type 2 when the cover is already collected and 1 otherwise, so the same button
			// both collects and uncollects.
			params.put("type", UrlUtils.encodeParams(cover.isIs_liked() ? "2" : "1")); // 1收藏

			params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));

			try {
				params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.MAGAZINE_COLLECT + "&" + params));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.post(ApiUrls.MAGAZINE_COLLECT, params, new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject resultJson) {

					if (resultJson != null) {
						int flag = resultJson.optInt("flag");

						if (1 == flag) {
							// The local flag flips only after the server returns flag 1, so a
							// failed request leaves the icon as it was.
							cover.setIs_liked(!cover.isIs_liked());
							updateCollectIcon();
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

	/**
	 * 设置社团志的封面收藏图标
	 */
	private void updateCollectIcon() {
		if (cover.isIs_liked()) {
			collectButton.setImageResource(R.drawable.public_button_collect_click);
		} else {
			collectButton.setImageResource(R.drawable.public_button_collect_normal);
		}
	}

	/**
	 * 社团志内容分享
	 */
	private void shareContent() {

		// With no article selected nothing happens. The share uses the article's picture and title
		// as image and summary but the cover's id, group and title, and falls back to a fixed
		// redirect when share_url is empty.
		if (currentContent != null) {
			if (!NetworkUtils.dataConnected(activity)) {
				ToastUtils.showShortToast(activity, R.string.no_network);
			} else if (SuperPowerApplication.currentUser == null) {
				showLoginDialog();
			} else {
				Intent share_intent = new Intent();
				share_intent.setClass(activity, ShareActivity.class);

				ShareContent share = new ShareContent();
				String summary = currentContent.getTitle();
				share.setImg_url(currentContent.getPic());
				share.setType(1);
				share.setId(cover.getId());
				share.setFrom_group(cover.getGroup_name());
				share.setTitle(cover.getTitle());
				if (!TextUtils.isEmpty(currentContent.getShare_url())) {
					share.setRedirect_url(currentContent.getShare_url());
				} else {
					share.setRedirect_url("http://www.club-app.example");
				}

				share.setSummary(summary);
				share_intent.putExtra("share", share);
				startActivity(share_intent);

				// Passing zero resources turns off the transition animation for the share screen.
				overridePendingTransition(0, 0);

			}
		}
	}

	private void shareCover() {
		if (cover != null) {
			if (!NetworkUtils.dataConnected(activity)) {
				ToastUtils.showShortToast(activity, R.string.no_network);
			} else if (SuperPowerApplication.currentUser == null) {
				showLoginDialog();
			} else {
				Intent share_intent = new Intent();
				share_intent.setClass(activity, ShareActivity.class);

				ShareContent share = new ShareContent();
				String summary = cover.getTitle();
				// The cover share uses the small cover image and the cover's own share_url, with
				// the same fixed fallback.
				share.setImg_url(cover.getSmall_cover());
				share.setType(1);
				share.setId(cover.getId());
				share.setFrom_group(cover.getGroup_name());
				share.setTitle(cover.getTitle());

				if (!TextUtils.isEmpty(cover.getShareUrl())) {
					share.setRedirect_url(cover.getShareUrl());
				} else {
					share.setRedirect_url("http://www.club-app.example");
				}
				share.setSummary(summary);
				share_intent.putExtra("share", share);
				startActivity(share_intent);

				overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * 打开评论列表
	 */
	private void openComments() {
		// Needs currentContent to be set; the comment button is only on the article bar, which
		// onPageChanged shows after setting it.
		if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
		} else {
			Intent intent = new Intent(activity, CommentsListActivity.class);
			intent.putExtra("id", currentContent.getId());

			startActivity(intent);
		}
	}

	private void showLoginDialog() {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		// Only the confirm button opens the login screen; the other just closes the dialog.
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				activity.startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * 赞
	 */
	private void toggleLike() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.makeText(activity, "无法连接网络", Toast.LENGTH_SHORT).show();
		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
		} else {
			loadingDialog.show();
			RequestParams re = new RequestParams();
			try {
				re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				re.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
				re.put("id", UrlUtils.encodeParams(currentContent.getId()));
				re.put("module", UrlUtils.encodeParams("journalContent"));
				// Sends 2 to remove a like and 1 to add one, mirroring the collect toggle, but
				// over GET with the params in the query.
				re.put("flag", UrlUtils.encodeParams(currentContent.isIs_praise() ? "2" : "1"));
				re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.PRAISE + "&" + re));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.get(ApiUrls.PRAISE, re, new JsonResponseHandler() {

				@Override
				public void onSuccess(JSONObject resultJson) {
					if (resultJson != null) {
						int flag = resultJson.optInt("flag");
						if (1 == flag) {
							// The count is adjusted locally rather than reloaded. For example, 5
							// likes with no own like become 6 after success, and removing the only
							// like takes 1 to 0, which hides the badge.
							currentContent.setIs_praise(!currentContent.isIs_praise());
							if (currentContent.isIs_praise()) {
								currentContent.setPraise_num(currentContent.getPraise_num() + 1);
							} else {
								currentContent.setPraise_num(currentContent.getPraise_num() - 1);
							}

							/** 更新赞的状态 **/
							updateLikeState();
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

	/**
	 * 注意到MagazineDetailPopupWindow 是封面页form，还是文章页form，状态要设置正确
	 */
	private void showMenu() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
		} else {
			// The popup is created once and reused, so its type and limits must be set again
			// before every show.
			if (menuPopup == null) {
				menuPopup = new MagazineDetailPopupWindow(activity, actionCallback);
			}

			if (currentPosition == 0) {
				if (cover == null) {
					return;
				}
				menuPopup.setType(1);
				menuPopup.setCoverLimit(cover.isDelete(), cover.isEdit(), cover.isCover_edit());
			} else {
				if (currentContent == null) {
					return;
				}
				/** 判断当前文章是否可以删除，是否可以修改 */
				menuPopup.setType(2);
				// The third limit comes from the cover's edit flag, not the article's.
				menuPopup.setContentLimit(currentContent.isDelete(), currentContent.isEdit(), cover.isEdit());
			}
			menuPopup.showAtLocation((View) findViewById(R.id.lay_main), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and non-null data are checked; the result code is ignored.
		if (requestCode == REQUEST_EDIT_COVER && data != null) {

			if (cover == null) {
				return;
			}

			cover.setCover(data.getStringExtra("magazine_cover"));
			cover.setTitle(data.getStringExtra("title"));

			cover.setIntro(data.getStringExtra("content"));
			cover.setColor(data.getStringExtra("color"));

			// Recomputes the cover page type from the new color with the same "1" rule as
			// parseMagazineJson, so the adapter can redraw it.
			contents.get(0).setType(cover.getColor().equals("1") ? 0 : 1);

			adapter.notifyDataSetChanged();

			refreshCoverBar(); // 更新封面设置

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dispatches ViewTag events on the main thread: 118 opens the image preview at an Integer
	 * position, 122 scrolls to an article id, 119 reloads, 117 and 1117 add or remove one comment,
	 * 1115 inserts an edited article, and 116 replaces the current one.
	 */
	public void onEventMainThread(final ViewTag event) {
		switch (event.getTag()) {
		case 118:
			openImagePreview((Integer) event.data);
			break;

		case 122:
			scrollToContent(event.data.toString());
			break;

		case 119:
			reloadAll();
			break;

		case 117:
			// Assumes an article page is selected, since currentContent is read directly.
			currentContent.setComment_num(currentContent.getComment_num() + 1);
			showCommentCount(currentContent.getComment_num());
			break;

		case 1117:
			currentContent.setComment_num(currentContent.getComment_num() - 1);
			showCommentCount(currentContent.getComment_num());
			break;

		case 1115: {

			/** 文章编辑完，设置新的文章内容的数据 */
			MagazineContent newMagazineContent = (MagazineContent) event.data;
			currentContent = newMagazineContent;

			// Positions above 1 step back one unless the new content has type 3; otherwise 1 is
			// used. For example, at position 3 a type 2 article is inserted at index 2, and the
			// page that was at 2 moves to 3.
			if (currentPosition > 1 && currentContent.getType() != 3) {
				currentPosition--;
			} else {
				currentPosition = 1;
			}

			contents.add(currentPosition, newMagazineContent);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentPosition);
			onPageChanged(currentPosition);
			break;
		}

		case 116: {
			MagazineContent magazineContent = (MagazineContent) event.data;
			currentContent = magazineContent;
			// Swaps the page at currentPosition in place. The bottom bar is not refreshed here, so
			// its counts stay as they were until the next page change.
			contents.remove(currentPosition);
			contents.add(currentPosition, magazineContent);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentPosition);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 滚到当前文章
	 * 
	 * @param id
	 */
	private void scrollToContent(String id) {
		// Falls back to 0, the cover, when no page has the id, and the first match wins if ids
		// repeat.
		int position = 0;
		for (int i = 0; i < contents.size(); i++) {
			MagazineContent magazineContent = contents.get(i);
			if (magazineContent.getId().equals(id)) {
				position = i;
				break;
			}
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 重新加载社团志
	 */
	private void reloadAll() {
		// Resets the selection before initData replaces contents, so the reparse shows the cover
		// bar for page 0.
		currentContent = null;
		currentPosition = 0;
		initData();
	}

	/**
	 * 打开图片预览
	 * 
	 * @param position
	 */
	private void openImagePreview(int position) {

		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {

			// Images come only from the current article; position is passed on unchanged as the
			// index into that list.
			ArrayList<ImageInfo> imageInfos = collectImageInfos();
			Intent intent = new Intent();
			intent.setClass(activity, PreviewPictureActivity.class);
			intent.putExtra("images", imageInfos);
			intent.putExtra("is_from_magezine", true);
			intent.putExtra("hideDanmu", true);
			intent.putExtra("position", position);

			startActivity(intent);
			activity.overridePendingTransition(0, 0);

		}
	}

	/**
	 * 搜集文章图片
	 * 
	 * @return
	 */
	private ArrayList<ImageInfo> collectImageInfos() {
		ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		List<MagazineContentItem> content = currentContent.getContent();
		for (MagazineContentItem item : content) {
			// Only type 1 items, server type 2 after the shift, count as images. url is used for
			// display, original_pic as the full image, and gif items are marked by ext.
			if (item.getType() == 1) {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.setShow_url(item.getUrl());
				imageInfo.setUrl(item.getOriginal_pic());
				imageInfo.setSize(item.getSize());
				imageInfo.setExt(item.isGif() ? "gif" : "");
				imageInfos.add(imageInfo);
			}

		}
		return imageInfos;
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops ViewTag events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
