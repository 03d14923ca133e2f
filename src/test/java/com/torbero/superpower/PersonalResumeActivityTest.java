/*
 * Exercises the résumé screen and its edit screens under Robolectric against TestBackend, with uid
 * 7 logged in. The first two tests check how a User.detail reply fills the résumé and how a
 * pending notification is agreed. The rest pick a skill level through a dialog and a cooperate
 * type, then check what Resume.resumeEdit receives, including saves that are refused and then sent
 * again. Screens starts each activity and waits for asynchronous conditions, and closeAll ends
 * those activities after each test.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbero.sp.entity.Award;
import com.torbero.sp.entity.Cooperate;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Skill;

import java.util.ArrayList;

import backend.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The résumé shows what the backend holds for the user; its edit screens pick a skill level and a cooperate
 * type and save them; a pending notification can be answered. */
@RunWith(RobolectricTestRunner.class)
public class PersonalResumeActivityTest {
    @BeforeClass
    public static void backend() {
        // Calls the backend server once for the class, so every test can read its recorded
        // requests through TestBackend.server().
        TestBackend.server();
    }

    @Before
    public void logIn() {
        // Clears the answers and requests left by the previous test before a fresh user with uid 7
        // is installed.
        TestBackend.reset();
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        me.setAccesskey("k7");
        SuperPowerApplication.currentUser = me;
    }

    @After
    public void leaveTheScreens() {
        // Ends the activities that Screens started, after each test, so none of them carries over
        // into the next.
        Screens.closeAll();
    }

    /**
     * The résumé screen reads the user to show from the "user_flag" extra; a CurrentUser holding
     * only a uid is enough for it to request User.detail.
     */
    private static Intent intentFor(String uid) {
        CurrentUser user = new CurrentUser();
        user.setuId(uid);
        return new Intent().putExtra("user_flag", user);
    }

