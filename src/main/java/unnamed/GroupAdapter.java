/*
 * Lists recommended groups, each with an icon, superscript badge, name, intro and a strip of work
 * covers, optionally followed by a loading footer row. setData stores the items and the haveNext
 * flag. getCount and getItemViewType together reserve the last slot for the footer, and binding
 * that slot calls GroupFooterVisibleListener so more groups can be fetched. Tapping a row or any
 * of its work covers opens the group's page by id after a network check. The isMore flag given at
 * construction decides whether separator lines appear between rows.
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
import android.widget.LinearLayout;

import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.Work;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private List<Item> items;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * When true, one footer row follows the items.
     */
    private boolean haveNext;
    /**
     * Built once, on the first row that has works, and then shared by every cover image in every
     * row.
     */
    private LinearLayout.LayoutParams workLayoutParams;
    /**
     * 列表项
     */
    private static final int TYPE_ITEM = 2;
    /**
     * 尾部条目
     */
    private static final int TYPE_FOOTER = 1;
    /**
     * Fixed at construction: when true, no row shows the separator line; when false, every row
     * except the last shows it.
     */
    private boolean isMore;

    public GroupAdapter(Activity context,boolean isMore){
        this.activity = context;
        this.isMore = isMore;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<Item> data,boolean havaNext){
        this.items = data;
        this.haveNext = havaNext;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(items != null){
            count =  items.size();
            // 3 groups with haveNext give 4 rows, with the footer at position 3.
            if (haveNext) ++count;
        }
        return count;
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        if(convertView == null){
            if(type == TYPE_FOOTER){
                // Views are recycled per type, so a footer view is only ever reused as a footer.
                convertView = inflater.inflate(R.layout.refresh_footer_loading,null);
            }else{
                convertView = inflater.inflate(R.layout.item_recommend_groups,parent,false);
            }
        }
        if (type == TYPE_FOOTER) {
            if (footerListener != null) {
                footerListener.onFooterVisible();
            }
        }else{
            final Item item = items.get(position);
            ViewHolder holder = ViewHolder.getViewHolder(convertView);
            final PublicIconView iconView = (PublicIconView) holder.getView(R.id.civ_group_icon);
            // Tagged with its position, though the join path does not read this tag.
            iconView.setTag(position);
            ImageLoader2.showWithGifAsBitmap(activity, item.getLogo(), iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity,  item.getSuperscript(), iconView.getSubscriptView());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon view is passed along, but joinGroup does not use it.
                    joinGroup(item,iconView);
                }
            });
            holder.getTextView(R.id.tv_group_name).setText(item.getName());
            holder.getTextView(R.id.tv_group_intro).setText(item.getIntro());

            // Rebuilt on every bind, because the row view may be recycled from another group.
            showWorks(item,holder,iconView);

            // Since isMore alone already hides every line, the last-row test only matters when
            // isMore is false.
            if(isMore || (!isMore && position == items.size() - 1)){
                holder.getView(R.id.v_line).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    private void joinGroup(Item item, View view){
        // Offline, only a toast is shown and no page opens.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
            Intent intent = new Intent(activity, NewGroupPageActivity.class);
            intent.putExtra("group_id",item.getId());
            // The "entrance" extra tells the group page which screen launched it.
            intent.putExtra("entrance","fromRecommendGroupAdapter");
            activity.startActivity(intent);
        }
    }

    private void showWorks(final Item item, ViewHolder holder, final View fromView){
        final List<Work> works = item.getWorks();
        LinearLayout dailyView = (LinearLayout) holder.getView(R.id.lay_journals);
        // Clearing first keeps covers from a recycled row's earlier group out of the strip.
        dailyView.removeAllViews();
        if (works != null) {
            if(workLayoutParams == null) {
                // Four square covers share the width left after 28 dp times five; on a 1080 px
                // screen where that margin is 420 px, each cover is (1080 - 420) / 4 = 165 px.
                int dailyW = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity,28 * 5)) / 4;
                workLayoutParams = new LinearLayout.LayoutParams(dailyW, dailyW);
                // A 5 dp gap follows every cover, including the last one.
                workLayoutParams.rightMargin = ScreenUtils.dip2px(activity,5);
            }

            for (int i = 0; i < works.size(); i++) {
                final Work work = works.get(i);
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(workLayoutParams);
                ImageLoader2.showWithGifAsBitmap(activity, work.getCover(), imageView);
                dailyView.addView(imageView);


                // Every cover opens the same group page as the row itself, whichever work was
                // tapped.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.dataConnected(activity)) {

                            ToastUtils.showShortToast(activity, R.string.no_network);
                        }else {
                            Intent intent = new Intent(activity, NewGroupPageActivity.class);
                            intent.putExtra("group_id",item.getId());
                            intent.putExtra("entrance","fromRecommendGroupAdapter");
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final slot is the footer, and only while haveNext is true.
        if(haveNext && position == getCount() - 1){
            return TYPE_FOOTER;
        }else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    private GroupFooterVisibleListener footerListener;

    public void setFooterVisibleListener(GroupFooterVisibleListener mFooterVisibleListener){
        this.footerListener = mFooterVisibleListener;
    }

    /**
     * 底部尾巴可见状态变更监听器
     */
    public interface GroupFooterVisibleListener {
        void onFooterVisible();
    }
}
