/*
 * Exercises the group member screens against TestBackend, each test starting from a reset backend
 * and a user logged in through Screens.logIn with group 12, 星空动漫社, which the user owns. Tests
 * answer one API action at a time with TestBackend.answer, or make it fail with TestBackend.fail,
 * then read what was sent through last(...) and requests(...). A screen that returns a result is
 * started directly from the intent its caller started, and its result is fed back with
 * receiveResult, so caller and callee run side by side. Refusals are checked first: the toast and,
 * where it matters, that no request went out.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Notification;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member's place in a group: member card and roles, my group profile, honours, followed users, announcements,
 * applying to join, asking the group a question, my group's rank board. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberScreensTest {
    /**
     * The group set on the logged-in user in setUp; the honour tests change its glory list before
     * starting screens.
     */
    private GroupInfo group;

    @Before
    public void setUp() {
        TestBackend.reset();
        group = new GroupInfo();
        group.setId("12");
        group.setName("星空动漫社");
        group.setIs_owner(true);
        // The value Screens.logIn returns gets the owned group 12.
        Screens.logIn().setGroup(group);
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    public void memberCardIsFilledInAndSentAndOpensItsSettings() throws Exception {
        // can_edit and show_moreSet are true, and the card gives alias 社长 and department 宣传部,
        // which the screen is expected to show with the 提交 label.
        TestBackend.answer("Group.memberCard", "{\"flag\":1,\"user\":{\"id\":\"5\",\"username\":\"小野\",\"alias_name\":\"社长\","
                + "\"depart\":\"宣传部\",\"can_edit\":true,\"show_moreSet\":true}}");
        Intent intent = new Intent().putExtra("group_id", "12").putExtra("uid", "5");
        Activity activity = Screens.start(GroupDepartMemberCardActivity.class, intent);
        Screens.waitForText(activity, "所属部门: 宣传部");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("小野", "超能ID: 5", "社团职务: 社长", "提交")));
        // Submitting before anything is changed is refused with a toast and sends no saveCard.
        activity.findViewById(R.id.user_chat_or_commit).performClick();
        assertEquals("没有可提交的内容！", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Group", "saveCard"));

        TestBackend.answer("Group.saveCard", "{\"flag\":1,\"msg\":\"已保存\"}");
        // After a skill is typed, the same button sends saveCard with it.
        Screens.type(activity, R.id.user_skill, "画分镜");
        activity.findViewById(R.id.user_chat_or_commit).performClick();
        Screens.await(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("画分镜", TestBackend.server().last("Group", "saveCard").params.get("skill"));

        // more_set starts GroupDepartMemberCardSetActivity for the same uid 5.
        activity.findViewById(R.id.more_set).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDepartMemberCardSetActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("5", settings.getStringExtra("uid"));
    }

    @Test
    public void memberSettingsAddATitleAndReportTheChange() throws Exception {
        // set_alias_name is true, with one alias, 社长.
        TestBackend.answer("Group.memberSetting", "{\"flag\":1,\"set_alias_name\":true,\"alias_name_arr\":[\"社长\"]}");
        Intent intent = new Intent().putExtra("group_id", "12").putExtra("uid", "5");
        Activity activity = Screens.start(GroupDepartMemberCardSetActivity.class, intent);
        Screens.waitForText(activity, "社长");
        // Adding with an empty field is refused with a toast.
        activity.findViewById(R.id.iv_add_depart_aliasName).performClick();
        assertEquals("请输入要添加的称谓！", ShadowToast.getTextOfLatestToast());

        TestBackend.answer("Group.setAlias", "{\"flag\":1,\"msg\":\"已添加\"}");
        Screens.type(activity, R.id.add_depart_aliasName, "画师");
        activity.findViewById(R.id.iv_add_depart_aliasName).performClick();
        Screens.await(() -> "已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.texts(activity.findViewById(R.id.alias_listView)).contains("画师"));
        BackendServer.Request request = TestBackend.server().last("Group", "setAlias");
        assertEquals("画师", request.params.get("name"));
        // A new title is sent as name with type 1 and shows in alias_listView after success.
        assertEquals("1", request.params.get("type"));
        activity.findViewById(R.id.bt_back).performClick();
        // Going back reports RESULT_OK with flag 1.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("flag", 0));
    }

    @Test
    public void failedManagerAndDepartmentSwitchesCloseTheDialogAndCanBeSentAgain() throws Exception {
        // Both switches are shown and editable, and departList has one department, 美工部 with id 3.
        TestBackend.answer("Group.memberSetting", "{\"flag\":1,\"set_group_manager\":{\"show\":true,\"edit\":true},"
                + "\"set_depart_manager\":{\"show\":true,\"edit\":true},\"departList\":[{\"id\":\"3\",\"name\":\"美工部\"}]}");
        Activity activity = Screens.start(GroupDepartMemberCardSetActivity.class, new Intent().putExtra("group_id", "12").putExtra("uid", "5"));
        Screens.waitForText(activity, "美工部");
        // Both switch actions fail on every attempt.
        TestBackend.fail("Group.setManager");
        TestBackend.fail("Group.setDepartManager");
        // Two rounds: each click must send one more request and close its dialog, so a failure
        // does not block the second round from sending again.
        for (int attempt = 1; attempt <= 2; attempt++) {
            // An effectively final copy of attempt, which the lambdas below need.
            int sent = attempt;
            activity.findViewById(R.id.rl_set_group_manage).performClick();
            Screens.await(() -> TestBackend.requests("Group", "setManager") == sent);
            Screens.awaitDialogClosed();
            // The department switch is found inside depart_listView's row.
            activity.findViewById(R.id.depart_listView).findViewById(R.id.rl_manager_switch).performClick();
            Screens.await(() -> TestBackend.requests("Group", "setDepartManager") == sent);
            Screens.awaitDialogClosed();
        }
        // The department switch sends the id 3 from departList.
        assertEquals("3", TestBackend.server().last("Group", "setDepartManager").params.get("department_id"));
    }

    @Test
    public void myGroupProfileIsEditedFieldByFieldAndSaved() throws Exception {
        // myCard gives contact and skill; both must be sent back on save, the unchanged contact
        // included.
        TestBackend.answer("Group.myCard", "{\"flag\":1,\"user\":{\"contact\":\"QQ 10001\",\"skill\":\"上色\"}}");
        Activity activity = Screens.start(EditGroupInfoActivity.class, new Intent());
        Screens.waitForText(activity, "QQ 10001");
        activity.findViewById(R.id.layout_skill).performClick();
        // Each field opens EditCommonActivity; the test starts it itself from that intent.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCommonActivity.class.getName(), edit.getComponent().getClassName());

        Activity editor = Screens.start(EditCommonActivity.class, edit);
        assertEquals("上色", ((EditText) editor.findViewById(R.id.property)).getText().toString());
        Screens.type(editor, R.id.property, "上色 分镜");
        editor.findViewById(R.id.commit).performClick();
        // The editor's result is handed back for the same intent, after which the profile shows
        // the new skill.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Screens.waitForText(activity, "上色 分镜");

        TestBackend.answer("Group.saveCard", "{\"flag\":1,\"msg\":\"已保存\"}");
        activity.findViewById(R.id.tv_finished).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Group", "saveCard");
        assertEquals("上色 分镜", request.params.get("skill"));
        assertEquals("QQ 10001", request.params.get("contact"));
    }

    @Test
    public void honoursListAddsOneThroughTheEditor() throws Exception {
        // The group starts with one honour.
        group.setGlory(new ArrayList<>(Arrays.asList("省赛一等奖")));
        // FLAG_GLORY selects the honour list; the group is passed as group_info.
        Intent intent = new Intent().putExtra("flag", HonourOrQqGroupListActivity.FLAG_GLORY).putExtra("group_info", group);
        Activity list = Screens.start(HonourOrQqGroupListActivity.class, intent);
        assertTrue(Screens.texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("社团荣耀", "省赛一等奖")));
        list.findViewById(R.id.tv_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // Adding passes select_locatioon -1, while the delete test passes index 0.
        assertEquals(-1, add.getIntExtra("select_locatioon", 0));

        Activity editor = Screens.start(AddOrEditActivity.class, add);
        // An empty title is refused.
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals("内容不能为空~~", ShadowToast.getTextOfLatestToast());
        // The first save answers flag 0, so the editor stays open with the server's message; the
        // second answers flag 1 and closes it.
        TestBackend.answer("Group.saveHonour", "{\"flag\":0,\"msg\":\"保存失败\"}");
        Screens.type(editor, R.id.title, "全国十佳");
        editor.findViewById(R.id.tv_save).performClick();
        Screens.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.answer("Group.saveHonour", "{\"flag\":1,\"msg\":\"ok\"}");
        editor.findViewById(R.id.tv_save).performClick();
        Screens.await(editor::isFinishing);
        // The whole list is sent, joined with a newline: 省赛一等奖 then 全国十佳. The current user's group
        // and glory_json in preferences_setting are expected to hold the same two entries.
        assertEquals("省赛一等奖\n全国十佳", TestBackend.server().last("Group", "saveHonour").params.get("glory"));
        assertEquals(Arrays.asList("省赛一等奖", "全国十佳"), SuperPowerApplication.currentUser.getGroup().getGlory());
        assertEquals("[\"省赛一等奖\",\"全国十佳\"]", editor.getSharedPreferences("preferences_setting", Context.MODE_PRIVATE).getString("glory_json", null));

        // Feeding the editor's result back makes the list show the new honour.
        shadowOf(list).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("全国十佳"));
    }

    @Test
    public void aRefusedHonourDeleteKeepsTheListAndCanBeTriedAgain() throws Exception {
        group.setGlory(new ArrayList<>(Arrays.asList("省赛一等奖", "全国十佳")));
        // select_locatioon 0 opens the first honour, 省赛一等奖.
        Intent intent = new Intent().putExtra("flag", HonourOrQqGroupListActivity.FLAG_GLORY).putExtra("group_info", group)
                .putExtra("select_locatioon", 0);
        Activity editor = Screens.start(AddOrEditActivity.class, intent);
        // Every save fails, so the delete never goes through.
        TestBackend.answer("Group.saveHonour", "{\"flag\":0,\"msg\":\"保存失败\"}");
        for (int attempt = 1; attempt <= 2; attempt++) {
            editor.findViewById(R.id.tv_delete).performClick();
            // Delete asks to confirm in an AlertDialog; its positive button sends saveHonour.
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            int sent = attempt;
            Screens.await(() -> TestBackend.requests("Group", "saveHonour") == sent && "保存失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(attempt, TestBackend.requests("Group", "saveHonour"));
            // Each try sends the list without the first honour, just 全国十佳, showing the earlier
            // refusal did not change the list.
            assertEquals("全国十佳", TestBackend.server().last("Group", "saveHonour").params.get("glory"));
        }
    }

    @Test
    public void followListShowsUsersAndOpensOneButARefusalCloses() throws Exception {
        TestBackend.answer("User.focusList", "{\"flag\":1,\"count\":1,\"have_next\":false,\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"signature\":\"爱画画\"}]}");
        // flag 3 shows 关注列表 and loads User.focusList for uid 7; flag 2, used below, loads
        // User.fansList.
        Intent intent = new Intent().putExtra("flag", 3).putExtra("uid", "7");
        Activity activity = Screens.start(SuperRelateMeActivity.class, intent);
        Screens.waitForText(activity, "小野");
        assertEquals("关注列表", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the row returns the intent it started, for PersonalActivity with the user as
        // user_flag.
        Intent user = Screens.tapRow(activity, "小野");
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("5", ((CurrentUser) user.getSerializableExtra("user_flag")).getuId());

        // A flag 0 answer closes the screen and toasts the server's message.
        TestBackend.answer("User.fansList", "{\"flag\":0,\"msg\":\"用户不存在\"}");
        Activity fans = Screens.start(SuperRelateMeActivity.class, new Intent().putExtra("flag", 2).putExtra("uid", "404"));
        Screens.await(fans::isFinishing);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void announcementIsShownAndUpdatedByTheOwner() throws Exception {
        // The creator is user 7, the logged-in user, and update_time is shown after the username
        // as 团长 10:30.
        TestBackend.answer("Notice.detail", "{\"flag\":1,\"id\":\"3\",\"title\":\"周六集合\",\"content\":\"上午九点在礼堂集合\","
                + "\"update_time\":\"10:30\",\"create_user\":{\"id\":\"7\",\"username\":\"团长\"}}");
        Activity activity = Screens.start(NotificationDetailActivity.class, new Intent().putExtra("id", "3"));
        Screens.waitForText(activity, "上午九点在礼堂集合");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("周六集合", "团长 10:30")));
        // tv_edit passes the loaded notice as the notification extra.
        activity.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("3", ((Notification) edit.getSerializableExtra("notification")).getId());

        Activity editor = Screens.start(AddNotificationActivity.class, edit);
        Screens.type(editor, R.id.et_notification_content, "改到十点");
        editor.findViewById(R.id.btn_publish).performClick();
        // A short content is refused; the longer text is then sent to Notice.update with id 3.
        assertEquals("输入的内容太短了", ShadowToast.getTextOfLatestToast());
        TestBackend.answer("Notice.update", "{\"flag\":1,\"msg\":\"已更新\"}");
        Screens.type(editor, R.id.et_notification_content, "改到上午十点在礼堂集合");
        editor.findViewById(R.id.btn_publish).performClick();
        Screens.await(editor::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Notice", "update");
        assertEquals("3", request.params.get("id"));
        assertEquals("改到上午十点在礼堂集合", request.params.get("content"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void applyingToJoinHandsBackTheReasonAndSendsIt() throws Exception {
        // Group 21, not the user's own group.
        Activity activity = Screens.start(ApplyJoinGroupActivity.class, new Intent().putExtra("group_id", "21"));
        activity.findViewById(R.id.img_send).performClick();
        assertEquals("请输入申请理由~", ShadowToast.getTextOfLatestToast());

        TestBackend.answer("Group.apply", "{\"flag\":1,\"msg\":\"申请已发送\"}");
        Screens.type(activity, R.id.apply_reson, "我也喜欢画画");
        // The counter shows what is left of 100 characters: the reason has 6, so 100 - 6 = 94.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("94/100"));
        activity.findViewById(R.id.img_send).performClick();
        // The reason is set as the result right on the click, before the backend's answer is
        // awaited.
        assertEquals("我也喜欢画画", shadowOf(activity).getResultIntent().getStringExtra("apply_reson"));
        Screens.await(() -> "申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Sent as group and reason.
        assertEquals("21", TestBackend.server().last("Group", "apply").params.get("group"));
        assertEquals("我也喜欢画画", TestBackend.server().last("Group", "apply").params.get("reason"));
    }

    @Test
    public void askingTheGroupRefusesAShortQuestion() throws Exception {
        Activity activity = Screens.start(AskQuestionActivity.class, new Intent().putExtra("group_id", "12"));
        // 怎么入社 has 4 characters, under the minimum of 8 that the toast names.
        Screens.type(activity, R.id.editText_question_content, "怎么入社");
        activity.findViewById(R.id.commit).performClick();
        assertEquals("提问内容字数不能少于8个字！", ShadowToast.getTextOfLatestToast());

        TestBackend.answer("Question.add", "{\"flag\":1,\"msg\":\"提问成功\"}");
        // This question has 11 characters, so it passes and is sent with group 12.
        Screens.type(activity, R.id.editText_question_content, "新人怎么加入绘画部呢？");
        activity.findViewById(R.id.commit).performClick();
        Screens.await(activity::isFinishing);
        assertEquals("新人怎么加入绘画部呢？", TestBackend.server().last("Question", "add").params.get("content"));
        assertEquals("12", TestBackend.server().last("Question", "add").params.get("group"));
    }

    @Test
    public void rankBoardOfMyGroupShowsItsStandingAndOpensIt() throws Exception {
        // The user is marked as having a group before the rank board opens.
        SuperPowerApplication.currentUser.setHave_group(true);
        // allrank 15 and levelrank 3 show as 总榜排行 No.15 and Lv 5 排行 No.3 with new_level 5; the
        // list has another group and a row flagged my_group.
        TestBackend.answer("Rank.mine", "{\"flag\":1,\"have_rank\":true,\"allrank\":\"15\",\"levelrank\":\"3\","
                + "\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"exp\":900,\"new_level\":5},"
                + "\"list\":[{\"id\":\"2\",\"name\":\"乙社\",\"ranking\":\"14\",\"exp\":950},{\"id\":\"12\",\"my_group\":true,\"ranking\":\"15\"}]}");
        Activity activity = Screens.start(RankActivity.class, new Intent());
        Screens.waitForText(activity, "你的社团当前位于NO 15");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(
                Arrays.asList("我的战区", "星空动漫社", "总榜排行 No.15", "Lv 5 排行 No.3", "乙社", "14", "950")));
        // Tapping the my-group row opens NewGroupPageActivity with a GroupInfo2 of id 12.
        Intent mine = Screens.tapRow(activity, "总榜排行 No.15");
        assertEquals(NewGroupPageActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("12", ((GroupInfo2) mine.getSerializableExtra("group_info")).getId());
    }
}
