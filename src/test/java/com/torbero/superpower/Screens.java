package com.torbero.superpower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** Starts a screen by intent for the screen tests, and waits for what it loads. */
final class Screens {
    private Screens() {
    }

    @SuppressWarnings("unchecked")
    static Activity start(String name, Intent intent) {
        Class<? extends Activity> cls = null;
        try {
            cls = (Class<? extends Activity>) Class.forName("com.torbero.superpower." + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build", e);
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
