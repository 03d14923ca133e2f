/*
 * Drives the publishing screens under Robolectric. Each test queues canned backend answers through
 * TestBackend and starts a screen with the intent extras the app would pass. It then idles the
 * main looper until the expected text shows and checks both what the screen renders and the
 * parameters of the last request the backend recorded. setUp resets the backend and logs user 7 in
 * before every test, and leaveTheScreens closes every started screen so their callbacks and
 * dialogs cannot reach the next test. Answers are queued before the start or tap that sends the
 * matching request.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import backend.BackendServer;
import backend.TestBackend;

import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CurrentUser;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Around published contents: praisers, writing a story, the tag feed and my lists, magazine comments, a group's
 * magazines. */
@RunWith(RobolectricTestRunner.class)
public class PublishingScreensTest {

    @Before
    public void setUp() {
        // Clearing answers and recorded requests first keeps last() and requests() counts limited
        // to this test's own traffic.
        TestBackend.reset();
        // Screens that send a uid read it from this user, which is why the liked-list test expects
        // "7".
        Screens.logIn();
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    public void praisersAreListedWithTheirWordsAndOpenTheirPage() throws Exception {
        // With only an id extra the screen is already finishing right after setup; the second
        // start adds module and praise_num and stays open.
        assertTrue(Screens.start(PraiserListActivity.class, new Intent().putExtra("id", "42")).isFinishing());

        TestBackend.answer("Praise.users", "{\"flag\":1,\"have_next\":false,\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"emoji_str\":\"太赞了\"}]}");
        Intent intent = new Intent().putExtra("id", "42").putExtra("module", "content").putExtra("praise_num", 3);
        Activity activity = Screens.start(PraiserListActivity.class, intent);
        Screens.waitForText(activity, "太赞了");
        // The header comes from the praise_num extra, 3, not from the single row the answer holds.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("3个表白", "小野")));
        // The module extra is passed through unchanged as the request's module parameter.
        assertEquals("content", TestBackend.server().last("Praise", "users").params.get("module"));
        // tapRow climbs from the name to the first ancestor with a click listener and returns the
        // intent that click started.
        Intent user = Screens.tapRow(activity, "小野");
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        // The opened user's id is the row's id field, 5, carried inside a CurrentUser under
        // user_flag.
        assertEquals("5", ((CurrentUser) user.getSerializableExtra("user_flag")).getuId());
    }

    @Test
    public void aStoryIsCheckedForLengthAndHandedBackToTheDetail() throws Exception {
        Activity activity = Screens.start(PublishCompose.class, new Intent().putExtra("content_id", "42"));
        Screens.type(activity, R.id.editText_publish_content, "太短了");
        // The typed text is 3 characters, below the 10 minimum the toast states, so no Story.add
        // request may be recorded.
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals("故事内容在10-200个字之间哦~~", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Story", "add"));

        TestBackend.answer("Story.add", "{\"flag\":1,\"info\":{\"id\":\"9\",\"content\":\"从前有一个爱画画的社团成员\","
                + "\"user\":{\"id\":\"7\",\"username\":\"我\"}}}");
        // This text is 13 characters, inside the 10 to 200 range, so the tap sends the story with
        // the content_id extra.
        Screens.type(activity, R.id.editText_publish_content, "从前有一个爱画画的社团成员");
        activity.findViewById(R.id.tv_publish).performClick();
        // The screen finishes only after the answer arrives, so the wait must come before reading
        // its result intent.
        Screens.await(activity::isFinishing);
        assertEquals("42", TestBackend.server().last("Story", "add").params.get("content_id"));
        // The id 9 comes from the answer's info object, proving the result carries the server's
        // story rather than the typed text.
        CommentDataInfo story = (CommentDataInfo) shadowOf(activity).getResultIntent().getSerializableExtra(PublishCompose.KEY_NEW_STORY);
        assertEquals("9", story.getId());
    }

    @Test
    public void tagFeedShowsItsContentsAndIsFollowed() throws Exception {
        // With is_add false in the answer, the header's follow button starts out reading 关注.
        TestBackend.answer("Tag.contents", "{\"flag\":1,\"is_add\":false,\"have_next\":false,\"list\":[{\"id\":\"101\",\"title\":\"周末漫展返图\","
                + "\"android_type\":4,\"user\":{\"id\":\"5\",\"username\":\"小野\"},\"group\":{\"id\":\"9\",\"name\":\"星空动漫社\"}}]}");
        // TYPE_TAG puts AboutMeActivity in tag-feed mode; the tag extra is sent as the tag
        // parameter.
        Intent intent = new Intent().putExtra("type", AboutMeActivity.TYPE_TAG).putExtra("tag", "COS");
        Activity activity = Screens.start(AboutMeActivity.class, intent);
        Screens.waitForText(activity, "周末漫展返图");
        assertEquals("COS", TestBackend.server().last("Tag", "contents").params.get("tag"));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("关注"));

        TestBackend.answer("Tag.follow", "{\"flag\":1}");
        // Following sends type 0 and the label turns to 已关注 once Tag.follow answers flag 1.
        activity.findViewById(R.id.tv_subscription).performClick();
        Screens.waitForText(activity, "已关注");
        assertEquals("0", TestBackend.server().last("Tag", "follow").params.get("type"));
    }

    @Test
    public void aSecondVideoStartedOnMobileDataBeforeTheFirstGotItsUrlMovesThePlayer() throws Exception {
        // The %d placeholders give two videos with ids 101 and 102 and titles 舞蹈1 and 舞蹈2; both
        // are android_type 11 rows with a play button.
        String video = "{\"id\":\"10%d\",\"title\":\"舞蹈%d\",\"android_type\":11,\"play_key\":\"pk\",\"now_time\":\"100\","
                + "\"user\":{\"id\":\"5\",\"username\":\"小野\"},\"group\":{\"id\":\"9\",\"name\":\"星空动漫社\"}}";
        TestBackend.answer("Tag.contents", "{\"flag\":1,\"have_next\":false,\"list\":["
                + String.format(video, 1, 1) + "," + String.format(video, 2, 2) + "]}");
        Activity activity = Screens.start(AboutMeActivity.class, new Intent().putExtra("type", AboutMeActivity.TYPE_TAG).putExtra("tag", "舞"));
        Screens.waitForText(activity, "舞蹈1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Each pass scrolls its row into view, taps play and confirms the dialog; waiting until
        // Video.play has been requested row + 1 times makes the second tap follow the first
        // request.
        for (int row = 0; row < 2; row++) {
            list.scrollToPosition(row);
            Screens.waitForText(activity, "舞蹈" + (row + 1));
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.video_start).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // asked copies row into an effectively final local so the lambda can capture it.
            int asked = row + 1;
            Screens.await(() -> TestBackend.requests("Video", "play") == asked);
        }
        View player = activity.findViewById(R.id.videoView);
        // The player's grandparent must be the second row's icon_layout, so the player belongs to
        // the video started last.
        assertEquals(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_layout), ((View) player.getParent()).getParent());
    }

