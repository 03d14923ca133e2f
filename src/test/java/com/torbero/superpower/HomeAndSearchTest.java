/*
 * Checks MainActivity's home tabs, the topic screens, more groups with the group rank, and both
 * search screens under Robolectric. Before each test, setUp clears the backend and sets
 * currentUser to null, so every test starts logged out unless it calls Screens.logIn. homePage
 * builds MainActivity and turn moves the HomePageFragment2 pager to a page. Tests then register
 * replies, wait for text collected from the decor view, and check the started intents and the
 * parameters of recorded requests.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.fragment.AttentionFragment;
import com.torbero.sp.fragment.HomePageFragment2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home tabs 应援 and 排行, topics, more groups and the group rank, feed card pictures, and search in SearchActivity
 * and SearchActivity2, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSearchTest {
    /**
     * Reply for a feed with one journal holding two pictures; %1$s fills both show_url and url of
     * both pictures with the same path, e.g. "" when no file is needed or a temporary PNG path for
     * the viewer test.
     */
    private static final String PICTURE_JOURNAL = "{\"flag\":1,\"have_next\":false,\"last_id\":\"0\",\"list\":[{\"type\":2,"
            + "\"daily\":{\"id\":\"301\",\"type\":1,\"content\":\"社团合宿的照片\",\"user\":{\"id\":\"5\",\"username\":\"小野\"},"
            + "\"group_info\":{\"id\":\"9\",\"name\":\"星空动漫社\"},\"pics\":[{\"show_url\":\"%1$s\",\"url\":\"%1$s\"},"
            + "{\"show_url\":\"%1$s\",\"url\":\"%1$s\"}]}}]}";

    @Before
    public void setUp() {
        TestBackend.reset();
        // A null user means logged out, which the following tab's login prompt depends on.
        SuperPowerApplication.currentUser = null;
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /** MainActivity with its home page's pager turned to page (0 推荐, 1 应援, 2 排行). */
    private static MainActivity homePage(int page) {
        // setup runs the activity through creation and resume, so its fragments and views exist
        // before the pager is turned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        turn(main, page);
        return main;
    }

    private static void turn(MainActivity main, int page) {
        // Only the HomePageFragment2 among the top-level fragments has the home pager.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomePageFragment2) {
                ((ViewPager) fragment.getView().findViewById(R.id.viewpager)).setCurrentItem(page);
            }
        }
        // Runs the tasks posted by the page change, so the selected page has started loading
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void followingTabLoadsTheFollowedContentsOnce() throws Exception {
        Screens.logIn();
        // An empty path is enough here, since only the texts are checked.
        TestBackend.answer("Attention.contents", String.format(PICTURE_JOURNAL, ""));
        MainActivity main = homePage(1);

        Screens.waitForText(main, "社团合宿的照片");
        assertTrue(texts(main).containsAll(Arrays.asList("星空动漫社", "小野")));
        // The request carries the logged-in user's id.
        assertEquals("7", TestBackend.server().last("Attention", "contents").params.get("Luid"));
        turn(main, 0);
        turn(main, 1);
        // Turning away and back does not load again, so the count stays 1.
        assertEquals(1, TestBackend.requests("Attention", "contents"));
    }

    @Test
    public void followingTabLoggedOutSendsNothingAndOffersLogin() throws Exception {
        MainActivity main = homePage(1);

        // Scans the child fragments of HomePageFragment2 and keeps the last AttentionFragment
        // found.
        AttentionFragment following = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : fragment instanceof HomePageFragment2 ? fragment.getChildFragmentManager().getFragments()
                    : Collections.<Fragment>emptyList()) {
                following = page instanceof AttentionFragment ? (AttentionFragment) page : following;
            }
        }
        View blank = following.getView().findViewById(R.id.v_blank);
        // Logged out, the tab shows its blank view and sends no request.
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertEquals(0, TestBackend.requests("Attention", "contents"));
        blank.findViewById(R.id.btn_login).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperPowerLogin.class.getName(), login.getComponent().getClassName());
        // The login screen is told to show recommended follows.
        assertTrue(login.getBooleanExtra("show_rec_attention", false));
    }

    @Test
    public void aCardsPicturesShowAndOpenTheViewer() throws Exception {
        // An 8 by 8 PNG written to a real file, so the card's pictures have something to load.
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screens.logIn();
        TestBackend.answer("Attention.contents", String.format(PICTURE_JOURNAL, picture.getPath()));
        MainActivity main = homePage(1);
        Screens.waitForText(main, "社团合宿的照片");

        ViewGroup pictures = (ViewGroup) main.findViewById(R.id.gv_pictures);
        // One cell per picture in the journal, so 2.
        Screens.await(() -> pictures.getChildCount() == 2);
        // Both the grid and its second cell must have been laid out with a height.
        assertTrue(pictures.getHeight() > 0 && pictures.getChildAt(1).getHeight() > 0);
        // A one-element array lets the lambda hand the started intent out.
        Intent[] started = new Intent[1];
        Screens.await(() -> { // a picture opens the viewer once it has loaded
            pictures.getChildAt(1).findViewById(R.id.rciv).performClick();
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        Intent viewer = started[0];
        assertEquals(PreviewPictureActivity.class.getName(), viewer.getComponent().getClassName());
        // The second picture was tapped, so the viewer opens at index 1 with both images.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("images")).size());
        assertEquals(picture.getPath(), ((ImageInfo) ((List<?>) viewer.getSerializableExtra("images")).get(1)).getShow_url());
    }

    @Test
    public void rankTabShowsGroupsAndUsersWhoseRowsOpenTheirPages() throws Exception {
        // One group board of type "3" with two groups and one user board with num "88".
        TestBackend.answer("Rank.home", "{\"flag\":1,\"group\":[{\"name\":\"人气社团\",\"desc\":\"本周人气\",\"type\":\"3\","
                + "\"list\":[{\"id\":\"9\",\"name\":\"星空动漫社\"},{\"id\":\"10\",\"name\":\"晨曦社\"}]}],"
                + "\"user\":[{\"name\":\"应援达人\",\"desc\":\"应援\",\"num\":\"88\",\"user\":{\"id\":\"5\",\"username\":\"小野\"}}]}");
        MainActivity main = homePage(2);

        // "应援:88" joins the user board's desc with its num.
        Screens.waitForText(main, "应援:88");
        // Group rows are numbered from their position, e.g. "NO.1星空动漫社" and "NO.2晨曦社".
        assertTrue(texts(main).containsAll(Arrays.asList("本周人气", "NO.1星空动漫社", "NO.2晨曦社", "小野")));
        Intent rank = Screens.tapRow(main, "人气社团");
        assertEquals(GroupRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("3", rank.getStringExtra("type"));
        assertEquals("人气社团", rank.getStringExtra("title"));
        Intent user = Screens.tapRow(main, "应援达人");
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        // The user row passes a CurrentUser whose uid is the listed user's.
        assertEquals("5", ((CurrentUser) user.getSerializableExtra("user_flag")).getuId());
    }

    @Test
    public void twoBannersFillBothPagesBesideTheShownOneAndShowTwoDots() throws Exception {
        // Exactly two banners, the case where both neighbour pages must still be filled.
        TestBackend.answer("Rec.index", "{\"flag\":1,\"categorys\":[],\"scoll\":[{\"id\":\"1\",\"type\":2,\"pic\":\"\",\"title\":\"春\"},"
                + "{\"id\":\"2\",\"type\":2,\"pic\":\"\",\"title\":\"夏\"}]}");
        MainActivity main = homePage(0);
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_dots);
        Screens.await(() -> dots.getChildCount() > 0);
        ViewGroup pagerLayout = (ViewGroup) main.findViewById(R.id.view_pager_content);
        // The banner pager is the last child of view_pager_content.
        ViewPager banner = (ViewPager) pagerLayout.getChildAt(pagerLayout.getChildCount() - 1);
        // Jumps without a smooth scroll, so the page change has finished once the looper is idle.
        banner.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Three children: the shown banner plus one page on each side, while there is one dot per
        // banner.
        assertEquals(3, banner.getChildCount());
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void rankTabOfflineWithoutASavedCopySaysSoAndClosesItsDialog() throws Exception {
        // No external storage and no active network, so there is neither a saved copy nor a way to
        // fetch one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = homePage(2);
        // The user is told there is no network, and the loading dialog must close afterwards.
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        Screens.awaitDialogClosed();
    }

    @Test
    public void moreGroupsShowsEveryAreaAndOpensTheGroupRank() throws Exception {
        // Three areas; the last, "杭州", only shows once all of them are bound.
        TestBackend.answer("Group.more", "{\"flag\":1,\"area\":[\"南京\",\"上海\",\"杭州\"],\"list\":[{\"id\":\"21\",\"name\":\"晨曦社\"}]}");
        TestBackend.answer("Rank.week", "{\"flag\":1,\"desc\":\"人气\",\"list\":[{\"id\":\"9\",\"name\":\"星空动漫社\",\"num\":\"980\"},"
                + "{\"id\":\"10\",\"name\":\"晨曦社\",\"num\":\"870\"},{\"id\":\"11\",\"name\":\"舞研社\",\"num\":\"650\"},"
                + "{\"id\":\"12\",\"name\":\"音配社\",\"num\":\"420\"}]}");
        Activity more = Screens.start(MoreGroupActivity.class, new Intent());
        Screens.waitForText(more, "杭州");
        assertTrue(texts(more).containsAll(Arrays.asList("南京", "上海")));

        // The "人气社团" row opens the group rank with type "3".
        Intent rankIntent = Screens.tapRow(more, "人气社团");
        assertEquals("3", rankIntent.getStringExtra("type"));
        Activity rank = Screens.start(GroupRankActivity.class, rankIntent);
        // The rank board pads positions to two digits ("NO.01") and shows "人气: 980" from desc and
        // num.
        Screens.waitForText(rank, "NO.02");
        assertTrue(texts(rank).containsAll(Arrays.asList("NO.01", "星空动漫社", "人气: 980", "晨曦社")));
        // The board sends the type extra as "type".
        assertEquals("3", TestBackend.server().last("Rank", "week").params.get("type"));
        Intent group = Screens.tapRow(rank, "星空动漫社");
        assertEquals(NewGroupPageActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("9", ((GroupInfo2) group.getSerializableExtra("group_info")).getId());
    }

    @Test
    public void refusedGroupRankClosesWithAToast() throws Exception {
        // Refused with msg "no"; the screen toasts its own no_network text, not the msg.
        TestBackend.answer("Rank.week", "{\"flag\":0,\"msg\":\"no\"}");
        Activity rank = Screens.start(GroupRankActivity.class, new Intent().putExtra("type", "3").putExtra("title", "人气社团"));

        Screens.await(rank::isFinishing);
        assertTrue(rank.isFinishing());
        assertEquals(rank.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopicOpensItsDetailWithRowsAndShares() throws Exception {
        TestBackend.answer("Subject.list", "{\"flag\":1,\"have_next\":false,\"last_id\":\"0\","
                + "\"list\":[{\"id\":\"31\",\"type\":1,\"title\":\"夏日祭应援\",\"desc\":\"一起为社团加油\"}]}");
        // Detail with one row, a recommended topic placed after the rows, and a share URL.
        TestBackend.answer("Subject.detail", "{\"flag\":1,\"title\":\"夏日祭应援\",\"intro\":\"为社团加油\",\"shareUrl\":\"http://share.example/31\","
                + "\"list\":[{\"id\":\"101\",\"type\":1,\"title\":\"漫展返图\",\"group\":{\"id\":\"9\",\"name\":\"星空动漫社\"}}],"
                + "\"rec_topic\":[{\"id\":\"32\",\"type\":1,\"intro\":\"最佳COS评选\"}]}");
        Activity list = Screens.start(SubjectListActity.class, new Intent());
        Screens.waitForText(list, "一起为社团加油");
        Intent detailIntent = Screens.tapRow(list, "夏日祭应援");
        // The topic's id goes to the detail screen under "id".
        assertEquals("31", detailIntent.getStringExtra("id"));

        Activity detail = Screens.start(SubjectDetialActivity.class, detailIntent);
        Screens.waitForText(detail, "漫展返图");
        assertTrue(texts(detail).containsAll(Arrays.asList("为社团加油", "星空动漫社")));
        assertEquals("31", TestBackend.server().last("Subject", "detail").params.get("id"));
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Scrolls to the last row so the recommended topic is bound and shown.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Screens.waitForText(detail, "最佳COS评选");
        detail.findViewById(R.id.share_to_weibo).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareResponseActivity.class.getName(), share.getComponent().getClassName());
        ShareContent content = (ShareContent) share.getSerializableExtra("share");
        // The shared content's redirect URL is the detail's shareUrl.
        assertEquals("http://share.example/31", content.getRedirect_url());
    }

    /** Types word, taps 搜索 and waits for shown. */
    private static void search(Activity activity, String word, String shown) throws Exception {
        ((TextView) activity.findViewById(R.id.actv_search)).setText(word);
        // The tap on 搜索, not the typed text, sends the search.
        activity.findViewById(R.id.tv_search).performClick();
        Screens.waitForText(activity, shown);
    }

    /**
     * Hot words for each category, one word each, so each tab's words can be told apart.
     */
    private static final String WORDS = "{\"flag\":1,\"group\":[\"动漫社\"],\"user\":[\"小野\"],\"journal\":[\"夏日志\"],"
            + "\"contents\":[\"漫展返图\"],\"tips\":[\"古风\"]}";

    @Test
    public void searchShowsHotWordsOnEachTabAndResultsPerTab() throws Exception {
        // Hot words and a first result are both replied before the screen starts.
        TestBackend.answer("Search.words", WORDS);
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"101\",\"title\":\"夏日祭返图\",\"group\":{\"name\":\"星空动漫社\"}}]}");
        Activity activity = Screens.start(SearchActivity.class, new Intent());
        Screens.waitForText(activity, "漫展返图");
        assertTrue(texts(activity).containsAll(Arrays.asList("动漫社", "古风", "小野")));

        search(activity, "夏日", "夏日祭返图");
        // The first tab searches with type "5".
        assertEquals("5", TestBackend.server().last("Search", "search").params.get("type"));
        AutoCompleteTextView input = (AutoCompleteTextView) activity.findViewById(R.id.actv_search);
        input.showDropDown(); // the searched word is in the history, shown under the search box
        assertTrue(input.isPopupShowing());
        // Each new reply is registered before turning the pager, so the tab that opens gets it.
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"9\",\"name\":\"晨曦社\",\"intro\":\"一起画画\"}]}");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        Screens.waitForText(activity, "晨曦社");
        // The pager tabs search with types "1", "4" and "2" for indexes 1, 2 and 3.
        assertEquals("1", TestBackend.server().last("Search", "search").params.get("type"));
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[\"夏日祭\"],\"rec\":[\"汉服\"]}");
        pager.setCurrentItem(2);
        Screens.waitForText(activity, "夏日祭");
        // The tag tab also shows the reply's "rec" list.
        assertTrue(texts(activity).contains("汉服"));
        assertEquals("4", TestBackend.server().last("Search", "search").params.get("type"));
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"6\",\"username\":\"阿杏\"}]}");
        pager.setCurrentItem(3);
        Screens.waitForText(activity, "阿杏");
        assertEquals("2", TestBackend.server().last("Search", "search").params.get("type"));
    }

    @Test
    public void searchWithoutResultsSaysSoAndClearingBringsBackTheHotWords() throws Exception {
        TestBackend.answer("Search.words", WORDS);
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[]}");
        Activity activity = Screens.start(SearchActivity.class, new Intent());
        Screens.waitForText(activity, "漫展返图");

        // An empty result list shows search_no_result and hides the hot words.
        search(activity, "无此作品", activity.getString(R.string.search_no_result));
        assertTrue(!texts(activity).contains("漫展返图"));
        // Clearing the box brings the hot words back.
        activity.findViewById(R.id.iv_delete).performClick();
        Screens.waitForText(activity, "漫展返图");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // On tab 2, an empty result hides that tab's hot word "古风" too.
        search(activity, "无此标签", activity.getString(R.string.search_no_result));
        assertTrue(!texts(activity).contains("古风"));
    }

    @Test
    public void oldSearchScreenSearchesGroupsUsersAndMagazines() throws Exception {
        TestBackend.answer("Search.words", WORDS);
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"9\",\"name\":\"星空动漫社\",\"intro\":\"二次元\"}]}");
        Activity activity = Screens.start(SearchActivity2.class, new Intent());
        Screens.waitForText(activity, "动漫社");
        assertTrue(texts(activity).containsAll(Arrays.asList("小野", "夏日志")));

        // Tapping a hot word puts it into the search box and searches for it.
        Screens.tapListRow(activity, "动漫社");
        Screens.waitForText(activity, "星空动漫社");
        assertEquals("动漫社", ((TextView) activity.findViewById(R.id.actv_search)).getText().toString());
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"6\",\"username\":\"阿杏\"}]}");
        activity.findViewById(R.id.tv_user).performClick();
        Screens.waitForText(activity, "阿杏");
        // The user tab searches with type "2" and the magazine tab with type "3".
        assertEquals("2", TestBackend.server().last("Search", "search").params.get("type"));
        TestBackend.answer("Search.search", "{\"flag\":1,\"list\":[{\"id\":\"40\",\"title\":\"冬季刊\",\"group_name\":\"星空动漫社\"}]}");
        activity.findViewById(R.id.tv_magazine).performClick();
        Screens.waitForText(activity, "冬季刊");
        assertEquals("3", TestBackend.server().last("Search", "search").params.get("type"));
    }
}
