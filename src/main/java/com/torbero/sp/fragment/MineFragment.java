/*
 * Shows the logged-in user's profile, group, follow counts and links to related screens, or a
 * guest placeholder when no one is logged in. `onCreateView` inflates and binds the views once,
 * wires one shared click listener and starts `loadUserInfo`. `onResume` redraws at once through
 * `checkState` and then refreshes from the server. `loadUserInfo` posts a signed request, replaces
 * the static `SuperPowerApplication.currentUser` with the reply and calls `checkState` again. The
 * click listener routes each tap by view id, after checking network access and login state.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.AboutMeActivity;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MyAttentionActivity;
import com.torbero.superpower.MyTags;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SettingActivity;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;
import com.torbero.superpower.SuperRelateMeActivity;
import com.torbero.superpower.WithoutGroupActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import unnamed.PrefsUtils;
import unnamed.UrlUtils;
import unnamed.PlayData;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ActivityLauncher;
import unnamed.LoginDialogHelper;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

public class MineFragment extends BaseFragment {
    private View rootView;
    private PublicIconView userIcon;//用户头像
    private TextView usernameText;//用户昵称
    private TextView userIdText;//用户账号
    private TextView userGoText;//进入用户页面
    private TextView attentionGroupText;//关注团队
    private TextView attentionUserText;//关注人
    private TextView attentionTagsText;//关注标签
    private TextView placeholderText;

    private View publishView;//我的发布
    private View recommendView;//我的推荐
    private View likeView;//我的赞过
    private View commentView;//我的评论
    private View settingView;//设置
    /**
     * Passed as "flag" to `SuperRelateMeActivity` for the followed-groups entry; `openRelateMe`
     * passes 3 instead.
     */
    private int attentionFlag = 1;
    public ImageView floatView;
    private View groupLayout;
    private PublicIconView groupIcon;//团队头像
    private TextView groupNameText;//团队名称
    private TextView groupIdText;//团队ID
    private TextView groupGoText;//进入团队
    private View guideGroupView;//新手引导关注团队
    private boolean flag = false;
    private Activity activity;

    /**
     * Set back to true 300 ms after `showPendingDetail` runs.
     */
    private boolean canClick = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is re-read on every view creation; `loadUserInfo` and the click
        // handlers use it as their context.
        activity = getActivity();
        // The root view is inflated once and kept. On reuse it is detached from its previous
        // parent so the caller can attach it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, null);
            initViews(rootView);
            setClickListeners();
            // `onResume` runs after this and calls `loadUserInfo` as well.
            loadUserInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(View view) {
        // `initFloatView` reads `rootView`, so `rootView` must be assigned before `initViews` is
        // called, as `onCreateView` does.
        initFloatView();
        userIcon = (PublicIconView) rootView.findViewById(R.id.piv_user_icon);
        usernameText = (TextView) view.findViewById(R.id.tv_username);
        userIdText = (TextView) view.findViewById(R.id.tv_user_id);
        userGoText = (TextView) view.findViewById(R.id.tv_user_go);
        groupLayout = rootView.findViewById(R.id.lay_group);
        groupIcon = (PublicIconView) rootView.findViewById(R.id.piv_group_icon);
        groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
        groupIdText = (TextView) view.findViewById(R.id.tv_group_id);
        groupGoText = (TextView) view.findViewById(R.id.tv_group_go);
        attentionGroupText = (TextView) view.findViewById(R.id.attention_group);
        attentionUserText = (TextView) view.findViewById(R.id.attention_user);
        attentionTagsText = (TextView) view.findViewById(R.id.attention_tags);
        publishView = view.findViewById(R.id.my_publish);
        recommendView = view.findViewById(R.id.my_recommend);
        likeView = view.findViewById(R.id.my_like);
        commentView = view.findViewById(R.id.my_comment);
        settingView = view.findViewById(R.id.setting);

        // On API levels below 19 the status-bar placeholder is removed from the layout.
        if (Build.VERSION.SDK_INT < 19) {//19以下版本隐藏占位布局
            rootView.findViewById(R.id.hide_status_bar).setVisibility(View.GONE);
        }

        guideGroupView = rootView.findViewById(R.id.guideGroup);
    }

    private void initFloatView() {
        floatView = (ImageView) rootView.findViewById(R.id.float_view);
        floatView.setImageResource(R.anim.peak_meter_1);
    }

    public void showPendingDetail() {
        try {
            // The detail screen opens only when there is current content and it is playing. It is
            // passed that content's JSON, id and position, with type 1.
            if (PlayData.currentContent != null&&PlayData.isPlaying) {
                Intent intent = new Intent(activity, ContentOrJournalDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("json_str", PlayData.currentContent.getJson());
                intent.putExtra("id", PlayData.currentContent.getId());
                intent.putExtra("type", 1);
                intent.putExtra("position", PlayData.currentContent.getPosition());
                startActivity(intent);
            }
            // `canClick` is re-enabled after 300 ms whether or not the detail screen opened. Any
            // exception is printed and swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClick = true;
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadUserInfo() {
        // Offline or logged out, nothing is requested and the screen keeps what `checkState` last
        // drew.
        if (!NetworkUtils.dataConnected(activity)||SuperPowerApplication.currentUser==null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.USER_INFO);
        sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        // The access key goes into the URL before signing, so the sign covers it.
        sb.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
        sb.append(UrlUtils.getSensorData(activity));
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString()); // 对url进行签名
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } // sign生成

        // The requesting uid is captured so that a reply arriving after logout or an account
        // switch fails the check below and is dropped.
        final String requestUid = SuperPowerApplication.currentUser.getuId();
        NetworkHelper.post(this, sb.toString(), null, new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // Only flag 1 is handled; any other reply leaves the current user untouched.
                if (1 == flag) {
                    CurrentUser user = EntityParser.parseCurrentUser(result.optJSONObject("user"));
                    if (user != null&&SuperPowerApplication.currentUser!=null&&TextUtils.equals(requestUid, SuperPowerApplication.currentUser.getuId())) {
                        // The whole user object is replaced by the server copy. Its group is then
                        // set from "group", or the application clears the user's group when none
                        // is sent.
                        SuperPowerApplication.currentUser = user;
                        GroupInfo group = EntityParser.parseGroupInfo(result.optJSONObject("group"));
                        if (group != null) {
                            SuperPowerApplication.currentUser.setGroup(group);
                            SuperPowerApplication.currentUser.setHave_group(true);
                        } else {
                            SuperPowerApplication.getInstance().clearUserGroup();
                        }
                        // Redraws with the fresh data; this is the second `checkState` of each
                        // `onResume`.
                        checkState();
                    }
                }
            }
        });
    }

    /**
     * Redraws every field from `SuperPowerApplication.currentUser` and can be called repeatedly.
     * It needs the views bound by `initViews`, so it must run after `onCreateView`.
     */
    public void checkState() {
        if (SuperPowerApplication.currentUser == null) {//未登录
            userIcon.getIconView().setImageResource(R.drawable.ic_launcher);
            userIcon.getSubscriptView().setImageBitmap(null);
            usernameText.setText(R.string.text_youke);
            userIdText.setText(R.string.text_welcome_join);
            userGoText.setText(R.string.text_click_to_login);
            // A guest sees zero for all three follow counts and no group section.
            attentionGroupText.setText("0");
            attentionUserText.setText("0");
            attentionTagsText.setText("0");
            groupLayout.setVisibility(View.GONE);
            groupIcon.getIconView().setImageResource(R.drawable.ic_launcher);
            groupNameText.setText("");
            groupIdText.setText("");
        } else {//登录
            ImageLoader2.showAsBitmap(activity, SuperPowerApplication.currentUser.getHead_pic(), userIcon.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, SuperPowerApplication.currentUser.getSupercript(), userIcon.getSubscriptView());
            groupLayout.setVisibility(View.VISIBLE);
            usernameText.setText(SuperPowerApplication.currentUser.getUsername());
            userIdText.setText("ID:" + SuperPowerApplication.currentUser.getuId());
            userGoText.setText(R.string.text_into_user_page);
            //判断是否有团队
            if (SuperPowerApplication.currentUser.getGroup() != null&&SuperPowerApplication.currentUser.isHave_group()) {
                groupIcon.getIconView().setImageBitmap(null);
                groupIcon.getSubscriptView().setImageBitmap(null);
                ImageLoader2.showAsBitmap(activity, SuperPowerApplication.currentUser.getGroup().getLogo(), groupIcon.getIconView());
                ImageLoader2.showWithNoPlaceHolder(activity, SuperPowerApplication.currentUser.getGroup().getSupercript(), groupIcon.getSubscriptView());
                groupNameText.setText(SuperPowerApplication.currentUser.getGroup().getName());
                groupIdText.setText("ID:" + SuperPowerApplication.currentUser.getGroup().getId());
                groupGoText.setText(R.string.text_into_group);
            } else {
                groupIcon.getIconView().setImageResource(R.drawable.ic_launcher);
                groupIcon.getSubscriptView().setImageBitmap(null);
                groupNameText.setText(R.string.text_no_group);
                groupIdText.setText(R.string.text_hint_create_or_join_group);
                groupGoText.setText(R.string.text_create_or_add_group);
            }
            // The counts are turned into text by string concatenation.
            attentionGroupText.setText(SuperPowerApplication.currentUser.getLike_group_num() + "");
            attentionUserText.setText(SuperPowerApplication.currentUser.getFocus_num() + "");
            attentionTagsText.setText(SuperPowerApplication.currentUser.getFocus_tips_num() + "");
        }
        // The guide shows while the "show_guide_grop" preference is true (default true) and the
        // user has a group. Opening the group page from here sets that preference to false for
        // good.
        boolean show_guide_grop = PrefsUtils.getBoolean(activity, "show_guide_grop", true);
        if (show_guide_grop&&SuperPowerApplication.currentUser!=null&&SuperPowerApplication.currentUser.isHave_group()) {
            guideGroupView.setVisibility(View.VISIBLE);
        } else {
            guideGroupView.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        userIcon.setOnClickListener(clickListener);
        groupIcon.setOnClickListener(clickListener);
        userGoText.setOnClickListener(clickListener);
        groupGoText.setOnClickListener(clickListener);
        // These four rows are looked up directly instead of kept in fields; all views share
        // `clickListener`, which dispatches on the view id.
        rootView.findViewById(R.id.lay_attention_group).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lay_attention_user).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lay_attention_tags).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lay_attention_content).setOnClickListener(clickListener);
        publishView.setOnClickListener(clickListener);
        recommendView.setOnClickListener(clickListener);
        likeView.setOnClickListener(clickListener);
        commentView.setOnClickListener(clickListener);
        settingView.setOnClickListener(clickListener);
    }



    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // Settings opens regardless of network or login state.
            if (view.getId() == R.id.setting) {
                ActivityLauncher.launchOtherActivitysNoData(activity, SettingActivity.class, settingView);
            }else {
                // Every other view needs a data connection unless its id is `my_setting`;
                // otherwise a no-network toast is shown.
                if (NetworkUtils.dataConnected(activity)||view.getId() == R.id.my_setting) {
                    if (view.getId() == R.id.tv_login) {
                        intent.putExtra("show_rec_attention", true);
                        intent.setClass(activity, SuperPowerLogin.class);
                        startActivity(intent);
                        UrlUtils.StaticPopOutLogin("fromDirectLogin", activity);
                    } else {
                            if (SuperPowerApplication.currentUser == null) {//未登录
                                // A logged-out tap on `tv_user_go` or `piv_icon_temp` opens the
                                // login screen. Any other view, including `piv_user_icon`, shows
                                // the login dialog and reports "fromFocusMeCenter".
                                if (view.getId() == R.id.tv_user_go || view.getId() == R.id.piv_icon_temp) {
                                    intent.setClass(activity, SuperPowerLogin.class);
                                    activity.startActivity(intent);
                                } else {
                                    LoginDialogHelper.showValidateLoginDialog(activity);
                                    UrlUtils.StaticPopOutLogin("fromFocusMeCenter", activity);
                                }
                            } else {//已经登录
                                /*
                             * 个人头像事件
                             */
                                switch (view.getId()) {
                                    case R.id.piv_user_icon:
                                    case R.id.tv_user_go:
                                        if (SuperPowerApplication.currentUser == null) {
                                            LoginDialogHelper.showValidateLoginDialog(activity);
                                            return;
                                        }
                                        intent.putExtra("user_flag", SuperPowerApplication.currentUser);
                                        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIcon);
                                        break;
                                    case R.id.piv_group_icon:
                                    case R.id.tv_group_go:
                                        if (flag) {
                                        }
                                        // Routing example: no group, an empty id or an id such as
                                        // "0" opens `WithoutGroupActivity`, while an id such as
                                        // "25" opens `NewGroupPageActivity`. The id must be a
                                        // decimal integer string, because `Integer.parseInt` is
                                        // applied to it.
                                        if (SuperPowerApplication.currentUser.getGroup() == null||!SuperPowerApplication.currentUser.isHave_group()) {
                                            // 我还没有团队。
                                            goToRecommendGroupPage();
                                        } else {
                                            String groupId = SuperPowerApplication.currentUser.getGroup().getId();
                                            if (TextUtils.isEmpty(groupId)) {
                                                goToRecommendGroupPage();
                                            } else {
                                                if (Integer.parseInt(groupId) > 0) {
                                                    // The current group is wrapped in a `GroupInfo2` for
                                                    // the group page, tagged with the entrance
                                                    // "fromMineFragment".
                                                    intent.putExtra("group_info", new GroupInfo2(SuperPowerApplication.currentUser.getGroup()));
                                                    intent.putExtra("entrance", "fromMineFragment");
                                                    ActivityLauncher.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, groupIcon, "other_group_element");
                                                    // Visiting the group page hides the guide now and on
                                                    // every later `checkState`.
                                                    PrefsUtils.saveBoolean(activity, "show_guide_grop", false);
                                                    guideGroupView.setVisibility(View.GONE);
                                                } else {
                                                    // 我还没有团队

                                                    goToRecommendGroupPage();
                                                }
                                            }
                                        }
                                        break;
                                    case R.id.lay_attention_group:
                                        // Only when the uid is non-empty; otherwise the tap does
                                        // nothing.
                                        if (!TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                                            intent.setClass(activity, SuperRelateMeActivity.class);
                                            intent.putExtra("flag", attentionFlag);
                                            intent.putExtra("uid", SuperPowerApplication.currentUser.getuId());
                                            startActivity(intent);
                                        }
                                        break;
                                    case R.id.lay_attention_user:
                                        openRelateMe();
                                        break;
                                    case R.id.lay_attention_tags:
                                        intent.setClass(activity, MyTags.class);
                                        startActivity(intent);
                                        break;
                                    case R.id.lay_attention_content:
                                        activity.startActivity(new Intent(activity, MyAttentionActivity.class));
                                        break;
                                    case R.id.my_publish:
                                        intent.setClass(activity, AboutMeActivity.class);
                                        // `AboutMeActivity` receives a type per list: publish 1,
                                        // recommend 5, like 3 and comment 4.
                                        intent.putExtra("type", 1);
                                        startActivity(intent);
                                        break;
                                    case R.id.my_recommend:
                                        intent.setClass(activity, AboutMeActivity.class);
                                        intent.putExtra("type", 5);
                                        startActivity(intent);
                                        break;
                                    case R.id.my_like:
                                        intent.setClass(activity, AboutMeActivity.class);
                                        intent.putExtra("type", 3);
                                        startActivity(intent);
                                        break;
                                    case R.id.my_comment:
                                        intent.setClass(activity, AboutMeActivity.class);
                                        intent.putExtra("type", 4);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                    }
                } else {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                }
            }
        }
    };
    /**
     * Reads `currentUser` without a null check; it is reached only from the logged-in branch of
     * the click listener.
     */
    private void openRelateMe() {
        Intent intent = new Intent();
        intent.setClass(activity, SuperRelateMeActivity.class);
        // Opens the same screen as the followed-groups entry, but with flag 3 instead of
        // `attentionFlag`.
        intent.putExtra("uid", SuperPowerApplication.currentUser.getuId());
        intent.putExtra("flag", 3);
        startActivity(intent);
    }

    /**
     * Opens the page shown to users without a group; the group branches of the click listener use
     * it whenever no valid group id exists.
     */
    public void goToRecommendGroupPage() {
        Intent intent = new Intent(activity, WithoutGroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws immediately from the cached user, then `loadUserInfo` refreshes it and redraws
        // when the reply arrives.
        checkState();
        loadUserInfo();
    }



}
