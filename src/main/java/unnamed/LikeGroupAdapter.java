/*
 * Binds the user's liked groups into rows built from item_mylikegroup through the LoadMoreAdapter2
 * base, which calls convert for each row. Each row's content view carries its position in the
 * default tag, the group in tag_first and the icon view in tag_second. Two shared listeners read
 * those tags to report taps and long presses to callbacks set from outside, with no listener
 * object per row.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

public class LikeGroupAdapter extends LoadMoreAdapter2<GroupInfo> {
    private Activity activity;
    private OnLikeClickListener itemClickListener;
    private OnLikeDeleteListener deleteListener;

    public interface OnLikeClickListener {
        public void onLikeClicke(GroupInfo groupInfo, View view);
    }

    public interface OnLikeDeleteListener {
        public void onLikeDelete(int position, GroupInfo groupInfo);
    }

    public LikeGroupAdapter(Activity context) {
        super(context, R.layout.item_mylikegroup);
        this.activity = context;
    }

    /**
     * Reports the position and group to the delete callback. It returns true even when no callback
     * is set, which consumes the long press so no click follows.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            int postion = (Integer) view.getTag();
            GroupInfo info = (GroupInfo) view.getTag(R.id.tag_first);
            if (deleteListener != null) {
                deleteListener.onLikeDelete(postion, info);
            }
            return true;
        }
    };

    /**
     * Passes the group and its icon view to the click callback; nothing happens when no callback
     * is set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            GroupInfo user = (GroupInfo) view.getTag(R.id.tag_first);
            View fromView = (View) view.getTag(R.id.tag_second);
            if (itemClickListener != null) {
                itemClickListener.onLikeClicke(user, fromView);
            }
        }
    };

    @Override
    protected void convert(ViewHolder holder, GroupInfo data, int position) {
        PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
        TextView title = holder.getTextView(R.id.group_name);
        TextView intro = holder.getTextView(R.id.text_sing);
        TextView num = holder.getTextView(R.id.group_num);
        RelativeLayout rl_item_content = (RelativeLayout) holder.getView(R.id.rl_item_content);
        // With null data the texts and images are left as they were, but the tags and listeners
        // below are still set.
        if (data != null) {
            ImageLoader2.showWithGifAsBitmap(activity, data.getLogo(), icon.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, data.getSupercript(), icon.getSubscriptView());
            title.setText(data.getName());
            intro.setText("宣言： " + data.getIntro());
            num.setText(data.getMember_num() + "人");
        }
        // Tags are rewritten on every bind, so a recycled row reports its current position and
        // group.
        rl_item_content.setTag(position);
        rl_item_content.setTag(R.id.tag_first, data);
        rl_item_content.setTag(R.id.tag_second, icon);
        rl_item_content.setOnLongClickListener(longClickListener);
        rl_item_content.setOnClickListener(clickListener);

    }

    public void setOnLikeGroupDeleteListener(OnLikeDeleteListener mOnLikeGroupDeleteListener) {
        this.deleteListener = mOnLikeGroupDeleteListener;
    }

    public void setonLikeGroupItemClickListener(OnLikeClickListener mOnLikeGroupItemClickListener) {
        this.itemClickListener = mOnLikeGroupItemClickListener;
    }
}
