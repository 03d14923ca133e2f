/*
 * Shows one paged list chosen by the "flag" value: with 1, the groups a user follows; with 4, the
 * fans of a group; with any other value, a user's fans or followed users. onCreate reads the mode,
 * user id and group id, registers with EventBus, and calls setupViews, which builds the adapter
 * for that mode and starts the first load. Later pages come from the adapter's load-more listener,
 * which calls the same loader again. Each loader sends a signed GET with the lastId cursor and a
 * limit of 10, appends the parsed items to its list field, and updates haveNext and lastId. On the
 * viewer's own lists, a confirm dialog leads to an unfollow POST, and a group unfollow makes the
 * screen post a ViewTag event when the user leaves.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.wrapViews.WrapRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AttentionMyGroupAdapter;
import unnamed.CommentItemAnimator;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LikeGroupAdapter;
import unnamed.LoadMoreAdapter2;
import unnamed.LoadingDialog;
import unnamed.LoginDialogHelper;
import com.loopj.android.http.RequestParams;
import unnamed.SuperRelateAdapter;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;
import unnamed.ViewTag;
import unnamed.ApiUrls;
import unnamed.UrlUtils;

public class SuperRelateMeActivity extends BaseActivity {
    //个人关注的社团列表(或者)个人主页关注列表
    public static final String GROUP_ID_KEY = "group_id";
    /**
     * Matched against mode, which comes from the "flag" extra. Unlike the other mode values it is
     * static and public, so it can be referred to outside this class.
     */
    public static int MODE_GROUP_FANS = 4;//查看社团粉丝
    /**
     * Set to this in onCreate and used as the Context for toasts, dialogs and launches. It is also
     * the object registered with and unregistered from EventBus.
     */
    private Activity activity;
    private WrapRecyclerView recyclerView;//列表控件
    private LoadingDialog loadingDialog;
    private LinearLayout emptyLayout;//暂无更新列表布局

    private TextView  tipsView;//无内容时的提示文字

    /**
     * The launching intent. It is read only in onCreate, and only when there is no saved state.
     */
    private Intent intent;

    /**
     * Id of the user whose lists are shown, from the "uid" extra. Comparing it with the logged-in
     * user's id decides whether unfollow is offered and whether the app-wide counts are updated.
     * loadGroups sends it as Luid.
     */
    private String userId; // uId
    private String groupId; //社团ID，查询某社团所有粉丝时使用

    /**
     * Used only by the user-list modes. It stays null until the first non-empty page, which
     * replaces it; later pages are appended to it.
     */
    private List<CurrentUser> relateUsers;//关注用户列表
    private SuperRelateAdapter userAdapter;//用户列表adapter
    private TextView titleView;

    /**
     * Used only when mode is MODE_GROUP_FOLLOW. It stays null in every other mode, which matters
     * for onEventMainThread.
     */
    private List<GroupInfo> groups;//社团列表
    private LikeGroupAdapter groupAdapter;//社团列表adapter

    /**
     * Filled only by loadFans, using the same replace-then-append rule as the other lists.
     */
    private List<CurrentUser> fansUsers;//社团粉丝列表
    private AttentionMyGroupAdapter fansAdapter;//社团粉丝列表adapter

    /**
     * Copied from have_next on each non-empty page and handed to the adapter with the data. An
     * empty page passes false to the adapter directly and leaves this field unchanged.
     */
    private boolean haveNext = false;//是否还有下一页
    /**
     * Paging cursor sent as last_id. It starts at "0" for the first page and is replaced by the
     * server's last_id after each non-empty page. All three loaders share it, but setupViews
     * starts only one of them, and only that adapter gets a load-more listener.
     */
    private String lastId = "0";//获取下一页需要的字段

    private int MODE_GROUP_FOLLOW = 1;//关注社团列表
    private int MODE_FOLLOWER_LIST = 2;//个人用户粉丝列表
    private int MODE_USER_FOLLOW = 3;//个人用户关注列表
    /**
     * Read from the "flag" extra, or restored from saved state, with 0 as the default. It picks
     * the adapter, title, request URL, empty text and which delete actions are allowed.
     */
    private int mode = 0;//用来区分展示界面需要：用户关注列表，社团关注列表，社团粉丝列表。
    private int state = 0;//未使用

    /**
     * Set to true only after a successful group unfollow. sendGroupChangedEvent reads it when the
     * screen is left.
     */
    private boolean groupChanged = false;//判断关注是否有改变

    //关注列表加载更多监听
    LoadMoreAdapter2.LoadMoreListener loadMoreUserListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (NetworkUtils.dataConnected(activity)) {
                loadRelateUsers();
            } else {
                userAdapter.setLoading(false);
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }
    };
    //社团关注列表加载更多监听
    LoadMoreAdapter2.LoadMoreListener loadMoreGroupListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (NetworkUtils.dataConnected(activity)) {
                loadGroups();
            } else {
                groupAdapter.setLoading(false);
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }
    };

    //社团粉丝列表加载更多监听
    LoadMoreAdapter2.LoadMoreListener loadMoreFansListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (NetworkUtils.dataConnected(activity)) {
                loadFans();
            } else {
                fansAdapter.setLoading(false);
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }
    };

    /**
     * 社团粉丝列表点击监听
     */
    AttentionMyGroupAdapter.AttentionClickListener attentionClickListener = new AttentionMyGroupAdapter.AttentionClickListener() {
        @Override
        public void onAttentionClick(CurrentUser data, View fromView) {
            startPersonalActivity(activity, fromView, data);
        }
    };

    /**
     * 关注社团列表，删除关注点击监听
     */
    LikeGroupAdapter.OnLikeDeleteListener groupDeleteListener = new LikeGroupAdapter.OnLikeDeleteListener() {
        @Override
        public void onLikeDelete(final int position, final GroupInfo info) {
            if (SuperPowerApplication.currentUser != null && info != null) {
                final String currentUid = SuperPowerApplication.currentUser.getuId();
                if (!TextUtils.isEmpty(currentUid)) {
                    if (currentUid.equals(userId)) {
                        // position and info are captured now and used when the confirm callback
                        // runs. New pages are only appended at the end, so a later load-more does
                        // not shift this position.
                        LoginDialogHelper.showPromptDialog(activity, "真的要取消关注此社团吗?", new TipDialog.OnConfirmListener() {
                            @Override
                            public void onConfrim() {
                                if (NetworkUtils.dataConnected(activity)) {
                                    unfollowGroup(info, position);
                                } else {
                                    ToastUtils.showShortToast(activity, R.string.no_network);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * 关注社团列表，点击监听实现
     */
    LikeGroupAdapter.OnLikeClickListener groupClickListener = new LikeGroupAdapter.OnLikeClickListener() {
        @Override
        public void onLikeClicke(GroupInfo data, View fromView) {
            if (data != null) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("group_info", new GroupInfo2(data));
                    // The "entrance" extra tells the opened page which screen launched it.
                    intent.putExtra("entrance","fromSuperRelateMeActivity");
                    ActivityLauncher.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, fromView, "other_group_element");
                }
            }
        }
    };

    /**
     * 关注用户列表，删除列表某条用户实现
     */
    SuperRelateAdapter.OnDeleteRelateItemListener relateDeleteListener = new SuperRelateAdapter.OnDeleteRelateItemListener() {
        @Override
        public void onDeleteRelateItem(final int position, final CurrentUser user) {
            if (SuperPowerApplication.currentUser != null && user != null) {
                final String currentUid = SuperPowerApplication.currentUser.getuId();
                // This local variable hides the field of the same name. The check below therefore
                // reaches the field through SuperRelateMeActivity.this.userId.
                final String userId = user.getuId();
                if (!TextUtils.isEmpty(currentUid) && !TextUtils.isEmpty(userId)) {
                    if (currentUid.equals(SuperRelateMeActivity.this.userId) && mode == MODE_USER_FOLLOW) {
                        LoginDialogHelper.showPromptDialog(activity, "真的要取消关注此用户吗?", new TipDialog.OnConfirmListener() {
                            @Override
                            public void onConfrim() {
                                if (NetworkUtils.dataConnected(activity)) {
                                    unfollowUser(position, user);
                                } else {
                                    ToastUtils.showShortToast(activity, R.string.no_network);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * 关注用户，粉丝列表点击监听实现
     */
    SuperRelateAdapter.OnRelateItemClickListener relateClickListener = new SuperRelateAdapter.OnRelateItemClickListener() {
        @Override
        public void onRelateClick(CurrentUser user, View fromView) {
            if (user != null && fromView != null) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    startPersonalActivity(activity, fromView, user);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_relate_me);
        activity = this;
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        intent = getIntent();
        if (savedInstanceState == null) {
            mode = intent.getIntExtra("flag", 0);
            userId = intent.getStringExtra("uid");
            groupId = intent.getStringExtra("group_id");
        } else {
            mode = savedInstanceState.getInt("flag", 0);
            userId = savedInstanceState.getString("uid");
            groupId = savedInstanceState.getString("group_id");
        }
        // Registration comes before setupViews, so events can arrive while loading. It is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(activity);
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("flag", mode);
        outState.putString("uid", userId);
        outState.putString("group_id", groupId);
    }

    /**
     * 初始化控件
     */
    private void setupViews() {

        titleView = (TextView) findViewById(R.id.tv_title);

        tipsView = (TextView) findViewById(R.id.text_tips);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        recyclerView = (WrapRecyclerView) findViewById(R.id.relate_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new CommentItemAnimator());
        recyclerView.setHasFixedSize(true);
        if (mode == MODE_GROUP_FOLLOW) {//关注社团列表
            titleView.setText("关注社团");
            groupAdapter = new LikeGroupAdapter(activity);
            groupAdapter.setOnLoadMoreListener(loadMoreGroupListener);
            groupAdapter.setOnLikeGroupDeleteListener(groupDeleteListener);
            groupAdapter.setonLikeGroupItemClickListener(groupClickListener);
            recyclerView.setAdapter(groupAdapter);
            loadingDialog.show();
            loadGroups();
        } else if (mode == MODE_GROUP_FANS) {//查看社团粉丝列表
            titleView.setText("社团粉丝");
            fansAdapter = new AttentionMyGroupAdapter(activity);
            fansAdapter.setOnLoadMoreListener(loadMoreFansListener);
            fansAdapter.setonAttentionMyGroupItemClickListener(attentionClickListener);
            recyclerView.setAdapter(fansAdapter);
            loadingDialog.show();
            loadFans();
        } else {//个人主页粉丝和关注列表
            if (mode == MODE_FOLLOWER_LIST) {
                titleView.setText("粉丝列表");
            } else {
                titleView.setText("关注列表");
            }

            userAdapter = new SuperRelateAdapter(activity);
            userAdapter.setOnLoadMoreListener(loadMoreUserListener);
            userAdapter.setOnRelateItemClickListener(relateClickListener);
            userAdapter.setOnDeleteRelateItemListener(relateDeleteListener);
            recyclerView.setAdapter(userAdapter);
            loadingDialog.show();
            loadRelateUsers();
        }
        // The back arrow posts the group-changed event before finishing, the same as the system
        // back path in onBackPressed.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGroupChangedEvent();
                finish();
            }
        });
    }

    /**
     * 关注列表，读取数据实现
     */
    private void loadRelateUsers() {
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url;
        if (mode == MODE_USER_FOLLOW) {//关注列表
            temp_url = ApiUrls.FOCUS_LIST_URL;
        } else {
            temp_url = ApiUrls.FANS_LIST_URL;
        }
        new RequestParams();
        if (SuperPowerApplication.currentUser != null) {
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
        }
        if (userId != null && !"".equals(userId)) {
            temp_url += "&uid=" + UrlUtils.encodeParams(userId);
        }
        temp_url += "&last_id=" + UrlUtils.encodeParams(lastId);
        temp_url += "&limit=" + UrlUtils.encodeParams("10");
        temp_url += UrlUtils.getSensorData(context);
        try {
            // The sign is computed over the whole URL built so far. Any parameter appended after
            // this line would not be part of the signed string.
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            loadingDialog.dismiss();
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    if (arg0 != null && arg0.length() > 0) {
                        JSONObject json = new JSONObject(arg0);
                        if (1 == json.optInt("flag")) {
                            int total = json.optInt("count");
                            // The server's count is copied into the application's following or
                            // fans count, but only when the shown user is the logged-in user.
                            if (mode == MODE_USER_FOLLOW) {
                                if(SuperPowerApplication.currentUser != null && userId.equals(SuperPowerApplication.currentUser.getuId()))
                                    SuperPowerApplication.getInstance().updataFocus(false, total);
                            } else {//粉丝数据更新
                                if(SuperPowerApplication.currentUser != null && userId.equals(SuperPowerApplication.currentUser.getuId()))
                                    SuperPowerApplication.getInstance().updataFans(false, total);
                            }
                            // Null or empty array entries are skipped. Each remaining object
                            // becomes a CurrentUser, and its group_id is wrapped in a GroupInfo
                            // that holds only the id.
                            JSONArray arr = json.optJSONArray("list");
                            if (arr != null && arr.length() > 0) {
                                List<CurrentUser> list = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject member_item = arr.optJSONObject(i);
                                    if (member_item != null && member_item.length() > 0) {
                                        CurrentUser member = new CurrentUser();
                                        member.setuId(member_item.optString("id"));
                                        member.setFocus_num(member_item.optInt("focus_num"));
                                        member.setFans_num(member_item.optInt("fans_num"));
                                        // The JSON key head_pic_big fills the large head picture,
                                        // and superscript fills setSupercript.
                                        member.setHead_pic_large(member_item.optString("head_pic_big"));
                                        member.setSex(member_item.optString("sex"));
                                        member.setAge(member_item.optInt("age"));
                                        member.setStar(member_item.optString("star"));
                                        member.setUsername(member_item.optString("username"));
                                        member.setHead_pic(member_item.optString("head_pic"));
                                        member.setHx_username(member_item.optString("hx_username"));
                                        member.setAlias_name(member_item.optString("alias_name"));
                                        member.setSignature(member_item.optString("signature"));
                                        member.setSupercript(member_item.optString("superscript"));
                                        GroupInfo group = new GroupInfo();
                                        group.setId(member_item.optString("group_id"));
                                        member.setGroup(group);
                                        list.add(member);
                                    }
                                }
                                // Example: pages of 10, 10 and 3 items leave 23 users in
                                // relateUsers, and haveNext reflects only the last response.
                                if (relateUsers == null || relateUsers.size() == 0) {
                                    relateUsers = list;
                                } else {
                                    relateUsers.addAll(list);
                                }
                                haveNext = json.optBoolean("have_next");
                                // The cursor moves only on non-empty pages. After a failure, the
                                // next load-more asks for the same page again.
                                lastId = json.optString("last_id");
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The whole accumulated list is handed over each time, not just
                                // the new page.
                                userAdapter.setDatas(relateUsers, haveNext);
                                userAdapter.setLoading(false);
                            } else {
                                // An empty first page shows the no-content layout and hides the
                                // list; an empty later page ends paging and keeps the list.
                                if (relateUsers == null || relateUsers.size() == 0) {
                                    show_nocontent_tips();
                                } else {
                                    userAdapter.setDatas(relateUsers, false);
                                    userAdapter.setLoading(false);
                                }
                                // Returning here skips the dismiss further down, since the dialog
                                // is already dismissed on this line.
                                loadingDialog.dismiss();
                                return;
                            }
                        } else {
                            // A non-1 flag closes the screen even when it comes back on a later
                            // page.
                            ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                        loadingDialog.dismiss();
                    } else {
                        // An empty body shows the no-content layout and hides the list, whatever
                        // was loaded before.
                        show_nocontent_tips();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                loadingDialog.dismiss();
                userAdapter.setLoading(false);
            }
        });
    }

    /**
     * 关注的社团列表读取数据
     */
    private void loadGroups() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
            loadingDialog.dismiss();
            return;
        }
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.FOLLOWED_GROUPS_URL;
        if (!TextUtils.isEmpty(userId)) {
            temp_url += "&Luid=" + UrlUtils.encodeParams(userId);
        }
        temp_url += "&last_id=" + UrlUtils.encodeParams(lastId);
        temp_url += "&limit=" + UrlUtils.encodeParams("10");
        temp_url += UrlUtils.getSensorData(context);
        try {
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            loadingDialog.dismiss();
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    if (arg0 != null && arg0.length() > 0) {
                        JSONObject json = new JSONObject(arg0);
                        if (1 == json.optInt("flag")) {
                            // The group count is copied into the application only when the shown
                            // user is the logged-in user.
                            if(SuperPowerApplication.currentUser != null && userId.equals(SuperPowerApplication.currentUser.getuId())) {
                                int total = json.optInt("count");
                                SuperPowerApplication.getInstance().updataOnLooks(false, total);
                            }
                            JSONArray arr = json.optJSONArray("list");
                            if (arr != null && arr.length() > 0) {
                                List<GroupInfo> list = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject member_item = arr.optJSONObject(i);
                                    if (member_item != null && member_item.length() > 0) {
                                        // Only these fields are read from each group object; the
                                        // rest of the GroupInfo keeps its defaults.
                                        GroupInfo group = new GroupInfo();
                                        group.setId(member_item.optString("id"));
                                        group.setName(member_item.optString("name"));
                                        group.setLogo(member_item.optString("logo"));
                                        group.setIntro(member_item.optString("intro"));
                                        group.setCreate_time(member_item.optString("create_time"));
                                        group.setMember_num(member_item.optInt("member_num"));
                                        group.setSupercript(member_item.optString("superscript"));
                                        list.add(group);
                                    }
                                }
                                // A first non-empty page replaces groups; later pages are
                                // appended. An empty later page keeps the list and tells the
                                // adapter there is no next page.
                                if (groups == null || groups.size() == 0) {
                                    groups = list;
                                } else {
                                    groups.addAll(list);
                                }
                                haveNext = json.optBoolean("have_next");
                                lastId =json.optString("last_id");
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                groupAdapter.setDatas(groups, haveNext);
                                groupAdapter.setLoading(false);
                            } else {
                                if (groups == null || groups.size() == 0) {
                                    show_nocontent_tips();
                                } else {
                                    groupAdapter.setDatas(groups, false);
                                    groupAdapter.setLoading(false);
                                }
                                loadingDialog.dismiss();
                                return;
                            }
                        } else {
                            ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                        loadingDialog.dismiss();
                    } else {
                        show_nocontent_tips();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                loadingDialog.dismiss();
                groupAdapter.setLoading(false);
            }
        });
    }

    /**
     * 社团粉丝列表读取数据实现
     */
    private void loadFans() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
            loadingDialog.dismiss();
            return;
        }
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.GROUP_FANS_URL;
        if (!TextUtils.isEmpty(groupId)) {
            temp_url += "&group=" + UrlUtils.encodeParams(groupId);
        }
        temp_url += "&last_id=" + UrlUtils.encodeParams(lastId);
        temp_url += "&limit=" + UrlUtils.encodeParams("10");
        temp_url += UrlUtils.getSensorData(context);
        try {
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            loadingDialog.dismiss();
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    if (arg0 != null && arg0.length() > 0) {
                        JSONObject json = new JSONObject(arg0);
                        if (1 == json.optInt("flag")) {
                            JSONArray arr = json.optJSONArray("list");
                            if (arr != null && arr.length() > 0) {
                                List<CurrentUser> list = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject member_item = arr.optJSONObject(i);
                                    if (member_item != null && member_item.length() > 0) {
                                        // Each non-empty entry becomes one CurrentUser, so the
                                        // list may be shorter than the array.
                                        CurrentUser user = EntityParser.parseCurrentUser(member_item);
                                        list.add(user);
                                    }
                                }
                                // Same replace-then-append rule as the other loaders: the first
                                // non-empty page replaces fansUsers and later pages are appended.
                                if (fansUsers == null || fansUsers.size() == 0) {
                                    fansUsers = list;
                                } else {
                                    fansUsers.addAll(list);
                                }
                                haveNext = json.optBoolean("have_next");
                                lastId = json.optString("last_id");
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                fansAdapter.setDatas(fansUsers, haveNext);
                                fansAdapter.setLoading(false);
                            } else {
                                if (fansUsers == null || fansUsers.size() == 0) {
                                    show_nocontent_tips();
                                } else {
                                    fansAdapter.setDatas(fansUsers, false);
                                    fansAdapter.setLoading(false);
                                }
                                loadingDialog.dismiss();
                                return;
                            }
                        } else {
                            ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                        loadingDialog.dismiss();
                    } else {
                        show_nocontent_tips();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                loadingDialog.dismiss();
                fansAdapter.setLoading(false);
            }
        });
    }


    /**
     * 无内容时显示提示
     */
    public void show_nocontent_tips() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (mode == MODE_GROUP_FOLLOW) {
            tipsView.setText("暂无关注的社团哦~");
        } else if (mode == MODE_GROUP_FANS) {
            tipsView.setText("还没有人关注你的社团哦~");
        } else if (mode == MODE_FOLLOWER_LIST) {
            tipsView.setText("暂无粉丝哦~");
        } else {
            tipsView.setText("暂无关注对象哦~");
        }
    }

    //EventBus，社团列表刷新时列表为空则显示提示
    public void onEventMainThread(ViewTag event) {
        switch (event.tag) {
            case 124:
                if (groups == null || groups.size() == 0) {
                    show_nocontent_tips();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    /**
     * 跳转个人主页
     *
     * @param fromActivity
     * @param fromView
     * @param member       用户
     */
    private void startPersonalActivity(Activity fromActivity, View fromView, CurrentUser member) {

        Intent intent = new Intent();
        intent.putExtra("user_flag", member);
        ActivityLauncher.launchOtherActivitysWithData(fromActivity, PersonalActivity.class, intent, fromView);
    }


    /**
     * 取消用户关注
     */
    private void unfollowUser(final int position, final CurrentUser user) {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            loadingDialog.show();
            AsyncHttpClient http_client = new AsyncHttpClient();
            String url = ApiUrls.FOLLOW_USER_URL + UrlUtils.getSensorData(context);
            RequestParams params = new RequestParams();
            params.put("uid", UrlUtils.encodeParams(user.getuId()));
            params.put("type", UrlUtils.encodeParams("2"));
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            try {
                // The sign is computed over the URL joined with the params' string form. That is
                // why it is added only after the other four parameters and is itself left
                // unencoded.
                params.put("sign", UrlUtils.processEncodeUrl(url + "&" + params));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            http_client.post(url, params, new TextResponseHandler() {
                @Override
                public void onSuccess(int arg0, String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // On flag 1, the item at the captured position is removed and the
                            // whole list is handed to the adapter again. The application's
                            // following count is updated with -1 rather than a server total. The
                            // server's msg is shown whatever the flag is.
                            if (1 == resultJson.optInt("flag")) {
                                relateUsers.remove(position);
                                userAdapter.setDatas(relateUsers, haveNext);
                                userAdapter.setLoading(false);
                                SuperPowerApplication.getInstance().updataFocus(false, -1);
                            }
                            ToastUtils.makeText(activity, resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    loadingDialog.dismiss();
                    ToastUtils.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 取消社团关注实现
     */
    private void unfollowGroup(final GroupInfo group, final int position) {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            loadingDialog.show();
            AsyncHttpClient http_client = new AsyncHttpClient();
            String url = ApiUrls.FOLLOW_GROUP_URL + UrlUtils.getSensorData(context);
            RequestParams params = new RequestParams();
            params.put("id", UrlUtils.encodeParams(group.getId()));
            params.put("type", UrlUtils.encodeParams("2"));
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            try {
                params.put("sign", UrlUtils.processEncodeUrl(url + "&" + params));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            http_client.post(url, params, new TextResponseHandler() {
                @Override
                public void onSuccess(int arg0, String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // On flag 1, groupChanged is set so that leaving the screen posts the
                            // change event. The group at the captured position is removed and the
                            // count is updated with -1.
                            if (1 == resultJson.optInt("flag")) {
                                groupChanged = true;
                                groups.remove(position);
                                groupAdapter.setDatas(groups, haveNext);
                                SuperPowerApplication.getInstance().updataOnLooks(false, -1);
                            }
                            ToastUtils.makeText(activity, resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    loadingDialog.dismiss();
                    ToastUtils.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //返回时通知关注社团的变化
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendGroupChangedEvent();
    }

    /**
     * EventBus
     * 在此页取消过社团关注时，发送社团列表刷新事件。
     */
    private void sendGroupChangedEvent() {
        if (groupChanged) {
            EventBus.getDefault().post(new ViewTag(12333));
        }
    }
}
