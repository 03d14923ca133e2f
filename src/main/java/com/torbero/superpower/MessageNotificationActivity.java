/*
 * Shows the signed-in user's notification messages as a paged list. Each page is fetched over HTTP
 * and parsed from JSON into MessageNotifiData objects, which feed a ListAdapter. onCreate builds
 * the views and requests the first page; each time the adapter reports its footer visible, the
 * next page is requested from the last_id cursor, and canLoadMore stops requests from overlapping.
 * Tapping a row stores it in selectedData and opens a screen chosen by the message type. Results
 * come back through onActivityResult or EventBus events, which change selectedData in place and
 * push the list to the adapter again; a confirm dialog can clear every message with a separate
 * request.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.MessageNotifiData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ListAdapter;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * Implements the adapter's three callback interfaces so the adapter can report footer visibility,
 * row taps and "check answer" taps back to this screen.
 */
public class MessageNotificationActivity extends BaseActivity implements ListAdapter.CheckAnswerItemClickListener, ListAdapter.FooterVisibleListener, ListAdapter.ListItemClickListener {

    /**
     * Holds this activity; it serves as the Context for dialogs, toasts and launches, and as the
     * EventBus subscriber.
     */
    private Activity activity;
    private LoadingDialog loadingDialog;

    private TextView clearAllView;
    private TextView emptyView;
    private ListView listView;
    private ListAdapter adapter;
    /**
     * Paging cursor sent as last_id; "0" is used for the first request, and each successful
     * response replaces it with its own last_id.
     */
    private String lastId = "0";
    /**
     * Taken from the have_next field, defaulting to false, and passed to the adapter with every
     * setData call.
     */
    private boolean hasNextPage;
    /**
     * Stays null until a response with a non-empty "list" is parsed; the first load replaces it
     * and later pages are appended to it.
     */
    private List<MessageNotifiData> messageList;
    /**
     * Guard against overlapping page requests: onFooterVisible clears it, and every outcome
     * handled in loadMessages (offline, encoding error, success, JSON error, failure) sets it back
     * to true.
     */
    private boolean canLoadMore = true;
    /**
     * The message last opened from the list; it is the element held in messageList, so the result
     * handlers change the row itself before refreshing the adapter.
     */
    private MessageNotifiData selectedData;
    /**
     * Matches the PersonalResumeActivity launch in openDetail with its result in onActivityResult.
     */
    public static final int PERSONAL_RESUME_REQUEST_CODE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_message_notification);
        // initView must run before loadMessages, which uses loadingDialog, adapter and
        // clearAllView.
        initView();
        loadMessages(true);
    }

    private void initView() {
        loadingDialog = new LoadingDialog(activity);
        clearAllView = (TextView) findViewById(R.id.clear_all);
        emptyView = (TextView) findViewById(R.id.text_no_content);
        listView = (ListView) findViewById(R.id.listView);
        // The ListView shows emptyView whenever the adapter has no items, so no separate
        // empty-state handling is needed.
        listView.setEmptyView(emptyView);
        adapter = new ListAdapter(activity);
        adapter.setFooterVisibleListener(this);
        adapter.setOnListItemClickListener(this);
        adapter.setOnCheckAnswerItemClickListener(this);
        listView.setAdapter(adapter);
        findViewById(R.id.bt_back).setOnClickListener(clickListener);
        clearAllView.setOnClickListener(clickListener);
        // Registration lets onEventMainThread receive ViewTag events; it is balanced by the
        // unregister in onDestroy.
        EventBus.getDefault().register(activity);
    }

    /**
     * Shared by the back button and the clear-all text, dispatching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.clear_all:
                    showClearConfirm();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * load messages from network
     */
    private void loadMessages(final boolean is_frist) {
        // When offline only a toast is shown, and canLoadMore is reset so that a later footer
        // appearance can try again.
        if (!NetworkUtils.dataConnected(activity)) {
            canLoadMore = true;
            if (activity != null) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        } else {
            loadingDialog.show();
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.MESSAGE_NOTIFICATION_LIST_URL;
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            // The page size is fixed at 10 items per request, counted from the current lastId.
            temp_url += "&limit=" + UrlUtils.encodeParams("10");
            temp_url += "&last_id=" + UrlUtils.encodeParams(lastId);
            temp_url += UrlUtils.getSensorData(activity);
            try {
                // The sign is computed over the URL built so far, so any parameter appended after
                // this line would not be covered by it.
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e) {
                canLoadMore = true;
                loadingDialog.dismiss();
                e.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        if (response != null && !"".equals(response)) {
                            JSONObject json = new JSONObject(response);
                            // Only flag 1 updates the cursor and the list; any other flag leaves
                            // the data unchanged but still ends the loading state.
                            if (1 == json.optInt("flag")) {
                                // The cursor is stored before parsing. For example, a response
                                // with last_id "57" and have_next true makes the next footer
                                // request send last_id=57.
                                lastId = json.optString("last_id");
                                hasNextPage = json.optBoolean("have_next", false);
                                parseMessages(is_frist,json);
                                // The clear-all button is only ever made visible here, once the
                                // list holds at least one item; it is hidden again only after a
                                // successful clear.
                                if (messageList != null && messageList.size() > 0){
                                    clearAllView.setVisibility(View.VISIBLE);
                                }
                                // The adapter always receives the whole accumulated list, not just
                                // the new page.
                                adapter.setData(messageList,hasNextPage);
                            }
                            canLoadMore = true;
                            loadingDialog.dismiss();
                        } else {
                            canLoadMore = true;
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        canLoadMore = true;
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    canLoadMore = true;
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * parse messages json data
     */
    private void parseMessages(boolean is_frist, JSONObject obj) {
        // A null or empty response object, or a missing or empty "list" array, leaves messageList
        // untouched; on the first load it then stays null.
        if (obj != null && obj.length() != 0){
            JSONArray arr = obj.optJSONArray("list");
            if (arr != null && arr.length() != 0){
                List<MessageNotifiData> temp_data_list = new ArrayList<>();
                MessageNotifiData data;
                JSONObject json;
                int length = arr.length();
                for (int i = 0; i < length; i++) {
                    json = arr.optJSONObject(i);
                    // Null or empty entries in the array are skipped rather than producing blank
                    // messages.
                    if (json != null && json.length() > 0){
                        data = new MessageNotifiData();
                        data.setId(json.optString("id"));
                        data.setUid(json.optString("uid"));
                        data.setGroup_id(json.optString("group_id"));
                        data.setReason(json.optString("reason"));
                        data.setApply_time(json.optString("apply_time"));
                        data.setState(json.optString("state"));
                        data.setDeal_uid(json.optString("deal_uid"));
                        data.setDeal_time(json.optString("deal_time"));
                        data.setType(json.optInt("type"));
                        data.setTo_uid(json.optString("to_uid"));
                        data.setObj_type(json.optString("obj_type"));
                        data.setTo_type(json.optString("to_type"));
                        data.setShow_time(json.optString("show_time"));
                        data.setQuestion_id(json.optString("question_id"));
                        data.setType_str(json.optString("type_str"));
                        data.setDaily_id(json.optString("daily_id"));
                        data.setContent_id(json.optString("content_id"));
                        // The nested user, deal_user and group objects go through helpers that
                        // return null when the object is missing or empty, and their setters are
                        // called only for non-null results.
                        CurrentUser userData = parseUser(json.optJSONObject("user"));
                        if (userData != null){
                            data.setUser(userData);
                        }
                        CurrentUser dealUserData = parseUser(json.optJSONObject("deal_user"));
                        if (dealUserData != null){
                            data.setDeal_user(dealUserData);
                        }
                        GroupInfo groupData = parseGroup(json.optJSONObject("group"));
                        if (groupData != null){
                            data.setGroup(groupData);
                        }
                        // cal_del defaults to false when the field is absent.
                        data.setCal_del(json.optBoolean("cal_del",false));
                        data.setCont(json.optString("cont"));
                        temp_data_list.add(data);
                    }
                }
                // A first load replaces the list; otherwise items are appended, so two pages of 10
                // give 20 rows. Appending needs the list created by an earlier first load.
                if (is_frist){
                    messageList = temp_data_list;
                }else {
                    messageList.addAll(temp_data_list);
                }
            }
        }
    }

    /**
     * parse user info
     */
    private CurrentUser parseUser(JSONObject json){
        // Returns null for a null or empty object, which tells parseMessages to leave that user
        // field unset.
        CurrentUser user = null;
        if (json != null && json.length() > 0){
            user = new CurrentUser();
            user.setFocus_num(json.optInt("focus_num"));
            user.setFans_num(json.optInt("fans_num"));
            user.setuId(json.optString("id"));
            user.setUsername(json.optString("username"));
            user.setHead_pic(json.optString("head_pic"));
            user.setHx_username(json.optString("hx_username"));
            user.setAlias_name(json.optString("alias_name"));
            user.setSignature(json.optString("signature"));
            user.setSex(json.optString("sex"));
            user.setAge(json.optInt("age"));
            // The user object carries only a group_id, so the attached GroupInfo holds just that
            // id.
            GroupInfo group = new GroupInfo();
            group.setId(json.optString("group_id"));
            user.setGroup(group);
            user.setSupercript(json.optString("superscript"));
            // The "is_group_manager" flag is stored through setIs_member, defaulting to false.
            user.setIs_member(json.optBoolean("is_group_manager", false));
            // The "head_pic_big" field is stored as head_pic_large.
            user.setHead_pic_large(json.optString("head_pic_big"));
        }
        return user;
    }

    /**
     * parse group info
     */
    private GroupInfo parseGroup(JSONObject json){
        // Same null contract as parseUser: a missing or empty object yields null and no group is
        // attached.
        GroupInfo info = null;
        if (json != null && json.length() >0){
            info = new GroupInfo();
            info.setId(json.optString("id"));
            info.setName(json.optString("name"));
            info.setLogo(json.optString("logo"));
            info.setIntro(json.optString("intro"));
            info.setCreate_time(json.optString("create_time"));
            info.setMember_num(json.optInt("member_num"));
            info.setSupercript(json.optString("superscript"));
            info.setLike_num(json.optInt("like_num"));
            info.setVisit_num(json.optInt("visit_num"));
            info.setIs_like(json.optBoolean("is_like", false));
            // The "logo_big" field is stored as the group's bigLogo.
            info.setBigLogo(json.optString("logo_big"));
        }
        return info;
    }

    @Override
    public void onFooterVisible() {
        // The flag is cleared before the request, so repeated footer callbacks while a page is
        // loading start no further requests.
        if (canLoadMore) {
            canLoadMore = false;
            loadMessages(false);
        }
    }

    @Override
    public void onListItemClick(int position, View view) {
        openDetail(position,view);
    }

    /**
     * open detail activity
     */
    private void openDetail(int position,View view){
        // When offline only a toast is shown, and selectedData keeps its previous value.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            // position indexes messageList, the same list last handed to the adapter.
            selectedData = messageList.get(position);
            if (selectedData != null){
                int type = selectedData.getType();
                Intent intent = new Intent();
                // Types 1 to 5 and 8 pass the whole message under "message_notification_flage" to
                // a detail screen with a shared-element name. Types 6 and 7 pass separate fields
                // to PersonalResumeActivity and wait for a result, and any other type opens
                // nothing.
                switch (type) {
                    case 1: // 申请加入群
                        intent.putExtra("message_notification_flage",selectedData);
                        ActivityLauncher.launchOtherActivitysWithData(activity,ApplyJoinGroupDetailActivity.class,intent,view,"apply_join_group_element");
                        break;
                    case 2: // 邀请加入群
                        intent.putExtra("message_notification_flage",selectedData);
                        ActivityLauncher.launchOtherActivitysWithData(activity,InviteJoinGroupDetailActivity.class,intent,view,"invite_join_group_element");
                        break;
                    case 3: // 退出群
                        intent.putExtra("message_notification_flage", selectedData);
                        ActivityLauncher.launchOtherActivitysWithData(activity, ExitGroupDetailActivity.class, intent, view, "exit_group_element");
                        break;
                    case 4:// 踢出群
                        intent.putExtra("message_notification_flage",selectedData);
                        ActivityLauncher.launchOtherActivitysWithData(activity,RemoveOutGroupDetailActivity.class,intent,view,"remove_out_group_elment");
                        break;
                    case 5: // 提问通知
                        intent.putExtra("message_notification_flage", selectedData);
                        ActivityLauncher.launchOtherActivitysWithData(activity, QuestionDetailActivity.class, intent, view, "question_element");
                        break;
                    case 6:
                    case 7:
                        intent.putExtra("user_flag",selectedData.getUser());
                        intent.putExtra("state_flag",selectedData.getState());
                        // The type is sent as a string, so type 6 becomes "6".
                        intent.putExtra("type_flag",""+type);
                        intent.putExtra("message_id_flag",selectedData.getId());
                        // Started for a result so that the changed state can come back through
                        // onActivityResult.
                        ActivityLauncher.launchOtherActivitysForResultWithData(activity,PersonalResumeActivity.class,PERSONAL_RESUME_REQUEST_CODE,intent,view);
                        break;
                    case 8: // 动态通知
                        intent.putExtra("message_notification_flage", selectedData);
                        // Reuses the "question_element" shared-element name that type 5 uses.
                        ActivityLauncher.launchOtherActivitysWithData(activity, ComposeDetailActivity.class, intent, view, "question_element");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data to PERSONAL_RESUME_REQUEST_CODE is handled; its
        // state_flag is written onto selectedData, and the list is pushed again so the row
        // redraws.
        if(requestCode == PERSONAL_RESUME_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    String state = data.getStringExtra("state_flag");
                    selectedData.setState(state);
                    adapter.setData(messageList, hasNextPage);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initView so that events stop arriving after the screen is
        // destroyed.
        EventBus.getDefault().unregister(activity);
    }

    /**
     * EventBus calls this on the main thread for each posted ViewTag. Each handled tag changes
     * selectedData, or removes it, and then pushes the list back to the adapter; event.data is a
     * String for 223 and 1222 and a MessageNotifiData for 225.
     */
    public void onEventMainThread(ViewTag event){
        switch (event.tag){
            case 223: // 当前用户处理了所选通知
                String state = (String) event.data;
                selectedData.setState(state);
                selectedData.setDeal_user(SuperPowerApplication.currentUser);
                adapter.setData(messageList,hasNextPage);
                break;
            case 224: //删除一条通知
                // Removes the first element of messageList that equals selectedData, using
                // MessageNotifiData's equals.
                messageList.remove(selectedData);
                adapter.setData(messageList, hasNextPage);
                break;
            case 225: // 同步所选通知的处理结果
                MessageNotifiData tempMessageNotifiData = (MessageNotifiData) event.data;
                if(tempMessageNotifiData != null){
                    selectedData.setState(tempMessageNotifiData.getState());
                    selectedData.setDeal_user(tempMessageNotifiData.getDeal_user());
                    adapter.setData(messageList, hasNextPage);
                }
                break;
            case 1222: // 处理添加动态通知
                String daily_id = (String) event.data;
                // Besides marking the message with state "1", stores the daily_id carried by the
                // event.
                selectedData.setState("1");
                selectedData.setDaily_id(daily_id);
                adapter.setData(messageList, hasNextPage);
                break;
            case 1224: // 标记所选通知为已处理
                selectedData.setState("1");
                adapter.setData(messageList, hasNextPage);
                break;
            default:
                break;
        }
    }

    /**
     * show clear message confirm
     */
    private void showClearConfirm(){
        // Checks the connection first and then the login, so an offline user sees the network
        // toast even when not logged in.
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        } else if (SuperPowerApplication.currentUser == null){
            showLoginPrompt();
        }else {
            TipDialog dialog = new TipDialog(activity);
            dialog.setTip("(\ua4a6\u0eb4\ua4b3\ua4a6\u0eb5)真的要清空吗？");
            dialog.setCancelBtnText("再想想");
            dialog.setConfrimBtnText("确定");
            dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
                @Override
                public void onConfrim() {
                    // The clear request is sent only after the user confirms; cancelling does
                    // nothing.
                    deleteAllMessages();
                }
            });
            dialog.show();
        }
    }

    /**
     * On confirm, opens the SuperPowerLogin screen; cancelling only closes the dialog.
     */
    private void showLoginPrompt(){
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("您还没有登录哦~请先登录...");
        dialog.setCancelBtnText("我再看看");
        dialog.setConfrimBtnText("立即登录");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity,SuperPowerLogin.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * clear all messages request api
     */
    private void deleteAllMessages(){
        // The checks are repeated because connectivity or login can change between showing the
        // dialog and confirming it.
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }else if(SuperPowerApplication.currentUser == null){
            ToastUtils.showShortToast(activity,"请重新登录~");
        } else {
            loadingDialog.show();
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.CLEAR_MESSAGE_NOTIFICATIONS_URL;
            RequestParams params = new RequestParams();
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            // Unlike the list request, this one also sends the user's accesskey, and it is signed
            // the same way.
            temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
            temp_url += UrlUtils.getSensorData(activity);
            try {
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        if (response != null && !"".equals(response)) {
                            JSONObject json = new JSONObject(response);
                            if (1 == json.optInt("flag")) {
                                // On success the list is emptied in place and the button is
                                // hidden; hasNextPage keeps its old value.
                                messageList.clear();
                                clearAllView.setVisibility(View.GONE);
                                adapter.setData(messageList, hasNextPage);
                            }
                            loadingDialog.dismiss();
                            // ViewTag 226 is posted for any non-empty response that parses,
                            // whether or not flag was 1; this screen's own handler sends it to the
                            // default case.
                            EventBus.getDefault().post(new ViewTag(226));
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onCheckAnswerItemClick(int position, View view) {
        // Uses the same offline check and row lookup as openDetail, but sends the user to act on
        // the message instead of viewing it.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            selectedData = messageList.get(position);
            if (selectedData != null){
                Intent  intent = new Intent();
                // The extra is set before the switch so that both handled types carry the message.
                intent.putExtra("message_notification_flage",selectedData);
                switch (selectedData.getType()) {
                    case 5://回答问题
                        // Type 5 opens AnswerQuestionActivity with the "answer_question_element"
                        // shared-element transition.
                        ActivityLauncher.launchOtherActivitysWithData(activity, AnswerQuestionActivity.class, intent, view, "answer_question_element");
                        break;
                    case 8://发表动态
                        // Type 8 starts PublishCompose directly, with no transition, and marks the
                        // launch with from_notification_flag set to true; other types open
                        // nothing.
                        intent.setClass(activity,PublishCompose.class);
                        intent.putExtra("from_notification_flag",true);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
