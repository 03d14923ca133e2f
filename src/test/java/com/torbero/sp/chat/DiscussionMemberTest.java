/*
 * Drives the member picker, the discussion group list, the discussion detail and the member
 * removal screens under Robolectric against the test backend. Each test follows the same order. It
 * first sets the JSON answer for each module.action, then builds a screen and waits for the
 * request and its handling with ChatScreens.awaitAnswer or Screens.await. It lays the list out by
 * hand so the rows exist as child views, then clicks and checks the recorded request parameters
 * and the next started intent. State shared across the steps is the static
 * SuperPowerApplication.currentUser and the backend's record of the requests made.
 */
package com.torbero.sp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.Member;
import com.torbero.superpower.R;
import com.torbero.superpower.Screens;
import com.torbero.superpower.SuperPowerApplication;

import backend.BackendServer;
import backend.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member picker of the messages tab's "+" and my discussion groups, each opening its chat; a member
 * removed from a discussion group. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionMemberTest {

    /**
     * Calls TestBackend.server() once for the class before any test runs. Its return value is not
     * used.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.server();
    }

    @Before
    public void logIn() {
        // The backend is reset before the user is set, so every test starts from the same backend
        // state. Group id 3 is what the member picker sends as its group parameter, which the
        // first test checks.
        TestBackend.reset();
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
        GroupInfo group = new GroupInfo();
        group.setId("3");
        SuperPowerApplication.currentUser.setGroup(group);
    }

    /**
     * Closes the screens a test opened so they do not carry over into the next test.
     */
    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /**
     * intent_type 0 is the picker that opens a one-to-one chat when a row is tapped. intent_type 1
     * is the discussion builder with a confirm button, as the tests using each mode show. The
     * method returns only after a Group.members request is recorded and the main looper has been
     * idled about half a second more. Callers still wait for the adapter count, because the rows
     * may not be filled yet.
     */
    private Activity open(int intentType) throws Exception {
        Intent intent = new Intent().putExtra("intent_type", intentType);
        Activity picker = Robolectric.buildActivity(
                com.torbero.superpower.SelectDiscussionMemberActivity.class, intent).setup().get();
        ChatScreens.awaitAnswer("Group", "members");
        return picker;
    }

    @Test
    public void listsTheClubMembersAndOpensAChatWithTheOneTapped() throws Exception {
        // An owner and one member give an adapter count of 3 below, one row more than the two
        // people. 小明 ends up as child 2.
        TestBackend.answer("Group.members", "{\"flag\":1,\"owner\":{\"id\":\"1\",\"username\":\"团长\",\"hx_username\":\"super_1\"},"
                + "\"members\":[{\"id\":\"2\",\"username\":\"小明\",\"hx_username\":\"super_2\"}]}");
        Activity picker = open(0);
        assertEquals("3", TestBackend.server().last("Group", "members").params.get("group"));
        ListView list = (ListView) picker.findViewById(R.id.lv_members);
        Screens.await(() -> list.getAdapter().getCount() == 3);
        // Measuring and laying out in a 480x1600 box makes the ListView create its row views.
        // Without it, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(3, list.getChildCount());
        TextView name = (TextView) list.getChildAt(2).findViewById(R.id.tv_username);
        assertEquals("小明", name.getText().toString());

        // The row view itself is clicked rather than the list item, so this relies on a click
        // listener on the row. The chat intent carries the member's hx_username as userId and
        // username as userName.
        list.getChildAt(2).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.torbero.sp.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals("super_2", chat.getStringExtra("userId"));
        assertEquals("小明", chat.getStringExtra("userName"));
    }

    @Test
    public void showsTheServersMessageWhenTheMembersAreRefused() throws Exception {
        // flag 0 is a refusal. The server's msg is shown as a toast and the list stays empty.
        TestBackend.answer("Group.members", "{\"flag\":0,\"msg\":\"你不是该社团成员\"}");
        Activity picker = open(0);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("你不是该社团成员", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) picker.findViewById(R.id.lv_members)).getAdapter().getCount());
    }

    @Test
    public void aFailedMemberListToPickFromClosesTheLoadingDialog() throws Exception {
        // Here the request fails outright instead of answering flag 0. The test waits for exactly
        // one Group.members request and then for the loading dialog to close, so a failure must
        // still dismiss the dialog.
        TestBackend.fail("Group.members");
        Screens.start(com.torbero.superpower.GroupMemberListActivity.class,
                new Intent().putExtra("group_id", "12").putExtra("is_from_select_memb", true));
        Screens.await(() -> TestBackend.requests("Group", "members") == 1);
        Screens.awaitDialogClosed();
    }

    @Test
    public void listsMyDiscussionGroupsAndOpensTheGroupChat() throws Exception {
        // member_num is appended to the name in brackets: 辩论组 with 3 gives 辩论组(3).
        TestBackend.answer("Group.discussions", "{\"flag\":1,\"list\":[{\"id\":\"5\",\"name\":\"辩论组\",\"member_num\":\"3\",\"hx_id\":\"hx5\"}]}");
        Activity groups = Robolectric.buildActivity(
                com.torbero.superpower.MyDiscussionGroupActivity.class).setup().get();
        ChatScreens.awaitAnswer("Group", "discussions");
        ListView list = (ListView) groups.findViewById(R.id.list);
        Screens.await(() -> list.getAdapter().getCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("辩论组(3)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());

        // chatType 2 with the hx_id as groupId marks a group chat. This contrasts with the userId
        // and userName extras of a one-to-one chat.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals("com.torbero.sp.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals("hx5", chat.getStringExtra("groupId"));
    }

    @Test
    public void createsADiscussionWithThePickedMembersAndOpensItsChat() throws Exception {
        // The empty discussions answer lets MyDiscussionGroupActivity do its first load. That
        // request is kept as firstLoad so a second load can be detected after the discussion is
        // created.
        TestBackend.answer("Group.discussions", "{\"flag\":1,\"list\":[]}");
        TestBackend.answer("Group.members", "{\"flag\":1,\"owner\":{\"id\":\"1\",\"username\":\"团长\"},"
                + "\"members\":[{\"id\":\"2\",\"username\":\"小明\"},{\"id\":\"3\",\"username\":\"小红\"}]}");
        TestBackend.answer("Group.createDiscussion", "{\"flag\":1,\"hx_id\":\"hx9\"}");
        Robolectric.buildActivity(com.torbero.superpower.MyDiscussionGroupActivity.class).setup();
        ChatScreens.awaitAnswer("Group", "discussions");
        BackendServer.Request firstLoad = TestBackend.server().last("Group", "discussions");
        Activity picker = open(1);
        ListView list = (ListView) picker.findViewById(R.id.lv_members);
        // In builder mode an owner and two members give 5 rows. Children 3 and 4 are the two
        // members picked below.
        Screens.await(() -> list.getAdapter().getCount() == 5);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Confirming with nothing picked only toasts 请选择成员 and sends no createDiscussion request.
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Group", "createDiscussion"));

        list.getChildAt(3).performClick();
        list.getChildAt(4).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();
        ChatScreens.awaitAnswer("Group", "createDiscussion");
        // uids joins the picked member ids with commas: picking ids 2 then 3 gives "2,3".
        assertEquals("2,3", TestBackend.server().last("Group", "createDiscussion").params.get("uids"));
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals("hx9", chat.getStringExtra("groupId"));
        // Once the chat intent is started the picker finishes and the discussion list loads again.
        // The new Group.discussions Request differs from firstLoad by identity, not by content.
        assertTrue(picker.isFinishing());
        Screens.await(() -> TestBackend.server().last("Group", "discussions") != firstLoad);
        assertNotSame(firstLoad, TestBackend.server().last("Group", "discussions"));
    }

    @Test
    public void addsThePickedClubMembersToTheDiscussion() throws Exception {
        // At first the detail screen gets only the owner, giving a count of 1. The members answer
        // is replaced before add is tapped, so the picker then sees the owner plus two members.
        TestBackend.answer("Group.members", "{\"flag\":1,\"owner\":{\"id\":\"1\",\"username\":\"团长\"}}");
        Activity detail = Robolectric.buildActivity(com.torbero.superpower.DiscussionGroupDetailActivity.class,
                new Intent().putExtra("group_id", "5")).setup().get();
        ListView detailList = (ListView) detail.findViewById(R.id.lv_members);
        Screens.await(() -> detailList.getAdapter().getCount() == 1);
        TestBackend.answer("Group.members", "{\"flag\":1,\"owner\":{\"id\":\"1\",\"username\":\"团长\"},"
                + "\"members\":[{\"id\":\"2\",\"username\":\"小明\"},{\"id\":\"3\",\"username\":\"小红\"}]}");
        TestBackend.answer("Group.addDiscussionMembers", "{\"flag\":1}");
        detail.findViewById(R.id.tv_add_member).performClick();
        // Screens.openNext gives the activity that detail started. The picker's result is handed
        // back to detail by Screens.returnResult before the addDiscussionMembers request is
        // awaited.
        Activity picker = Screens.openNext(detail);
        // In this picker mode member_commit is visible.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.member_commit).getVisibility());
        ListView list = (ListView) picker.findViewById(R.id.member_gridView);
        Screens.await(() -> list.getAdapter().getCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // With the owner at item 0, items 1 and 2 are members 2 and 3. They are sent as uids "2,3"
        // together with the discussion id 5.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        picker.findViewById(R.id.member_commit).performClick();
        Screens.returnResult(detail, picker);
        ChatScreens.awaitAnswer("Group", "addDiscussionMembers");
        assertEquals("5", TestBackend.server().last("Group", "addDiscussionMembers").params.get("id"));
        assertEquals("2,3", TestBackend.server().last("Group", "addDiscussionMembers").params.get("uids"));
        // After the addition the detail list grows from 1 to 3 people, with 小红 at index 2.
        Screens.await(() -> detailList.getAdapter().getCount() == 3);
        assertEquals("小红", ((Member) detailList.getAdapter().getItem(2)).getUsername());
    }

    /** Opens the member removal of discussion group 5 with its owner and 小明, and confirms removing 小明. */
    private Activity removeXiaoMing() throws Exception {
        // Ids come from the list size at each turn. 团长 gets id 1 and is_owner true, because the
        // list is still empty. 小明 gets id 2 and is_owner false.
        ArrayList<Member> members = new ArrayList<Member>();
        for (String name : new String[] {"团长", "小明"}) {
            Member member = new Member();
            member.setId(String.valueOf(members.size() + 1));
            member.setUsername(name);
            member.setIs_owner(members.isEmpty());
            members.add(member);
        }
        // The members reach the removal screen as the member_list extra. groupChat_id 5 is later
        // sent as the request's id.
        Intent intent = new Intent().putExtra("groupChat_id", "5").putExtra("member_list", members);
        Activity screen = Robolectric.buildActivity(com.torbero.superpower.DeleteGroupChatMember.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.groupchat_member_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Child 1 is 小明's row. Its delete icon opens a confirm dialog whose bt_commit sends
        // Group.removeMember. The method then waits for the answer and for a toast, whatever the
        // flag was.
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        ChatScreens.awaitAnswer("Group", "removeMember");
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    @Test
    public void removesADiscussionMemberFromTheGroupDetailAndLeavesTheScreen() throws Exception {
        TestBackend.answer("Group.removeMember", "{\"flag\":1,\"msg\":\"已移除\"}");
        // The detail screen is opened first with two people so the test can check that a
        // successful removal in the other screen also shrinks its list from 2 to 1.
        TestBackend.answer("Group.members", "{\"flag\":1,\"owner\":{\"id\":\"1\",\"username\":\"团长\"},\"members\":[{\"id\":\"2\",\"username\":\"小明\"}]}");
        Activity detail = Robolectric.buildActivity(com.torbero.superpower.DiscussionGroupDetailActivity.class,
                new Intent().putExtra("group_id", "5")).setup().get();
        ListView detailList = (ListView) detail.findViewById(R.id.lv_members);
        Screens.await(() -> detailList.getAdapter().getCount() == 2);
        Activity screen = removeXiaoMing();
        assertEquals(1, detailList.getAdapter().getCount());
        assertEquals("团长", ((Member) detailList.getAdapter().getItem(0)).getUsername());
        // uid is the removed member's id, 2, and id is the discussion id, 5.
        assertEquals("2", TestBackend.server().last("Group", "removeMember").params.get("uid"));
        assertEquals("5", TestBackend.server().last("Group", "removeMember").params.get("id"));
        assertEquals(1, ((ListView) screen.findViewById(R.id.groupchat_member_list)).getAdapter().getCount());
        assertEquals("已移除", ShadowToast.getTextOfLatestToast());

        // The back icon finishes the removal screen.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedRemovalKeepsTheMember() throws Exception {
        // A flag 0 answer keeps both rows and shows the server's msg as the toast.
        TestBackend.answer("Group.removeMember", "{\"flag\":0,\"msg\":\"你不是组长\"}");
        Activity screen = removeXiaoMing();
        assertEquals(2, ((ListView) screen.findViewById(R.id.groupchat_member_list)).getAdapter().getCount());
        assertEquals("你不是组长", ShadowToast.getTextOfLatestToast());

        // After the refusal comes an outright failure. After the second removeMember request the
        // loading dialog must still close.
        TestBackend.fail("Group.removeMember");
        ((ListView) screen.findViewById(R.id.groupchat_member_list)).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        Screens.await(() -> TestBackend.requests("Group", "removeMember") == 2);
        Screens.awaitDialogClosed();
    }
}
