/*
 * Screen for posting a link (the URL and link type arrive as extras or saved state) together with
 * a user-written text. On creation it asks the server for the link's title and shows it with a
 * type-specific icon. The user can add strings from a paged grid, and can add "@username" mentions
 * chosen in SelectDiscussionMemberActivity; a text watcher keeps selectedMembers in step with the
 * mention spans left in the text. Committing needs the fetched linkTitle and sends a signed GET
 * request. On success it finishes the screen, posts an EventBus ViewTag and, on a background
 * thread, sends a group chat message describing the new Material.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import unnamed.TextExpressionAdapter;
import unnamed.AppConstants;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 上传link素材(视频，音乐，其他) 
 *
 */
public class UploadMaterialLinkActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener{

	/**
	 * Request code passed to startActivityForResult in openMemberSelector; onActivityResult only
	 * handles results carrying this code.
	 */
	public static final int REQUEST_SELECT_MEMBER = 1212;

	private Activity activity;
	private ImageView backButton,memberListButton;
	private EditText contentEdit;
	private TextView titleView,commitButton,yanWenZiButton;
	private LoadingDialog progressDialog;
	private Intent intent;
	
	/**
	 * Replaced in onCreate by the extra or saved value, which may be null. "1", "2" and "3" pick
	 * the icon in showLinkTitle, and "1" alone opens WebPagePlayer in openLink.
	 */
	private String linkType = "0";
	/**
	 * linkTitle is set only by a flag-1 reply in loadLinkTitle, and commitMaterial refuses to
	 * upload while it is empty. It is not saved in onSaveInstanceState, so after recreation it is
	 * fetched again from onCreate.
	 */
	private String linkUrl = "",linkTitle = "";
	private String activityId;
	private String title;
	/**
	 * These keys name both the incoming intent extras and the entries written to the saved-state
	 * bundle.
	 */
	public static String EXTRA_LINK_TYPE = "link_tyle";
	public static String EXTRA_LINK_CONTENT = "link_content";
	private InputMethodManager inputMethodManager;
	private LinearLayout pointsContainer;
    /**
     * Holds one dot per grid page, in page order. It is filled by add_points only when there is
     * more than one page, and highlightPoint indexes it by page position.
     */
    private ImageView[] pointViews;
	private WrapContentHeightViewPager pager;
	private MaterailPagerAdapter pagerAdapter;
	