    @Test
    public void myLikedListShowsContentsAndDailies() throws Exception {
        // Type 1 items carry a content and type 2 items a daily, so the list mixes two kinds of
        // rows.
        TestBackend.answer("User.myLiked", "{\"flag\":1,\"have_next\":false,\"list\":["
                + "{\"type\":1,\"content\":{\"id\":\"101\",\"title\":\"周末漫展返图\",\"android_type\":4,\"user\":{\"id\":\"5\",\"username\":\"小野\"},"
                + "\"group\":{\"id\":\"9\",\"name\":\"星空动漫社\"}}},"
                + "{\"type\":2,\"daily\":{\"id\":\"61\",\"type\":1,\"content\":\"今天练舞两小时\",\"user\":{\"id\":\"5\",\"username\":\"小野\"},"
                + "\"group_info\":{\"id\":\"9\",\"name\":\"舞社\"}}}]}");
        Activity activity = Screens.start(AboutMeActivity.class, new Intent().putExtra("type", AboutMeActivity.TYPE_LIKED));
        Screens.waitForText(activity, "周末漫展返图");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("我喜欢的"));
        // uid 7 is the user setUp logs in.
        assertEquals("7", TestBackend.server().last("User", "myLiked").params.get("uid"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The second row may lie outside the test window, so it is scrolled to before its text is
        // awaited.
        list.scrollToPosition(1);
        Screens.waitForText(activity, "今天练舞两小时");
    }

    @Test
    public void aRowRecycledForAPosterLeavesTheMagazineRowsTheirSize() throws Exception {
        // %1$d fills the id and text, %2$d the daily type and %3$s an extra field: item 0 is type
        // 5 with a journal cover, item 1 type 4 with a 120 by 100 picture.
        String daily = "{\"type\":2,\"daily\":{\"id\":\"6%1$d\",\"type\":%2$d,\"content\":\"日常%1$d\",%3$s\"user\":{\"id\":\"5\"},\"group_info\":{\"id\":\"9\"}}}";
        TestBackend.answer("User.myLiked", "{\"flag\":1,\"have_next\":false,\"list\":[" + String.format(daily, 1, 5, "\"journal\":{\"cover\":\"\"},")
                + "," + String.format(daily, 2, 4, "\"pics\":[{\"show_url\":\"\",\"width\":120,\"height\":100}],") + "]}");
        Activity activity = Screens.start(AboutMeActivity.class, new Intent().putExtra("type", AboutMeActivity.TYPE_LIKED));
        Screens.waitForText(activity, "日常1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Two holders of item 0's view type are made by hand, so the test decides which row is
        // reused instead of the RecyclerView.
        RecyclerView.ViewHolder magazine = adapter.createViewHolder(list, adapter.getItemViewType(0));
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(magazine, 0);
        adapter.bindViewHolder(recycled, 0);
        // Rebinding the holder used for item 0 to item 1 must give the picture's height of 100,
        // not the magazine sizing it had before.
        adapter.bindViewHolder(recycled, 1);
        assertEquals(100, recycled.itemView.findViewById(R.id.iv_poster_or_magazine).getLayoutParams().height);
        ViewGroup.LayoutParams cover = magazine.itemView.findViewById(R.id.iv_poster_or_magazine).getLayoutParams();
        // The untouched magazine row must still be 1.5 times as high as it is wide, within one
        // pixel, after the other holder was rebound.
        assertEquals(cover.width * 1.5, cover.height, 1);
    }

    @Test
    public void magazineCommentsListAndTakeANewOne() throws Exception {
        TestBackend.answer("Comment.list", "{\"flag\":1,\"have_next\":false,\"last_id\":\"5\",\"list\":[{\"id\":\"5\",\"content\":\"排版真好\","
                + "\"from_user\":{\"id\":\"4\",\"username\":\"小雨\"}}]}");
        Activity activity = Screens.start(CommentsListActivity.class, new Intent().putExtra("id", "88"));
        Screens.waitForText(activity, "排版真好");
        // The id extra of the magazine goes out as the list request's id.
        assertEquals("88", TestBackend.server().last("Comment", "list").params.get("id"));
        activity.findViewById(R.id.bt_send).performClick();
        // An empty input is refused with this toast before anything is sent.
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());

        TestBackend.answer("Comment.add", "{\"flag\":1,\"msg\":\"评论成功\",\"comment\":{\"id\":\"6\",\"content\":\"期待下一期\","
                + "\"from_user\":{\"id\":\"7\",\"username\":\"我\"}}}");
        Screens.type(activity, R.id.comment_message, "期待下一期");
        activity.findViewById(R.id.bt_send).performClick();
        // The toast carrying the answer's msg marks that Comment.add has been answered.
        Screens.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.texts(activity.findViewById(R.id.list_comments)).contains("期待下一期"));
        BackendServer.Request request = TestBackend.server().last("Comment", "add");
        assertEquals("期待下一期", request.params.get("content"));
        // The module journalContent is set by the screen itself; the intent does not give it.
        assertEquals("journalContent", request.params.get("module"));
        // After success the input field is emptied.
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_message)).getText().toString());
    }

    @Test
    public void aFailedCommentListOrCommentClosesTheLoadingDialog() throws Exception {
        TestBackend.fail("Comment.list");
        Activity activity = Screens.start(CommentsListActivity.class, new Intent().putExtra("id", "88"));
        // Waiting until the request is recorded keeps awaitDialogClosed from passing before the
        // loading dialog has even opened.
        Screens.await(() -> TestBackend.requests("Comment", "list") == 1);
        Screens.awaitDialogClosed();
        TestBackend.fail("Comment.add");
        Screens.type(activity, R.id.comment_message, "期待下一期");
        activity.findViewById(R.id.bt_send).performClick();
        Screens.await(() -> TestBackend.requests("Comment", "add") == 1);
        Screens.awaitDialogClosed();
    }

    @Test
    public void groupMagazinesOfferCreateFirstAndOpenAMagazine() throws Exception {
        // The answer holds one magazine, id 30, for the grid.
        TestBackend.answer("Journal.groupList", "{\"flag\":1,\"have_next\":false,\"last_id\":\"30\",\"list\":[{\"id\":\"30\",\"title\":\"春季刊\"}]}");
        Activity activity = Screens.start(MoreMagazineActivity.class, new Intent().putExtra("group_id", "12"));
        Screens.waitForText(activity, "春季刊");
        // The group_id extra is sent under the parameter name id.
        assertEquals("12", TestBackend.server().last("Journal", "groupList").params.get("id"));
        GridView grid = (GridView) activity.findViewById(R.id.gv_magazines);
        // Position 0 is a create tile placed ahead of the magazines, so the first magazine from
        // the answer sits at position 1.
        grid.performItemClick(null, 0, 0);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateClubMagazineActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("magazine_create", false));
        grid.performItemClick(null, 1, 1);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagazineBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The id 30 from the answer is handed to the browse screen as id.
        assertEquals("30", browse.getStringExtra("id"));
    }
}
