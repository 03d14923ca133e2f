/*
 * Shows SimpleUser rows that all use one layout, with the user's type deciding which extras
 * appear: type 4 reveals a duty text, and type 5 reveals a select indicator. Selection state lives
 * on each SimpleUser. Tapping a type 5 row flips it and repaints that row's indicator directly,
 * and taps on rows of any type are then passed to the registered listener. Both changeState
 * overloads flip selection and then refresh the whole list.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.MyDiscussionGroupActivity;
import com.torbero.superpower.R;

import java.util.List;

public class OrganizationMemberAdapter extends BaseAdapter {

	private List<SimpleUser> members;
	private Activity activity;
	private OnOrganizationMemberClickListener memberClickListener;
	private boolean selectEnabled;
	
	public OrganizationMemberAdapter(Activity mActivity){
		activity = mActivity;
	}
	
	public void setDatas(List<SimpleUser> members){
		this.members = members;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public SimpleUser getItem(int position) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		// Every type uses the same layout. Because ListView recycles rows only within a view type,
		// the visibility that the switch below sets for type 4 or type 5 stays correct for reused
		// rows of that type.
		if(convertView == null){
				convertView = View.inflate(parent.getContext(), R.layout.item_select_organization_member_list, null);
		}
			
			ViewHolder holder = ViewHolder.getViewHolder(convertView);
			
			final SimpleUser member = members.get(position);
			
			 PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
			//头像
			ImageLoader.showWithGifAsBitmap(activity, member.getHead_pic(), icon.getIconView());
			ImageLoader.showWithNoPlaceHolder(activity, member.getSuperscript(), icon.getSubscriptView());
				// 用户名
			holder.getTextView(R.id.tv_username).setText(member.getUsername());
			//选择
			final View selectView = holder.getView(R.id.v_select);
			
			//选择视图出现与否
			switch (type) {
			case 4:
				TextView detudyText=(TextView) holder.getView(R.id.text_duty);
				detudyText.setVisibility(View.VISIBLE);
				List<String> alias_name_list=member.getAlias_name_list();
				// Duties are joined one per line, with no trailing newline: ["a","b","c"] becomes
				// "a\nb\nc". A null or empty list clears the text.
				if(alias_name_list!=null&&alias_name_list.size()>0){
				    StringBuffer sb=new StringBuffer();
				    int size=alias_name_list.size();
					for (int i = 0; i <size; i++) {
						if(i==size-1){
							sb.append(alias_name_list.get(i));
						}else{
							sb.append(alias_name_list.get(i)).append("\n");	
						}						
					}					
					detudyText.setText(sb);
				} else {
					detudyText.setText("");
				}
				
				break;
			case 5:
				selectView.setVisibility(View.VISIBLE);
				updateSelectState(member.isSelect(), selectView);
				break;
			default:
				break;
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only type 5 rows toggle. The indicator is repainted here without
					// notifyDataSetChanged, so the other rows are not rebound.
					if(type == 5){
						member.setSelect(!member.isSelect());
						updateSelectState(member.isSelect(), selectView);
					}
					if(memberClickListener != null){
						memberClickListener.onMemberClick(member);
					}
				}
			});
			return convertView;
	}

	/**
	 * Same rule as the String variant in the discussion adapter: flips at most two entries with a
	 * matching id, and returns without refreshing when a matching entry is already in the
	 * discussion.
	 */
	public void changeState(final String id){
		int count = 0;
		for(int i = 0; i < getCount(); i ++){
			 if(count > 1){
			         break;
			    }
			
			SimpleUser item = getItem(i);
			if(id.equals(item.getId())){
				if(item.isIn_discussion()){
					return;
				}
				item.setSelect(!item.isSelect());
				count ++ ;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the given object whatever its position. The list redraws, so the change shows if that
	 * object is one of the listed users.
	 */
	public void changeState(SimpleUser member){
		member.setSelect(!member.isSelect());
		notifyDataSetChanged();
	}
	
	View.OnClickListener openGroupListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity,MyDiscussionGroupActivity.class));
		}
	};

	public void setOnMemberClickListener(OnOrganizationMemberClickListener  mOnMemberClickListener){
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
		return 100;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The user's type serves as the view type, so it must lie in 0..99 to fit the 100 declared
		// view types.
		return members.get(position).getType();
	}
	
	public interface OnOrganizationMemberClickListener {
		public void onMemberClick(SimpleUser user);
	}
}
