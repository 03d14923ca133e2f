/*
 * Starts personal screens by intent under Robolectric against TestBackend, with uid 7 logged in.
 * They cover the user page for oneself, for another user and for a group member, the old user page
 * with its trends and visitors, and the report screen, checking both what is shown and the
 * parameters each backend call receives. Screens starts every activity and waits on asynchronous
 * replies; closeAll ends the activities after each test.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.torbero.sp.entity.CurrentUser;

import java.util.List;
import java.util.Map;

import backend.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Personal screens started by intent against the backend stand-in: the user page, the old user page and the report
 * screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {

    @Before
    public void logIn() {
        TestBackend.reset();
        // Uid 7 is the logged-in user: a page for uid 7 counts as one's own, and 7 is what is sent
        // as Luid.
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
    }

    @After
    public void leaveTheScreens() {
        // Ends the activities that Screens started, after each test, so none of them carries over
        // into the next.
        Screens.closeAll();
    }

    /**
     * Collects every text under the window's decor view, so labels can be checked wherever they
     * sit in the layout.
     */
    private static List<String> shown(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void ownPageOffersEditAndNoFollowOrChat() throws Exception {
        // can_invite is true, yet the invite label must not appear on one's own page.
        TestBackend.answer("User.detail", "{\"flag\":1,\"can_invite\":true,\"user\":{\"id\":\"7\",\"username\":\"我自己\"}}");
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        Activity own = Screens.start(PersonalActivity.class, new Intent().putExtra("user_flag", me));
        Screens.waitForText(own, "我自己");
        assertTrue(shown(own).contains("编辑"));
        assertFalse(shown(own).contains("关注"));
        assertFalse(shown(own).contains("私聊"));
        assertFalse(shown(own).contains("邀请入群"));

        // A second page for uid 8, another user, must offer follow and chat but no edit.
        TestBackend.answer("User.detail", "{\"flag\":1,\"user\":{\"id\":\"8\",\"username\":\"小八\"}}");
        CurrentUser other = new CurrentUser();
        other.setuId("8");
        Activity page = Screens.start(PersonalActivity.class, new Intent().putExtra("user_flag", other));
        Screens.waitForText(page, "小八");
        assertTrue(shown(page).containsAll(java.util.Arrays.asList("关注", "私聊")));
        assertFalse(shown(page).contains("编辑"));
    }

    @Test
    public void aGroupMembersPageOpensOnWhatTheyPublished() throws Exception {
        // The group_id in the detail marks the user as a member of group 9, which decides the page
        // the pager opens on.
        TestBackend.answer("User.detail", "{\"flag\":1,\"user\":{\"id\":\"8\",\"username\":\"小八\",\"group_id\":\"9\"}}");
        TestBackend.answer("User.publish", "{\"flag\":1,\"have_next\":false,\"list\":[{\"type\":1,\"content\":{\"id\":\"201\","
                + "\"title\":\"新画稿\",\"android_type\":4,\"user\":{\"id\":\"8\"},\"group\":{\"id\":\"9\",\"name\":\"星空社\"}}}]}");
        CurrentUser member = new CurrentUser();
        member.setuId("8");
        Activity page = Screens.start(PersonalActivity.class, new Intent().putExtra("user_flag", member));
        Screens.waitForText(page, "新画稿");
        // For a group member the pager opens on index 1, the published list, rather than on the
        // first page.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
        // The publish list is requested for the shown user's uid, not for the logged-in user's.
        assertEquals("8", TestBackend.server().last("User", "publish").params.get("uid"));
    }

    @Test
    public void oldUserPageShowsTheUsersTrendsAndEachVisitOpensItsVisitorsPage() throws Exception {
        TestBackend.answer("User.trends", "{\"flag\":1,\"have_next\":false,\"user\":{\"id\":\"8\",\"username\":\"小八\",\"fans_num\":3},"
                + "\"list\":[{\"id\":\"5\",\"type\":4,\"title\":\"星空志\",\"intro\":\"第一期\",\"time\":\"昨天\"}]}");
        TestBackend.answer("User.groups", "{\"flag\":1,\"have_next\":false,\"list\":[],\"user\":{\"id\":\"8\",\"username\":\"小八\"}}");
        Activity activity = Screens.start(UserPageActivity.class, new Intent().putExtra("uid", "8"));
        ((ViewPager) activity.findViewById(R.id.user_pager)).setCurrentItem(1);

        Screens.waitForText(activity, "第一期");
        // The fans label includes fans_num from the reply's user, shown as "粉丝 3".
        assertTrue(shown(activity).containsAll(java.util.Arrays.asList("已收藏", "星空志", "昨天", "粉丝 3")));
        Map<String, String> params = TestBackend.server().last("User", "trends").params;
        assertEquals("8", params.get("uid"));
        // The page sends both the viewed uid 8 and the logged-in uid 7.
        assertEquals("7", params.get("Luid"));

        TestBackend.answer("Group.visitors", "{\"flag\":1,\"list\":[{\"id\":\"21\",\"username\":\"阿杏\"},{\"id\":\"22\",\"username\":\"米粒\"}]}");
        TestBackend.answer("Group.onlookers", "{\"flag\":1,\"list\":[{\"id\":\"23\",\"username\":\"小野\"},{\"id\":\"24\",\"username\":\"团子\"}]}");
        // The visit screen loads both the visitors and the onlookers lists; each row tapped below
        // comes from one of them.
        Activity visits = Screens.start(CurrentVisitActivity.class, new Intent());
        for (String[] visitor : new String[][] {{"阿杏", "21"}, {"米粒", "22"}, {"小野", "23"}, {"团子", "24"}}) {
            Screens.waitForText(visits, visitor[0]);
            Screens.tapListRow(visits, visitor[0]);
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // page opened by its own tap.
            assertEquals(visitor[1], shadowOf(visits).getNextStartedActivity().getStringExtra("uid"));
        }
    }

    @Test
    public void failedVisitorListsCloseTheirLoadingDialogs() throws Exception {
        // Both list requests are made to fail, to show that the screen still closes its loading
        // dialogs.
        TestBackend.fail("Group.visitors");
        TestBackend.fail("Group.onlookers");
        Screens.start(CurrentVisitActivity.class, new Intent());
        // Waits until each list has been requested exactly once, so the dialog check runs after
        // both failures.
        Screens.await(() -> TestBackend.requests("Group", "visitors") == 1 && TestBackend.requests("Group", "onlookers") == 1);
        Screens.awaitDialogClosed();
    }

    @Test
    public void aReportIsSentWithItsReason() throws Exception {
        TestBackend.answer("Report.add", "{\"flag\":1,\"msg\":\"举报成功\"}");
        Activity activity = Screens.start(ReportResonActivity.class, new Intent().putExtra("uid", "8").putExtra("username", "小八"));
        // The reported user's name from the "username" extra is shown on the screen.
        assertTrue(shown(activity).contains("小八"));

        // Tapping a reason row sends the report at once, with that row's text as the reason.
        Screens.tapRow(activity, "广告骚扰");
        Screens.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> params = TestBackend.server().last("Report", "add").params;
        assertEquals("8", params.get("object_id"));
        // object_type "1" is sent for this user report, with object_id set to the uid extra.
        assertEquals("1", params.get("object_type"));
        assertEquals("广告骚扰", params.get("type"));
        assertEquals("7", params.get("Luid"));
    }

    @Test
    public void aRefusedReportStaysOpenAndNoUserClosesTheScreen() throws Exception {
        // This answer refuses the report; its msg must come back as a toast.
        TestBackend.answer("Report.add", "{\"flag\":0,\"msg\":\"你已举报过了\"}");
        Activity activity = Screens.start(ReportResonActivity.class, new Intent().putExtra("uid", "8"));
        Screens.tapRow(activity, "其他");
        Screens.await(() -> "你已举报过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你已举报过了", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Resetting drops the first request, so the null below can only come from the screen
        // started without a uid.
        TestBackend.reset();
        Activity nobody = Screens.start(ReportResonActivity.class, new Intent());
        // Without a uid extra, the screen finishes as soon as it starts and sends nothing.
        assertTrue(nobody.isFinishing());
        assertNull(TestBackend.server().last("Report", "add"));
    }
}
