/*
 * Loads a list of recommended groups from the server, shows it with a check toggle per row, and
 * joins every checked group in a single signed request. loadGroups runs on create and hands the
 * parsed items to showGroups. showGroups keeps that same list in groups, so toggling a row flips
 * isCancel on the item that joinGroups later reads. Tapping a row or one of its work thumbnails
 * opens the group page. Both Volley requests are kept in fields so that onDestroy can cancel them.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.RecAttentionGrops;
import com.torbero.sp.entity.Work;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import unnamed.GsonRequest;
import unnamed.ImageLoader2;
import unnamed.MultiLayoutListAdapter;
import unnamed.NetworkUtils;
import com.android.volley.Response;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;
import unnamed.ViewTag;
import com.android.volley.VolleyError;

public class RecAttentionGroupListActivity extends BaseActivity {

	private Activity activity;
	private ListView groupListView;
	private GsonRequest<RecAttentionGrops> groupsRequest;
	private GsonRequest<RecAttentionGrops> joinRequest;
	/**
	 * The same list object is bound to the adapter, so changes made by the row toggles are visible
	 * here.
	 */
	private List<Item> groups;
	/**
	 * Computed once from the screen width on the first bind, then shared by every thumbnail in
	 * every row.
	 */
	private LinearLayout.LayoutParams imageLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_rec_attention_group_list);
		initViews();
		bindListeners();
		loadGroups();
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.text_rec_attentin_group);
		groupListView = (ListView)findViewById(R.id.lv_groups);
		// tv_opt serves as the join button for the checked groups.
		findViewById(R.id.tv_opt).setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_opt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinGroups();
			}
		});
	}

	//加入多个圈子
	private void joinGroups() {
		// If no user is logged in, or no groups have loaded, the press does nothing: no toast and
		// no dialog.
		if (SuperPowerApplication.currentUser != null) {// 已经登陆
			if (groups != null && !groups.isEmpty()) {
				showDialog(activity);
				StringBuilder sb = new StringBuilder();
				int temp=0;
				// Collects the ids of items whose isCancel is false and counts them. For example,
				// with ids 5, 7 and 9 and 7 unchecked, the builder holds "5,9," and temp is 2.
				for(int i=0;i<groups.size();i++){
					Item item = groups.get(i);
					if (!item.isCancel){
						sb.append(item.getId()).append(",");
						temp++;
					}
				}
				// The trailing comma is dropped, giving "5,9". If no item is checked, the screen
				// just closes without a request.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length()-1);
					// Copied into a final local so that the anonymous listener can capture it.
					final int finalTemp = temp;
					StringBuilder param=new StringBuilder();
					param.append(ApiUrls.URL_JOIN_GROUPS);
					param.append(UrlUtils.getSensorData(activity));
					param.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
					param.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
					param.append("&ids=").append(sb.toString());
					param.append("&entrance=fromFirstLogin");
					try {
						// The sign covers the whole URL built so far, so it must be appended last.
						String sign= UrlUtils.processEncodeUrl(param.toString());
						param.append("&sign=").append(sign);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					joinRequest=new GsonRequest<RecAttentionGrops>(param.toString()
							, RecAttentionGrops.class, new Response.Listener<RecAttentionGrops>() {
						@Override
						public void onResponse(RecAttentionGrops recAttentionGrops) {
							if (recAttentionGrops!=null){
								ToastUtils.showShortToast(activity,recAttentionGrops.msg);
								// On flag 1, posts a ViewTag carrying 1223 and the joined count as
								// text, then closes; any other flag dismisses the dialog so the
								// user can try again.
								if (1==recAttentionGrops.flag){
									EventBus.getDefault().post(new ViewTag(1223, finalTemp +""));
									finish();									
								}else{
									dissMissDialog();											
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dissMissDialog();
						}
					});
					SuperPowerApplication.getInstance().requestQueue.add(joinRequest);
				} else {
					finish();
				}
			}
		}
	}

	//获取推荐圈子数据
	private void loadGroups() {
		// When offline, shows a toast and sends no request.
		if (!NetworkUtils.dataConnected(activity)) {

			ToastUtils.showShortToast(activity, R.string.no_network);

		} else {

			showDialog(activity);
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.URL_REC_ATTENTION_GROUPS);
			// Luid is added only when a user is logged in.
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
			}
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			groupsRequest = new GsonRequest<>(sb.toString(), RecAttentionGrops.class, new Response.Listener<RecAttentionGrops>() {
				@Override
				public void onResponse(RecAttentionGrops recAttentionGrops) {
					// The list is filled only on flag 1 with a non-empty list; the dialog is
					// dismissed on every response.
					if (recAttentionGrops != null && 1 == recAttentionGrops.flag) {
						List<Item> items = recAttentionGrops.list;
						if (!items.isEmpty()){
							showGroups(items);
						}
					}
					dissMissDialog();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dissMissDialog();
				}
			});
			SuperPowerApplication.getInstance().requestQueue.add(groupsRequest);
		}
	}
	
	private void showGroups(List<Item> items) {
		groups = items;
		groupListView.setAdapter(new MultiLayoutListAdapter<Item>(activity, R.layout.item_rec_attention_group_list
		, items) {
			@Override
			protected void convert(ViewHolder holder, final Item item, final int position, int type) {
				//设置图标
				final PublicIconView iconView = (PublicIconView) holder.getView(R.id.civ_group_icon);
				// Tags the icon view with the row position.
				iconView.setTag(position);
				final ImageView icon = iconView.getIconView();
				ImageLoader2.showWithCenterCrop(activity,item.getLogo(),icon);
				//显示角标
				ImageLoader2.showWithNoPlaceHolder(activity,item.getSuperscript(),iconView.getSubscriptView());
				//点击条目，打开圈子页面
				holder.getView(R.id.lay_main).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGroupPage(item,icon);
					}
				});
				//设置圈子名称
				holder.getTextView(R.id.tv_group_name).setText(item.getName());
				holder.getTextView(R.id.tv_group_intro).setText(item.getIntro());
				//设置checkicon,
				final ImageView checkView = holder.getImageView(R.id.iv_check);
				// The check icon is redrawn from the item on each bind, so a reused row shows the
				// state of its current item.
				checkView.setImageResource(item.isCancel ? R.drawable.ic_get_disable : R.drawable.ic_get_highlight);
				checkView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the flag on the shared item and updates the icon at once; nothing
						// is sent until tv_opt is pressed.
						item.isCancel = !item.isCancel;
						checkView.setImageResource(item.isCancel ? R.drawable.ic_get_disable : R.drawable.ic_get_highlight);
					}
				});
				//显示圈子作品图
				showJournals(item,holder);
			}
		});
	}
	
	private void showJournals(final Item item,ViewHolder holder) {
		List<Work> works = item.getWorks();
		LinearLayout dailyView = (LinearLayout)holder.getView(R.id.lay_journals);
		// Rows can be reused, so earlier thumbnails are cleared before this item's works are
		// added.
		dailyView.removeAllViews();
		if (works != null) {
			
			if (imageLayoutParams == null) {
				// Three squares fit beside 160dp of other content. For example, on a 1080px-wide
				// screen where 160dp is 480px, each side is (1080-480)/3 = 200px.
				int dailyW = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 160.0f)) / 3;
				imageLayoutParams = new LinearLayout.LayoutParams(dailyW, dailyW);
				imageLayoutParams.rightMargin = ScreenUtils.dip2px(activity, 5.0f);				
			}
			
			Work work;
			// Adds one thumbnail per work, with no limit on the count.
			for (int i = 0; i < works.size(); i++) {
				work = works.get(i);
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(imageLayoutParams);
				ImageLoader2.showWithCenterCrop(activity, work.getCover(), imageView);
				dailyView.addView(imageView);
				//图片点击，打开圈子页面
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!NetworkUtils.dataConnected(activity)) {
							ToastUtils.showShortToast(activity, R.string.no_network);
						} else {
							//打开圈子页面
							Intent intent=new Intent();
							intent.setClass(activity, NewGroupPageActivity.class);
							intent.putExtra("entrance","fromNoGroupRecommend");
							intent.putExtra("group_id",item.getId());
							activity.startActivity(intent);
						}
					}
				});
			}
		}
	}
	//打开圈子页面
	private void openGroupPage(Item item,ImageView icon) {
		if(!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			Intent intent=new Intent();
			// Passes only the id and logo in a GroupInfo2, and animates the icon as the shared
			// element named "other_group_element".
			GroupInfo2 groupInfo2=new GroupInfo2();
			groupInfo2.setId(item.getId());
			groupInfo2.setLogo(item.getLogo());
			intent.putExtra("group_info",groupInfo2);
			intent.putExtra("entrance","fromRecAttentionGroupListActivity");
			ActivityTransitions.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, icon,
			"other_group_element");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps Volley from delivering either response after the activity is gone.
		if (groupsRequest!=null){
			groupsRequest.cancel();
		}
		if (joinRequest!=null){
			joinRequest.cancel();
		}
	}
}
