/*
 * Shows one user's profile header and a paged list of that user's activity feed, loaded from a
 * signed POST to the user-trends endpoint. `loadFeeds` fetches the first page together with the
 * profile. `applyUser` then fills the header, attaches the adapter and installs the scroll, item
 * and button listeners. Scrolling to the last row calls `loadMore`, which appends further pages
 * keyed by `lastId`. The follow button posts a follow or unfollow request, and the result is kept
 * in the shared `followed` flag and `user.fans_num`. An EventBus event can remove the item at
 * `selectedPosition` once it has been opened.
 */
package com.torbero.sp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.StorageInfo;
import com.torbero.sp.entity.FeedItem;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.CircleImageView;
import unnamed.LoadingDialog;
import com.torbero.sp.views.RoundCornerImageView;
import com.torbero.superpower.AlbumDetailActivity;
import com.torbero.superpower.CommentsListActivity;
import com.torbero.superpower.JournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.OtherGroupPageActivity2;
import com.torbero.superpower.PromptDialogActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperRelateMeActivity;
import com.torbero.superpower.UserPageActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import com.loopj.android.http.RequestParams;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Fragment for one user's trends page. Nearly every view and listener is wired only after the
 * first network response arrives, so most fields stay null until `applyUser` has run.
 */
public class TrendsFragment extends BaseFragment{

	private ListView listView;
	private View headerView;
	private TextView usernameView;
	private CircleImageView avatarView;
	private TextView followButton;
	private TextView fansView,followsView;
	private TextView ageStarView; 
	private int thumbSize;
	private View footerView;
	private String lastId;//上一页最后一项的id
	private boolean hasNext;//是否有更多
	/**
	 * Set when a next-page request starts and cleared in both `loadMore` callbacks. This keeps
	 * repeated idle scroll events from sending the same page twice.
	 */
	private boolean loadingMore;
	private Activity activity;
	private List<FeedItem> feeds;
	private CurrentUser user;
	private FeedAdapter adapter;
	/**
	 * Adapter position of the last visible row, header included. It is written by `onScroll` and
	 * compared in `onScrollStateChanged`.
	 */
	private int lastVisibleIndex = 0;
	private final static int PAGE_SIZE = 10;
	/**
	 * Index into `feeds` (not a list position) of the row last opened as a storage-detail item
	 * (types 3, 7 and 8). The tag-1000 event removes this entry.
	 */
	private int selectedPosition;
	private LoadingDialog loadingDialog;
	private int coverWidth,coverHeight;//封面的大小
	private int paddingSmall,paddingMedium,paddingLarge;
	private boolean followed;//是否已经关注
	/**
	 * Sent as the `type` query value by `toggleFollow`: "2" when `followed` is true and "1"
	 * otherwise.
	 */
	private final String cancelFollowType = "2";
	private final String followType = "1";
	private ImageLoader imageLoader;
	private int visibleCount;
	private String uid = "";
	/**
	 * Passed as the `flag` extra to `SuperRelateMeActivity`. Tapping the fans count sends 2 and
	 * tapping the follows count sends 3.
	 */
	private int fansFlag = 2;
	private int followsFlag = 3;
	public TrendsFragment(){
		
	}
	
