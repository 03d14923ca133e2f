/*
 * Binds a list of home-page users to rows, each showing a title, the user's name, a "desc:num"
 * label and a head picture with a superscript badge. setData swaps the list and refreshes the
 * view. getView reuses recycled rows through a holder stored in the view tag. Tapping a row opens
 * PersonalActivity for that user, but only when a data connection is available.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.HomePageUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.List;

public class HomeUserAdapter extends BaseAdapter {
	private List<HomePageUser> users;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Holds the row being bound. getView overwrites it on every call, so it refers to the current
	 * row only during that call.
	 */
	private HomeUserHolder holder;

	public HomeUserAdapter(Activity context) {
		this.activity = context;
		inflater = LayoutInflater.from(context);
	}
	public void setData(List<HomePageUser> list){
		this.users = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list, as before setData is first called, counts as empty.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageUser item_home_page = users.get(position);
		
		// Only a fresh row inflates the layout and looks up its child views; a recycled row reuses
		// the holder it was tagged with.
		if (convertView == null) {
			holder = new HomeUserHolder();
			convertView = inflater.inflate(R.layout.item_home_user, null);
			holder.iconView = (PublicIconView) convertView.findViewById(R.id.item_image_circle);
			holder.typeView = (TextView) convertView.findViewById(R.id.item_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.numView = (TextView) convertView.findViewById(R.id.item_num);
			convertView.setTag(holder);
		} else {
			holder = (HomeUserHolder) convertView.getTag();
		}

		holder.typeView.setText(item_home_page.getName());
		holder.nameView.setText(item_home_page.getCurrent_user().getUsername());
		// For example, desc "Fans" with num 12 shows as "Fans:12".
		holder.numView.setText(item_home_page.getDesc()+":"+item_home_page.getNum());
		ImageLoader2.showWithGifAsBitmap(activity, item_home_page.getCurrent_user().getHead_pic(),
				holder.iconView.getIconView());
		ImageLoader2.showWithNoPlaceHolder(activity, item_home_page.getCurrent_user().getSupercript(),
				holder.iconView.getSubscriptView());
		
		// The listener is replaced on every bind, so a recycled row opens the user it now shows
		// rather than the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
					return;
				}
				CurrentUser user = item_home_page.getCurrent_user();
				if (user != null) {
					Intent intent = new Intent();
					intent.putExtra("user_flag",user);
					// The clicked view is the row itself, so its tag is the row's holder, and that
					// holder's icon view is handed to the transition as the shared view.
					ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class,intent ,((HomeUserHolder) v.getTag()).iconView);

				}
			}
		});

		return convertView;
	}

	class HomeUserHolder {
		private PublicIconView iconView;
		private TextView typeView;
		private TextView nameView;
		private TextView numView;
	}
}
