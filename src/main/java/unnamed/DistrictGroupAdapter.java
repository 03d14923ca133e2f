/*
 * Binds group entries from a load-more list into rows showing logo, corner badge, name, region and
 * short introduction, and opens the group page when a row is tapped. The row layout is the one
 * handed to the superclass constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

public class DistrictGroupAdapter extends LoadMoreAdapter2<GroupInfo> {
    private Activity activity;

    public DistrictGroupAdapter(Activity context) {
        super(context, R.layout.item_district_detail);
        activity = context;
    }

    @Override
    protected void convert(ViewHolder holder, final GroupInfo data, int position) {
        final PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
        TextView title = holder.getTextView(R.id.title);
        TextView intro = holder.getTextView(R.id.content);
        TextView area = holder.getTextView(R.id.area);
        RelativeLayout rl_item_content = (RelativeLayout) holder.getView(R.id.rl_item_content);
        if (data != null) {
            ImageLoader2.showWithCenterCrop(activity, data.getLogo(),icon.getIconView());
            ImageLoader2.showWithNoPlaceHolder(context, data.getSupercript(),icon.getSubscriptView());
            title.setText(data.getName());
            // When province and city are equal the name is shown once; otherwise both are joined
            // by a space, so province A and city B give "A B".
            if (data.getProvince().equals(data.getCity())) {
                area.setText(data.getProvince());
            } else {
                area.setText(data.getProvince() + " " + data.getCity());
            }
            intro.setText(data.getShort_intro());
        }
        rl_item_content.setTag(position);
        rl_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a data connection only a toast is shown and nothing is launched.
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    Intent itemDetailIntent = new Intent();
                    itemDetailIntent.putExtra("entrance", "fromMoreGroupArea");
                    // The tapped row's data is wrapped in a GroupInfo2 for the extra. The icon is
                    // passed with the transition name so the new screen animates from it.
                    itemDetailIntent.putExtra("group_info", new GroupInfo2(data));
                    ActivityTransitions.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, itemDetailIntent, icon,"other_group_element");
                }
            }
        });

    }
}
