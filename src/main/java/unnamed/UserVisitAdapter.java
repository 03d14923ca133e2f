/*
 * Lists visitors: each row shows the visitor's head picture with a superscript badge, the name of
 * their group, the visit time and the username. setData swaps the list and refreshes; getCount
 * treats a null list as empty, but getItem and getView index it directly. Child views are looked
 * up once when a row is inflated and kept in a UserVisitViewHolder stored as the row's tag, then
 * reused on later binds.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.List;

public class UserVisitAdapter extends BaseAdapter {

	private List<CurrentUser> users = null;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Holds the holder of the row most recently bound. getView reassigns it on every call before
	 * using it.
	 */
	private UserVisitViewHolder holder;

	public UserVisitAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<CurrentUser> list) {
		this.users = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CurrentUser visit = users.get(position);
		if (convertView == null) {
			holder = new UserVisitViewHolder();
			convertView = inflater.inflate(R.layout.item_user_visit, null);
			holder.icon = (PublicIconView) convertView.findViewById(R.id.user_icon);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.visitTime = (TextView) convertView.findViewById(R.id.visit_time);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its holder as the tag, so the findViewById lookups are not
			// repeated.
			holder = (UserVisitViewHolder) convertView.getTag();
		}

		ImageLoader2.showWithGifAsBitmap(context,visit.getHead_pic(),holder.icon.getIconView());
		ImageLoader2.showWithNoPlaceHolder(context,visit.getSupercript(),holder.icon.getSubscriptView());
		GroupInfo group = visit.getGroup();
		// When a visitor has no group, the name view is cleared so a reused row shows nothing.
		if(group != null) {
			holder.groupName.setText(group.getName());
		} else {
			holder.groupName.setText("");
		}
		holder.visitTime.setText(visit.getVisit_time());
		holder.userName.setText(visit.getUsername());

		return convertView;
	}

	/**
	 * Caches the four child views of one item_user_visit row.
	 */
	class UserVisitViewHolder {
		private PublicIconView icon;
		private TextView groupName;
		private TextView visitTime;
		private TextView userName;
	}

}
