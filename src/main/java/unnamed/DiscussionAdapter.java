/*
 * Feeds a list of discussion groups into a list widget. setData swaps in the list and triggers a
 * redraw, and getCount reports zero until data arrives. getView builds a row or reuses a recycled
 * one, keeping the avatar, name and time views in an ItemHolder stored as the row's tag so that
 * recycled rows skip the findViewById lookups. Each row shows the group name with its member count
 * in parentheses, the creation time, and the group logo loaded into a circular image view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.DiscussionGroup;
import com.torbero.sp.views.CircleImageView;
import com.torbero.superpower.R;

import java.util.List;

public class DiscussionAdapter extends BaseAdapter {
    private List<DiscussionGroup> discussionGroups;
    private LayoutInflater inflater;
    /**
     * Scratch slot that every getView call reassigns; the holder that matters is the one kept in
     * each row's tag.
     */
    private ItemHolder viewHolder;

    public DiscussionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<DiscussionGroup> member_list) {
        discussionGroups = member_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return discussionGroups == null ? 0 : discussionGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return discussionGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DiscussionGroup info = discussionGroups.get(position);
        if (convertView == null) {
            viewHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_my_discussion, null);
            viewHolder.avatarView = ((CircleImageView) convertView
                    .findViewById(R.id.user_icon));
            viewHolder.nameView = ((TextView) convertView
                    .findViewById(R.id.tv_username));
            viewHolder.timeView = ((TextView) convertView
                    .findViewById(R.id.time));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemHolder) convertView.getTag();
        }
        // Example: a group named Chess with 12 members reads "Chess(12)".
        viewHolder.nameView.setText(info.getName() + "(" + info.getMember_num() + ")");
        viewHolder.timeView.setText(info.getCreate_time());
        ImageLoader2.showWithGifAsBitmap(parent.getContext(), info.getLogo(), viewHolder.avatarView);
        return convertView;
    }

    static final class ItemHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView timeView;

        private ItemHolder() {}
    }
}