    /**
     * Returns the current text of the TextView with this id, as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheResumeFromTheBackend() throws Exception {
        // The reply holds one skill whose value 1 selects its second level, two cooperate entries
        // of types "1" and "2", one award and the experience text.
        TestBackend.answer("User.detail", "{\"flag\":1,\"user\":{\"id\":\"9\",\"username\":\"阿九\",\"mind_sex\":\"男\",\"coord\":\"上海\","
                + "\"skill\":[{\"key\":\"k1\",\"name\":\"画画\",\"type\":[{\"type_name\":\"入门\"},{\"type_name\":\"熟练\"}],\"value\":1}],"
                + "\"works\":[\"http://w/1\"],\"cooperate\":[{\"name\":\"cos\",\"type\":\"1\",\"type_id\":\"1\"},{\"name\":\"星空社\",\"type\":\"2\"}],"
                + "\"award\":[{\"name\":\"金奖\",\"time\":\"2015\"}],\"experience\":\"十年\"}}");
        final Activity activity = Screens.start(PersonalResumeActivity.class, intentFor("9"));
        // Waits for tv_experience to be filled, which is taken as the sign that the detail reply
        // has been applied.
        Screens.await(() -> !text(activity, R.id.tv_experience).isEmpty());
        // The uid sent comes from the "user_flag" extra, not from the logged-in user.
        assertEquals("9", TestBackend.server().last("User", "detail").params.get("uid"));
        assertEquals("阿九", text(activity, R.id.user_name));
        assertEquals("男", text(activity, R.id.user_sex));
        // A skill shows its name, a space, then type[value]; here value 1 picks the second level,
        // giving "画画 熟练".
        assertEquals("画画 熟练", text(activity, R.id.tv_skill));
        assertEquals("http://w/1", text(activity, R.id.tv_works));
        // Each cooperate entry becomes one line: its type label, a space and its name, with type
        // "1" shown as 个人 and "2" as 社团.
        assertEquals("个人 cos\n社团 星空社", text(activity, R.id.tv_cooperate));
        // An award shows its time first, then a space and its name.
        assertEquals("2015 金奖", text(activity, R.id.tv_award));
        assertEquals("十年", text(activity, R.id.tv_experience));
        // Without a state_flag extra, the deal bar ll_deal stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_deal).getVisibility());
    }

    @Test
    public void aPendingNotificationIsAgreedOnlyWhenTheBackendAccepts() throws Exception {
        TestBackend.answer("User.detail", "{\"flag\":1,\"user\":{\"id\":\"9\",\"username\":\"阿九\"}}");
        // state_flag "0" with type_flag "6" marks a pending notification that can be answered;
        // message_id_flag "m1" is sent as the id of Group.agreeApply.
        Intent intent = intentFor("9").putExtra("state_flag", "0").putExtra("type_flag", "6").putExtra("message_id_flag", "m1");
        final Activity activity = Screens.start(PersonalResumeActivity.class, intent);
        Screens.await(() -> "阿九".equals(text(activity, R.id.user_name)));
        // A refusal (flag 0) must only show its msg as a toast, leaving the result unset so the
        // notification can be agreed again.
        TestBackend.answer("Group.agreeApply", "{\"flag\":0,\"msg\":\"操作失败\"}");
        activity.findViewById(R.id.tv_agree).performClick();
        Screens.await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Answering again with flag 1 shows that the same button still works after a refusal.
        TestBackend.answer("Group.agreeApply", "{\"flag\":1,\"msg\":\"ok\"}");
        activity.findViewById(R.id.tv_agree).performClick();
        Screens.await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("m1", TestBackend.server().last("Group", "agreeApply").params.get("id"));
        // An agreed notification is returned with state_flag "1", and the deal bar is hidden.
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("state_flag"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_deal).getVisibility());
    }

    /** Taps the row showing text in the list of the picker dialog last shown. */
    private static void pick(String text) {
        // Reads the most recently shown dialog, which is the picker opened by the tap just before
        // the call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_info);
        // Measuring and laying out at a fixed 480x800 makes the ListView create its row views;
        // without a layout, getChildCount would be 0 and no row could be found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.viewWithText(list.getChildAt(i), text) != null) {
                // Passes the child's index as both the position and the id of the click.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Lists every text in the picker, so a failing test shows which rows were there.
        throw new AssertionError("no " + text + " in " + Screens.texts(list));
    }

