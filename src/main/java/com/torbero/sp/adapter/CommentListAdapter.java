/*
 * Binds JournalDetailListItem rows in one layout. Comment items show the author and the text and,
 * when the comment answers someone, a tappable @name, while other items show only a user with the
 * text hidden. The list is held as given by setDatas, and row taps, @name taps and the end of the
 * list are handed to three optional listeners. Paging is driven from getView: binding the last row
 * while hasNext is set calls onFooterVisible.
 */
package com.torbero.sp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.JournalDetailListItem;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.superpower.R;

import java.util.List;

import unnamed.ImageLoader2;

/**
 * The rows under a journal: the users who praised it, or its comments with the user a comment
 * answers ("@name", which opens that user). Binding the last row while more pages exist asks the
 * screen for the next one.
 */
public class CommentListAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied; null counts as an empty list in getCount.
     */
    private List<JournalDetailListItem> items;
    /**
     * Whether more pages exist; read only when the last row is bound.
     */
    private boolean hasNext;
    private ItemClickListener itemClickListener;
    private FooterVisibleListener footerListener;
    private ClickAtListener clickAtListener;

    public void setDatas(List<JournalDetailListItem> items, boolean hasNext) {
        this.items = items;
        this.hasNext = hasNext;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFooterVisibleListener(FooterVisibleListener listener) {
        this.footerListener = listener;
    }

    public void setOnClickAtListener(ClickAtListener listener) {
        this.clickAtListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public JournalDetailListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journal_detail_comment, parent, false);
        }
        final JournalDetailListItem item = items.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_comment_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_comment_name);
        TextView replyToView = (TextView) convertView.findViewById(R.id.tv_comment_reply_to);
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
        // Reset on each bind because rows are recycled: a row that last showed a reply would
        // otherwise keep its @name on a comment with no to_user.
        replyToView.setVisibility(View.GONE);
        if (item.getType() == JournalDetailListItem.TYPE_COMMENT) {
            CommentDataInfo comment = item.getCommentDataInfo();
            CurrentUser from = comment.getFrom_user();
            if (from != null) {
                ImageLoader2.showWithCenterCrop(parent.getContext(), from.getHead_pic(), iconView);
                nameView.setText(from.getUsername());
            }
            // final so that the click listener below can hand this user's id to the @name tap.
            final CurrentUser to = comment.getTo_user();
            if (to != null) {
                replyToView.setVisibility(View.VISIBLE);
                replyToView.setText("@" + to.getUsername());
                // A new listener replaces the one a recycled row carried, so the tap always names
                // this row's to_user.
                replyToView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickAtListener != null) {
                            clickAtListener.onClickAt(to.getuId());
                        }
                    }
                });
            }
            // Shown again here because a recycled row may come from the user branch, which hides
            // it.
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(comment.getContent());
        } else {
            // Non-comment items are read as users; getSimpleUser must not return null here, as its
            // result is used without a check.
            SimpleUser user = item.getSimpleUser();
            ImageLoader2.showWithCenterCrop(parent.getContext(), user.getHead_pic(), iconView);
            nameView.setText(user.getUsername());
            contentView.setVisibility(View.GONE);
        }
        // Set on every bind so the tap reports the item shown now, not the one the row held before
        // it was recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        // With 20 items and hasNext true, binding position 19 calls the listener, and it does so
        // again each time that row is bound, for example on scrolling back.
        if (hasNext && position == getCount() - 1 && footerListener != null) {
            footerListener.onFooterVisible();
        }
        return convertView;
    }

    public interface ItemClickListener {
        void onItemClick(JournalDetailListItem item);
    }

    public interface FooterVisibleListener {
        void onFooterVisible();
    }

    public interface ClickAtListener {
        void onClickAt(String uid);
    }
}
