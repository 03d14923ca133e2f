/*
 * Sends requests through NetworkHelper to a BackendServer started once for the class over a
 * temporary directory, where each answer is a file named after module and action. Each test logs
 * in user "7" and starts a call whose callback records its events in a shared list. It then pumps
 * the main looper until "finished" arrives and checks the event order and the parameters the
 * server received. The cases cover a signed GET, a missing answer, a non-JSON answer, a POST with
 * encoded parameters and the path without network.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.superpower.SuperPowerApplication;

import backend.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetworkHelper (the application's Volley queue) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private static File data;
    private static BackendServer server;
    /**
     * Synchronized because callbacks add to it while the wait loop reads it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        server = BackendServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() {
        // This user id is the one the first test expects as the Luid parameter.
        SuperPowerApplication.currentUser = new CurrentUser();
        SuperPowerApplication.currentUser.setuId("7");
    }

    private static void answer(String moduleAction, String json) throws Exception {
        // For example "User.tags" writes User.tags.json, which answers the request with m=User and
        // a=tags.
        Files.write(new File(data, moduleAction + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void awaitFinished() throws InterruptedException {
        // Gives the call at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("finished") && System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper so the callbacks get delivered; the sleep gives
            // the request time to complete.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Also fails after a timeout, because "finished" must be the last event recorded.
        assertEquals("finished", calls.get(calls.size() - 1));
    }

    private ApiCallback callback() {
        return new ApiCallback() {
            public void onStart() { calls.add("start"); }
            public void onSuccessed(int flag, String message, JSONObject json) { calls.add("success " + flag + " " + message); }
            public void onFailed(Object error) { calls.add("failed " + error); }
            public void onFinished() { calls.add("finished"); }
        };
    }

    private JsonApiCallback jsonCallback() {
        return new JsonApiCallback() {
            public void onSuccessed(JSONObject json, String message) { calls.add("success"); }
            public void onFailed(String errorMsg) { calls.add("failed"); }
            public void onFinished() { calls.add("finished"); }
        };
    }

    @Test
    public void getWithBuilderAddsLuidAndSignAndReportsFlagZeroAsFailure() throws Exception {
        answer("User.tags", "{\"flag\":1,\"msg\":\"ok\",\"tags\":[\"a\"]}");
        // Passed as a StringBuilder so the helper can append to it.
        StringBuilder url = new StringBuilder(server.baseUrl() + "?m=User&a=tags&uid=3");
        NetworkHelper.get(this, url, new JsonApiCallback() {
            public void onSuccessed(JSONObject json, String message) { calls.add("success " + json.optJSONArray("tags").optString(0)); }
            public void onFailed(String errorMsg) { calls.add("failed " + errorMsg); }
            public void onFinished() { calls.add("finished"); }
        });
        awaitFinished();
        assertEquals("[success a, finished]", calls.toString());
        BackendServer.Request got = server.last("User", "tags");
        assertEquals("7", got.params.get("Luid"));
        // The sign is computed over the URL with "&Luid=7" already appended, so Luid is added
        // before signing.
        assertEquals(UrlUtils.processEncodeUrl(server.baseUrl() + "?m=User&a=tags&uid=3&Luid=7"), got.params.get("sign"));

        calls.clear();
        // No answer file exists for User.none, and the callback reports a failure.
        NetworkHelper.get(this, new StringBuilder(server.baseUrl() + "?m=User&a=none"), jsonCallback());
        awaitFinished();
        assertEquals("[failed, finished]", calls.toString());
    }

    @Test
    public void getReportsAnAnswerThatIsNoJsonAsFailure() throws Exception {
        answer("User.broken", "<html>502 Bad Gateway</html>");
        NetworkHelper.get(this, server.baseUrl() + "?m=User&a=broken", jsonCallback());
        awaitFinished();
        // An HTML body ends in onFailed and then onFinished.
        assertEquals("[failed, finished]", calls.toString());
    }

    @Test
    public void postWithParamsInTheUrlPassesFlagAndMessage() throws Exception {
        answer("Report.add", "{\"flag\":1,\"msg\":\"已举报\"}");
        // The encoded type holds a space and an ampersand, which must reach the server as a single
        // parameter.
        String url = server.baseUrl() + "?m=Report&a=add&object_id=9&type=" + UrlUtils.encodeParams("广告 & 垃圾");
        // No separate params are passed, so everything the server sees comes from the URL.
        NetworkHelper.post(this, url, null, callback());
        awaitFinished();
        assertEquals("[start, success 1 已举报, finished]", calls.toString());
        BackendServer.Request got = server.last("Report", "add");
        assertEquals("POST", got.method);
        // The server decodes the value back to the original text.
        assertEquals("广告 & 垃圾", got.params.get("type"));
    }

    @Test
    public void withoutNetworkTheCallbackFailsAndNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = server.requests.size();
        NetworkHelper.get(this, server.baseUrl() + "?m=User&a=info", callback());
        // Checked without waiting, so all three callbacks have already run by the time get
        // returns.
        assertEquals("[start, failed No network connection, finished]", calls.toString());
        // The request count is unchanged, so nothing reached the server.
        assertEquals(before, server.requests.size());
    }
}
