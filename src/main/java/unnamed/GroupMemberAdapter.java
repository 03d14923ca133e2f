/*
 * Binds group members into rows with name, avatar, badge, titles and a delete icon, and forwards
 * taps to two callbacks set from outside. The user shown in a row is attached to its views as
 * tags, so the shared click listeners read the user back from the tapped view instead of from a
 * position. setData stores the list, the delete permission and a type code that together decide
 * whether the delete icon appears.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<SimpleUser> users;
	private ViewHolder holder;
	private boolean canDelete;

	private DeleteClickListener deleteListener;
	private ItemCheckListener itemCheckListener;
	private String type;

	public GroupMemberAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<SimpleUser> list, boolean is_can_delete, String type) {
		canDelete = is_can_delete;
		this.type = type;
		users = list;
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
		SimpleUser simpleUser = users.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_depart_right, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.member_name);
			holder.iconView = (PublicIconView) convertView.findViewById(R.id.member_icon);
			holder.dutyText = (TextView) convertView.findViewById(R.id.text_duty);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(simpleUser.getUsername());

		ImageLoader.showWithCenterCrop(parent.getContext(), simpleUser.getHead_pic(), holder.iconView.getIconView());
		ImageLoader.showWithNoPlaceHolder(parent.getContext(), simpleUser.getSuperscript(), holder.iconView.getSubscriptView());

		List<String> alias_name_list = simpleUser.getAlias_name_list();
		// Titles are joined one per line with no trailing break: [A, B, C] becomes "A\nB\nC"; a
		// null or empty list clears the text so a recycled row shows none.
		if (alias_name_list != null && alias_name_list.size() > 0) {
			StringBuffer sb = new StringBuffer();
			int size = alias_name_list.size();
			for (int i = 0; i < size; i++) {
				if (i == size - 1) {
					sb.append(alias_name_list.get(i));
				} else {
					sb.append(alias_name_list.get(i)).append("\n");
				}
			}
			holder.dutyText.setText(sb);
		} else {
			holder.dutyText.setText("");
		}

		// Type "2" hides the icon; "1" shows it only when deleting is allowed and the member is
		// not the group owner; "0" shows it whenever deleting is allowed. Any other type leaves
		// the visibility as the recycled row had it.
		if ("2".equals(type)) {
			holder.deleteIcon.setVisibility(View.GONE);
		} else if ("1".equals(type)) {
			if (canDelete) {
				if (simpleUser.isIs_group_owner()) {
					holder.deleteIcon.setVisibility(View.GONE);
				} else {
					holder.deleteIcon.setVisibility(View.VISIBLE);
				}
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
		} else if ("0".equals(type)) {
			if (canDelete) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
		}

		// The icon's own tag carries the user for deleteClickListener; the row uses keyed tags so
		// the holder kept in its plain tag is not overwritten.
		holder.deleteIcon.setTag(simpleUser);
		holder.deleteIcon.setOnClickListener(deleteClickListener);

		convertView.setTag(R.id.tag_first, simpleUser);
		convertView.setTag(R.id.tag_second, holder.iconView);
		convertView.setOnClickListener(checkClickListener);
		return convertView;
	}
	
	public void setOnDeleteClickListener(DeleteClickListener deleteClickListener) {
		deleteListener = deleteClickListener;
	}

	public void setOnItemCheckListener(ItemCheckListener mOnItemCheckListener) {
		itemCheckListener = mOnItemCheckListener;
	}

	static final class ViewHolder {
		private TextView nameText;
		private TextView dutyText;
		private PublicIconView iconView;
		private ImageView deleteIcon;

		private ViewHolder() {}
	}

	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the user stored on the icon during getView; taps are dropped while no
			// DeleteClickListener is set.
			SimpleUser user = (SimpleUser) v.getTag();
			if (deleteListener != null) {
				deleteListener.onDeleteClick(user);
			}
		}
	};

	View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SimpleUser simpleUser = (SimpleUser) view.getTag(R.id.tag_first);
			// fromView is the row's avatar view, handed to the callback along with the user.
			View fromView = (View) view.getTag(R.id.tag_second);
			if(itemCheckListener != null) {
				itemCheckListener.onItemChecked(simpleUser, fromView);
			}
		}
	};
	public interface DeleteClickListener {

		void onDeleteClick(SimpleUser user);
	}
	
	public interface ItemCheckListener {
		void onItemChecked(SimpleUser user, View fromView);
	}
}
