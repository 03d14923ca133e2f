/*
 * Lists the current user's discussion groups and opens a group chat when one is tapped. loadGroups
 * sends a signed GET with AsyncHttpClient, parses the "list" array into DiscussionGroup objects
 * through parseGroup, and passes them to DiscussionAdapter. When nothing comes back it shows the
 * empty view instead. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and a ViewTag event with tag 139 reloads the list. The groups field holds the last
 * parsed list, and the click handler checks it before navigating.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.DiscussionGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityStackManager;
import unnamed.ApiUrls;
import unnamed.DiscussionAdapter;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * 我的讨论组
 */
public class MyDiscussionGroupActivity extends BaseActivity {
    private Activity activity;
    /**
     * Shown in onStart and dismissed on each outcome path, and again in onFinish.
     */
    private LoadingDialog progressDialog;
    private ListView listView;
    private DiscussionAdapter adapter;
    /**
     * Null until a load returns a non-empty list; the click handler ignores taps while it is null
     * or empty.
     */
    private List<DiscussionGroup> groups;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydiscussion);
        activity = this;
        progressDialog = new LoadingDialog(activity);
        // Registration lets onEventMainThread receive ViewTag events on the main thread; it is
        // paired with the unregister call in onDestroy.
        EventBus.getDefault().register(activity);
        initViews();
        setItemClickListener();
        loadGroups();
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                if (null == groups || groups.size() == 0) {
                    return;
                }

                if (null == adapter) {
                    return;
                }

                // The row id is cast to int and used as the adapter position.
                DiscussionGroup info = (DiscussionGroup) parent.getAdapter().getItem((int) id);
                if (null == info) {
                    return;
                }

                Intent intent = new Intent(activity, ChatActivity.class);
                // ChatActivity receives chatType 2 and the group's hx_id as groupId.
                intent.putExtra("chatType", 2);
                intent.putExtra("groupId",info.getHx_id());
                startActivity(intent);
                try {
					// After the chat opens, SelectDiscussionMemberActivity is closed through the
					// activity stack manager. The class is looked up by name, and a failed lookup
					// is only logged.
					ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.SelectDiscussionMemberActivity"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
                
            }
        });
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.no_chat_group);
        listView = (ListView) findViewById(R.id.list);
        adapter = new DiscussionAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void loadGroups() {
        // Without a logged-in user or a network connection no request is made, and the list keeps
        // its current content.
        if (SuperPowerApplication.currentUser == null) {
            ToastUtils.showShortToast(activity,"请重新登录！");
            return;
        }
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity,"无法连接到网络！");
            return;
        }
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.MY_DISCUSSION_GROUPS;
        // The user id is URL-encoded before it is appended, as the signature is below.
        temp_url += ("&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        temp_url += UrlUtils.getSensorData(activity);
        try {
            // The signature covers the URL as built so far and is appended last; if encoding
            // fails, the request is sent without it.
            temp_url += ("&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    // An empty body is treated as having no groups.
                    if (TextUtils.isEmpty(arg0)) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    } else {
                        JSONObject json = new JSONObject(arg0);
                        if (1 == json.optInt("flag")) {
                            JSONArray arr = json.optJSONArray("list");
                            // A missing or empty "list" shows the empty view and returns before
                            // the adapter is touched, so the adapter keeps its earlier rows.
                            if (arr == null || arr.length() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                return;
                            }
                            groups = new ArrayList<DiscussionGroup>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                // parseGroup returns null for an entry that is not a JSON object,
                                // and that null is still added to the list.
                                groups.add(parseGroup(obj));
                            }
                            if (null == groups || groups.size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(groups);
                        } else {
                            // Any flag other than 1 shows the server's "msg" as a toast and leaves
                            // the list unchanged.
                            ToastUtils.showShortToast(activity,json.optString("msg"));
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // Malformed JSON only dismisses the dialog and logs the exception.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissing here as well covers failed requests, where onSuccess does not run.
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Finishes the activity whatever view is passed in.
     */
    public void onClick(View v) {
        finish();
    }

    private DiscussionGroup parseGroup(JSONObject json) {
        // Returns null for a missing entry. Every field is read with optString, so absent keys
        // become empty strings.
        if (null == json) {
            return null;
        }
        DiscussionGroup disGroup = new DiscussionGroup();
        disGroup.setId(json.optString("id"));
        disGroup.setName(json.optString("name"));
        disGroup.setLogo(json.optString("logo"));
        disGroup.setCreate_time(json.optString("create_time"));
        disGroup.setMember_num(json.optString("member_num"));
        disGroup.setOwner(json.optString("owner"));
        disGroup.setHx_id(json.optString("hx_id"));
        disGroup.setType(json.optString("type"));
        return disGroup;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    public void onEventMainThread(ViewTag event) {
        // Only tag 139 is handled, by reloading the groups; other tags are ignored.
        switch (event.tag) {
        case 139: {
            loadGroups();
            break;
        }
        default:
            break;
        }
    }
}
