/*
 * Binds a list of GroupInfo search results to list rows and opens a group page when a row is
 * tapped. setData keeps the caller's list by reference and refreshes, so clear, which empties that
 * same list in place, empties the caller's list too. getView reuses a recycled row when one is
 * given, loads the group logo and its superscript image into a PublicIconView, fills the name,
 * member count and intro, and installs a fresh click listener. The click launches
 * NewGroupPageActivity through ActivityTransitions, with the group wrapped as GroupInfo2.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 搜索结果中分组的ListView的Adapter
 */
public class GroupSearchAdapter extends BaseAdapter {

    private Activity activity;

    private LayoutInflater inflater;

    private List<GroupInfo> groups;

    public GroupSearchAdapter(Activity context) {
        activity = context;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is stored without copying; a null list makes getCount report zero rows instead of
     * failing.
     */
    public void setData(List<GroupInfo> groupInfos) {
        groups = groupInfos;
        notifyDataSetChanged();
    }

    public void clear() {
        if (groups != null) {
            groups.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied from the list.
            convertView = inflater.inflate(R.layout.item_search_group_list, null);
        }
        final GroupInfo groupInfo = groups.get(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        PublicIconView icon = (PublicIconView) holder.getView(R.id.civ_group_icon);
        String logo = groupInfo.getLogo();
        ImageLoader2.showWithGifAsBitmap(activity, logo, icon.getIconView());
        String supercript = groupInfo.getSupercript();

        ImageLoader2.showWithNoPlaceHolder(activity, supercript, icon.getSubscriptView());

        holder.getTextView(R.id.tv_group_name).setText(groupInfo.getName());
        holder.getTextView(R.id.tv_group_p_count).setText(groupInfo.getMember_num() + "人");
        holder.getTextView(R.id.tv_group_say).setText("简介: " + groupInfo.getIntro());
        // Built once per bind, outside the listener, so a click hands over the group this row
        // showed when it was bound; rebinding a recycled row replaces the listener with one for
        // the new group.
        final GroupInfo2 groupInfo2 = new GroupInfo2(groupInfo);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("group_info", groupInfo2);
                // The group and an entrance tag travel as extras, and the tapped row v goes to the
                // transition helper along with a fixed element name.
                intent.putExtra("entrance", "fromSearchResult");
                ActivityTransitions.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, v, "other_group_element");
            }
        });
        return convertView;
    }
}
