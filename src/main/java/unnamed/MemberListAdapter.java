/*
 * Lists discussion group members with avatar, name and signature, and routes taps: a tap on the
 * avatar opens that member's profile, and a tap elsewhere on the row opens a one-to-one chat. One
 * shared click listener serves both targets. It finds the member through the row index stored
 * under tag_first and branches on the clicked view's id. getView creates or recycles rows and
 * keeps their view references in a holder stored as the view tag.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Member;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.DiscussionGroupDetailActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private List<Member> members;
    private DiscussionGroupDetailActivity activity;
    /**
     * Shared scratch holder that is reassigned on every getView call.
     */
    private MemberViewHolder holder;
    private LayoutInflater inflater;

    public MemberListAdapter(DiscussionGroupDetailActivity mActivity) {
        activity = mActivity;
        inflater = LayoutInflater.from(mActivity);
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
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Member info = members.get(i);
        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_discussion_member_list, null);
            holder.icon = (PublicIconView)convertView.findViewById(R.id.civ_user_icon);
            holder.userName = (TextView)convertView.findViewById(R.id.tv_user_name);
            holder.lastSayDate = (TextView)convertView.findViewById(R.id.tv_last_say_date);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // The index is stored again on every bind because recycled rows and their avatars move to
        // other positions, and the shared listener relies on it.
        convertView.setTag(R.id.tag_first, i);
        convertView.setOnClickListener(itemClickListener);
        holder.icon.setTag(R.id.tag_first, i);
        holder.icon.setOnClickListener(itemClickListener);

        holder.userName.setText(info.getUsername());
        // The second text line shows the member's signature.
        holder.lastSayDate.setText(info.getSignature());
        ImageLoader2.showWithGifAsBitmap(activity, info.getHead_pic(), holder.icon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, info.getSuperscript(), holder.icon.getSubscriptView());
        return convertView;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            // Row and avatar both carry the index under tag_first, so the same lookup serves
            // either click.
            int position = (int) v.getTag(R.id.tag_first);
            if (members == null && members.size() == 0)
                return;
            final Member user = members.get(position);
            if (user != null) {
                switch (v.getId()) {
                    // Opening the profile needs a data connection. A snapshot of the member's
                    // name, avatars, badge, id and chat user name is packed as a CurrentUser
                    // extra, and the tapped avatar is passed to the transition.
                    case R.id.civ_user_icon:
                        if (NetworkUtils.dataConnected(activity)) {
                            CurrentUser tempUser=new CurrentUser();
                            tempUser.setUsername(user.getUsername());
                            tempUser.setHead_pic(user.getHead_pic());
                            tempUser.setuId(user.getId());
                            tempUser.setSupercript(user.getSuperscript());
                            tempUser.setHead_pic_large(user.getHead_pic_big());
                            tempUser.setHx_username(user.getHx_username());
                            intent.putExtra("user_flag", tempUser);
                            ActivityTransitions.launchOtherActivitysWithData(activity,PersonalActivity.class,intent,v);
                        } else {
                            ToastUtils.showShortToast(activity,R.string.no_network);
                        }
                        break;
                    // Any view other than the avatar, in practice the row itself, leads to chat.
                    default:
                        // Without a signed-in user, a toast asks the user to log in again and no
                        // chat opens.
                        if (SuperPowerApplication.currentUser == null) {
                            ToastUtils.makeText(SuperPowerApplication.getInstance(),"请重新登录！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Tapping one's own row shows a toast saying one cannot chat with oneself.
                        if (user.getId().equals(SuperPowerApplication.currentUser.getuId())) {
                            ToastUtils.makeText(SuperPowerApplication.getInstance(),"不能和自己聊天哦！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra("userName", user.getUsername());
                        // The chat peer is identified by the member's chat user name, not by the
                        // member id.
                        intent.putExtra("userId", user.getHx_username());
                        activity.startActivity(intent);
                        break;
                }
            }
        }
    };

    static class MemberViewHolder {
        private PublicIconView icon;
        private TextView userName;
        private TextView lastSayDate;
    }
}
