/*
 * Binds each user in a list to a row showing the avatar with its badge, the username, the
 * signature and the visit time, and sends row taps to a single listener. convert stores the row's
 * position, its user and its icon view as tags on the row container. The shared itemClickListener
 * reads the user and the icon back from the tapped view, so one listener object serves every row.
 * Taps do nothing until a listener is set through the setter.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

public class AttentionMyGroupAdapter extends LoadMoreAdapter2<CurrentUser> {

    /**
     * Activity used for the image loader calls in convert.
     */
    private Activity context2;

    public AttentionMyGroupAdapter(Activity context) {
        super(context, R.layout.item_attention_my_group);
        this.context2 = context;
    }

    @Override
    protected void convert(ViewHolder holder, CurrentUser data, int position) {

        PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
        TextView title = holder.getTextView(R.id.group_name);
        TextView intro = holder.getTextView(R.id.text_sing);
        TextView time = holder.getTextView(R.id.time);
        RelativeLayout rl_item_content = (RelativeLayout) holder.getView(R.id.rl_item_content);

        // With a null item the views keep whatever text they already had, but the tags below are
        // still written, so a tap on that row reports a null user.
        if (data != null) {
            ImageLoader2.showWithGifAsBitmap(context2, data.getHead_pic(), icon.getIconView());
            ImageLoader2.showWithNoPlaceHolder(context2, data.getSupercript(), icon.getSubscriptView());
            title.setText(data.getUsername());
            intro.setText(data.getSignature());
            time.setText(data.getVisit_time());
        }

        rl_item_content.setTag(position);
        rl_item_content.setTag(R.id.tag_first, data);
        rl_item_content.setTag(R.id.tag_second, icon);
        rl_item_content.setOnClickListener(itemClickListener);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the tags written in convert; tag_second holds the PublicIconView, which
            // is passed on as the origin view.
            CurrentUser user = (CurrentUser) v.getTag(R.id.tag_first);
            View fromView = (View) v.getTag(R.id.tag_second);
            if (attentionListener != null) {
                attentionListener.onAttentionClick(user, fromView);
            }
        }
    };

    private AttentionClickListener attentionListener;

    public void setonAttentionMyGroupItemClickListener(AttentionClickListener mOnAttentionMyGroupItemClickListener) {

        this.attentionListener = mOnAttentionMyGroupItemClickListener;
    }

    //接口的点击事件
    public interface AttentionClickListener {
        void onAttentionClick(CurrentUser currentUser, View fromview);
    }

}
