/*
 * Lists a group's members and transfers the group's leadership to a chosen member after a confirm
 * dialog. onCreate builds the list and loading dialog first, then reads the group id and name from
 * the intent or saved state and requests members, so the dialog already exists when the request
 * shows it. Parsed members go to GroupMemberSelectAdapter. showTipDialog is the public entry point
 * for a picked user: confirming it posts the transfer, and success sets RESULT_OK and closes the
 * screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.loopj.android.http.RequestParams;
import unnamed.CommentItemAnimator;
import unnamed.GroupMemberSelectAdapter;
import unnamed.ApiUrls;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 群成员单项选择用
 */
public class GroupMemberListSingleSelectionActivity extends BaseActivity {

    private Activity activity;

    private RecyclerView recyclerView;
    private GroupMemberSelectAdapter memberAdapter;

    private LoadingDialog loadingDialog;
    /**
     * Created in readIntentExtras; parseMembers appends to it rather than replacing it, and the
     * whole list is what the adapter receives.
     */
    private List<CurrentUser> members;

    private String groupId;
    /**
     * Quoted in the confirm text and saved with the group id across recreation.
     */
    private String groupName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list_single_selection);

        activity = this;

        // Must run before readIntentExtras, which calls requestMembers and so needs loadingDialog
        // and memberAdapter already set.
        initRecyclerView();
        readIntentExtras(savedInstanceState);
        initBackButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", groupId);
        outState.putString("group_name", groupName);

        super.onSaveInstanceState(outState);
    }

    private void initBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Asks for confirmation, quoting the user's name and groupName; only the confirm button starts
     * transferOwner.
     */
    public void showTipDialog(final CurrentUser currentUser) {
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTip("你确认指定#"+ currentUser.getUsername() + "#成为 " +
                groupName + " 的新社长了吗?");

        dialog.setCancelBtnText("取消");
        dialog.setConfrimBtnText("确定");

        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                transferOwner(currentUser);
            }
        });

        dialog.show();
    }

    /**
     * Posts a signed request naming the signed-in user (access key and Luid) and the target uid.
     * With no connection it shows a toast; with no signed-in user it returns silently.
     */
    private void transferOwner(CurrentUser currentUser) {
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        if (SuperPowerApplication.currentUser == null) {
            return;
        }
        try {
            loadingDialog.show();

            AsyncHttpClient httpClient = new AsyncHttpClient();

            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.TRANSFER_GROUP_LEADER);
            sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            sb.append("&uid=").append(UrlUtils.encodeParams(currentUser.getuId()));

            // The sign covers the URL with all three parameters, so it must be computed after they
            // are appended and before the sign itself is added.
            String sign = UrlUtils.processEncodeUrl(sb.toString());

            sb.append("&sign=").append(UrlUtils.encodeParams(sign));

            httpClient.post(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // On flag 1 the caller gets RESULT_OK and the screen closes. The
                            // server's msg is shown as a toast whether the transfer succeeded or
                            // not.
                            if (1 == resultJson.optInt("flag")) {
                                setResult(RESULT_OK);
                                finish();
                            }
                            ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(activity, "转让结果未知，请刷新后查看");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved state takes precedence over the intent after recreation.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            groupId = getIntent().getStringExtra("group_id");
            groupName = getIntent().getStringExtra("group_name");
        } else {
            groupId = savedInstanceState.getString("group_id");
            groupName = savedInstanceState.getString("group_name");
        }
        if (members == null) {
            members = new ArrayList<>();
        }
        requestMembers();
    }

    private void initRecyclerView() {
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.list_rec);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new CommentItemAnimator());
        recyclerView.setHasFixedSize(true);

        memberAdapter = new GroupMemberSelectAdapter(this);
        recyclerView.setAdapter(memberAdapter);
    }

    /**
     * Fetches members with a signed GET. With no connection it shows a toast; with an empty group
     * id it does nothing.
     */
    private void requestMembers() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        loadingDialog.show();

        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.GROUP_MEMBERS;
        RequestParams params = new RequestParams();
        try {
            // The sign is computed over the URL after the sensor data and group have been
            // appended.
            temp_url += UrlUtils.getSensorData(activity);
            temp_url += "&group=" + UrlUtils.encodeParams(groupId);
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException exception) {
            loadingDialog.show();
            exception.printStackTrace();
        }

        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();

                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Only flag 1 is parsed. Other flags, an empty body or malformed JSON
                        // leave the list unchanged, with no message.
                        if (1 == json.optInt("flag")) {
                            parseMembers(json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 解析成员列表
     * @param json
     */
    protected void parseMembers(JSONObject json) {

        // Builds one CurrentUser per non-empty entry into a local list, then appends it to the
        // field. No owner object is read here, unlike the multi-select screen.
        JSONArray arr_members = json.optJSONArray("members");

        ArrayList<CurrentUser> members = new ArrayList<>();

        if (arr_members != null && arr_members.length() > 0) {
            JSONObject obj_member;
            for (int i = 0; i < arr_members.length(); i++) {
                obj_member = arr_members.optJSONObject(i);

                if (obj_member == null || obj_member.length() <= 0) {
                    continue;
                }

                CurrentUser member = new CurrentUser();
                member.setuId(obj_member.optString("id"));
                member.setUsername(obj_member.optString("username"));
                member.setHead_pic(obj_member.optString("head_pic"));
                member.setAlias_name(obj_member.optString("alias_name"));
                member.setHx_username(obj_member.optString("hx_username"));
                member.setSupercript(obj_member.optString("superscript"));

                // alias_name_arr is optional; its strings are copied in order, and the list is set
                // on the member only when it is non-empty.
                JSONArray arr = obj_member.optJSONArray("alias_name_arr");
                if (arr != null && arr.length() > 0) {
                    List<String> aliasName_list = new ArrayList<>();
                    for (int j = 0; j < arr.length(); j++) {
                        aliasName_list.add(arr.optString(j));
                    }
                    member.setAliasName_list(aliasName_list);
                }

                members.add(member);
            }

            // Runs only when the array has entries, so an empty or absent array leaves the adapter
            // as it was.
            this.members.addAll(members);

            memberAdapter.setDatas(this.members, false);
            memberAdapter.setLoading(false);
        }
    }
}
