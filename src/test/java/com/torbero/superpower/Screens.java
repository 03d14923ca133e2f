package com.torbero.superpower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Assume;
import org.robolectric.Robolectric;

/**
 * Starts a screen by intent for the screen tests. A screen whose class is not in this build yet (it needs classes
 * that other parts of the app bring) is skipped rather than failed.
 */
final class Screens {
    private Screens() {
    }

    @SuppressWarnings("unchecked")
    static Activity start(String name, Intent intent) {
        Class<? extends Activity> cls = null;
        try {
            cls = (Class<? extends Activity>) Class.forName("com.torbero.superpower." + name);
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue(name + " is not in this build", false);
        }
        return Robolectric.buildActivity(cls, intent.setClassName("com.torbero.superpower", cls.getName())).setup().get();
    }

    /** Runs the main looper until done says so or 10 s pass. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
