/*
 * Feeds a ListView of discussion candidates in which each Member's getType picks the row layout: 0
 * and 1 are member rows, and 1 also shows an alias with an owner frame; 2 is a section title; 3 is
 * an entry that opens the group list. Selection state lives on the Member objects. A row tap calls
 * changeState, which flips isSelect and calls notifyDataSetChanged so getView repaints the
 * indicator, and then tells the registered listener. An avatar tap opens the personal page with a
 * CurrentUser copied from the member, unless there is no data connection.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Member;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.MyDiscussionGroupActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SelectDiscussionMemberActivity;

import java.util.List;

public class DiscussionMemberAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as given, and clear empties that same list.
	 */
	private List<Member> members;
	private SelectDiscussionMemberActivity activity;
	private OnDiscussionMemberClickListener memberClickListener;
	private boolean showSelect;
	private boolean isSearch;
	
	public DiscussionMemberAdapter(SelectDiscussionMemberActivity mActivity,boolean showSelectView,boolean isSearch){
		activity = mActivity;
		showSelect = showSelectView;
		this.isSearch = isSearch;
	}
	
	public void setDatas(List<Member> discussionMembers){
		this.members = discussionMembers;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Member getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 清空
	 */
	public void clear(){
		if(members != null){
			members.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final int type = getItemViewType(position);
		// ListView only hands back a convertView of the same view type, so each type keeps its own
		// layout. The indicator's visibility is decided only here, at inflation: it is shown when
		// showSelect is true and isSearch is false.
		if(convertView == null){
			switch (type) {
			case 0:
			case 1:
				convertView = View.inflate(parent.getContext(), R.layout.item_select_discussion_member_list, null);
				View selectView = convertView.findViewById(R.id.v_select);
				selectView.setVisibility(showSelect && !isSearch ? View.VISIBLE : View.GONE);
				break;
			case 2:
				convertView = View.inflate(parent.getContext(), R.layout.item_select_discussion_member_title, null);
				break;
			case 3:
				convertView = View.inflate(parent.getContext(), R.layout.item_select_discussion_exist, null);
				break;
			default:
				break;
			}
		}
		final Member discussionMember = members.get(position);
		switch (type) {
		case 0:
		case 1:
			ViewHolder holder = ViewHolder.getViewHolder(convertView);
			View selectView = holder.getView(R.id.v_select);
			// The indicator background is refreshed only when showSelect is set. Otherwise a
			// recycled row keeps whatever background it had.
			if(showSelect){
				updateSelectState(discussionMember.isSelect(), selectView);
			}
			//item的点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						String id = discussionMember.getId();
						// changeState runs before the listener, so the listener receives the
						// member with its selection already flipped.
						changeState(id);
						if(memberClickListener != null){
							memberClickListener.onMemberClick(discussionMember);
						}
				}
			});
			//头像的点击事件
			 PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
			 icon.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(!NetworkUtils.dataConnected(parent.getContext())){
							ToastUtils.showShortToast(parent.getContext(), R.string.no_network);
						}else{
							Intent intent=new Intent();
							CurrentUser user=new CurrentUser();
							user.setHead_pic(discussionMember.getHead_pic());					
							user.setHead_pic_large(discussionMember.getHead_pic_big());
							user.setHx_username(discussionMember.getHx_username());		
							user.setuId(discussionMember.getId());						
							user.setUsername(discussionMember.getUsername());				
							user.setSupercript(discussionMember.getSuperscript());				
							// The profile data is passed to PersonalActivity under the key
							// "user_flag".
							intent.putExtra("user_flag",user);
							ActivityLauncher.launchOtherActivitysWithData((Activity)parent.getContext(), PersonalActivity.class, intent, v);
									
						}				
					
					}});			
			ImageLoader.showWithGifAsBitmap(activity, discussionMember.getHead_pic(), icon.getIconView());
			ImageLoader.showWithNoPlaceHolder(activity, discussionMember.getSuperscript(), icon.getSubscriptView());
			if(type == 1){
				TextView aliasName = holder.getTextView(R.id.tv_alias_name);
				aliasName.setVisibility(View.VISIBLE);
				if(discussionMember.isIs_owner()){
					aliasName.setBackgroundResource(R.drawable.group_owner_kuang);
				}else{
					// A resource id of 0 removes the owner frame that a recycled type 1 row may
					// still carry from an owner.
					aliasName.setBackgroundResource(0);
				}
				aliasName.setText(discussionMember.getAlias_name());
			}
			TextView userName = holder.getTextView(R.id.tv_username);
			userName.setText(discussionMember.getUsername());
			break;
		case 2:
			((TextView)convertView).setText(discussionMember.getTitle());
			break;
		case 3:
			convertView.setOnClickListener(openGroupListener);
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Flips isSelect on at most two entries whose id matches. After the second match, count is 2
	 * and the check at the top of the next pass breaks the loop. For example, matches at positions
	 * 2, 5 and 9 flip only 2 and 5. When a matching entry is already in the discussion, the method
	 * returns there without calling notifyDataSetChanged.
	 */
	public void changeState(String id){
		int count = 0;
		for(int i = 0; i < getCount(); i ++){
		    if(count > 1){
		         break;
		    }
			Member item = getItem(i);
			if(id.equals(item.getId())){
				if(item.isIn_discussion()){
					return;
				}
				item.setSelect(!item.isSelect());
				count++;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Attached to type 3 rows. It starts MyDiscussionGroupActivity from the stored activity.
	 */
	View.OnClickListener openGroupListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity,MyDiscussionGroupActivity.class));
		}
	};

	public void setOnMemberClickListener(OnDiscussionMemberClickListener  mOnMemberClickListener){
		this.memberClickListener = mOnMemberClickListener;
	}
	
	private void updateSelectState(boolean isSelect,View selectView){
		if(isSelect){
			selectView.setBackgroundResource(R.drawable.public_on);
		}else{
			selectView.setBackgroundResource(R.drawable.public_off);
		}
	}
	

	@Override
	public int getViewTypeCount() {
		// BaseAdapter requires getItemViewType to return a value from 0 to getViewTypeCount()-1,
		// so member types must lie in 0..99.
		return 100;
	}
	
	@Override
	public int getItemViewType(int position) {
		return members.get(position).getType();
	}
	
	public interface OnDiscussionMemberClickListener {
		public void onMemberClick(Member user);
	}
}
