package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;

import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 58: the résumé shows what the backend holds for the user; a pending notification can be answered. */
@RunWith(RobolectricTestRunner.class)
public class PersonalResumeActivityTest {
    @BeforeClass
    public static void backend() {
        TestBackend.server();
    }

    @Before
    public void logIn() {
        TestBackend.reset();
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        SuperPowerApplication.currentUser = me;
    }

    private static Intent intentFor(String uid) {
        CurrentUser user = new CurrentUser();
        user.setuId(uid);
        return new Intent().putExtra("user_flag", user);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheResumeFromTheBackend() throws Exception {
        TestBackend.answer("User.detail", "{\"flag\":1,\"user\":{\"id\":\"9\",\"username\":\"阿九\",\"mind_sex\":\"男\",\"coord\":\"上海\","
                + "\"skill\":[{\"key\":\"k1\",\"name\":\"画画\",\"type\":[{\"type_name\":\"入门\"},{\"type_name\":\"熟练\"}],\"value\":1}],"
                + "\"works\":[\"http://w/1\"],\"cooperate\":[{\"name\":\"cos\",\"type\":\"摄影\",\"type_id\":\"1\"}],"
                + "\"award\":[{\"name\":\"金奖\",\"time\":\"2015\"}],\"experience\":\"十年\"}}");
        final Activity activity = Screens.start(PersonalResumeActivity.class, intentFor("9"));
        Screens.await(() -> !text(activity, R.id.tv_experience).isEmpty());
        assertEquals("9", TestBackend.server().last("User", "detail").params.get("uid"));
        assertEquals("阿九", text(activity, R.id.user_name));
        assertEquals("男", text(activity, R.id.user_sex));
        assertEquals("画画 熟练", text(activity, R.id.tv_skill));
        assertEquals("http://w/1", text(activity, R.id.tv_works));
        assertEquals("摄影 cos", text(activity, R.id.tv_cooperate));
        assertEquals("2015 金奖", text(activity, R.id.tv_award));
        assertEquals("十年", text(activity, R.id.tv_experience));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_deal).getVisibility());
    }

    @Test
    public void aPendingNotificationIsAgreedOnlyWhenTheBackendAccepts() throws Exception {
        TestBackend.answer("User.detail", "{\"flag\":1,\"user\":{\"id\":\"9\",\"username\":\"阿九\"}}");
        Intent intent = intentFor("9").putExtra("state_flag", "0").putExtra("type_flag", "6").putExtra("message_id_flag", "m1");
        final Activity activity = Screens.start(PersonalResumeActivity.class, intent);
        Screens.await(() -> "阿九".equals(text(activity, R.id.user_name)));
        TestBackend.answer("Group.agreeApply", "{\"flag\":0,\"msg\":\"操作失败\"}");
        activity.findViewById(R.id.tv_agree).performClick();
        Screens.await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        TestBackend.answer("Group.agreeApply", "{\"flag\":1,\"msg\":\"ok\"}");
        activity.findViewById(R.id.tv_agree).performClick();
        Screens.await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("m1", TestBackend.server().last("Group", "agreeApply").params.get("id"));
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("state_flag"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_deal).getVisibility());
    }
}
