/*
 * Tests two ways into the app from outside: the push library's notification-clicked broadcast and
 * the WeChat callback activity WXEntryActivity. tapNotification sends the broadcast with a
 * custom_content JSON, idles the main looper and drains the started activities; StartActivity is
 * expected first and, when goToType names a target, that screen second with
 * FLAG_ACTIVITY_NEW_TASK. AuthCodes listens on the default EventBus for ViewTags with tag 201 and
 * keeps their data, so the sign-in code can be checked without the screen that uses it.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import backend.TestBackend;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbero.superpower.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ViewTag;

/** Entries from outside the app: a tapped push notification and WeChat's callback. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEntriesTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /** Sends the broadcast of a tapped push notification and returns the activities it started, in order. */
    private static List<Intent> tapNotification(String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName())
                .putExtra("title", "社团动态").putExtra("custom_content", customContent));
        // Idling the main looper lets the broadcast reach its receiver before the started
        // activities are read.
        ShadowLooper.idleMainLooper();
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity takes the most recent intent first, so each is inserted at the
        // front to restore the order they were started in.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return started;
    }

    @Test
    public void aTappedPushOpensTheStartThenItsTarget() {
        // goToType 3 with id 12 opens NewGroupPageActivity with group_id 12 after StartActivity.
        List<Intent> started = tapNotification("{\"goToType\":\"3\",\"goToIdOrURL\":\"12\"}");
        assertEquals(2, started.size());
        assertEquals(StartActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(NewGroupPageActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("12", started.get(1).getStringExtra("group_id"));
        assertTrue((started.get(1).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // goToType 10 opens ContentOrJournalDetailActivity, passing the JSON's type 2 as an int
        // extra.
        started = tapNotification("{\"goToType\":\"10\",\"goToIdOrURL\":\"42\",\"type\":2}");
        assertEquals(ContentOrJournalDetailActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(2, started.get(1).getIntExtra("type", 0));

        // Without goToType only StartActivity is started.
        started = tapNotification("{\"goToIdOrURL\":\"42\"}");
        assertEquals(1, started.size());
        assertEquals(StartActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    /** Catches the events the WeChat callback posts on the app's event bus. */
    public static class AuthCodes {
        final List<String> codes = new ArrayList<>();

        public void onEvent(ViewTag tag) {
            // Only tag 201 is kept; its data is cast to the sign-in code string.
            if (tag.tag == 201) {
                codes.add((String) tag.data);
            }
        }
    }

    @Test
    public void weChatHandsOnASignInCodeAndAnswersACancelledShare() {
        AuthCodes bus = new AuthCodes();
        EventBus.getDefault().register(bus);
        try {
            // onResp is called directly with a successful SendAuth response, as the SDK would
            // deliver it.
            WXEntryActivity signIn = Screens.start(WXEntryActivity.class, new Intent());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "auth-code-1";
            signIn.onResp(resp);
            assertEquals(List.of("auth-code-1"), bus.codes);
            assertTrue(signIn.isFinishing());
        } finally {
            // Unregistered in finally so a failed assertion does not leave the listener on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(bus);
        }

        // A share request is sent first, and the next WXEntryActivity start is then expected to
        // show the cancelled-share toast and finish.
        WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WX_APP_ID", true).sendReq(new SendMessageToWX.Req());
        Activity shared = Screens.start(WXEntryActivity.class, new Intent());
        assertEquals("取消分享到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(shared.isFinishing());
    }
}
