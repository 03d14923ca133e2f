package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torbero.sp.entity.CurrentUser;

import backend.BackendServer;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 46: creating a magazine sends it to the backend and opens the new magazine. */
@RunWith(RobolectricTestRunner.class)
public class CreateClubMagazineActivityTest {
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

    @Test
    public void createsTheMagazineAndOpensIt() throws Exception {
        TestBackend.answer("Journal.create", "{\"flag\":1,\"msg\":\"ok\",\"info\":{\"id\":\"88\"}}");
        Intent intent = new Intent().putExtra("magazine_create", true).putExtra("activityId", "5");
        final Activity activity = Screens.start(CreateClubMagazineActivity.class, intent);
        ((EditText) activity.findViewById(R.id.et_title)).setText("第一期");
        ((EditText) activity.findViewById(R.id.et_intro)).setText("创刊");
        activity.findViewById(R.id.tv_save).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Journal", "create");
        assertEquals("第一期", request.params.get("title"));
        assertEquals("创刊", request.params.get("intro"));
        assertEquals("5", request.params.get("activity_id"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torbero.superpower.MagazineBrowseActivity", next.getComponent().getClassName());
        assertEquals("88", next.getStringExtra("id"));
    }

    @Test
    public void anEmptyTitleIsRefused() {
        Activity activity = Screens.start(CreateClubMagazineActivity.class, new Intent().putExtra("magazine_create", true));
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Journal", "create"));
        assertFalse(activity.isFinishing());
    }
}
