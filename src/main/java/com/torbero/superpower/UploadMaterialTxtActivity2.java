/*
 * Lets a user compose a text post with an optional background image and emoticon strings, tag
 * group members with @mentions, and submit it to the server. onCreate restores the target activity
 * id and title, builds the views, wires the listeners, and fetches the background URL lists. The
 * background grid and the emoticon grid share one pager and one dot strip, and each is rebuilt
 * whenever its panel opens. Tagged members live in selectedMembers and are mirrored as mention
 * spans in the editor, and a text watcher keeps the two in step. On a successful submit the screen
 * posts an event, closes, and sends a group chat message that points at the new post.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.adapter.MaterailPagerAdapter;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AtPersonColorSpan;
import com.torbero.sp.entity.Material;
import com.torbero.sp.entity.Member;
import com.torbero.sp.views.WrapContentHeightViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import unnamed.BitmapTarget;
import de.greenrobot.event.EventBus;
import unnamed.AlbumUploadAdapter;
import unnamed.TextExpressionAdapter;
import unnamed.AppConstants;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 上传文字素材页面
 */
public class UploadMaterialTxtActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Passed to startActivityForResult in openMemberPicker and matched again in onActivityResult,
	 * so both sides must use this same constant.
	 */
	public final static int REQUEST_SELECT_MEMBER = 1212;

	private LoadingDialog progressDialog;
	/**
	 * One dot per pager page, rebuilt by add_points each time a panel is shown; updateDots
	 * recolours them when the page changes.
	 */
	private ImageView[] pointViews;
	private MaterailPagerAdapter pagerAdapter;
	private ArrayList<Member> selectedMembers;
	private RelativeLayout.LayoutParams layoutParams;
	private InputMethodManager inputMethodManager;

	private ImageView backButton;
	private ImageView memberListButton;
	private TextView commitButton;
	private TextView yanWenZiButton;
	private TextView chooseBgButton;
	private ImageView materialBgImage;
	private EditText contentEdit;
	private WrapContentHeightViewPager viewPager;
	private LinearLayout pointContainer;
	/**
	 * Filled from the "big" array of the background list response and kept in the same order as
	 * smallPicUrls. A tap on small item i loads big item i; both lists stay null until a response
	 * with flag 1 arrives.
	 */
	private List<String> bigPicUrls;
	private List<String> smallPicUrls;
	/**
	 * Set only in setResource once a background bitmap is on screen, so a failed load keeps the
	 * previous value. submit sends it as "bg" only when it is non-empty.
	 */
	private String bgUrl = "";


	private Activity activity;
	private String activityId;
	private String title;
	/**
	 * Items per grid page; the page arithmetic in the grid builders also uses the literal 12, so
	 * both must change together.
	 */
	int pageSize = 12;
	private int screenWidth;


	/**
	 * One listener dispatches by view id. Both panel buttons rebuild the shared pager's pages
	 * before showing it, so whichever panel opened last decides what the pager holds.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_back: {
					finish();
				}
				break;
				case R.id.commit: {
					submit();
				}
				break;
				case R.id.iv_memberList: {
					openMemberPicker();
				}
				break;
				case R.id.show_yanwenzi: {
					showYanWenZiGrid();
					setPanelVisible(true);
				}
				break;
				case R.id.choose_bg: {
					showBgGrid();
					setPanelVisible(true);
				}
				break;
				default:
					break;
			}
		}
	};


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only activityId and title are saved; onCreate reads them back from this bundle instead
		// of the intent when the activity is recreated.
		outState.putString("activityId", activityId);
		outState.putString("title", title);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_material_txt2);

		activity = this;
		progressDialog = new LoadingDialog(activity);
		screenWidth = ScreenUtils.getScreenWidth(activity);//屏幕宽度
		selectedMembers = new ArrayList<Member>();

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// A null bundle means a fresh start, so the values come from the launching intent.
		if (savedInstanceState == null) {
			activityId = getIntent().getStringExtra("activityId");
			title = getIntent().getStringExtra("title");

		} else {
			activityId = savedInstanceState.getString("activityId");
			title = savedInstanceState.getString("title");

		}

		// Order matters: initViews finds the views that bindListeners attaches to, and loadData
		// relies on progressDialog, which is created above.
		initViews();
		bindListeners();
		loadData();
	}

	private void initViews() {
		materialBgImage = (ImageView) findViewById(R.id.iv_material_bg);
		chooseBgButton = (TextView) findViewById(R.id.choose_bg);

		backButton = (ImageView) findViewById(R.id.bt_back);
		memberListButton = (ImageView) findViewById(R.id.iv_memberList);
		commitButton = (TextView) findViewById(R.id.commit);
		yanWenZiButton = (TextView) findViewById(R.id.show_yanwenzi);

		contentEdit = (EditText) findViewById(R.id.editText_link_content);

		viewPager = (WrapContentHeightViewPager) findViewById(R.id.pager_list);
		// Page changes drive updateDots, so the dot strip follows the visible page.
		viewPager.setOnPageChangeListener(this);
		pointContainer = (LinearLayout) findViewById(R.id.ll_points);

		pagerAdapter = new MaterailPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		// The title pre-fills the editor; the cursor is moved to its end only when there is text,
		// since setSelection needs a valid index.
		contentEdit.setText(title);

		if (!TextUtils.isEmpty(title)) {
			contentEdit.setSelection(title.length()); //设置光标位置
		}
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		memberListButton.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
		yanWenZiButton.setOnClickListener(clickListener);
		chooseBgButton.setOnClickListener(clickListener);

		// Giving the editor focus hides the grid panel; setPanelVisible(true) in turn hides the
		// keyboard and clears focus, so the panel and the keyboard are not left open together.
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setPanelVisible(false);
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			/**
			 * 处理@
			 */
			@Override
			public void afterTextChanged(Editable editable) {
				//判断当前编辑框里面@的内容是否有改变
				AtPersonColorSpan[] a = editable.getSpans(0, editable.length(), AtPersonColorSpan.class);
				// Example: the text "@Tom hi" has a span over 0..4 with keyword "@Tom". Deleting
				// 'm' leaves the span over "@To", which no longer matches, so the span and those
				// three characters are removed, leaving " hi".
				for (int i = 0; i < a.length; i++) {
					int start = editable.getSpanStart(a[i]);
					int end = editable.getSpanEnd(a[i]);
					// getSpanStart and getSpanEnd return -1 for a span that is no longer attached,
					// for instance one removed by the nested pass that replace() triggers.
					if (start < 0 || end < 0) {
						continue;
					}
					// Each mention span must still read exactly as its stored "@name". Any edit
					// inside it, even one character, deletes the whole mention. Members whose
					// mention is gone are then dropped from selectedMembers. The span is removed
					// before replace(), because replace() runs this watcher again.
					if (!editable.toString().substring(start, end).equals(a[i].keyWords().trim())) {
						//删除图文框里面的AtPersonColorSpan
						editable.removeSpan(a[i]);
						//删除用户输入框里面的@name
						editable.replace(start, end, "");
					}
				}
				//删除用户输入框里面的@name对应的数据
				if (selectedMembers != null) {
					// Spans are read again after the removals above, so only the mentions that are
					// still present count.
					AtPersonColorSpan[] left = editable.getSpans(0, editable.length(), AtPersonColorSpan.class);
					// Walking backwards lets remove(j) run without shifting the entries still to
					// be checked.
					for (int j = selectedMembers.size() - 1; j >= 0; j--) {
						if (!hasMention(left, selectedMembers.get(j))) {
							selectedMembers.remove(j);
						}
					}
				}
			}
		});
	}

	/**
	 * 加载背景列表
	 */
	private void loadData() {
		// With no data connection only a toast is shown and no request is made; the lists then
		// stay null and the background panel has nothing to build.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
		} else {
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.MATERIAL_BG_LIST;
			try {
				// A signature computed over the URL is appended as a "sign" query parameter; if
				// encoding fails the exception is printed and the URL goes out unsigned.
				temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			asyncHttp.get(temp_url, new TextResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The dialog shown here is dismissed on every success path, including an empty
					// body and a JSON error.
					progressDialog.show();
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {

						if (TextUtils.isEmpty(response)) {
							progressDialog.dismiss();
						} else {
							JSONObject json = new JSONObject(response);

							// Only flag 1 replaces the lists. Any other flag leaves them as they
							// were, so showBgGrid can still return early.
							if (1 == json.optInt("flag")) {
								bigPicUrls = parseStringList(json.optJSONArray("big"));
								smallPicUrls = parseStringList(json.optJSONArray("small"));

							}
							progressDialog.dismiss();
						}

					} catch (JSONException e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}


				}
			});
		}
	}

	/**
	 * 数组转成集合
	 */
	private List<String> parseStringList(JSONArray arr) {
		// Returns null, not an empty list, for a missing or empty array; showBgGrid and
		// loadBackground both check for null.
		List<String> temp_list = null;
		if (arr != null && arr.length() != 0) {
			temp_list = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				temp_list.add(arr.optString(i));
			}
		}
		return temp_list;
	}


	/**
	 * 展示背景页
	 */
	private void showBgGrid() {
		List<View> views_0 = new ArrayList<View>();
		// With no thumbnails it returns before touching the pager, so the caller still opens the
		// panel with whatever pages it already held.
		if (smallPicUrls == null || smallPicUrls.size() == 0) return;
		//背景所需的总页数
		int total_page = (smallPicUrls.size() - 1) / 12 + 1;

		// Page count rounds up: 25 URLs give (25 - 1) / 12 + 1 = 3 pages, the last holding 1 item;
		// 12 URLs give exactly 1 page.
		for (int cur_page_anim = 0; cur_page_anim < total_page; cur_page_anim++) {
			View view = init_grid_viewpager_data(smallPicUrls, cur_page_anim);
			views_0.add(view);
		}
		// The old dots are always cleared; a single page gets no dots at all.
		pointContainer.removeAllViews();
		if (total_page > 1) {
			add_points(total_page, pointContainer);
		}
		if (pagerAdapter != null && viewPager != null) {
			// Replaces all pages at once and goes back to the first one, because the old page
			// index may not exist in the new set.
			pagerAdapter.setData(views_0);
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * 展示颜文字库
	 */
	private void showYanWenZiGrid() {
		List<View> views_0 = new ArrayList<View>();
		List<String> yanWenZi_list;
		// Copies AppConstants.EMOTICONS into a list so it can be sliced into pages with subList.
		yanWenZi_list = getYanWenZi();

		//total_page 总页数
		int total_page = (yanWenZi_list.size() - 1) / 12 + 1;
		// Same rounding as the background grid: 30 strings give (30 - 1) / 12 + 1 = 3 pages.
		for (int cur_page_anim = 0; cur_page_anim < total_page; cur_page_anim++) {
			View view = createYanWenZiPage(cur_page_anim, yanWenZi_list);
			views_0.add(view);
		}
		pointContainer.removeAllViews();
		if (total_page > 1) {
			add_points(total_page, pointContainer);
		}
		if (pagerAdapter != null && viewPager != null) {
			pagerAdapter.setData(views_0);
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Builds one dot per page, with the first one marked as selected to match setCurrentItem(0).
	 * Each dot gets a 10 px margin on both sides, and container must be a LinearLayout because of
	 * the casts below.
	 */
	public void add_points(int total_number, View container) {
		pointViews = new ImageView[total_number];
		for (int i = 0; i < pointViews.length; i++) {
			// The dots are created with the application context rather than the activity.
			ImageView imageView = new ImageView(SuperPowerApplication.getInstance());

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(layout);
			pointViews[i] = imageView;

			if (i == 0) {
				pointViews[i].setBackgroundResource(R.drawable.red);
			} else {
				pointViews[i].setBackgroundResource(R.drawable.red_general);
			}
			((LinearLayout) container).setGravity(Gravity.CENTER);
			((ViewGroup) container).addView(imageView);
		}
	}


	public List<String> getYanWenZi() {
		List<String> reslist = new ArrayList<String>();
		for (int i = 0; i < AppConstants.EMOTICONS.length; i++) {
			reslist.add(AppConstants.EMOTICONS[i]);
		}
		return reslist;
	}

	/**
	 * ViewPager创建颜文字页面
	 */
	private View createYanWenZiPage(int current_page, List<String> list) {
		// Returns null when activity is null, and no grid is built in that case.
		View gridView = null;
		if (activity != null) {
			gridView = LayoutInflater.from(activity).inflate(R.layout.yanwenzi_grid, null);
			GridView grid = (GridView) gridView.findViewById(R.id.gridView1);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

			final TextExpressionAdapter new_express_adapter = new TextExpressionAdapter(activity);
			grid.setAdapter(new_express_adapter);

			int total_page = (list.size() - 1) / 12 + 1;
			// Every page but the last takes exactly 12 items. With 30 strings, page 0 is
			// subList(0, 12) and the last page, page 2, is subList(24, 30).
			if (current_page < total_page - 1) {
				new_express_adapter.setData(list.subList(current_page * 12, (current_page + 1) * 12));
			} else {
				new_express_adapter.setData(list.subList(current_page * 12, list.size()));
			}

			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes this page's slice, so it is looked up in this adapter's own
					// data, not in the full list.
					String wenzi = new_express_adapter.getData().get(position);
					String content = contentEdit.getText().toString();
					// The emoticon and a trailing space are always appended at the end of the
					// text, wherever the cursor is.
					contentEdit.append(wenzi + " ");
				}
			});
		}


		return gridView;
	}


	/**
	 * 生成背景分页
	 *
	 * @param images_path_list 生成grid所需要的图片路径的list集合
	 * @param current_page     当前页数 类比pager page
	 */
	public View init_grid_viewpager_data(List<String> images_path_list, final int current_page) {

		int total_page;
		View gridView = LayoutInflater.from(SuperPowerApplication.getInstance()).inflate(R.layout.material_bg, null);
		GridView grid = (GridView) gridView.findViewById(R.id.gridView1);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Each page gets its own adapter that holds only that page's slice of the URL list.
		final AlbumUploadAdapter grid_adapter = new AlbumUploadAdapter(activity);
		grid.setAdapter(grid_adapter);

		List<String> current_page_path = null;
		//total_page 总页数
		total_page = (images_path_list.size() - 1) / 12 + 1;
		// With 25 URLs and pageSize 12, page 1 is subList(12, 24) and the last page, page 2, is
		// subList(24, 25).
		if (current_page < total_page - 1) {
			current_page_path = images_path_list.subList(pageSize * current_page, (current_page + 1) * pageSize);
		} else {
			current_page_path = images_path_list.subList(pageSize * current_page, images_path_list.size());
		}
		grid_adapter.setData(current_page_path);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turns the position within the page into an index in the full list, so page 1,
				// item 3 becomes 15. This index is used on bigPicUrls, which relies on both lists
				// sharing one order.
				int positon = current_page * 12 + position;
				loadBackground(positon);
			}
		});
		return gridView;
	}

	/**
	 * 加载背景
	 */
	private void loadBackground(final int positon) {

		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
		} else {
			// Bounds check: index 15 needs at least 16 big URLs; taps outside the range do
			// nothing.
			if (bigPicUrls != null && bigPicUrls.size() >= positon + 1) {
				final String url = bigPicUrls.get(positon);
				// Glide decodes the image as a bitmap into materialBgImage, with the progress
				// dialog shown while it loads.
				Glide.with(activity).load(url).asBitmap().dontAnimate().into(new BitmapTarget(materialBgImage) {
					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
						progressDialog.show();
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						progressDialog.dismiss();
					}

					@Override
					protected void setResource(Bitmap resource) {
						super.setResource(resource);
						// bgUrl changes only after the bitmap is set, so the submitted background
						// always matches the image on screen.
						bgUrl = url;
						progressDialog.dismiss();
					}
				});


			}
		}
	}


	/**
	 * Marks the dot at selectItems and resets every other one; it relies on pointViews from the
	 * latest add_points call.
	 */
	private void updateDots(int selectItems) {
		for (int i = 0; i < pointViews.length; i++) {
			if (i == selectItems) {
				pointViews[i].setBackgroundResource(R.drawable.red);
			} else {
				pointViews[i].setBackgroundResource(R.drawable.red_general);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		updateDots(arg0);
	}


	/**
	 * Showing the panel first hides the keyboard and clears the editor's focus. Hiding it only
	 * changes the pager's and the dots' visibility.
	 */
	private void setPanelVisible(boolean is_show) {
		if (is_show) {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			}
			contentEdit.clearFocus();

			viewPager.setVisibility(View.VISIBLE);
			pointContainer.setVisibility(View.VISIBLE);

		} else {
			viewPager.setVisibility(View.GONE);
			pointContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * 选择@的人
	 */
	private void openMemberPicker() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
		} else {
			Intent intent = new Intent(activity, SelectDiscussionMemberActivity.class);//跳转到圈成员页面
			intent.putExtra("intent_type", 3);
			// The picked member comes back in onActivityResult under the extra "selected_member".
			startActivityForResult(intent, REQUEST_SELECT_MEMBER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled picks and missing data are ignored.
		if (requestCode == REQUEST_SELECT_MEMBER && resultCode == RESULT_OK && data != null) {
			// 选择了用户。拼接用户名
			Member info = data.getParcelableExtra("selected_member");// 返回结果数据
			// A member whose id is already selected is skipped, so the same person is never
			// mentioned twice.
			if (info == null || containsMember(selectedMembers, info)) {//集合里包含这个对象，后面不作处理
				return;
			}

			selectedMembers.add(info);
			// The span's keyword is the full "@username" text, which is what the text watcher and
			// hasMention compare against. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
			// out of the span, so typing next to a mention does not break it.
			SpannableString ss = new SpannableString("@" + info.getUsername());
			ss.setSpan(new AtPersonColorSpan(SuperPowerApplication.getInstance().getResources().getColor(R.color.blue), ss.toString()), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			contentEdit.append(ss);
			// The trailing space keeps later typing apart from the mention.
			contentEdit.append(" ");
		}
	}

	private boolean hasMention(AtPersonColorSpan[] spans, Member info) {
		String key = "@" + info.getUsername();
		for (AtPersonColorSpan span : spans) {
			if (key.equals(span.keyWords().trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares members by getId() with equals, stopping at the first match.
	 */
	private boolean containsMember(List<Member> list, Member info) {
		boolean is_have = false;
		for (Member item : list) {
			if (item.getId().equals(info.getId())) {
				is_have = true;
				break;
			}
		}
		return is_have;
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Submission needs, in this order, a data connection, a logged-in user and non-blank
		// trimmed content; each failure shows a toast and returns.
		if (!NetworkUtils.dataConnected(activity)) {
			if (activity != null) {
				ToastUtils.makeText(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01", Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (SuperPowerApplication.currentUser == null) {
			ToastUtils.makeText(activity, "请重新登录！", Toast.LENGTH_LONG).show();

			return;
		}
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.makeText(activity, "请输入内容！", Toast.LENGTH_LONG).show();

			return;
		}
		progressDialog.show();

		// The "0" defaults are overwritten whenever a current user exists, which the check above
		// already requires.
		String Luid = "0";
		String accesskey = "0";
		String uids = getMemberIds();
		if (SuperPowerApplication.currentUser != null) {
			Luid = SuperPowerApplication.currentUser.getuId();
			accesskey = SuperPowerApplication.currentUser.getAccesskey();
		}

		HashMap<String, String> rp = new HashMap<String, String>();
		// A missing activity id is sent as "0" and is also written back to the field.
		if (TextUtils.isEmpty(activityId)) {
			activityId = "0";
		}
		rp.put("activity_id", activityId);
		rp.put("Luid", Luid);
		rp.put("accesskey", accesskey);
		rp.put("content", content);
		rp.put("type", "1");
		if (!TextUtils.isEmpty(uids)) {
			rp.put("uids", uids);
		}
		if (!TextUtils.isEmpty(bgUrl)) {
			rp.put("bg", bgUrl);
		}
		if (SuperPowerApplication.currentUser.getGroup() != null) {
			rp.put("group", SuperPowerApplication.currentUser.getGroup().getId());
		}

		// The common parameters and the "m"/"a" pair go into the signature only; the request body
		// carries just rp.
		HashMap<String, String> other = new HashMap<String, String>();
		other.putAll(ApiUrls.COMMON_PARAMS);
		other.put("m", "Daily");
		other.put("a", "add");
		String sign = UrlUtils.processEncodeUrl(rp, other);
		// sign is added after it is computed, so it does not cover itself.
		rp.put("sign", sign);

		// 1 为 POST 请求
		ParamsRequest req = new ParamsRequest(1, ApiUrls.DAILY_ADD_URL, rp, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (TextUtils.isEmpty(response)) {
					progressDialog.dismiss();
				} else {
					try {
						JSONObject json = new JSONObject(response);
						// On flag 1 the screen posts a ViewTag event and finishes, then the group
						// message is sent on a separate thread so the chat call runs off the main
						// thread.
						if (1 == json.optInt("flag")) {
							EventBus.getDefault().post(new ViewTag(114));
							finish();

							final Material material = parseMaterial(json);
							//给群里面发送一条消息
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Any exception while building or sending the message is only
									// printed; the post itself has already been accepted.
									try {
										//获取到与群的会话对象
										EMConversation conversation = EMChatManager.getInstance().getConversation(SuperPowerApplication.currentUser.getGroup().getHx_id());
										//创建一条文本消息
										EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
										TextMessageBody txtBody = new TextMessageBody("");

										//群聊，设置chattype,默认是单聊
										message.setChatType(EMMessage.ChatType.GroupChat);
										message.addBody(txtBody);
										// The attributes carry the new post's id, its first small
										// picture (or an empty string) and a content line built
										// from the group's name.
										message.setAttribute("chatGroupAttachmentSysMsgId", material.getId());
										message.setAttribute("chatGroupAttachmentSysMsgType", "22");
										message.setAttribute("chatGroupAttachmentSysMsgImage", material.getPic() == null ? "" : material.getPic());
										message.setAttribute("chatGroupAttachmentSysMsgTitle", "快来围观");
										message.setAttribute("chatGroupAttachmentSysMsgPosition", "1");
										message.setAttribute("chatGroupAttachmentSysMsgContent", "【" + material.getGroupInfo().getName() + "】的日常");

										//设置接收人
										message.setReceipt(SuperPowerApplication.currentUser.getGroup().getHx_id());
										//把消息加入到此会话对象中
										conversation.addMessage(message);

										sendMsgInBackground(message);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();


						}
						// The server's "msg" is shown for every flag, not only for success.
						ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					} catch (JSONException e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or HTTP error the dialog is dismissed with no message shown.
				progressDialog.dismiss();
			}
		});
		SuperPowerApplication.getInstance().getRequestQueue().add(req);
	}


	/**
	 * 获取@的人的id，以逗号分隔
	 */
	private String getMemberIds() {
		// Joins the member ids with commas and then cuts the last comma, so ids 5 and 9 give
		// "5,9". With no members the result is "", and submit then omits "uids".
		String uids = "";
		for (Member info : selectedMembers) {
			uids += info.getId() + ",";
		}
		if (uids != null && uids.length() > 1) {
			uids = uids.substring(0, uids.length() - 1);
		}
		return uids;
	}

	/**
	 * A StringRequest whose form parameters come from the map given to its constructor; Volley
	 * calls getParams when it builds the POST body.
	 */
	class ParamsRequest extends StringRequest {
		private Map<String, String> params;

		public ParamsRequest(int method, String url, Map<String, String> map, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			params = map;
		}

		@Override
		public Map<String, String> getParams() {
			return params;
		}
	}


	/**
	 * 解析服务器返回的数据
	 */
	protected Material parseMaterial(JSONObject resultJson) {
		// Reads the "info" object of the response and takes the group from the current user. The
		// picture is the first entry of "small_pics", or "" when that array is missing or empty.
		Material material = new Material();
		JSONObject info = resultJson.optJSONObject("info");
		material.setId(info.optString("id"));
		material.setType(info.optString("type"));
		material.setTitle(info.optString("title"));
		material.setContent(info.optString("content"));
		material.setTime(info.optString("time"));
		material.setGroupInfo(SuperPowerApplication.currentUser.getGroup());

		JSONArray pic_arr = info.optJSONArray("small_pics");
		if (pic_arr != null && pic_arr.length() > 0) {
			try {
				material.setPic(pic_arr.getString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			material.setPic("");
		}

		return material;
	}

	/**
	 * Sends the message through the chat manager; all three callbacks are empty, so the outcome of
	 * the send is not acted on.
	 */
	public void sendMsgInBackground(EMMessage message) {
		// 调用发送消息的API
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int i, final String s) {

			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}

}
