/*
 * Shows comments as rows with the author's avatar, the author's name, the time and the text, where
 * a reply to another user starts with a colored "@name". Tapping the avatar opens that author's
 * profile screen when a data connection exists, and otherwise shows a no-network toast. Tapping
 * the row body hands the bound CommentDataInfo to the ItemCheckedListener. The row body carries
 * its comment as its tag, and the shared itemClickListener reads it from there.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

public class CommentListAdapter extends LoadMoreAdapter2<CommentDataInfo> {
    private Activity context3;

    public CommentListAdapter(Activity context) {
        super(context, R.layout.item_comment_list);
        this.context3 = context;
    }

    @Override
    protected void convert(ViewHolder holder, CommentDataInfo data, int position) {
        LinearLayout ll_content = holder.getLinearLayout(R.id.ll_content);
        TextView create_content = holder.getTextView(R.id.create_content);
        PublicIconView create_icon = holder.getPublicIconView(R.id.create_icon);
        TextView create_name = holder.getTextView(R.id.create_name);
        TextView create_time = holder.getTextView(R.id.create_time);

        if (data != null) {

            // Either user may be null. Without a sender, the avatar, the name and the avatar click
            // are left unset; without a recipient, the content is shown as plain text.
            final CurrentUser from_user = data.getFrom_user();
            final CurrentUser to_user = data.getTo_user();
            if (from_user != null) {
                ImageLoader2.showWithCenterCrop(context3, from_user.getHead_pic(), create_icon.getIconView());
                ImageLoader2.showWithNoPlaceHolder(context3, from_user.getSupercript(), create_icon.getSubscriptView());
                create_name.setText(from_user.getUsername());
                create_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The sender is captured as a final local, so each row's listener opens
                        // the user bound to that row, passed under the "user_flag" extra.
                        if (NetworkUtils.dataConnected(context3)) {
                            Intent intent = new Intent();
                            intent.putExtra("user_flag", from_user);
                            ActivityTransitions.launchOtherActivitysWithData(context3, PersonalActivity.class, intent, v);
                        } else {
                            ToastUtils.showShortToast(context3, R.string.no_network);
                        }
                    }
                });

                create_name.setText(from_user.getUsername());// 发送评论的人
            }

            create_time.setText(data.getCreat_time());// 评论的时间

            if (to_user != null) {
                // Html.fromHtml wraps "@" and the recipient's name in a font color tag, then
                // appends " :" and the content. For example, recipient Bob with content hi gives a
                // colored "@Bob " followed by " :hi".
                create_content.setText(Html.fromHtml("<font color='#ff2d40'>@" + to_user.getUsername() + " </font> :" + data.getContent()));

            } else {
                create_content.setText(data.getContent());
            }

            // The tag and the listener are attached only for non-null items, so a tap always has a
            // comment to report.
            ll_content.setTag(data);
            ll_content.setOnClickListener(itemClickListener);
        }
    }

    // Item的点击事件的监听
    private ItemCheckedListener checkedListener;

    public void setOnItemCheckedListener(ItemCheckedListener mOnItemCheckedListener) {
        this.checkedListener = mOnItemCheckedListener;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Taps are dropped until setOnItemCheckedListener has been called.
            if (checkedListener != null) {
                CommentDataInfo data = (CommentDataInfo) v.getTag();
                checkedListener.onItemCheched(data);
            }

        }
    };


    //接口的点击事件
    public interface ItemCheckedListener {
        void onItemCheched(CommentDataInfo commentDataInfo);
    }
}
