/*
 * Lists departments as rows carrying two copies of the same name, and shows exactly one of them
 * according to each item's selected flag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.GroupDepartItem;
import com.torbero.superpower.R;

import java.util.List;

public class GroupDepartAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<GroupDepartItem> groups;
	private ViewHolder holder;

	public GroupDepartAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<GroupDepartItem> list) {
		groups = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupDepartItem item = groups.get(position);
		// The holder is stored as the row's tag once, so recycled rows reuse their looked-up text
		// views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_depart_list, null);
			holder.selectedText = (TextView) convertView.findViewById(R.id.group_depart_name_select);
			holder.unselectedText = (TextView) convertView.findViewById(R.id.group_depart_name_unSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both views get the name on every bind, so switching the selected flag needs only a
		// visibility change and a recycled row never keeps an old name.
		holder.selectedText.setText(item.getName());
		holder.unselectedText.setText(item.getName());
		// Both visibilities are set in each branch because a recycled row may carry the opposite
		// state from its last item.
		if (item.isIs_selected()) {
			holder.selectedText.setVisibility(View.VISIBLE);
			holder.unselectedText.setVisibility(View.GONE);
		} else {
			holder.selectedText.setVisibility(View.GONE);
			holder.unselectedText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static final class ViewHolder {
		private TextView selectedText;
		private TextView unselectedText;

		private ViewHolder() {}
	}
}
