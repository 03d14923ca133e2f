/*
 * Shows a group's members for removal: each row has an avatar, a name and a role label, and each
 * non-owner row also has a delete button. The delete button's tag holds the row position. Tapping
 * it opens a confirmation dialog, and confirming calls deleteMember, which sends a signed GET
 * request. On a flag of 1, deleteMember removes the member locally, refreshes the list and posts
 * an event carrying the position. Tapping the row itself copies the Member into a CurrentUser and
 * passes it to the DeleteChatItemClickListener.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Member;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.DeleteGroupChatMember;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupChatMemberAdapter extends BaseAdapter {
    private List<Member> members;

    private DeleteGroupChatMember activity;

    private LayoutInflater inflater;

    /**
     * A single holder field reused by every getView call; it refers to the current row only during
     * that call.
     */
    private MemberViewHolder holder;

    /**
     * Group id, added to the delete request only when it is non-empty.
     */
    private String groupId;

    /**
     * Created once in the constructor and shown or dismissed around each delete request.
     */
    private LoadingDialog loadingDialog;

    public DeleteGroupChatMemberAdapter(DeleteGroupChatMember mActivity, String id) {
        this.activity = mActivity;
        groupId = id;
        inflater = LayoutInflater.from(activity);
        loadingDialog = new LoadingDialog(activity);
    }

    public void setData(List<Member> member_list) {
        this.members = member_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows appear before setData is called.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Member user = members.get(position);

        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = inflater.inflate(R.layout.item_delete_groupchat_member, null);
            holder.iconView = (PublicIconView) convertView.findViewById(R.id.user_icon);
            holder.aliasView = (TextView) convertView.findViewById(R.id.tv_alias_name);
            holder.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // The owner row hides the delete button and gets the owner frame. Both branches set both
        // properties, so a reused row never keeps the other role's look.
        if (user.isIs_owner()) {
            holder.deleteView.setVisibility(View.GONE);
            holder.aliasView.setBackgroundResource(R.drawable.group_owner_kuang);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.aliasView.setBackgroundResource(R.drawable.group_member_kuang);
        }
        // A null or empty alias falls back to a fixed owner label or member label.
        if (TextUtils.isEmpty(user.getAlias_name())) {
            if (user.isIs_owner()) {
                holder.aliasView.setText("社长");
            } else {
                holder.aliasView.setText("成员");
            }
        } else {
            holder.aliasView.setText(user.getAlias_name());
        }
        holder.usernameView.setText(user.getUsername());


        ImageLoader2.showWithGifAsBitmap(activity, user.getHead_pic(), holder.iconView.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, user.getSuperscript(), holder.iconView.getSubscriptView());
        // The delete button's tag is the position, read back by deleteButtonListener. The row
        // itself carries the member and its icon under tag_first and tag_second, for
        // itemClickListener.
        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(deleteButtonListener);
        convertView.setTag(R.id.tag_first, user);
        convertView.setTag(R.id.tag_second, holder.iconView);

        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }

    static final class MemberViewHolder {
        private PublicIconView iconView;
        private TextView aliasView;
        private TextView usernameView;
        private ImageView deleteView;
    }

    private DeleteChatItemClickListener deleteClickListener;

    /**
     * 点击事件
     */
    View.OnClickListener deleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int postion = (Integer) v.getTag();
            showTipDialog(postion);
        }
    };
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Member member = (Member) v.getTag(R.id.tag_first);
            View fromView = (View) v.getTag(R.id.tag_second);
            // Only six fields are copied into the new CurrentUser, and the member's id becomes its
            // uId.
            if (deleteClickListener != null && member != null) {
                CurrentUser user = new CurrentUser();
                user.setHead_pic_large(member.getHead_pic_big());
                user.setHead_pic(member.getHead_pic());
                user.setUsername(member.getUsername());
                user.setuId(member.getId());
                user.setSupercript(member.getSuperscript());
                user.setHx_username(member.getHx_username());
                deleteClickListener.onDeleteChatItemClick(user, fromView);
            }
        }
    };

    public void setOnDeleteChatItemClickListener(DeleteChatItemClickListener mOnDeleteChatItemClickListener) {

        this.deleteClickListener = mOnDeleteChatItemClickListener;
    }

    //接口的点击事件
    public interface DeleteChatItemClickListener {
        void onDeleteChatItemClick(CurrentUser currentUser, View fromview);
    }

    /**
     * The confirm callback keeps the position that was passed when the dialog was built.
     */
    public void showTipDialog(final int positon) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("你确认指定删除该成员?");
        dialog.setCancelBtnText("取消");
        dialog.setConfrimBtnText("确定");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                deleteMember(positon);
            }
        });
        dialog.show();
    }

    private void deleteMember(final int position) {
        // An empty list, no signed-in user (a toast asks the user to log in again) or no data
        // connection (also a toast) each return before any request is sent.
        if (members == null || members.size() == 0) {
            return;
        }
        if (SuperPowerApplication.currentUser == null) {
            ToastUtils.showShortToast(activity, "请重新登录！");
            return;
        }
        //开始删除成员
        final Member user = members.get(position);
        if (user != null) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, "无法连接到网络！");
                return;
            }
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            // Parameters are appended in order: the member id as uid, the signed-in user's id as
            // Luid, the sensor data, then the optional group id. Last comes the sign, computed
            // from the URL as built so far, so it reflects every parameter before it.
            String temp_url = ApiUrls.DELETE_GROUP_MEMBER_URL;
            temp_url += "&uid=" + UrlUtils.encodeParams(user.getId());
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            temp_url += UrlUtils.getSensorData(activity);
            if (!TextUtils.isEmpty(groupId)) {
                temp_url += "&id=" + UrlUtils.encodeParams(groupId);
            }
            try {
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Each exit path below dismisses the loading dialog: an empty body, a parsed
                    // reply, a JSON error and a failure.
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    JSONObject json;
                    try {
                        if (TextUtils.isEmpty(arg0)) {
                            loadingDialog.dismiss();
                            return;
                        } else {
                            json = new JSONObject(arg0);
                            // Only a flag of 1 counts as success. The member at the captured
                            // position is then removed, setData notifies the list again, and a
                            // ViewTag with code 126 and the position is posted on the EventBus.
                            if (1 == json.optInt("flag")) {
                                members.remove(position);
                                setData(members);
                                EventBus.getDefault().post(new ViewTag(126, position));
                            }
                            loadingDialog.dismiss();
                            // The server's msg is shown whether or not the deletion succeeded.
                            ToastUtils.showShortToast(activity, json.optString("msg"));
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    loadingDialog.dismiss();
                }
            });

        }

    }
}
