package com.torbero.sp.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.TestBackend;

/** Waits for the backend stand-in's answers in the chat tests. */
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
}