    private static Activity editSkills() throws Exception {
        // The skill starts at value 0, its first level, so the test can show that the pick moves
        // it to index 1.
        ArrayList<Skill> skills = new Gson().fromJson("[{\"key\":\"k1\",\"name\":\"画画\",\"type\":[{\"type_name\":\"入门\"},"
                + "{\"type_name\":\"熟练\"}],\"value\":0}]", new TypeToken<ArrayList<Skill>>() {}.getType());
        Activity activity = Screens.start(EditSkillActivity.class, new Intent().putExtra(EditSkillActivity.SKILLS_KEY, skills));
        // Waits until the list shows the first level, meaning the skill row is drawn before it is
        // tapped.
        Screens.waitForText(activity, "入门");
        // Tapping the skill row opens the level picker dialog that pick reads.
        Screens.tapRow(activity, "画画");
        pick("熟练");
        // Waiting for the new level text confirms the pick has reached the list before the save is
        // tapped.
        Screens.waitForText(activity, "熟练");
        return activity;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editScreensPickALevelAndACooperateTypeAndSaveThem() throws Exception {
        TestBackend.answer("Resume.resumeEdit", "{\"flag\":1}");
        final Activity skills = editSkills();
        skills.findViewById(R.id.tv_opt).performClick();
        Screens.await(skills::isFinishing);
        // Skills are sent as a JSON map from each skill's key to the index of its chosen level: 熟练
        // is index 1, giving {"k1":1}.
        assertEquals("{\"k1\":1}", TestBackend.server().last("Resume", "resumeEdit").params.get("skill"));
        assertEquals(Activity.RESULT_OK, shadowOf(skills).getResultCode());

        // An empty list with select_location -1 opens the form for a new entry, so the saved list
        // below holds only it.
        Intent intent = new Intent().putExtra("cooperate_flag", new ArrayList<Cooperate>()).putExtra("select_location", -1);
        final Activity cooperate = Screens.start(AddResumeCooperate.class, intent);
        ((EditText) cooperate.findViewById(R.id.cooperate_name)).setText("星空社");
        cooperate.findViewById(R.id.ll_type_content).performClick();
        // Picking 社团 sets type "2"; no type_id is chosen, so it is sent as an empty string.
        pick("社团");
        assertEquals("社团", text(cooperate, R.id.tv_cooperate_value));
        cooperate.findViewById(R.id.tv_save).performClick();
        Screens.await(cooperate::isFinishing);
        // The whole cooperate list goes to resumeEdit as one JSON array parameter.
        assertEquals("[{\"name\":\"星空社\",\"type\":\"2\",\"type_id\":\"\"}]",
                TestBackend.server().last("Resume", "resumeEdit").params.get("cooperate"));
        // The result intent returns the updated list under the same "cooperate_flag" key it was
        // started with.
        ArrayList<Cooperate> saved = (ArrayList<Cooperate>) shadowOf(cooperate).getResultIntent().getSerializableExtra("cooperate_flag");
        assertEquals("2", saved.get(0).getType());
    }

    @Test
    public void aRefusedSaveShowsTheMessageAndCanBeSentAgain() throws Exception {
        // Every resumeEdit is refused until the answer is replaced below.
        TestBackend.answer("Resume.resumeEdit", "{\"flag\":0,\"msg\":\"保存失败\"}");
        final Activity activity = editSkills();
        activity.findViewById(R.id.tv_opt).performClick();
        Screens.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open, so the user's pick is not lost.
        assertFalse(activity.isFinishing());

        // Resetting drops the refused answer and the recorded request, so last() below can only
        // return the resent one.
        TestBackend.reset();
        TestBackend.answer("Resume.resumeEdit", "{\"flag\":1}");
        activity.findViewById(R.id.tv_opt).performClick();
        Screens.await(activity::isFinishing);
        // The resent request still carries the level picked before the refusal.
        assertEquals("{\"k1\":1}", TestBackend.server().last("Resume", "resumeEdit").params.get("skill"));
    }

    @Test
    public void anAwardSavedAgainAfterARefusalKeepsTheOthersAndIsSentOnce() throws Exception {
        // The first save is refused, to test what a second save sends.
        TestBackend.answer("Resume.resumeEdit", "{\"flag\":0,\"msg\":\"保存失败\"}");
        Award gold = new Award();
        gold.setName("金奖");
        gold.setTime("2015");
        ArrayList<Award> awards = new ArrayList<>();
        awards.add(gold);
        // location_flag -1 adds the typed award to the passed list instead of replacing the
        // existing entry.
        final Activity activity = Screens.start(AddResumeAward.class, new Intent().putExtra("awards_flag", awards).putExtra("location_flag", -1));
        ((EditText) activity.findViewById(R.id.user_award)).setText("银奖");
        ((EditText) activity.findViewById(R.id.user_time)).setText("2016");
        activity.findViewById(R.id.tv_save).performClick();
        Screens.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));

        TestBackend.answer("Resume.resumeEdit", "{\"flag\":1}");
        activity.findViewById(R.id.tv_save).performClick();
        Screens.await(activity::isFinishing);
        // The list sent holds the existing award and the new one exactly once each, so the refused
        // save did not add the new entry to the list.
        assertEquals("[{\"name\":\"金奖\",\"time\":\"2015\"},{\"name\":\"银奖\",\"time\":\"2016\"}]",
                TestBackend.server().last("Resume", "resumeEdit").params.get("award"));
    }
}
