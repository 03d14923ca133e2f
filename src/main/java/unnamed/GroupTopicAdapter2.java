/*
 * Fills a plain ListView adapter with group topics. Each row shows the group's logo with a
 * superscript badge, its name, and a horizontal strip of its daily entries built in bindJournals.
 * setDatas swaps the list and refreshes; getCount treats a null list as empty, but getItem and
 * getView index the list directly. Tapping the row or any daily tile builds the same GroupInfo2
 * from the topic and opens NewGroupPageActivity through ActivityTransitions, passing the row's
 * icon view and the name other_group_element.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.Daily;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.GroupTopic;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

import java.util.List;

public class GroupTopicAdapter2 extends BaseAdapter {

	private Activity context;
	private List<GroupTopic> topics = null;
	private LayoutInflater inflater = null;
	/**
	 * Created on first use and then shared by every tile in every row, so all tiles get the same
	 * square size and right margin.
	 */
	private LinearLayout.LayoutParams dailyLayoutParams;


	public GroupTopicAdapter2(Activity context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDatas(List<GroupTopic> list) {
		this.topics = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recommed_group_list, parent, false);
		}
		// Declared final so the click listeners created below can capture this row's topic.
		final GroupTopic groupInfo = topics.get(position);
		ViewHolder holder = ViewHolder.getViewHolder(convertView);

		final PublicIconView iconView = (PublicIconView) holder.getView(R.id.civ_group_icon);
		iconView.setTag(position);
		ImageLoader2.showWithCenterCrop(context, groupInfo.getLogo(), iconView.getIconView());
		ImageLoader2.showWithNoPlaceHolder(context,groupInfo.getSuperscript(),iconView.getSubscriptView());
		// A new listener is attached on every bind and replaces the one a recycled row held, so a
		// reused view opens the group it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				GroupInfo2 groupInfo2 = new GroupInfo2();
				groupInfo2.setId(groupInfo.getId());
				groupInfo2.setName(groupInfo.getName());
				groupInfo2.setLogo(groupInfo.getLogo());
				groupInfo2.setIs_like(groupInfo.isIs_like());
				groupInfo2.setSuperscript(groupInfo.getSuperscript());
				intent.putExtra("group_info",groupInfo2);
				intent.putExtra("entrance", "fromWithoutGroupListAdapter");
				ActivityTransitions.launchOtherActivitysWithData(context, NewGroupPageActivity.class, intent, iconView,"other_group_element");

			}
		});
		holder.getTextView(R.id.tv_group_name).setText(groupInfo.getName());

		bindJournals(groupInfo,holder,iconView);
		return convertView;
	}

	private void bindJournals(final GroupTopic groupInfo, ViewHolder holder, final View fromView) {
		List<Daily> dailys = groupInfo.getList_daily();
		LinearLayout dailyView = (LinearLayout) holder.getView(R.id.lay_journals);
		// Clearing first matters because rows are recycled: without it, a reused row would keep
		// the previous topic's tiles and add this topic's after them. A null daily list leaves the
		// strip empty.
		dailyView.removeAllViews();

		if(dailys!=null){
			if(dailyLayoutParams==null){
				// Four square tiles share the screen width minus 172dp. For example, on a
				// 1080px-wide screen where 172dp comes to 516px, each side is (1080 - 516) / 4 =
				// 141px, and integer division drops any remainder.
				int dailyW=(ScreenUtils.getScreenWidth(context)-ScreenUtils.dip2px(context,172))/4;
				dailyLayoutParams = new LinearLayout.LayoutParams(dailyW, dailyW);
				dailyLayoutParams.rightMargin=ScreenUtils.dip2px(context,5);
			}
			for(int i=0;i<dailys.size();i++){
				Daily daily=dailys.get(i);
				View tempView;
				// A picture entry loads its content as an image into a lightly tinted ImageView.
				// Any other entry shows its content as text, cut to four lines with a trailing
				// ellipsis.
				if(daily.isIs_pic()){
					ImageView imageView=new ImageView(context);
					imageView.setBackgroundColor(Color.parseColor("#19000000"));
					imageView.setLayoutParams(dailyLayoutParams);
					ImageLoader2.showWithGifAsBitmap(context,daily.getContent(),imageView);
					dailyView.addView(imageView);
					tempView=imageView;
				}else{
					TextView textView=new TextView(context);
					textView.setLayoutParams(dailyLayoutParams);
					textView.setText(daily.getContent());
					textView.setTextSize(10);
					textView.setTextColor(Color.parseColor("#dd000000"));
					textView.setLines(4);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					dailyView.addView(textView);
					tempView=textView;
				}
				// Each tile opens the same group page as the row itself and uses the row's icon,
				// passed in as fromView, rather than the tile.
				tempView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						GroupInfo2 groupInfo2 = new GroupInfo2();
						groupInfo2.setId(groupInfo.getId());
						groupInfo2.setName(groupInfo.getName());
						groupInfo2.setLogo(groupInfo.getLogo());
						groupInfo2.setIs_like(groupInfo.isIs_like());
						groupInfo2.setSuperscript(groupInfo.getSuperscript());
						intent.putExtra("group_info",groupInfo2);
						intent.putExtra("entrance", "fromWithoutGroupListAdapter");
						ActivityTransitions.launchOtherActivitysWithData(context, NewGroupPageActivity.class, intent, fromView,"other_group_element");
					}
				});
			}
		}

	}

}
