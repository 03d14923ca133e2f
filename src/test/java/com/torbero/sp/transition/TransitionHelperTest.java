/*
 * Checks which of SimpleTransitonActivity's two hooks a screen gets and in what order. Screen
 * appends a word to calls each time a hook runs. Started plainly, both hooks run, with a non-null
 * content view. With start_no_sransition true, only onBeforeViewShows runs.
 */
package com.torbero.sp.transition;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screens entered by a transition fill their data in onAfterEnter unless started without one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransitionHelperTest {

    public static class Screen extends TransitionHelper.SimpleTransitonActivity {
        String calls = "";

        @Override
        public void onBeforeViewShows(View contentView) {
            // "no view " would appear in calls if the hook got a null content view, which would
            // break the expected strings.
            calls += contentView == null ? "no view " : "before ";
        }

        @Override
        public void onAfterEnter() {
            calls += "after";
        }
    }

    private String start(Intent intent) {
        return Robolectric.buildActivity(Screen.class, intent).setup().get().calls;
    }

    @Test
    public void callsBothHooksUnlessTheLauncherPassedNoSharedView() {
        assertEquals("before after", start(new Intent()));
        assertEquals("before ", start(new Intent().putExtra("start_no_sransition", true)));
    }
}
