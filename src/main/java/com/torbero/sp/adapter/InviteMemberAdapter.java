/*
 * Lists Member rows from its own copy of the data, with a checkbox per row when showState is set.
 * The picked state lives on each Member through isSelect and setSelect. A tap that toggles it is
 * therefore seen by anyone holding the same Member objects, and changeState clears it by id from
 * outside.
 */
package com.torbero.sp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.Member;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader2;

/**
 * Members to invite: avatar and name, and with showState a mark on the ones picked. A tap is
 * handed to the OnInviteMemberClickListener.
 */
public class InviteMemberAdapter extends BaseAdapter {
    private final Activity activity;
    private final boolean showState;
    /**
     * The list is owned here: setData replaces its contents, so later edits to the caller's list
     * don't show, though the Member objects are shared.
     */
    private final List<Member> members = new ArrayList<Member>();
    private OnInviteMemberClickListener listener;

    public InviteMemberAdapter(Activity activity, boolean showState) {
        this.activity = activity;
        this.showState = showState;
    }

    public void setData(List<Member> list) {
        members.clear();
        // list must not be null, because addAll reads it.
        members.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * The member with this id was dropped from the picks elsewhere.
     */
    public void changeState(String id) {
        // No break, so every member with this id is cleared; each member's id must be non-null, as
        // equals is called on it.
        for (Member member : members) {
            if (member.getId().equals(id)) {
                member.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnInviteMemberClickListener(OnInviteMemberClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Member getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_invite_member, parent, false);
        }
        final Member member = members.get(position);
        ImageLoader2.showWithCenterCrop(activity, member.getHead_pic(), (ImageView) convertView.findViewById(R.id.iv_member_icon));
        ((TextView) convertView.findViewById(R.id.tv_member_name)).setText(member.getUsername());
        CheckBox stateView = (CheckBox) convertView.findViewById(R.id.cb_member_state);
        stateView.setVisibility(showState ? View.VISIBLE : View.GONE);
        // Set even when the checkbox is hidden, so a recycled row never carries another member's
        // mark.
        stateView.setChecked(member.isSelect());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showState) {
                    // Toggled before the listener runs, so onMemberClick sees the new state;
                    // notifyDataSetChanged redraws the checkbox.
                    member.setSelect(!member.isSelect());
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onMemberClick(member);
                }
            }
        });
        return convertView;
    }

    public interface OnInviteMemberClickListener {
        void onMemberClick(Member m);
    }
}
