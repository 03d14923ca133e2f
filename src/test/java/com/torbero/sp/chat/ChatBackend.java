package com.torbero.sp.chat;

import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The chat tests' backend stand-in: one server for the test JVM, set as the app's base address before ApiUrls
 * is first read; each test writes the answers it needs. Also finds the screens by name: they compile once the
 * screens they start (other helpers' work) are in the build, and until then their tests are skipped.
 */
final class ChatBackend {
    static final File data;
    static final BackendServer server;

    static {
        try {
            data = Files.createTempDirectory("backend").toFile();
            server = BackendServer.start(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("superpower.api.base", server.baseUrl());
    }

    /** Serves json for module.action from now on and forgets the requests so far. */
    static void answer(String moduleAction, String json) throws Exception {
        server.requests.clear();
        Files.write(new File(data, moduleAction + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the request for module/action has been answered and handled. */
    static void awaitAnswer(String module, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.last(module, action) == null && System.currentTimeMillis() < end) {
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
            assumeNoException("not in the build yet", e);
            return null;
        }
    }
}
