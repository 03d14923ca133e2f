/*
 * Lets the user of a group invite people, and when launched with the from_share extra, send a
 * resume to chosen contacts instead. Startup reads the member counts from the intent extras or the
 * saved state and shows how many places are left. It then builds a list of user names from local
 * one-to-one chats and sends it to the server, which returns the recent contacts for the list.
 * Members picked from that list or from a server search go into selectedMembers, and each one gets
 * a matching icon in selectedMembersLayout; the confirm button sends either the invite request or
 * one chat message per member. A separate flow asks for up to five invite codes. Each code is kept
 * only as a TextView inside inviteCodeLayout, and the share flow reads the codes back from those
 * views.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Member;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.MemberSelectAdapter;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class InviteSuperMemberActivity extends BaseActivity {
    /**
     * foreignTab and internalTab switch between leftContent and rightContent. noResultText is
     * shown only while a search has returned an empty list.
     */
    private TextView introText, memberTotalText, memberLastText, getInviteCodeButton, haveInviteNumText, foreignTab, internalTab,
        noResultText, searchButton, ensureButton;
    private ListView membersListView, searchListView;
    private ImageView shareButton, backButton;
    private View commitBackground, clearSearchButton;
    /**
     * inviteCodeLayout holds one TextView per invite code and is the only place the codes are
     * kept. selectedMembersLayout holds one inflated icon per selected member, and each icon
     * carries its Member as the view tag.
     */
    private LinearLayout inviteCodeLayout, selectedMembersLayout, leftContent;
    private RelativeLayout commitLayout, rightContent;
    private EditText searchInput;

    /**
     * The recent-contacts response only ever appends to allMembers, and the whole list is then
     * handed to membersAdapter.
     */
    private List<Member> allMembers;
    /**
     * Each entry here has a matching icon in selectedMembersLayout. toggleMember and the icon
     * click handler keep the two in step, and the click listeners cap the list at five.
     */
    private List<Member> selectedMembers;
    private MemberSelectAdapter membersAdapter, searchAdapter;

    /**
     * generatedCodeCount rises once per successful code response, and requestInviteCode refuses at
     * 5. codeGenerated unlocks shareGroupInvite. searching is true while the search result list is
     * showing, and the back key and the search box read it.
     */
    private int generatedCodeCount = 0;
    private boolean codeGenerated = false;
    private boolean searching = false;

    /**
     * memberTotal and memberCurrent hold numeric text from the extras or the saved state and may
     * be null; remainingCount is derived from them in showMemberCounts.
     */
    private String memberTotal = "", memberCurrent = "", remainingCount = "";
    /**
     * Comma-terminated chat user names, for example "u1,u2,". They are collected before the
     * recent-contacts request, which sends them as the uids parameter when the list is not empty.
     */
    private String recentUids = "";
    /**
     * The share_url from the recent-contacts response. It stays empty until that response arrives,
     * so the group share falls back to a fixed site address.
     */
    private String shareUrl = "";

    private LoadingDialog loadingDialog;
    /**
     * One params object is shared by every invite code TextView, so all the code views have the
     * same size and margin.
     */
    private LinearLayout.LayoutParams iconLayoutParams;

    private Activity activity;
    private int screenWidth = 0;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_new_member);
        activity = this;
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        screenWidth = ScreenUtils.getScreenWidth(activity);
        iconLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each code view is half the screen wide and a tenth of it tall. On a screen 1080 px wide
        // that gives 540 by 108 px, with a 5 dp top margin.
        iconLayoutParams.width = screenWidth * 1 / 2;
        iconLayoutParams.height = screenWidth / 10;
        iconLayoutParams.topMargin = ScreenUtils.dip2px(activity, 5.0F);

        allMembers = new ArrayList<>();
        selectedMembers = new ArrayList<>();

        // On first launch the counts come from the intent extras. After recreation they come from
        // the bundle written by onSaveInstanceState under the same keys. intent is only assigned
        // on the first path.
        if (savedInstanceState == null) {
            intent = getIntent();
            memberTotal = intent.getStringExtra("member_total");
            memberCurrent = intent.getStringExtra("member_current");
        } else {
            memberTotal = savedInstanceState.getString("member_total");
            memberCurrent = savedInstanceState.getString("member_current");
        }
        // The views must exist before the counts are shown and the listeners are bound. recentUids
        // must be filled before loadRecentContacts builds its URL, because that request reads the
        // field.
        initViews();
        showMemberCounts();
        bindListeners();
        recentUids = loadUidsWithRecentChat();
        loadRecentContacts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys are the same as the intent extra keys, so onCreate can read either source with
        // the same names.
        outState.putString("member_total", memberTotal);
        outState.putString("member_current", memberCurrent);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        introText = (TextView) findViewById(R.id.group_intro);
        // The same from_share extra later makes commitInvite send resume messages instead of the
        // group invite.
        if (getIntent().getBooleanExtra("from_share", false)) {
            introText.setText("选择联系人");
        }
        shareButton = (ImageView) findViewById(R.id.bt_share);
        backButton = (ImageView) findViewById(R.id.bt_back);
        memberTotalText = (TextView) findViewById(R.id.group_member_total);
        memberLastText = (TextView) findViewById(R.id.group_memebr_last);
        inviteCodeLayout = (LinearLayout) findViewById(R.id.ll_invite_code_content);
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
        clearSearchButton = findViewById(R.id.v_cancel);
        noResultText = (TextView) findViewById(R.id.tv_not_result);
        selectedMembersLayout = (LinearLayout) findViewById(R.id.lay_selected_members);
        ensureButton = (TextView) findViewById(R.id.tv_ensure);

        membersListView = (ListView) findViewById(R.id.members_listView);
        // There are two adapters: one for recent contacts and one for search results. Each gets
        // its own member click listener in bindListeners.
        membersAdapter = new MemberSelectAdapter(activity, true);
        membersListView.setAdapter(membersAdapter);

        searchListView = (ListView) findViewById(R.id.lv_search_members);
        searchAdapter = new MemberSelectAdapter(activity, false);
        searchListView.setAdapter(searchAdapter);
    }

    /**
     * A null or blank count string counts as 0; any other value must parse as an int, or
     * Integer.parseInt throws. For example, total "50" and current "12" give remainingCount "38".
     */
    private void showMemberCounts() {
        int total_num = 0, current_num = 0;
        if(memberTotal != null
                && !"".equals(memberTotal.trim())) {
            total_num = Integer.parseInt(memberTotal);
        }
        if(memberCurrent != null
                && !"".equals(memberCurrent.trim())) {
            current_num = Integer.parseInt(memberCurrent);
        }
        remainingCount = "" + (total_num - current_num);
        // The font tags colour the counts red. The raw strings are shown, not the parsed numbers.
        memberTotalText.setText(Html.fromHtml("社团成员共<font color='#ff2d40'>" + memberCurrent + "</font>人,人数上限<font color='#ff2d40'>" + memberTotal + "</font>人"));
        memberLastText.setText(Html.fromHtml("还能邀请<font color='#ff2d40'>" + remainingCount + "</font> 位成员"));
    }

    private void bindListeners() {
        shareButton.setOnClickListener(clickListener);
        getInviteCodeButton.setOnClickListener(clickListener);
        commitLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        foreignTab.setOnClickListener(clickListener);
        internalTab.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        clearSearchButton.setOnClickListener(clickListener);
        ensureButton.setOnClickListener(clickListener);

        // A tap in the recent list only adds or removes a member while fewer than five are
        // selected. At five, a limit toast is shown instead, and a member can still be removed by
        // tapping its icon in the selected row.
        membersAdapter.setOnInviteMemberClickListener(new MemberSelectAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(Member member) {
                if((selectedMembers == null && selectedMembers.size() <= 0) || selectedMembers.size() < 5) {
                    toggleMember(member);
                } else {
                    ToastUtils.showShortToast(activity, "最多只能邀请5个人！");
                }
            }
        });

        // Search results are separate Member objects from the recent list. The selected icons are
        // therefore checked by id first, so a person already picked from the recent list is not
        // added a second time.
        searchAdapter.setOnInviteMemberClickListener(new MemberSelectAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(Member member) {
                String id = member.getId();
                int childCount = selectedMembersLayout.getChildCount();
                Member temp ;
                for(int i = 0; i < childCount; i++) {
                    temp = (Member) selectedMembersLayout.getChildAt(i).getTag();
                    if(temp.getId().equals(id)) {
                        ToastUtils.showShortToast(activity, "该成员已经选过了");
                        return;
                    }
                }
                // The same five-member limit as the recent list, applied after the duplicate check
                // has passed.
                if((selectedMembers== null && selectedMembers.size() <= 0) || selectedMembers.size() < 5) {
                    toggleMember(member);
                } else {
                    ToastUtils.showShortToast(activity, "最多只能邀请5个人！");
                }
            }
        });

        // When the box becomes empty, the clear button is hidden and made unclickable, and an open
        // search is closed. Any text makes the button visible and clickable again.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                    clearSearchButton.setClickable(false);
                    if(searching) {
                        resetSearch();
                    }
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    clearSearchButton.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard search action runs the same search as the search button. Returning false
        // leaves the event to the editor's default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMembers();
                }
                return false;
            }
        });
    }

    /**
     * One listener serves all nine bound views and picks its action by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.bt_share:{
                    // This shares the group itself as share type 4, limited to outside targets. It
                    // uses the share_url from the server if one has arrived, otherwise a fixed
                    // address. Nothing happens when there is no current user or group.
                    if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
                        ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication.getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        if (SuperPowerApplication.currentUser!=null&&SuperPowerApplication.currentUser.getGroup()!=null) {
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
                            if(!TextUtils.isEmpty(shareUrl)) {
                                share.setRedirect_url(shareUrl);
                            } else {
                                share.setRedirect_url("http://www.app-home.example");
                            }
                            share.setSummary(summary);
                            share_intent.putExtra("share", share);
                            startActivity(share_intent);
                            // Passing 0 for both animations turns off the activity transition.
                            overridePendingTransition(0, 0);
                        }
                    }
                    break;
                }
                case R.id.bt_back:{
                    finish();
                    break;
                }
                // Tapping the commit area starts the invite code share. It only proceeds after at
                // least one code has been generated.
                case R.id.rl_commit_content:{
                    shareGroupInvite();
                    break;
                }
                case R.id.get_invite_code_num:{
                    requestInviteCode();
                    break;
                }
                case R.id.invite_foreign:{
                    // The tab that was tapped gets the highlighted drawable and white text. The
                    // other tab gets translucent black text (alpha 0x78) and a transparent
                    // background, and the panel under it is hidden.
                    foreignTab.setBackgroundResource(R.drawable.sheer_to_group);
                    foreignTab.setTextColor(Color.parseColor("#ffffff"));
                    internalTab.setTextColor(Color.parseColor("#78000000"));
                    internalTab.setBackgroundColor(0);
                    leftContent.setVisibility(View.VISIBLE);
                    rightContent.setVisibility(View.GONE);
                    break;
                }
                case R.id.invite_internal:{
                    internalTab.setBackgroundResource(R.drawable.sheer_to_group);
                    internalTab.setTextColor(Color.parseColor("#ffffff"));
                    foreignTab.setTextColor(Color.parseColor("#78000000"));
                    foreignTab.setBackgroundColor(0);
                    leftContent.setVisibility(View.GONE);
                    rightContent.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.tv_search: {
                    searchMembers();
                    break;
                }
                case R.id.v_cancel: {
                    // Emptying the text fires the TextWatcher, which hides the clear button and
                    // closes an open search.
                    searchInput.setText("");
                    break;
                }
                case R.id.tv_ensure: {
                    commitInvite();
                    break;
                }
            }
        }
    };

    /**
     * The checks run in order: code limit, then network, then login. The URL is built by appending
     * parameters, and the sign is computed over everything appended so far and added last. A
     * parameter added after the sign would not be covered by it.
     */
    private void requestInviteCode() {
        if (generatedCodeCount >= 5) {
            ToastUtils.makeText(activity, "邀请码数量已达到上限！！！", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.dataConnected(activity)) {
            if(activity!=null)
                ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
        } else if (SuperPowerApplication.currentUser == null) {
            ToastUtils.makeText(activity, "请重新登录！", Toast.LENGTH_LONG).show();
        } else {
            loadingDialog.show();
            final AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.INVITE_CODE_URL;
            RequestParams params = new RequestParams();
            temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            temp_url += UrlUtils.getSensorData(activity);
            if (SuperPowerApplication.currentUser.getGroup() != null)
                temp_url += "&group_id=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
            // If encoding fails, the dialog is dismissed but the request is still sent, without
            // the sign parameter.
            try {
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject json = new JSONObject(response);
                            // Only flag 1 adds a code; any other flag shows the server's msg text
                            // as a toast.
                            if (1 == json.optInt("flag")) {
                                // The code becomes a styled TextView in inviteCodeLayout.
                                // collectInviteCodes later reads the code back from this view's
                                // text.
                                TextView text_code = new TextView(activity);
                                text_code.setText(json.optString("code"));
                                text_code.setGravity(Gravity.CENTER);
                                text_code.setBackgroundResource(R.drawable.public_projection_bg_width);
                                text_code.setTextColor(getResources().getColor(R.color.invite_code_text_color));
                                text_code.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_list_small));
                                text_code.setLayoutParams(iconLayoutParams);
                                inviteCodeLayout.addView(text_code);
                                // The counter rises before the label is updated, so the third code
                                // shows 3. Setting codeGenerated and the new commit background
                                // marks sharing as available.
                                generatedCodeCount++;
                                haveInviteNumText.setText(Html.fromHtml("已生成<font color='#ff2d40'>" +generatedCodeCount+"</font> 邀请码"));
                                codeGenerated = true;
                                commitBackground.setBackgroundResource(R.drawable.magazine_commit_kuang);
                            } else {
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            // The loading dialog is dismissed on every path: success, empty
                            // response, JSON error and failure.
                            loadingDialog.dismiss();
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * The summary and the c parameter both come from collectInviteCodes. For codes "A1" and "B2"
     * both are "A1;B2;", and the c value is appended to the redirect URL without encoding. Without
     * a group, the redirect falls back to the fixed site address and there is no title.
     */
    private void shareGroupInvite() {
        if(!codeGenerated) {
            ToastUtils.makeText(activity, "请生成邀请码！！！", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            Intent share_intent = new Intent();
            share_intent.setClass(activity, ShareActivity.class);
            share_intent.putExtra("show_top",true);
            ShareContent share = new ShareContent();
            String summary = collectInviteCodes();
            share.setImg_url("http://files.app-home.example/default.png");
            share.setId("1");
            share.setType(0);
            if (SuperPowerApplication.currentUser.getGroup() != null) {
                share.setTitle(SuperPowerApplication.currentUser.getGroup().getName());
                share.setRedirect_url(ApiUrls.INVITE_SHARE_URL + "&id=" + SuperPowerApplication.currentUser.getGroup().getId() + "&c=" + collectInviteCodes());
            } else {
                share.setRedirect_url("http://www.app-home.example");
            }
            share.setSummary(summary);
            share_intent.putExtra("share", share);
            activity.startActivity(share_intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns null when there are no code views. Otherwise each trimmed code is followed by a
     * semicolon, so one code "X9" gives "X9;".
     */
    private String collectInviteCodes() {
        String summary = null;
        if (inviteCodeLayout != null && inviteCodeLayout.getChildCount() > 0) {
            summary = "";
            TextView temp;
            for (int i = 0; i < inviteCodeLayout.getChildCount(); i++) {
                temp = (TextView) inviteCodeLayout.getChildAt(i);
                summary += temp.getText().toString().trim() + ";";
            }
        }
        return summary;
    }

    /**
     * Walks every conversation known to the chat SDK's EMChatManager. Only one-to-one chats with
     * at least one message are kept. Each user name is followed by a comma, and the order is
     * whatever the Hashtable iteration gives.
     */
    public String loadUidsWithRecentChat() {
        StringBuilder sb = new StringBuilder();
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0) {
                //过滤掉messages size为0的conversation
                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                    sb.append(conversation.getUserName() + ",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Any exception while the URL is built is caught, and the request is still sent with whatever
     * had been appended by then. The uids parameter is added only when there are recent chats.
     */
    private void loadRecentContacts() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            loadingDialog.show();
            final AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(ApiUrls.RECENT_CONTACTS_URL);
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                sb.append(UrlUtils.getSensorData(activity));
                if (!TextUtils.isEmpty(recentUids)) {
                    sb.append("&uids=").append(UrlUtils.encodeParams(recentUids));
                }
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (Exception e) {
                e.printStackTrace();
            }
            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    // The dialog is dismissed before parsing, so it closes even when the JSON is
                    // malformed.
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // Only flag 1 fills the list. Other flags and any parse error leave
                            // the recent list empty.
                            if (1 == resultJson.optInt("flag")) {
                                handleContactsResponse(resultJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    loadingDialog.dismiss();
                }
            });
        }

    }

    private void handleContactsResponse(JSONObject resultJson) throws JSONException {
        // optString gives an empty string when share_url is missing, which keeps the fixed
        // fallback in use. getJSONArray throws when recent is missing, and the exception reaches
        // the catch in loadRecentContacts, so setData is then never called.
        shareUrl = resultJson.optString("share_url");
        JSONArray recentArray = resultJson.getJSONArray("recent");
        List<Member> memberList;
        if (recentArray != null) {
            int length = recentArray.length();
            if (length > 0) {
                // A Member of type 2 that carries only a title is placed ahead of the parsed
                // contacts, and only when at least one contact came back.
                Member member = new Member(2);
                member.setTitle("最近联系");
                allMembers.add(member);
                memberList = parseMembers(recentArray, length, 0, false);
                allMembers.addAll(memberList);
            }
        }
        // The adapter receives the list even when nothing was added to it.
        membersAdapter.setData(allMembers);
    }

    /**
     * Copies the same fields from each JSON object into a new Member of the given type. Missing
     * string fields become empty strings and a missing is_owner becomes false.
     */
    private ArrayList<Member> parseMembers(JSONArray array, int length, int type, boolean isSearch) {
        ArrayList<Member> members = new ArrayList<>();
        Member member;
        JSONObject memberJson;
        for (int i = 0; i < length; i++) {
            memberJson = array.optJSONObject(i);
            member = new Member(type);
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

    /**
     * List.contains decides whether this is a removal or an addition, so the result depends on
     * Member.equals. The list and the icon row are always changed together.
     */
    private void toggleMember(Member member) {
        if(selectedMembers.contains(member)) {
            selectedMembers.remove(member);
            removeSelectedIcon(member);
        } else {
            selectedMembers.add(member);
            addSelectedIcon(member);
        }
    }

    /**
     * Removes the first icon whose tagged Member has the same id and is not in a discussion, and
     * reports whether an icon was removed.
     */
    private boolean removeSelectedIcon(Member member) {
        boolean isDelete = false;
        String id = member.getId();
        int childCount = selectedMembersLayout.getChildCount();
        Member temp;
        for(int i = 0; i < childCount; i++) {
            temp = (Member) selectedMembersLayout.getChildAt(i).getTag();
            if(id.equals(temp.getId()) && !temp.isIn_discussion()) {
                selectedMembersLayout.removeViewAt(i);
                isDelete = true;
                break;
            }
        }
        return isDelete;
    }

    /**
     * The icon is 40 dp square with an 8 dp left margin and is inserted at index 0, so the newest
     * pick appears first. Its tag is read later by the duplicate check and by removeSelectedIcon.
     */
    private void addSelectedIcon(Member member) {
        final View iconLay = View.inflate(activity, R.layout.view_user_icon_and_cancel_icon, null);
        PublicIconView userIcon = (PublicIconView)iconLay.findViewById(R.id.member_icon);
        View cancelIcon = iconLay.findViewById(R.id.cancle_icon);
        cancelIcon.setVisibility(View.VISIBLE);
        iconLay.setTag(member);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(activity,40.0F), ScreenUtils.dip2px(activity,40.0F));
        params.leftMargin = ScreenUtils.dip2px(activity,8.0F);
        iconLay.setLayoutParams(params);

        // Loads the head picture into the icon and the superscript image into its subscript view.
        ImageLoader2.showAsBitmap(activity, member.getHead_pic(), userIcon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, member.getSuperscript(), userIcon.getSubscriptView());
        selectedMembersLayout.addView(iconLay, 0);
        iconLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an icon removes both the view and the member from the selection. It then
                // passes the member id to membersAdapter.changeState so the recent list can update
                // that row.
                Member member = (Member )v.getTag();
                selectedMembersLayout.removeView(iconLay);
                selectedMembers.remove(member);
                if(member != null) {
                    membersAdapter.changeState(member.getId());
                }
            }
        });
    }

    private void searchMembers() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            // The word is trimmed before the empty check, so input of spaces only shows a prompt
            // and sends no request.
            String word = searchInput.getText().toString().trim();
            if(TextUtils.isEmpty(word)) {
                ToastUtils.showShortToast(activity, "你想找谁呢？");
            }else {
                loadingDialog.show();
                final AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(ApiUrls.SEARCH_USER_URL);
                    sb.append("&word=").append(UrlUtils.encodeParams(word));
                    // Every search sends type 2 along with the word and the sensor data. The sign
                    // is built over the URL so far and appended last.
                    sb.append("&type=").append(UrlUtils.encodeParams("2"));
                    sb.append(UrlUtils.getSensorData(activity));
                    String sign = UrlUtils.processEncodeUrl(sb.toString());
                    sb.append("&sign=").append(sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpClient.get(sb.toString(), new TextResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                // Flag 1 shows the result list and enters search mode even when
                                // there are no hits. An empty or missing list clears the adapter
                                // and shows the no-result text.
                                if (1 == resultJson.optInt("flag")) {
                                    searchListView.setVisibility(View.VISIBLE);
                                    searching = true;
                                    JSONArray array = resultJson.optJSONArray("list");
                                    if (array != null && array.length() > 0) {
                                        noResultText.setVisibility(View.GONE);
                                        // Search results are parsed as type 0, the same type as
                                        // recent contacts, so both adapters get Members of one
                                        // type.
                                        List<Member> searchMembers = parseMembers(array, array.length(), 0, true);
                                        searchAdapter.setData(searchMembers);
                                    } else {
                                        searchAdapter.clear();
                                        noResultText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * While a search is showing, the back key closes it instead of leaving the screen. Returning
     * true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && searching) {
            resetSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the result list and the no-result text, and empties the adapter. The text in the
     * search box is left unchanged.
     */
    private void resetSearch() {
        searchListView.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        searchAdapter.clear();
        searching = false;
    }

    /**
     * The checks run in order: network, then at least one selected member. After that, from_share
     * decides between sending resume messages and sending the group invite.
     */
    private void commitInvite() {
        if(!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
        } else if(selectedMembers.isEmpty() || selectedMembers.size() < 1) {
            ToastUtils.showShortToast(activity, "请选择成员！");
        }
        else {
            if (getIntent().getBooleanExtra("from_share", false) == true) {
                send_ShareResume();
            } else
                inviteMembers();
        }
    }

    /**
     * Joins the chat user names of the selected members with commas and no trailing comma, so
     * members with names a, b and c give "a,b,c". Null entries are skipped.
     */
    private String buildSelectedUids() {
        String uids = "";
        for(int i = 0; i < selectedMembers.size(); i++) {
            Member member = selectedMembers.get(i);
            if(member != null) {
                if(i == selectedMembers.size() - 1) {
                    uids += member.getHx_username();
                } else {
                    uids += member.getHx_username() + ",";
                }
            }
        }
        return uids;
    }

    /**
     * The user needs both a group object and isHave_group to be true; otherwise a toast says there
     * is no group. The uids parameter carries chat user names, and the group id comes before the
     * sign so that the sign covers it.
     */
    private void inviteMembers() {
        if(!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            ToastUtils.makeText(SuperPowerApplication.getInstance()," _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
        } else if(SuperPowerApplication.currentUser==null) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(),"请重新登录！",Toast.LENGTH_LONG).show();
        } else if(SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.isHave_group()) {
            loadingDialog.show();
            final AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.INVITE_MEMBERS_URL;
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            temp_url += UrlUtils.getSensorData(activity);
            String uids = buildSelectedUids();
            if(!TextUtils.isEmpty(uids)) {
                temp_url += "&uids=" + UrlUtils.encodeParams(uids);
            }
            if(SuperPowerApplication.currentUser.getGroup() != null)
                temp_url += "&group_id=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
            try {
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject json = new JSONObject(response);
                            // On flag 1 a toast is shown and the activity closes. Any other flag
                            // shows the server's msg text and the screen stays open.
                            if(1 == json.optInt("flag")) {
                                ToastUtils.makeText(SuperPowerApplication.getInstance(),"发送完毕",Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                ToastUtils.makeText(SuperPowerApplication.getInstance(),json.optString("msg"),Toast.LENGTH_SHORT).show();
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

                @Override
                public void onFailure(Throwable error) {
                    loadingDialog.dismiss();
                }
            });
        }
        else {
            ToastUtils.makeText(SuperPowerApplication.getInstance(),"你还没有社团哦",Toast.LENGTH_LONG).show();
        }
    }

    //分享简历
    public void send_ShareResume(){
        // The comma-joined names are split back into single ids, and each recipient gets its own
        // thread. For example, "a,b" starts two threads, each of which builds, stores and sends
        // one message and then calls finish.
        if(!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            ToastUtils.makeText(SuperPowerApplication.getInstance()," _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
        } else if(SuperPowerApplication.currentUser==null) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(),"请重新登录！",Toast.LENGTH_LONG).show();
        } else {
            String uids = buildSelectedUids();
            String[] uids_;
            uids_=uids.split(",");
            for (int ii = 0; ii < uids_.length; ++ii) {
                final String user_id = uids_[ii];
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            EMConversation conversation=EMChatManager.getInstance().getConversation(user_id);
                            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            // The body is empty; the resume itself travels in the message
                            // attributes, which are read from the resume_id, resume_title and
                            // resume_img intent extras.
                            TextMessageBody txtBody = new TextMessageBody("");
                            message.setChatType(EMMessage.ChatType.Chat);
                            message.addBody(txtBody);
                            message.setAttribute("chatGroupAttachmentSysMsgId",getIntent().getStringExtra("resume_id"));
                            message.setAttribute("chatGroupAttachmentSysMsgType","1004");
                            message.setAttribute("chatGroupAttachmentSysMsgTitle",getIntent().getStringExtra("resume_title"));
                            message.setAttribute("chatGroupAttachmentSysMsgContent","发现"+getIntent().getStringExtra("resume_title")+"的简历");
                            // When no resume_img extra is present, a fixed default image address
                            // is used.
                            message.setAttribute("chatGroupAttachmentSysMsgImage",getIntent().getStringExtra("resume_img")==null?"http://files.app-home.example/default.png":getIntent().getStringExtra("resume_img"));
                            message.setAttribute("chatGroupAttachmentSysMsgPosition","1");
                            message.setReceipt(user_id);
                            // The message is added to the local conversation before it is sent, so
                            // it appears in that chat's history.
                            conversation.addMessage(message);
                            sendMsgInBackground(message);
                            finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    //发送邀请码
    public void send_code(final String hx_id){
        // Sends the fixed invitation text in a one-to-one chat on a new thread; it is meant to be
        // followed by the overload below that takes the code.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMConversation conversation=EMChatManager.getInstance().getConversation(hx_id);
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    TextMessageBody txtBody = new TextMessageBody("诚意邀请你加入我的社团，以下是邀请码。长按复制—打开社团—我有邀请码—粘贴—成功！");
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.addBody(txtBody);
                    message.setReceipt(hx_id);
                    conversation.addMessage(message);
                    sendMsgInBackground(message);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //发送邀请码
    public void send_code(final String hx_id , final String code){
        // Sends the code itself as the whole message text. Any exception is printed and the
        // message is dropped.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMConversation conversation=EMChatManager.getInstance().getConversation(hx_id);
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    TextMessageBody txtBody = new TextMessageBody(code);
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.addBody(txtBody);
                    message.setReceipt(hx_id);
                    conversation.addMessage(message);
                    sendMsgInBackground(message);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hands the message to EMChatManager.sendMessage with callbacks that do nothing, so success,
     * errors and progress are not reported anywhere.
     */
    public void sendMsgInBackground(final EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int arg0, String arg1) {
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }
        });
    }
}
