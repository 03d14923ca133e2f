/*
 * Shows the details of a notice that a user was removed from a group: the removed user's avatar,
 * name and sex/age line, the time, the group name, and a handler line whose name can be tapped.
 * The MessageNotifiData comes from the launch intent on a fresh start and from saved state after
 * recreation, and onSaveInstanceState writes it back under the same key. bindNotification fills
 * the views once in onCreate. Taps on the back icon, content area, detail icon and group name go
 * through one listener to back navigation, the removed user's profile or the group page, and the
 * last two first check for a data connection.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

public class RemoveOutGroupDetailActivity extends BaseActivity {
    private Activity activity;
    private ImageView backView, userDetailView;
    private TextView userNameView, userIntroView, stateView, dataView, dealPersonView, dealIntroView, removeGroupView;
    private PublicIconView userIconView;
    private LoadingDialog progressDialog;
    private RelativeLayout contentLayout;

    private MessageNotifiData notifiData;
    /**
     * Public key passed with contentLayout to ActivityTransitions in onCreate for the entrance
     * animation.
     */
    public static final String REMOVE_GROUP_ELEMENT_KEY = "remove_out_group_elment";
    /**
     * Used both as the intent extra key and as the saved-state key for the notification. If the
     * launcher does not put the object under this key, notifiData is null and no content is bound.
     */
    public static final String MESSAGE_NOTIFICATION_FLAG_KEY = "message_notification_flage";
    /**
     * Assigned only on a fresh start, so it stays null after a restore.
     */
    private Intent launchIntent;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                // The content area and the detail icon both open the removed user's profile.
                case R.id.rl_detail_content:
                case R.id.iv_user_detail:
                    openUserProfile(notifiData);
                    break;
                case R.id.remove_group:
                    openGroupPage();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the notification lets a recreated activity rebind its views without relying on
        // the launch intent.
        outState.putSerializable(MESSAGE_NOTIFICATION_FLAG_KEY, notifiData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_remove_out_group_detail);

        // No saved state means a fresh launch, so the data is read from the intent. Otherwise the
        // copy saved in onSaveInstanceState is used.
        if (savedInstanceState == null) {
            launchIntent = activity.getIntent();
            notifiData = (MessageNotifiData) launchIntent.getSerializableExtra(MESSAGE_NOTIFICATION_FLAG_KEY);
        } else {
            notifiData = (MessageNotifiData) savedInstanceState.getSerializable(MESSAGE_NOTIFICATION_FLAG_KEY);
        }

        // The views must be found before listeners are attached and content is bound, because both
        // steps use these fields.
        initViews();
        bindListeners();
        bindNotification(notifiData);
        ActivityTransitions.launchedActivityWithAnim(contentLayout, REMOVE_GROUP_ELEMENT_KEY);
    }

    private void initViews() {
        progressDialog = new LoadingDialog(activity);

        backView = (ImageView) findViewById(R.id.iv_back);
        userDetailView = (ImageView) findViewById(R.id.iv_user_detail);
        removeGroupView = (TextView) findViewById(R.id.remove_group);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_detail_content);

        userNameView = (TextView) findViewById(R.id.user_name);
        userIntroView = (TextView) findViewById(R.id.user_intro);
        stateView = (TextView) findViewById(R.id.remove_state);
        dataView = (TextView) findViewById(R.id.remove_data);
        dealPersonView = (TextView) findViewById(R.id.remove_deal_person);
        dealIntroView = (TextView) findViewById(R.id.remove_deal_intro);

        userIconView = (PublicIconView) findViewById(R.id.user_icon);
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        userDetailView.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        removeGroupView.setOnClickListener(clickListener);
    }

    /**
     * 绑定消息内容
     *
     * @param messageNotifiData
     */
    private void bindNotification(MessageNotifiData messageNotifiData) {
        // Null data leaves every view at its layout default.
        if (messageNotifiData != null) {
            dataView.setText(messageNotifiData.getShow_time());
            GroupInfo group = messageNotifiData.getGroup();
            if (group != null) {
                removeGroupView.setText(group.getName());
            }

            final CurrentUser deal_user = messageNotifiData.getDeal_user();
            if (deal_user != null) {
                final String deal_name = deal_user.getUsername();
                // The label prefix is followed by the name, and the span covers only the name. For
                // example, with a four-character prefix and the name "Amy", the total length is 7
                // and the span runs from 4 to 7.
                String total_name = "处理人：" + deal_name;
                SpannableString spanString = new SpannableString(total_name);
                ClickableSpan clickSpan = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The tappable name is drawn in red with no underline.
                        ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.red));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // The handler's profile opens only with a data connection; without one, a
                        // no-network toast is shown.
                        if (!NetworkUtils.dataConnected(activity)) {
                            ToastUtils.showShortToast(activity, R.string.no_network);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, PersonalActivity.class);
                            // The handler is passed under "user_flag", the same key
                            // openUserProfile uses for the removed user.
                            intent.putExtra("user_flag", deal_user);
                            startActivity(intent);
                        }
                    }
                };
                spanString.setSpan(clickSpan, total_name.length() - deal_name.length(), total_name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dealPersonView.setText(spanString);
                // LinkMovementMethod is required for the ClickableSpan to receive taps inside the
                // TextView.
                dealPersonView.setMovementMethod(LinkMovementMethod.getInstance());
                dealIntroView.setText(deal_name + "已操作");
            }

            CurrentUser user = messageNotifiData.getUser();
            if (user != null) {
                String intro = "";
                String sex = user.getSex();
                user.getAge();
                // A sex code of "1" or "2" picks one of the two gendered labels, followed by the
                // age and a year suffix. Any other value leaves intro empty, so the age is not
                // shown either.
                if ("1".equals(sex)) {
                    intro = "女" + "   " + user.getAge() + "岁";
                } else if ("2".equals(sex)) {
                    intro = "男" + "   " + user.getAge() + "岁";
                }
                bindUserInfo(user, intro);
            }
        }
    }

    private void bindUserInfo(CurrentUser user, String intro) {
        // The avatar is loaded center-cropped into the icon view, and the superscript badge is
        // loaded with no placeholder.
        ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), userIconView.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, user.getSupercript(), userIconView.getSubscriptView());
        userNameView.setText(user.getUsername());
        userIntroView.setText(intro);
    }

    /**
     * The network check comes first. With null data or a null group, the tap does nothing and
     * shows nothing.
     */
    private void openGroupPage() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else if (notifiData != null) {

            GroupInfo group = notifiData.getGroup();
            if (group != null) {
                Intent intent = new Intent();
                intent.setClass(activity, NewGroupPageActivity.class);
                // The group is identified to NewGroupPageActivity only by its id under "group_id".
                intent.putExtra("group_id", group.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Uses the removed user, not the handler. With no network a toast is shown; with null data or
     * a null user nothing happens.
     */
    private void openUserProfile(MessageNotifiData messageNotifiData) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else if (messageNotifiData != null) {

            CurrentUser user = messageNotifiData.getUser();
            if (user != null) {
                Intent intent = new Intent();
                intent.putExtra("user_flag", user);
                // userIconView is handed to ActivityTransitions as the view the profile launch
                // animates from.
                ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIconView);

            }
        }
    }
}
