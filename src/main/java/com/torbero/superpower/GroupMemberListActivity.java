/*
 * Shows one group's members, fetched from the server with the owner first, and lets the user
 * toggle members in or out of a chosen list. When the screen is opened for selection, a commit
 * button returns that list to the caller. The chosen list comes from the intent, or from saved
 * state after recreation, and is saved again on every recreation. MemberAdapter shares that list
 * with the activity: its setData marks each fetched member as chosen when the member's id matches
 * an entry. A row tap updates the member's flag and the chosen list and shows or hides that row's
 * overlay directly, while an avatar tap opens that user's profile.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.EditMagazineMember;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.UnScrollableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.loopj.android.http.RequestParams;
import unnamed.ApiUrls;
import unnamed.ActivityLauncher;
import unnamed.ImageLoader;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class GroupMemberListActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private Activity activity;
    private MemberAdapter adapter;
    private UnScrollableListView memberListView;
    /**
     * List built from the response, with the owner at index 0 and then each non-empty member
     * entry; once setData is called it is also the adapter's backing list.
     */
    private ArrayList<EditMagazineMember> members;
    /**
     * Not null after onCreate. Entries are matched to fetched members by id, not by reference, so
     * entries passed in through the intent still count against a freshly parsed list.
     */
    private ArrayList<EditMagazineMember> chosenMembers;//选好的成员
    private TextView commitButton;
    /**
     * The commit button reports this value rather than RESULT_OK, so a caller has to compare the
     * result code against it.
     */
    private int resultCode = 15;
    /**
     * When true the commit button is shown; otherwise toggling still works but nothing is
     * returned.
     */
    private boolean fromSelectMember = false;
    /**
     * An empty or null id leaves the group parameter out of the request.
     */
    private String groupId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        activity = this;
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);

        // A fresh launch reads the three values from the intent; after recreation the bundle
        // written by onSaveInstanceState holds the same keys.
        if (savedInstanceState == null) {
            groupId = getIntent().getStringExtra("group_id");
            fromSelectMember = getIntent().getBooleanExtra("is_from_select_memb", false);
            chosenMembers = (ArrayList<EditMagazineMember>) getIntent().getSerializableExtra("member_list");
        } else {
            groupId = savedInstanceState.getString("group_id");
            fromSelectMember = savedInstanceState.getBoolean("is_from_select_memb", false);
            chosenMembers = (ArrayList<EditMagazineMember>) savedInstanceState.getSerializable("member_list");
        }
        // Null or empty becomes a fresh list, so the click handler and setData can add to it and
        // iterate it without null checks.
        if (chosenMembers == null || chosenMembers.size() == 0) {
            chosenMembers = new ArrayList<>();
        }
        // The views, and so the adapter, must exist before the request, because the response
        // handler calls adapter.setData.
        initViews();
        requestMembers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the chosen list including toggles made here, so recreation restores the current
        // selection rather than the caller's original list.
        outState.putSerializable("member_list", chosenMembers);
        outState.putString("group_id", groupId);
        outState.putBoolean("is_from_select_memb", fromSelectMember);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        commitButton = (TextView) findViewById(R.id.member_commit);
        memberListView = (UnScrollableListView) findViewById(R.id.member_gridView);
        adapter = new MemberAdapter(activity);
        memberListView.setAdapter(adapter);
        members = new ArrayList<>();
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != adapter) {
                    List<EditMagazineMember> list = adapter.getData();
                    // Bounds guard: taps are ignored until setData has given the adapter a
                    // non-empty list.
                    if (list != null && list.size() != 0 && position >= 0 && position < list.size()) {
                        EditMagazineMember img = list.get(position);
                        // The signed-in user's own row cannot be toggled; a toast is shown and
                        // nothing changes. The match is by id, so this also covers the owner row
                        // when the signed-in user is the owner.
                        if(SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getuId().equals(img.getId())){
                            ToastUtils.showShortToast(activity, "编辑人权限不可删除！！！");
                            return;
                        }
                        // The flag is flipped on the adapter's own item, so later getView calls
                        // draw the same state.
                        img.setIs_choosed(!img.isIs_choosed());

                        if (img.isIs_choosed()) {
                            // The overlay is set on the tapped view directly because
                            // notifyDataSetChanged is not called here.
                            chosenMembers.add(img);
                            view.findViewById(R.id.layout_select).setVisibility(View.VISIBLE);
                        } else {
                            // Removal matches by id because intent entries are different objects
                            // from fetched ones. The break right after remove stops the loop
                            // before the modified list is iterated again, which would throw
                            // ConcurrentModificationException.
                            for (EditMagazineMember item_choosed : chosenMembers) {
                                if (img.getId().equals(item_choosed.getId())) {
                                    chosenMembers.remove(item_choosed);
                                    break;
                                }
                            }
                            view.findViewById(R.id.layout_select).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        if (fromSelectMember) {
            commitButton.setVisibility(View.VISIBLE);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // setResult keeps a reference to this intent, so the extra added on the next line
                // still reaches the caller.
                setResult(resultCode, data);
                data.putExtra("member_list", chosenMembers);
                finish();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        memberListView.setFocusable(false);
    }

    /**
     * Fetches the group's members with a signed GET and fills the adapter. With no data connection
     * it shows a toast and sends nothing.
     */
    private void requestMembers() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null)
                ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
            return;
        }

        loadingDialog.show();
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.GROUP_MEMBERS;
        RequestParams params = new RequestParams();
        if (groupId != null && !"".equals(groupId)) {
            temp_url += "&group=" + UrlUtils.encodeParams(groupId);
        }
        temp_url += UrlUtils.getSensorData(activity);
        try {
            // The sign is computed over the whole URL built so far, so every other parameter has
            // to be appended before this step.
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException exception) {
            loadingDialog.dismiss();
            exception.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    // A null or empty body only hides the dialog.
                    if (arg0 != null && !"".equals(arg0)) {
                        JSONObject json = new JSONObject(arg0);
                        // A flag of 1 means success. Any other value closes this screen and shows
                        // the server's msg text.
                        if (1 == json.optInt("flag")) {
                            // The owner is added before the members array is read, so it always
                            // sits at position 0.
                            JSONObject obj_owner = json.optJSONObject("owner");
                            EditMagazineMember owner_member = new EditMagazineMember();
                            owner_member.setId(obj_owner.optString("id"));
                            owner_member.setUsername(obj_owner.optString("username"));
                            owner_member.setHead_icon(obj_owner.optString("head_pic"));
                            owner_member.setAlias_name(obj_owner.optString("alias_name"));
                            owner_member.setHx_username(obj_owner.optString("hx_username"));
                            owner_member.setSuperscript(obj_owner.optString("superscript"));
                            members.add(owner_member);

                            JSONArray arr_members = json.optJSONArray("members");
                            if (arr_members != null && arr_members.length() > 0) {
                                for (int i = 0; i < arr_members.length(); i++) {
                                    JSONObject obj_member = arr_members.optJSONObject(i);
                                    // Null or empty entries are skipped, so there can be fewer
                                    // rows than array entries; for example, an array of 3 with one
                                    // empty object gives the owner plus 2 rows.
                                    if (obj_member == null || obj_member.length() <= 0) {
                                        continue;
                                    }
                                    EditMagazineMember member = new EditMagazineMember();
                                    member.setId(obj_member.optString("id"));
                                    member.setUsername(obj_member.optString("username"));
                                    member.setHead_icon(obj_member.optString("head_pic"));
                                    member.setAlias_name(obj_member.optString("alias_name"));
                                    member.setHx_username(obj_member.optString("hx_username"));
                                    member.setSuperscript(obj_member.optString("superscript"));
                                    members.add(member);
                                }
                            }
                            // setData re-derives each member's chosen flag from chosenMembers; for
                            // example, an intent list holding id 7 marks the fetched member with
                            // id 7 as chosen.
                            adapter.setData(members);
                            loadingDialog.dismiss();
                        } else {
                            activity.finish();
                            ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                    } else {
                        loadingDialog.dismiss();
                    }
                } catch (JSONException exception) {
                    loadingDialog.dismiss();
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Reads the activity's chosenMembers and activity fields directly, so it works only as an
     * inner class of this activity.
     */
    class MemberAdapter extends BaseAdapter {
        private ArrayList<EditMagazineMember> data;
        private LayoutInflater inflater;
        private ArrayList<EditMagazineMember> selectedMembers;
        /**
         * Holder of the row currently being bound; it is reassigned on each getView call.
         */
        private ViewHolder holder;

        public MemberAdapter(Activity context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list by reference, so flag changes the click listener makes to its items
         * show up in later getView calls.
         */
        public void setData(ArrayList<EditMagazineMember> list) {
            data = list;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    EditMagazineMember item = list.get(i);
                    // Every flag is cleared first so that only ids present in chosenMembers end up
                    // chosen. The lookup is a linear scan, costing rows times chosen entries.
                    item.setIs_choosed(false);
                    if (chosenMembers != null && chosenMembers.size() > 0) {
                        for (EditMagazineMember item_choosed : chosenMembers) {
                            if (item.getId().equals(item_choosed.getId())) {
                                item.setIs_choosed(true);
                                break;
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        public List<EditMagazineMember> getData() {
            return data;
        }

        @Override
        public int getCount() {
            // Zero rows until setData is called.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay stable across setData calls.
            return position;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            final EditMagazineMember member = data.get(position);
            // Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated and
            // tagged once.
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = inflater.inflate(R.layout.groupmember_list_item, null);
                holder.selectLayout = arg1.findViewById(R.id.layout_select);
                holder.iconView = (PublicIconView) arg1.findViewById(R.id.user_icon);
                holder.nameView = (TextView) arg1.findViewById(R.id.user_name);
                holder.nicknameView = (TextView) arg1.findViewById(R.id.member_nickname);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            ImageLoader.showWithCenterCrop(activity, member.getHead_icon(), holder.iconView.getIconView());
            ImageLoader.showWithNoPlaceHolder(activity, member.getSuperscript(), holder.iconView.getSubscriptView());
            // A new listener is set on every bind so that the captured member matches this
            // position after a row is recycled.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.showShortToast(activity, R.string.no_network);
                    } else {
                        if (member != null) {
                            Intent intent = new Intent();
                            // Builds a CurrentUser from the row's member and passes it to
                            // PersonalActivity under user_flag. The same icon URL fills both the
                            // small and the large picture.
                            CurrentUser user = new CurrentUser();
                            user.setUsername(member.getUsername());
                            user.setuId(member.getId());
                            user.setHead_pic(member.getHead_icon());
                            user.setHead_pic_large(member.getHead_icon());
                            user.setSupercript(member.getSuperscript());
                            user.setHx_username(member.getHx_username());
                            intent.putExtra("user_flag", user);
                            ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, (PublicIconView) v);
                        }
                    }
                }
            });
            holder.nameView.setText(member.getUsername());
            // A missing or empty alias falls back to a fixed label.
            if (member.getAlias_name() != null && !"".equals(member.getAlias_name())) {
                holder.nicknameView.setText(member.getAlias_name());
            } else {
                holder.nicknameView.setText("成员");
            }
            // Overlay visibility follows the item's flag on each bind, so a recycled row never
            // shows a stale selection.
            if (member.isIs_choosed()) {
                holder.selectLayout.setVisibility(View.VISIBLE);
            } else {
                holder.selectLayout.setVisibility(View.GONE);
            }
            return arg1;
        }

        class ViewHolder {
            private View selectLayout;
            private PublicIconView iconView;
            private TextView nameView;
            private TextView nicknameView;
        }
    }
}
