package com.torbero.sp.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.TestBackend;

/**
 * Finds the chat screens by name: they compile once the screens they start (other helpers' work) are in the
 * build, and until then their tests are skipped. Waits for the backend stand-in's answers.
 */
final class ChatScreens {

    /** Runs the main looper until the request for module/action has been answered and handled. */
    static void awaitAnswer(String module, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (TestBackend.server().last(module, action) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T> screen(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build", e);
        }
    }
}
