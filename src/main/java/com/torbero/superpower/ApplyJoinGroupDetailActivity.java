package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.MessageNotifiData;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.LoginDialogHelper;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import unnamed.NetworkUtils;
import unnamed.ViewTag;

/**
 * 申请加入小组详情页面
 * "0"--用户 ;"1"--小组
 */
public class ApplyJoinGroupDetailActivity extends BaseActivity {

    public static final String messageFlagKey="message_notification_flage";
    public static final String applyGroupElementKey="apply_join_group_element";
    private Activity activity;
    private Intent intent;
    private LoadingDialog loadingDialog;//加载对话框
    private MessageNotifiData notifiData;
    //Views
    private ImageView userAvatarView;
    private PublicIconView userIconView;
    private TextView userNameView;//用户昵称或者小组名字
    private TextView userIntroView;//用户性别年龄（小组简介为空）
    private TextView applyReasonView;//申请理由
    private TextView applyStateView;//申请状态
    private TextView applyGroupButton;//申请的小组名字按钮
    private TextView applyTimeView;//申请时间
    private LinearLayout contentLayout;//包裹底部操作区域
    private TextView ignoreButton;//顶部忽略按钮
    //底部操作区域
    private TextView disagreeButton;//不同意按钮
    private TextView agreeButton;//同意按钮
    private RelativeLayout detailContainer;
    //处理结果
    private TextView dealPersonView;//处理人个人中心页面按钮
    private TextView dealIntroView;//处理结果介绍

