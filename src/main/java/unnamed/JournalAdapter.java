/*
 * Binds Journal items into the feed layout through LoadMoreAdapter2, which supplies context, datas
 * and the holder. A tap on a row starts the detail activity with type 2, the journal id and the
 * row position. Praise changes made on that page come back as IdTypeInfo events. The adapter
 * receives them only between registerEvenBus and unregisterEvenBus, and acts on them only when
 * built with handleEventBus true.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.R;

import de.greenrobot.event.EventBus;

/**
 * A feed of journals: author, time, text, first picture and counts; a tap opens the journal's
 * detail page. With handleEventBus it follows the praises given on that page.
 */
public class JournalAdapter extends LoadMoreAdapter2<Journal> {
    private final boolean handleEventBus;

    public JournalAdapter(Activity context) {
        this(context, false);
    }

    public JournalAdapter(Activity context, boolean handleEventBus) {
        super(context, R.layout.item_journal_feed);
        this.handleEventBus = handleEventBus;
    }

    public void registerEvenBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEvenBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void convert(ViewHolder holder, final Journal journal, final int position) {
        SimpleUser user = journal.getSimpleUser();
        // A journal without a user leaves the author and avatar that the recycled row already
        // showed.
        if (user != null) {
            ImageLoader2.showWithCenterCrop(context, user.getHead_pic(), holder.getImageView(R.id.iv_journal_user));
            holder.getTextView(R.id.tv_journal_user).setText(user.getUsername());
        }
        holder.getTextView(R.id.tv_journal_time).setText(journal.getCreate_time());
        holder.getTextView(R.id.tv_journal_content).setText(journal.getContent());
        ImageView picView = holder.getImageView(R.id.iv_journal_pic);
        // The picture view is hidden when the journal has no picture and shown otherwise.
        picView.setVisibility(TextUtils.isEmpty(journal.getPic()) ? View.GONE : View.VISIBLE);
        ImageLoader2.showWithCenterCrop(context, journal.getPic(), picView);
        holder.getTextView(R.id.tv_journal_praise).setText(String.valueOf(journal.getPraise_num()));
        holder.getTextView(R.id.tv_journal_comment).setText(String.valueOf(journal.getComment_num()));
        // A new listener on each bind captures this row's journal and position, so a recycled row
        // opens the right journal.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", journal.getId());
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
    }

    /**
     * A journal praised or unpraised on its detail page (type 2) turns and counts here too.
     */
    public void onEventMainThread(IdTypeInfo info) {
        // Events of any other type are ignored, as are events that arrive before data is set.
        if (!handleEventBus || info.type != 2 || datas == null) {
            return;
        }
        for (Journal journal : datas) {
            if (journal.getId().equals(info.id)) {
                // The event carries no praise state, so the current flag is flipped and the count
                // moves one step with it: unpraised with 10 praises becomes praised with 11.
                journal.setIs_praise(!journal.is_praise());
                journal.setPraise_num(journal.getPraise_num() + (journal.is_praise() ? 1 : -1));
                notifyDataSetChanged();
                // Stops at the first journal with a matching id.
                break;
            }
        }
    }
}
