/*
 * Shows one journal post with its like list and comment list, and lets the user like, comment,
 * reply, report, delete, pin and share it. onCreate may build the header at once from a Journal
 * passed in the intent, then initData and requestJournal fetch the detail. parseJournal fills the
 * journal and praiseList, then onJournalLoaded switches to the comment tab, which pages comments
 * through loadComments and parseComments. One CommentListAdapter shows either praiseList or
 * commentList, chosen by currentTab. Each write action signs its request with UrlUtils, changes
 * the shared journal only after the server returns flag 1, refreshes the tab labels and posts a
 * ViewTag on EventBus.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.adapter.CommentListAdapter;
import com.torbero.sp.adapter.PictureGridAdapter;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.JournalDetailListItem;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Original;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.AllShowGridView;
import com.torbero.sp.views.CircleImageView;
import unnamed.TipDialog;
import unnamed.LoadingDialog;
import com.torbero.sp.views.MoreMenu;
import com.torbero.sp.views.ReplyInputDialog;
import com.torbero.sp.views.RoundCornerImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.ScreenUtils;
import de.greenrobot.event.EventBus;
import unnamed.ViewTag;
import unnamed.ImageLoader;
import com.loopj.android.http.JsonHttpResponseHandler;
import unnamed.NetworkUtils;
import android.animation.ObjectAnimator;
import unnamed.ToastUtils;
import com.loopj.android.http.RequestParams;
import unnamed.UrlUtils;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 动态详情页Activity
 */
public class JournalDetailActivity extends BaseActivity implements CommentListAdapter.FooterVisibleListener, CommentListAdapter.ClickAtListener, ReplyInputDialog.SendListener {

	/**
	 * Intent and saved-state key for the journal id. requestJournal sends "-1" when the id is
	 * empty.
	 */
	public static final String EXTRA_ID = "id";

	/**
	 * Key for a serialized Journal. When one is present, the header is built before any network
	 * reply, and parseJournal then only refreshes the counts and the praise users.
	 */
	public static final String EXTRA_JOURNAL = "journal";

    /**
     * Read only on first creation. When true, the reply bar opens once, after the first comment
     * page has been parsed successfully.
     */
    public static final String EXTRA_IS_COMMENT = "is_comment";

    /**
     * Read only on first creation. When true, setupHeader shows the username with the alias, shows
     * a clickable group link, and hides the more button.
     */
    public static final String EXTRA_IS_ATTENTION = "is_attention";

	/**
	 * Value of currentTab while the adapter shows praiseList.
	 */
	public static final int TAB_PRAISE = 1;

	/**
	 * Value of currentTab while the adapter shows commentList. addSentComment checks it before
	 * adding a new comment.
	 */
	public static final int TAB_COMMENT = 2;

	/**
	 * Limit sent with the journal detail request. The comment list request sends a literal 10
	 * instead.
	 */
	private static final int PAGE_SIZE = 10;

	private Activity activity;

	private LoadingDialog loadingDialog;

	/**
	 * Replaced by journal.getId() whenever a Journal object is at hand, so later requests use the
	 * id the model carries.
	 */
	private String journalId;

	/**
	 * Model shared by every handler. Its praise, top and count fields are changed locally only
	 * after a successful server reply, and the same object is posted through EventBus.
	 */
	private Journal journal;

    /**
     * When true, setupHeader also hides the more menu button, whatever the delete and pin
     * permissions are.
     */
    private boolean isAttention;

    /**
     * Cleared after its first use, so later comment pages do not reopen the input bar.
     */
    private boolean openReplyOnLoad;

	/**
	 * A single adapter serves both tabs; setDatas swaps between praiseList and commentList
	 * together with a has-next-page flag.
	 */
	private CommentListAdapter adapter;

	// 点过赞的用户
	private LinkedList<JournalDetailListItem> praiseList;

	// 评论
	private LinkedList<JournalDetailListItem> commentList;

	/**
	 * Non-null only after setupHeader has run with a known journal type. onJournalLoaded relies on
	 * this to avoid building the header twice.
	 */
	private ListView listView;

	private InputMethodManager inputMethodManager;

	/**
	 * Copy of the tab bar that sits outside the list. setStickVisible shows it once the in-list
	 * tab bar scrolls up past stickOffset.
	 */
	private View stickLayout;

	/**
	 * View inside the list header whose window position updateStickVisibility compares with
	 * stickOffset.
	 */
	private View centerLayout;

	/**
	 * Window Y threshold for showing the stick bar. It is set after the first layout pass and
	 * stays 0 until then.
	 */
	private int stickOffset;

	/**
	 * Starts on the praise tab, but onJournalLoaded switches to the comment tab, so comments are
	 * shown first.
	 */
	private int currentTab = TAB_PRAISE;

	/**
	 * Created lazily and reused for both the journal menu and the comment menu. Its current type
	 * tells confirmDelete what to delete.
	 */
	private MoreMenu moreMenu;

	private View mainLayout;

	private TextView shareView;

	private View praiseIndicator;

	private View praiseIndicatorStick;

	private View commentIndicator;

	private View commentIndicatorStick;

	private TextView praiseTabStick;

	private TextView commentTabStick;

	private TextView praiseTabView;

	private TextView commentTabView;

	private View bottomBar;

	// 评论输入框
	private View inputBar;

	private View bottomBarContainer;

	private TextView usernameView;

	private CircleImageView userIcon;

	private TextView likeView;

	private EditText inputEdit;

	private DisplayImageOptions imageOptions;

	/**
	 * Comment last tapped in the list. When null, a new comment goes to the journal itself; when
	 * set, its author becomes to_uid and the reply hint.
	 */
	private CommentDataInfo selectedComment;

	protected ClipboardManager clipboardManager;

	private ReplyInputDialog replyInputDialog;

	/**
	 * First visible list position on the comment tab, saved by showPraiseTab and restored by
	 * showCommentTab only when it is above 0.
	 */
	private int commentScrollPosition;

	/**
	 * First visible list position on the praise tab, saved by selectCommentTab and restored by
	 * showPraiseTab only when it is above 0.
	 */
	private int praiseScrollPosition;

    /**
     * have_next value from the latest comment page. It is passed to the adapter with commentList;
     * praiseList is always shown with false.
     */
    private boolean haveNextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creates the screen, reads the starting state, builds the header if a journal is already
		// known, then starts loading.
		super.onCreate(savedInstanceState);
		activity = this;

		// Intent extras are read only on first creation. On recreation the id and journal come
		// from the bundle, and the two boolean flags keep their false defaults.
		if (savedInstanceState == null) {
			journalId = getIntent().getStringExtra(EXTRA_ID);
			journal = (Journal) getIntent().getSerializableExtra(EXTRA_JOURNAL);
            openReplyOnLoad = getIntent().getBooleanExtra(EXTRA_IS_COMMENT, false);
            isAttention = getIntent().getBooleanExtra(EXTRA_IS_ATTENTION, false);
		} else {
			journalId = savedInstanceState.getString(EXTRA_ID);
			journal = (Journal) savedInstanceState.getSerializable(EXTRA_JOURNAL);
		}
		setContentView(R.layout.activity_journal_detail);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		loadingDialog = new LoadingDialog(activity);

		// Shared display options: memory and disk cache, exact scaling with EXIF orientation, and
		// ARGB_8888 bitmaps. They are used for the single picture, poster and magazine images.
		imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();

