/*
 * Binds group entries into group_item rows for a paged list. Each row takes one of two forms: when
 * info.type is 1 it shows the joined title in red with the current user's alias, and for any other
 * type the looked title with the group's intro. setAdapterData stores the user before passing the
 * list to the inherited setDatas, and the convert override reads that user. Each row's content
 * view carries its GroupInfo and icon view as tags, so one shared click listener can forward both
 * to the registered GroupCheckListener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.util.List;

public class GroupAdapter2 extends LoadMoreAdapter2<GroupInfo> {
    private Activity context6;
    private CurrentUser currentUser;

    public GroupAdapter2(Activity context5) {
        super(context5, R.layout.group_item);
        this.context6 = context5;
    }

    /**
     * Stores the user before handing on the list, so rows bound from this list read it. A null
     * user makes the alias label show an empty name instead of failing.
     */
    public void setAdapterData(List<GroupInfo> datas, boolean isMore, CurrentUser currentUser) {
        this.currentUser = currentUser;
        setDatas(datas, isMore);
    }

    @Override
    protected void convert(ViewHolder holder, GroupInfo info, int position) {
        LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
        TextView tv_title = holder.getTextView(R.id.tv_title);
        TextView group_name = holder.getTextView(R.id.tv_group_name);
        TextView num = holder.getTextView(R.id.tv_num);
        PublicIconView iconView = (PublicIconView) holder.getView(R.id.iv_group);
        TextView alias = holder.getTextView(R.id.tv_alias);

        // A null entry binds nothing, so a recycled row keeps the texts, tags and click listener
        // of its previous entry.
        if (info != null) {
            if (info.type == 1) {
                tv_title.setText(SuperPowerApplication.getInstance().getString(R.string.joined_group));
                tv_title.setTextColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
                if (currentUser != null) {
                    alias.setText(SuperPowerApplication.getInstance().getString(R.string.alias, currentUser.getAlias_name()));
                } else {
                    alias.setText(SuperPowerApplication.getInstance().getString(R.string.alias, ""));
                }
            } else {
                tv_title.setText(SuperPowerApplication.getInstance().getString(R.string.looked_group));
                tv_title.setTextColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.magazine_text_black));
                alias.setText("简介：" + info.getIntro());
            }
            group_name.setText(info.getName());
            num.setText(SuperPowerApplication.getInstance().getString(R.string.people_num, info.getMember_num()));
            ImageLoader2.showWithGifAsBitmap(context6, info.getPicture(), iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(context6,info.getSupercript(),iconView.getSubscriptView());
            // The icon is stored under its own tag key, so the click handler can pass it on as
            // fromView next to the entry.
            ll_content.setTag(info);
            ll_content.setTag(R.id.tag_first,iconView);
            ll_content.setOnClickListener(itemClickListener);
        }
    }

    /**
     * One instance serves every row. It reads the row's data back from the clicked view's tags at
     * click time, and it does nothing until setOnItemCheckListener has supplied a listener.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(checkListener!=null){
                GroupInfo info= (GroupInfo) v.getTag();
                View fromView=(View) v.getTag(R.id.tag_first);
                checkListener.onItemCheck(info,fromView);
            }
        }
    };

    public interface GroupCheckListener {
        void onItemCheck(GroupInfo info,View fromView);
    }
    private GroupCheckListener checkListener;

    public void setOnItemCheckListener(GroupCheckListener mOnItemCheckListener) {
        this.checkListener = mOnItemCheckListener;
    }
}
