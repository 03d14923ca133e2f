/*
 * Starts the points and welfare screens by intent under Robolectric against TestBackend, with uid
 * 7 of Jiangsu, Nanjing logged in. It covers the sky ladder and its progress bar, thanking a fan
 * through chat, the welfare descriptions, the receiver form with its confirm screen, and
 * trade-house exchanges. The receiver form also sits on the trade-house path: a posted item goes
 * through ReceiverEditActivity, and the intent it starts opens ConfirmReceiverActivity. Music
 * playback is traced from the detail screen into a PlayerService built by the test, through its
 * notification and broadcasts.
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
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.TestBackend;

import com.torbero.musicplayer.service.PlayerService;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.TradeHouse;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.PlayData;

/** Points and welfare started by intent against the backend stand-in: the sky ladder, welfare descriptions and the
 * receiver form, a trade-house exchange by post, and music playback with its notification. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndWelfareTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        // A fresh user is installed before each test; its province and city differ from those used
        // in the receiver tests, so a district read from the wrong source would show.
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
        SuperPowerApplication.currentUser.setProvince("江苏省");
        SuperPowerApplication.currentUser.setCity("南京市");
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /**
     * Waits for the activity to finish, then asserts it, so a timeout fails at this point.
     */
    private static void awaitFinish(Activity activity) throws Exception {
        Screens.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skyLadderShowsLevelAndBar() throws Exception {
        // Level 3 at 50 percent: the screen is expected to show the current and the next level,
        // and to fill half the bar.
        TestBackend.answer("Level.skyLadder", "{\"flag\":1,\"level\":3,\"percent\":50,\"exp\":600,\"max_exp\":1000,"
                + "\"create_time\":\"2016-05-01\",\"shareUrl\":\"http://share.example/1\"}");
        // The bar is measured against the laid-out track: the answer comes after the first layout, as over a network.
        SuperPowerApplication.getInstance().requestQueue.stop();
        // With the request queue stopped while the activity starts, the reply can only be handled
        // after the first layout, when the track's width is known.
        Activity activity = Screens.start(SkyLadderActivity.class, new Intent().putExtra("group_id", "12"));
        SuperPowerApplication.getInstance().requestQueue.start();

        Screens.waitForText(activity, "LEVEL.3");
        // LV.3 and LV.4 are the current and the next level, both derived from level 3.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("LV.3", "LV.4", "评估时间：2016-05-01")));
        View full = activity.findViewById(R.id.level_full);
        assertTrue(full.getWidth() > 0);
        // The filled bar is percent of the track's width, with integer division: a 401 px track at
        // 50 gives 200.
        assertEquals(full.getWidth() / 2, activity.findViewById(R.id.level_real).getLayoutParams().width);
        assertEquals("12", TestBackend.server().last("Level", "skyLadder").params.get("group_id"));
    }

    @Test
    public void refusedSkyLadderClosesWithTheMessage() throws Exception {
        // A refusal (flag 0) closes the screen and shows the reply's msg.
        TestBackend.answer("Level.skyLadder", "{\"flag\":0,\"msg\":\"社团不存在\"}");
        awaitFinish(Screens.start(SkyLadderActivity.class, new Intent().putExtra("group_id", "404")));
        assertEquals("社团不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fansContributionThanksAFanWithTheTypedText() throws Exception {
        // The fan's hx_username "u5" names the chat conversation that messages go to, and
        // msg.send_msg is the thank-you text the form is filled with.
        TestBackend.answer("Group.fans", "{\"flag\":1,\"list\":[{\"user\":{\"id\":\"5\",\"username\":\"小野\",\"hx_username\":\"u5\"},"
                + "\"contribution\":\"120\",\"msg\":{\"send_msg\":\"谢谢你的支持\",\"title\":\"星空动漫社\",\"group_id\":\"12\"}}]}");
        Activity activity = Screens.start(FunsContributionActivity.class, new Intent().putExtra("group_id", "12"));
        Screens.waitForText(activity, "小野");
        // Tapping the thank button fills et_message with send_msg from the reply.
        Screens.viewWithText(activity.getWindow().getDecorView(), "感谢").performClick();
        assertEquals("谢谢你的支持", ((TextView) activity.findViewById(R.id.et_message)).getText().toString());
        // Clearing the text and tapping send must send nothing, neither an empty message nor the
        // earlier filled text; the final assertion checks both.
        Screens.type(activity, R.id.et_message, "");
        activity.findViewById(R.id.bt_send).performClick();
        Screens.type(activity, R.id.et_message, "多谢一路支持");
        activity.findViewById(R.id.bt_send).performClick();

        // The list is refilled on every poll, so the assertion below reports the messages read
        // last.
        java.util.List<String> texts = new java.util.ArrayList<String>();
        Screens.await(() -> {
            texts.clear();
            // Reads every message of the "u5" conversation from the chat SDK; each is taken to
            // have a text body.
            for (com.easemob.chat.EMMessage message : com.easemob.chat.EMChatManager.getInstance().getConversation("u5").getAllMessages()) {
                texts.add(((com.easemob.chat.TextMessageBody) message.getBody()).getMessage());
            }
            return texts.contains("多谢一路支持");
        });
        assertTrue(texts.toString(), texts.contains("多谢一路支持") && !texts.contains("谢谢你的支持"));
    }

    @Test
    public void welfareDescriptionsList() throws Exception {
        // The second entry's warn is empty; the first one's is shown with the "注:" prefix.
        TestBackend.answer("Welfare.desc", "{\"flag\":1,\"list\":[{\"title\":\"应援券\",\"explain\":\"可兑换漫展门票\",\"warn\":\"限本社使用\"},"
                + "{\"title\":\"推荐位\",\"explain\":\"作品上首页\",\"warn\":\"\"}]}");
        Activity activity = Screens.start(WelfareDescActivity.class, new Intent());

        Screens.waitForText(activity, "推荐位");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("应援券", "可兑换漫展门票", "注:限本社使用", "作品上首页")));
    }

    /** The receiver form as CoslistActivity opens it: typed, its district chosen, then confirmed with one ticket. */
    @Test
    public void receiverTypedChosenAndConfirmed() throws Exception {
        // have_address false opens the form empty; id and welfare_id are carried on to the confirm
        // screen.
        Intent fromList = new Intent().putExtra("id", "31").putExtra("welfare_id", "5").putExtra("title", "夏日漫展")
                .putExtra("location", "会展中心").putExtra("time", "7月1日").putExtra("have_address", false);
        ReceiverEditActivity edit = Screens.start(ReceiverEditActivity.class, fromList);
        // tapRow returns the intent that the tap started, here the district chooser.
        Intent choose = Screens.tapRow(edit, "所在地区");
        assertEquals(DistrictChooseActivity.class.getName(), choose.getComponent().getClassName());
        // Feeds back the chooser's result by hand, so the province and city come from it and not
        // from the current user.
        shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("province", "新疆维吾尔自治区").putExtra("city", "喀什地区"));
        ((TextView) edit.findViewById(R.id.nickname)).setText("小野");
        ((TextView) edit.findViewById(R.id.mobile)).setText("13800000000");
        ((TextView) edit.findViewById(R.id.detail)).append("人民路1号");
        // Tapping done starts the confirm screen; its intent carries the form's values.
        Intent confirm = Screens.tapRow(edit, "完成");

        ConfirmReceiverActivity screen = Screens.start(ConfirmReceiverActivity.class, confirm);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("收货人: 小野", "夏日漫展", "会展中心")));
        TestBackend.answer("Activity.confirmReceiver", "{\"flag\":1,\"msg\":\"领取成功\"}");
        Screens.tapRow(screen, "确认");
        awaitFinish(screen);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = TestBackend.server().last("Activity", "confirmReceiver").params;
        // id sent is the welfare_id "5", while the form's "id" "31" is sent as show_id.
        assertEquals("5", sent.get("id"));
        assertEquals("31", sent.get("show_id"));
        // The address sent is province, city and detail joined with nothing between them: 新疆维吾尔自治区
        // + 喀什地区 + 人民路1号.
        assertEquals("新疆维吾尔自治区喀什地区人民路1号", sent.get("address"));
        assertEquals("喀什地区", sent.get("city"));
        // One ticket is claimed, as the form offers no way to change the count.
        assertEquals("1", sent.get("ticket_num"));
    }

    @Test
    public void aSavedReceiverKeepsItsOwnDistrict() throws Exception {
        // have_address true loads a saved receiver with its own province and city.
        Intent saved = new Intent().putExtra("have_address", true).putExtra("name", "小野").putExtra("mobile", "13800000000")
                .putExtra("address", "人民路1号").putExtra("province", "广东省").putExtra("city", "广州市");
        Intent confirm = Screens.tapRow(Screens.start(ReceiverEditActivity.class, saved), "完成");
        // The saved district is passed on in place of the current user's 江苏省 and 南京市.
        assertEquals("广东省", confirm.getStringExtra("province"));
        assertEquals("广州市", confirm.getStringExtra("city"));
    }

    @Test
    public void confirmRefusesAnEmptyNameAndKeepsARefusedAnswerOpen() throws Exception {
        // The intent has no "name" extra, so the first confirm must be refused before any request.
        Intent receiver = new Intent().putExtra("id", "31").putExtra("welfare_id", "5").putExtra("mobile", "138")
                .putExtra("address", "一号").putExtra("province", "江苏省").putExtra("city", "南京市");
        ConfirmReceiverActivity screen = Screens.start(ConfirmReceiverActivity.class, receiver);
        Screens.tapRow(screen, "确认");
        assertEquals("请输入收件人名字！", ShadowToast.getTextOfLatestToast());
        // A null here means the empty name stopped the request before it was sent.
        assertNull(TestBackend.server().last("Activity", "confirmReceiver"));

        TestBackend.answer("Activity.confirmReceiver", "{\"flag\":0,\"msg\":\"名额已满\"}");
        // putExtra changes the same intent, so this screen gets every earlier extra plus the name.
        Activity named = Screens.start(ConfirmReceiverActivity.class, receiver.putExtra("name", "小野"));
        Screens.tapRow(named, "确认");
        Screens.await(() -> "名额已满".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("名额已满", ShadowToast.getTextOfLatestToast());
        // A refused claim keeps the screen open, with the msg shown as a toast.
        assertFalse(named.isFinishing());
    }

    /**
     * Builds a trade item priced 50 against 120 held; type, whether it can be paid and whether the
     * user owns the group vary per test, and the receiver extras stand as a saved address.
     */
    private static Intent tradeItem(int type, boolean canPay, boolean owner) {
        TradeHouse item = new TradeHouse();
        item.setId("8");
        item.setName("徽章");
        item.setTitle("社团徽章");
        item.setPrice("50");
        item.setMy_money("120");
        item.setType(type);
        item.setCanPay(canPay);
        return new Intent().putExtra("item_data", item).putExtra("is_owner", owner).putExtra("have_address", true)
                .putExtra("name", "小野").putExtra("mobile", "13800000000").putExtra("address", "一号")
                .putExtra("province", "江苏").putExtra("city", "南京");
    }

    @Test
    public void tradeHouseDetailShowsThePriceAndTheMoneyHeld() throws Exception {
        Activity detail = Screens.start(TradeHouseDetailActivity.class, tradeItem(2, true, true));
        // The price and the money held are shown as they were passed, not reformatted.
        assertEquals("50", ((TextView) detail.findViewById(R.id.cost)).getText().toString());
        assertEquals("120", ((TextView) detail.findViewById(R.id.my_money)).getText().toString());
    }

    /** An item sent by post goes through the receiver form to the confirm screen, which claims it by its id. */
    @Test
    public void tradeHouseExchangeByPostCarriesTheItem() throws Exception {
        Activity detail = Screens.start(TradeHouseDetailActivity.class, tradeItem(2, true, true));
        // A type 2 item opens the receiver form when exchanged.
        Intent edit = Screens.tapRow(detail, "兑换");
        assertEquals(ReceiverEditActivity.class.getName(), edit.getComponent().getClassName());

        ReceiverEditActivity form = Screens.start(ReceiverEditActivity.class, edit);
        // The form opens filled with the receiver extras carried over from the detail screen.
        assertEquals("小野", ((TextView) form.findViewById(R.id.nickname)).getText().toString());
        Intent confirm = Screens.tapRow(form, "完成");
        ConfirmReceiverActivity screen = Screens.start(ConfirmReceiverActivity.class, confirm);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("徽章"));
        TestBackend.answer("Activity.confirmReceiver", "{\"flag\":1,\"msg\":\"兑换成功\"}");
        Screens.tapRow(screen, "确认");
        awaitFinish(screen);
        // The claim is sent with the trade item's id "8".
        assertEquals("8", TestBackend.server().last("Activity", "confirmReceiver").params.get("id"));
    }

    @Test
    public void tradeHouseChecksBalanceAndOwnerAndOpensTheCosList() throws Exception {
        Activity poor = Screens.start(TradeHouseDetailActivity.class, tradeItem(2, false, true));
        // When the item cannot be paid, tapping exchange starts nothing, so tapRow returns null
        // and only a toast is shown.
        assertNull(Screens.tapRow(poor, "兑换"));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        Activity member = Screens.start(TradeHouseDetailActivity.class, tradeItem(2, true, false));
        Screens.tapRow(member, "兑换");
        // A user who does not own the group gets a toast instead of the exchange.
        assertEquals("只有社长拥有交易屋兑换权限哦~快去召唤社长!", ShadowToast.getTextOfLatestToast());
        // The second button closes the detail screen.
        Screens.tapRow(member, "朕已阅");
        assertTrue(member.isFinishing());

        // A type 1 item opens CoslistActivity instead of the receiver form, passing the item id as
        // welfare_id.
        Intent list = Screens.tapRow(Screens.start(TradeHouseDetailActivity.class, tradeItem(1, true, true)), "兑换");
        assertEquals(CoslistActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("8", list.getStringExtra("welfare_id"));
        Screens.start(CoslistActivity.class, list);
        Screens.await(() -> TestBackend.server().last("Activity", "cosList") != null);
        // The cos list requests the entries for the id it received as welfare_id.
        assertEquals("8", TestBackend.server().last("Activity", "cosList").params.get("id"));
    }

    /** A music content's source is fetched and played by PlayerService, whose notification shows the title
     * and group; its button and com.music.play pause and resume, progress is broadcast, com.music.kill stops it. */
    @Test
    public void musicPlaysWithItsNotification() throws Exception {
        String url = "http://music.example/42.mp3";
        // the player's state as a fresh start of the app has it (an earlier test may have played)
        PlayData.reset();
        PlayData.contentList = new java.util.ArrayList<>();
        // android_type 12 makes the detail show a music item with its source button; the title and
        // the group name end up on the notification.
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"msg\":\"ok\",\"id\":\"42\",\"android_type\":12,\"title\":\"夜曲\","
                + "\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"星空社\"},"
                + "\"all_comments\":{\"last_id\":\"0\",\"have_next\":false,\"list\":[]}}");
        // Video.play supplies the source URL that the service plays, the same URL that the media
        // info below is keyed on.
        TestBackend.answer("Video.play", "{\"flag\":1,\"url\":\"" + url + "\",\"danmu\":\"[]\"}");
        // The shadow plays a source for the duration given here; at its end the service stops, as after a real track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Screens.start(ContentOrJournalDetailActivity.class, new Intent().putExtra("type", 1).putExtra("id", "42"));
        // Waits for the source button to exist, which happens once the detail reply has been
        // applied.
        Screens.await(() -> activity.findViewById(R.id.iv_get_music_source) != null);
        activity.findViewById(R.id.iv_get_music_source).performClick();
        // Starting a service from an activity is only recorded under Robolectric, so the test
        // reads the intent and builds the service itself.
        Screens.await(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent start = shadowOf(activity).getNextStartedService();
        // The detail's disc turns without end; unpaused, each frame would move the clock on to the end of the track.
        ShadowChoreographer.setPaused(true);
        // Creates the service and runs one start command with flags 0 and start id 1, as the
        // system would.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);

        // later always returns true, so each poll moves the clock on 100 ms before checking the
        // flag.
        Screens.await(() -> later(100) && PlayData.isPlaying);
        assertTrue(PlayData.isPlaying);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id R.string.app_name; its content view is inflated
        // into a FrameLayout so its texts can be read.
        View shown = shadowOf(manager).getNotification(R.string.app_name).contentView.apply(activity, new FrameLayout(activity));
        // music_singer shows the content's title, and music_name shows the group's name.
        assertEquals("夜曲", ((TextView) shown.findViewById(R.id.music_singer)).getText().toString());
        assertEquals("星空社", ((TextView) shown.findViewById(R.id.music_name)).getText().toString());

        // Progress is broadcast as the clock moves, so its current time becomes greater than 0.
        Screens.await(() -> later(100) && lastBroadcast(PlayerService.ACTION_PROGRESS) != null);
        assertTrue(lastBroadcast(PlayerService.ACTION_PROGRESS).getIntExtra(PlayerService.EXTRA_CURRENT_TIME, 0) > 0);

        // The notification's button and com.music.play each switch between pause and play; frames run, as the
        // clock moves, between the broadcasts.
        shown.findViewById(R.id.audio_player_play).performClick();
        // Runs the frames and broadcasts that fall due, so the pause has been applied before the
        // checks.
        later(100);
        assertFalse(PlayData.isPlaying);
        // The default true makes the check fail if the extra is missing.
        assertFalse(lastBroadcast(PlayerService.ACTION_IS_PLAYING).getBooleanExtra(PlayerService.EXTRA_PLAYING_FLAG, true));
        // The com.music.play broadcast switches the player back to playing.
        activity.sendBroadcast(new Intent(PlayerService.ACTION_PLAY));
        later(100);
        assertTrue(PlayData.isPlaying);

        // The com.music.kill broadcast stops the service, clears its notification and announces
        // that it was killed.
        activity.sendBroadcast(new Intent(PlayerService.ACTION_KILL));
        later(100);
        assertTrue(shadowOf(player.get()).isStoppedBySelf());
        assertNull(shadowOf(manager).getNotification(R.string.app_name));
        assertTrue(lastBroadcast(PlayerService.ACTION_KILLED) != null);
    }

    /** Moves the clock on by ms, running what falls due. */
    private static boolean later(long ms) {
        // Runs everything queued on the main looper that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The constant true lets the call be chained inside Screens.await conditions.
        return true;
    }

    private static Intent lastBroadcast(String action) {
        Intent last = null;
        // Scans every broadcast the application has sent and keeps the last one with this action,
        // or null if none was sent.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }
}
