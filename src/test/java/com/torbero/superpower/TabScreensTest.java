/*
 * Checks screens reached from the home, plaza and mine tabs, with a user logged in through Screens
 * and answers scripted in TestBackend. Every test resets the answers first and closes all screens
 * afterwards. Assertions cover what is displayed, the parameters of the last request the server
 * recorded, and the intent each tap starts.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo2;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Screens of the home, plaza and mine tabs: recommended activities, followed works and dailies, the mine tab of a
 * logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        CurrentUser me = Screens.logIn();
        // The local name differs from the one User.info returns, so seeing the returned name
        // proves the mine tab refreshed the user.
        me.setUsername("旧名");
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    public void recommendedActivitiesShowTheirStateAndOpenTheirPage() throws Exception {
        TestBackend.answer("Rec.activities", "{\"flag\":1,\"last_id\":\"3\",\"have_next\":false,\"list\":["
                + "{\"id\":\"3\",\"name\":\"夏日漫展\",\"activity_state\":\"进行中\",\"url\":\"http://events.example/summer\"}]}");
        Activity activity = Screens.start(MoreRecActivitiesActivity.class, new Intent().putExtra("title", "超能活动"));
        Screens.waitForText(activity, "进行中");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("超能活动"));
        // The first page is requested with last_id 0.
        assertEquals("0", TestBackend.server().last("Rec", "activities").params.get("last_id"));

        // Tapping the row that shows the state opens a page whose url and title come from that
        // row's url and name.
        Intent page = Screens.tapRow(activity, "进行中");
        assertEquals(WebPageNoneJsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://events.example/summer", page.getStringExtra("url"));
        assertEquals("夏日漫展", page.getStringExtra("title"));
    }

    @Test
    public void followedWorksAndDailiesLoadTheirOwnLists() throws Exception {
        TestBackend.answer("Plaza.works", "{\"flag\":0,\"msg\":\"还没有关注的内容\"}");
        Activity activity = Screens.start(MyAttentionActivity.class, new Intent());
        // A flag 0 answer makes its msg appear as a toast. The first tab asks with type 1.
        Screens.await(() -> "还没有关注的内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", TestBackend.server().last("Plaza", "works").params.get("type"));
        assertEquals("还没有关注的内容", ShadowToast.getTextOfLatestToast());

        // The answer is scripted again before the second tab is selected, and that tab's request
        // uses type 0.
        TestBackend.answer("Plaza.works", "{\"flag\":1,\"have_next\":false,\"list\":[{\"id\":\"61\",\"type\":1,"
                + "\"content\":\"今天练舞两小时\",\"user\":{\"id\":\"5\",\"username\":\"小野\"},"
                + "\"group_info\":{\"id\":\"9\",\"name\":\"舞社\"}}]}");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Screens.waitForText(activity, "今天练舞两小时");
        assertEquals("0", TestBackend.server().last("Plaza", "works").params.get("type"));
    }

    @Test
    public void mineTabShowsTheRefreshedUserAndOpensTheirLists() throws Exception {
        TestBackend.answer("User.info", "{\"flag\":1,\"user\":{\"id\":\"7\",\"username\":\"小野\",\"like_group_num\":6},"
                + "\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\"}}");
        // Built directly rather than through Screens, so later starts are read from
        // shadowOf(activity).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_mine).performClick();
        Screens.waitForText(activity, "小野");
        // The user and group ids are shown with an ID: prefix, and the like count is shown bare.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("ID:7", "6", "星空动漫社", "ID:12")));

        activity.findViewById(R.id.tv_group_go).performClick();
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewGroupPageActivity.class.getName(), group.getComponent().getClassName());
        // The group page gets a GroupInfo2 whose id comes from the answer's group object.
        assertEquals("12", ((GroupInfo2) group.getSerializableExtra("group_info")).getId());
        activity.findViewById(R.id.lay_attention_content).performClick();
        assertEquals(MyAttentionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_like).performClick();
        Intent liked = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), liked.getComponent().getClassName());
        // The liked list is opened as AboutMeActivity with type 3.
        assertEquals(3, liked.getIntExtra("type", 0));
    }
}
