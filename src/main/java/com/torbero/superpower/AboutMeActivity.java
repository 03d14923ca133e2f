/*
 * Shows a paged feed of content items, chosen by the EXTRA_TYPE int (published, tag, liked,
 * commented or recommended) and, for the tag type, by EXTRA_TAG. requestContents builds a signed
 * URL from the type, the user ids, sensor data and lastId. The response is parsed by
 * handleTagResult or handleListResult, appended to contents and handed to the adapter together
 * with hasNext. Each success replaces lastId with the server's value, so the next onLoadMore
 * fetches the following page. For tags, a follow button toggles the subscription through a second
 * signed request. Scrolling and onPause stop an item's playback once it leaves view.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.views.danmu.DanmuView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DividerSpacingDecoration;
import unnamed.EmptyApiCallback;
import unnamed.ApiUrls;
import unnamed.JournalFeedAdapter;
import unnamed.LoadMoreAdapter2;
import unnamed.LoginDialogHelper;
import unnamed.NetworkHelper;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;
import unnamed.UrlUtils;

public class AboutMeActivity extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener {


	public static final String  EXTRA_TAG="tag";
	public static final int TYPE_PUBLISHED=1;
	public static final int TYPE_TAG=2;
	public static final int TYPE_LIKED=3;
	public static final int TYPE_COMMENTED=4;
	public static final int TYPE_RECOMMENDED=5;
	public static final String EXTRA_TYPE="type";
	/**
	 * Taken from EXTRA_TYPE, defaulting to 0. A value outside the five TYPE_ constants sets no
	 * title and appends no endpoint.
	 */
	private int contentType;
	private String tag;

	private Activity activity;
	private RecyclerView recyclerView;
	//阅读数据
	private String lastId="0";
	private boolean hasNext;
	private JournalFeedAdapter adapter;
	private View timeoutView;
	/**
	 * Accumulates every page that has loaded; nothing in this class clears it, so each response
	 * appends to it.
	 */
	private List<ContentOrJournal> contents = new ArrayList<ContentOrJournal>();
	private TextView followView;
	private boolean isFollowed;
	LinearLayoutManager layoutManager;
	private DanmuView playingDanmuView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		activity=this;
		setContentView(R.layout.activity_about_me);
		contentType=getIntent().getIntExtra(EXTRA_TYPE,0);
		tag=getIntent().getStringExtra(EXTRA_TAG);
		initViews();
		initListeners();
		refresh();
	}

	private void refresh(){
		showDialog(activity);
		requestContents();
	}

	private void initViews() {
		timeoutView= findViewById(R.id.lay_timeout);
		followView= (TextView) findViewById(R.id.tv_subscription);
		recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		DividerSpacingDecoration itemD = new DividerSpacingDecoration(activity,1);
		recyclerView.addItemDecoration(itemD);
		// registerEvenBus here is paired with unregisterEvenBus in onDestroy.
		adapter=new JournalFeedAdapter(activity,true,layoutManager);
		recyclerView.setAdapter(adapter);
		adapter.setOnLoadMoreListener(this);
		adapter.registerEvenBus();
		TextView mTextView=(TextView)findViewById(R.id.tv_title);
		// Only TYPE_TAG wires the follow button. The button itself becomes visible only after the
		// first tag response, in updateFollowButton.
		switch (contentType){

			case TYPE_PUBLISHED:
				mTextView.setText("我发布的");
				break;
			case TYPE_TAG:
				mTextView.setText(tag);
				followView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleFollow();
					}
				});
				break;
			case TYPE_LIKED:
				mTextView.setText("我喜欢的");
				break;
			case TYPE_COMMENTED:
				mTextView.setText("我评论的");
				break;
			case TYPE_RECOMMENDED:
				mTextView.setText("我推荐的");
				break;
			default:
				break;
		}

		final int[] recyclerViewLoction = new int[2];
		// Posted so that getLocationOnScreen runs after layout and returns the laid-out position.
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
				// For example, with first=3 and last=6, a playing position of 2 or 7 counts as off
				// screen and stops playback.
				int first_visible_position=layoutManager.findFirstVisibleItemPosition();
				int last_visible_position = layoutManager.findLastVisibleItemPosition();
				// 正在播放的条目滑出可见区域时停止播放
				if ((adapter.getPlaying_position()<first_visible_position || adapter.getPlaying_position() > last_visible_position) && adapter.getPlayingStatus()){
					adapter.removeLastView();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * Compares how much of the first visible item and of the item after it are on screen, then
	 * plays the danmu of the larger one and stops the other. Example: first view height 200, list
	 * top 100, view top 50 gives (200-(100-50))/200*100 = 75. Second view height 200, list top 100
	 * plus height 800 minus view top 850 gives 50/200*100 = 25. Since 75 > 25, the first plays; a
	 * tie goes to the second.
	 */
	private void updateDanmuVisibility(LinearLayoutManager linearLayoutManager,int first_visible_position,int last_visible_position,int recyclerViewLoctionY,int recyclerViewH) {
		View firstView=linearLayoutManager.findViewByPosition(first_visible_position);
		// Uses first+1 when it is below last; otherwise it uses last, which can be the same view
		// as firstView when only one item is visible.
		View lastView=linearLayoutManager.findViewByPosition(first_visible_position+1< last_visible_position?first_visible_position+1: last_visible_position);
		int[] firstViewLoction = new int[2];
		firstView.getLocationOnScreen(firstViewLoction);
		int[] lastViewLoction = new int[2];
		lastView.getLocationOnScreen(lastViewLoction);
		int fistViewVisiablePerents=(int)((firstView.getHeight()-(recyclerViewLoctionY-firstViewLoction[1]))*1.0/firstView.getHeight()*100);
		int lastViewVisiablePerents=(int)((recyclerViewLoctionY+recyclerViewH-lastViewLoction[1])*1.0/lastView.getHeight()*100);
		if (fistViewVisiablePerents>lastViewVisiablePerents){
			DanmuView firstDanmuView= (DanmuView) firstView.findViewById(R.id.danmuView);
			if (firstDanmuView!=null){
				playingDanmuView=firstDanmuView;
				firstDanmuView.startSimpleDanme();
			}

			DanmuView lastdDanmuView= (DanmuView) lastView.findViewById(R.id.danmuView);
			if (lastdDanmuView!=null){
				lastdDanmuView.stopSimpleDanmu();
			}

		}else {
			DanmuView firstDanmuView= (DanmuView) firstView.findViewById(R.id.danmuView);
			if (firstDanmuView!=null){
				firstDanmuView.stopSimpleDanmu();
			}

			DanmuView lastdDanmuView= (DanmuView) lastView.findViewById(R.id.danmuView);
			if (lastdDanmuView!=null){
				playingDanmuView=lastdDanmuView;
				lastdDanmuView.startSimpleDanme();
			}
		}
	}

	private void initListeners() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		timeoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeoutView.setVisibility(View.GONE);
				showDialog(activity);
				requestContents();
			}
		});
	}

	/**
	 * 按当前类型请求内容列表
	 */
	private void requestContents() {

		// Offline, the progress dialog and the adapter's loading flag are cleared so that a later
		// load-more can try again.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
			dissMissDialog();
			adapter.setLoading(false);
		} else {
			StringBuilder sb=new StringBuilder();
			switch (contentType){
				case TYPE_PUBLISHED:
					sb.append(ApiUrls.URL_MY_PUBLISHED);
					break;
				case TYPE_TAG:
					sb.append(ApiUrls.URL_TAG_CONTENTS);
					sb.append("&tag=").append(UrlUtils.encodeParams(tag));
					break;
				case TYPE_LIKED:
					sb.append(ApiUrls.URL_MY_LIKED);
					break;
				case TYPE_COMMENTED:
					sb.append(ApiUrls.URL_MY_COMMENTED);
					break;
				case TYPE_RECOMMENDED:
					sb.append(ApiUrls.URL_MY_RECOMMENDED);
					break;
				default:
					break;
			}
			// Both uid and Luid carry the current user's id and are omitted when no one is logged
			// in.
			if (SuperPowerApplication.currentUser!=null){
				sb.append("&uid=").append(SuperPowerApplication.currentUser.getuId());
				sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
			}
			sb.append(UrlUtils.getSensorData(activity));
			sb.append("&last_id=").append(lastId);
			// The signature is computed over the URL built so far and appended last. If encoding
			// throws, the request is sent without a sign parameter.
			try {
				String sign= UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
				@Override
				public void onSuccessed(int flag, String msg, JSONObject result) {
					// Only flag 1 is parsed; other flags add nothing, but onFinished still clears
					// the dialog and the loading flag.
					if (1 == flag) {
						// Tag and recommended results both go through handleTagResult, which uses
						// parseContents; the other types use parseContentOrJournals.
						if (TYPE_TAG==contentType || TYPE_RECOMMENDED==contentType){
							handleTagResult(result);
						}else {
							handleListResult(result);
						}
					}
				}

				@Override
				public void onFinished() {
					dissMissDialog();
					adapter.setLoading(false);
				}

				@Override
				public void onFailed(Object object) {
					// The retry view appears only when nothing has loaded yet, so a failed later
					// page keeps the existing list on screen.
					timeoutView.setVisibility((contents.isEmpty()? View.VISIBLE:View.GONE));
				}
			});
		}
	}

	/**
	 * Besides the page data, reads is_add into isFollowed. It refreshes the follow button only for
	 * TYPE_TAG, although recommended results pass through here too.
	 */
	private void handleTagResult(JSONObject result) {
		hasNext=result.optBoolean("have_next");
		isFollowed=result.optBoolean("is_add");
		if (TYPE_TAG==contentType){
			updateFollowButton();
		}
		JSONArray list=result.optJSONArray("list");
		if (list!=null){
			List<ContentOrJournal> contentOrJournals = EntityParser.parseContents(list);
			contents.addAll(contentOrJournals);
			adapter.setDatas(contents,hasNext);
		}
		// Updated even when list is absent; optString yields an empty string if last_id is
		// missing.
		lastId=result.optString("last_id");
	}
	/**
	 * new Handler() binds to the calling thread's looper, and posting defers the lookup until
	 * after pending layout. It starts the danmu at position 0 if that row has one; otherwise it
	 * tries position 1.
	 */
	private void startFirstDanmu(final LinearLayoutManager linearLayoutManager){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				View view=linearLayoutManager.findViewByPosition(0);
				if (view!=null){
					DanmuView danmuView= (DanmuView) view.findViewById(R.id.danmuView);
					if (danmuView!=null){
						danmuView.startSimpleDanme();
						return;
					}
				}
				view=linearLayoutManager.findViewByPosition(1);
				if (view!=null){
					DanmuView danmuView= (DanmuView) view.findViewById(R.id.danmuView);
					if (danmuView!=null){
						danmuView.startSimpleDanme();
					}
				}
			}
		});
	}

	private void updateFollowButton(){
		followView.setVisibility(View.VISIBLE);
		followView.setText(isFollowed?"已关注":"关注");
	}

	/**
	 * Offline it does nothing. When logged out it shows the login dialog instead of sending a
	 * request. It sends type 1 when currently followed and 0 otherwise, and flips isFollowed only
	 * on flag 1.
	 */
	private void toggleFollow() {
		if (NetworkUtils.dataConnected(activity)) {

			if (SuperPowerApplication.currentUser==null){
				LoginDialogHelper.showValidateLoginDialog(activity);
				return;
			}
			showDialog(activity);
			StringBuilder sb=new StringBuilder();
			sb.append(ApiUrls.URL_FOLLOW_TAG);
			sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
			sb.append("&tips=").append(UrlUtils.encodeParams(tag));
			sb.append("&type=").append(isFollowed?"1":"0");
			try {
				String sign= UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
				@Override
				public void onSuccessed(int flag, String msg, JSONObject result) {
					if (1 == flag) {
						isFollowed=!isFollowed;
						updateFollowButton();
					}
				}

				@Override
				public void onFinished() {
					dissMissDialog();
				}
			});
		}
	}


	/**
	 * Same paging steps as handleTagResult, but without reading the follow state.
	 */
	private void handleListResult(JSONObject result) {
		hasNext=result.optBoolean("have_next");
		JSONArray list=result.optJSONArray("list");
		if (list!=null){
			List<ContentOrJournal> contentOrJournals = EntityParser.parseContentOrJournals(list);
			contents.addAll(contentOrJournals);
			adapter.setDatas(contents,hasNext);
		}
		lastId=result.optString("last_id");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests that were issued with this activity as their tag in
		// NetworkHelper.get.
		NetworkHelper.cancel(this);
		if (adapter!=null){
			adapter.unregisterEvenBus();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws every row each time the screen returns to the foreground.
		refreshAdapter();
	}

	private void refreshAdapter() {
		if (adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// Reuses requestContents, which sends the current lastId to fetch the next page.
		requestContents();
	}
	@Override
	public void onPause() {
		// Stops any playing item before the activity pauses.
		if (adapter!=null && adapter.getPlayingStatus()){
			adapter.removeLastView();
		}
		super.onPause();
	}


}