	/**
	 * EventBus delivers this on the main thread because of the `onEventMainThread` name. Tag 1000
	 * removes the feed at `selectedPosition` and refreshes the list. Any other tag is ignored.
	 */
	public void onEventMainThread(ViewTag event){
		switch (event.tag) {
		case 1000:// 删除社区信息
			try {
				// If `feeds` is still null or the index is out of range, the exception is caught
				// and printed, and the list stays unchanged.
				feeds.remove(selectedPosition);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_community, container,false);
		listView = (ListView) v.findViewById(R.id.list_community);
		
		// The header and footer are inflated without a parent and are only attached to the list
		// later: the header in `applyUser` and the footer while a page is loading.
		headerView = inflater.inflate(R.layout.user_info_card, null);
		footerView = inflater.inflate(R.layout.refresh_footer_loading, null);
		
		followButton = (TextView) headerView.findViewById(R.id.tv_feed);
		// The click listener is bound before any data arrives. `toggleFollow` returns early while
		// `user` is still null.
		bindFollowClick();
		// Registered here and unregistered in `onDestroy`, so events can reach the fragment
		// between those two callbacks.
		EventBus.getDefault().register(this);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}
	
	private void bindFollowClick(){
		followButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a logged-in user, a tap opens the login prompt instead of sending a
				// request, because `toggleFollow` reads the current user's id and access key.
				if(null == SuperPowerApplication.currentUser){
					showPromptLogin();
				} else {
					toggleFollow();
				}	
			}
		});
	}
	
	/**
	 * Updates only the local label and fan count by one, with no network call. It does nothing
	 * before the first load has created `user`.
	 */
	public void setFollowed(boolean followed){//这是外部通知去更新关注状态的入口。
		
		if(user != null){
			this.followed = followed;

			if(this.followed){
				followButton.setText(SuperPowerApplication.getInstance().getString(R.string.already_followed));
				int num = user.getFans_num()+1;
				fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,num));
				user.setFans_num(num);
			}else{
				followButton.setText(SuperPowerApplication.getInstance().getString(R.string.feed));
				int num = user.getFans_num()-1;
				fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,num));
				user.setFans_num(num);

			}
		}
		
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		
		loadingDialog = new LoadingDialog(activity);
		// The large cover used by type-4 rows is a 2:3 portrait. For example, a 1920-pixel-high
		// screen gives a height of 1920/5 = 384 and a width of 384*2/3 = 256.
		coverHeight = ScreenUtils.getScreenHeight(activity)/5;
		coverWidth = coverHeight*2/3;
		// The square size for every other non-user row image. The three paddings below are the top
		// offsets `getView` applies to the text block, chosen by feed type.
		thumbSize = ScreenUtils.dip2px(activity, 65);
		paddingSmall = ScreenUtils.dip2px(activity, 15);
		paddingMedium = ScreenUtils.dip2px(activity, 25);
		paddingLarge = ScreenUtils.dip2px(activity, 55);
		
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The "uid" argument is required. applyUser calls equals on it, while loadFeeds just
		// omits an empty uid from the request.
		uid = getArguments().getString("uid");
		// Relies on `loadingDialog`, which was created in `onAttach`, because `loadFeeds` shows it
		// first.
		loadFeeds();
	}
	
	/**
	 * Opens the prompt screen with its message, its cancel and confirm labels, and a `login` flag.
	 */
	public void showPromptLogin(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), PromptDialogActivity.class);
		intent.putExtra("prompt", "您还没有登录哦~请先登录…");
		intent.putExtra("cancle", "我再看看");
		intent.putExtra("commit", "立即登录");
		intent.putExtra("login", true);
		startActivity(intent);
	}
	/**
	 * Copies the `user` JSON into `user` (which must already be non-null), sets `followed` from
	 * `is_focus`, and then builds the header and list. It runs once per successful `loadFeeds`,
	 * after `appendFeeds` has filled `feeds` that the new adapter reads.
	 */
	private void applyUser(JSONObject jUser){
		
		imageLoader = ImageLoader.getInstance();
		
		user.setAccesskey(jUser.optString("accessKey"));
		user.setuId(jUser.optString("id"));
		user.setUsername(jUser.optString("username"));
		user.setMobile(jUser.optString("mobile"));
		user.setAlias_name(jUser.optString("alias_name"));
		user.setFans_num(jUser.optInt("fans_num"));
		user.setFocus_num(jUser.optInt("focus_num"));
		user.setSex(jUser.optString("sex"));
		user.setBirthday(jUser.optString("birthday"));
		user.setSignature(jUser.optString("signature"));
		user.setAge(jUser.optInt("age"));
		user.setStar(jUser.optString("star"));
		user.setHead_pic(jUser.optString("head_pic"));
		user.setHx_username(jUser.optString("hx_username"));
		user.head_pic_large = jUser.optString("head_pic_big");
		user.setSupercript(jUser.optString("superscript"));
		// `optBoolean` gives false when `is_focus` is absent, so the button keeps its default
		// label.
		followed = jUser.optBoolean("is_focus");
		
		
		View feedArea = headerView.findViewById(R.id.feed_area);
		// When uid equals the logged-in id, the follow and message area and its divider are
		// hidden.
		if(null != SuperPowerApplication.currentUser && uid.equals(SuperPowerApplication.currentUser.getuId())){
			feedArea.setVisibility(View.GONE);
			headerView.findViewById(R.id.iv_divider).setVisibility(View.GONE);

		}else{//非登录用户
			 TextView tvFollow = (TextView) headerView.findViewById(R.id.tv_feed);
			 TextView tvMsg = (TextView) headerView.findViewById(R.id.tv_msg);
			 tvMsg.setOnClickListener(messageClickListener);

				if(followed){
					tvFollow.setText(SuperPowerApplication.getInstance().getString(R.string.already_followed));
				}
		}
		
		
		 //更新登陆用户的信息
		if(null != SuperPowerApplication.currentUser && null != user && SuperPowerApplication.currentUser.getuId().equals(user.getuId())){
			// On the user's own profile, the values just loaded are pushed into the
			// application-wide current user so other screens show them.
			SuperPowerApplication.getInstance().updateUserPic(user.getHead_pic());
			SuperPowerApplication.getInstance().updateUserName(user.getUsername());
			SuperPowerApplication.getInstance().updataFans(false, user.getFans_num());
			SuperPowerApplication.getInstance().updataFocus(false, user.getFocus_num());
		}
		
		avatarView = (CircleImageView) headerView.findViewById(R.id.iv_avatar);
		usernameView = (TextView) headerView.findViewById(R.id.tv_username);
		
		TextView id = (TextView) headerView.findViewById(R.id.tv_userid);
		fansView = (TextView) headerView.findViewById(R.id.tv_fans);
		
		followsView = (TextView) headerView.findViewById(R.id.tv_follows);
		
		TextView signature = (TextView) headerView.findViewById(R.id.tv_user_desc);
		signature.setText(user.getSignature());
		ageStarView = (TextView) headerView.findViewById(R.id.tv_old);
	
		// The header is added before `setAdapter` because older Android versions reject
		// `addHeaderView` after an adapter is set. Because the header is not selectable and sits
		// at position 0, each feed sits at position index + 1.
		listView.addHeaderView(headerView,null,false);
		adapter = new FeedAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {    
			public void onScrollStateChanged(AbsListView view, int scrollState) {    		
				// With the header at position 0, the last feed is at position `getCount()`. For
				// example, with 10 feeds, `itemsLastIndex` is 9 and `lastIndex` is 10, and paging
				// starts only when the scroll stops with row 10 visible at the bottom.
				int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; //加上底部的loadMoreView项
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == lastIndex && hasNext && !loadingMore) {    
					// The flag is set and the footer is added before the request, so the spinner
					// row shows and any further idle events are ignored until a callback clears
					// the flag.
					loadingMore = true;
					listView.addFooterView(footerView);
					loadMore();
				}    
			}    
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {        
				visibleCount = visibleItemCount;
				// For example, if first is 4 and 7 rows are visible, the last visible position is
				// 4 + 7 - 1 = 10.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;   
			}    
		});

		usernameView.setText(user.getUsername());
		
		id.setText(SuperPowerApplication.getInstance().getString(R.string.id)+user.getuId());
		fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,user.getFans_num()));
		followsView.setText(SuperPowerApplication.getInstance().getString(R.string.follows,user.getFocus_num()));
		ageStarView.setText(SuperPowerApplication.getInstance().getString(R.string.age,user.getAge())+"  "+user.getStar());
		avatarView.showTail(true,SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
		
		// The network check runs first and the login check second. Only when both pass does the
		// relation list open for this profile's id, with `followsFlag`.
		followsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkUtils.dataConnected(activity)){
					ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
				}else if(null == SuperPowerApplication.currentUser){
					ToastUtils.makeText(activity, "请登录！", Toast.LENGTH_SHORT).show();
				}
				else{
					if(null != user){
						Intent intent = new Intent();
						intent.setClass(activity,SuperRelateMeActivity.class);
						intent.putExtra("uid", user.getuId());
						intent.putExtra("flag", followsFlag);
						startActivity(intent);	
					}
				}
			}
		});
		
		// Same checks as the follows count, but it opens the relation list with `fansFlag`.
		fansView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkUtils.dataConnected(activity)){
					ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
				}else if(null == SuperPowerApplication.currentUser){
					ToastUtils.makeText(activity, "请登录！", Toast.LENGTH_SHORT).show();
				}
				else{
					if(null != user){
						Intent intent = new Intent();
						intent.setClass(activity,SuperRelateMeActivity.class);
						intent.putExtra("uid", user.getuId());
						intent.putExtra("flag", fansFlag);
						startActivity(intent);
					}
				}
			}
		});
		
		//查看大头像
		avatarView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Does nothing when no large picture URL came back. On the user's own page, the
				// large picture stored on the current user is shown instead of the one just
				// loaded.
				if(!TextUtils.isEmpty(user.head_pic_large)){
					Intent intent = new Intent();
					intent.setClass(getActivity(), AlbumDetailActivity.class);
					ArrayList<String> list =new ArrayList<String>();
					if(SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getuId().equals(user.getuId())){//查看自己
						list.add(SuperPowerApplication.currentUser.head_pic_large);
					}else{
						list.add(user.head_pic_large);
					}
					Log.d("sina", "large pic:"+user.head_pic_large);

					intent.putExtra("flag", "1");
					intent.putExtra("is_from_local", false);
					intent.putExtra("image_ids", list);
					startActivity(intent);
				}
			}

		});
		imageLoader.displayImage(user.getHead_pic(), avatarView);
		// The superscript image is loaded without a target view, and on success it is drawn as the
		// avatar's badge. A failed or cancelled load leaves the avatar without a badge.
		imageLoader.loadImage(user.getSupercript(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				if(arg2 != null){
					avatarView.setIcon(arg2);

				}
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		
		

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the header. A position past the last feed, such as the footer row
				// at `feeds.size()` + 1, is also ignored.
				if (position< 1||position-1 >= feeds.size()) {// header
					return;
				}
				FeedItem info = feeds.get(position - 1);
				Intent intent = new Intent();
				// info.type holds the "type" field parsed in parseFeed.
				switch (info.type) {
				case 1:// 用户
					intent.setClass(activity, UserPageActivity.class);
					intent.putExtra("uid", info.id);
					break;
				case 2:// 小组
					 intent.setClass(activity,
					 OtherGroupPageActivity2.class);
					 intent.putExtra("group_id", info.id);

					break;
				case 3:
					// Stores the feed index so a later tag-1000 event removes the right entry.
					// Types 7 and 8 below do the same.
					selectedPosition = position - 1;
					intent.setClass(activity, JournalDetailActivity.class);
					intent.putExtra("id", info.storageInfo.id);// 传入文章的id，获取文章内容
					intent.putExtra("fromTrend", true);
					break;
				case 4:
				case 5:// 收藏和点赞都是进入绘本浏览页面
					intent.setClass(activity, MagazineBrowseActivity.class);
					// For like and collect rows, `journalId` goes in as `id` and the feed's own id
					// goes in as `content_id`.
					intent.putExtra("id", info.journalId);
					intent.putExtra("content_id", info.id);
					StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
					break;
				case 6:// 评论 进入评论列表
					intent.setClass(activity, CommentsListActivity.class);
					intent.putExtra("id", info.id);
					StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
					break;
				case 7:
					selectedPosition = position - 1;
					intent.setClass(activity, JournalDetailActivity.class);
					intent.putExtra("id", info.storageInfo.id);// 传入文章的id，获取文章内容
					intent.putExtra("fromTrend", true);
					break;
				case 8:
					selectedPosition = position - 1;
					intent.setClass(activity, JournalDetailActivity.class);
					intent.putExtra("id", info.storageInfo.id);// 传入文章的id，获取文章内容
					intent.putExtra("fromTrend", true);
					break;
				default:
					break;
				}
				// Starts the intent whichever branch ran, including the default branch, where no
				// target class was set.
				startActivity(intent);
			}
		});
	}
	/**
	 * 刷新当前用户信息
	 */
	public void refreshUserInfo(){
		// Redraws the header from the application's current user, for use on one's own page. Every
		// view is checked because they only exist after `applyUser` has run.
		if(null == SuperPowerApplication.currentUser){
			return;
		}
		else{
			if(null != imageLoader && null != avatarView && null != usernameView && null != ageStarView){
				imageLoader.displayImage(SuperPowerApplication.currentUser.getHead_pic(), avatarView);
				usernameView.setText(SuperPowerApplication.currentUser.getUsername());
				ageStarView.setText(SuperPowerApplication.getInstance().getString(R.string.age,SuperPowerApplication.currentUser.getAge())+"  "+SuperPowerApplication.currentUser.getStar());
				TextView signature = (TextView) headerView.findViewById(R.id.tv_user_desc);
				signature.setText(SuperPowerApplication.currentUser.getSignature());
				
			}
		}
	}

	
	/**
	 * Sends a follow request when `followed` is false and an unfollow request when it is true. The
	 * local state changes only after the server answers with `flag` 1.
	 */
	private void toggleFollow(){
		if(null == user){
			return;
		}
		String temp_url = "";
		AsyncHttpClient http_client = new AsyncHttpClient();
		temp_url = ApiUrls.FOLLOW_USER_URL;
		temp_url += "&uid=" + UrlUtils.encodeParams(uid);
		temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
		String text;
		if(followed){//取消关注
			temp_url += "&type=" + UrlUtils.encodeParams(cancelFollowType);//取消关注
			text = "取消关注中...";

		}else{
			temp_url += "&type=" + UrlUtils.encodeParams(followType);//关注
			text = "关注中...";

		}
		temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
		try {
			// The signature is computed over the whole URL built so far, access key included, and
			// is appended last. Any parameter added after this line would not be covered by it.
			temp_url += "&sign=" + UrlUtils.processEncodeUrl(temp_url);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// A new dialog replaces the one from `onAttach`, so the callbacks below dismiss the dialog
		// this request showed.
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setDialogText(text);
		loadingDialog.show();

		http_client.post(temp_url, new TextResponseHandler() {

			@Override
			public void onSuccess(String result) {
				// An empty body or a JSON parse error skips the state change, but the dialog is
				// still dismissed below.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (1 == jsonObject.optInt("flag")) {
							// The flip happens only on success. For example, if `followed` was
							// false and `fans_num` was 7, it becomes true with 8 shown.
							// Unfollowing from 8 goes back to 7 and also posts tag 125.
							followed = !followed;
							if(followed){
								followButton.setText(SuperPowerApplication.getInstance().getString(R.string.already_followed));
								int num = user.getFans_num()+1;
								fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,num));
								user.setFans_num(num);
							}else{
								followButton.setText(SuperPowerApplication.getInstance().getString(R.string.feed));
								int num = user.getFans_num()-1;
								fansView.setText(SuperPowerApplication.getInstance().getString(R.string.fans,num));
								EventBus.getDefault().post(new ViewTag(125));// 取消关注用户
								user.setFans_num(num);
							}
							// Passes the new follow state to the application's follow count, with
							// -1 as the count argument.
							SuperPowerApplication.getInstance().updataFocus(followed, -1);
							// Casts the host to `UserPageActivity` so that screen can mirror the
							// new state.
							UserPageActivity activity = (UserPageActivity) getActivity();
							if(null != activity){
								activity.syncFollowedState(followed);
							}
						} else {
							ToastUtils.makeText(SuperPowerApplication.getInstance(),
									jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				loadingDialog.dismiss();
			}
		});
	}



	/**
	 * Backs the list directly with `feeds`. Because positions here exclude the header, adapter
	 * index i is list position i + 1.
	 */
	class FeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feeds.size();
		}

		@Override
		public Object getItem(int arg0) {
			return feeds.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			// `title` starts as null, and each type case below builds the state line.
			final FeedItem info = feeds.get(arg0);
			String title = null;

			// Rows are inflated once and their child views are cached in a `ViewHolder` on the
			// tag. Recycled rows reuse it, so every case must reset visibility and text that
			// another type may have changed.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dynamic_item, null);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.themeView = (TextView) convertView
						.findViewById(R.id.tv_theme);
				holder.introView = (TextView) convertView
						.findViewById(R.id.tv_intro);
				holder.fromView = (TextView) convertView
						.findViewById(R.id.tv_from);
				holder.coverImage = (RoundCornerImageView) convertView
						.findViewById(R.id.iv_trends);
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.commentView = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.avatar.showTail(true,SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
				holder.textZone = (LinearLayout)convertView.findViewById(R.id.text_zone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each type sets which text views show, and whether the text block is vertically
			// centered (types 1, 2, 6 and 8) or top-aligned with padding (types 3, 4, 5 and 7).
			int type = info.type;
			RelativeLayout.LayoutParams lp;
			// 设置文字
			switch (type) {// 改变文字部分对齐方式
			// User rows show "has followed" with the name, the user's intro as the theme, and a
			// fixed signature label in the intro slot.
			case 1:
				title = SuperPowerApplication.getInstance().getString(R.string.has_followed) + " " + info.title;

				holder.fromView.setVisibility(View.GONE);
				holder.themeView.setText(info.intro);
				holder.introView.setVisibility(View.VISIBLE);
				holder.introView.setText(R.string.signature);
				holder.commentView.setVisibility(View.GONE);
				
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				// This centers the text block vertically. Rows are recycled, so types that do not center
				// must clear this rule again.
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingSmall, 0, 0);

				break;
			case 2:
				title = SuperPowerApplication.getInstance().getString(R.string.has_looked) + " " + info.title;
				holder.fromView.setVisibility(View.GONE);
				holder.themeView.setText(info.intro);
				holder.introView.setVisibility(View.VISIBLE);
				holder.introView.setText(R.string.signature);
				holder.commentView.setVisibility(View.GONE);
				
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingSmall, 0, 0);

				break;
			case 3:
				title = SuperPowerApplication.getInstance().getString(R.string.has_added);
				if(info.storageInfo != null){
					// `storageInfo.type` values 1 to 4 each append a label word. Any other value
					// leaves the title bare. Types 7 and 8 use the same mapping.
					int boxType = info.storageInfo.type;
					if(boxType == 1){
						title += "文字";
					}else if(boxType == 2){
						title += "图片";
					}else if(boxType == 3){
						title += "链接";
					}else if(boxType == 4){
						title += "海报";
					}
				}

				holder.fromView.setVisibility(View.GONE);
				holder.commentView.setVisibility(View.GONE);
				holder.introView.setVisibility(View.GONE);
				holder.introView.setText("");
				if(info.storageInfo == null){
					holder.themeView.setText("");
				}else if(!TextUtils.isEmpty(info.storageInfo.title)){
					holder.themeView.setText(info.storageInfo.title);

				}else{
					holder.themeView.setText(info.storageInfo.content);
				}
				
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				// `removeRule` exists only from API 17. On older versions, setting the rule's
				// value to 0 clears it.
				if (Build.VERSION.SDK_INT >= 17) {
					lp.removeRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				}
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingMedium, 0, 0);

				break;
			case 4:
				title = SuperPowerApplication.getInstance().getString(R.string.has_collected);
				holder.fromView.setVisibility(View.GONE);
				holder.themeView.setText(info.title);
				holder.introView.setVisibility(View.VISIBLE);
				holder.introView.setText(info.intro);
				holder.commentView.setVisibility(View.GONE);
				
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				if (Build.VERSION.SDK_INT >= 17) {
					lp.removeRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				}
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingSmall, 0, 0);

				break;
			case 5:
				title = SuperPowerApplication.getInstance().getString(R.string.has_liked);
				holder.fromView.setVisibility(View.VISIBLE);
				holder.themeView.setText(info.title);
				holder.fromView.setText(getString(R.string.from_journal,info.journalName));//info.journalName是journal_name
				holder.commentView.setVisibility(View.GONE);
				holder.introView.setText("");
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				if (Build.VERSION.SDK_INT >= 17) {
					lp.removeRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				}
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingMedium, 0, 0);

				break;
			case 6:
				title = SuperPowerApplication.getInstance().getString(R.string.has_comment);
				holder.fromView.setVisibility(View.VISIBLE);
				holder.fromView.setText(getString(R.string.from_journal,info.journalName));
				holder.commentView.setVisibility(View.VISIBLE);
				holder.commentView.setText(info.commentContent);
				holder.introView.setVisibility(View.VISIBLE);
				holder.introView.setText("");
				holder.themeView.setVisibility(View.VISIBLE);
				holder.themeView.setText(info.title);
				
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingLarge, 0, 0);
				Log.d("baidu", "comment title:"+info.title);
				break;
			case 7:
				title = SuperPowerApplication.getInstance().getString(R.string.like_box);
				if(info.storageInfo != null){
					int boxType = info.storageInfo.type;
					if(boxType == 1){
						title += "文字";
					}else if(boxType == 2){
						title += "图片";
					}else if(boxType == 3){
						title += "链接";
					}else if(boxType == 4){
						title += "海报";
					}
				}
				holder.themeView.setText(info.title);
				holder.fromView.setText("");
				holder.commentView.setVisibility(View.GONE);
				holder.introView.setText("");
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				if (Build.VERSION.SDK_INT >= 17) {
					lp.removeRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				}
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingMedium, 0, 0);

				break;
			case 8:
				title = SuperPowerApplication.getInstance().getString(R.string.comment_box);
				if(info.storageInfo != null){
					int boxType = info.storageInfo.type;
					if(boxType == 1){
						title += "文字";
					}else if(boxType == 2){
						title += "图片";
					}else if(boxType == 3){
						title += "链接";
					}else if(boxType == 4){
						title += "海报";
					}
				}
				holder.fromView.setVisibility(View.GONE);
				holder.fromView.setText("");
				holder.commentView.setVisibility(View.VISIBLE);
				holder.commentView.setText(info.commentContent);
				holder.introView.setVisibility(View.VISIBLE);
				holder.introView.setText("");
				holder.themeView.setVisibility(View.VISIBLE);
				holder.themeView.setText(info.title);
				
				lp = (LayoutParams) holder.textZone.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				holder.textZone.setLayoutParams(lp);
				holder.textZone.setPadding(0, paddingLarge, 0, 0);
				break;
			default:
				break;
			}
			// Type 0 and unknown types fall through the switch with `title` still null, so the
			// state line shows no text.
			holder.stateView.setText(title);
			holder.timeView.setText(info.time);
			// 设置图标

			if (type == 1) {
				// Type 1 rows show the round avatar and hide the cover image. All other types do
				// the opposite.
				holder.avatar.setVisibility(View.VISIBLE);
				holder.coverImage.setVisibility(View.GONE);

				imageLoader.displayImage(info.pic, holder.avatar);
			} else {
				holder.avatar.setVisibility(View.GONE);
				holder.coverImage.setVisibility(View.VISIBLE);

				imageLoader.displayImage(info.pic, holder.coverImage);
				// Only collect rows (type 4) use the large portrait cover. Other rows use the
				// square `thumbSize` image. The params are `FrameLayout.LayoutParams`, matching
				// the image's parent in the row layout.
				if (type == 4) {
					holder.coverImage.setLayoutParams(new FrameLayout.LayoutParams(coverWidth,coverHeight));

				} else {
					holder.coverImage.setLayoutParams(new FrameLayout.LayoutParams(thumbSize,thumbSize));

				}
			}
			 final CircleImageView cv = holder.avatar;
			// The view is tagged with the URL it should show. An empty URL clears the icon at
			// once, so a recycled row does not keep an old badge.
			cv.setTag(info.superscript);
			if (TextUtils.isEmpty(info.superscript)) {
				cv.setIcon(null);
			} else {
				imageLoader.loadImage(info.superscript, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						// A recycled row may have been rebound to another item by the time the
						// image arrives. The tag check applies the bitmap only if the row still
						// wants this URL.
						if (arg2 != null && info.superscript.equals(cv.getTag())) {
							cv.setIcon(arg2);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			}


			return convertView;
		}
	}

	/**
	 * Cache of one row's child views, stored as the row's tag by `getView`.
	 */
	class ViewHolder {
		RoundCornerImageView coverImage;//封面
		LinearLayout textZone;
		TextView stateView;//状态
		TextView themeView;//主题
		TextView introView;//简介
		CircleImageView avatar;//user图标时，使用
		TextView fromView;
		TextView timeView;//时间
		TextView commentView;//评论
	}
	/**
	 * Creates `feeds` on first use and then appends each parsed element in order. An element that
	 * is not a JSON object is logged and skipped, and the rest are still added.
	 */
	private void appendFeeds(JSONArray jarr) {
		if(feeds == null){//初始化
			feeds = new ArrayList<FeedItem>();
		}
		for(int i = 0; i< jarr.length(); i++){
			try {
				JSONObject jobj = jarr.getJSONObject(i);
				FeedItem info = parseFeed(jobj);
				feeds.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	
	/**
	 * Builds a `FeedItem` with the `opt` getters, so missing string fields become "" and missing
	 * numbers become 0. For example, a row without `type` gets type 0 and matches no case in
	 * `getView` or in the item click.
	 */
	private FeedItem parseFeed(JSONObject jobj) {
		FeedItem info = new FeedItem();
		info.id = jobj.optString("id");
		info.pic = jobj.optString("pic");
		info.title = jobj.optString("title");
		Log.d("title", info.title);
		info.intro = jobj.optString("intro");
		info.journalId = jobj.optString("journal_id");
		info.journalName = jobj.optString("journal_name");
		info.type = jobj.optInt("type");
		info.isPrivate = jobj.optInt("private");
		info.time = jobj.optString("time");
		info.commentContent = jobj.optString("comment_content");
		info.superscript = jobj.optString("superscript");
		// storageInfo is only filled when the answer's storageInfo is present and not JSON null. Otherwise it is not set
		// here, and types 3, 7 and 8 expect it.
		if (!jobj.isNull("storageInfo")) {
			info.storageInfo = new StorageInfo();
			JSONObject store = jobj.optJSONObject("storageInfo");
			info.storageInfo.content = store.optString("content");
			info.storageInfo.title = store.optString("title");
			info.storageInfo.id = store.optString("id");
			info.storageInfo.type = store.optInt("type");
			info.storageInfo.linkType = store.optString("link_type");
			info.storageInfo.picUrl = store.optString("pic");
			info.storageInfo.group = store.optInt("group");
		}
		return info;
	}
	/**
	 * One listener shared by the header's message button. It opens a chat with the profile's chat
	 * username and display name, or opens the login prompt when no user is logged in.
	 */
	private OnClickListener messageClickListener =new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tv_msg://发送信息
				if(null != SuperPowerApplication.currentUser){
					Intent intent = new Intent(activity, ChatActivity.class);//进入聊天页面
					intent.putExtra("userName",user.getUsername());
					intent.putExtra("userId",user.getHx_username());
					startActivity(intent);
				}else{
					showPromptLogin();
				}
				break;
			}

		}
	};
	/**
	 * Requests the page after `lastId` for the same `uid`. It is started only by the scroll
	 * listener, which has already set `loadingMore` and added the footer.
	 */
	private void loadMore(){

		AsyncHttpClient http_client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("uid", UrlUtils.encodeParams(uid));
		if(SuperPowerApplication.currentUser != null){
			params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		}
		params.put("limit",UrlUtils.encodeParams(PAGE_SIZE+""));
		// `lastId` is updated only when a response reports `have_next`. Otherwise `hasNext` stops
		// the scroll listener from calling this method.
		params.put("last_id", UrlUtils.encodeParams(lastId));
		try {
			// As in `toggleFollow`, the signature covers the endpoint plus every parameter added
			// so far, and is put into the params last.
			params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.USER_TRENDS_URL+"&"+params));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http_client.post(ApiUrls.USER_TRENDS_URL, params, new TextResponseHandler() {

			@Override
			public void onSuccess(String result) {
				// The footer is removed and the flag is cleared before parsing, so even an error
				// response allows another attempt on the next idle scroll.
				listView.removeFooterView(footerView);
				loadingMore = false;
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if(1 == jsonObject.optInt("flag")){
							Log.d("baidu", result);
							hasNext = jsonObject.optBoolean("have_next");
							if(hasNext){
								lastId = jsonObject.optString("last_id");
							}
							if(null != adapter){
								adapter.notifyDataSetChanged();
							}
							// The new items go to the end of `feeds`, and the second notify
							// redraws the list with them.
							JSONArray jarr = jsonObject.getJSONArray("list");
							appendFeeds(jarr);
							adapter.notifyDataSetChanged();
							
						}else{
							ToastUtils.makeText(getActivity().getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				listView.removeFooterView(footerView);
				loadingMore = false;
			}

		});
	}

	/**
	 * Fetches the first page together with the profile data. The `new` parameter marks it as the
	 * first page, and no `last_id` is sent.
	 */
	private void loadFeeds() {
		loadingDialog.show();

		AsyncHttpClient http_client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		if(!TextUtils.isEmpty(uid)){
			params.put("uid", UrlUtils.encodeParams(uid));

		}
		if(SuperPowerApplication.currentUser != null){
			params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		}
		params.put("limit",UrlUtils.encodeParams(PAGE_SIZE+""));
		params.put("new", UrlUtils.encodeParams("1"));
		try {
			// Signed the same way as `loadMore`. An empty `uid` is left out of both the params and
			// the signature.
			params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.USER_TRENDS_URL+"&"+params));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http_client.post(ApiUrls.USER_TRENDS_URL, params, new TextResponseHandler() {

			@Override
			public void onSuccess(String result) {
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if(1 == jsonObject.optInt("flag")){
							//保存用户的信息下来
							Log.d("baidu", result);
							hasNext = jsonObject.optBoolean("have_next");
							if(hasNext){
								lastId = jsonObject.optString("last_id");
							}
							// `user` is created before the list is parsed and before `applyUser`
							// fills it. If the `list` or `user` key is missing, the
							// `JSONException` is caught and logged, and the header and adapter are
							// never set up.
							user = new CurrentUser();
							JSONArray jarr = jsonObject.getJSONArray("list");
							appendFeeds(jarr);
							JSONObject jUser = jsonObject.getJSONObject("user");
							applyUser(jUser);

						}else{
							ToastUtils.makeText(SuperPowerApplication.getInstance(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The dialog is dismissed after any success callback, whether the body was empty,
				// refused by the server or unparsable.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				loadingDialog.dismiss();
			}

		});
	}


}
