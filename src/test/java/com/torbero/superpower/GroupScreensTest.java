package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.TestBackend;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.TradeHouse;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Group screens started by intent against the backend stand-in: more groups (job 14), the group page (20),
 * the sign board (30), rank boards (64), trade house (63). Each is skipped while its screen is not in the build. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
    }

    private static Activity open(String groupId) {
        Intent intent = new Intent().putExtra("group_id", groupId).putExtra("entrance", "test");
        return Screens.start(NewGroupPageActivity.class, intent);
    }

    @Test
    public void showsHeaderEmptyWorksAndMembers() throws Exception {
        TestBackend.answer("Group.contents", "{\"flag\":1,\"have_next\":false,\"last_id\":\"0\",\"list\":[],"
                + "\"group\":{\"id\":\"12\",\"name\":\"星空动漫社\",\"like_num\":30,\"member_num\":8,\"content_num\":0}}");
        TestBackend.answer("Group.memberList", "{\"flag\":1,\"invite_url\":\"\",\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"alias_name\":\"社长\"}]}");
        Activity activity = open("12");

        Screens.waitForText(activity, "30人应援  成员8  作品0");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("星空动漫社"));
        Screens.waitForText(activity, "还没发布过任何作品");
        assertEquals("12", TestBackend.server().last("Group", "contents").params.get("group"));

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        Screens.waitForText(activity, "社长");
        assertEquals("12", TestBackend.server().last("Group", "memberList").params.get("group_id"));
    }

    @Test
    public void refusedGroupClosesThePage() throws Exception {
        TestBackend.answer("Group.contents", "{\"flag\":0,\"msg\":\"社团不存在\"}");
        Activity activity = open("404");

        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("社团不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankBoardListsGroupsAndOpensOne() throws Exception {
        TestBackend.answer("Rank.total", "{\"flag\":1,\"list\":[{\"id\":\"1\",\"name\":\"甲社\",\"exp\":900},"
                + "{\"id\":\"2\",\"name\":\"乙社\",\"exp\":800},{\"id\":\"3\",\"name\":\"丙社\",\"exp\":700},"
                + "{\"id\":\"4\",\"name\":\"丁社\",\"exp\":600}]}");
        Activity activity = Screens.start(RankActivity.class, new Intent());

        Screens.waitForText(activity, "丁社");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("4", "600", "甲社", "900")));
        Intent started = Screens.tapRow(activity, "丁社");
        assertEquals("com.torbero.superpower.NewGroupPageActivity", started.getComponent().getClassName());
        assertEquals("4", ((GroupInfo2) started.getSerializableExtra("group_info")).getId());
        assertEquals("fromAllRank", started.getStringExtra("entrance"));
    }

    @Test
    public void tradeHouseShowsGoodsAndOpensOne() throws Exception {
        TestBackend.answer("Trade.list", "{\"flag\":1,\"money\":\"120\",\"is_owner\":true,"
                + "\"address\":{\"name\":\"小野\",\"mobile\":\"13800000000\",\"address\":\"一号\",\"province\":\"江苏\",\"city\":\"南京\"},"
                + "\"list\":[{\"id\":\"8\",\"url\":\"\",\"content\":\"限量徽章\",\"name\":\"徽章\",\"title\":\"社团徽章\","
                + "\"price\":\"50\",\"pic\":\"\",\"type\":1}]}");
        Activity activity = Screens.start(TradeHouseActivity.class, new Intent());

        Screens.waitForText(activity, "徽章");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("50", "120")));
        Intent started = Screens.tapRow(activity, "徽章");
        assertEquals("com.torbero.superpower.TradeHouseDetailActivity", started.getComponent().getClassName());
        assertEquals("8", ((TradeHouse) started.getSerializableExtra("item_data")).getId());
        assertTrue(started.getBooleanExtra("is_owner", false));
        assertEquals("南京", started.getStringExtra("city"));
    }

    @Test
    public void moreGroupsListsGroupsAndOpensOne() throws Exception {
        TestBackend.answer("Group.more", "{\"flag\":1,\"area\":[\"南京\"],\"list\":[{\"id\":\"21\",\"name\":\"晨曦社\","
                + "\"short_intro\":\"一起画画\",\"member_num\":8,\"content_num\":3,\"like_num\":5}]}");
        Activity activity = Screens.start(MoreGroupActivity.class, new Intent());

        Screens.waitForText(activity, "晨曦社");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("一起画画", "成员8", "南京")));
        Intent started = Screens.tapRow(activity, "晨曦社");
        assertEquals("com.torbero.superpower.NewGroupPageActivity", started.getComponent().getClassName());
        assertEquals("21", ((GroupInfo2) started.getSerializableExtra("group_info")).getId());
    }

    @Test
    public void signBoardListsSigners() throws Exception {
        TestBackend.answer("Group.signList", "{\"flag\":1,\"score\":12,\"group_rank\":3,"
                + "\"list\":[{\"id\":\"5\",\"username\":\"小野\",\"score\":4}]}");
        Intent intent = new Intent().putExtra("is_sign_type", true).putExtra("group_id", "12");
        Activity activity = Screens.start(SignAndCheerListActivity.class, intent);

        Screens.waitForText(activity, "小野");
        assertEquals("7", TestBackend.server().last("Group", "signList").params.get("Luid"));
    }
}
