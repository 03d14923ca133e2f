/*
 * Starts several content screens through Screens.start with intent extras, after scripting their
 * server methods with TestBackend.answer. Each test then taps, types and waits on the live views,
 * and checks the texts shown and the parameters of the last recorded request for a module and
 * method. Every test begins with a reset backend and a logged-in user and ends with all screens
 * closed, so neither answers nor open screens carry over. Answers are assembled as JSON strings
 * with user and journalComment. JOURNAL is one shared journal detail that tests adapt with replace
 * before they answer with it.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.views.danmu.DanmuView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Content screens started by intent against the backend stand-in: the comment thread, the picture viewer, the old
 * journal details, a story notice, a magazine and its catalog, favourite magazines, and the refused answers that
 * close them. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        Screens.logIn();
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /**
     * The name goes into the JSON unescaped, so it must hold no quote or backslash.
     */
    private static String user(String id, String name) {
        return "{\"id\":\"" + id + "\",\"username\":\"" + name + "\"}";
    }

    @Test
    public void commentThreadShowsRepliesAndAnswersOne() throws Exception {
        // A thread whose parent comment is by user 6, with two replies: 11 from user 5 to user 6,
        // and 12 from user 8 to user 5. last_id is 12.
        TestBackend.answer("Comment.detail", "{\"flag\":1,\"uid\":\"6\",\"mid\":\"101\",\"reply_num\":2,\"content\":\"拍得真好\","
                + "\"last_id\":\"12\",\"info\":{\"title\":\"漫展返图\",\"type\":1,\"id\":\"101\"},\"from_user\":" + user("6", "阿杏") + ","
                + "\"reply\":[{\"id\":\"11\",\"to_uid\":\"0\",\"content\":\"谢谢夸奖\",\"from_user\":" + user("5", "小野") + ",\"to_user\":" + user("6", "阿杏") + "},"
                + "{\"id\":\"12\",\"to_uid\":\"5\",\"content\":\"下次带上我\",\"from_user\":" + user("8", "米粒") + ",\"to_user\":" + user("5", "小野") + "}]}");
        // The reply answer echoes comment 13, addressed to user 5.
        TestBackend.answer("Comment.reply", "{\"flag\":1,\"msg\":\"回复成功\",\"comment\":{\"id\":\"13\",\"to_uid\":\"5\",\"content\":\"好呀\","
                + "\"from_user\":" + user("7", "我") + ",\"to_user\":" + user("5", "小野") + "}}");
        // The screen is opened for module "content" with id "1", which comes back below as
        // parent_id.
        Intent intent = new Intent().putExtra("module", "content").putExtra("id", "1").putExtra("is_from_content", true);
        Activity activity = Screens.start(CommentListActivity.class, intent);

        Screens.waitForText(activity, "谢谢夸奖");
        // Tapping reply 11 makes the next message an answer to that reply's writer, user 5.
        Screens.tapRow(activity, "谢谢夸奖");
        ((EditText) activity.findViewById(R.id.et_message)).setText("好呀");
        activity.findViewById(R.id.bt_send).performClick();
        // The added reply shows the prefix "回复" and the addressee's name before its text.
        Screens.waitForText(activity, "回复小野:好呀");
        assertEquals("5", TestBackend.server().last("Comment", "reply").params.get("to_uid"));
        // parent_id is the intent's id. The id checked next, 101, equals both mid and info.id in
        // the detail answer.
        assertEquals("1", TestBackend.server().last("Comment", "reply").params.get("parent_id"));
        assertEquals("101", TestBackend.server().last("Comment", "reply").params.get("id"));
    }

    @Test
    public void pictureViewersShowTheOriginalSendADraggedDanmakuAndSaveThePicture() throws Exception {
        // One danmaku placed at fractions of the picture's width and height.
        TestBackend.answer("Danmu.picList", "{\"flag\":1,\"data\":[{\"content\":\"好看\",\"pic_x\":\"0.2\",\"pic_y\":\"0.3\"}]}");
        TestBackend.answer("Danmu.addPic", "{\"flag\":1,\"msg\":\"ok\"}");
        // External storage is reported as mounted so the save button has somewhere to write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File png = MediaStoreStandIn.picture("pic.png", 1, 1, android.graphics.Color.RED);
        ArrayList<ImageInfo> images = new ArrayList<>();
        // Two images that differ only in show_url. Both originals point at the same local file,
        // 2048 bytes, 300 by 200.
        for (String url : new String[] {"http://pic/1.png", "http://pic/2.png"}) {
            ImageInfo image = new ImageInfo();
            image.setShow_url(url);
            image.setUrl("file://" + png);
            image.setSize(2048);
            image.setWidth(300);
            image.setHeight(200);
            images.add(image);
        }
        // position 1 opens on the second image, which is why pic_url below is 2.png. id 42 and
        // type 1 return as id and module in the danmaku request.
        Intent intent = new Intent().putExtra("images", images).putExtra("is_from_magezine", true).putExtra("id", "42")
                .putExtra("type", 1).putExtra("arrow_sava", true).putExtra("position", 1);
        Activity activity = Screens.start(PreviewPictureActivity.class, intent);

        // the ViewPager adds the shown page first
        View page = ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
        DanmuView danmu = (DanmuView) page.findViewById(R.id.danmuView);
        // Waits for the danmaku view of the shown page, which starts after the Danmu.picList
        // answer.
        Screens.await(danmu::isStarted);
        assertTrue(danmu.isStarted());
        assertTrue(activity.findViewById(R.id.lay_download).isShown());
        activity.findViewById(R.id.tv_original).performClick();
        // The original button hides once the original has been loaded, and the icon then holds a
        // bitmap.
        Screens.await(() -> !activity.findViewById(R.id.tv_original).isShown());
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.album_icon)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        ((EditText) page.findViewById(R.id.danmu_edit)).setText("真好看");
        // Runs what the text change queued on the main looper before the drag begins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View marker = page.findViewById(R.id.picDanmuLayout);
        // The marker is dragged from (5,5) to (45,25), a move of 40 pixels right and 20 down.
        marker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        marker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 45, 25, 0));
        page.findViewById(R.id.send_danmu).performClick();
        Screens.await(() -> TestBackend.server().last("Danmu", "addPic") != null);
        java.util.Map<String, String> sent = TestBackend.server().last("Danmu", "addPic").params;
        assertEquals("真好看", sent.get("content"));
        assertEquals("http://pic/2.png", sent.get("pic_url"));
        // pic_x is the horizontal move divided by the screen width. On a 400-pixel-wide screen it
        // would be 40/400 = 0.1.
        assertEquals(String.valueOf(40f / unnamed.ScreenUtils.getScreenWidth(activity)), sent.get("pic_x"));
        assertEquals("42", sent.get("id"));
        assertEquals("1", sent.get("module"));
        activity.findViewById(R.id.lay_download).performClick();
        // The toast names only the folder the picture was saved to.
        Screens.await(() -> "图片保存至：/superpower/mycapture/".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片保存至：/superpower/mycapture/", ShadowToast.getTextOfLatestToast());

        // the web pages' viewer saves the picture it shows
        com.torbero.sp.entity.Original original = new com.torbero.sp.entity.Original();
        // The second viewer gets one Original whose show_pic is the local file.
        original.setShow_pic("file://" + png);
        Activity web = Screens.start(ContentDetailPic2.class, new Intent().putParcelableArrayListExtra("originals", new ArrayList<>(java.util.List.of(original))));
        Screens.await(() -> ((android.widget.ImageView) web.findViewById(R.id.album_icon)).getDrawable() != null);
        web.findViewById(R.id.lay_download).performClick();
        // The saved file is named after the MD5 string of the picture URL, with .jpg, under
        // superpower/mycapture on external storage.
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "superpower/mycapture/" + unnamed.UrlUtils.getMD5Str("file://" + png) + ".jpg");
        assertTrue(saved.exists());
    }

    @Test
    public void magazineShowsItsPagesLikesCollectsAndOpensCommentsAndCatalog() throws Exception {
        // Magazine 31: a cover by user 5, then article 41 (one text block and one video link, 5
        // likes) and article 42 with no content.
        TestBackend.answer("Journal.getInfo", "{\"flag\":1,\"cover\":{\"id\":\"31\",\"title\":\"夏日特刊\",\"intro\":\"我们的夏天\","
                + "\"group_name\":\"星空动漫社\",\"color\":\"1\",\"create_user\":{\"id\":\"5\",\"username\":\"小野\"}},\"list\":["
                + "{\"id\":\"41\",\"title\":\"漫展记\",\"praise_num\":5,\"comment_num\":3,\"edit_user\":{\"id\":\"5\",\"username\":\"小野\"},"
                + "\"content\":[{\"type\":1,\"text\":\"人很多\"},{\"type\":3,\"url\":\"http://example.org/v\",\"title\":\"现场视频\"}]},"
                + "{\"id\":\"42\",\"title\":\"社团合照\",\"edit_user\":{\"id\":\"6\",\"username\":\"阿杏\"},\"content\":[]}]}");
        TestBackend.answer("Journal.collect", "{\"flag\":1,\"msg\":\"收藏成功\"}");
        TestBackend.answer("Praise.toggle", "{\"flag\":1,\"msg\":\"赞\"}");
        Activity activity = Screens.start(MagazineBrowseActivity.class, new Intent().putExtra("id", "31"));

        // The cover shows "发起@" and the creator's name.
        Screens.waitForText(activity, "发起@小野");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("夏日特刊", "来自星空动漫社")));
        activity.findViewById(R.id.iv_collect).performClick();
        Screens.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collecting sends type "1". Cancelling from favourites sends "2".
        assertEquals("1", TestBackend.server().last("Journal", "collect").params.get("type"));

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.waitForText(activity, "现场视频");
        activity.findViewById(R.id.lay_like).performClick();
        // Liking raises praise_num 5 to 6.
        Screens.waitForText(activity, "6");
        assertEquals("41", TestBackend.server().last("Praise", "toggle").params.get("id"));
        activity.findViewById(R.id.lay_comment).performClick();
        // getNextStartedActivity hands back the next started intent and removes it, so the catalog
        // check below sees only the intent started after it.
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("41", comments.getStringExtra("id"));

        activity.findViewById(R.id.iv_more2).performClick();
        // The more button opens a popup window. Its catalog entry opens a screen with the magazine
        // id 31.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_look_directory).performClick();
        assertEquals("31", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void catalogSortSendsTheIdsInOrder() throws Exception {
        // The cover's delete flag is true, and the catalog lists articles 41 and 42.
        TestBackend.answer("Journal.catalog", "{\"flag\":1,\"cover\":{\"delete\":true},"
                + "\"list\":[{\"id\":\"41\",\"title\":\"漫展记\"},{\"id\":\"42\",\"title\":\"社团合照\"}]}");
        TestBackend.answer("Journal.sort", "{\"flag\":1,\"msg\":\"排序成功\"}");
        Activity activity = Screens.start(MegCatalogActivity.class, new Intent().putExtra("id", "31"));

        Screens.waitForText(activity, "社团合照");
        // Articles are numbered "01", "02" in list order, next to a sort button.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("01", "02", "排序")));
        // The first click enters sort mode, which shows "确定". The second click sends the order and
        // closes the screen.
        activity.findViewById(R.id.sort).performClick();
        Screens.waitForText(activity, "确定");
        activity.findViewById(R.id.sort).performClick();
        Screens.await(activity::isFinishing);
        // Ids are joined in shown order, each followed by a comma, trailing one included.
        assertEquals("41,42,", TestBackend.server().last("Journal", "sort").params.get("ids"));
    }

    @Test
    public void favouritesListMagazinesOpenOneAndCancelOne() throws Exception {
        // Two favourite magazines, 31 and 32, and no further page.
        TestBackend.answer("Journal.favorites", "{\"flag\":1,\"have_next\":false,\"last_id\":\"32\",\"list\":["
                + "{\"id\":\"31\",\"title\":\"夏日特刊\",\"intro\":\"我们的夏天\",\"like_num\":\"12\",\"update_time\":\"07-01\"},"
                + "{\"id\":\"32\",\"title\":\"冬季号\",\"intro\":\"雪中的社团\",\"like_num\":\"3\",\"update_time\":\"01-12\"}]}");
        TestBackend.answer("Journal.collect", "{\"flag\":1,\"msg\":\"已取消收藏\"}");
        Activity activity = Screens.start(MyFavActivity.class, new Intent());

        Screens.waitForText(activity, "冬季号");
        // Rows read "收藏人数:" plus like_num, and update_time plus "更新".
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("收藏人数:12", "07-01更新")));
        assertEquals("31", Screens.tapRow(activity, "夏日特刊").getStringExtra("id"));

        View row = Screens.viewWithText(activity.getWindow().getDecorView(), "冬季号");
        // The title's text view is not the long-clickable row itself, so the loop climbs to the
        // first ancestor that is.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Cancelling waits for this confirm dialog; only its commit button sends the request.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        Screens.await(() -> !Screens.texts(activity.getWindow().getDecorView()).contains("冬季号"));
        assertEquals("32", TestBackend.server().last("Journal", "collect").params.get("id"));
        assertEquals("2", TestBackend.server().last("Journal", "collect").params.get("type"));
        // Only magazine 31's four texts remain in the list, in this order.
        assertEquals(java.util.Arrays.asList("夏日特刊", "我们的夏天", "收藏人数:12", "07-01更新"),
                Screens.texts(activity.findViewById(R.id.myFav_listView)));
    }

    /**
     * Journal 61 by user 5, with no mentions, one empty small picture, 1 like and 2 comments: 71
     * from user 6 to user 5, and 72 from user 8 to user 6.
     */
    private static final String JOURNAL = "{\"flag\":1,\"id\":\"61\",\"type\":1,\"android_type\":1,\"content\":\"今天社团活动很开心\","
            + "\"create_time\":\"07-01\",\"to_uids\":[],\"small_pics\":[\"\"],\"comment_num\":2,\"praise_num\":1,"
            + "\"user\":{\"id\":\"5\",\"username\":\"小野\"},\"group_info\":{\"id\":\"9\",\"name\":\"星空动漫社\"},"
            + "\"comments\":{\"list\":[" + journalComment("71", "我也去了", user("6", "阿杏"), user("5", "小野")) + ","
            + journalComment("72", "下次叫我", user("8", "米粒"), user("6", "阿杏")) + "]}}";

    private static String journalComment(String id, String content, String from, String to) {
        return "{\"id\":\"" + id + "\",\"content\":\"" + content + "\",\"from_user\":" + from + ",\"to_user\":" + to + "}";
    }

    @Test
    public void oldJournalDetailShowsItsHeaderAndWhomEachCommentAnswersAndActsOnATappedOne() throws Exception {
        // "72" occurs only in comment 72's id, so can_del is set on that comment alone.
        TestBackend.answer("Daily.detail", JOURNAL.replace("\"72\"", "\"72\",\"can_del\":true"));
        TestBackend.answer("Comment.report", "{\"flag\":1,\"msg\":\"举报成功\"}");
        TestBackend.answer("Comment.add", "{\"flag\":1,\"comment\":" + journalComment("73", "同去", user("7", "我"), user("6", "阿杏")) + "}");
        TestBackend.answer("Comment.delete", "{\"flag\":1}");
        Activity activity = Screens.start(JournalDetailActivity2.class, new Intent().putExtra("id", "61"));

        // Comment rows read "@" plus the addressee's name, then " :" and the text.
        Screens.waitForText(activity, "@阿杏 :下次叫我");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("小野", "今天社团活动很开心", "07-01", "1 喜欢", "2 回复", "@小野 :我也去了")));
        assertEquals("61", TestBackend.server().last("Daily", "detail").params.get("id"));

        // a tapped comment's options: report it, delete it, reply to another's writer
        Screens.tapRow(activity, "@阿杏 :下次叫我");
        // Later taps click buttons on this same popup content view.
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.findViewById(R.id.tv_inform).performClick();
        Screens.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // a delete waits for its confirm dialog: cancelled there, nothing is sent; confirmed, one delete
        Screens.tapRow(activity, "@阿杏 :下次叫我");
        options.findViewById(R.id.tv_delete).performClick();
        // Cancelling in the confirm dialog sends nothing, so a single delete is counted below.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        Screens.tapRow(activity, "@阿杏 :下次叫我");
        options.findViewById(R.id.tv_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        Screens.await(() -> !Screens.texts(activity.getWindow().getDecorView()).contains("@阿杏 :下次叫我"));
        assertEquals(1, TestBackend.requests("Comment", "delete"));
        Screens.tapRow(activity, "@小野 :我也去了");
        // Replying to comment 71 addresses its writer, user 6, so to_uid is "6" and the new row
        // starts with that user's name.
        options.findViewById(R.id.tv_reply).performClick();
        Screens.type(activity, R.id.et_message, "同去");
        activity.findViewById(R.id.bt_send).performClick();
        Screens.waitForText(activity, "@阿杏 :同去");
        assertEquals("72", TestBackend.server().last("Comment", "report").params.get("comment_id"));
        assertEquals("6", TestBackend.server().last("Comment", "add").params.get("to_uid"));
        assertEquals("72", TestBackend.server().last("Comment", "delete").params.get("id"));
    }

    @Test
    public void oldJournalDetailShowsTextWithoutMentionsAndACommentAnsweringNobody() throws Exception {
        // The first replace drops the mention list. The second drops the to_user of comment 72,
        // the only to_user for user 6.
        TestBackend.answer("Daily.detail", JOURNAL.replace("\"to_uids\":[],", "").replace(",\"to_user\":" + user("6", "阿杏"), ""));
        Activity activity = Screens.start(JournalDetailActivity2.class, new Intent().putExtra("id", "61"));
        Screens.waitForText(activity, "下次叫我");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("今天社团活动很开心"));
    }

    @Test
    public void firstOldJournalDetailShowsItsHeaderAndComments() throws Exception {
        TestBackend.answer("Daily.detail", JOURNAL);
        // The list is cut out of JOURNAL: from the "[" after "comments" up to its last character.
        // JOURNAL ends with "]}}", so dropping one "}" leaves the array plus a brace that closes
        // this answer's object.
        TestBackend.answer("Comment.list", "{\"flag\":1,\"have_next\":false,\"list\":" + JOURNAL.substring(JOURNAL.indexOf('[', JOURNAL.indexOf("comments")), JOURNAL.length() - 1));
        Activity activity = Screens.start(JournalDetailActivity.class, new Intent().putExtra("id", "61"));

        Screens.waitForText(activity, "下次叫我");
        // This screen shows the writer's name and "@" plus the addressee as separate texts, and
        // likes as "喜欢(1)".
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("小野", "今天社团活动很开心", "喜欢(1)", "米粒", "@阿杏")));
    }

    @Test
    public void journalDetailThreeShowsTheHandedJournalThenItsComments() throws Exception {
        TestBackend.answer("Daily.detail", JOURNAL);
        // The journal arrives as JSON in json_str as well as through Daily.detail.
        Intent intent = new Intent().putExtra("type", 2).putExtra("id", "61").putExtra("json_str", JOURNAL);
        Activity activity = Screens.start(ContentOrJournalDetailActivity3.class, intent);

        Screens.waitForText(activity, "下次叫我");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("星空动漫社", "小野", "今天社团活动很开心", "我也去了")));
    }

    @Test
    public void tagFeedListsJournalsAndSubscribes() throws Exception {
        // The tag starts unfollowed (is_add false) and lists two journals.
        TestBackend.answer("Tag.detail", "{\"flag\":1,\"is_add\":false,\"have_next\":false,\"list\":["
                + "{\"id\":\"62\",\"type\":1,\"content\":\"cosplay 练习中\",\"praise_num\":4,\"user\":{\"id\":\"5\",\"username\":\"小野\"}},"
                + "{\"id\":\"63\",\"type\":1,\"content\":\"道具做好了\",\"user\":{\"id\":\"6\",\"username\":\"阿杏\"}}]}");
        TestBackend.answer("Tag.follow", "{\"flag\":1,\"msg\":\"订阅成功\"}");
        Activity activity = Screens.start(TagDetailListActivity.class, new Intent().putExtra("tag", "cosplay").putExtra("title", "标签"));

        Screens.waitForText(activity, "道具做好了");
        // The tag is sent to the server as tip.
        assertEquals("cosplay", TestBackend.server().last("Tag", "detail").params.get("tip"));
        activity.findViewById(R.id.tv_subscription).performClick();
        Screens.waitForText(activity, "已订阅");
        // Following a tag that starts unfollowed sends type "0", and the button then reads "已订阅".
        assertEquals("0", TestBackend.server().last("Tag", "follow").params.get("type"));
    }

    @Test
    public void storyNoticeShowsItsWriterAndIgnoresIt() throws Exception {
        TestBackend.answer("Message.ignore", "{\"flag\":1,\"msg\":\"已忽略\"}");
        com.torbero.sp.entity.MessageNotifiData notice = new com.torbero.sp.entity.MessageNotifiData();
        CurrentUser writer = new CurrentUser();
        writer.setUsername("阿杏");
        notice.setUser(writer);
        notice.setCont("我想写一个关于夏天的故事");
        // The notice is state "0" with id 55, which comes back as the id of the ignore request.
        notice.setState("0");
        notice.setId("55");
        Activity activity = Screens.start(ComposeDetailActivity.class, new Intent().putExtra("message_notification_flage", notice));

        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("阿杏", "我想写一个关于夏天的故事", "忽略")));
        activity.findViewById(R.id.tv_igonre).performClick();
        // The ignore is sent only after its confirm dialog is committed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        Screens.await(activity::isFinishing);
        assertEquals("55", TestBackend.server().last("Message", "ignore").params.get("id"));

        // From here Message.ignore is made to fail, for a second screen showing the same notice.
        TestBackend.fail("Message.ignore");
        Activity again = Screens.start(ComposeDetailActivity.class, new Intent().putExtra("message_notification_flage", notice));
        again.findViewById(R.id.tv_igonre).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        // Two ignore requests in total: one from each screen.
        Screens.await(() -> TestBackend.requests("Message", "ignore") == 2);
        Screens.awaitDialogClosed();
        // After the failed ignore the dialog closes but the screen stays open.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void refusedAnswersCloseTheScreenWithTheServersMessage() throws Exception {
        // Each screen's first request is refused with flag 0 and its own message.
        TestBackend.answer("Daily.detail", "{\"flag\":0,\"msg\":\"动态已删除\"}");
        TestBackend.answer("Journal.getInfo", "{\"flag\":0,\"msg\":\"社团志已删除\"}");
        TestBackend.answer("Journal.favorites", "{\"flag\":0,\"msg\":\"请先登录\"}");
        Object[][] screens = {{JournalDetailActivity2.class, "动态已删除"}, {MagazineBrowseActivity.class, "社团志已删除"},
                {MyFavActivity.class, "请先登录"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Screens.start((Class<? extends Activity>) screen[0], new Intent().putExtra("id", "61"));
            Screens.await(activity::isFinishing);
            assertTrue(screen[0].toString(), activity.isFinishing());
            // Unlike the refused music source, each of these screens shows the server's msg as its
            // toast.
            assertEquals(screen[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
