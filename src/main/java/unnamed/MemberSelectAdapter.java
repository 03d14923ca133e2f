/*
 * Lists discussion members under group titles, with an optional selection mark on each member row.
 * Each Member's type picks its row: types 0 and 1 are member rows and type 2 is a title. Tapping a
 * member row toggles its selection through changeState, which redraws the list, and then tells the
 * registered OnMemberClickListener. Tapping the avatar instead opens that member's personal page.
 * setData and clear replace or empty the list and refresh.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Member;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.List;

public class MemberSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Member> members;
    /**
     * Fixed at construction. It decides both whether the select mark is shown and whether its
     * on/off background is drawn.
     */
    private boolean showSelect;
    private OnMemberClickListener listener;

    public MemberSelectAdapter(Context context, boolean mShowSelectView) {
        inflater = LayoutInflater.from(context);
        showSelect = mShowSelectView;
    }

    public void setData(List<Member> list) {
        this.members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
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
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 to this count minus 1, so
        // member types must stay below 100.
        return 100;
    }

    @Override
    public int getItemViewType(int position) {
        return members.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int viewType = getItemViewType(position);
        // A fresh row is inflated for its view type. The select mark's visibility is set only
        // here, which still holds for recycled rows because showSelect never changes.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                case 1:
                    convertView = View.inflate(parent.getContext(), R.layout.item_select_discussion_member_list, null);
                    convertView.findViewById(R.id.v_select).setVisibility(showSelect ? View.VISIBLE : View.GONE);
                    break;
                case 2:	// 分组标题
                    convertView = View.inflate(parent.getContext(), R.layout.item_select_discussion_member_title, null);
                    break;
            }

        }
        final Member inviteMemebr = members.get(position);
        switch (viewType) {
            case 0:
            case 1:
                // The holder is looked up from the row itself, so recycled rows of the same type
                // reuse their child views.
                final ViewHolder holder = ViewHolder.getViewHolder(convertView);
                final View selectView = holder.getView(R.id.v_select);
                if (showSelect) {
                    setSelectBackground(inviteMemebr.isSelect(), selectView);
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String id = inviteMemebr.getId();
                        // Every matching entry is toggled first, so the listener sees the member's
                        // new isSelect value.
                        changeState(id);
                        if (listener != null) {
                            listener.onMemberClick(inviteMemebr);
                        }
                    }
                });
                final PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.dataConnected(parent.getContext())) {
                            ToastUtils.showShortToast(parent.getContext(), R.string.no_network);
                        } else {
                        	Intent intent = new Intent();
    				        // PersonalActivity gets a CurrentUser built from the member's id, chat
    				        // username, pictures and superscript, because a Member carries no
    				        // CurrentUser of its own.
    				        CurrentUser user = new CurrentUser();
    				        user.setuId(inviteMemebr.getId());
    				        user.setHx_username(inviteMemebr.getHx_username());
    				        user.setHead_pic_large(inviteMemebr.getHead_pic_big());
    				        user.setHead_pic(inviteMemebr.getHead_pic());
    				        user.setSupercript(inviteMemebr.getSuperscript());
    				        intent.putExtra("user_flag",user);
    				        // The parent's context is cast to Activity for the transition, and the
    				        // tapped avatar is used as the shared view.
    				        ActivityTransitions.launchOtherActivitysWithData((Activity)parent.getContext(), PersonalActivity.class,intent ,v);
                        }
                    }
                });
                ImageLoader2.showWithCenterCrop(parent.getContext(), inviteMemebr.getHead_pic(), icon.getIconView());
                ImageLoader2.showWithNoPlaceHolder(parent.getContext(), inviteMemebr.getSuperscript(),
                        icon.getSubscriptView());
                TextView userName = holder.getTextView(R.id.tv_username);
                userName.setText(inviteMemebr.getUsername());
                break;
            case 2:
                // Title rows cast the whole row to TextView, so the title layout's root must be a
                // TextView.
                TextView title = (TextView) convertView;
                title.setText(inviteMemebr.getTitle());
                break;
        }
        return convertView;
    }

    private void setSelectBackground(boolean isSelect, View selectView) {
        if (isSelect) {
            selectView.setBackgroundResource(R.drawable.public_on);
        } else {
            selectView.setBackgroundResource(R.drawable.public_off);
        }
    }

    /**
     * 改变某一项的状态
     *
     * @param id
     */
    public void changeState(String id) {
        // Counts the toggled matches. The check at the top of the loop stops once two have been
        // toggled, so a member listed in two sections flips in both. For example, ids [a, b, a]
        // with id a toggles positions 0 and 2.
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (count > 1) {
                break;
            }
            Member item = getItem(i);
            if (id.equals(item.getId())) {
                // A member already in the discussion cannot be toggled; the method returns at once
                // without refreshing.
                if (item.isIn_discussion()) {
                    return;
                }

                item.setSelect(!item.isSelect());
                count++;
            }
        }
        // Redraws the list so the select marks match the new states.
        notifyDataSetChanged();
    }


    public void setOnInviteMemberClickListener(OnMemberClickListener mOnMemberClickListener) {
        this.listener = mOnMemberClickListener;
    }

    public interface OnMemberClickListener {
        void onMemberClick(Member member);
    }

    /**
     * Empties the list in place, and that list is the same one the caller passed to setData. A
     * null list is left as is.
     */
    public void clear() {
        if (this.members != null) {
            this.members.clear();
            notifyDataSetChanged();
        }
    }
}
