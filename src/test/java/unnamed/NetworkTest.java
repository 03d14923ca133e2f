package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import backend.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Signing, the answer check, and the loopj client against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkTest {
    /**
     * Shared by every test in the class and never emptied, so an answer written by one test stays
     * in place for the later ones.
     */
    private static File data;
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        server = BackendServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Uses the file name Module.action.json, the same naming TestBackend.answer uses.
     */
    private static void answer(String moduleAction, String json) throws Exception {
        Files.write(new File(data, moduleAction + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so queued callbacks can
     * run, then fails with "no answer" if the box is still empty.
     */
    private static <T> T await(AtomicReference<T> box) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (box.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", box.get());
        return box.get();
    }

    @Test
    public void signCoversSortedDecodedPairsWithoutSign() throws Exception {
        // The signed text is the decoded pairs sorted by key and joined with &, then APP_SECRET.
        // "Luid" sorts before "a" because upper-case letters come first in code-point order, and
        // "name" holds "a b" rather than its encoded form.
        String url = "http://h/?m=User&a=info&Luid=7&name=" + UrlUtils.encodeParams("a b");
        String sign = UrlUtils.processEncodeUrl(url);
        assertEquals(UrlUtils.getMD5Str("Luid=7&a=info&m=User&name=a b" + AppConstants.APP_SECRET), sign);
        // The same pairs in another order, with "+" standing for the space and an extra sign pair,
        // must give the same signature, so the pairs are sorted, decoded, and the sign pair is
        // left out.
        assertEquals(sign, UrlUtils.processEncodeUrl("http://h/?name=a+b&Luid=7&a=info&m=User&sign=x"));
        assertNotEquals(sign, UrlUtils.processEncodeUrl(url.replace("Luid=7", "Luid=8")));

        Map<String, String> body = new HashMap<String, String>();
        body.put("Luid", "7");
        body.put("name", "a b");
        // With the body in one map and COMMON_PARAMS plus m and a in the other, the expected
        // signature is the same as for the URL form.
        Map<String, String> other = new HashMap<String, String>(ApiUrls.COMMON_PARAMS);
        other.put("m", "User");
        other.put("a", "info");
        assertEquals(sign, UrlUtils.processEncodeUrl(body, other));
    }

    @Test
    public void signedAnswerFromTheStandInPasses() throws Exception {
        answer("User.info", "{\"flag\":1,\"msg\":\"ok\",\"user\":{\"id\":\"7\"}}");
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        queue.add(new SignedJsonRequest(server.baseUrl() + "?m=User&a=info", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result.set(response);
            }
        }, null));
        JSONObject json = await(result);
        assertEquals(1, json.getInt("flag"));
        assertEquals("7", json.getJSONObject("user").getString("id"));
    }

    @Test
    public void tamperedAnswerTurnsToFlagZero() throws Exception {
        String body = "{\"flag\":1,\"msg\":\"ok\",\"money\":\"1\"}";
        Map<String, String> headers = new HashMap<String, String>();
        // The header is MD5 applied twice to the body followed by RESPONSE_SALT, so it matches
        // only the untampered body.
        headers.put("sign", UrlUtils.getMD5Str(UrlUtils.getMD5Str(body + BackendServer.RESPONSE_SALT)));
        SignedJsonRequest request = new SignedJsonRequest("http://h/", null, null);

        JSONObject good = request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8), headers)).result;
        assertEquals(1, good.getInt("flag"));
        // Only the body changes, from money "1" to "999", so its header no longer matches; parsing
        // must then replace the answer with flag 0 and an error message.
        String tampered = body.replace("\"1\"", "\"999\"");
        JSONObject bad = request.parseNetworkResponse(new NetworkResponse(tampered.getBytes(StandardCharsets.UTF_8), headers)).result;
        assertEquals(0, bad.getInt("flag"));
        assertEquals("非法操作", bad.getString("msg"));
    }

    @Test
    public void httpClientGetSendsParamsAndDeliversTheAnswer() throws Exception {
        answer("Tag.hot", "{\"flag\":1,\"hotTips\":[\"cos\"]}");
        RequestParams params = new RequestParams();
        params.put("tips", UrlUtils.encodeParams("a b&c"));
        final AtomicReference<String> result = new AtomicReference<String>();
        new AsyncHttpClient().get(server.baseUrl() + "?m=Tag&a=hot", params, new TextResponseHandler() {
            @Override
            public void onSuccess(String content) {
                result.set(content);
            }
        });
        assertEquals("cos", new JSONObject(await(result)).getJSONArray("hotTips").getString(0));
        BackendServer.Request got = server.last("Tag", "hot");
        assertEquals("GET", got.method);
        assertEquals("a b&c", got.params.get("tips"));
    }

    @Test
    public void httpClientPostSendsFormAndGetsFlagZeroWithoutData() throws Exception {
        // No answer file is written for App.feedback, so the test expects a reply with flag 0 and
        // a msg field.
        RequestParams params = new RequestParams();
        params.put("cont", UrlUtils.encodeParams("好 100%"));
        final AtomicReference<String> result = new AtomicReference<String>();
        new AsyncHttpClient().post(server.baseUrl() + "?m=App&a=feedback", params, new TextResponseHandler() {
            @Override
            public void onSuccess(String content) {
                result.set(content);
            }
        });
        JSONObject json = new JSONObject(await(result));
        assertEquals(0, json.getInt("flag"));
        assertTrue(json.has("msg"));
        BackendServer.Request got = server.last("App", "feedback");
        assertEquals("POST", got.method);
        assertEquals("好 100%", got.params.get("cont"));
    }
}
