/*
 * Shows home-page group rankings, one row per ranking, each with a title, a description and a
 * nested grid of groups. getView finds or reuses the row's views through a holder kept in a field,
 * and bindGroup then fills that holder. bindGroup must therefore run right after getView has set
 * the holder. Tapping the row or any cell of its grid opens GroupRankActivity with that ranking's
 * type and name.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torbero.sp.entity.HomePageGroup;
import com.torbero.superpower.GroupRankActivity;
import com.torbero.superpower.R;

import java.util.List;

public class RankGridAdapter extends BaseAdapter {
	private List<HomePageGroup> groups;
	private Context context;
	/**
	 * Holds the row currently being bound. bindGroup reads it, so it is meaningful only during a
	 * getView call.
	 */
	private RankGridHolder holder;
	public RankGridAdapter(Context context) {
		this.context = context;
	}
	public void setData(List<HomePageGroup> list_group_info) {
		this.groups = list_group_info;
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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageGroup item_home_page = groups.get(position);
		// A fresh holder is made on each call but is replaced by the tagged one when the row is
		// recycled.
		holder = new RankGridHolder() ;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_rank_grid, null);
			try {
				holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
				holder.gridView = (GridView) convertView.findViewById(R.id.item_grid); 
				// A color of 0 is fully transparent, so grid cells show no highlight when pressed.
				holder.gridView.setSelector(new ColorDrawable(0));
				holder.slideView = convertView.findViewById(R.id.item_slide);
				holder.descView = (TextView) convertView.findViewById(R.id.check_more);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			convertView.setTag(holder);
		} else {
			holder = (RankGridHolder) convertView.getTag();
		}
		// The item_slide view is hidden on the last row and shown on all others. It is reset on
		// every bind because rows are recycled.
		if(position == groups.size()-1){
			holder.slideView.setVisibility(View.INVISIBLE);
		} else {
			holder.slideView.setVisibility(View.VISIBLE);
		}
		
		bindGroup(item_home_page);
		

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(context, GroupRankActivity.class);
            	intent.putExtra("type", item_home_page.getType());
            	intent.putExtra("title", item_home_page.getName());
            	
            	context.startActivity(intent);
                   
            }
        });
		return convertView;
	}
	/**
	 * 绑定群组排行数据
	 * @param item_home_page
	 */
	private void bindGroup(final HomePageGroup item_home_page) {
		
		// Every grid cell opens the same screen as the row itself, whichever group cell is tapped.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

            	Intent intent = new Intent();
            	intent.setClass(context, GroupRankActivity.class);
            	intent.putExtra("type", item_home_page.getType());
            	intent.putExtra("title", item_home_page.getName());
            	
            	context.startActivity(intent);
			}
		});
		holder.descView.setText(item_home_page.getDesc());
		holder.titleView.setText(item_home_page.getName());
		
		// A new nested adapter is built on every bind and filled with this ranking's groups.
		RankGroupAdapter adapter = new RankGroupAdapter(context);
		holder.gridView.setAdapter(adapter);
		adapter.setData(item_home_page.getList_group());
	}


	class RankGridHolder {
		private TextView titleView;
		private GridView gridView;
		private View slideView;
		private TextView descView;
	}
}
