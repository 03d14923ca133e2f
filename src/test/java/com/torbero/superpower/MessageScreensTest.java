/*
 * Drives the message screens with TestBackend answers and failures: system messages, apply-to-join
 * notices, mentions and the emotion store. Each test starts logged in as a user with a set name
 * and ends by closing the screens. A failed request is checked by waiting for its request count
 * and then for the loading dialog to close. A success is checked through shown text, toasts and
 * started intents. The emotion test also serves a zip from a local HTTP server for the download
 * service to fetch and unpack.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import backend.TestBackend;

import com.sun.net.httpserver.HttpServer;
import com.torbero.sp.chat.EmotionsDownLoadService;
import com.torbero.sp.chat.MoreEmotions;
import com.torbero.sp.entity.CurrentUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Message screens: system messages, an apply-to-join notification agreed, relates-to-me, an emotion pack
 * downloaded from the store. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        CurrentUser me = Screens.logIn();
        // The agree test later expects this name inside the confirmation text.
        me.setUsername("团长");
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    public void aFailedSystemMessageListClosesTheLoadingDialog() throws Exception {
        // The failure is set before the screen starts, so its first list request fails.
        TestBackend.fail("Message.system");
        Screens.start(SystemMessageActivity.class, new Intent());
        // Waiting for exactly one system request first keeps the dialog check from passing before
        // loading has even begun.
        Screens.await(() -> TestBackend.requests("Message", "system") == 1);
        Screens.awaitDialogClosed();
    }

    @Test
    public void aFailedAgreeOrNoticeListClosesTheLoadingDialog() throws Exception {
        // One notice with state 0, whose row offers the agree button.
        TestBackend.answer("Message.notices", "{\"flag\":1,\"have_next\":false,\"list\":[{\"id\":\"40\",\"type\":1,\"obj_type\":\"0\","
                + "\"to_type\":\"0\",\"state\":\"0\",\"cont\":\"申请加入星空动漫社\",\"user\":{\"id\":\"5\",\"username\":\"小野\"}}]}");
        TestBackend.fail("Group.dealApply");
        Activity list = Screens.start(MessageNotificationActivity.class, new Intent());
        Screens.waitForText(list, "小野");
        list.findViewById(R.id.agree).performClick();
        // The dialog check waits until the dealApply request has actually been made.
        Screens.await(() -> TestBackend.requests("Group", "dealApply") == 1);
        Screens.awaitDialogClosed();

        // Now the list request itself fails. The count must reach 2 because the first screen
        // already made one notices request.
        TestBackend.fail("Message.notices");
        Screens.start(MessageNotificationActivity.class, new Intent());
        Screens.await(() -> TestBackend.requests("Message", "notices") == 2);
        Screens.awaitDialogClosed();
    }

    @Test
    public void systemMessagesOpenTheirTargetAndAreCleared() throws Exception {
        // A msg_type 4 message with group_id 12, whose row is expected to open that group's page.
        TestBackend.answer("Message.system", "{\"flag\":1,\"have_next\":false,\"last_id\":\"3\",\"list\":[{\"id\":\"3\",\"type\":1,"
                + "\"msg_type\":\"4\",\"cont\":\"你的社团升到了5级\",\"time\":\"10:00\",\"group_id\":\"12\"}]}");
        Activity activity = Screens.start(SystemMessageActivity.class, new Intent());
        Screens.waitForText(activity, "你的社团升到了5级");
        // tapRow gives back the intent that the tap started.
        Intent group = Screens.tapRow(activity, "你的社团升到了5级");
        assertEquals(NewGroupPageActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("12", group.getStringExtra("group_id"));

        // text_empty does not clear at once: it first opens a prompt screen.
        activity.findViewById(R.id.text_empty).performClick();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromptDialogActivity.class.getName(), prompt.getComponent().getClassName());
        TestBackend.answer("Message.clearSystem", "{\"flag\":1,\"msg\":\"已清空\"}");
        // The clear answer is set just before the prompt returns result code 112, which leads to
        // the clear request here.
        shadowOf(activity).receiveResult(prompt, 112, null);
        Screens.await(() -> "已清空".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the no-content view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        activity.findViewById(R.id.text_empty).performClick();
        // With nothing left, a second clear shows a toast at once.
        assertEquals("没有可清理的消息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApplicationToJoinIsOpenedAndAgreed() throws Exception {
        // The reason field is shown on the row after a label prefix, as the next wait expects.
        TestBackend.answer("Message.notices", "{\"flag\":1,\"have_next\":false,\"list\":[{\"id\":\"40\",\"type\":1,\"obj_type\":\"0\","
                + "\"to_type\":\"0\",\"state\":\"0\",\"reason\":\"我也喜欢画画\",\"cont\":\"申请加入星空动漫社\","
                + "\"user\":{\"id\":\"5\",\"username\":\"小野\"},\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\"}}]}");
        Activity list = Screens.start(MessageNotificationActivity.class, new Intent());
        Screens.waitForText(list, "申请理由: 我也喜欢画画");
        Intent detail = Screens.tapRow(list, "小野");
        assertEquals(ApplyJoinGroupDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail screen is started with the very intent the row tap produced, so it gets the
        // notice's extras.
        Activity activity = Screens.start(ApplyJoinGroupDetailActivity.class, detail);
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("小野", "申请加入", "星空动漫社")));
        // flag 0 makes the screen toast msg. The request must still carry the notice id, 40.
        TestBackend.answer("Group.agreeApply", "{\"flag\":0,\"msg\":\"你不是管理员\"}");
        activity.findViewById(R.id.apply_agree).performClick();
        Screens.await(() -> "你不是管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("40", TestBackend.server().last("Group", "agreeApply").params.get("id"));

        // flag 1 with is_deal false counts as agreed. The page then shows the user's name in the
        // confirmation and the agreed label.
        TestBackend.answer("Group.agreeApply", "{\"flag\":1,\"is_deal\":false}");
        activity.findViewById(R.id.apply_agree).performClick();
        Screens.waitForText(activity, "团长已同意该申请");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("已同意加入"));
    }

    @Test
    public void relatesToMeShowsWhoMentionedMeAndOpensThem() throws Exception {
        TestBackend.answer("Message.relativeMe", "{\"flag\":1,\"have_next\":false,\"list\":[{\"id\":\"8\",\"type\":\"1\",\"is_pic\":false,"
                + "\"logo_content\":\"周末漫展返图\",\"time\":\"昨天\",\"user\":{\"id\":\"5\",\"username\":\"小野\",\"alias_name\":\"社长\"}}]}");
        // The limit extra from the intent is passed on as the limit request parameter.
        Activity activity = Screens.start(RelativeMeActivity.class, new Intent().putExtra("limit", "3"));
        Screens.waitForText(activity, "有人@你");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("小野", "社长", "周末漫展返图")));
        assertEquals("3", TestBackend.server().last("Message", "relativeMe").params.get("limit"));
        // Tapping the avatar opens the user's page with a CurrentUser extra whose id is the item
        // user's id.
        activity.findViewById(R.id.item_icon).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals("5", ((CurrentUser) user.getSerializableExtra("user_flag")).getuId());

        // A flag 0 answer makes the screen finish and toast the server's message.
        TestBackend.answer("Message.relativeMe", "{\"flag\":0,\"msg\":\"请重新登录\"}");
        Activity refused = Screens.start(RelativeMeActivity.class, new Intent());
        Screens.await(refused::isFinishing);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmotionPackIsDownloadedAndUnpacked() throws Exception {
        // The pack is unpacked onto the card, so the card is mounted and given space first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with one 4096-byte entry, so the unpacked size can be checked exactly.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("smile.png"));
            out.write(new byte[4096]);
        }
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer packs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        packs.createContext("/", exchange -> {
            // The content length is set to the zip's size before the body is written.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        packs.start();
        String url = "http://127.0.0.1:" + packs.getAddress().getPort() + "/packs/cats.zip";
        // The first pack has downloadType 0 and the screen refuses to download it. The second has
        // type 1 and points at the local server.
        TestBackend.answer("Emotion.list", "{\"list\":[{\"id\":\"2\",\"name\":\"猫咪\",\"desc\":\"八只猫\",\"downloadType\":\"0\",\"url\":\"http://x/dogs.zip\",\"faces\":[]},"
                + "{\"id\":\"3\",\"name\":\"喵喵\",\"desc\":\"会动的猫\",\"downloadType\":\"1\",\"url\":\"" + url + "\",\"faces\":[]}],"
                + "\"head\":{\"id\":\"3\",\"name\":\"喵喵\",\"faces\":[]}}");
        try {
            MoreEmotions activity = Screens.start(MoreEmotions.class, new Intent());
            Screens.waitForText(activity, "会动的猫");
            ListView list = (ListView) activity.findViewById(R.id.my_emotions_list);
            list.getChildAt(0).findViewById(R.id.tv_emotions_load).performClick();
            assertEquals("当前表情不能下载，请升级版本!!!", ShadowToast.getTextOfLatestToast());

            // Under Robolectric, starting a service only records the intent, so the download
            // service is created here directly.
            Robolectric.buildService(EmotionsDownLoadService.class).create();
            list.getChildAt(1).findViewById(R.id.tv_emotions_load).performClick();
            assertEquals(EmotionsDownLoadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
            File unpacked = new File(Environment.getExternalStorageDirectory(), "superpower/emotions/cats/smile.png");
            // Waits until the file is unpacked and the row's button shows the remove text.
            Screens.await(() -> unpacked.isFile() && Screens.texts(list.getChildAt(1)).contains("移除"));
            assertEquals(4096, unpacked.length());
            assertTrue(Screens.texts(list.getChildAt(1)).contains("移除"));
        } finally {
            // The server stops even when an assertion fails, so its port and thread do not outlive
            // the test.
            packs.stop(0);
        }
    }
}
