/*
 * Renders a ranking list in which rank equals list position plus one. The top three rows show a
 * medal image, and later rows show the number. The score carries a day suffix when isSignType is
 * true and a count suffix otherwise. Tapping a row opens the personal page through
 * startPersonalActivity, using the avatar view as the launch origin.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.List;

public class SignAndCheerAdapter extends BaseAdapter {
	
	private List<SimpleUser> users;
	private LayoutInflater inflater;
	private Activity context;
	/** true 签到排行    false 为其他排行*/
	private boolean isSignType;
	
	public SignAndCheerAdapter(Activity context,boolean isSignType){
		this.context = context;
		this.isSignType = isSignType;
		// The inflater comes from the system service of the activity passed in.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setDatas(List<SimpleUser> list){
		this.users = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public SimpleUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_sign_and_cheer_list, parent, false);
		}
		//数据
		final SimpleUser user = users.get(position);
		
		ViewHolder holder = ViewHolder.getViewHolder(convertView);
		//排行 1~3
		TextView rankView = holder.getTextView(R.id.tv_rank);
		ImageView rankView2 = holder.getImageView(R.id.iv_rank);
		// Positions 0 to 2 get medals, so the list must already be in rank order.
		if(position < 3){
			rankView2.setVisibility(View.VISIBLE);
			rankView.setVisibility(View.INVISIBLE);
			// The drawable is looked up by name: position 0 gives "sign_score_1" and position 2
			// gives "sign_score_3". getIdentifier returns 0 when no drawable has that name.
			rankView2.setImageResource(context.getResources().getIdentifier(
							"sign_score_" + (position + 1), "drawable", context.getPackageName()));
		}else{ //4以后的排名标值
			// INVISIBLE, unlike GONE, keeps the hidden view's space in the layout.
			rankView2.setVisibility(View.INVISIBLE);
			rankView.setVisibility(View.VISIBLE);
			// Position 3 shows "4". Appending "" turns the int into a String, so it is not taken
			// as a resource id.
			rankView.setText(position + 1 +"");
		}
		
		//用户名
		holder.getTextView(R.id.tv_username).setText(user.getUsername());
		//次数
		String text;
		if(isSignType){
			// For example, a score of 12 shows as "12天" in sign mode and "12次" otherwise.
			text = user.getScore() + "天";
		}else{
			text = user.getScore() + "次";
		}
		holder.getTextView(R.id.tv_day_count).setText(text);
		//头像
		 final PublicIconView icon = (PublicIconView ) holder.getView(R.id.iv_user_icon);
		 icon.setTag(position);
		 ImageLoader.showWithGifAsBitmap(context, user.getHead_pic(), icon.getIconView());
		 ImageLoader.showWithNoPlaceHolder(context, user.getSuperscript(), icon.getSubscriptView());
		 
		 //点击item进入个人页面
		 convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPersonalActivity(user, icon);
			}
		});
		return convertView;
	}
	//开启个人中心
	private void startPersonalActivity(SimpleUser user,View fromView){
		// With no data connection only a toast is shown. A null user does nothing.
		if(!NetworkUtils.dataConnected(context)){
			ToastUtils.showShortToast(context, R.string.no_network);
		}else if( user != null){
			CurrentUser tempUser = new CurrentUser();
			
			tempUser.setSupercript(user.getSuperscript());
			tempUser.setHead_pic_large(user.getHead_pic_big());
			tempUser.setHead_pic(user.getHead_pic());
			tempUser.setUsername(user.getUsername());
			tempUser.setuId(user.getId());
			tempUser.setHx_username(user.getHx_username());
			Intent intent = new Intent();
			intent.putExtra("user_flag", tempUser);
			ActivityLauncher.launchOtherActivitysWithData(context, PersonalActivity.class, intent, fromView);
		}
	
	}
}
