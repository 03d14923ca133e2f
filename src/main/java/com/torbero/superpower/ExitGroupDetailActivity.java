/*
 * Shows the details of one message notification: its time, the group's name, and the user's
 * avatar, badge, name, and sex/age line. The notification comes from the intent on first launch
 * and from saved state after recreation, and it is saved again in onSaveInstanceState. One click
 * listener sends the back button, the detail area, the user-detail button and the group-name view
 * to their actions. Opening the user page or the group page first checks for a data connection and
 * shows a toast when there is none.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.MessageNotifiData;
import com.torbero.sp.views.PublicIconView;

import unnamed.ActivityTransitions;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class ExitGroupDetailActivity extends BaseActivity  {
    private Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * The source for the whole screen and for both navigation targets; it may be null, and then
     * nothing is shown or opened.
     */
    private MessageNotifiData notifiData;
    private Intent intent;
    public static final String MESSAGE_NOTIFICATION_KEY = "message_notification_flage";
    public static final String EXIT_GROUP_ELEMENT_KEY = "exit_group_element";

    private RelativeLayout detailContent;
    private ImageView backButton;
    private ImageView userDetailButton;
    private TextView exitGroupButton;
    private PublicIconView userIcon;
    private TextView userName;
    private TextView userIntro;
    private TextView exitState;
    private TextView exitData;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the notification lets a recreated activity restore it without reading the intent
        // again.
        outState.putSerializable(MESSAGE_NOTIFICATION_KEY,notifiData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity=this;
        setContentView(R.layout.activity_exit_group_detail);
        // A null savedInstanceState means a fresh launch, so the data comes from the intent;
        // otherwise it comes from the saved bundle.
        if (savedInstanceState == null) {
            intent = activity.getIntent();
            notifiData = (MessageNotifiData) intent.getSerializableExtra(MESSAGE_NOTIFICATION_KEY);
        }else{
            notifiData = (MessageNotifiData) savedInstanceState.getSerializable(MESSAGE_NOTIFICATION_KEY);
        }
        initViews();
        bindClickListeners();
        showNotifiData(notifiData);
        // Starts the entry transition on detailContent, using the shared-element key the launching
        // screen also uses.
        ActivityTransitions.launchedActivityWithAnim(detailContent,EXIT_GROUP_ELEMENT_KEY);
    }
    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        detailContent=(RelativeLayout) findViewById(R.id.rl_detail_content);
        backButton=(ImageView) findViewById(R.id.iv_back);
        userDetailButton=(ImageView) findViewById(R.id.iv_user_detail);
        exitGroupButton=(TextView) findViewById(R.id.exit_group);
        userIcon=(PublicIconView) findViewById(R.id.user_icon);
        userName=(TextView) findViewById(R.id.user_name);
        userIntro=(TextView) findViewById(R.id.user_intro);
        exitState=(TextView) findViewById(R.id.exit_state);
        exitData=(TextView) findViewById(R.id.exit_data);

    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        userDetailButton.setOnClickListener(clickListener);
        // The detail area and the user-detail button both lead to the same user page.
        detailContent.setOnClickListener(clickListener);
        exitGroupButton.setOnClickListener(clickListener);

    }
    private void showNotifiData(MessageNotifiData messageNotifiData){
        // With no notification the views keep their layout defaults.
        if (messageNotifiData == null){
            return;
        }else{
            /*显示被移除时间*/
            exitData.setText(messageNotifiData.getShow_time());

            /*显示被移除圈子的信息*/
            GroupInfo group = messageNotifiData.getGroup();
            if (group != null){
                // The group name is shown on the view that opens the group page when tapped.
                exitGroupButton.setText(group.getName());
            }
            /*显示用户信息*/
            CurrentUser user = messageNotifiData.getUser();
            if(user != null){
                String intro="";
                String sex = user.getSex();
                user.getAge();
                // Sex code "1" shows 女 and "2" shows 男, each followed by the age. For example, "2"
                // with age 25 gives "男   25岁". Any other code leaves the intro empty.
                if ("1".equals(sex)){
                    sex ="女";
                    intro = sex+"   "+user.getAge()+"岁";
                }else if("2".equals(sex)){
                    sex ="男";
                    intro = sex+"   "+user.getAge()+"岁";
                }
                showUserInfo(user,intro);
            }
        }
    }
    private void showUserInfo(CurrentUser user,String intro){
        // The avatar is centre-cropped, and the badge loads into the icon's subscript view with no
        // placeholder.
        ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), userIcon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, user.getSupercript(), userIcon.getSubscriptView());
        userName.setText(user.getUsername());
        userIntro.setText(intro);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views with ids that are not listed here are ignored.
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.rl_detail_content:
                    openUserPage(notifiData);
                    break;
                case R.id.iv_user_detail:
                    openUserPage(notifiData);
                    break;
                case R.id.exit_group:
                    openGroupPage();
                    break;
            }
        }
    };

    private void openGroupPage() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if (notifiData != null){
                GroupInfo group = notifiData.getGroup();
                if (group != null){
                    Intent intent = new Intent();
                    intent.setClass(activity, NewGroupPageActivity.class);
                    // The group page is keyed only by the group id under "group_id".
                    intent.putExtra("group_id", group.getId());
                    startActivity(intent);
                }
            }
        }
    }

    private void openUserPage(MessageNotifiData messageNotifiData){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if (messageNotifiData != null){
                CurrentUser user = messageNotifiData.getUser();
                if (user != null){
                    Intent intent = new Intent();
                    // The whole user object is passed under "user_flag", and the transition is
                    // anchored on the avatar view.
                    intent.putExtra("user_flag", user);
                    ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent,userIcon);
                }
            }
        }
    }

}
