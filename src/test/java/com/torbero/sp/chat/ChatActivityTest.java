/*
 * Opens ChatActivity with userId and userName extras after the test backend has started once for
 * the class and a current user is set in SuperPowerApplication. Checks the title, then checks that
 * a send with empty input stores nothing. Then checks that sending text adds the message to the
 * conversation, clears the input and shows the message in the list.
 */
package com.torbero.sp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import backend.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A one-to-one chat started by intent; sent text is stored in the conversation and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the server before any test, so that ApiUrls reads the test server's address on
        // first use.
        TestBackend.server();
    }

    @Test
    public void sendsTextIntoTheConversationAndShowsItButNotEmptyText() {
        // This static user is shared by the whole process, so it must be set before the activity
        // is built.
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setUsername("我");
        Intent intent = new Intent().putExtra("userId", "super_pal").putExtra("userName", "朋友");
        // setup drives the activity through create, start, postCreate, resume and visible.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent)
                .setup().get();
        assertEquals("朋友", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        EMConversation conversation = EMChatManager.getInstance().getConversation("super_pal");
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);

        chat.findViewById(R.id.btn_send).performClick();
        // An empty input must not create a message.
        assertEquals(0, conversation.getAllMessages().size());

        input.setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // Runs the tasks posted to the main looper, so the work that follows the send is done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        EMMessage sent = conversation.getLastMessage();
        assertEquals("你好", ((TextMessageBody) sent.getBody()).getMessage());
        assertEquals("", input.getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Measuring and laying out in a 480 by 800 box makes the ListView create its rows, so
        // getChildAt(0) has a view to inspect.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.tv_chatcontent);
        assertEquals("你好", shown.getText().toString());
        // status is a public field of EMMessage and is compared directly.
        assertTrue(sent.status == EMMessage.Status.SUCCESS);
    }
}
