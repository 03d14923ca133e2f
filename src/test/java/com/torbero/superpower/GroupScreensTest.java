/*
 * Drives the group screens under Robolectric. Each test registers backend replies keyed
 * "Module.action" with TestBackend.answer, then starts a screen through Screens or hosts
 * GroupFragment in a bare FragmentActivity. It then waits for expected text and checks both the
 * views and the parameters of the last request that TestBackend.server() recorded. setUp and
 * leaveTheScreens reset the backend, the signed-in user and the open screens around every test, so
 * no state carries from one test to the next. inGroup and startOurGroup layer group membership and
 * the mission reply on top of that for the own-group tests.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;
import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.fragment.GroupFragment;
import com.torbero.sp.entity.TradeHouse;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Group screens started by intent against the backend stand-in: more groups, the group page, the own group page
 * and its task tab, structure and departments, inviting contacts, the sign board, the old group page, the old "my
 * group" tab, rank boards, trade house. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Before
    public void setUp() {
        // Drops the replies and recorded requests of earlier tests, so request counts and last()
        // lookups only see what this test's screens send.
        TestBackend.reset();
        // A fresh user with id "7" for every test; the assertions that "Luid" equals "7" rely on
        // this id, and inGroup mutates this same object.
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
    }

    @After
    public void leaveTheScreens() {
        // JUnit runs this after every test, passed or failed, so screens from one test are closed
        // before the next starts.
        Screens.closeAll();
    }

    /**
     * Starts the newer group page for a group id; "entrance" is set to "test" so the intent
     * matches what other screens send.
     */
    private static Activity open(String groupId) {
        Intent intent = new Intent().putExtra("group_id", groupId).putExtra("entrance", "test");
        return Screens.start(NewGroupPageActivity.class, intent);
    }

    @Test
    public void showsHeaderEmptyWorksAndMembers() throws Exception {
        // Empty work list with header counts like_num 30, member_num 8 and content_num 0, which
        // the page joins into "30人应援  成员8  作品0" with two spaces between the parts.
        TestBackend.answer("Group.contents", "{\"flag\":1,\"have_next\":false,\"last_id\":\"0\",\"list\":[],"
                + "\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"like_num\":30,\"member_num\":8,\"content_num\":0}}");
        // Reply for the member tab, whose row must show the alias_name "社长".
        TestBackend.answer("Group.memberList", "{\"flag\":1,\"invite_url\":\"\",\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"alias_name\":\"社长\"}]}");
        Activity activity = open("12");

        Screens.waitForText(activity, "30人应援  成员8  作品0");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("星空动漫社"));
        // An empty "list" makes the works tab show its empty text instead of rows.
        Screens.waitForText(activity, "还没发布过任何作品");
        // The id passed as the "group_id" extra is sent to Group.contents under the key "group".
        assertEquals("12", TestBackend.server().last("Group", "contents").params.get("group"));

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Turning the pager to index 2 is what loads the member tab.
        Screens.waitForText(activity, "社长");
        // Unlike Group.contents, the member list sends the id under "group_id".
        assertEquals("12", TestBackend.server().last("Group", "memberList").params.get("group_id"));

        // a reload event shows the loading dialog until the first page is back
        int loads = TestBackend.requests("Group", "contents");
        // Counting the contents requests before posting TypeTag(1) lets the wait below detect
        // exactly one reload, e.g. 1 before and 2 after.
        de.greenrobot.event.EventBus.getDefault().post(new unnamed.TypeTag(1));
        Screens.await(() -> TestBackend.requests("Group", "contents") == loads + 1);
        // Passes only once the loading dialog shown for the reload is closed again.
        Screens.awaitDialogClosed();
    }

    @Test
    public void refusedGroupClosesThePage() throws Exception {
        // flag 0 means the backend refused; its msg is what the page must toast.
        TestBackend.answer("Group.contents", "{\"flag\":0,\"msg\":\"社团不存在\"}");
        Activity activity = open("404");

        // Waits up to 10000 ms for the page to finish, idling the main looper every 10 ms so the
        // reply's handling can run; if the deadline passes, the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // The toast shows the refusal's msg as sent.
        assertEquals("社团不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankBoardListsGroupsAndOpensOne() throws Exception {
        // Four groups with falling exp, so the last row, "丁社", only shows once the whole list is
        // bound.
        TestBackend.answer("Rank.total", "{\"flag\":1,\"list\":[{\"id\":\"1\",\"name\":\"甲社\",\"exp\":900},"
                + "{\"id\":\"2\",\"name\":\"乙社\",\"exp\":800},{\"id\":\"3\",\"name\":\"丙社\",\"exp\":700},"
                + "{\"id\":\"4\",\"name\":\"丁社\",\"exp\":600}]}");
        Activity activity = Screens.start(RankActivity.class, new Intent());

        Screens.waitForText(activity, "丁社");
        // The last row's "4" and "600" and the first row's "甲社" and "900" must all be on screen.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("4", "600", "甲社", "900")));
        // tapRow returns the intent started by tapping the row with that text.
        Intent started = Screens.tapRow(activity, "丁社");
        assertEquals("com.torbero.superpower.NewGroupPageActivity", started.getComponent().getClassName());
        // The tapped row's group reaches the next page as a GroupInfo2 under "group_info".
        assertEquals("4", ((GroupInfo2) started.getSerializableExtra("group_info")).getId());
        // The rank board marks its entrance as "fromAllRank".
        assertEquals("fromAllRank", started.getStringExtra("entrance"));
    }

    @Test
    public void tradeHouseShowsGoodsAndOpensOne() throws Exception {
        // Trade list with the user's money 120, is_owner true, a delivery address and one good
        // priced 50.
        TestBackend.answer("Trade.list", "{\"flag\":1,\"money\":\"120\",\"is_owner\":true,"
                + "\"address\":{\"name\":\"小野\",\"mobile\":\"13800000000\",\"address\":\"一号\",\"province\":\"江苏\",\"city\":\"南京\"},"
                + "\"list\":[{\"id\":\"8\",\"url\":\"\",\"content\":\"限量徽章\",\"name\":\"徽章\",\"title\":\"社团徽章\","
                + "\"price\":\"50\",\"pic\":\"\",\"type\":1}]}");
        Activity activity = Screens.start(TradeHouseActivity.class, new Intent());

        Screens.waitForText(activity, "徽章");
        // Both the good's price and the user's money are shown.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("50", "120")));
        Intent started = Screens.tapRow(activity, "徽章");
        assertEquals("com.torbero.superpower.TradeHouseDetailActivity", started.getComponent().getClassName());
        assertEquals("8", ((TradeHouse) started.getSerializableExtra("item_data")).getId());
        // The default false means this passes only if "is_owner" was really sent as true.
        assertTrue(started.getBooleanExtra("is_owner", false));
        // The city comes from the reply's address object, not from the good.
        assertEquals("南京", started.getStringExtra("city"));
    }

    @Test
    public void moreGroupsListsGroupsAndOpensOne() throws Exception {
        // One area and one group; "成员8" below is built from member_num 8.
        TestBackend.answer("Group.more", "{\"flag\":1,\"area\":[\"南京\"],\"list\":[{\"id\":\"21\",\"name\":\"晨曦社\","
                + "\"short_intro\":\"一起画画\",\"member_num\":8,\"content_num\":3,\"like_num\":5}]}");
        Activity activity = Screens.start(MoreGroupActivity.class, new Intent());

        Screens.waitForText(activity, "晨曦社");
        // The area list from the reply is shown beside the groups.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("一起画画", "成员8", "南京")));
        Intent started = Screens.tapRow(activity, "晨曦社");
        assertEquals("com.torbero.superpower.NewGroupPageActivity", started.getComponent().getClassName());
        assertEquals("21", ((GroupInfo2) started.getSerializableExtra("group_info")).getId());
    }

    @Test
    public void signBoardListsSigners() throws Exception {
        TestBackend.answer("Group.signList", "{\"flag\":1,\"score\":12,\"group_rank\":3,"
                + "\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"score\":4}]}");
        // "is_sign_type" true picks the sign board, as opposed to the cheer board.
        Intent intent = new Intent().putExtra("is_sign_type", true).putExtra("group_id", "12");
        Activity activity = Screens.start(SignAndCheerListActivity.class, intent);

        Screens.waitForText(activity, "小野");
        // The board sends the signed-in user's id, set to "7" in setUp.
        assertEquals("7", TestBackend.server().last("Group", "signList").params.get("Luid"));
    }

    /**
     * Reply for Mission.list; the single %s in "is_sign" is filled by String.format with true or
     * false. m1 is already finished (complete 1 of total 1), while m2 has go_type 11 and an
     * alert_msg for the call-leader dialog.
     */
    private static final String MISSIONS = "{\"flag\":1,\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"like_num\":30,"
            + "\"exp\":120,\"money\":50,\"new_level\":2,\"next_level\":\"3\",\"now_level_exp\":100,\"next_level_exp\":200,"
            + "\"level_percent\":20,\"is_sign\":%s},\"is_cheer_full\":false,\"mission\":["
            + "{\"id\":\"m1\",\"title\":\"完善社团资料\",\"exp\":\"10\",\"money\":\"5\",\"complete\":1,\"total\":1,\"finish\":true},"
            + "{\"id\":\"m2\",\"title\":\"提醒社长上线\",\"exp\":\"5\",\"complete\":0,\"total\":3,\"go_type\":11,\"alert_msg\":\"要提醒社长吗\"}]}";

    /** The signed-in user is a member of group 12. */
    private static void inGroup() {
        // Group 12 with have_group true and accesskey "k7"; without this, OurGroupActivity
        // finishes at once.
        GroupInfo group = new GroupInfo();
        group.setId("12");
        group.setName("星空动漫社");
        SuperPowerApplication.currentUser.setGroup(group);
        SuperPowerApplication.currentUser.setHave_group(true);
        SuperPowerApplication.currentUser.setAccesskey("k7");
    }

    private static Activity startOurGroup(boolean signed) {
        // Membership must be set before the screen starts, since starting it without a group
        // closes it.
        inGroup();
        // signed true makes the task tab open as already signed ("已签到").
        TestBackend.answer("Mission.list", String.format(MISSIONS, signed));
        // Empty works list for the works tab that opens beside the tasks.
        TestBackend.answer("Group.contents", "{\"flag\":1,\"have_next\":false,\"last_id\":\"0\",\"list\":[],\"group\":{\"id\":\"12\"}}");
        return Screens.start(OurGroupActivity.class, new Intent());
    }

    /**
     * last() returns null until the request exists, so this polls for it first and then returns
     * the most recent one.
     */
    private static BackendServer.Request sent(String module, String action) throws Exception {
        Screens.await(() -> TestBackend.server().last(module, action) != null);
        return TestBackend.server().last(module, action);
    }

    /**
     * Clicks the view whose text matches, searched from the window's decor view.
     */
    private static void tap(Activity activity, String text) {
        Screens.viewWithText(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void ourGroupPageRunsItsFourTabs() throws Exception {
        // Replies for the third and fourth tabs, registered before the screen starts.
        TestBackend.answer("Group.journals", "{\"flag\":1,\"have_next\":false,\"last_id\":\"0\",\"list\":[]}");
        TestBackend.answer("Group.memberList", "{\"flag\":1,\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"alias_name\":\"社长\"}]}");
        Activity activity = startOurGroup(false);

        // "领取" sends Level.receiveOrange for user "7".
        tap(activity, "领取");
        assertEquals("7", sent("Level", "receiveOrange").params.get("Luid"));
        Screens.waitForText(activity, "完善社团资料");
        Screens.waitForText(activity, "快去超能部网站发布作品吧");
        // The works tab asks for group 12 under "group".
        assertEquals("12", TestBackend.server().last("Group", "contents").params.get("group"));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Index 2 is the journal tab and index 3 the member tab.
        pager.setCurrentItem(2);
        Screens.waitForText(activity, "快去发布日常吧~");
        assertEquals("12", TestBackend.server().last("Group", "journals").params.get("group"));
        pager.setCurrentItem(3);
        Screens.waitForText(activity, "小野");
        assertEquals("12", TestBackend.server().last("Group", "memberList").params.get("group_id"));
    }

    @Test
    public void ourGroupPageClosesWithoutAGroup() {
        // setUp's user has no group, so the screen finishes while it starts.
        assertTrue(Screens.start(OurGroupActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void taskTabSignsCheersFinishesCallsLeaderAndOpensTradeHouse() throws Exception {
        // Replies for every action the task tab takes in this test.
        TestBackend.answer("Group.sign", "{\"flag\":1,\"score\":5}");
        TestBackend.answer("Group.cheer", "{\"flag\":1}");
        TestBackend.answer("Mission.finish", "{\"flag\":1,\"exp\":130}");
        TestBackend.answer("Mission.callLeader", "{\"flag\":1,\"msg\":\"已呼叫社长\"}");
        // Unsigned, so the sign button reads "签到" and sends Group.sign.
        Activity activity = startOurGroup(false);
        Screens.waitForText(activity, "完善社团资料");

        tap(activity, "签到");
        // A successful sign changes the button text to "已签到".
        Screens.waitForText(activity, "已签到");
        assertEquals("7", TestBackend.server().last("Group", "sign").params.get("Luid"));
        tap(activity, "加油");
        // The cheer request carries the group id under "id".
        assertEquals("12", sent("Group", "cheer").params.get("id"));
        tap(activity, "完成");
        // "完成" sits on m1, the only mission with finish true.
        assertEquals("m1", sent("Mission", "finish").params.get("id"));
        // the finished mission leaves the list, and the rows below it move up
        RecyclerView missions = activity.findViewById(R.id.recyclerView);
        // Also waits for the removal animation to end, so rows are in their final places before
        // the next row tap.
        Screens.await(() -> !Screens.texts(missions).contains("完善社团资料") && !missions.isAnimating());
        Screens.tapRow(activity, "提醒社长上线");
        // Tapping m2 shows its alert_msg in a dialog, and only its positive button sends
        // Mission.callLeader.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("m2", sent("Mission", "callLeader").params.get("id"));
        // The reply's msg is toasted after the request returns.
        Screens.await(() -> "已呼叫社长".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已呼叫社长", ShadowToast.getTextOfLatestToast());
        // The "交易所" row opens the trade house.
        assertEquals(TradeHouseActivity.class.getName(), Screens.tapRow(activity, "交易所").getComponent().getClassName());
    }

    @Test
    public void taskTabOpensTheBoardsWhenSignedOrCheeringIsFull() throws Exception {
        // flag 0 with is_cheer_full true means cheering is full, not a failure.
        TestBackend.answer("Group.cheer", "{\"flag\":0,\"is_cheer_full\":true}");
        Activity activity = startOurGroup(true);
        Screens.waitForText(activity, "已签到");

        // Once signed, tapping the sign row opens the sign board instead of signing again.
        Intent board = Screens.tapRow(activity, "已签到");
        // Default false, so this proves "is_sign_type" was sent as true.
        assertTrue(board.getBooleanExtra("is_sign_type", false));
        // No Group.sign request was sent.
        assertNull(TestBackend.server().last("Group", "sign"));
        tap(activity, "加油");
        // A full cheer turns the button into "已加满" and opens the cheer board.
        Screens.waitForText(activity, "已加满");
        board = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignAndCheerListActivity.class.getName(), board.getComponent().getClassName());
        // Default true, so this proves the extra was sent as false.
        assertFalse(board.getBooleanExtra("is_sign_type", true));
    }

    @Test
    public void structureListsSwitchesAndAddsDepartments() throws Exception {
        inGroup();
        // add_department true shows the "+部门" entry, and total "50" is later handed to the invite
        // screen.
        TestBackend.answer("Depart.list", "{\"flag\":1,\"add_department\":true,\"member_num\":\"8\",\"total\":\"50\","
                + "\"list\":[{\"id\":\"3\",\"name\":\"宣传部\"}]}");
        TestBackend.answer("Depart.info", "{\"flag\":1,\"name\":\"宣传部\",\"member_num\":1,\"list\":[{\"id\":\"5\",\"username\":\"小野\"}]}");
        TestBackend.answer("Depart.add", "{\"flag\":1,\"id\":\"9\"}");
        Activity activity = Screens.start(GroupStructActivity.class, new Intent().putExtra("group_id", "12"));
        Screens.waitForText(activity, "宣传部");
        // The list shows an all-members entry and an add entry besides the department.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("全体成员", "+部门")));

        ListView departs = activity.findViewById(R.id.group_struct_left);
        // A click at position 3 leads to Depart.info for department "3".
        departs.performItemClick(null, 3, 2);
        Screens.await(() -> "3".equals(TestBackend.server().last("Depart", "info").params.get("department_id")));
        assertEquals("3", TestBackend.server().last("Depart", "info").params.get("department_id"));
        // A click at position 2 opens the create-department form.
        departs.performItemClick(null, 2, 1);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals("create_depart", create.getStringExtra("depart_flag"));
        // The invite icon passes the list's total as "member_total".
        activity.findViewById(R.id.iv_invite_member).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("50", invite.getStringExtra("member_total"));

        // The form is started with the very intent captured from the structure screen.
        Activity form = Screens.start(CreateNewGroupDepartment.class, create);
        ((EditText) form.findViewById(R.id.group_name)).setText("外联部");
        ((EditText) form.findViewById(R.id.group_intro)).setText("对外联络");
        tap(form, "保存");
        // Saving sends the typed name.
        assertEquals("外联部", sent("Depart", "add").params.get("name"));
        // After a successful add, the structure screen that is still open shows the new
        // department.
        Screens.waitForText(activity, "外联部");
    }

    @Test
    public void newDepartmentNeedsANameAndAnIntro() throws Exception {
        inGroup();
        Activity form = Screens.start(CreateNewGroupDepartment.class, new Intent().putExtra("depart_flag", "create_depart"));
        // Both fields are empty, so the name check fires first.
        tap(form, "保存");
        assertEquals("请输入部门名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.group_name)).setText("外联部");
        tap(form, "保存");
        // With a name but no intro, the intro check fires next.
        assertEquals("请输入部门简介！", ShadowToast.getTextOfLatestToast());
        // Failed checks send nothing.
        assertNull(TestBackend.server().last("Depart", "add"));

        // a server error closes the loading dialog and lets the form be sent again
        ((EditText) form.findViewById(R.id.group_intro)).setText("对外联络");
        // Makes every Depart.add request fail.
        TestBackend.fail("Depart.add");
        tap(form, "保存");
        // The failed save still counts as one request.
        Screens.await(() -> TestBackend.requests("Depart", "add") == 1);
        Screens.awaitDialogClosed();
        // The form accepts a second save once the dialog is closed, giving a count of 2.
        tap(form, "保存");
        Screens.await(() -> TestBackend.requests("Depart", "add") == 2);
        assertEquals(2, TestBackend.requests("Depart", "add"));
    }

    @Test
    public void contactsListWithIndexAndTheTickedGetAnSmsInvite() throws Exception {
        inGroup();
        // Two contacts given as name and number pairs; the numbers carry spaces and a dash.
        ContactsStandIn.install("王小明", "138-0000 1111", "李雷", "139 0000 2222");
        SuperPowerApplication.currentUser.setAlias_name("小野");
        Activity activity = Screens.start(InviteContactActivity.class, new Intent().putExtra("invite_url", "a.cn/12"));
        Screens.waitForText(activity, "李雷");
        // Numbers are shown stripped, e.g. "138-0000 1111" becomes "13800001111", and the index
        // shows first characters "李" and "王".
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("李", "13800001111", "王", "13900002222")));

        tap(activity, "发送");
        // Sending with no contact ticked only toasts.
        assertEquals("请选择至少一个联系人！", ShadowToast.getTextOfLatestToast());
        // Ticks one contact, so exactly that number gets the SMS.
        Screens.tapRow(activity, "王小明");
        tap(activity, "发送");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800001111", sms.getDestinationAddress());
        // The text starts with the group name in 【】 and ends with the "invite_url" extra.
        assertTrue(sms.getText().startsWith("【星空动漫社】") && sms.getText().endsWith("】：链接a.cn/12"));
        // The screen closes after sending.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldGroupPageListsJournalsAndOpensRank() throws Exception {
        // is_member false, and the group header and journals arrive together in one reply.
        TestBackend.answer("Group.journals", "{\"flag\":1,\"is_member\":false,\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"like_num\":30},"
                + "\"have_next\":false,\"last_id\":\"0\",\"list\":[{\"id\":\"40\",\"content\":\"今天排练\",\"user\":{\"id\":\"5\",\"username\":\"小野\"}}]}");
        // A refused handRank whose msg must be toasted.
        TestBackend.answer("Group.handRank", "{\"flag\":0,\"msg\":\"今天已经切过了\"}");
        Activity activity = Screens.start(OtherGroupPageActivity2.class, new Intent().putExtra("group_id", "12"));
        Screens.waitForText(activity, "今天排练");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("星空动漫社", "30人应援")));

        Intent rank = Screens.tapRow(activity, "人气排名");
        assertEquals(GroupRankActivity.class.getName(), rank.getComponent().getClassName());
        // The rank row opens the board with type "3".
        assertEquals("3", rank.getStringExtra("type"));
        tap(activity, "切果");
        Screens.await(() -> "今天已经切过了".equals(ShadowToast.getTextOfLatestToast()));
        // The request carries the group id under "id".
        assertEquals("12", TestBackend.server().last("Group", "handRank").params.get("id"));
    }

    private static Activity hostGroupTab() {
        // setup drives the host through creation and resume, so it can take a fragment right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment()).commitNow();
        return host;
    }

    @Test
    public void oldMyGroupTabShowsTheGroupAndItsJournals() throws Exception {
        inGroup();
        // is_sign false, so the tab shows the "签到" button.
        TestBackend.answer("Group.home", "{\"flag\":1,\"is_sign\":false,\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"like_num\":30},"
                + "\"have_next\":false,\"last_id\":\"0\",\"list\":[{\"id\":\"40\",\"content\":\"今天排练\",\"user\":{\"id\":\"5\",\"username\":\"小野\"}}]}");
        Activity host = hostGroupTab();
        Screens.waitForText(host, "今天排练");
        // "ID:12" and "应援 30" are built from the group's id and like_num.
        assertTrue(Screens.texts(host.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("星空动漫社", "ID:12", "应援 30", "签到")));
        assertEquals("12", TestBackend.server().last("Group", "home").params.get("group"));
    }

    @Test
    public void oldMyGroupTabRecommendsGroupsWithoutAGroup() throws Exception {
        // No inGroup here, so the group-less user gets recommended groups instead of a group.
        TestBackend.answer("Group.recommendTopics", "{\"flag\":1,\"list\":[{\"id\":\"21\",\"name\":\"晨曦社\",\"daily\":[{\"content\":\"一起画画\"}]}]}");
        Activity host = hostGroupTab();
        Screens.waitForText(host, "晨曦社");
        assertTrue(Screens.texts(host.getWindow().getDecorView()).contains("一起画画"));
    }

    @Test
    public void oldMyGroupTabShowsAJournalWithNoSmallPictures() throws Exception {
        inGroup();
        // An empty small_pics list must still let the journal show.
        TestBackend.answer("Group.home", "{\"flag\":1,\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\"},\"have_next\":false,\"last_id\":\"0\","
                + "\"list\":[{\"id\":\"40\",\"content\":\"今天排练\",\"small_pics\":[],\"user\":{\"id\":\"5\",\"username\":\"小野\"}}]}");
        Screens.waitForText(hostGroupTab(), "今天排练");
    }
}
