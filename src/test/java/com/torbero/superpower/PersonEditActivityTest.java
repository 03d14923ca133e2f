/*
 * Drives PersonEditActivity under Robolectric against TestBackend, with a new user of uid 7 logged
 * in. One test types a name, picks female and saves, then checks the User.edit parameters, the OK
 * result and the updated global SuperPowerApplication.currentUser. The other saves a blank name
 * and checks that a toast appears and no request is recorded. SuperPowerApplication.currentUser is
 * global state shared by every test, so logIn replaces it before each one.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.torbero.sp.entity.CurrentUser;

import backend.BackendServer;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The new user's profile is saved through the backend and kept as the current user. */
@RunWith(RobolectricTestRunner.class)
public class PersonEditActivityTest {
    @BeforeClass
    public static void backend() {
        // Calls the backend server once for the class, before any test; later calls to
        // TestBackend.server() in the tests read its recorded requests.
        TestBackend.server();
    }

    @Before
    public void logIn() {
        // Resetting first drops the answers and requests of earlier tests, so last() in
        // anEmptyNameIsRefused can only see this test's calls.
        TestBackend.reset();
        CurrentUser user = new CurrentUser();
        user.setuId("7");
        user.setAccesskey("k7");
        // Starting with is_new true lets the save test show that a successful edit switches it
        // off.
        user.setIs_new(true);
        SuperPowerApplication.currentUser = user;
    }

    @Test
    public void savesTheProfileAndClearsTheNewUserState() throws Exception {
        // Answers are keyed "Module.action", while recorded requests are read back by the pair
        // ("User", "edit").
        TestBackend.answer("User.edit", "{\"flag\":1,\"msg\":\"ok\"}");
        PersonEditActivity activity = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("小明");
        // Tapping tv_female is what makes the sex parameter "1" below.
        activity.findViewById(R.id.tv_female).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        // The reply arrives asynchronously, so this polls for up to 10 seconds, idling the main
        // looper every 10 ms until the activity finishes.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BackendServer.Request request = TestBackend.server().last("User", "edit");
        assertEquals("小明", request.params.get("username"));
        assertEquals("1", request.params.get("sex"));
        // Luid is the logged-in uid "7" set in logIn, not a value typed on the screen.
        assertEquals("7", request.params.get("Luid"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("小明", SuperPowerApplication.currentUser.getUsername());
        assertFalse(SuperPowerApplication.currentUser.isIs_new());
    }

    @Test
    public void anEmptyNameIsRefused() {
        PersonEditActivity activity = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("  ");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // A null here means that no User.edit request reached the backend at all.
        assertNull(TestBackend.server().last("User", "edit"));
        assertFalse(activity.isFinishing());
    }
}
