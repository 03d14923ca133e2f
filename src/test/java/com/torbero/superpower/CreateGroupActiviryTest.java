/*
 * Walks the group creation screen, a ViewPager of step pages, against TestBackend, with a reset
 * backend and logged-in user 7 before each test. page returns the view of the fragment at the
 * pager's current index, and next clicks that page's tv_next and then waits for the current page
 * to have a view. The test checks that the empty name is refused, that Group.create is sent only
 * on the last tv_next, and that the answer's group id 55 is stored on the current user.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.torbero.sp.entity.CurrentUser;

import backend.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A group is created through the steps; the name step refuses an empty name. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActiviryTest {
    @BeforeClass
    public static void backend() {
        TestBackend.server();
    }

    @Before
    public void logIn() {
        TestBackend.reset();
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        me.setAccesskey("k7");
        SuperPowerApplication.currentUser = me;
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /**
     * Reads the fragment that getItem returns for the current index; its view may be null, which
     * next waits on.
     */
    private static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static void next(Activity activity) throws Exception {
        page(activity).findViewById(R.id.tv_next).performClick();
        // Waits until the current page has a view before the test touches it.
        Screens.await(() -> page(activity) != null);
    }

    @Test
    public void createsTheGroupFromTheSteps() throws Exception {
        TestBackend.answer("Group.create", "{\"flag\":1,\"msg\":\"创建成功\",\"info\":{\"id\":\"55\",\"name\":\"新社\"}}");
        final Activity activity = Screens.start(CreateGroupActiviry.class, new Intent());
        next(activity);
        next(activity);
        // The second next is on the name step with no name typed, so it is refused with a toast.
        assertEquals("社团的名字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) page(activity).findViewById(R.id.et_group_name)).setText("新社");
        next(activity);
        ((EditText) page(activity).findViewById(R.id.et_group_intro)).setText("一起玩");
        next(activity);
        next(activity);
        // After five next calls, one of them refused, the group is still not created; the click
        // that follows on the last page sends Group.create.
        assertNull(TestBackend.server().last("Group", "create"));
        page(activity).findViewById(R.id.tv_next).performClick();
        Screens.await(activity::isFinishing);
        assertEquals("新社", TestBackend.server().last("Group", "create").params.get("name"));
        assertEquals("一起玩", TestBackend.server().last("Group", "create").params.get("intro"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The id from the create answer is stored as the current user's group.
        assertEquals("55", SuperPowerApplication.currentUser.getGroup().getId());
    }
}
