/*
 * Drives the content and journal detail screen through Robolectric against scripted server
 * answers, then checks what the screen shows and which parameters it sends. Each test scripts its
 * answers before it starts the activity. start builds the activity, runs it up to resumed, then
 * settles the main looper before any view is read. setUp scripts a default picture-content detail
 * with one comment and a logged-in user; tests that answer the same method again rely on the later
 * answer being used. Row texts are collected by walking every child row view that the expandable
 * list's adapter builds.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The content/journal detail started by intent, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentOrJournalDetailActivityTest {
    @Before
    public void setUp() {
        // Each test starts from a reset backend, before any of its answers are scripted.
        TestBackend.reset();
        // The screen reads the user from this static field. Uid "7" differs from the owner "3" and
        // from the comment writer "4".
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
        // The default detail is android_type 1 with a title, owner 3, group 9 and one comment with
        // id 5. have_next is false, so there is no further page of comments.
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"msg\":\"ok\",\"id\":\"42\",\"android_type\":1,"
                + "\"title\":\"晚会的照片\",\"description\":\"我们社团的第一次晚会\","
                + "\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"动漫社\"},"
                + "\"all_comments\":{\"last_id\":\"5\",\"have_next\":false,\"list\":[" + comment("5", "拍得真好") + "]}}");
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    private static String comment(String id, String text) {
        // The text is pasted into the JSON unescaped, so it must hold no quote or backslash. Every
        // comment built here is from user 4, with to_uid "0".
        return "{\"id\":\"" + id + "\",\"to_uid\":\"0\",\"content\":\"" + text + "\",\"user\":{\"uid\":\"4\",\"username\":\"小雨\"}}";
    }

    private static ContentOrJournalDetailActivity start() throws InterruptedException {
        // Type 1 makes the screen ask Storage.detail for id 42, as the first test checks. The
        // question test passes type 2 and answers Daily.detail instead.
        Intent intent = new Intent().putExtra("type", 1).putExtra("id", "42");
        ActivityController<ContentOrJournalDetailActivity> c =
                Robolectric.buildActivity(ContentOrJournalDetailActivity.class, intent).setup();
        settle();
        return c.get();
    }

    private static void settle() throws InterruptedException {
        // Always about two seconds with no early exit: 100 rounds of running what is queued on the
        // main looper, then sleeping 20 ms. Anything another thread posts back in that time gets
        // run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the rows the detail list shows. */
    private static String shown(ContentOrJournalDetailActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        // Only child rows are read and group rows are skipped, so text shown only in a group
        // header is missing from the result.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                // Each child view is built fresh, with no view to reuse and the list as parent. It
                // reflects the adapter's data rather than what is currently scrolled into view.
                texts(list.getExpandableListAdapter().getChildView(g, c, false, null, list), sb);
            }
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Every TextView subclass, such as EditText or Button, counts as a leaf. A row with a
            // title view and a lyric view yields "夏日之歌|第一句歌词|", which is what the music test
            // matches.
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void showsTheContentAndItsComments() throws Exception {
        ContentOrJournalDetailActivity activity = start();
        String shown = shown(activity);
        // The collected text is the failure message, so a failing check prints what the list
        // actually showed.
        assertTrue(shown, shown.contains("晚会的照片"));
        assertTrue(shown, shown.contains("拍得真好"));
        assertEquals("42", TestBackend.server().last("Storage", "detail").params.get("id"));
    }

    @Test
    public void sendsACommentWithItsText() throws Exception {
        // The answer echoes back a comment with id 6 and the same text, so the list has a row to
        // show for it.
        TestBackend.answer("Comment.add", "{\"flag\":1,\"msg\":\"ok\",\"comment\":" + comment("6", "再来一次") + "}");
        ContentOrJournalDetailActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_message)).setText("再来一次");
        activity.findViewById(R.id.bt_send).performClick();
        // The click only starts the request, so the looper is settled again before the sent
        // parameters are read.
        settle();
        assertEquals("再来一次", TestBackend.server().last("Comment", "add").params.get("content"));
        assertTrue(shown(activity).contains("再来一次"));
    }

    @Test
    public void sendsNoEmptyComment() throws Exception {
        ContentOrJournalDetailActivity activity = start();
        // The message box is still empty here.
        activity.findViewById(R.id.bt_send).performClick();
        settle();
        // last gives null when no Comment.add request was recorded, so the empty text must send
        // nothing at all.
        assertNull(TestBackend.server().last("Comment", "add"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void storiesOpenTheirOptionsAndANewStoryIsAppended() throws Exception {
        // can_add_story is true and there are two stories, ids 8 and 9, and no comments. The
        // screen then shows an add-story row after the stories.
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"id\":\"42\",\"android_type\":1,\"title\":\"晚会的照片\",\"can_add_story\":true,\"all_comments\":{\"list\":[]},"
                + "\"story\":[" + comment("8", "第一章") + "," + comment("9", "第二章") + "],"
                + "\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"动漫社\"}}");
        ContentOrJournalDetailActivity activity = start();
        Screens.waitForText(activity, "添加故事");
        // tapRow hands back the intent the tap started. A story row opens the options screen.
        assertEquals(CommentOptionDialogActivity.class.getName(), Screens.tapRow(activity, "第二章").getComponent().getClassName());
        Intent compose = Screens.tapRow(activity, "添加故事");
        // The compose intent carries the content's id, 42, as content_id.
        assertEquals("42", compose.getStringExtra("content_id"));
        com.torbero.sp.entity.CommentDataInfo story = new com.torbero.sp.entity.CommentDataInfo();
        story.setContent("第三章");
        story.setFrom_user(new CurrentUser());
        // The compose screen's RESULT_OK with a new_story extra is delivered to the activity. The
        // checks below expect that story to be appended and the add row to disappear.
        shadowOf(activity).receiveResult(compose, android.app.Activity.RESULT_OK, new Intent().putExtra("new_story", story));
        Screens.waitForText(activity, "第三章");
        assertTrue(!Screens.texts(activity.getWindow().getDecorView()).contains("添加故事"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void questionShowsAllItsAnswers() throws Exception {
        // A question (type 6) with two answers, reached through Daily.detail because the intent
        // passes type 2.
        TestBackend.answer("Daily.detail", "{\"flag\":1,\"id\":\"61\",\"type\":6,\"android_type\":6,\"all_comments\":{\"list\":[]},\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},"
                + "\"group_info\":{\"id\":\"9\",\"name\":\"动漫社\"},\"question\":{\"id\":\"2\",\"content\":\"社团几点集合?\",\"answer_num\":\"2\","
                + "\"answers\":[{\"id\":\"1\",\"content\":\"九点\",\"user\":{\"id\":\"4\",\"username\":\"小雨\"}},"
                + "{\"id\":\"2\",\"content\":\"十点\",\"user\":{\"id\":\"5\",\"username\":\"小野\"}}]}}");
        android.app.Activity activity = Screens.start(ContentOrJournalDetailActivity.class, new Intent().putExtra("type", 2).putExtra("id", "61"));
        Screens.waitForText(activity, "社团几点集合?");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("九点", "十点")));
    }

    private static void answerMusic(String videoPlay) {
        // A music content (android_type 12) with a lyric, a play key and a now_time. The screen
        // fetches its source through Video.play, which the argument answers.
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"msg\":\"ok\",\"id\":\"42\",\"android_type\":12,\"title\":\"夏日之歌\",\"lrc\":\"第一句歌词\","
                + "\"play_key\":\"k1\",\"now_time\":\"100\",\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"动漫社\"}}");
        TestBackend.answer("Video.play", videoPlay);
    }

    private static long musicRequests() {
        // Counts every recorded request to the Video module, whatever the method.
        return TestBackend.server().requests.stream().filter(r -> "Video".equals(r.module)).count();
    }

    @Test
    public void sendsADanmakuOnAMusicContent() throws Exception {
        // The danmu field is itself a JSON string holding an array, so its inner quotes are
        // escaped once for that string and again for Java. The url points at a local file path.
        answerMusic("{\"flag\":1,\"msg\":\"ok\",\"url\":\"file:///tmp/none.mp3\",\"danmu\":\"[{\\\"content\\\":\\\"好听\\\",\\\"video_time\\\":1}]\"}");
        ContentOrJournalDetailActivity activity = start();
        String shown = shown(activity);
        // The title and the lyric must each fill a whole text view, which the "|" separators from
        // texts enforce.
        assertTrue(shown, shown.contains("夏日之歌|") && shown.contains("|第一句歌词|"));
        ((EditText) activity.findViewById(R.id.danmuInputBox)).setText("副歌来了");
        activity.findViewById(R.id.sendDanmuView).performClick();
        settle();
        assertEquals("副歌来了", TestBackend.server().last("Danmu", "add").params.get("content"));
        // Exactly one Video request: sending a danmaku does not fetch the music source again.
        assertEquals(1, musicRequests());
    }

    @Test
    public void refusedMusicSourceIsAskedForOnce() throws Exception {
        // flag 0 marks a refusal. The server's msg is never shown, as the toast check below
        // expects.
        answerMusic("{\"flag\":0,\"msg\":\"音乐不存在\"}");
        start();
        assertEquals(1, musicRequests());
        // The toast carries the screen's own failure text rather than the server's msg. The
        // refused-answer test of the other screens expects the server's msg instead.
        assertEquals("请求失败！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsPicturesWithTheirDanmaku() throws Exception {
        // A local picture file, so loading it needs no network.
        java.io.File png = MediaStoreStandIn.picture("pic.png", 1, 1, android.graphics.Color.RED);
        String pic = "{\"show_url\":\"file://" + png + "\",\"width\":300,\"height\":200}";
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"id\":\"42\",\"android_type\":1,\"title\":\"晚会的照片\",\"pics\":[" + pic + "," + pic + "],"
                + "\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"动漫社\"}}");
        // data holds one entry per picture, in order. The first entry is a JSON string with one
        // danmaku at fractions (0.2, 0.3); the second is empty.
        TestBackend.answer("Danmu.list", "{\"flag\":1,\"data\":[\"[{\\\"content\\\":\\\"好看\\\",\\\"pic_x\\\":\\\"0.2\\\",\\\"pic_y\\\":\\\"0.3\\\"}]\",\"\"]}");
        ContentOrJournalDetailActivity activity = start();
        // Waits until the picture danmaku view has started, which happens only after the
        // Danmu.list answer has been handled.
        Screens.await(() -> ((com.torbero.sp.views.danmu.DanmuView) activity.findViewById(R.id.danmuView)).isStarted());
        assertTrue(((com.torbero.sp.views.danmu.DanmuView) activity.findViewById(R.id.danmuView)).isStarted());
        // The danmaku list is asked for with module "1" and the content id 42.
        assertEquals("1", TestBackend.server().last("Danmu", "list").params.get("module"));
        assertEquals("42", TestBackend.server().last("Danmu", "list").params.get("id"));
    }

    @Test
    public void aCommentOnContentWithThousandsOfCommentsCountsOn() throws Exception {
        // comment_num 1500 and an empty comment list.
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"id\":\"42\",\"android_type\":1,\"title\":\"晚会的照片\",\"comment_num\":1500,"
                + "\"all_comments\":{\"list\":[]},\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"动漫社\"}}");
        TestBackend.answer("Comment.add", "{\"flag\":1,\"msg\":\"ok\",\"comment\":" + comment("6", "再来一次") + "}");
        ContentOrJournalDetailActivity activity = start();
        TextView count = (TextView) activity.findViewById(R.id.tv_bottom_comment);
        // Counts from a thousand up are abbreviated: 1500 reads "1.5k".
        assertEquals("1.5k", count.getText().toString());
        ((EditText) activity.findViewById(R.id.et_message)).setText("再来一次");
        activity.findViewById(R.id.bt_send).performClick();
        settle();
        assertTrue(shown(activity).contains("再来一次"));
        // The label is unchanged after one more comment. To one decimal, 1501 would also read
        // 1.5k.
        assertEquals("1.5k", count.getText().toString());
    }
}
