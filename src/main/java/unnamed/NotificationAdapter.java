/*
 * Binds notifications to rows showing title, content, creator name and update time. Tapping a row
 * opens the detail screen with the row's notification object as an extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbero.sp.entity.Notification;
import com.torbero.superpower.NotificationDetailActivity;
import com.torbero.superpower.R;

public class NotificationAdapter extends LoadMoreAdapter2<Notification> {
    private Activity activity;

    public NotificationAdapter(Activity context) {
        super(context, R.layout.item_notification_list);
        this.activity = context;
    }

    @Override
    protected void convert(ViewHolder holder, Notification current, int position) {
        // Writes the row position into the notification itself on every bind, so the object passed
        // to the detail screen carries its list index.
        current.setIndex(position);
        holder.getTextView(R.id.tv_notice_title).setText(current.getTitle());
        holder.getTextView(R.id.tv_notice_content).setText(current.getContent());
        // A notification with no creator fails here, because the creator's username is read
        // directly.
        holder.getTextView(R.id.tv_notice_from_and_date).setText(current.getCreate_user().getUsername() + " " + current.getUpdate_time());
        RelativeLayout rl_content = (RelativeLayout) holder.getView(R.id.rl_content);
        rl_content.setTag(current);
        rl_content.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Notification notification = (Notification) view.getTag();
            // context is not declared in this class, so it comes from the base adapter.
            Intent intent = new Intent(context, NotificationDetailActivity.class);
            // The notification taken from the tag, including the index set in convert, is what
            // goes into the intent.
            intent.putExtra("notification", notification);
            context.startActivity(intent);
        }
    };
}