		// With a passed-in journal the header is built now and requestJournal still runs, only to
		// refresh the counts and the praise list.
		if (journal != null) {
			setupHeader();
			journalId = journal.getId();
		}
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the id is stored. On recreation the journal read from the bundle is null when
		// absent, so parseJournal rebuilds it from the response.
		outState.putString(EXTRA_ID, journalId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// praiseList is created once. Every parseJournal call appends the praise users from the
		// response to it.
		if (praiseList == null) {
			praiseList = new LinkedList<JournalDetailListItem>();
		}
		requestJournal();
	}

	private void requestJournal() {
		// Offline means a toast only: no request is sent and the loading dialog is never shown.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.JOURNAL_DETAIL);
			// An empty id is sent as "-1".
			sb.append("&id=").append(UrlUtils.encodeParams(TextUtils.isEmpty(journalId) ? "-1" : journalId));
			sb.append("&order=").append(UrlUtils.encodeParams("desc"));
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			sb.append("&limit=").append(UrlUtils.encodeParams(PAGE_SIZE + ""));
			try {
				// The signature covers the whole URL built so far and is appended last, so every
				// parameter must be added before this step. If encoding fails, the request is sent
				// without a sign.
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpClient.post(sb.toString(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					loadingDialog.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							// flag 1 is handled as success. Any other flag shows the server
							// message and closes the screen. An empty body or bad JSON leaves the
							// screen as it is, without a header.
							if (1 == resultJson.optInt("flag")) {
								parseJournal(resultJson);
							} else {
								ToastUtils.showShortToast(activity, resultJson.optString("msg"));
								finish();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	private void parseJournal(JSONObject resultJson) {
		// The full journal is built only when none came from the intent. The counts and praise
		// users below are read in either case.
		if (journal == null) {
			journal = new Journal();
			journal.setId(resultJson.optString("id"));
			journal.setBg(resultJson.optString("bg"));
			journal.setType(resultJson.optInt("type"));
			journal.setTitle(resultJson.optString("title"));
			journal.setContent(resultJson.optString("content"));
			journal.setIs_top(resultJson.optBoolean("is_top"));
			journal.setIs_praise(resultJson.optBoolean("is_praise"));
			journal.setCan_del(resultJson.optBoolean("can_del"));
			journal.setCan_set_top(resultJson.optBoolean("can_set_top"));
			journal.setCreate_time(resultJson.optString("create_time"));
			journal.setLink(resultJson.optString("link"));
            journal.setLink_type(resultJson.optString("link_type"));
            JSONArray json_arr = resultJson.optJSONArray("small_pics");
            try {
                if (json_arr != null) {
                    // The first small picture is kept as the journal's pic; shareJournal uses it
                    // as the share image.
                    journal.setPic(json_arr.getString(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

			journal.setShareUrl(resultJson.optString("shareUrl"));

			// 所属群组
			JSONObject groupJson = resultJson.optJSONObject("group");
			if (groupJson != null) {
				journal.setGroupInfo(parseGroup(groupJson));
			}

			// @的用户
			JSONArray atUsersJson = resultJson.optJSONArray("to_uids");
			if (atUsersJson != null) {
				// Each entry of to_uids becomes a SimpleUser, in server order. bindContent turns
				// them into leading @mentions.
				ArrayList<SimpleUser> list = new ArrayList<SimpleUser>();
				int atUserLen = atUsersJson.length();
				for (int j = 0; j < atUserLen; j++) {
					JSONObject atUserJson = atUsersJson.optJSONObject(j);
					list.add(parseUser(atUserJson));
				}
				journal.setAtUsers(list);
			}

			// 杂志
			JSONObject magazineJson = resultJson.optJSONObject("journal");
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

			JSONObject userJson = resultJson.optJSONObject("user");
			if (userJson != null) {
				SimpleUser user = parseUser(userJson);
				journal.setSimpleUser(user);
				JSONArray picsJson = resultJson.optJSONArray("pics");
				if (picsJson != null) {
					ArrayList<String> list = new ArrayList<String>();
					int length = picsJson.length();
					for (int i = 0; i < length; i++) {
						list.add(picsJson.optString(i));
					}
					journal.setPics(list);
				}

				JSONArray smallPicsJson = resultJson.optJSONArray("small_pics");
				if (smallPicsJson != null) {
					ArrayList<String> list = new ArrayList<String>();
					int length = smallPicsJson.length();
					for (int i = 0; i < length; i++) {
						list.add(smallPicsJson.optString(i));
					}
					journal.setSmall_pics(list);
				}

				JSONArray originalJsonArray = resultJson.optJSONArray("original");
				if (originalJsonArray != null) {
					ArrayList<Original> list = new ArrayList<Original>();
					int length = originalJsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject originalJson = originalJsonArray.optJSONObject(i);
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
			}

		}

		// Counts always come from the response, so a passed-in journal gets fresh numbers.
		journal.setComment_num(resultJson.optInt("comment_num"));
		journal.setPraise_num(resultJson.optInt("praise_num"));

        JSONArray praiseJsonArray = resultJson.optJSONArray("praise_uid");
		if (praiseJsonArray != null) {
			int length = praiseJsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject praiseUserJson = praiseJsonArray.optJSONObject(i);
				SimpleUser praiseUser = parseUser(praiseUserJson);
				JournalDetailListItem item = new JournalDetailListItem();
				// Type 0 marks a praise-user row. The item click handler opens that user's page
				// for it.
				item.setType(0);
				item.setSimpleUser(praiseUser);
				praiseList.add(item);
			}
		}

		onJournalLoaded();
	}

	private GroupInfo parseGroup(JSONObject groupJson) {
		// Copies the group fields from the server JSON into a GroupInfo; missing keys become empty
		// strings through optString.
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setId(groupJson.optString("id"));
		groupInfo.setName(groupJson.optString("name"));
		groupInfo.setLogo(groupJson.optString("logo"));
		groupInfo.setIntro(groupJson.optString("intro"));
		groupInfo.setSupercript(groupJson.optString("superscript"));
		return groupInfo;
	}

	private void onJournalLoaded() {
		// A null list view means no header exists yet, which happens when no journal was passed
		// in.
		if (listView == null) {
			setupHeader();
		}
		showCommentTab();
	}

	private SimpleUser parseUser(JSONObject userJson) {
		// Maps the user JSON into a SimpleUser; used for the author, the @mentioned users and the
		// praise users.
		SimpleUser user = new SimpleUser();
		user.setId(userJson.optString("id"));
		user.setUsername(userJson.optString("username"));
		user.setHead_pic(userJson.optString("head_pic"));
		user.setHx_username(userJson.optString("hx_username"));
		user.setAlias_name(userJson.optString("alias_name"));
		user.setSignature(userJson.optString("signature"));
		user.setGroup_id(userJson.optString("group_id"));
		user.setGroup_name(userJson.optString("group_name"));
		user.setIs_member(userJson.optBoolean("is_member"));
		return user;
	}

	private void setupHeader() {
		// Types 1 to 5 map to text, picture, link, poster and magazine headers. Any other type
		// leaves header null, and none of the view setup below runs.
		int type = journal.getType();
		View header = null;
		switch (type) {
		case 1:
			header = createTextHeader();
			break;
		case 2:
			header = createPictureHeader();
			break;
		case 3:
			header = createLinkHeader();
			break;
		case 4:
			header = createPosterHeader();
			break;
		case 5:
			header = createMagazineHeader();
			break;
		default:
			break;
		}
		if (header != null) {
			SimpleUser user = journal.getSimpleUser();
			userIcon = (CircleImageView) header.findViewById(R.id.civ_icon);
			loadHeaderIcon(user.getHead_pic(), user.getSuperscript(), userIcon);
			usernameView = (TextView) header.findViewById(R.id.tv_username);
            if (isAttention){
                usernameView.setTextColor(Color.parseColor("#7d7d7d"));
                SpannableString spannableString = new SpannableString(user.getUsername() + " " + user.getAlias_name());
                // The span covers the username plus the following space. For example, "Ann" with
                // alias "Dev" gives "Ann Dev", coloured from index 0 to 4.
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), 0, user.getUsername().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                usernameView.setText(spannableString);

            }else{
                usernameView.setText(user.getUsername());
            }

			TextView aliasNameView = (TextView) header.findViewById(R.id.tv_position);
            if (isAttention){
                final String groupName = journal.getGroupInfo().getName();
                String text = "来自 "+groupName;
                SpannableString spannableString = new SpannableString(text);
                // The clickable span starts at index 3, just after the three-character prefix "来自
                // ". For group "X" the text "来自 X" gets a span from 3 to 4. Tapping it opens that
                // group's page.
                spannableString.setSpan(new ClickableSpan(){
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(activity, OtherGroupPageActivity2.class);
                        intent.putExtra("group_id",journal.getGroupInfo().getId());
                        activity.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(activity.getResources().getColor(R.color.blue));
                        ds.setUnderlineText(false);
                    }
                },3,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                aliasNameView.setMovementMethod(LinkMovementMethod.getInstance());
                aliasNameView.setText(spannableString);
            }else{
                aliasNameView.setText(user.getAlias_name());
            }

			((TextView) header.findViewById(R.id.tv_time)).setText(journal.getCreate_time());

			View moreView = header.findViewById(R.id.tv_more);

			// The more button is hidden in attention mode, or when the journal can be neither
			// deleted nor pinned.
			if (isAttention ||(!journal.isCan_del() && !journal.isCan_set_top())) {
				moreView.setVisibility(View.GONE);
			} else {
				moreView.setVisibility(View.VISIBLE);
				moreView.setOnClickListener(clickListener);
			}

			// Share, the stick tabs, the bottom bar and the list come from the activity layout,
			// not the header. The stick tabs duplicate the header tabs, and both sets share
			// clickListener.
			shareView = (TextView) findViewById(R.id.tv_share);

			praiseTabView = (TextView) header.findViewById(R.id.tv_praise_tab);
			praiseIndicator = header.findViewById(R.id.v_praise_tab_selected);
			commentIndicator = header.findViewById(R.id.v_comment_tab_selected);
			commentTabView = (TextView) header.findViewById(R.id.tv_comment_tab);

			praiseTabStick = (TextView) findViewById(R.id.tv_praise_tab_stick);
			praiseIndicatorStick = findViewById(R.id.v_praise_tab_selected_stick);
			commentIndicatorStick = findViewById(R.id.v_comment_tab_selected_stick);
			commentTabStick = (TextView) findViewById(R.id.tv_comment_tab_stick);

			praiseTabView.setOnClickListener(clickListener);
			praiseTabStick.setOnClickListener(clickListener);
			commentTabView.setOnClickListener(clickListener);
			commentTabStick.setOnClickListener(clickListener);
			shareView.setOnClickListener(clickListener);

			mainLayout = findViewById(R.id.lay_main);
			mainLayout.setVisibility(View.VISIBLE);
			likeView = (TextView) findViewById(R.id.tv_like);
			setLikeColor(journal.is_praise());

			listView = (ListView) findViewById(R.id.lv_jornal_detail);
			// The header and the placeholder footer are added before setAdapter is called below,
			// which ListView needs on older platforms.
			listView.addHeaderView(header);
			// 占位
			listView.addFooterView(new TextView(activity));

			centerLayout = header.findViewById(R.id.lay_center);
			stickLayout = findViewById(R.id.lay_stick);

			// Measured after the next layout pass, so the offset reflects the laid-out position
			// of the stick bar.
			stickLayout.post(new Runnable() {

				@Override
				public void run() {
					int[] stickLoaction = new int[2];
					stickLayout.getLocationInWindow(stickLoaction);
					// The threshold is the stick bar's window Y plus 70dp. For example, a stick
					// bar at 200px on a density-3 screen gives 200 + 210 = 410px.
					stickOffset = stickLoaction[1] + ScreenUtils.dip2px(activity, 70);
				}
			});

			// The stick bar starts disabled. setStickVisible enables it once it becomes visible.
			stickLayout.setEnabled(false);
			bottomBar = findViewById(R.id.lay_bottom_bar);
			adapter = new CommentListAdapter();
			listView.setAdapter(adapter);
			setupInputBar();
			bindListeners();

			// Tab labels are filled now, because the count updaters do nothing before the tab
			// views exist.
			updatePraiseCount();
			updateCommentCount();
		}
	}

	private void setupInputBar() {
		// Uses the same view id as bottomBar, so hiding and showing this container also affects
		// the bar that the scroll animation moves.
		bottomBarContainer = findViewById(R.id.lay_bottom_bar);
		inputBar = findViewById(R.id.lay_input_bar);
		inputEdit = (EditText) inputBar.findViewById(R.id.et_message);
		inputBar.findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read before hideReplyInput clears the edit field; swapping these two
				// steps would send an empty comment.
				String msg = inputEdit.getText().toString().trim();
				hideReplyInput();
				String toUid = "";
				if (selectedComment != null) {
					toUid = selectedComment.getFrom_user().getuId();
				}
				sendComment(toUid, msg);
			}
		});
	}

	/**
	 * Red text for a liked journal, dark text otherwise. Called on setup and after each successful
	 * like toggle.
	 */
	private void setLikeColor(boolean is_praise) {
		if (is_praise) {
			likeView.setTextColor(Color.parseColor("#ca2837"));
		} else {
			likeView.setTextColor(Color.parseColor("#dd000000"));
		}
	}

	/**
	 * 创建海报动态的头部
	 */
	private View createPosterHeader() {
		View header = View.inflate(activity, R.layout.view_journal_poster_header, null);
		// Posters show no text content, only the image.
		header.findViewById(R.id.tv_content).setVisibility(View.GONE);

		ImageView posterView = (ImageView) header.findViewById(R.id.iv_poster);
		bindPoster(posterView);
		return header;
	}

	/**
	 * 创建杂志动态的头部
	 */
	private View createMagazineHeader() {
		View header = View.inflate(activity, R.layout.view_journal_poster_header, null);
		ImageView magazineCoverView = (ImageView) header.findViewById(R.id.iv_poster);
		// The cover is screen width minus 150dp wide and 1.5 times as tall, a 2:3 box. For
		// example, 1080px with 150dp at density 3 (450px) gives 630 by 945.
		int magazineCoverW = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);
		ViewGroup.LayoutParams magazineCoverParams = magazineCoverView.getLayoutParams();
		magazineCoverParams.width = magazineCoverW;
		magazineCoverParams.height = (int) (magazineCoverW * 1.0f / (2.0f / 3));
		magazineCoverView.setLayoutParams(magazineCoverParams);
		MagazineCover magazineCover = journal.getMagazineCover();
		ImageLoader.getInstance().displayImage(magazineCover.getCover(), magazineCoverView, imageOptions);

		TextView contentView = (TextView) header.findViewById(R.id.tv_content);
		bindContent(contentView, true);
		// Taps go to the iv_poster case of clickListener, which opens the magazine for type 5.
		magazineCoverView.setOnClickListener(clickListener);
		return header;
	}

	/**
	 * 创建链接动态的头部
	 */
	private View createLinkHeader() {
		View header = View.inflate(activity, R.layout.view_journal_link_header, null);
		TextView contentView = (TextView) header.findViewById(R.id.tv_content);
		bindContent(contentView, false);

		ImageView icon = (ImageView) header.findViewById(R.id.riv_icon);
		List<String> pics = journal.getPics();
		// The first picture, when there is one, serves as the link icon.
		if (pics != null && pics.size() > 0) {
			ImageLoader.getInstance().displayImage(pics.get(0), icon);
		}
		header.findViewById(R.id.lay_link).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent;
                // link_type "1" opens WebPagePlayer. Any other value opens WebPageNoneJsActivity.
                if (journal.getLink_type().equals("1")){
                    intent = new Intent(activity, WebPagePlayer.class);
                }else{
                    intent = new Intent(activity, WebPageNoneJsActivity.class);
                }
				intent.putExtra("url", journal.getLink());

                // Page title fallback: the title, else the content, else the link itself.
                String title = journal.getTitle();
                if (TextUtils.isEmpty(title)){
                    title = journal.getContent();
                }
                if (TextUtils.isEmpty(title)){
                    title = journal.getLink();
                }

                intent.putExtra("title", title);
                startActivity(intent);
			}
		});

		// Checked after bindContent, which may already have hidden the view.
		if(TextUtils.isEmpty(journal.getContent())){
			contentView.setVisibility(View.GONE);
		}

        TextView titleView = (TextView) header.findViewById(R.id.tv_title);
        String title = journal.getTitle();

        if (TextUtils.isEmpty(title)){
            titleView.setText(journal.getLink());
        }else {
            titleView.setText(title);
        }

		return header;
	}

	/**
	 * 创建图片动态的头部
	 */
	private View createPictureHeader() {
		View header = View.inflate(activity, R.layout.view_journal_picture_header, null);

		TextView contentView = (TextView) header.findViewById(R.id.tv_content);
		bindContent(contentView, false);

		RoundCornerImageView singleImgView = (RoundCornerImageView) header.findViewById(R.id.riv_single_img);
		AllShowGridView picturesView = (AllShowGridView) header.findViewById(R.id.gv_pictures);

		// Exactly one picture is shown as a single large image; any other count uses the grid.
		if (journal.getPics().size() == 1) { // 单张图片展示
			singleImgView.setVisibility(View.VISIBLE);
			picturesView.setVisibility(View.GONE);
			singleImgView.setTag(journal);
			// The single image is square, with sides of screen width minus 150dp.
			int imageMaxW = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);
			ViewGroup.LayoutParams params = singleImgView.getLayoutParams();
			params.width = imageMaxW;
			params.height = imageMaxW;
			singleImgView.setLayoutParams(params);
			String url = journal.getPics().get(0);
			ImageLoader.getInstance().displayImage(url, singleImgView, imageOptions);
			singleImgView.setOnClickListener(clickListener);
		} else {
			singleImgView.setVisibility(View.GONE);
			picturesView.setVisibility(View.VISIBLE);
			bindPictureGrid(picturesView); // 多张图片展示
		}
		return header;
	}

