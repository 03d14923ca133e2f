/*
 * Shows one group member's card. onCreate takes the group id and member uid from the launching
 * intent or from saved state. loadUserInfo then fetches the card, and parseUserInfo copies the
 * JSON into the shared member object and the server-sent showMoreSet and canEdit flags.
 * refreshSections and showUserInfo then lay the screen out from those values. canEdit switches the
 * screen between an editable form, whose bottom button posts the edited fields through
 * submitUserInfo, and a read-only card, whose button opens a chat. The settings button opens
 * GroupDepartMemberCardSetActivity for a result, and that result can trigger a reload or close
 * this screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

public class GroupDepartMemberCardActivity extends BaseActivity{

    /**
     * Extra keys used for the incoming intent and the saved-state bundle, and passed on unchanged
     * to the settings screen.
     */
    public static final String GROUP_ID_EXTRA = "group_id";
    public static final String UID_EXTRA = "uid";

    /**
     * Request code for the settings screen; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int REQUEST_CODE_SET = 1313;
    private Activity activity;

    /**
     * Identify which group and which member to load; they survive recreation through
     * onSaveInstanceState.
     */
    private String groupId, uid;
    /**
     * Both flags come from the server's user object and start false. They keep their previous
     * values when a response has no user object.
     */
    private boolean showMoreSet;
    private boolean canEdit;
    /**
     * Only assigned on a fresh start; after recreation it stays null and the ids come from the
     * bundle instead.
     */
    private Intent intent;
    /**
     * Created in onCreate and then filled in place by each successful parseUserInfo, so the same
     * object is reused across reloads.
     */
    private SimpleUser member;

    private ImageView backButton;
    private ImageView moreSetButton;// 设置按钮
    private TextView userNameView;
    private CircleImageView userIcon;
    private TextView userIdView, dutyView, departmentView;
    private LinearLayout userInfoLayout;
    private TextView locationTipView, contactTipView, freeTimeTipView;
    private EditText locationEdit, contactEdit, freeTimeEdit;
    private LinearLayout skillLayout, introLayout;
    private EditText skillEdit, introEdit;
    private TextView chatOrCommitButton;

    /**
     * Underline views for the three info rows; showUserInfo shows them only in editable mode.
     */
    private View locationLine,contactLine,freeTimeLine;

    /**
     * Shared by the load and submit requests: shown in each onStart and dismissed on each
     * onSuccess path.
     */
    private LoadingDialog progressDialog;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(GROUP_ID_EXTRA, groupId);
        outState.putString(UID_EXTRA, uid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_depart_meb_card);
        activity = this;
        progressDialog=new LoadingDialog(activity);
        // Exists before any response arrives, so until loading finishes its getters return
        // whatever a new SimpleUser holds.
        member = new SimpleUser();
        // A non-null bundle means the activity is being recreated, so the saved ids take priority
        // over the original intent.
        if(savedInstanceState==null){
            intent = activity.getIntent();
            groupId = intent.getStringExtra(GROUP_ID_EXTRA);
            uid = intent.getStringExtra(UID_EXTRA);
        }else {
            groupId = savedInstanceState.getString(GROUP_ID_EXTRA);
            uid = savedInstanceState.getString(UID_EXTRA);
        }
        // Views must be bound before listeners are attached and before a response can touch them,
        // hence this order.
        bindViews();
        bindListeners();
        loadUserInfo();
    }

    private void bindViews(){
        backButton = (ImageView) findViewById(R.id.bt_back);
        moreSetButton = (ImageView) findViewById(R.id.more_set);
        userNameView = (TextView) findViewById(R.id.user_name);
        userIcon = (CircleImageView) findViewById(R.id.group_icon);
        userIcon.showTail(false);
        userIdView = (TextView) findViewById(R.id.user_id);
        dutyView = (TextView) findViewById(R.id.user_duty);
        departmentView = (TextView) findViewById(R.id.user_department);
        userInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info);
        locationTipView = (TextView) findViewById(R.id.user_location_tip);
        locationEdit = (EditText) findViewById(R.id.user_location);
        contactTipView = (TextView) findViewById(R.id.user_contact_tip);
        contactEdit = (EditText) findViewById(R.id.user_contact);
        freeTimeTipView = (TextView) findViewById(R.id.user_freetime_tip);
        freeTimeEdit = (EditText) findViewById(R.id.user_freetime);
        skillLayout = (LinearLayout) findViewById(R.id.ll_user_skill);
        skillEdit = (EditText) findViewById(R.id.user_skill);
        introLayout = (LinearLayout) findViewById(R.id.ll_user_intro);
        introEdit = (EditText) findViewById(R.id.user_intro);
        chatOrCommitButton = (TextView) findViewById(R.id.user_chat_or_commit);
        locationLine=findViewById(R.id.user_location_line);
        contactLine=findViewById(R.id.user_contact_line);
        freeTimeLine=findViewById(R.id.user_freetime_line);
    }

    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        moreSetButton.setOnClickListener(clickListener);
        chatOrCommitButton.setOnClickListener(clickListener);
        // All four clickable views share one listener that dispatches on view id.
        userIcon.setOnClickListener(clickListener);
    }

    private void loadUserInfo(){
        // Without a data connection only a toast is shown and no request is made, which leaves the
        // card empty.
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
        }else{
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // Builds the query by appending each parameter, with a leading "&", to the endpoint
            // constant; empty ids are left out rather than sent blank.
            StringBuilder paramsBuilder = new StringBuilder();
            paramsBuilder.append(ApiUrls.GROUP_MEMBER_CARD_URL);
            if(!TextUtils.isEmpty(groupId)){
                paramsBuilder.append("&group_id=").append(UrlUtils.encodeParams(groupId));
            }
            if(!TextUtils.isEmpty(uid)){
                paramsBuilder.append("&uid=").append(UrlUtils.encodeParams(uid));
            }
            // Luid carries the logged-in user's id and is omitted when nobody is logged in.
            if (SuperPowerApplication.currentUser != null){
                paramsBuilder.append("&Luid=")
                        .append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            // Sensor data goes in after the ids and before signing, so the sign covers it.
            paramsBuilder.append(UrlUtils.getSensorData(activity));

            try {
                //url最后统一增加sign验证信息
                String params = UrlUtils.processEncodeUrl(paramsBuilder.toString());
                // Appended last because the sign is computed over the whole URL built above; a
                // parameter added after it would fall outside the signed text. If encoding throws,
                // the request is still sent, just without a sign parameter.
                paramsBuilder.append("&sign=").append(UrlUtils.encodeParams(params));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only onStart and onSuccess are overridden here; parsing and layout happen in
            // onSuccess.
            httpClient.get(paramsBuilder.toString(), new TextResponseHandler() {
                @Override
                public void onStart() {
                    progressDialog.show();
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // An empty body only closes the dialog and leaves the screen as it was.
                    if(TextUtils.isEmpty(result)){
                        progressDialog.dismiss();
                    }else {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // Only flag 1 updates the card. Any other flag, including a missing
                            // one that optInt reads as 0, just dismisses the dialog.
                            if(1==(resultJson.optInt("flag"))){
                                parseUserInfo(resultJson);
                                // refreshSections sets section and button visibility from the
                                // flags, then showUserInfo fills the texts and per-row visibility.
                                refreshSections();
                                showUserInfo(member);
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    private void parseUserInfo(JSONObject json){
        // Returns without touching member or the flags when the response or its user object is
        // empty, so the values from earlier stay in place.
        if(json==null||json.length()==0)return;
        JSONObject user=json.optJSONObject("user");
        if(user==null||user.length()==0)return;
        showMoreSet=user.optBoolean("show_moreSet", false);
        canEdit=user.optBoolean("can_edit", false);
        // optString yields an empty string for a missing key, so absent fields become empty text
        // and the isEmpty checks elsewhere treat them as not set.
        member.setId(user.optString("id"));
        member.setUsername(user.optString("username"));
        member.setHead_pic(user.optString("head_pic"));
        member.setSignature(user.optString("signature"));
        member.setAlias_name(user.optString("alias_name"));
        member.setHx_username(user.optString("hx_username"));
        JSONArray alias_arr = user.optJSONArray("alias_name_arr");
        // The alias list is replaced only when the array has entries. An absent or empty array
        // keeps any list from an earlier load: a first load of ["a","b"] followed by a reload with
        // [] still leaves ["a","b"].
        if (alias_arr!=null&&alias_arr.length()>0) {
            List<String> user_alias = new ArrayList<String>();
            for (int j = 0; j < alias_arr.length(); j++) {
                user_alias.add(alias_arr.optString(j));
            }
            member.setAlias_name_list(user_alias);
        }
        member.setSuperscript(user.optString("superscript"));
        member.setAge(user.optString("age"));
        member.setSex(user.optString("sex"));
        member.setDepart(user.optString("depart"));
        member.setAdress(user.optString("address"));
        member.setContact(user.optString("contact"));
        member.setFree_time(user.optString("free_time"));
        member.setSkill(user.optString("skill"));
        member.setIntro(user.optString("intro"));
    }

    /**
     * Sets the header texts and then, for each info row, its visibility and value. Skill and intro
     * texts are always set; their containers are shown or hidden by refreshSections.
     */
    private void showUserInfo(SimpleUser user){
        if(user!=null){
            userNameView.setText(user.getUsername());
            ImageLoader2.showAsBitmap(activity,user.getHead_pic(),
                    userIcon);
            userIdView.setText("\u8d85\u80fdID: " + user.getId());
            dutyView.setText("\u793e\u56e2\u804c\u52a1: " + user.getAlias_name());
            departmentView.setText("\u6240\u5c5e\u90e8\u95e8: " + user.getDepart());
            // Editable mode shows all three rows with their underlines even when the values are
            // empty, so the user can fill them in.
            if(canEdit){
                locationTipView.setVisibility(View.VISIBLE);
                locationEdit.setVisibility(View.VISIBLE);
                locationLine.setVisibility(View.VISIBLE);
                locationEdit.setText(user.getAdress());
                contactTipView.setVisibility(View.VISIBLE);
                contactEdit.setVisibility(View.VISIBLE);
                contactLine.setVisibility(View.VISIBLE);
                contactEdit.setText(user.getContact());
                freeTimeTipView.setVisibility(View.VISIBLE);
                freeTimeEdit.setVisibility(View.VISIBLE);
                freeTimeLine.setVisibility(View.VISIBLE);
                freeTimeEdit.setText(user.getFree_time());
            }else {
                // Read-only mode hides a row entirely when its value is empty, and otherwise shows
                // label and text without the underline. For example, address "", contact "x" and
                // free time "" leave only the contact row visible.
                if(TextUtils.isEmpty(user.getAdress())){
                    locationTipView.setVisibility(View.GONE);
                    locationEdit.setVisibility(View.GONE);
                    locationLine.setVisibility(View.GONE);
                }else{
                    locationTipView.setVisibility(View.VISIBLE);
                    locationEdit.setVisibility(View.VISIBLE);
                    locationLine.setVisibility(View.GONE);
                    locationEdit.setText(user.getAdress());
                }
                if(TextUtils.isEmpty(user.getContact())){
                    contactTipView.setVisibility(View.GONE);
                    contactEdit.setVisibility(View.GONE);
                    contactLine.setVisibility(View.GONE);
                }else{
                    contactTipView.setVisibility(View.VISIBLE);
                    contactEdit.setVisibility(View.VISIBLE);
                    contactLine.setVisibility(View.GONE);
                    contactEdit.setText(user.getContact());
                }
                if(TextUtils.isEmpty(user.getFree_time())){
                    freeTimeTipView.setVisibility(View.GONE);
                    freeTimeEdit.setVisibility(View.GONE);
                    freeTimeLine.setVisibility(View.GONE);
                }else{
                    freeTimeTipView.setVisibility(View.VISIBLE);
                    freeTimeEdit.setVisibility(View.VISIBLE);
                    freeTimeLine.setVisibility(View.GONE);
                    freeTimeEdit.setText(user.getFree_time());
                }
            }
            skillEdit.setText(user.getSkill());
            introEdit.setText(user.getIntro());
        }
    }

    /**
     * Makes the five fields unfocusable by both touch and focus navigation and hides the three
     * underlines; refreshSections calls it only in read-only mode.
     */
    private void disableEditing(){
        locationEdit.setFocusable(false);
        locationEdit.setFocusableInTouchMode(false);
        locationLine.setVisibility(View.GONE);
        contactEdit.setFocusable(false);
        contactEdit.setFocusableInTouchMode(false);
        contactLine.setVisibility(View.GONE);
        freeTimeEdit.setFocusable(false);
        freeTimeEdit.setFocusableInTouchMode(false);
        freeTimeLine.setVisibility(View.GONE);
        skillEdit.setFocusable(false);
        skillEdit.setFocusableInTouchMode(false);
        introEdit.setFocusable(false);
        introEdit.setFocusableInTouchMode(false);
    }

    private void refreshSections(){
        if(member!=null){
            // The settings button follows the server's show_moreSet flag alone.
            if(showMoreSet) {
                moreSetButton.setVisibility(View.VISIBLE);
            }else {
                moreSetButton.setVisibility(View.GONE);
            }
            // In editable mode all three sections show and the button label is set for the submit
            // action; otherwise the label is set for the chat action.
            if(canEdit){
                userInfoLayout.setVisibility(View.VISIBLE);
                skillLayout.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.VISIBLE);
                chatOrCommitButton.setText("\u63d0\u4ea4");
            }else {
                chatOrCommitButton.setText("\u804a\u5929");
                disableEditing();
                // The info block is hidden only when address, contact and free time are all empty;
                // one filled value keeps it visible.
                if(TextUtils.isEmpty(member.getAdress())
                        &&TextUtils.isEmpty(member.getContact())
                        &&TextUtils.isEmpty(member.getFree_time())){
                    userInfoLayout.setVisibility(View.GONE);
                }else {
                    userInfoLayout.setVisibility(View.VISIBLE);
                }
                // The skill and intro sections each hide on their own when their text is empty.
                if(TextUtils.isEmpty(member.getSkill())){
                    skillLayout.setVisibility(View.GONE);
                }else{
                    skillLayout.setVisibility(View.VISIBLE);
                }
                if(TextUtils.isEmpty(member.getIntro())){
                    introLayout.setVisibility(View.GONE);
                }else{
                    introLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    private void submitUserInfo(){
        // Each field is trimmed, so input made only of whitespace counts as empty.
        String skill=skillEdit.getText().toString().trim();
        String contact=contactEdit.getText().toString().trim();
        String intro=introEdit.getText().toString().trim();
        String free_time=freeTimeEdit.getText().toString().trim();
        String address=locationEdit.getText().toString().trim();
        // If all five fields are empty, nothing is sent and only a toast is shown.
        if(TextUtils.isEmpty(skill)&&TextUtils.isEmpty(contact)&&TextUtils.isEmpty(intro)
                &&TextUtils.isEmpty(free_time)&&TextUtils.isEmpty(address)){
            ToastUtils.showShortToast(activity,"\u6ca1\u6709\u53ef\u63d0\u4ea4\u7684\u5185\u5bb9\uff01");
        }else {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder paramsBuilder = new StringBuilder();
            paramsBuilder.append(ApiUrls.GROUP_MEMBER_CARD_SUBMIT_URL);
            // Only non-empty fields are added, so a field the user cleared is left out of the
            // request rather than sent as blank.
            if(!TextUtils.isEmpty(skill)){
                paramsBuilder.append("&skill=").append(UrlUtils.encodeParams(skill));
            }
            if(!TextUtils.isEmpty(contact)){
                paramsBuilder.append("&contact=").append(UrlUtils.encodeParams(contact));
            }
            if(!TextUtils.isEmpty(intro)){
                paramsBuilder.append("&intro=").append(UrlUtils.encodeParams(intro));
            }
            if(!TextUtils.isEmpty(free_time)){
                paramsBuilder.append("&free_time=").append(UrlUtils.encodeParams(free_time));
            }
            if(!TextUtils.isEmpty(address)){
                paramsBuilder.append("&address=").append(UrlUtils.encodeParams(address));
            }
            // accesskey and Luid are added only when someone is logged in; the click handler
            // already requires a logged-in user before calling this method.
            if (SuperPowerApplication.currentUser != null){
                paramsBuilder.append("&accesskey=").append(
                        UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                paramsBuilder.append("&Luid=")
                        .append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }

            try {
                //url最后统一增加sign验证信息
                String params = UrlUtils.processEncodeUrl(paramsBuilder.toString());
                // As in loadUserInfo, the sign is taken over everything appended above and is
                // dropped if encoding throws.
                paramsBuilder.append("&sign=").append(UrlUtils.encodeParams(params));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpClient.get(paramsBuilder.toString(), new TextResponseHandler() {
                @Override
                public void onStart() {
                    progressDialog.show();
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if(TextUtils.isEmpty(result)){
                        progressDialog.dismiss();
                    }else {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // The server's msg text is shown whatever the outcome; the card is not
                            // reloaded after a submit.
                            ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }
    //开始聊天
    private void startChat(){
        // Returns silently when nobody is logged in.
        if(member==null||SuperPowerApplication.currentUser==null)return;
        // Chatting with oneself is refused by comparing the member id with the logged-in user's id
        // and showing a toast.
        if(member.getId().equals(
                SuperPowerApplication.currentUser.getuId())) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), "不能和自己聊天哦！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, ChatActivity.class);
        // ChatActivity receives the display name, and the hx_username as its userId extra rather
        // than the member id.
        intent.putExtra("userName", member.getUsername());
        intent.putExtra("userId", member.getHx_username());
        activity.startActivity(intent);
    }
    /**
     * Field initializer, so the listener already exists when onCreate attaches it in
     * bindListeners.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_back:
                    finish();
                    break;
                // Tapping the avatar copies the member's id, hx_username, pictures, superscript
                // and name into a CurrentUser. It then opens PersonalActivity with that object
                // under user_flag and passes userIcon to the transition helper.
                case R.id.group_icon:
                    if(!NetworkUtils.dataConnected(activity)){
                        ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
                    }else {
                        if(member!=null){
                            CurrentUser user=new CurrentUser();
                            user.setuId(member.getId());
                            user.setHx_username(member.getHx_username());
                            user.setHead_pic(member.getHead_pic());
                            user.setHead_pic_large(member.getHead_pic_big());
                            user.setSupercript(member.getSuperscript());
                            user.setUsername(member.getUsername());
                            Intent intent=new Intent();
                            intent.putExtra("user_flag", user);
                            ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIcon);
                        }
                    }
                    break;
                // Opens the settings screen with the same ids; its result comes back to
                // onActivityResult under REQUEST_CODE_SET.
                case R.id.more_set:
                    if(!NetworkUtils.dataConnected(activity)){
                        ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
                    }else {
                        Intent intent=new Intent();
                        intent.setClass(activity,GroupDepartMemberCardSetActivity.class);
                        intent.putExtra(GROUP_ID_EXTRA, groupId);
                        intent.putExtra(UID_EXTRA,uid);
                        startActivityForResult(intent,REQUEST_CODE_SET);
                    }
                    break;
                case R.id.user_chat_or_commit:
                    if(!NetworkUtils.dataConnected(activity)){
                        ToastUtils.showShortToast(activity, " _(\u30fb\u03c9\u30fb\uff63 \u2220)\u8fde...\u8fde\u4e0d\u4e0a\u7f51\u4e86\uff01");
                    }else {
                        // A logged-out user gets the login prompt instead of either action; when
                        // logged in, canEdit picks between submitting the form and opening a chat.
                        if(SuperPowerApplication.currentUser==null){
                            showLoginDialog();
                        }else {
                            if(canEdit){
                                submitUserInfo();
                            }else {
                                startChat();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a two-button prompt whose confirm action starts SuperPowerLogin. This screen does not
     * reload on return, so a new login shows only after loadUserInfo runs again.
     */
    private void showLoginDialog(){
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\u54e6~\u8bf7\u5148\u767b\u5f55...");
        dialog.setCancelBtnText("\u6211\u518d\u770b\u770b");
        dialog.setConfrimBtnText("\u7acb\u5373\u767b\u5f55");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

//    回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for REQUEST_CODE_SET that has data attached.
        if (requestCode == REQUEST_CODE_SET
                && resultCode == Activity.RESULT_OK&&data!=null) {
            // The flag extra picks the action and defaults to 0, which does nothing. Flag 1
            // reloads the card when update is true and posts ViewTag(131) on the default EventBus;
            // flag 2 closes this screen.
            int type=data.getIntExtra("flag", 0);
            switch (type){
                case 1:
                    boolean update=data.getBooleanExtra("update",false);
                    if(update){
                        loadUserInfo();
                        EventBus.getDefault().post(new ViewTag(131));
                    }
                    break;
                case 2:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
