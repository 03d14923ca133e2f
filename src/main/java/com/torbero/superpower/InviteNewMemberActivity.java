/*
 * Screen for inviting people into the current user's group, with two tabs. One tab generates
 * invite codes and shares them outside the app. The other lets the user pick up to five people,
 * from recent chat contacts or from a server search, and invite them in one request. onCreate
 * reads the group size counts, builds the views and listeners, then collects user names from local
 * chat conversations and sends them to the server to fetch the recent-contacts list. The selection
 * is held both in the selectedMembers list and as member-tagged avatar views in
 * selectedMembersLayout, and the add, remove and avatar-click paths change both together. Each
 * network call builds a query string from the logged-in user's data, appends a sign computed over
 * everything before it, and updates the UI from the response's flag, msg and payload fields.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.adapter.InviteMemberAdapter;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Member;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.views.PublicIconView;
import unnamed.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ToastUtils;
import com.loopj.android.http.RequestParams;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.ImageLoader;

public class InviteNewMemberActivity extends BaseActivity  {
    /**
     * Holds this activity for toasts, dialogs and view inflation inside anonymous callbacks, where
     * this would refer to the callback object instead.
     */
    private Activity activity;
    /**
     * Group member limit, kept as the string received; updateMemberCount parses it and
     * onSaveInstanceState saves it across recreation.
     */
    private String memberTotal = "";
    /**
     * Current member count as a string, handled the same way as memberTotal.
     */
    private String memberCurrent = "";
    /**
     * Derived in updateMemberCount as limit minus current count, stored as text for the HTML
     * label.
     */
    private String remainingNum = "";
    /**
     * Number of invite codes generated on this screen; requestInviteCode refuses further requests
     * once it reaches 5, and each successful response adds one.
     */
    private int invitedCount = 0;
    private Intent intent;
    private ImageView shareButton;
    private ImageView backButton;
    private TextView memberTotalText;
    private TextView memberLastText;
    private LinearLayout inviteCodeContent;
    private TextView getInviteCodeButton;
    private TextView haveInviteNumText;
    private RelativeLayout commitLayout;
    private View commitBackground;
    private TextView foreignTab;
    private TextView internalTab;
    private LinearLayout leftContent;
    private RelativeLayout rightContent;
    private EditText searchInput;
    private TextView searchButton;
    private View cancelButton;
    private TextView noResultText;
    /**
     * Each child view is tagged with its Member; the search click listener and
     * removeSelectedMember read these tags to match members by id.
     */
    private LinearLayout selectedMembersLayout; //已选成员
    private TextView ensureButton;
    private ListView membersListView;
    private ListView searchListView;
    private InviteMemberAdapter membersAdapter;
    private InviteMemberAdapter searchAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Rows for the recent list: a title row followed by parsed contacts, appended by
     * handleRecentResponse.
     */
    private List<Member> recentMembers;
    /**
     * Members chosen for invitation, capped at five by the click listeners; buildUidsString turns
     * it into the uids request parameter.
     */
    private List<Member> selectedMembers;
    //动态获取当前的屏幕大小，设置参数
    private int screenWidth = 0;
    /**
     * Shared layout for each invite-code TextView added to inviteCodeContent; onCreate sets its
     * size once from the screen width.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Set after the first code is generated; shareInviteCode refuses to share until then.
     */
    private boolean hasInviteCode = false;
    /**
     * Comma-terminated chat user names from loadUidsWithRecentChat, sent with the recent-contacts
     * request.
     */
    private String recentUids = "";
    /**
     * True while search results are shown; while set, the back key and an emptied search box close
     * the results instead of the screen.
     */
    private boolean isSearching = false;
    /**
     * Filled from the recent-contacts response; the share button uses a fixed fallback address
     * while it is empty.
     */
    private String shareUrl = ""; //分享的链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_new_member);
        activity = this;

        // One dialog shared by every request; each request shows it and its callbacks dismiss it.
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        screenWidth = ScreenUtils.getScreenWidth(activity);
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: a 1080 px wide screen gives code items 540 px wide and 108 px high, plus a 5 dp
        // top margin.
        itemLayoutParams.width = screenWidth * 1 / 2;
        itemLayoutParams.height = screenWidth / 10;
        itemLayoutParams.topMargin = ScreenUtils.dip2px(activity, 5.0F);

        recentMembers = new ArrayList<>();
        selectedMembers = new ArrayList<>();

        // On first launch the counts come from the launching intent; after recreation they come
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            intent = getIntent();
            memberTotal = intent.getStringExtra("member_total");
            memberCurrent = intent.getStringExtra("member_current");
        } else {
            memberTotal = savedInstanceState.getString("member_total");
            memberCurrent = savedInstanceState.getString("member_current");
        }

        // Views must be bound before updateMemberCount writes to the labels and before
        // bindListeners attaches listeners to them.
        initViews();
        updateMemberCount();
        bindListeners();

        // recentUids must be filled before loadRecentMembers, because that method adds it to the
        // request URL.
        recentUids = loadUidsWithRecentChat();
        loadRecentMembers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two count strings go into the bundle; generated codes and the selection are
        // held in views and fields and are not saved here.
        outState.putString("member_total", memberTotal);
        outState.putString("member_current", memberCurrent);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        shareButton = (ImageView) findViewById(R.id.bt_share);
        backButton = (ImageView) findViewById(R.id.bt_back);
        memberTotalText = (TextView) findViewById(R.id.group_member_total);
        memberLastText = (TextView) findViewById(R.id.group_memebr_last);
        inviteCodeContent = (LinearLayout) findViewById(R.id.ll_invite_code_content);
        getInviteCodeButton = (TextView) findViewById(R.id.get_invite_code_num);
        haveInviteNumText = (TextView) findViewById(R.id.have_invite_num);
        commitLayout = (RelativeLayout) findViewById(R.id.rl_commit_content);
        commitBackground = findViewById(R.id.view_commit_bg);

        foreignTab = (TextView) findViewById(R.id.invite_foreign);
        internalTab = (TextView) findViewById(R.id.invite_internal);
        leftContent = (LinearLayout) findViewById(R.id.ll_left_content);
        rightContent = (RelativeLayout) findViewById(R.id.rl_right_content);

        searchInput = (EditText) findViewById(R.id.invite_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        cancelButton = findViewById(R.id.v_cancel);
        noResultText = (TextView) findViewById(R.id.tv_not_result);
        selectedMembersLayout = (LinearLayout) findViewById(R.id.lay_selected_members);
        ensureButton = (TextView) findViewById(R.id.tv_ensure);

        membersListView = (ListView) findViewById(R.id.members_listView);
        // Each list gets its own adapter instance, with true for the recent list and false for
        // search results, and its own click listener in bindListeners.
        membersAdapter = new InviteMemberAdapter(activity, true);
        membersListView.setAdapter(membersAdapter);

        searchListView = (ListView) findViewById(R.id.lv_search_members);
        searchAdapter = new InviteMemberAdapter(activity, false);
        searchListView.setAdapter(searchAdapter);
    }

    /**
     * Parses the two count strings, treating null or blank as 0, and fills both labels with the
     * numbers in red font tags. Example: limit "50" and current "42" give remainingNum "8".
     * Non-blank text goes through Integer.parseInt, so it must be a plain integer.
     */
    private void updateMemberCount() {
        int total_num = 0;
        int current_num = 0;

        if (memberTotal != null && !"".equals(memberTotal.trim())) { total_num = Integer.parseInt(memberTotal);}
        if (memberCurrent != null && !"".equals(memberCurrent.trim())) { current_num = Integer.parseInt(memberCurrent);}
        remainingNum = (total_num - current_num) + "";

        // The labels show the strings as received, not the parsed numbers, so only the remainder
        // reflects the null or blank to 0 rule.
        memberTotalText.setText(Html.fromHtml("社团成员共<font color='#ca2837'>"+memberCurrent +"</font>人,人数上限"
                + "<font color='#ca2837'>" + memberTotal + "</font>人"));
        memberLastText.setText(Html.fromHtml("还能邀请<font color='#ca2837'>"+remainingNum+"</font> 位成员"));
    }

    /**
     * All buttons share clickListener, which switches on view id; that field initializer has
     * already run by the time onCreate calls this method.
     */
    private void bindListeners() {
        shareButton.setOnClickListener(clickListener);
        getInviteCodeButton.setOnClickListener(clickListener);
        commitLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        foreignTab.setOnClickListener(clickListener);
        internalTab.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        ensureButton.setOnClickListener(clickListener);

        membersAdapter.setOnInviteMemberClickListener(new InviteMemberAdapter.OnInviteMemberClickListener() {
            @Override
            public void onMemberClick(Member m) {
                // In effect the toggle runs only while fewer than five members are selected. At
                // five, tapping an already selected member also shows the limit toast rather than
                // removing that member.
                if (selectedMembers == null && selectedMembers.size() <= 0
                        || selectedMembers.size() < 5) {
                    toggleMember(m);
                } else {
                    ToastUtils.showShortToast(activity, "最多只能邀请5个人！");
                }
            }
        });

        // Search results are first checked by id against the avatar strip. A person already chosen
        // from either list is therefore reported instead of added again, and a second tap here
        // cannot deselect.
        searchAdapter.setOnInviteMemberClickListener(new InviteMemberAdapter.OnInviteMemberClickListener() {
            @Override
            public void onMemberClick(Member m) {
                String id = m.getId();
                int childCount = selectedMembersLayout.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    // Relies on every child of selectedMembersLayout carrying a Member tag, which
                    // addSelectedMember sets.
                    Member member = (Member)selectedMembersLayout.getChildAt(i).getTag();
                    if (member.getId().equals(id)) {
                        ToastUtils.showShortToast(activity, "该成员已经选过了");
                        return;
                    }
                }

                if (selectedMembers == null && selectedMembers.size() <= 0
                        || selectedMembers.size() < 5) {
                    toggleMember(m);
                } else {
                    ToastUtils.showShortToast(activity, "最多只能邀请5个人！");
                }
            }
        });

        // Only onTextChanged does work: it shows the clear control when there is text, and hides
        // the results once the box is emptied during a search.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    cancelButton.setVisibility(View.INVISIBLE);
                    cancelButton.setClickable(false);

                    // Without the isSearching check, clearing text outside a search would reset an
                    // already hidden list for no reason.
                    if (isSearching) {
                        clearSearch();
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The keyboard's search action runs the same search as the search button; returning false
        // leaves the event unconsumed, so default editor handling still runs.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMembers();
                }
                return false;
            }
        });
    }

    // 获取邀请码
    private void requestInviteCode() {
        // Guards are checked in order: the local cap of five codes, then connectivity, then a
        // logged-in user. A request is sent only when all three pass.
        if (invitedCount >= 5) {
            ToastUtils.makeText(activity, "邀请码数量已达到上限！！！", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
            }
        } else if (null == SuperPowerApplication.currentUser) {
            ToastUtils.makeText(activity, "请重新登录！", Toast.LENGTH_LONG).show();
        } else {
            loadingDialog.show();
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.URL_GET_INVITE_CODE;
            RequestParams params = new RequestParams();
            // Every parameter starts with '&', so the base URL constant is expected to already
            // carry a query part.
            temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());

            if (SuperPowerApplication.currentUser.getGroup() != null) {
                temp_url += "&group_id=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
            }

            try {
                // The sign is computed from the whole URL built so far and appended last, so a
                // parameter added after this line would not be part of its input.
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }

            // The reply is JSON with flag 1 on success and a code string; on any other flag its
            // msg text is shown.
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    try {
                        if (arg0 != null && arg0.length() > 0) {
                            JSONObject json = new JSONObject(arg0);

                            if (1 == json.optInt("flag")) {
                                // Each code becomes a new TextView appended after earlier ones;
                                // getInviteCodesText later reads the codes back from these views.
                                TextView text_code = new TextView(activity);
                                text_code.setText(json.optString("code"));
                                text_code.setGravity(Gravity.CENTER);
                                text_code.setBackgroundResource(R.drawable.public_projection_bg_width);
                                text_code.setTextColor(getResources().getColor(R.color.invite_code_text_color));
                                text_code.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.font_size_list_small));
                                text_code.setLayoutParams(itemLayoutParams);
                                inviteCodeContent.addView(text_code);

                                // The counter, label, share flag and commit background change only
                                // on success, so after failed requests alone, sharing is still
                                // refused.
                                invitedCount++;
                                haveInviteNumText.setText(Html.fromHtml("已生成<font color='#ca2837'>" + invitedCount + "</font> 邀请码"));
                                hasInviteCode = true;
                                commitBackground.setBackgroundResource(R.drawable.magazine_commit_kuang);
                            } else {
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            // The parsed-reply path, the empty-body path and the malformed-JSON
                            // path each dismiss the dialog.
                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch(JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //邀请码分享
    private void shareInviteCode() {
        // Needs at least one generated code and a connection, then hands a ShareContent to
        // ShareActivity with show_top set.
        if (!hasInviteCode) {
            ToastUtils.makeText(activity, "请生成邀请码！！！", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            Intent share_intent = new Intent();
            share_intent.setClass(activity, ShareActivity.class);
            share_intent.putExtra("show_top", true);

            ShareContent share = new ShareContent();
            // summary holds every code joined by ';', e.g. codes AB12 and CD34 give "AB12;CD34;".
            // The same text is appended as the redirect URL's c parameter.
            String summary = getInviteCodesText();
            share.setImg_url("http://files.clubapp.example/images/default.png");
            share.setId("1");
            share.setType(0);

            // With a group, the title is the group name and the redirect page gets the group id
            // and codes. Without a group, no title is set and a fixed fallback redirect is used.
            if (null != SuperPowerApplication.currentUser.getGroup()) {
                share.setTitle(SuperPowerApplication.currentUser.getGroup().getName());
                share.setRedirect_url(ApiUrls.URL_INVITE_CODE_PAGE + "&id=" + SuperPowerApplication.currentUser.getGroup().getId() + "&c=" + getInviteCodesText());
            } else {
                share.setRedirect_url("http://www.clubapp.example");
            }

            share.setSummary(summary);
            share_intent.putExtra("share", share);
            activity.startActivity(share_intent);
        }
    }

    /**
     * Returns null when there are no code views. Otherwise it returns every code, trimmed and
     * followed by ';', so a non-null result ends with ';'.
     */
    private String getInviteCodesText() {
        String s = null;

        if (inviteCodeContent != null && inviteCodeContent.getChildCount() > 0) {
            s = "";
            for (int i = 0; i < inviteCodeContent.getChildCount(); i++) {
                TextView child = (TextView) inviteCodeContent.getChildAt(i);
                s += child.getText().toString().trim() + ";";
            }
        }

        return s;
    }

    /**
     * Walks all locally stored chat conversations and keeps the user names of one-to-one chats
     * that hold at least one message, each followed by a comma, e.g. "u1,u2,". Group chats and
     * empty conversations are skipped, and the order follows Hashtable iteration, which is
     * unspecified.
     */
    public String loadUidsWithRecentChat() {
        StringBuilder sb = new StringBuilder();
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();

        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0) {
                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                    sb.append(conversation.getUserName() + ",");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Fetches the recent-contacts list for the current user, passes along the locally found chat
     * names when there are any, and hands a flag-1 reply to handleRecentResponse.
     */
    private void loadRecentMembers() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            loadingDialog.show();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();

            try {
                sb.append(ApiUrls.URL_RECENT_CONTACTS);
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                // uids is sent only when local chats produced at least one name, and it keeps the
                // trailing comma from loadUidsWithRecentChat.
                if (!TextUtils.isEmpty(recentUids)) {
                    sb.append("&uids=").append(UrlUtils.encodeParams(recentUids));
                }
                // The sign covers Luid and uids as built so far and is appended after them.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    // The dialog is dismissed before parsing, so it closes whether or not the body
                    // is usable; on a failed request onFailure closes it instead.
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);

                            // A reply with any other flag is ignored without a message to the
                            // user.
                            if (1 == resultJson.optInt("flag")) {
                                handleRecentResponse(resultJson);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Stores share_url for the share button. Then, when recent has entries, it adds a title row
     * built with Member type 2 followed by the contacts as type 0 rows. getJSONArray throws if
     * recent is absent; the caller's catch absorbs that, shareUrl stays set, and the adapter is
     * not updated.
     */
    private void handleRecentResponse(JSONObject resultJson) throws JSONException {
        shareUrl = resultJson.optString("share_url");

        // 添加最近联系的人
        JSONArray recentArray = resultJson.getJSONArray("recent");

        if (null != recentArray) {
            int length = recentArray.length();

            if (length > 0) {
                Member recentTitle = new Member(2);
                recentTitle.setTitle("最近联系");
                // recentMembers is appended to, not cleared, so another call would add rows after
                // those already there.
                recentMembers.add(recentTitle);
                recentMembers.addAll(parseMembers(recentArray, length, 0, false));
            }
        }
        // The adapter receives the list whenever recent is present, including when it was empty
        // and nothing was added.
        membersAdapter.setData(recentMembers);
    }

    /**
     * Builds one Member of the given type for each of the first length entries. Fields are copied
     * with optString or optBoolean, so missing keys become empty strings or false. Callers pass
     * array.length() as length.
     */
    private ArrayList<Member> parseMembers(JSONArray array, int length, int type, boolean isSearch) {
        ArrayList<Member> members = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject memberJson = array.optJSONObject(i);
            Member member = new Member(type);
            member.setId(memberJson.optString("id"));
            member.setUsername(memberJson.optString("username"));
            member.setHead_pic(memberJson.optString("head_pic"));
            member.setHx_username(memberJson.optString("hx_username"));
            member.setAlias_name(memberJson.optString("alias_name"));
            member.setSignature(memberJson.optString("signature"));
            member.setGroup_id(memberJson.optString("group_id"));
            member.setSuperscript(memberJson.optString("superscript"));
            member.setHead_pic_big(memberJson.optString("head_pic_big"));
            member.setIs_owner(memberJson.optBoolean("is_owner"));
            members.add(member);
        }

        return members;
    }

    //添加或删除选定的用户
    private void toggleMember(Member member) {
        if (selectedMembers.contains(member)) {
            selectedMembers.remove(member);
            removeSelectedMember(member);
        } else {
            selectedMembers.add(member);
            addSelectedMember(member);
        }
    }

    /**
     * Removes the first avatar whose tagged member has the same id and is not marked
     * in_discussion, and returns whether a view was removed. Marked avatars are skipped and stay
     * in the strip.
     */
    private boolean removeSelectedMember(Member member) {
        boolean isDelete = false;
        String id = member.getId();
        int childCount = selectedMembersLayout.getChildCount();

        //防止遍历的时候，删除列表中的数据引起程序问题
        for (int i = 0; i < childCount; i++) {
            Member temp = (Member)selectedMembersLayout.getChildAt(i).getTag();

            if (id.equals(temp.getId())) {
                if (temp.isIn_discussion()) {
                    //防止在已经在成员中的选中项被删除
                    continue;
                } else {
                    selectedMembersLayout.removeViewAt(i);
                    isDelete = true;
                    break;
                }
            }
        }

        return isDelete;
    }

    /**
     * Inflates an avatar with its cancel mark, tags it with the member, sizes it 40 by 40 dp with
     * an 8 dp left margin, and inserts it at index 0, so the newest pick comes first.
     */
    private void addSelectedMember(Member m) {
        View iconLay = View.inflate(activity, R.layout.view_user_icon_and_cancel_icon, null);
        PublicIconView userIcon = (PublicIconView) iconLay.findViewById(R.id.member_icon);
        View cancelIcon = iconLay.findViewById(R.id.cancle_icon);
        cancelIcon.setVisibility(View.VISIBLE);
        iconLay.setTag(m);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(activity, 40.0F),
                ScreenUtils.dip2px(activity, 40.0F));
        params.leftMargin = ScreenUtils.dip2px(activity, 8.0F);
        iconLay.setLayoutParams(params);

        ImageLoader.getInstance().displayImage(m.getHead_pic(), userIcon.getIconView());
        selectedMembersLayout.addView(iconLay, 0);

        // Tapping the avatar deselects directly, bypassing toggleMember and the in_discussion
        // check. It removes the view and the list entry, then passes the id to the recent-list
        // adapter's changeState so that row can update.
        iconLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Member member = (Member)v.getTag();
                selectedMembersLayout.removeView(iconLay);
                selectedMembers.remove(member);

                if (null != member) {
                    membersAdapter.changeState(member.getId());
                }
            }
        });
    }

    /**
     * Searches with the trimmed input; blank input only shows a prompt. Only a flag-1 reply opens
     * the results list and sets isSearching, and an empty list shows noResultText instead of rows.
     */
    private void searchMembers() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            String word = searchInput.getText().toString().trim();

            if (TextUtils.isEmpty(word)) {
                ToastUtils.showShortToast(activity, "你想找谁呢？");
            } else {
                loadingDialog.show();
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                StringBuilder sb = new StringBuilder();

                try {
                    sb.append(ApiUrls.URL_SEARCH);
                    sb.append("&word=").append(UrlUtils.encodeParams(word));
                    sb.append("&type=").append(UrlUtils.encodeParams("2"));
                    // The sign is computed over word and type as built so far and appended after
                    // them.
                    String sign = UrlUtils.processEncodeUrl(sb.toString());
                    sb.append("&sign=").append(sign);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                httpClient.get(sb.toString(), new TextResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.dismiss();
                        
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);

                                if (1 == resultJson.optInt("flag")) {
                                    searchListView.setVisibility(View.VISIBLE);
                                    isSearching = true; //当处于搜索状态下的时候才处理返回按键事件
                                    JSONArray array = resultJson.optJSONArray("list");

                                    // Results are parsed as type 0 rows, the same type as recent
                                    // contacts.
                                    if (array != null && array.length() > 0) {
                                        noResultText.setVisibility(View.GONE);
                                        List<Member> searchMembers = parseMembers(array, array.length(), 0, true);
                                        searchAdapter.setData(searchMembers);
                                    } else {
                                        searchAdapter.clear();
                                        noResultText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearching) {
            clearSearch();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Hides the results and the no-result text, empties the search adapter and resets isSearching.
     * The text in the input is left as it is.
     */
    private void clearSearch() {
        searchListView.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        searchAdapter.clear();
        isSearching = false;
    }

    /**
     * Checks connectivity and a non-empty selection before calling sendInvite, which repeats the
     * connectivity check and adds the login and group checks.
     */
    private void inviteSelected() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
        } else if(selectedMembers.isEmpty() || selectedMembers.size() < 1){
            ToastUtils.showShortToast(activity, "请选择成员！");
        } else {
            sendInvite();
        }
    }

    /**
     * Joins selected member ids with commas and no trailing comma, e.g. ids 7, 9 and 12 give
     * "7,9,12". An empty selection gives an empty string, and null entries are skipped.
     */
    private String buildUidsString() {
        String uids = "";
        for (int i = 0; i < selectedMembers.size(); i++) {
            Member member = selectedMembers.get(i);
            if (member != null) {
                if (i == (selectedMembers.size() - 1)) {
                    uids += member.getId();
                } else {
                    uids += member.getId() + ",";
                }
            }
        }
        return uids;
    }

    /**
     * Sends one request inviting every selected id to the user's group. It needs a connection, a
     * logged-in user, and a user with both a group object and isHave_group true. On flag 1 it
     * shows a toast and finishes the screen; otherwise it shows the server's msg.
     */
    private void sendInvite() {
        // Toasts here use the application instance rather than this activity, and the success
        // toast is raised just before finish() closes the screen.
        if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), " _(・ω・｣ ∠)连...连不上网了！",
                    Toast.LENGTH_LONG).show();
        } else if (SuperPowerApplication.currentUser == null) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), "请重新登录！", Toast.LENGTH_LONG)
                    .show();
        } else if (SuperPowerApplication.currentUser.getGroup() != null
                && SuperPowerApplication.currentUser.isHave_group()) {
            loadingDialog.show();
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.URL_INVITE_MEMBERS;
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            String uids = buildUidsString();

            // An empty uids string is left out of the URL.
            if (!TextUtils.isEmpty(uids)) {
                temp_url += "&uids=" + UrlUtils.encodeParams(uids);
            }

            if (SuperPowerApplication.currentUser.getGroup() != null) {
                temp_url += "&group_id="
                        + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
            }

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
                                ToastUtils.makeText(SuperPowerApplication.getInstance(), "发送完毕",
                                        Toast.LENGTH_LONG).show();
                                InviteNewMemberActivity.this.finish();
                            } else {
                                ToastUtils.makeText(SuperPowerApplication.getInstance(),
                                        json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });

        } else {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), "你还没有社团哦", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Public entry for inviting one chat user. It requests a new code with the same parameters as
     * requestInviteCode, but without the dialog or the local five-code cap, and it also requires
     * isHave_group. It then sends that user two chat messages.
     */
    public void send_inviteCode(final String hx_id) {// 单个好友
        {
            if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
                ToastUtils.makeText(SuperPowerApplication.getInstance(), " _(・ω・｣ ∠)连...连不上网了！",
                        Toast.LENGTH_LONG).show();
            } else if (SuperPowerApplication.currentUser == null) {
                ToastUtils.makeText(SuperPowerApplication.getInstance(), "请重新登录！", Toast.LENGTH_LONG)
                        .show();
            } else if (SuperPowerApplication.currentUser.getGroup() != null
                    && SuperPowerApplication.currentUser.isHave_group()) {
                AsyncHttpClient asyncHttp = new AsyncHttpClient();
                String temp_url = ApiUrls.URL_GET_INVITE_CODE;
                temp_url += "&accesskey="
                        + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
                temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());

                if (SuperPowerApplication.currentUser.getGroup() != null) {
                    temp_url += "&group_id="
                            + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
                }

                try {
                    temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                asyncHttp.get(temp_url, new TextResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);

                        try {
                            if (arg0 != null && arg0.length() > 0) {
                                JSONObject json = new JSONObject(arg0);

                                // An empty code is dropped without notice. A received code is
                                // never added to inviteCodeContent or counted in invitedCount.
                                if (1 == json.optInt("flag")) {
                                    final String code = json.optString("code");

                                    if (!TextUtils.isEmpty(code)) {
                                        // The instruction text is sent first and the code one
                                        // second later, each on its own thread, so the code forms
                                        // a separate message after the instructions.
                                        send_code(hx_id);

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                send_code(hx_id, code);
                                            }
                                        }, 1000);
                                    }
                                } else {
                                    ToastUtils.makeText(SuperPowerApplication.getInstance(),
                                            json.optString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ToastUtils.makeText(SuperPowerApplication.getInstance(), "你还没有社团哦",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a text message with the fixed invitation instructions for hx_id, adds it to the local
     * conversation, then sends it. The work runs on a new thread, and any exception is only
     * printed.
     */
    public void send_code(final String hx_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMConversation conversation = EMChatManager.getInstance().getConversation(hx_id);
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    TextMessageBody txtBody = new TextMessageBody("诚意邀请你加入我的社团，以下是邀请码。长按复制—打开社团—我有邀请码—粘贴—成功！");
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.addBody(txtBody);
                    message.setReceipt(hx_id);
                    conversation.addMessage(message);
                    sendMsgInBackground(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same steps as the one-argument version, but the message body is the code itself.
     */
    public void send_code(final String hx_id,final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMConversation conversation = EMChatManager.getInstance().getConversation(hx_id);
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    TextMessageBody txtBody = new TextMessageBody(code);
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.addBody(txtBody);
                    message.setReceipt(hx_id);
                    conversation.addMessage(message);
                    sendMsgInBackground(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Passes the message to the chat manager's sendMessage along with a callback object.
     */
    public void sendMsgInBackground(final EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack(){
            @Override
            public void onSuccess() {}

            @Override
            public void onError(int code, String error) {}

            @Override
            public void onProgress(int arg0, String arg1) {}
        });
    }


    //添加按钮相关的事件监听器
    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
		@Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back: //返回
                    finish();
                    break ;

                // Shares the group itself as type 4, limited to outside targets, with its logo,
                // name and id. Without a connection it shows a toast; without a logged-in user
                // with a group, nothing happens.
                case R.id.bt_share : //分享链接
                    if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
                        ToastUtils.makeText(SuperPowerApplication.getInstance(),
                                SuperPowerApplication.getInstance().getResources()
                                        .getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (null != SuperPowerApplication.currentUser && null != SuperPowerApplication.currentUser.getGroup()) {
                            Intent share_intent = new Intent();
                            share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
                            ShareContent share = new ShareContent();
                            String summary = SuperPowerApplication.currentUser.getGroup().getName();
                            share.setImg_url(SuperPowerApplication.currentUser.getGroup().getLogo());
                            share.setType(4);
                            share.setShare_to_outsite_only(true);
                            share.setId(SuperPowerApplication.currentUser.getGroup().getId());
                            share.setFrom_group(SuperPowerApplication.currentUser.getGroup().getName());
                            share.setTitle(SuperPowerApplication.currentUser.getGroup().getName());

                            // shareUrl comes from the recent-contacts reply; until that reply
                            // arrives, or if it was empty, the fallback address is used.
                            if (!TextUtils.isEmpty(shareUrl)) {
                                share.setRedirect_url(shareUrl);
                            } else {
                                share.setRedirect_url("http://www.clubapp.example");
                            }

                            share.setSummary(summary);
                            share_intent.putExtra("share", share);
                            startActivity(share_intent);
                        }
                    }
                    break ;

                case R.id.get_invite_code_num : //获取邀请码
                    requestInviteCode();
                    break ;

                case R.id.rl_commit_content :  //分享邀请码
                    shareInviteCode();
                    break ;

                // The two tabs swap highlight background, text colour and visible panel: foreign
                // shows leftContent and hides rightContent, and internal does the reverse.
                // #78000000 is black with alpha 0x78.
                case R.id.invite_foreign: //切换到站外邀请
                    foreignTab.setBackgroundResource(R.drawable.sheer_to_group);
                    foreignTab.setTextColor(Color.parseColor("#ffffff"));
                    internalTab.setTextColor(Color.parseColor("#78000000"));
                    internalTab.setBackgroundResource(0);
                    leftContent.setVisibility(View.VISIBLE);
                    rightContent.setVisibility(View.GONE);
                    break;

                case R.id.invite_internal: //切换到站内邀请
                    internalTab.setBackgroundResource(R.drawable.sheer_to_group);
                    internalTab.setTextColor(Color.parseColor("#ffffff"));
                    foreignTab.setTextColor(Color.parseColor("#78000000"));
                    foreignTab.setBackgroundResource(0);
                    leftContent.setVisibility(View.GONE);
                    rightContent.setVisibility(View.VISIBLE);
                    break;

                case R.id.tv_search: //搜索
                    searchMembers();
                    break ;

                // Emptying the text fires the TextWatcher, which hides this control and closes any
                // open search results.
                case R.id.v_cancel: //清空
                    searchInput.setText("");
                    break ;

                case R.id.tv_ensure: //确认邀请成员
                    inviteSelected();
                    break ;
            }
        }
    };
}
