/*
 * Binds Journal rows for a ListView. A tap opens ContentOrJournalDetailActivity with the type, id
 * and row position, and binding the last row with hasNext set asks FooterVisibleListener for the
 * next page. The pin view asks ContentActions to unpin, and on flag 1 clears is_top and tells the
 * CancelTopListener. Through EventBus the adapter can follow praise changes made elsewhere: the
 * owner must pair registerEvenBus with unregisterEvenBus, and onEventMainThread acts only when the
 * adapter was built with handleEventBus true.
 */
package com.torbero.sp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.R;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.ContentActions;
import unnamed.EmptyApiCallback;
import unnamed.IdTypeInfo;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;

/**
 * The journals of a group page as a ListView: author, time, text, first picture and counts; a tap
 * opens the journal. A pinned journal the user may set offers to unpin it. Binding the last row
 * while more pages exist asks the screen for the next one.
 */
public class JournalAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Even while registered, events are ignored unless this is true; the one-argument constructor
     * passes false.
     */
    private final boolean handleEventBus;
    /**
     * Kept by reference from setDatas; null means no rows.
     */
    private List<Journal> journals;
    private boolean hasNext;
    private FooterVisibleListener footerListener;
    private CancelTopListener cancelTopListener;

    public JournalAdapter(Activity activity) {
        this(activity, false);
    }

    public JournalAdapter(Activity activity, boolean handleEventBus) {
        this.activity = activity;
        this.handleEventBus = handleEventBus;
    }

    public void setDatas(List<Journal> journals, boolean hasNext) {
        this.journals = journals;
        this.hasNext = hasNext;
        notifyDataSetChanged();
    }

    public void setFooterVisibleListener(FooterVisibleListener listener) {
        this.footerListener = listener;
    }

    public void setCancelTopListener(CancelTopListener listener) {
        this.cancelTopListener = listener;
    }

    /**
     * While registered, EventBus delivers IdTypeInfo events to onEventMainThread on the main
     * thread. The owner must unregister, or the bus keeps holding this adapter and its activity.
     */
    public void registerEvenBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEvenBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return journals == null ? 0 : journals.size();
    }

    @Override
    public Journal getItem(int position) {
        return journals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_journal_feed, parent, false);
        }
        final Journal journal = journals.get(position);
        SimpleUser user = journal.getSimpleUser();
        if (user != null) {
            ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), (ImageView) convertView.findViewById(R.id.iv_journal_user));
            ((TextView) convertView.findViewById(R.id.tv_journal_user)).setText(user.getUsername());
        }
        ((TextView) convertView.findViewById(R.id.tv_journal_time)).setText(journal.getCreate_time());
        ((TextView) convertView.findViewById(R.id.tv_journal_content)).setText(journal.getContent());
        ImageView picView = (ImageView) convertView.findViewById(R.id.iv_journal_pic);
        // Hidden for a journal without a picture; set on every bind so a recycled row doesn't keep
        // the last one's visibility.
        picView.setVisibility(TextUtils.isEmpty(journal.getPic()) ? View.GONE : View.VISIBLE);
        ImageLoader2.showWithCenterCrop(activity, journal.getPic(), picView);
        ((TextView) convertView.findViewById(R.id.tv_journal_praise)).setText(String.valueOf(journal.getPraise_num()));
        ((TextView) convertView.findViewById(R.id.tv_journal_comment)).setText(String.valueOf(journal.getComment_num()));
        View topView = convertView.findViewById(R.id.tv_journal_top);
        // Shown only for a pinned journal the user may pin; otherwise it is GONE, so the listener
        // below can't be tapped.
        topView.setVisibility(journal.is_top() && journal.isCan_set_top() ? View.VISIBLE : View.GONE);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTop(journal);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ContentOrJournalDetailActivity.class);
                intent.putExtra("type", ContentOrJournal.JOURNAL);
                intent.putExtra("id", journal.getId());
                // position is this row's index in the list at the time of binding.
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });
        // With 10 journals and hasNext true, binding position 9 asks for more, and again whenever
        // that row is bound anew.
        if (hasNext && position == getCount() - 1 && footerListener != null) {
            footerListener.onFooterVisible();
        }
        return convertView;
    }

    private void cancelTop(final Journal journal) {
        // Wraps the journal in a ContentOrJournal so the shared setTopOrNot action can take it.
        ContentOrJournal item = new ContentOrJournal();
        item.type = ContentOrJournal.JOURNAL;
        item.id = journal.getId();
        item.journal = journal;
        new ContentActions(activity).setTopOrNot(item, new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // Only flag 1 changes local state, while msg is toasted whatever the flag. There
                // is no notifyDataSetChanged here, so the row's pin view hides on its next bind.
                if (1 == flag) {
                    journal.setIs_top(false);
                    if (cancelTopListener != null) {
                        cancelTopListener.onCancelTop();
                    }
                }
                ToastUtils.showShortToast(activity, msg);
            }
        });
    }

    /**
     * A journal praised or unpraised on its detail page turns and counts here too.
     */
    public void onEventMainThread(IdTypeInfo info) {
        // Ignores events about content, events while handleEventBus is false, and events that come
        // before setDatas.
        if (!handleEventBus || info.type != ContentOrJournal.JOURNAL || journals == null) {
            return;
        }
        for (Journal journal : journals) {
            if (journal.getId().equals(info.id)) {
                // The event carries no new state, so the praise flips: not praised with 5 praises
                // becomes praised with 6, and a second event brings it back to 5.
                journal.setIs_praise(!journal.is_praise());
                journal.setPraise_num(journal.getPraise_num() + (journal.is_praise() ? 1 : -1));
                notifyDataSetChanged();
                // Stops at the first journal with this id.
                break;
            }
        }
    }

    public interface FooterVisibleListener {
        void onFooterVisible();
    }

    public interface CancelTopListener {
        void onCancelTop();
    }
}
