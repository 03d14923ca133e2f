/*
 * Exercises the intro, log-in, legal link, recommended group, password reset, invite code and
 * group search screens through the Screens helpers and scripted backend answers. A test first sets
 * what the backend returns for a module.action, then types and clicks. It waits with Screens.await
 * or waitForText for the asynchronous work, then checks the recorded request parameters,
 * SuperPowerApplication.currentUser, toasts and the next started intent. setUp clears the backend
 * and logs out before every test; tests that need a user call Screens.logIn. Refusals are answered
 * with flag 0 and a msg, which must appear as a toast while the screen stays open.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.UrlUtils;

/** Start and account screens: first-run intro, phone log-in, platform log-in, the legal links, recommended groups,
 * reset password, invite code, no invite code. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        // A null currentUser means logged out. The log-in tests then check that it is filled from
        // the server's user.
        SuperPowerApplication.currentUser = null;
    }

    /** Leaves the screens, the log-in screens among them, so that they stop listening for WeChat's sign-in code. */
    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    private SuperPowerLogin logInScreen() {
        return Screens.start(SuperPowerLogin.class, new Intent());
    }

    @Test
    public void firstRunIntroOpensMainFromItsLastPageOnly() {
        Activity activity = Screens.start(WelcomeIntroActivity.class, new Intent());
        // On the first page exit starts nothing. Only on page 3 does it open MainActivity, finish
        // the intro and store show_rec_attention as true.
        activity.findViewById(R.id.bt_exit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        activity.findViewById(R.id.bt_exit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("preferences_is_first", Context.MODE_PRIVATE).getBoolean("show_rec_attention", false));
    }

    @Test
    public void phoneLogInSendsTheCodeAndOpensTheNewUsersProfile() throws Exception {
        Activity activity = logInScreen();
        // With no phone number there is only a toast and no sendCode request.
        activity.findViewById(R.id.send_check_code).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());

        TestBackend.answer("User.sendCode", "{\"flag\":1,\"msg\":\"验证码已发送\"}");
        Screens.type(activity, R.id.phone_num, "13800000000");
        activity.findViewById(R.id.send_check_code).performClick();
        // The countdown label shows that sendCode was answered.
        Screens.waitForText(activity, "60秒后重新发送");
        assertEquals("13800000000", TestBackend.server().last("User", "sendCode").params.get("mobile"));

        // is_new true sends the user to PersonEditActivity after log-in. The answer's group
        // becomes the current user's group.
        TestBackend.answer("User.mobileLogin", "{\"flag\":1,\"user\":{\"id\":\"8\",\"username\":\"新人\",\"is_new\":true,"
                + "\"hx_username\":\"super_8\",\"hx_password\":\"p\"},\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\"}}");
        Screens.type(activity, R.id.check_code_num, "1234");
        activity.findViewById(R.id.text_login).performClick();
        Screens.await(activity::isFinishing);
        // The code is sent as its MD5 from UrlUtils.getMD5Str, not as typed.
        assertEquals(UrlUtils.getMD5Str("1234"), TestBackend.server().last("User", "mobileLogin").params.get("code"));
        assertEquals("8", SuperPowerApplication.currentUser.getuId());
        assertEquals("星空动漫社", SuperPowerApplication.currentUser.getGroup().getName());
        // The log-in screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PersonEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void platformLogInAfterWeChatOAuthOpensTheRecommendedGroupsOnce() throws Exception {
        SuperPowerLogin activity = logInScreen();
        // With show_rec_attention true, a successful log-in opens the recommended groups and then
        // stores false, so that screen opens only once.
        activity.getSharedPreferences("preferences_is_first", Context.MODE_PRIVATE).edit().putBoolean("show_rec_attention", true).commit();
        CurrentUser weChatUser = new CurrentUser();
        weChatUser.setUsername("微信用户");
        weChatUser.setWx_id("wx-open-1");
        weChatUser.setUnion("union-1");

        // The refusal toasts its msg and leaves the screen open. The same user is then logged in
        // again.
        TestBackend.answer("User.platformLogin", "{\"flag\":0,\"msg\":\"账号已停用\"}");
        activity.loginWithPlatform(weChatUser, 3);
        Screens.await(() -> "账号已停用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号已停用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        TestBackend.answer("User.platformLogin", "{\"flag\":1,\"user\":{\"id\":\"9\",\"username\":\"微信用户\","
                + "\"hx_username\":\"super_9\",\"hx_password\":\"p\"}}");
        activity.loginWithPlatform(weChatUser, 3);
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("User", "platformLogin");
        // pf_type is the 3 passed to loginWithPlatform. pf_id and pf_union_id come from the user's
        // wx_id and union.
        assertEquals("3", request.params.get("pf_type"));
        assertEquals("wx-open-1", request.params.get("pf_id"));
        assertEquals("union-1", request.params.get("pf_union_id"));
        assertEquals("9", SuperPowerApplication.currentUser.getuId());
        assertEquals(RecAttentionGroupListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getSharedPreferences("preferences_is_first", Context.MODE_PRIVATE).getBoolean("show_rec_attention", true));
    }

    @Test
    public void privacyAndAgreementLinksOpenTheirPages() {
        Activity activity = logInScreen();
        // text_02 opens the privacy page and text_04 the user agreement, both in WebPageActivity
        // through a url extra. Only the agreement's title is checked.
        activity.findViewById(R.id.text_02).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://cdn.example/legal/yinsizhengce/", privacy.getStringExtra("url"));
        activity.findViewById(R.id.text_04).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://cdn.example/legal/yonghuxieyi/", agreement.getStringExtra("url"));
        assertEquals("用户协议", agreement.getStringExtra("title"));
    }

    @Test
    public void recommendedGroupsJoinTheCheckedOnes() throws Exception {
        Screens.logIn();
        TestBackend.answer("Group.recAttention", "{\"flag\":1,\"list\":[{\"id\":\"21\",\"name\":\"晨曦社\",\"intro\":\"一起画画\"},"
                + "{\"id\":\"22\",\"name\":\"夜行社\",\"intro\":\"一起跑步\"}]}");
        Activity activity = Screens.start(RecAttentionGroupListActivity.class, new Intent());
        Screens.waitForText(activity, "夜行社");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("一起画画"));

        TestBackend.answer("Group.likeMany", "{\"flag\":0,\"msg\":\"关注失败\"}");
        android.view.View row = Screens.viewWithText(activity.getWindow().getDecorView(), "夜行社");
        // Climbs from the 夜行社 label through the parent views until it reaches the row that holds
        // an iv_check.
        while (row.findViewById(R.id.iv_check) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.iv_check).performClick();
        activity.findViewById(R.id.tv_opt).performClick();
        Screens.await(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the tap on 夜行社, id 22, the ids parameter holds 21 alone.
        assertEquals("21", TestBackend.server().last("Group", "likeMany").params.get("ids"));
        // A refused likeMany keeps the screen open. The retry answered with flag 1 finishes it.
        assertFalse(activity.isFinishing());

        TestBackend.answer("Group.likeMany", "{\"flag\":1,\"msg\":\"关注成功\"}");
        activity.findViewById(R.id.tv_opt).performClick();
        Screens.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedRecommendedGroupsCloseTheLoadingDialog() throws Exception {
        Screens.logIn();
        // A flag 0 answer must still close the loading dialog.
        TestBackend.answer("Group.recAttention", "{\"flag\":0,\"msg\":\"没有推荐\"}");
        Screens.start(RecAttentionGroupListActivity.class, new Intent());
        Screens.awaitDialogClosed();
    }

    @Test
    public void resetPasswordChecksBothEntriesAndSendsTheNewOne() throws Exception {
        TestBackend.answer("User.resetCode", "{\"flag\":1,\"msg\":\"验证码已发送\"}");
        Activity activity = Screens.start(ReSetPassWordActivity.class, new Intent());
        Screens.type(activity, R.id.user_phone_num, "13800000000");
        activity.findViewById(R.id.get_validation).performClick();
        Screens.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000000", TestBackend.server().last("User", "resetCode").params.get("mobile"));

        Screens.type(activity, R.id.user_validation_num, "5678");
        // The first user_commit takes the code and switches the same screen to the new-password
        // step. The second user_commit compares both entries before sending anything.
        activity.findViewById(R.id.user_commit).performClick();
        assertEquals("设置新密码", ((TextView) activity.findViewById(R.id.type_title)).getText().toString());
        Screens.type(activity, R.id.new_passwork, "abc123");
        Screens.type(activity, R.id.re_new_password, "abc124");
        activity.findViewById(R.id.user_commit).performClick();
        // abc123 against abc124 gives the mismatch toast and no resetPassword request.
        assertEquals("您两次输入的密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("User", "resetPassword"));

        TestBackend.answer("User.resetPassword", "{\"flag\":1,\"msg\":\"密码已重置\"}");
        Screens.type(activity, R.id.re_new_password, "abc123");
        activity.findViewById(R.id.user_commit).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("User", "resetPassword");
        // The code is sent as typed, while the password is sent as its MD5.
        assertEquals("5678", request.params.get("code"));
        assertEquals(UrlUtils.getMD5Str("abc123"), request.params.get("password"));
        // the password goes in the request's body, not in its address
        assertEquals("POST", request.method);
    }

    @Test
    public void inviteCodeJoinsTheGroupAndAnOwnerEditsIt() throws Exception {
        Screens.logIn();
        Activity activity = Screens.start(CodeRegistActivity.class, new Intent());
        Screens.type(activity, R.id.et_code, "邀请");
        activity.findViewById(R.id.btn_commit).performClick();
        // The code 邀请 is refused on the screen with a toast, and no joinByCode request is sent.
        assertEquals("邀请码输入有误！", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Group", "joinByCode"));

        // is_owner true in the joined group leads to EditGroupInfoActivity. The group also becomes
        // the current user's group and isHave_group turns true.
        TestBackend.answer("Group.joinByCode", "{\"flag\":1,\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"is_owner\":true}}");
        Screens.type(activity, R.id.et_code, "AB12");
        activity.findViewById(R.id.btn_commit).performClick();
        Screens.await(activity::isFinishing);
        assertEquals("AB12", TestBackend.server().last("Group", "joinByCode").params.get("invite_code"));
        assertTrue(SuperPowerApplication.currentUser.isHave_group());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditGroupInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("12", SuperPowerApplication.currentUser.getGroup().getId());
    }

    @Test
    public void noInviteCodeSearchesGroupsAndOpensOne() throws Exception {
        Activity choice = Screens.start(DisHaveInviteCodeActivity.class, new Intent());
        choice.findViewById(R.id.join_group).performClick();
        // The intent that join_group started is reused below to start RecOrSearchGroup, so the
        // screen gets the same extras.
        Intent search = shadowOf(choice).getNextStartedActivity();
        assertEquals(RecOrSearchGroup.class.getName(), search.getComponent().getClassName());

        TestBackend.answer("Group.recommend", "{\"flag\":1,\"list\":[{\"id\":\"21\",\"name\":\"晨曦社\",\"member_num\":8}]}");
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"31\",\"name\":\"星河社\",\"member_num\":3}]}");
        Activity activity = Screens.start(RecOrSearchGroup.class, search);
        Screens.waitForText(activity, "晨曦社");
        activity.findViewById(R.id.tv_search).performClick();
        // An empty search box only toasts, and the search request waits for typed text.
        assertEquals("请输入要搜索的社团名称！", ShadowToast.getTextOfLatestToast());

        Screens.type(activity, R.id.actv_search, "星河");
        activity.findViewById(R.id.tv_search).performClick();
        Screens.waitForText(activity, "星河社");
        // word is the typed text. Tapping the first result opens OtherGroupPageActivity2 with its
        // id, 31.
        assertEquals("星河", TestBackend.server().last("Search", "search").params.get("word"));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherGroupPageActivity2.class.getName(), group.getComponent().getClassName());
        assertEquals("31", group.getStringExtra("group_id"));
    }

    @Test
    public void noInviteCodeAppliesToBuildAGroup() throws Exception {
        Screens.logIn();
        Activity choice = Screens.start(DisHaveInviteCodeActivity.class, new Intent());
        choice.findViewById(R.id.create_group).performClick();
        TestBackend.answer("Group.applyBuild", "{\"flag\":1,\"msg\":\"申请已提交\"}");
        // The intent that create_group started is passed on, so the shared screen opens in its
        // group-building mode, titled 组建社团.
        Activity activity = Screens.start(FeedbackAndApplyingBuildGroupActivity.class, shadowOf(choice).getNextStartedActivity());
        assertEquals("组建社团", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        Screens.type(activity, R.id.et_content, "想建一个画画社");
        Screens.type(activity, R.id.et_number, "13800000000");
        activity.findViewById(R.id.tv_publish).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Group", "applyBuild");
        assertEquals("想建一个画画社", request.params.get("cont"));
        // Luid is 7 here, the user id after Screens.logIn. cont is the typed content.
        assertEquals("7", request.params.get("Luid"));
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
    }
}
