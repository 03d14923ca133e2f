/*
 * Lists magazine members as square avatar tiles sized so six fit across the screen, each with a
 * badge overlay and a removal marker. setData replaces the backing list and refreshes the view.
 * getView inflates or recycles a row and caches its views in a holder stored as the view tag. The
 * signed-in user's own tile hides the removal marker.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbero.sp.entity.EditMagazineMember;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.util.List;

public class EditMagazineMemberAdapter extends BaseAdapter {
    private Context context;
    private List<EditMagazineMember> members;
    /**
     * Shared scratch holder that points at whichever row getView handled most recently.
     */
    private MemberViewHolder holder;
    private LinearLayout.LayoutParams itemLayoutParams;
    private LayoutInflater inflater;
    private int itemSize = 0;


    public EditMagazineMemberAdapter(Context mContext) {
        context = mContext;
        inflater = LayoutInflater.from(mContext);
        // Width available for tiles is the screen width minus 70dp; for a 1080px screen at density
        // 3 that is about 1080 - 210 = 870px.
        itemSize = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 70);

    }

    public void setData(List<EditMagazineMember> list) {
        this.members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Assumes setData has been called. getCount returns 0 while the list is null, so the list
        // view does not ask for items then.
        return members.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        EditMagazineMember info = members.get(position);
        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = inflater.inflate(R.layout.item_edit_magazine_member, null);
            holder.icon = (PublicIconView)convertView.findViewById(R.id.member_icon);
            holder.cancelIcon = (ImageView)convertView.findViewById(R.id.cancle_icon);
            holder.iconContainer = (RelativeLayout)convertView
                    .findViewById(R.id.rl_icon_content);
            holder.addIcon = (ImageView)convertView.findViewById(R.id.group_member_add);

            // Sizing is applied only on inflate, and recycled rows keep these params. Each tile is
            // itemSize/6 square, e.g. 870/6 = 145px, with 5dp on each side.
            itemLayoutParams = (LinearLayout.LayoutParams) holder.iconContainer.getLayoutParams();
            itemLayoutParams.width = itemSize / 6;
            itemLayoutParams.height = itemSize / 6;
            itemLayoutParams.leftMargin = ScreenUtils.dip2px(context,5);
            itemLayoutParams.rightMargin = ScreenUtils.dip2px(context,5);
            holder.iconContainer.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        holder.icon.setVisibility(View.VISIBLE);
        ImageLoader2.showWithGifAsBitmap(context, info.getHead_icon(), holder.icon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(context,info.getSuperscript(),holder.icon.getSubscriptView());
        holder.addIcon.setVisibility(View.GONE);
        // With no signed-in user the marker's visibility is left untouched, so it keeps whatever
        // the layout or a recycled row had.
        if (SuperPowerApplication.currentUser != null) {
           if(SuperPowerApplication.currentUser.getuId().equals(info.getId())){
               holder.cancelIcon.setVisibility(View.GONE);
           }else{
               holder.cancelIcon.setVisibility(View.VISIBLE);
           }
        }
        return convertView;
    }

    class MemberViewHolder {
        private PublicIconView icon;
        private ImageView cancelIcon;
        private RelativeLayout iconContainer;
        private ImageView addIcon;
    }
}