	/**
	 * 创建纯文字分类的头部
	 */
	private View createTextHeader() {
		View header = View.inflate(activity, R.layout.view_journal_text_header, null);
		TextView contentView = (TextView) header.findViewById(R.id.tv_content);
		bindContent(contentView, false);
		// The background image loads only when a bg URL is present.
		if (!TextUtils.isEmpty(journal.getBg())) {
			ImageLoader.getInstance().displayImage(journal.getBg(), (ImageView) header.findViewById(R.id.iv_bg));
		}
		return header;
	}

	/**
	 * 填充内容区域内标签
	 */
	private void bindContent(TextView contentView, boolean isMagazine) {
		// @用户列表与正文合并为一个SpannableString
		StringBuilder sb = new StringBuilder();
		// Each @mentioned user adds "@name " in front of the content, so the mentions always come
		// first.
		final List<SimpleUser> atUsers = journal.getAtUsers();
		if (atUsers != null) {
			for (SimpleUser user : atUsers) {
				sb.append("@").append(user.getUsername()).append(" ");
			}
		}
		sb.append(journal.getContent());

		// The span branch runs whenever the list is non-null, even when it is empty.
		// LinkMovementMethod is needed for the ClickableSpans to receive taps.
		if (atUsers != null) {
			SpannableString spannableText = new SpannableString(sb.toString());
			int lastLen = 0;
			for (int i = 0; i < atUsers.size(); i++) {
				final SimpleUser user = atUsers.get(i);
				String username = user.getUsername();
				// Each span covers "@" plus the name, without the trailing space.
				int len = username.length() + 1;
				spannableText.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.blue));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						openUserPage(user.getId());
					}

				}, lastLen, lastLen + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The next start skips the span and one space. For mentions "ab" and "c", "@ab"
				// spans 0 to 3 and "@c" spans 4 to 6.
				lastLen += len + 1;
			}
			contentView.setText(spannableText);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// With no mentions and no text, the content view is hidden.
			if (TextUtils.isEmpty(sb.toString())) {
				contentView.setText("");
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setText(sb.toString());
			}
		}
	}

	/**
	 * 绑定海报动态的图片
	 */
	private void bindPoster(ImageView posterView) {
		// Posters are at most screen width minus 150dp wide.
		int posterMaxW = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);
		List<Original> originals = journal.getOriginal();
		if (originals != null && originals.size() > 0) {
			Original original = originals.get(0);
			// When the dimensions are unknown, the poster uses the same 2:3 box as a magazine
			// cover.
			if (original.getWidth() <= 0 || original.getHeight() <= 0) {
				ViewGroup.LayoutParams posterParams = posterView.getLayoutParams();
				int mPosterMaxW = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);
				posterParams.width = mPosterMaxW;
				posterParams.height = (int) (mPosterMaxW * 1.0f / (2.0f / 3));
				posterView.setLayoutParams(posterParams);
				ImageLoader.getInstance().displayImage(original.getShow_pic(), posterView, imageOptions);
			} else {
				// The scaled size is written back to the Original and marked resized, so scaling
				// happens only once per Original.
				if (!original.isResize()) {
					int width = original.getWidth();
					int height = original.getHeight();
					int temp = width;
					if (width > posterMaxW) {
						width = posterMaxW;
						// Height shrinks by the same ratio as width. For example, 1200 by 1600
						// with a 630 maximum becomes 630 by 840.
						height = (int) (height * 1.0f / ((temp * 1.0f) / posterMaxW));
					}
					original.setWidth(width);
					original.setHeight(height);
					original.setResize(true);
				}

				ViewGroup.LayoutParams params = posterView.getLayoutParams();
				params.width = original.getWidth();
				params.height = original.getHeight();
				posterView.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(original.getShow_pic(), posterView, imageOptions);
				posterView.setOnClickListener(clickListener);
			}
		}
	}

	private void loadComments() {
		// Each call fetches the page after lastCommentId and appends it through parseComments.
		if (commentList == null) {
			commentList = new LinkedList<JournalDetailListItem>();
		}
		if (!TextUtils.isEmpty(journalId)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();

			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.COMMENT_LIST);
			sb.append("&id=").append(UrlUtils.encodeParams(journalId));
			sb.append("&order=").append(UrlUtils.encodeParams("desc"));
			sb.append("&module=").append(UrlUtils.encodeParams("storage"));
			// Luid, and group when the user has one, are sent only for a logged-in user with a
			// non-empty uid.
			if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				if(SuperPowerApplication.currentUser.getGroup()!=null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())){
					sb.append("&group=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
				}
			}
			sb.append("&limit=").append(UrlUtils.encodeParams(10+""));
			// The first page is sent as last_id "0". Later pages use the last_id from the previous
			// response.
			sb.append("&last_id=").append(UrlUtils.encodeParams(TextUtils.isEmpty(lastCommentId) ? "0" : lastCommentId));

			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.post(sb.toString(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					loadingDialog.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							if (1 == resultJson.optInt("flag")) {
								parseComments(resultJson);
                                // The auto-open request from the intent is honoured once, after
                                // the first successful page.
                                if (openReplyOnLoad) {
                                    showReplyInput();
                                    openReplyOnLoad = false;
                                }
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Paging cursor: starts at "0" and is overwritten by each response's last_id.
	 */
	private String lastCommentId = "0";

	/**
	 * Guards onFooterVisible so only one page request is pending at a time. It is re-armed only
	 * after a successful parse.
	 */
	private boolean canLoadMore = true;

	private void parseComments(JSONObject resultJson) {
		// The cursor, the next-page flag and the comment count all come from this page's response.
		lastCommentId = resultJson.optString("last_id");
        haveNextPage = resultJson.optBoolean("have_next");
		journal.setComment_num(resultJson.optInt("comment_num"));
		JSONArray commentArray = resultJson.optJSONArray("list");
		if (commentArray != null) {
			int length = commentArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject commentJson = commentArray.optJSONObject(i);
				CommentDataInfo commentDataInfo = new CommentDataInfo();
				commentDataInfo.setId(commentJson.optString("id"));
				commentDataInfo.setUid(commentJson.optString("uid"));
				commentDataInfo.setTo_uid(commentJson.optString("to_uid"));
				commentDataInfo.setContent(commentJson.optString("content"));
				commentDataInfo.setMid(commentJson.optString("mid"));
				commentDataInfo.setCreat_time(commentJson.optString("create_time"));
				commentDataInfo.setCan_del(commentJson.optBoolean("can_del"));

				JSONObject fromUserJson = commentJson.optJSONObject("from_user");
				CurrentUser fromUser = new CurrentUser();
				fromUser.setuId(fromUserJson.optString("id"));
				fromUser.setUsername(fromUserJson.optString("username"));
				fromUser.setAlias_name(fromUserJson.optString("alias_name"));
				fromUser.setHead_pic(fromUserJson.optString("head_pic"));
				fromUser.setHx_username(fromUserJson.optString("hx_username"));
				fromUser.setIs_member(fromUserJson.optBoolean("is_member"));
				fromUser.setGroup_name(fromUserJson.optString("group_name"));
				commentDataInfo.setFrom_user(fromUser);

				JSONObject toUserJson = commentJson.optJSONObject("to_user");
				if (toUserJson != null) {
					CurrentUser toUser = new CurrentUser();
					toUser.setuId(toUserJson.optString("id"));
					toUser.setUsername(toUserJson.optString("username"));
					toUser.setHead_pic(toUserJson.optString("head_pic"));
					toUser.setHx_username(toUserJson.optString("hx_username"));
					commentDataInfo.setTo_user(toUser);
				}

				JournalDetailListItem item = new JournalDetailListItem();
				// Type 1 marks a comment row, which opens the comment menu when tapped.
				item.setType(1);
				item.setCommentDataInfo(commentDataInfo);
				commentList.add(item);
			}
		}
		// Paging is re-armed, and the comment tab is re-bound so the new page shows and the scroll
		// position is restored.
		canLoadMore = true;
		showCommentTab();
		updateCommentCount();
	}

	private void bindListeners() {
		// The finger must move more than 100px between reference points before the bar reacts.
		// lastY then resets, so each further 100px can toggle it again.
		listView.setOnTouchListener(new View.OnTouchListener() {

			float lastY;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float ny = event.getY();
					float dy = ny - lastY;
					if (Math.abs(dy) > 100) {
						// Dragging down shows the bottom bar; dragging up hides it.
						if (ny > lastY) {
							showBottomBar();
						} else {
							hideBottomBar();
						}
						lastY = ny;
					}
					break;
				default:
					break;
				}
				// Returning false lets the list keep handling the touch and scroll normally.
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state closes the reply input bar.
				hideReplyInput();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateStickVisibility();
			}
		});

		adapter.setOnItemClickListener(new CommentListAdapter.ItemClickListener() {

			@Override
			public void onItemClick(JournalDetailListItem item) {
				// Praise rows open the user's page. Comment rows become selectedComment and open
				// the comment menu with delete only when allowed.
				switch (item.getType()) {
				case 0:
					openUserPage(item.getSimpleUser().getId());
					break;
				case 1:
					selectedComment = item.getCommentDataInfo();
					showCommentMenu(selectedComment.isCan_del());
					break;
				default:
					break;
				}
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The iv_back assignment below replaces the earlier anonymous listener; both paths call
		// finish.
		userIcon.setOnClickListener(clickListener);
		usernameView.setOnClickListener(clickListener);
		findViewById(R.id.iv_back).setOnClickListener(clickListener);
		likeView.setOnClickListener(clickListener);
		findViewById(R.id.tv_reply).setOnClickListener(clickListener);
		adapter.setFooterVisibleListener(this);
		adapter.setOnClickAtListener(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the header, stick bar, bottom bar and image views, dispatching
			// on view id.
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_share:
				shareJournal();
				break;
			case R.id.tv_praise_tab_stick:
			case R.id.tv_praise_tab:
				showPraiseTab();
				break;
			case R.id.tv_comment_tab_stick:
			case R.id.tv_comment_tab:
				showCommentTab();
				break;
			case R.id.tv_like:
				togglePraise();
				break;
			case R.id.tv_reply:
				// A reply from the bottom bar clears selectedComment, so it comments on the
				// journal itself rather than replying to a comment.
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
				} else if (SuperPowerApplication.currentUser == null) {
					promptLogin();
				} else {
					selectedComment = null;
					showReplyInput();
				}
				break;
			case R.id.tv_username:
			case R.id.civ_icon:
				openUserPage(journal.getSimpleUser().getId());
				break;
			case R.id.tv_more:
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
				} else {
					showMoreMenu();
				}
				break;
			case R.id.riv_single_img:
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
				} else {
					openPictures();
				}
				break;
			case R.id.iv_poster:
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
				} else if (journal.getType() == 4) {
					openPictures();
				} else if (journal.getType() == 5) {
					openMagazine();
				}
				break;
			default:
				break;
			}
		}
	};

	private void openMagazine() {
		// Opens the magazine browser with the cover id from the journal's magazine data.
		MagazineCover magazineCover = journal.getMagazineCover();
		Intent intent = new Intent(activity, MagazineBrowseActivity.class);
		intent.putExtra("id", magazineCover.getId());
		activity.startActivity(intent);
	}

	protected void openPictures() {
		// The cast is needed because putParcelableArrayListExtra takes an ArrayList.
		ArrayList<Original> original = (ArrayList<Original>) journal.getOriginal();
		Intent intent = new Intent();
		intent.setClass(activity, ContentDetailPic2.class);
		intent.putParcelableArrayListExtra("originals", original);
		startActivity(intent);
	}

	/**
	 * Keeps the slide animations from restarting while the bar is already in the target state.
	 */
	private boolean bottomBarVisible = true;

	private void hideBottomBar() {
		if (bottomBarVisible) {
			// Slides the bar 50dp down over 200ms. showBottomBar animates it back to offset 0.
			ObjectAnimator.ofFloat(bottomBar, "translationY",
					ScreenUtils.dip2px(activity, 50)).setDuration(200).start();
			bottomBarVisible = false;
		}
	}

	private void showBottomBar() {
		if (!bottomBarVisible) {
			ObjectAnimator.ofFloat(bottomBar, "translationY", ScreenUtils.dip2px(activity, 0)).setDuration(200).start();
			bottomBarVisible = true;
		}
	}

	private void showMoreMenu() {
		if (moreMenu == null) {
			moreMenu = new MoreMenu(activity, moreMenuListener);
		}
		// Type 2 marks the journal menu. setIsTop gets the negated pinned state, and confirmDelete
		// later reads the type back.
		moreMenu.setType(2);
		moreMenu.setIsTop(!journal.is_top());
		moreMenu.setIsCanDel(journal.isCan_del());
		moreMenu.setIsCanTop(journal.isCan_set_top());
		moreMenu.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showCommentMenu(boolean isShowDelete) {
		if (moreMenu == null) {
			moreMenu = new MoreMenu(activity, moreMenuListener);
		}
		// Type 1 marks the comment menu for selectedComment.
		moreMenu.setType(1);
		moreMenu.setIsCanDel(isShowDelete);
		moreMenu.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	MoreMenu.MoreMenuListener moreMenuListener = new MoreMenu.MoreMenuListener() {

		@Override
		public void onTop() {
			toggleTop();
		}

		@Override
		public void onReply() {
			// The reply keeps selectedComment from the item tap, so the input hint and to_uid
			// target that comment's author.
			if (SuperPowerApplication.currentUser == null) {
				promptLogin();
			} else {
				showReplyInput();
			}
		}

		@Override
		public void onInform() {
			if (SuperPowerApplication.currentUser == null) {
				promptLogin();
			} else {
				reportComment();
			}
		}

		@Override
		public void onDelete() {
			if (SuperPowerApplication.currentUser == null) {
				promptLogin();
			} else {
				confirmDelete();
			}
		}

		@Override
		public void onCopy() {
			if (clipboardManager == null) {
				clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			}
			// Copies the text of the comment last tapped.
			clipboardManager.setText(selectedComment.getContent());
			ToastUtils.showShortToast(activity, "已复制到剪贴板");
		}
	};

	private void reportComment() {
		// Needs a connection, a logged-in user and a selected comment, in that order; each missing
		// one ends the call.
		if (!NetworkUtils.dataConnected(activity)) {
			if (activity != null) {
				ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (SuperPowerApplication.currentUser == null) {
			if (activity != null) {
				ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (selectedComment != null) {
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.REPORT_COMMENT;

            if(selectedComment!=null){
                CurrentUser from_user = selectedComment.getFrom_user();
                RequestParams re = new RequestParams();
                // All parameters go into the URL, and the signature is computed over that URL
                // before being appended.
                temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
                temp_url += "&uid=" + UrlUtils.encodeParams(from_user.getuId());
                temp_url += "&comment_cont=" + UrlUtils.encodeParams(selectedComment.getContent());
                temp_url += "&module=" + UrlUtils.encodeParams("storage");
                temp_url += "&comment_id=" + UrlUtils.encodeParams(selectedComment.getId());
                try {
                    String sign = UrlUtils.processEncodeUrl(temp_url);
                    temp_url += "&sign=" + UrlUtils.encodeParams(sign);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                asyncHttp.get(temp_url, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(JSONObject json) {
                        loadingDialog.dismiss();

                        if (json != null) {
                            // A success message is shown only when flag is 1.
                            if (1 == json.optInt("flag")) {
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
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
	}

	private void shareJournal() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser == null) {
			promptLogin();
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, ShareActivity.class);

			// 提交分享内容
			ShareContent share = new ShareContent();
			share.setTitle(journal.getTitle());
			share.setId(journal.getId());
			// Share type 3 with the journal's own type as material_type.
			share.setType(3);
			share.setMaterial_type(journal.getType() + "");
            // Sharing needs the group info; without it the user is asked to reload and nothing
            // opens.
            if(journal.getGroupInfo()==null){
                    ToastUtils.showShortToast(activity, "请重新加载数据");
            }else{
                share.setLink_type(journal.getLink_type());
                share.setFrom_group(journal.getGroupInfo().getName());
                share.setSummary(journal.getContent());
                share.setImg_url(journal.getPic() == null ? "http://cdn.example/images/default.png" : journal.getPic());
                share.setRedirect_url(journal.getShareUrl());

                intent.putExtra("share", share);
                activity.startActivity(intent);
            }
		}
	}

	// 显示评论输入栏
	private void showReplyInput() {
		// The input bar replaces the bottom bar. The hint names the comment author only when
		// replying to a comment.
		inputBar.setVisibility(View.VISIBLE);
		bottomBarContainer.setVisibility(View.GONE);
		if (selectedComment != null) {
			inputEdit.setHint("回复 " + selectedComment.getFrom_user().getUsername());
		}
		inputEdit.requestFocus();
		// The keyboard is shown 100ms after the focus request, not in the same step.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	// 隐藏评论输入栏
	private void hideReplyInput() {
		// Clears the text and hint so the next opening starts empty.
		inputBar.setVisibility(View.GONE);
		inputEdit.setText("");
		inputEdit.setHint("");
		inputEdit.clearFocus();
		// The keyboard is hidden only when the window is not already set to hidden input and a
		// focused view can supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The bottom bar returns 100ms later, matching the delay used when showing the input.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				bottomBarContainer.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the input bar is open, Back closes it instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && inputBar != null && (inputBar.getVisibility() == View.VISIBLE)) {
			hideReplyInput();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toggleTop() {
        // Pins or unpins the journal. action is "2" when it is already pinned and "1" otherwise.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            loadingDialog.show();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            try {
                params.put("id", UrlUtils.encodeParams(journal.getId()));
                params.put("action", UrlUtils.encodeParams(journal.is_top() ? "2" : "1"));
                // The signature is computed from SET_TOP, "&" and the params' string form before
                // "sign" is added, so id and action must be put first.
                params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.SET_TOP + "&" + params));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            httpClient.get(ApiUrls.SET_TOP, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (1 == resultJson.optInt("flag")) {
                                // The local pinned flag flips only on flag 1, and an event with
                                // code 112 carries the journal.
                                journal.setIs_top(journal.is_top() ? false : true);
                                EventBus.getDefault().post(new ViewTag(112, journal));
                            }
                            // The server message is shown whatever the flag is.
                            ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    loadingDialog.dismiss();
                }
            });
        }
	}

	private void confirmDelete() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			TipDialog dialog = new TipDialog(activity);
			// The menu type set last decides the target: 2 deletes the journal, anything else
			// deletes selectedComment.
			final int currType = moreMenu.getCurrType();
			if (currType == 2) {
				dialog.setTip("您确定要删除这条动态吗？");
			} else {
				dialog.setTip("您确定要删除这条评论吗？");
			}
			dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

				@Override
				public void onConfrim() {
					if (currType == 2) {
						deleteJournal(journal.getId());
					} else {
						deleteComment();
					}
				}
			});
			dialog.show();
		}
	}

	private void deleteComment() {
		// Requires a logged-in user and a selectedComment; the sign covers Luid, id, module and
		// accesskey.
		loadingDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			params.put("id", UrlUtils.encodeParams(selectedComment.getId()));
			params.put("module", UrlUtils.encodeParams("storage"));
			params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
			params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.DELETE_COMMENT + "&" + params));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpClient.get(ApiUrls.DELETE_COMMENT, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				loadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject resultJson = new JSONObject(result);
						if (1 == resultJson.optInt("flag")) {
							// Removes the first item whose id matches. The break right after
							// remove keeps the for-each from continuing over the changed
							// LinkedList.
							for (JournalDetailListItem item : commentList) {
								if (item.getCommentDataInfo().getId().equals(selectedComment.getId())) {
									commentList.remove(item);
                                    selectedComment = null;
									break;
								}
							}
                            adapter.setDatas(commentList, haveNextPage);
							// The local count drops by one, the tab label is refreshed, and an
							// event with code 109 is posted.
							journal.setComment_num(journal.getComment_num() - 1);
							updateCommentCount();
							EventBus.getDefault().post(new ViewTag(109, journal));
						}
						ToastUtils.showShortToast(activity, resultJson.optString("msg"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				loadingDialog.dismiss();
			}
		});

	}

	private void deleteJournal(String id) {
		// On flag 1 this posts an event with code 113 and closes the screen; the server message is
		// toasted in any case.
		loadingDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			params.put("id", UrlUtils.encodeParams(id));
			params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.DELETE_JOURNAL + "&" + params));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpClient.get(ApiUrls.DELETE_JOURNAL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				loadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject resultJson = new JSONObject(result);
						if (1 == resultJson.optInt("flag")) {
							EventBus.getDefault().post(new ViewTag(113, journal));
							finish();
						}
						ToastUtils.showShortToast(activity, resultJson.optString("msg"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				loadingDialog.dismiss();
			}
		});
	}

	private void openUserPage(String uid) {
		// Opens UserPageActivity with the given id as the uid extra.
		Intent intent = new Intent(activity, UserPageActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

	private void showCommentTab() {
		// Loads the first page when no comments have been fetched yet. Otherwise it re-binds the
		// list and restores its scroll position.
		selectCommentTab();
		if (commentList == null) {
			loadComments();
		} else {
			adapter.setDatas(commentList, haveNextPage);
			if (commentScrollPosition > 0) {
				listView.setSelection(commentScrollPosition);
			}
		}
	}

	// 切换到评论标签并记住点赞列表的位置
	private void selectCommentTab() {
		praiseIndicator.setVisibility(View.INVISIBLE);
		praiseIndicatorStick.setVisibility(View.INVISIBLE);
		commentIndicator.setVisibility(View.VISIBLE);
		commentIndicatorStick.setVisibility(View.VISIBLE);
		// The praise position is recorded on every call, even when the comment tab was already
		// active. The adapter is re-bound by callers, not here.
		praiseScrollPosition = listView.getFirstVisiblePosition();
		currentTab = TAB_COMMENT;
	}

	private void showPraiseTab() {
		// Does nothing when the praise tab is already shown. Otherwise it saves the comment
		// position, shows praiseList without paging, and restores the praise position.
		if (currentTab != TAB_PRAISE) {
			praiseIndicator.setVisibility(View.VISIBLE);
			praiseIndicatorStick.setVisibility(View.VISIBLE);
			commentIndicator.setVisibility(View.INVISIBLE);
			commentIndicatorStick.setVisibility(View.INVISIBLE);
			commentScrollPosition = listView.getFirstVisiblePosition();
			adapter.setDatas(praiseList, false);
			currentTab = TAB_PRAISE;
			if (praiseScrollPosition > 0) {
				listView.setSelection(praiseScrollPosition);
			}
		}
	}

	private void updateStickVisibility() {
		int[] centerLoaction = new int[2];
		centerLayout.getLocationInWindow(centerLoaction);
		int centerY = centerLoaction[1];
		boolean isShow = false;
		// Shown once the center bar reaches the threshold or the header (list position 0) has
		// scrolled away.
		if (centerY <= stickOffset || listView.getFirstVisiblePosition() > 0) {
			isShow = true;
		}
		setStickVisible(isShow);
	}

	private void setStickVisible(boolean isShow) {
		// Hiding uses INVISIBLE rather than GONE and also disables the bar.
		if (isShow) {
			stickLayout.setVisibility(View.VISIBLE);
			stickLayout.setEnabled(true);
		} else {
			stickLayout.setVisibility(View.INVISIBLE);
			stickLayout.setEnabled(false);
		}
	}

	private void bindPictureGrid(AllShowGridView picturesView) {
		// Up to four pictures use two columns, so four give a 2x2 grid. More pictures keep the
		// grid's own column count.
		if (journal.getPics().size() <= 4) {
			picturesView.setNumColumns(2);
		}
		PictureGridAdapter dynamicPicturesAdapter = new PictureGridAdapter(activity, journal, false);
		picturesView.setAdapter(dynamicPicturesAdapter);
	}

	private void updateCommentCount() {
		if (commentTabView == null || commentTabStick == null) {
			return;
		}
		// Shows "回复" alone at 0 and adds the count in parentheses above 0, for example "回复(3)".
		// Both tab bars get the same text.
		int comment_num = journal.getComment_num();
		String commentTab = "回复";
		if (comment_num > 0) {
			commentTab += "(" + comment_num + ")";
		}
		commentTabView.setText(commentTab);
		commentTabStick.setText(commentTab);
	}

	private void updatePraiseCount() {
		if (praiseTabView == null || praiseTabStick == null) {
			return;
		}
		// Same rule for likes: "喜欢" at 0, "喜欢(5)" for five.
		int praise_num = journal.getPraise_num();
		String praiseTab = "喜欢";
		if (praise_num > 0) {
			praiseTab += "(" + praise_num + ")";
		}
		praiseTabView.setText(praiseTab);
		praiseTabStick.setText(praiseTab);
	}

	private void loadHeaderIcon(String head_pic, String supercript, final CircleImageView userIcon) {
		// The avatar loads straight into the view. The superscript bitmap loads separately and is
		// handed to setIcon when it completes; failures are ignored.
		ImageLoader.getInstance().displayImage(head_pic, userIcon);
		ImageLoader.getInstance().loadImage(supercript, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				userIcon.setIcon(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	public void onSend(String text) {
		replyInputDialog.dismiss();
		String toUid = "";
		if (selectedComment != null) {
			toUid = selectedComment.getFrom_user().getuId();
		}
		sendComment(toUid, text);
	}

	protected void sendComment(String toUid, String content) {
		// Empty text, or a user without uid or accesskey, returns silently without a request.
		if (!TextUtils.isEmpty(content)) {
			final CurrentUser current_user = SuperPowerApplication.currentUser;
			if (current_user == null || TextUtils.isEmpty(current_user.getuId())
					|| TextUtils.isEmpty(current_user.getAccesskey())) {
				return;
			}
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String temp_url = ApiUrls.ADD_COMMENT;
			try {
				temp_url += "&Luid=" + UrlUtils.encodeParams(current_user.getuId());
				temp_url += "&accesskey=" + UrlUtils.encodeParams(current_user.getAccesskey());
				temp_url += "&id=" + UrlUtils.encodeParams(journal.getId());
				temp_url += "&module=" + UrlUtils.encodeParams("storage");
				if(current_user.getGroup()!=null && !TextUtils.isEmpty(current_user.getGroup().getId())){
					temp_url += "&group=" + UrlUtils.encodeParams(current_user.getGroup().getId());
				}
				temp_url += "&content=" + UrlUtils.encodeParams(content);
				// to_uid is added only when replying to a comment.
				if (!TextUtils.isEmpty(toUid)) {
					temp_url += "&to_uid=" + UrlUtils.encodeParams(toUid);
				}
				// The sign covers every parameter above and is appended last.
				temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httpClient.post(temp_url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					loadingDialog.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject resultJson = new JSONObject(result);
							if (1 == resultJson.optInt("flag")) {
								// Only flag 1 adds the new comment locally. The server message is
								// shown in either case.
								addSentComment(resultJson);
							}
							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable, String content) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	protected void addSentComment(JSONObject resultJson) {
		// Switches the indicators to the comment tab. The list itself is re-bound at the end of
		// the else branch.
		if (currentTab != TAB_COMMENT) {
			selectCommentTab();
		}
		if (commentList == null) {
			// If no comments were ever loaded, the first page is fetched instead of building the
			// item locally.
			loadComments();
		} else {
			CommentDataInfo commentDataInfo = new CommentDataInfo();
            JSONObject commentJson = resultJson.optJSONObject("comment");
			commentDataInfo.setContent(commentJson.optString("content"));
			commentDataInfo.setUid(commentJson.optString("uid"));
			commentDataInfo.setTo_uid(commentJson.optString("to_uid"));
			commentDataInfo.setId(commentJson.optString("id"));
			commentDataInfo.setCreat_time(commentJson.optString("create_time"));
			commentDataInfo.setMid(commentJson.optString("mid"));
			// The new comment is marked deletable locally.
			commentDataInfo.setCan_del(true);

			JSONObject fromUserJson = commentJson.optJSONObject("from_user");
			CurrentUser fromUser = new CurrentUser();
			fromUser.setuId(fromUserJson.optString("id"));
			fromUser.setUsername(fromUserJson.optString("username"));
			fromUser.setHead_pic(fromUserJson.optString("head_pic"));
			fromUser.setHx_username(fromUserJson.optString("hx_username"));
			fromUser.setIs_member(fromUserJson.optBoolean("is_member"));
			fromUser.setGroup_name(fromUserJson.optString("group_name"));
			commentDataInfo.setFrom_user(fromUser);

			JSONObject toUserJson = commentJson.optJSONObject("to_user");
			if (toUserJson != null) {
				CurrentUser toUser = new CurrentUser();
				toUser.setuId(toUserJson.optString("id"));
				toUser.setUsername(toUserJson.optString("username"));
				toUser.setHead_pic(toUserJson.optString("head_pic"));
				toUser.setHx_username(toUserJson.optString("hx_username"));
				commentDataInfo.setTo_user(toUser);
			}

			JournalDetailListItem item = new JournalDetailListItem();
			item.setType(1);
			item.setCommentDataInfo(commentDataInfo);
			// Added at the front, matching the "desc" order the comment list requests. The count
			// rises by one and an event with code 109 is posted.
			commentList.addFirst(item);
			journal.setComment_num(journal.getComment_num() + 1);
			updateCommentCount();
			adapter.setDatas(commentList, haveNextPage);
			EventBus.getDefault().post(new ViewTag(109, journal));
		}
	}

	/**
	 * 点赞和取消赞
	 */
	private void togglePraise() {
		// Checks the connection, then the login; the uid and accesskey check below returns
		// silently.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser == null) {
			promptLogin();
		} else {
			CurrentUser current_user = SuperPowerApplication.currentUser;
			if (current_user == null || TextUtils.isEmpty(current_user.getuId())
					|| TextUtils.isEmpty(current_user.getAccesskey())) {
				return;
			}
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams re = new RequestParams();
			try {
				re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				re.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
				re.put("id", UrlUtils.encodeParams(journal.getId()));
				re.put("module", UrlUtils.encodeParams("storage"));
				// flag "2" when the journal is already liked and "1" otherwise; the server's own
				// flag of 1 means success.
				re.put("flag", UrlUtils.encodeParams(journal.is_praise() ? "2" : "1"));
				re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.PRAISE + "&" + re));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			httpClient.post(ApiUrls.PRAISE, re, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					loadingDialog.dismiss();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (1 == jsonObject.optInt("flag")) {
								applyPraiseLocally();
							}
							ToastUtils.showShortToast(activity, jsonObject.optString("msg"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable, String content) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	/**
	 * The like state is flipped first, so every step below reads the new state.
	 */
	private void applyPraiseLocally() {
		// 本地更新点赞状态
		journal.setIs_praise(!journal.is_praise());
		CurrentUser mySelf = SuperPowerApplication.currentUser;
		if (!journal.is_praise()) { // 取消赞，从点赞列表中删除当前用户
			String id = mySelf.getuId();
			int i = 0;
			for (JournalDetailListItem item : praiseList) {
				if (item.getSimpleUser().getId().equals(id)) {
					// Removes the current user by position. The break stops the for-each right
					// after the list changes.
					praiseList.remove(i);
					break;
				}
				i++;
			}
		} else { // 点赞，把当前用户添加到点赞列表中
			SimpleUser user = new SimpleUser();
			user.setId(mySelf.getuId());
			user.setUsername(mySelf.getUsername());
			user.setAlias_name(mySelf.getAlias_name());
			user.setHead_pic(mySelf.getHead_pic());
			user.setSuperscript(mySelf.getSupercript());
			if (mySelf.getGroup() != null) {
				// A user whose group matches the journal's group is marked as a member; otherwise
				// the user's group name is shown instead.
				if (journal.getGroupInfo().getId().equals(mySelf.getGroup().getId())) {
					user.setIs_member(true);
				} else {
					user.setGroup_name(mySelf.getGroup().getName());
				}
			}
			JournalDetailListItem item = new JournalDetailListItem();
			item.setType(0);
			item.setSimpleUser(user);
			praiseList.addFirst(item);
		}
		int praise_num = journal.getPraise_num();
		// The count moves with the new state: plus one after liking, minus one after unliking.
		journal.setPraise_num(journal.is_praise() ? (praise_num + 1) : (praise_num - 1));
		// The list is re-bound only while the praise tab is visible; the other tab picks up
		// praiseList when shown.
		if (currentTab == TAB_PRAISE) {
			adapter.setDatas(praiseList, false);
		}
		updatePraiseCount();
		setLikeColor(journal.is_praise());
		EventBus.getDefault().post(new ViewTag(108, journal));
	}

	private void promptLogin() {
		// Asks the user to log in; confirming opens the login screen, and cancelling leaves the
		// screen unchanged.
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

	@Override
	public void onFooterVisible() {
		// The adapter calls this when its footer appears. The flag blocks repeat requests until
		// parseComments sets it back to true.
		if (canLoadMore) {
			canLoadMore = false;
			loadComments();
		}
	}

	@Override
	public void onClickAt(String uid) {
		// The adapter reports a tapped @mention with its uid, which opens that user's page.
		openUserPage(uid);
	}
}
