/*
 * Backs a list view with a list of alias strings, each row showing the text plus a bottom line and
 * a delete icon that are shown or hidden together for all rows. setData swaps in the list and the
 * flag, then refreshes the view. getView recycles rows through a ViewHolder kept in each row's
 * tag. The delete icon carries its alias as a tag, so one shared click listener can pass the
 * tapped alias to the OnDeleteClickListener, which must be set before any delete tap.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.superpower.R;

import java.util.List;

public class AliasNameAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> aliasNames; 
	private boolean showDeleteButton;
	/**
	 * Reused for whichever row getView is binding at the moment; it holds no lasting per-row
	 * state.
	 */
	private ViewHolder holder;
	private OnDeleteClickListener deleteListener;

	public AliasNameAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<String> alias_list, boolean is_show_button) {
		this.aliasNames = alias_list;
		this.showDeleteButton = is_show_button;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData has been called the list is null, so the view shows zero rows.
		return aliasNames == null ? 0 : aliasNames.size();
	}

	@Override
	public Object getItem(int position) {
		return aliasNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_more_set_alias_name, null);
			holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			holder.aliasNameView = (TextView) convertView.findViewById(R.id.user_aliasName);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_alias_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the space of the icon and the line, so row layout does
		// not shift when the flag changes.
		if (showDeleteButton) {
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLine.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}
		
		String alias_name = aliasNames.get(position);
		holder.aliasNameView.setText(alias_name);
		// The tag is how deleteClickListener learns which alias the tapped icon belongs to.
		holder.deleteButton.setTag(alias_name);
		holder.deleteButton.setOnClickListener(deleteClickListener);
		return convertView;
	}
	
	public void setOnDeleteClickListener(
			OnDeleteClickListener deleteClickListener) {
		this.deleteListener = deleteClickListener;
	}

	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String aliasName = (String) v.getTag();
			deleteListener.onDeleteClick(aliasName);
		}
	};
	
	public interface OnDeleteClickListener {
		void onDeleteClick(String aliasName);
	}
	
	static final class ViewHolder {
		private View bottomLine;
		private ImageView deleteButton;
		private TextView aliasNameView;

		private ViewHolder() {}
	}
}
