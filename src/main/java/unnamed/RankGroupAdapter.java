/*
 * Fills one ranking grid with group cells, each a logo with a superscript badge and a name, all
 * sized from the screen width. getView reuses rows through a tagged holder. It marks the first
 * three positions as ranks NO.1 to NO.3, and the first also gets a visible rank image and red bold
 * text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.List;

public class RankGroupAdapter extends BaseAdapter {
	private List<GroupInfo> groups;
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;
	/**
	 * Holds the row being bound and is overwritten on every getView call.
	 */
	private RankGroupHolder holder;

	public RankGroupAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The base width is the screen width minus 20dp, and cell sizes are taken as 190/720 of
		// it.
		itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 20);
	}
	public void setData(List<GroupInfo> list){
		this.groups = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupInfo item_home_page = groups.get(position);
		
		if (convertView == null) {
			holder = new RankGroupHolder();
			convertView = inflater.inflate(R.layout.item_common_circle, null);
			holder.iconView = (PublicIconView) convertView.findViewById(R.id.item_image_circle);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_image_circle_title);
			holder.rankView = (ImageView) convertView.findViewById(R.id.item_rank);
			convertView.setTag(holder);
		} else {
			holder = (RankGroupHolder) convertView.getTag();
		}

		// For example, a 1080px screen with 20dp = 60px gives itemWidth 1020, so the icon and
		// title width are 1020 * 190 / 720 = 269px after integer division.
		holder.iconView.setIconSize(itemWidth * 190 / 720);
		
		RelativeLayout.LayoutParams lay_lp_text = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
		// The layout params object is changed in place, so the title width matches the icon size
		// while its height follows the text.
		lay_lp_text.width = itemWidth * 190 / 720;
		lay_lp_text.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		// Every row starts from the plain name, regular dark text and hidden rank image; positions 0
		// to 2 then add their rank, and only position 0 changes more.
		holder.titleView.setText(item_home_page.getName());
		holder.rankView.setVisibility(View.GONE);
		holder.titleView.setTextColor(Color.parseColor("#dd000000"));
		holder.titleView.getPaint().setFakeBoldText(false);
		switch (position) {
		case 0:
			// The rank prefix is joined straight onto the name, so "NO.1" + "Chess" gives
			// "NO.1Chess".
			holder.titleView.setText("NO.1"+ item_home_page.getName());
			holder.rankView.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(Color.parseColor("#ff2d40"));
			holder.titleView.getPaint().setFakeBoldText(true);
			break;
		case 1:
			holder.titleView.setText("NO.2"+ item_home_page.getName());
			break;
		case 2:
			holder.titleView.setText("NO.3"+ item_home_page.getName());
			break;

		}

		ImageLoader2.showWithGifAsBitmap(context, item_home_page.getLogo(),
				holder.iconView.getIconView());
		ImageLoader2.showWithNoPlaceHolder(context, item_home_page.getSupercript(),
				holder.iconView.getSubscriptView());

		return convertView;
	}

	class RankGroupHolder {
		private PublicIconView iconView;
		private TextView titleView;
		private ImageView rankView;
	}
}