    private ImageView backButton;

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_ignore:
                    showIgnoreDialog();
                    break;
                // Tapping the container or the avatar both open the applicant's page.
                case R.id.rl_detail_content:
                case R.id.iv_user_detail:
                    openUserPage();
                    break;
                case R.id.apply_group:
                    openGroupPage();
                    break;
                case R.id.apply_no_agree:
                    sendDealRequest(false,notifiData);
                    break;
                case R.id.apply_agree:
                    sendDealRequest(true,notifiData);
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        // Read back in onCreate. Without it a recreated page would have null data and show
        // nothing.
        outState.putSerializable(messageFlagKey, notifiData);//通知信息
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_apply_join_group_detail);
        // The intent extra is read only on first creation. After recreation the saved copy is
        // used, which keeps any result applied after the page opened.
        if (savedInstanceState == null) {
            intent=activity.getIntent();
            notifiData=(MessageNotifiData)intent.getSerializableExtra(messageFlagKey);
        } else {
            notifiData = (MessageNotifiData) savedInstanceState.getSerializable(messageFlagKey);
        }
        bindViews();
        setClickListeners();
        showApplyInfo(notifiData);
        //窗口动画
        ActivityTransitions.launchedActivityWithAnim(detailContainer,applyGroupElementKey);//activity展示完成
    }
    //绑定views
    private void bindViews(){
        loadingDialog = new LoadingDialog(activity);//加载对话框
        backButton=(ImageView) findViewById(R.id.iv_back);
        userAvatarView=(ImageView) findViewById(R.id.iv_user_detail);
        ignoreButton=(TextView) findViewById(R.id.tv_ignore);//顶部忽略按钮
        userNameView=(TextView) findViewById(R.id.user_name);//用户昵称或者小组名字
        userIntroView=(TextView)findViewById(R.id.user_intro);//用户性别年龄（小组简介为空）
        applyTimeView=(TextView)findViewById(R.id.apply_data);//申请时间
        applyReasonView=(TextView) findViewById(R.id.apply_reson);//申请理由
        applyStateView=(TextView) findViewById(R.id.apply_state);//申请状态
        applyGroupButton=(TextView) findViewById(R.id.apply_group);//申请的小组名字按钮
        userIconView = (PublicIconView) findViewById(R.id.user_icon);//用户个人信息（头像包括 图标和下标角标）
        contentLayout=(LinearLayout) findViewById(R.id.ll_apply_content);//包裹底部操作区域
        detailContainer=(RelativeLayout)findViewById(R.id.rl_detail_content);
        //底部操作区域
        disagreeButton=(TextView) findViewById(R.id.apply_no_agree);//不同意按钮
        agreeButton=(TextView) findViewById(R.id.apply_agree);//同意按钮
        //处理结果
        dealPersonView=(TextView) findViewById(R.id.apply_deal_person);//处理人个人中心页面按钮
        dealIntroView=(TextView) findViewById(R.id.apply_deal_intro);//处理结果介绍
    }
    //设置点击事件
    private void setClickListeners(){
        backButton.setOnClickListener(clickListener);
        userAvatarView.setOnClickListener(clickListener);
        ignoreButton.setOnClickListener(clickListener);
        disagreeButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
        detailContainer.setOnClickListener(clickListener);
        applyGroupButton.setOnClickListener(clickListener);
    }
    //将数据显示出来
    private void showApplyInfo(MessageNotifiData messageNotifiData){
        if(messageNotifiData!=null){
            applyTimeView.setText(messageNotifiData.getShow_time());//时间显示
            String objType=messageNotifiData.getObj_type();//申请类型（用户，小组）
            CurrentUser user;
            String user_intro="";//用户介绍
            // Only "0" means a user. Any other obj_type, null included, is handled as a group,
            // whose intro is always empty.
            if("0".equals(objType)){//申请的是用户
                user=messageNotifiData.getUser();
                if(user!=null){
                    String sex=user.getSex();
                    user.getAge() ;
                    // Sex values other than "1" and "2" leave the intro empty.
                    if("1".equals(sex)){//性别为女
                        user_intro="女   "+user.getAge()+"岁";
                    }else if("2".equals(sex)){//性别为男
                        user_intro="男   "+user.getAge()+"岁";
                    }
                    //用户信息展示出来
                    showUserHeader(user.getHead_pic(),user.getSupercript(),user.getUsername(),user_intro);
                }
            }else{//申请的是小组
                GroupInfo group = messageNotifiData.getGroup();
                if (group != null) {
                    showUserHeader(group.getLogo(), group.getSupercript(), group.getName(), user_intro);
                }
            }
            showDealInfo(messageNotifiData);
        }
    }
    //将用户信息展示出来
    private void showUserHeader(String icon_url,String superscript,String title,String intro){
        //用户头像信息
        ImageLoader2.showWithCenterCrop(activity,icon_url,userIconView.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity,superscript,userIconView.getSubscriptView());
        userNameView.setText(title);
        userIntroView.setText(intro);
    }
    //将处理信息展示出来
    private void showDealInfo(MessageNotifiData messageNotifiData){
        GroupInfo group=messageNotifiData.getGroup();
        String to_type=messageNotifiData.getTo_type();//申请加入类型（0用户，1小组）
        String state = messageNotifiData.getState();
        // Reset to hidden first because showDealInfo runs again after a deal result. The reason is
        // shown only when to_type is "0".
        applyReasonView.setVisibility(View.GONE);
        if (group != null) {
            applyGroupButton.setText(group.getName());//显示小组名字
        }
        if ("0".equals(to_type)) {//申请者申请的类型为用户
            applyStateView.setText("申请加入");//追加申请内容提示
            applyReasonView.setVisibility(View.VISIBLE);
            applyReasonView.setText(messageNotifiData.getReason());//显示申请理由
            // Only state "0" counts as pending. Any other value, null included, hides the deal
            // buttons.
            if ("0".equals(state)) {//还没有处理
                setDealViewVisible(false);//设置处理按钮可见
            } else {//已经处理
                setDealViewVisible(true);//部分隐藏处理按钮
                CurrentUser deal_user = messageNotifiData.getDeal_user();
                // With no deal_user the buttons stay hidden, but the handler line, the result text
                // and the "申请加入" label are left unchanged.
                if (deal_user != null) {//处理人信息存在
                    //追加处理者内容
                    final String deal_name = deal_user.getUsername();
                    String total_name = "处理人:" + deal_name;
                    SpannableString spanString = new SpannableString(total_name);
                    spanString.setSpan(new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (!NetworkUtils.dataConnected(activity)) {
                                ToastUtils.showShortToast(activity, R.string.no_network);
                            } else {
                                Intent intent=new Intent();
                                intent.setClass(activity,PersonalActivity.class);
                                intent.putExtra("user_flag", deal_user);
                                startActivity(intent);
                            }
                        }
                    }, total_name.length() - deal_name.length(), total_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dealPersonView.setText(spanString);
                    // Without LinkMovementMethod the ClickableSpan never receives touch events.
                    dealPersonView.setMovementMethod(LinkMovementMethod.getInstance());
                    String total_intro="";//处理介绍
                    // States other than "1" and "2" leave the result text empty and the status
                    // label unchanged.
                    if("1".equals(state)){//同意加入
                        applyStateView.setText("已同意加入");
                        total_intro=deal_name+"已同意该申请";
                    }else if("2".equals(state)){//拒绝加入
                        applyStateView.setText("已拒绝加入");
                        total_intro=deal_name+"已拒绝该申请";
                    }
                    dealIntroView.setText(total_intro);
                }
            }
        } else if("1".equals(to_type)){//申请者申请的类型为小组
            if ("0".equals(state)) {//还没有处理
                applyStateView.setText("申请加入");//追加申请内容提示
            } else if ("1".equals(state)) {//同意加入
                applyStateView.setText("已同意加入");
            } else if ("2".equals(state)) {//拒绝加入
                applyStateView.setText("已拒绝加入");
            }
        }
    }
    //处理选择状态（部分显示出来）
    private void setDealViewVisible(boolean is_deal){
        if(is_deal){
            contentLayout.setVisibility(View.GONE);//设置处理按钮不可见
            ignoreButton.setVisibility(View.GONE);//设置忽略按钮不可见
            dealPersonView.setVisibility(View.VISIBLE);
            dealIntroView.setVisibility(View.VISIBLE);
        }else{
            contentLayout.setVisibility(View.VISIBLE);//设置处理按钮可见
            ignoreButton.setVisibility(View.VISIBLE);//设置忽略按钮可见
            dealPersonView.setVisibility(View.GONE);
            dealIntroView.setVisibility(View.GONE);
        }
    }
    //打开对应的小组页面
    private void openGroupPage(){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if(notifiData!=null){
                GroupInfo group=notifiData.getGroup();
                if(group!=null){
                    Intent intent=new Intent();
                    intent.setClass(activity,NewGroupPageActivity.class);
                    intent.putExtra("group_id",group.getId());
                    // "entrance" identifies this page as the caller.
                    intent.putExtra("entrance","fromApplyJoinGroupDetailActivity");
                    startActivity(intent);
                }
            }
        }
    }
    //打开申请方个人页面
    private void openUserPage(){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if(notifiData!=null){
                Intent intent=new Intent();
                String objType=notifiData.getObj_type();//申请类型（用户，小组）
                if("0".equals(objType)){//申请的是用户
                    CurrentUser user=notifiData.getUser();
                    if(user!=null){
                        intent.putExtra("user_flag", user);
                        ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIconView);
                    }
                }else{//申请的是小组
                    GroupInfo group=notifiData.getGroup();
                    if(group!=null){
                        intent.setClass(activity,NewGroupPageActivity.class);
                        intent.putExtra("group_id",group.getId());
                        intent.putExtra("entrance","fromApplyJoinGroupDetailActivity");
                        startActivity(intent);
                    }
                }
            }
        }
    }
    //发送处理请求
    private void sendDealRequest(final boolean is_agree, final MessageNotifiData messageNotifiData){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if(messageNotifiData!=null){
                // The login is checked before any request; without a user the login dialog is
                // shown and nothing is sent.
                CurrentUser current_user = SuperPowerApplication.currentUser;
                if(current_user==null){
                    //弹出登录对话框
                    LoginDialogHelper.showValidateLoginDialog(activity);
                }else{
                    loadingDialog.show();//显示加载对话框
                    AsyncHttpClient asyncHttp = new AsyncHttpClient();
                    String temp_url;
                    if(is_agree){//同意请求url
                        temp_url = ApiUrls.AGREE_APPLY_URL;
                    }else{//拒绝请求url
                        temp_url = ApiUrls.REFUSE_APPLY_URL;
                    }
                    //追加参数
                    temp_url += "&Luid=" + UrlUtils.encodeParams(current_user.getuId());
                    // The id is sent only when non-empty; otherwise the request has no id
                    // parameter.
                    if (!TextUtils.isEmpty(messageNotifiData.getId())) {//通知内容编号
                        temp_url += "&id=" + UrlUtils.encodeParams(messageNotifiData.getId());
                    }
                    // Sensor data is appended before signing so it is part of the signed URL.
                    temp_url += UrlUtils.getSensorData(activity);
                    try {
                        // The signature is computed over the whole URL built so far, so it must be
                        // the last parameter appended. Anything added after this line is not
                        // covered by it.
                        temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url)); //获取签名
                    } catch (UnsupportedEncodingException ex) {
                        loadingDialog.dismiss();
                        ex.printStackTrace();
                    }
                    asyncHttp.get(temp_url, new TextResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                if (response != null && !"".equals(response)) {
                                    JSONObject json = new JSONObject(response);
                                    // Only flag 1 counts as success. Otherwise the server's msg is
                                    // toasted and the page stays unchanged.
                                    if (1 == json.optInt("flag")) {
                                        ViewTag event = null;
                                        String msg;
                                        boolean is_deal=json.optBoolean("is_deal",false);
                                        CurrentUser dealUser;
                                        // is_deal true means the server reports the application as
                                        // already handled. The result shown comes from the
                                        // server's "info" (its state and deal_user), not from the
                                        // button pressed. Any state other than "1" is shown as a
                                        // refusal.
                                        if(is_deal){ // 已经处理
                                            JSONObject optJSONObject = json.optJSONObject("info");
                                            if(optJSONObject!=null){
                                                dealUser=parseUser(optJSONObject.optJSONObject("deal_user"));
                                                MessageNotifiData tempMessageNotifiData=new MessageNotifiData();
                                                tempMessageNotifiData.setDeal_user(dealUser);
                                                //判断状态是同意还是拒绝状态
                                                String state = optJSONObject.optString("state");
                                                if("1".equals(state)){//同意
                                                    applyDealResult(true,dealUser);
                                                }else{//拒绝
                                                    applyDealResult(false,dealUser);
                                                }
                                                tempMessageNotifiData.setState(state);
                                                event = new ViewTag(225, tempMessageNotifiData); //已经处理
                                            }
                                            msg = json.optString("msg");
                                            ToastUtils.showShortToast(activity, msg);
                                        }else { // 未处理
                                            dealUser=SuperPowerApplication.currentUser;
                                            if (is_agree) {
                                                event = new ViewTag(223, "1");
                                            } else {
                                                event = new ViewTag(223, "2");
                                            }
                                            applyDealResult(is_agree,dealUser);
                                        }
                                        EventBus.getDefault().post(event);
                                    } else {
                                        String msg = json.optString("msg");
                                        ToastUtils.showShortToast(activity, msg);
                                    }
                                    // The loading dialog is dismissed on every path through the
                                    // response, including empty responses and JSON errors.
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
                }
            }
        }
    }
    //依据api接口的返回值解析出处理人
    private CurrentUser parseUser(JSONObject json){
        CurrentUser user;
        if (json != null && json.length() > 0) {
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
            GroupInfo group = new GroupInfo();
            group.setId(json.optString("group_id"));
            user.setGroup(group);
            user.setSupercript(json.optString("superscript"));
            user.setIs_member(json.optBoolean("is_group_manager", false));
            user.setHead_pic_large(json.optString("head_pic_big"));
        }else{
            user=null;
        }
        return user;
    }
    //显示处理结果
    private void applyDealResult(boolean is_agree,CurrentUser user){
        if(is_agree){//同意加入
            notifiData.setState("1");
        }else{//拒绝加入
            notifiData.setState("2");
        }
        notifiData.setDeal_user(user);
        showDealInfo(notifiData);
    }
    //显示忽略对话框
    private void showIgnoreDialog(){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            CurrentUser current_user = SuperPowerApplication.currentUser;
            if(current_user==null){
                //弹出登录对话框
                LoginDialogHelper.showValidateLoginDialog(activity);
            }else {
                final TipDialog tipDialog = new TipDialog(activity);
                tipDialog.setTip("(\ua4a6\u0eb4\ua4b3\ua4a6\u0eb5)真的要忽略吗？");
                tipDialog.setCancelBtnText("再想想");
                tipDialog.setConfrimBtnText("确定");
                tipDialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
                    @Override
                    public void onConfrim() {
                        ignoreApply();
                    }
                });
                tipDialog.show();
            }
        }
    }
    //忽略申请
    private void ignoreApply(){
        CurrentUser currentUser=SuperPowerApplication.currentUser;
        if(notifiData!=null&&currentUser!=null){
            loadingDialog.show();//显示加载对话框
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.IGNORE_MESSAGE_URL;//忽略消息
            RequestParams params = new RequestParams();
            temp_url += "&Luid=" + UrlUtils.encodeParams(currentUser.getuId());
            // Unlike the agree and refuse requests, this one also sends the accesskey.
            temp_url += "&accesskey=" + UrlUtils.encodeParams(currentUser.getAccesskey());
            if (!TextUtils.isEmpty(notifiData.getId())) {
                temp_url += "&id=" + UrlUtils.encodeParams(notifiData.getId());
            }

            try {
                // As in sendDealRequest, the signature must stay the last parameter so it covers
                // all the others.
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url)); //获取签名
            } catch (UnsupportedEncodingException ex) {
                loadingDialog.dismiss();
                ex.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        if (response != null && !"".equals(response)) {
                            JSONObject json = new JSONObject(response);
                            if (1 == json.optInt("flag")) {
                                ViewTag event = new ViewTag(224);
                                EventBus.getDefault().post(event);
                                // On success the page closes; the dialog is still dismissed below
                                // so it does not outlive the activity.
                                finish();
                            }else{
                                ToastUtils.showShortToast(activity, json.optString("msg"));
                            }
                            loadingDialog.dismiss();
                        }else{
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
