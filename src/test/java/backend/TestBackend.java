package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ApiConfig;

/**
 * The backend stand-in for tests: one server per Robolectric sandbox, started before the app's API addresses are
 * first read, so that ApiUrls points at it. Each test writes the answers it needs with {@link #answer}.
 */
public final class TestBackend {
    private static BackendServer server;
    private static File data;

    private TestBackend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                data = Files.createTempDirectory("backend").toFile();
                server = BackendServer.start(data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("superpower.api.base", server.baseUrl());
            if (!server.baseUrl().equals(ApiConfig.API_BASE)) {
                throw new IllegalStateException("ApiConfig was read before the backend started: " + ApiConfig.API_BASE);
            }
        }
        return server;
    }

    /** Answers Module.action with json until {@link #reset}. */
    public static void answer(String moduleAction, String json) {
        write(moduleAction + ".json", json);
    }

    /** Answers Module.action with a server error (status 500) until {@link #reset}. */
    public static void fail(String moduleAction) {
        answer(moduleAction, "{}");
        write(moduleAction + ".error", "");
    }

    private static void write(String name, String text) {
        server();
        try {
            Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many requests for module/action the server has had since {@link #reset}. */
    public static int requests(String module, String action) {
        int count = 0;
        for (BackendServer.Request request : server().requests) {
            count += module.equals(request.module) && action.equals(request.action) ? 1 : 0;
        }
        return count;
    }

    /** Forgets the answers and the requests of the previous test. */
    public static void reset() {
        server();
        for (File f : data.listFiles()) {
            f.delete();
        }
        server.requests.clear();
    }
}