	private int screenWidth;
	/**
	 * Members currently mentioned in the text. onActivityResult adds to it, the text watcher
	 * removes from it, and getSelectedUids turns it into the uids parameter.
	 */
	private ArrayList<Member> selectedMembers;
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {
			// Dispatches on the clicked view's id; each id gets its listener in bindListeners.
			switch (paramView.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.commit:
				commitMaterial();
				break;
			case R.id.link_title:
				openLink();
				break;
			case R.id.iv_memberList:
				openMemberSelector();
				break;
			case R.id.show_yanwenzi:
				setPanelVisible(true);
				break;
			default:
				break;
			}
		}

	};
	

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the four values received at launch are stored; selectedMembers and linkTitle are
		// rebuilt or refetched after recreation.
		outState.putString(EXTRA_LINK_TYPE, linkType);
		outState.putString(EXTRA_LINK_CONTENT, linkUrl);
		outState.putString("activityId", activityId);
		outState.putString("title", title);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_upload_material_link);
		
		activity = this;
		progressDialog = new LoadingDialog(activity);
		screenWidth = ScreenUtils.getScreenWidth(activity);
		selectedMembers = new ArrayList<Member>();
		inputMethodManager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// On a first launch the values come from the intent, and after recreation from the bundle
		// written by onSaveInstanceState under the same keys.
		if (savedInstanceState == null) {
			intent = getIntent();
			linkType = intent.getStringExtra(EXTRA_LINK_TYPE);
			linkUrl = intent.getStringExtra(EXTRA_LINK_CONTENT);
			activityId = intent.getStringExtra("activityId");
			title = intent.getStringExtra("title");
		}else {
			linkType = savedInstanceState.getString(EXTRA_LINK_TYPE);
			linkUrl = savedInstanceState.getString(EXTRA_LINK_CONTENT);
			activityId = savedInstanceState.getString("activityId");
			title = savedInstanceState.getString("title");
		}

		// initViews must run before bindListeners, which attaches listeners to the views it finds.
		// loadLinkTitle runs last because its reply writes into titleView.
		initViews();
		bindListeners();
		
		loadLinkTitle();
	}

	/**
	 * init views
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		memberListButton = (ImageView) findViewById(R.id.iv_memberList);
		commitButton = (TextView) findViewById(R.id.commit);
		yanWenZiButton = (TextView) findViewById(R.id.show_yanwenzi);
		contentEdit = (EditText) findViewById(R.id.editText_link_content);
		// Prefills the text with the title extra and puts the cursor after it.
		contentEdit.setText(title);
		if (!TextUtils.isEmpty(title)) {
			contentEdit.setSelection(title.length());
		}
		
		titleView = (TextView) findViewById(R.id.link_title);
		pager = (WrapContentHeightViewPager) findViewById(R.id.pager_list);
		// Page changes reach onPageSelected, which moves the highlighted dot.
		pager.setOnPageChangeListener(this);
		pointsContainer = (LinearLayout)findViewById(R.id.ll_points);
		pagerAdapter = new MaterailPagerAdapter();
		pager.setAdapter(pagerAdapter);
		populatePages();
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		memberListButton.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
		yanWenZiButton.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
		// Gaining focus hides the grid panel, so the keyboard and the panel are not shown
		// together.
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
			
			@Override public void onFocusChange(View v, boolean hasFocus) {  
				
				if(hasFocus){
					setPanelVisible(false);
				}
			}  
		}); 
		contentEdit.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void afterTextChanged(Editable s) {
		        // Every mention span is checked after each edit, because an edit can land inside a
		        // mention as well as remove it whole.
		        AtPersonColorSpan[] watcherSpans = s.getSpans(0, s.length(), AtPersonColorSpan.class);

		        for (int i = 0; i < watcherSpans.length; i++) {
		            int start = s.getSpanStart(watcherSpans[i]);
		            int end = s.getSpanEnd(watcherSpans[i]);
		            // A span that is no longer attached reports -1 positions and is skipped.
		            if (start < 0 || end < 0) continue;

		            // A span whose covered text no longer equals its keyword was edited inside the
		            // mention. The whole mention text is deleted; its member is dropped below.
		            if (!s.toString().substring(start, end).equals(watcherSpans[i].keyWords().trim())) {
		                s.removeSpan(watcherSpans[i]);
		                // Example: the text "hi @Ann " with a span over "@Ann"; deleting one "n"
		                // leaves "@An", which differs from the keyword "@Ann", so the span and the
		                // three characters "@An" are removed.
		                s.replace(start, end, "");
		            }
		        }
		        // Members whose mention no longer has a span (edited above, or deleted whole) are dropped.
		        if (selectedMembers != null) {
		            AtPersonColorSpan[] left = s.getSpans(0, s.length(), AtPersonColorSpan.class);
		            // Walks backwards so that removing by index does not skip the next element.
		            // Members are matched to spans by "@" plus username, not by id.
		            for (int j = selectedMembers.size() - 1; j >= 0; j--) {
		                boolean kept = false;
		                for (AtPersonColorSpan span : left) {
		                    if (("@" + selectedMembers.get(j).getUsername()).equals(span.keyWords().trim())) kept = true;
		                }
		                if (!kept) selectedMembers.remove(j);
		            }
		        }
		    }
		});
	}
	
	private void loadLinkTitle(){
		// Without a connection no request is made, linkTitle stays empty, and commitMaterial will
		// refuse to upload.
		if(!NetworkUtils.dataConnected(activity)){
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
			return;
		}
		AsyncHttpClient asyncHttp = new AsyncHttpClient();
		String temp_url = ApiUrls.LINK_TITLE_URL;
		
		// The url parameter is added only when a link is present.
		if (!TextUtils.isEmpty(linkUrl)) {
			temp_url += "&url=" + UrlUtils.encodeParams(linkUrl);
		}
		
		try {
			// The signature is computed over the URL built so far and appended last, so it covers
			// every earlier parameter. If encoding throws, the request goes out unsigned.
			temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		asyncHttp.get(temp_url, new TextResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is dismissed on every path through onSuccess.
				progressDialog.show();
			}
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if (TextUtils.isEmpty(arg0)) {
						progressDialog.dismiss();
						return;
					}
					JSONObject json = new JSONObject(arg0);
					// Only flag 1 counts as success; any other flag leaves the title view and
					// linkTitle unchanged.
					if(1 == json.optInt("flag")) {
						linkTitle = json.optString("title");
						showLinkTitle(json.optString("title"));
					}
					progressDialog.dismiss();
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}

	private void showLinkTitle(String title) {
		Drawable drawable_link_left = null;
		// Link types other than "1", "2" and "3", including null, leave the drawable null, and
		// then the fetched title is not displayed.
		if ("1".equals(linkType)) {
			drawable_link_left = activity.getResources().getDrawable(R.drawable.play_video_black);
		}else if ("2".equals(linkType)) {
			drawable_link_left = activity.getResources().getDrawable(R.drawable.play_music_black);
		}else if ("3".equals(linkType)) {
			drawable_link_left = activity.getResources().getDrawable(R.drawable.play_other_black);
		}
		
		if (drawable_link_left != null) {
			titleView.setText(title);
			titleView.setTextColor(getResources().getColor(R.color.edit_image_magazine_text_black));
			// setCompoundDrawables uses the drawable's own bounds, so they are set here to a 50dp
			// square converted to pixels.
			drawable_link_left.setBounds(0, 0, ScreenUtils.dip2px(activity, 50),ScreenUtils.dip2px(activity, 50));
			titleView.setCompoundDrawables(drawable_link_left, null, null, null);
		}
	}
	
	private void populatePages() {
		List<View> views_0 = new ArrayList<View>();
	
		List<String> yanWenZi_list = getYanWenZi();
		// Ceiling division into pages of 12: 25 strings give 24/12+1 = 3 pages, 12 give 1, and an
		// empty list gives -1/12+1 = 1 because Java division truncates toward zero.
		int total_page = (yanWenZi_list.size() - 1) / 12 + 1;
		
		
		for (int cur_page_anim = 0; cur_page_anim < total_page; cur_page_anim ++) {
			views_0.add(createPage(cur_page_anim,yanWenZi_list));
		}

		pointsContainer.removeAllViews();
		// Dots are added only when there is more than one page, so with a single page pointViews
		// stays unset.
		if (total_page > 1) {
			add_points(total_page, pointsContainer);
		}

		// Both are created in initViews before this call, so the data is set and the pager returns
		// to the first page.
		if (pagerAdapter != null && pager != null) {
			pagerAdapter.setData(views_0);
			pager.setCurrentItem(0);
		}
	}

	public void add_points(int total_number,View container) {
        // The first dot starts highlighted to match page 0. Each dot has 10px side margins, and
        // the container must be a LinearLayout because of the casts below.
        pointViews = new ImageView[total_number];
        //添加点
        for (int i = 0; i < pointViews.length; i++) {
                //新建一个imageview
                ImageView imageView = new ImageView(SuperPowerApplication.getInstance());  
                LinearLayout.LayoutParams layout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
                layout.setMargins(10, 0, 10, 0);
                imageView.setLayoutParams(layout);
                //设置View属性
                pointViews[i] = imageView;
                //设置view默认背景
                if (i == 0) {
                        pointViews[i].setBackgroundResource(R.drawable.red);
                } else {
                        pointViews[i].setBackgroundResource(R.drawable.red_general);
                }
                //添加
                ((LinearLayout)container).setGravity(Gravity.CENTER);
                ((ViewGroup) container).addView(imageView);
        }
	}
	
	public List<String> getYanWenZi() {
		// Copies AppConstants.EMOTICONS in array order, which fixes the order of the grid pages.
		List<String> reslist = new ArrayList<String>();
		for(int i=0;i<AppConstants.EMOTICONS.length;i++){
			reslist.add(AppConstants.EMOTICONS[i]);
		}
		return reslist;
	}
	
	private View createPage(int current_page, List<String> list) {
		View view = null;
		
		if (activity != null) {
			view = LayoutInflater.from(activity).inflate(R.layout.yanwenzi_grid, null);
			
			GridView grid = (GridView) view.findViewById(R.id.gridView1);
			// A transparent ColorDrawable as the selector removes the grid's pressed highlight.
			grid.setSelector(new ColorDrawable(0));
			
			final TextExpressionAdapter new_express_adapter = new TextExpressionAdapter(activity);
			grid.setAdapter(new_express_adapter);
			
			// Pages before the last take exactly 12 items and the last takes the rest. With 25
			// items, page 0 gets 0–11, page 1 gets 12–23 and page 2 gets item 24.
			int total_page = (list.size() - 1 ) / 12 + 1;
			
			if (current_page < total_page - 1) {
				new_express_adapter.setData(list.subList(current_page * 12, (current_page + 1) * 12));
			}else {
				new_express_adapter.setData(list.subList(current_page * 12, list.size()));
			}
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// The position indexes this page's own sub-list. The chosen string is appended
					// at the end of the text with a trailing space, whatever the cursor position.
					String wenzi = new_express_adapter.getData().get(position);
					String txt = contentEdit.getText().toString();
					contentEdit.append(wenzi+" ");

				}
			});
		}
			
		return view;
	}

	private void highlightPoint(int selectItems) {
		// Highlights the dot at the selected page index and resets every other dot.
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
		highlightPoint(arg0);
	}
	
	private void setPanelVisible(boolean is_show) {
		if (is_show) {
			// Showing the panel hides the keyboard and clears focus from the text. The next tap
			// into the text then fires the focus listener again, which hides the panel.
			if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
			contentEdit.clearFocus();
			pager.setVisibility(View.VISIBLE);
			pointsContainer.setVisibility(View.VISIBLE);
		} else {
			pager.setVisibility(View.GONE);
			pointsContainer.setVisibility(View.GONE);
		}
	}
    
    private void openLink(){
    	// Does nothing without a link. Type "1" opens WebPagePlayer and every other type opens
    	// WebPageNoneJsActivity, with the fetched title, which may still be empty.
    	if(!TextUtils.isEmpty(linkUrl)){
			Intent intent = new Intent();
			if (linkType.equals("1")) {
				intent = new Intent(activity,WebPagePlayer.class);
			}else {
				intent = new Intent(activity,WebPageNoneJsActivity.class);
			}
			intent.putExtra("url", linkUrl);
			intent.putExtra("title", linkTitle);
			activity.startActivity(intent);
		}
    }
    
	private void openMemberSelector() {
		if(!NetworkUtils.dataConnected(activity)){
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
			return;
		}
		Intent intent = new Intent(activity, SelectDiscussionMemberActivity.class);
		// The chosen member comes back through onActivityResult as the "selected_member"
		// parcelable.
		intent.putExtra("intent_type", 3);
		startActivityForResult(intent, REQUEST_SELECT_MEMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SELECT_MEMBER && resultCode == RESULT_OK && data != null) {
			Member info = data.getParcelableExtra("selected_member");
			// Duplicates are detected by member id, while the text watcher later matches members
			// to spans by username.
			if (info == null || containsMember(selectedMembers, info)) {
				return ;
			}

			selectedMembers.add(info);
			// The span covers exactly "@username", and its keyword is that same string, which the
			// watcher compares against. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of
			// the span, and the appended space separates it from later text.
			SpannableString ss = new SpannableString("@" + info.getUsername());
			ss.setSpan(
					new AtPersonColorSpan(SuperPowerApplication.getInstance()
							.getResources().getColor(R.color.blue), ss
							.toString()), 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			contentEdit.append(ss);
			contentEdit.append(" ");
		}
	}
	
	private boolean containsMember(List<Member> list, Member info) {
		// Linear scan that stops at the first member whose id equals the given one.
		boolean is_have = false;
		for (Member item : list) {
			if (item.getId().equals(info.getId())) {
				is_have = true;
				break;
			}
		}
		return is_have;
	}
	
	private void commitMaterial(){
		// Checks run in this order: connection, logged-in user, non-empty trimmed text. The dialog
		// is shown only after all three pass.
		if(!NetworkUtils.dataConnected(activity)){
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
			return;
		}
		if(SuperPowerApplication.currentUser==null){
			ToastUtils.makeText(activity,"请重新登录！",Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(contentEdit.getText().toString().trim())){
			ToastUtils.showShortToast(activity, "请输入内容！");
			return;	
		}
		progressDialog.show();
		
		String uids = getSelectedUids();
		String Luid = "";
		String accesskey = "";
		if(SuperPowerApplication.currentUser!=null){
			Luid = SuperPowerApplication.currentUser.getuId();
			accesskey = SuperPowerApplication.currentUser.getAccesskey();
		}
		AsyncHttpClient asyncHttp = new AsyncHttpClient();

		String temp_url = ApiUrls.UPLOAD_MATERIAL_URL;
		
		temp_url+="&Luid="+ UrlUtils.encodeParams(Luid);
		
		// The title check comes after the dialog is shown, so this path must dismiss it itself.
		if (TextUtils.isEmpty(linkTitle)) {
			ToastUtils.makeText(SuperPowerApplication.getInstance(), "链接有问题哦！返回上个界面重新输入一次吧", Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
			return;
		}
		
		temp_url += "&title=" + UrlUtils.encodeParams(linkTitle);
		
		temp_url += "&accesskey=" + UrlUtils.encodeParams(accesskey);
		temp_url+="&content="+ UrlUtils.encodeParams(contentEdit.getText().toString().trim());
		temp_url+="&type="+ UrlUtils.encodeParams("3");
		temp_url+="&link_type="+ UrlUtils.encodeParams(linkType);
		temp_url+="&link="+ UrlUtils.encodeParams(linkUrl);
		// A missing activity id is sent as "0", and the field keeps that value afterwards.
		if (TextUtils.isEmpty(activityId)) {
			activityId = "0";
		}
		temp_url += "&activity_id=" + UrlUtils.encodeParams(activityId);
		if(!TextUtils.isEmpty(uids)){
			temp_url += "&uids=" + UrlUtils.encodeParams(uids);
		}
		// The group parameter is sent only when the current user has a group.
		if(SuperPowerApplication.currentUser.getGroup()!=null){
			temp_url+="&group="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
		}
		
		try {
			// As in loadLinkTitle, the signature covers everything appended above; if encoding
			// fails the dialog is dismissed but the request is still sent.
			temp_url+="&sign="+ UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
		} catch (UnsupportedEncodingException e1) {
			progressDialog.dismiss();
			e1.printStackTrace();
		}
		
		asyncHttp.get(temp_url, new TextResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if(arg0 == null || "".equals(arg0)){
						progressDialog.dismiss();
						return;
					}
					JSONObject json = new JSONObject(arg0);
					// On flag 1 the result is set, ViewTag(114) is posted and the screen finishes
					// before the chat message is built. The server's msg toast below is shown for
					// every parsed reply, success or not.
					if(1 == json.optInt("flag")) {
						//发送成功
						activity.setResult(Activity.RESULT_OK);
						EventBus.getDefault().post(new ViewTag(114));
						activity.finish();
						// Parsed on this thread before the worker starts, so the Runnable only
						// reads the final local.
						final Material material = parseMaterial(json);
						new Thread(new Runnable() {
							public void run() {
								try {
									// 获取到与聊天人的会话对象
									EMConversation conversation = EMChatManager.getInstance().getConversation(SuperPowerApplication.currentUser.getGroup().getHx_id());
									// 创建一条消息对象
									EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
									// 设置消息body,内容是文字消息
									TextMessageBody txtBody = new TextMessageBody("");
									message.setChatType(EMMessage.ChatType.GroupChat);
									message.addBody(txtBody);
									
									// The text body is empty; the receiving side gets the
									// material's id, picture, fixed title, position and group-name
									// content through these attributes.
									message.setAttribute("chatGroupAttachmentSysMsgId", material.getId());
									message.setAttribute("chatGroupAttachmentSysMsgType", "22");
									message.setAttribute("chatGroupAttachmentSysMsgImage", material.getPic() == null ? "" : material.getPic());
									message.setAttribute("chatGroupAttachmentSysMsgTitle", "速速来围观");
									message.setAttribute("chatGroupAttachmentSysMsgPosition", "1");
									message.setAttribute("chatGroupAttachmentSysMsgContent", "【" + material.getGroupInfo().getName() + "】" + "的日常");
									
									message.setReceipt(SuperPowerApplication.currentUser.getGroup().getHx_id());
									conversation.addMessage(message);
									
									sendMsgInBackground(message);
								} catch (Exception e) {
									e.printStackTrace();

								}
							}
						}).start();
					}
					ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}

	protected Material parseMaterial(JSONObject resultJson) {
		// Expects an "info" object in the reply. The group comes from the current user rather than
		// from the reply.
		Material material = new Material();
		JSONObject info = resultJson.optJSONObject("info");
		material.setId(info.optString("id"));
		material.setType(info.optString("type"));
		material.setTitle(info.optString("title"));
		material.setContent(info.optString("content"));
		material.setTime(info.optString("time"));
		material.setCanDelete(info.optBoolean("can_del"));
		material.setGroupInfo(SuperPowerApplication.currentUser.getGroup());
		JSONArray pic_arr = info.optJSONArray("small_pics");
		// Uses the first entry of small_pics as the picture, or "" when the array is absent or
		// empty, so getPic is never null for the chat message.
		if (pic_arr != null && pic_arr.length() > 0) {
			try {
				material.setPic(pic_arr.getString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			material.setPic("");
		}
		return material;
	}
	
	public void sendMsgInBackground( EMMessage message) {
        // 调用sdk发送异步发送方法
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int arg0, String arg1) {

            }

            @Override
            public void onProgress(int arg0, String arg1) {

            }

        });

	}
	
	private String getSelectedUids() {
		// Joins member ids with commas and drops the trailing one. Ids 5 and 9 give "5,9," and
		// then "5,9"; no members give "", and then no uids parameter is sent.
		String uids = "";

		for (Member info : selectedMembers) {
			uids += info.getId() + ",";
		}
		
		if (uids != null && uids.length() > 1) {
			uids = uids.substring(0,uids.length() - 1);
		}

		return uids;
	}
}
