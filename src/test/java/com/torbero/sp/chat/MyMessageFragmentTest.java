/*
 * Hosts MyMessageFragment in a bare FragmentActivity under a plain Application. It checks the
 * conversation list built from the chat manager's conversations and a saved session-user entry,
 * the club-message header filled from Message.status, opening a chat, one backend lookup for an
 * unknown partner, and deleting a conversation from its context menu. openTab fills the shared
 * preferences and the conversations before the fragment is added, then waits for the
 * Message.status request and lays the list out. Each test starts with a reset backend and current
 * user 7.
 */
package com.torbero.sp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.superpower.R;
import com.torbero.superpower.Screens;
import com.torbero.superpower.SuperPowerApplication;

import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The messages tab lists the chat conversations and the club-message status, opens a chat, and deletes
 * a conversation from its long-press menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyMessageFragmentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.server();
    }

    @Before
    public void logIn() {
        TestBackend.reset();
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
    }

    /** The messages tab in host, with one message received from super_friend (朋友); returns its laid-out list. */
    private static ListView openTab(FragmentActivity host) throws Exception {
        // The super_friend entry joins 8, 朋友, h.png and 成员 with ###### separators. The row's name
        // 朋友 can only come from this entry.
        host.getSharedPreferences("preferences_session_users", Context.MODE_PRIVATE).edit()
                .putString("super_friend", "8######朋友######h.png######成员").commit();
        // The chat manager is reached through getInstance, so conversations are cleared here to
        // keep one test's messages out of the next test.
        EMChatManager.getInstance().getAllConversations().clear();
        EMMessage received = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // A message made with createSendMessage but with direct set to RECEIVE counts as received.
        // This gives the conversation the one unread message checked below.
        received.direct = EMMessage.Direct.RECEIVE;
        received.addBody(new TextMessageBody("在吗"));
        EMChatManager.getInstance().getConversation("super_friend").addMessage(received);

        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyMessageFragment()).commitNow();
        ChatScreens.awaitAnswer("Message", "status");
        ListView list = (ListView) host.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void listsConversationsWithNameLastMessageAndUnreadAndOpensTheChat() throws Exception {
        TestBackend.answer("Message.status", "{\"flag\":1,\"new_sysmsg_num\":2,\"str\":\"社团有新消息\",\"time\":\"10:00\"}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = openTab(host);

        Screens.await(() -> ((TextView) host.findViewById(R.id.message_content)).length() > 0);
        assertEquals("社团有新消息", ((TextView) host.findViewById(R.id.message_content)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.message_tip).getVisibility());
        // Child 0 is the header, the only row left after the deletion test, so the single
        // conversation is child 1.
        View row = list.getChildAt(1);
        assertEquals("朋友", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("在吗", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());

        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals("com.torbero.sp.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals("super_friend", chat.getStringExtra("userId"));
        assertEquals("朋友", chat.getStringExtra("userName"));
        // Opening the chat also marks the conversation read, so its unread count drops from 1 to
        // 0.
        assertEquals(0, EMChatManager.getInstance().getConversation("super_friend").getUnreadMsgCount());
    }

    @Test
    public void namesAPartnerWithoutAvatarAfterAskingForTheirInfoOnce() throws Exception {
        // The answer's id 62 matches the super_62 conversation added below, which has no
        // session-users entry. The empty head_pic still lets 阿62 be shown.
        TestBackend.answer("Group.usersInfo", "{\"flag\":1,\"list\":[{\"id\":\"62\",\"username\":\"阿62\",\"head_pic\":\"\"}]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = openTab(host);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("你好"));
        EMChatManager.getInstance().getConversation("super_62").addMessage(message);
        ((MyMessageFragment) host.getSupportFragmentManager().getFragments().get(0)).refresh();

        // The list is laid out again on each check because a row added after refresh exists as a
        // child view only after layout. The same check is rerun once the request has been handled.
        java.util.concurrent.Callable<Boolean> named = () -> {
            list.layout(0, 0, 480, 1600);
            return Screens.texts(list).contains("阿62");
        };
        Screens.await(named);
        ChatScreens.awaitAnswer("Group", "usersInfo");
        assertTrue(named.call());
        // Exactly one usersInfo request is made, so the repeated layouts and refreshes do not ask
        // again.
        assertEquals(1, TestBackend.requests("Group", "usersInfo"));
    }

    @Test
    public void deletesAConversationFromItsLongPressMenu() throws Exception {
        ListView list = openTab(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // The context menu appears as an alert dialog list. The loop finds the position of
        // delete_conversation instead of relying on the menu order.
        list.showContextMenuForChild(list.getChildAt(1));
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int delete = 0;
        while (((MenuItem) items.getAdapter().getItem(delete)).getItemId() != R.id.delete_conversation) {
            delete++;
        }
        items.performItemClick(null, delete, delete);

        // Deletion removes the conversation from the chat manager and from the list, leaving one
        // adapter row.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("super_friend"));
        assertEquals("the header alone", 1, list.getAdapter().getCount());
    }
}
