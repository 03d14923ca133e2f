/*
 * Exercises settings, password change, the about and update flow, the share panel and the comment
 * options dialog under Robolectric, starting each screen with the intent the app would build.
 * setUp resets the backend, marks external storage mounted and installs current user 7 with a
 * phone number; tests that need another state change it themselves. Backend answers are queued
 * before the tap that sends them, and child screens' results are handed back with receiveResult.
 * The update service runs synchronously through buildIntentService against a local HTTP server.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.TestBackend;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.service.UpdateService;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.QQShareApi;
import unnamed.UrlUtils;

/** Settings, change password, about and update, the share panel, the update notification and the comment options
 * dialog's back area, each started as the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndShareTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        // The cache size and the update download both depend on external storage; only the
        // no-SD-card test switches it off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
        // The mobile number is set here, matching the number the password tests type.
        SuperPowerApplication.currentUser.setMobile("13800000000");
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    public void settingsRowsOpenTheirScreensClearTheCacheAndLogOut() throws Exception {
        // The 3 * 1024 * 1024 byte file in the image cache shows as 3.00MB, so the screen reports
        // sizes in units of 1024 * 1024 with two decimals.
        File cache = new File(Environment.getExternalStorageDirectory(), "superpower/imgCache/a.jpg");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[3 * 1024 * 1024]);
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        Screens.waitForText(settings, "3.00MB");

        assertEquals(PassWordSettingActivity.class.getName(), Screens.tapRow(settings, "修改密码").getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), Screens.tapRow(settings, "关于我们").getComponent().getClassName());
        // The intent the feedback row started is launched for real so its form can be filled and
        // submitted.
        Activity feedback = Screens.start(FeedbackAndApplyingBuildGroupActivity.class, Screens.tapRow(settings, "意见反馈"));
        Screens.type(feedback, R.id.et_content, "弹幕太快");
        Screens.type(feedback, R.id.et_number, "qq 123");
        TestBackend.answer("App.feedback", "{\"flag\":1,\"msg\":\"感谢反馈\"}");
        Screens.tapRow(feedback, "提交");
        Screens.await(() -> feedback.isFinishing());
        // The content field goes out as cont and the contact field as contact.
        assertEquals("弹幕太快", TestBackend.server().last("App", "feedback").params.get("cont"));
        assertEquals("qq 123", TestBackend.server().last("App", "feedback").params.get("contact"));

        // Clearing first opens a PromptDialogActivity; handing result code 112 back from it makes
        // settings delete the file and show 0.00MB.
        Intent prompt = Screens.tapRow(settings, "清除缓存");
        assertEquals(PromptDialogActivity.class.getName(), prompt.getComponent().getClassName());
        shadowOf(settings).receiveResult(prompt, 112, null);
        Screens.waitForText(settings, "0.00MB");
        assertFalse(cache.exists());

        // The same result code from the log-out prompt clears currentUser and finishes settings at
        // once.
        shadowOf(settings).receiveResult(Screens.tapRow(settings, "退出登录"), 112, null);
        assertNull(SuperPowerApplication.currentUser);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void emptyCacheAndEmptyFeedbackAreRefused() throws Exception {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        Screens.waitForText(settings, "0.00MB");
        // With nothing cached the row starts no prompt and only toasts.
        assertNull(Screens.tapRow(settings, "清除缓存"));
        assertEquals("已经清理完毕", ShadowToast.getTextOfLatestToast());

        Activity feedback = Screens.start(FeedbackAndApplyingBuildGroupActivity.class, new Intent());
        Screens.type(feedback, R.id.et_number, "qq 123");
        Screens.tapRow(feedback, "提交");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Contact without content is refused before any request is sent.
        assertNull(TestBackend.server().last("App", "feedback"));
    }

    /**
     * Fills the password form with the fixed code 4321 and submits it; the screen is returned so
     * callers can check whether it finished.
     */
    private static Activity passwordForm(String phone, String password, String again) {
        Activity activity = Screens.start(PassWordSettingActivity.class, new Intent());
        Screens.type(activity, R.id.phone_num, phone);
        Screens.type(activity, R.id.check_code_num, "4321");
        Screens.type(activity, R.id.check_passWord_num, password);
        Screens.type(activity, R.id.check_rePassWord_num, again);
        Screens.tapRow(activity, "提交");
        return activity;
    }

    @Test
    public void changePasswordSendsTheReset() throws Exception {
        TestBackend.answer("User.resetPassword", "{\"flag\":1,\"msg\":\"密码已修改\"}");
        Activity activity = passwordForm("13800000000", "secret1", "secret1");

        Screens.await(() -> activity.isFinishing());
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
        // The reset is a POST, and the password goes out as UrlUtils.getMD5Str of the typed text,
        // not as typed.
        assertEquals("POST", TestBackend.server().last("User", "resetPassword").method);
        java.util.Map<String, String> sent = TestBackend.server().last("User", "resetPassword").params;
        assertEquals("13800000000", sent.get("mobile"));
        assertEquals("4321", sent.get("code"));
        assertEquals(UrlUtils.getMD5Str("secret1"), sent.get("password"));
    }

    @Test
    public void changePasswordRefusesEmptyOrUnequalFieldsAndShowsARefusal() throws Exception {
        // The empty phone is caught first, then the unequal passwords; neither sends a request,
        // which the null check below confirms.
        passwordForm("", "secret1", "secret1");
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        passwordForm("13800000000", "secret1", "secret2");
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("User", "resetPassword"));

        // A flag 0 answer is toasted with its msg and leaves the screen open.
        TestBackend.answer("User.resetPassword", "{\"flag\":0,\"msg\":\"验证码错误\"}");
        Activity activity = passwordForm("13800000000", "secret1", "secret1");
        Screens.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a server error closes the loading dialog
        TestBackend.fail("User.resetPassword");
        passwordForm("13800000000", "secret1", "secret1");
        // The count of 2 covers the earlier flag 0 request plus this failing one, so the wait ends
        // only after the failure was sent.
        Screens.await(() -> TestBackend.requests("User", "resetPassword") == 2);
        Screens.awaitDialogClosed();
    }

    @Test
    public void aboutFindsANewVersionAndItsDialogStartsTheDownload() throws Exception {
        // version 2 in the answer makes the screen show 有新版本; down_url is only carried into the
        // service intent, which is all this test checks.
        TestBackend.answer("App.version", "{\"flag\":1,\"version\":2,\"version_num\":\"2.0\",\"size\":\"7 M\","
                + "\"version_desc\":\"更快的弹幕\",\"down_url\":\"http://127.0.0.1:1/sp.apk\"}");
        Activity about = Screens.start(AboutActivity.class, new Intent());
        Screens.waitForText(about, "有新版本");

        Screens.tapRow(about, "检查更新");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).containsAll(java.util.Arrays.asList("2.0", "更快的弹幕", "7 M")));
        // The dialog's 更新 button starts UpdateService with the answer's down_url and version_num
        // as url and version_name.
        Screens.viewWithText(dialog, "更新").performClick();
        Intent service = shadowOf(about.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/sp.apk", service.getStringExtra("url"));
        assertEquals("2.0", service.getStringExtra("version_name"));
    }

    @Test
    public void aboutWithoutANewVersionOffersNone() throws Exception {
        TestBackend.answer("App.version", "{\"flag\":0,\"msg\":\"\"}");
        Activity about = Screens.start(AboutActivity.class, new Intent());
        // The version check runs on open, so waiting for its request ensures the tap below sees
        // the flag 0 answer.
        Screens.await(() -> TestBackend.server().last("App", "version") != null);

        Screens.tapRow(about, "检查更新");
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.texts(about.getWindow().getDecorView()).contains("有新版本"));
    }

    @Test
    public void updateNotificationShowsProgressAndEndText() throws Exception {
        // Port 0 lets the system choose a free port; the handler declares 20000 bytes, sends half,
        // pauses 700 ms, then sends the rest, so progress is reported between the two writes.
        HttpServer apk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apk.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 20000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[10000]);
                out.flush();
                Thread.sleep(700);
                out.write(new byte[10000]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        apk.start();
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:" + apk.getAddress().getPort() + "/sp.apk");
        try {
            // handleIntent runs the download on the test thread; stopping the server in finally
            // frees the port even if the service throws.
            Robolectric.buildIntentService(UpdateService.class, intent).create().handleIntent().destroy();
        } finally {
            apk.stop(0);
        }

        Context app = RuntimeEnvironment.getApplication();
        // The notification is posted under the app_name string id; its RemoteViews are inflated
        // into a frame to read the bar and text.
        android.app.Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        View view = shown.contentView.apply(app, new FrameLayout(app));
        // All 20000 declared bytes were read, so the bar ends at 100.
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.progress_horizontal)).getProgress());
        assertEquals("下载完成 点击安装", ((TextView) view.findViewById(R.id.tv_dese)).getText().toString());
        // When the download ends, the service starts an ACTION_VIEW intent with the
        // package-archive type to install the file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateWithoutAnSdCardSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildIntentService(UpdateService.class, new Intent().putExtra("url", "http://127.0.0.1:1/sp.apk"))
                .create().handleIntent();
        // The toast is posted through the main looper, so it is idled before reading.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("sd卡不存在，无法进行下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachShareTargetOfAWebPageReachesItsStandInAndLogsTheShare() throws Exception {
        Activity web = Screens.start(WebPageActivity.class, new Intent().putExtra("url", "http://www.torbero.example/a"));
        // The superApi JavaScript interface is called directly, as the page would, to open the
        // share panel.
        WebPageActivity.SuperApiBridge bridge = (WebPageActivity.SuperApiBridge)
                shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("superApi");
        bridge.goToShare("http://www.torbero.example/a", "动漫节", "周末见", null, 2);
        Intent share = shadowOf(web).getNextStartedActivity();

        // The four targets map in order to the channel values the Share.add log must carry; each
        // is logged with type 3.
        int[] targets = {R.id.share_to_weixin, R.id.share_qq_weixinfriend, R.id.share_to_qq_friend, R.id.share_to_qq_zone};
        String[] channels = {"0", "1", "3", "4"};
        for (int i = 0; i < targets.length; i++) {
            // Resetting each round makes last() find this round's Share.add rather than an earlier
            // one.
            TestBackend.reset();
            Activity panel = Screens.start(ShareActivity.class, new Intent(share));
            panel.findViewById(targets[i]).performClick();
            // Each target finishes the panel at once and the share log is sent afterwards, so it
            // is awaited.
            assertTrue(panel.isFinishing());
            Screens.await(() -> TestBackend.server().last("Share", "add") != null);
            assertEquals(channels[i], TestBackend.server().last("Share", "add").params.get("channel"));
            assertEquals("3", TestBackend.server().last("Share", "add").params.get("type"));
        }
        // The two WX requests are the last two sent, scene 0 then scene 1; the QQ requests carry
        // the title and summary given to goToShare.
        java.util.List<com.tencent.mm.sdk.modelbase.BaseReq> wx = WXAPIFactory.sentRequests();
        assertEquals(0, ((SendMessageToWX.Req) wx.get(wx.size() - 2)).scene);
        assertEquals(1, ((SendMessageToWX.Req) wx.get(wx.size() - 1)).scene);
        java.util.List<Bundle> qq = QQShareApi.sentRequests();
        assertEquals("动漫节", qq.get(qq.size() - 2).getString("title"));
        assertEquals("周末见", qq.get(qq.size() - 1).getString("summary"));

        Activity panel = Screens.start(ShareActivity.class, new Intent(share));
        // The 微博 row instead opens ShareResponseActivity with the ShareContent serialized under
        // share.
        Intent weibo = Screens.tapRow(panel, "微博");
        assertEquals(ShareResponseActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals("动漫节", ((com.torbero.sp.entity.ShareContent) weibo.getSerializableExtra("share")).getTitle());
    }

    @Test
    public void commentOptionsBackAreaCancels() {
        Activity options = Screens.start(CommentOptionDialogActivity.class, new Intent());
        ((View) options.findViewById(R.id.pop_layout).getParent()).performClick();
        // Clicking the parent of pop_layout, the area around the options, must leave RESULT_CANCEL
        // as the result code.
        assertEquals(CommentOptionDialogActivity.RESULT_CANCEL, shadowOf(options).getResultCode());
    }
}
