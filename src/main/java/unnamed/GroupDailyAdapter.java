/*
 * Fills the small grid shown under each group with its daily entries, drawing a picture entry as a
 * square image and a text entry as a square text block. Both kinds are sized from the screen
 * width, and tapping any cell opens the group page for the group id passed to setData.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.Daily;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

import java.util.List;

/************************************
 * 社群主页-每日一行的Adapter
 *
 */
public class GroupDailyAdapter extends BaseAdapter {

	private Context context;
	private List<Daily> dailies;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private int screenWidth;
	private String groupId;

	public GroupDailyAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		screenWidth = ScreenUtils.getScreenWidth(context);
	}

	/**
	 * groupId is shared by every cell, so all cells of one grid open the same group.
	 */
	public void setData(List<Daily> list, String groupId) {
		dailies = list;
		this.groupId = groupId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dailies == null ? 0 : dailies.size();
	}

	@Override
	public Object getItem(int position) {
		return dailies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Daily daily = (Daily) getItem(position);
		// Picture entries report type 1 and text entries type 2, so a recycled view handed back
		// here was inflated for the same kind of entry.
		return daily.isIs_pic() ? 1 : 2;
	}
	
	@SuppressLint("InflateParams") 
	private View createItemView(final Daily daily) {
		// Picture entries use the image layout and text entries the text layout; getView relies on
		// this to know which child view the holder holds.
		return daily.isIs_pic() ? LayoutInflater.from(context).inflate(R.layout.item_group_topic_image, null) : LayoutInflater.from(context).inflate(R.layout.item_group_topic_text, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Daily daily = dailies.get(position);
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = createItemView(daily);
			if (daily.isIs_pic()) {
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			} else {
				holder.textView = (TextView) convertView.findViewById(R.id.item_title);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (daily.isIs_pic()) {
			LinearLayout.LayoutParams lay_lp = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The side is a share of the screen width with 720 as base: a 1080 px wide screen
			// gives 1080 * 200 / 720 = 300 px, and multiplying before dividing keeps integer
			// truncation to one step.
			lay_lp.width = screenWidth * 200 / 720;
			lay_lp.height = lay_lp.width;
			holder.imageView.setLayoutParams(lay_lp);
			ImageLoader.showWithGifAsBitmap(context, daily.getContent(), holder.imageView);
		} else {
			LinearLayout.LayoutParams lay_lp = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
			lay_lp.width = screenWidth * 200 / 720;
			lay_lp.height = lay_lp.width;
			holder.textView.setLayoutParams(lay_lp);
			// Capping the text at the square's height keeps long text from growing the cell.
			holder.textView.setMaxHeight(lay_lp.height);
			holder.textView.setText(daily.getContent());
		}
		
		// The listener reads the groupId field when tapped, so it uses whatever setData last
		// stored.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewGroupPageActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("entrance", "fromGroupTopicGridAdapter");
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView textView;
	}
}
