/*
 * Drives the web page, content detail and help tip screens under Robolectric, with the test
 * backend reset and a user logged in before each test and every screen closed after it. The web
 * page tests reach the JavaScript bridge through the WebView shadow. They check the user it
 * reports, the group screen it opens, values kept across pages, which links leave the page and the
 * timed close. The video test answers the detail and play calls, accepts the prompt, and checks
 * the player's path and play state. The help test clicks through the overlays and reads back a
 * stored preference.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import java.time.Duration;

import backend.BackendServer;
import backend.TestBackend;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web page's JS bridge, the video of a content detail, the help overlays. */
@RunWith(RobolectricTestRunner.class)
public class WebAndMediaTest {

    @Before
    public void setUp() {
        // The reset comes first, so the log in and the whole test run against a backend with no
        // answers or requests left from earlier tests.
        TestBackend.reset();
        Screens.logIn();
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    /** The bridge a page's scripts call as superApi, once the page has loaded url. */
    private static WebPageActivity.SuperApiBridge superApi(Activity page, String url) {
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // Fails the test if the WebView loaded another address, so the bridge returned belongs to
        // the page under test.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Looks up the object registered under the script name "superApi"; the cast fails if
        // something of another type was registered.
        return (WebPageActivity.SuperApiBridge) shadowOf(webView).getJavascriptInterface("superApi");
    }

    @Test
    public void webPageScriptsReadTheUserOpenAGroupAndKeepValues() {
        Activity page = Screens.start(WebPageActivity.class, new Intent().putExtra("url", "http://m.example.org/event"));
        WebPageActivity.SuperApiBridge superApi = superApi(page, "http://m.example.org/event");
        assertEquals("7", superApi.getUserInfo());
        assertEquals("k7", superApi.getUserAccessKey());
        // The second argument becomes the group_id extra of the started screen; the first argument
        // is not checked here.
        superApi.goToSomeWhere("3", "12");
        Intent group = shadowOf(page).getNextStartedActivity();
        assertEquals(NewGroupPageActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("12", group.getStringExtra("group_id"));
        // Opening the group must leave the web page running underneath.
        assertFalse(page.isFinishing());

        superApi.saveObj("{\"step\":2}", "draft");
        // A second, separate page reads the value saved through the first bridge, so saved values
        // outlive the page that wrote them.
        Activity next = Screens.start(WebPageActivity.class, new Intent().putExtra("url", "http://m.example.org/event/2"));
        WebPageActivity.SuperApiBridge nextPage = superApi(next, "http://m.example.org/event/2");
        assertEquals("{\"step\":2}", nextPage.readObj("draft"));
        nextPage.removeObj("draft");
        // The value is removed through the second page and read back through the first as an empty
        // string, not null, so both bridges share one store.
        assertEquals("", superApi.readObj("draft"));
    }

    @Test
    public void webPageOpensOutsidePagesWithoutTheBridge() {
        Activity page = Screens.start(WebPageActivity.class, new Intent().putExtra("url", "http://m.torbero.com/event"));
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // Returning false lets the WebView load the link itself, as here for a link on the same
        // host as the starting page.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.torbero.com/event/2"));
        // Returning true means the page took over the link, which it does by starting
        // WebPageNoneJsActivity. A query word matching the page's host name does not keep the link
        // inside.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://pages.example.net/?torbero"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPageNoneJsActivity.class.getName(), outside.getComponent().getClassName());
        assertEquals("http://pages.example.net/?torbero", outside.getStringExtra("url"));
    }

    @Test
    public void webPageClosesItselfAfterTheGivenSeconds() {
        // autoClose is given in seconds, here 2.
        Activity page = Screens.start(WebPageActivity.class, new Intent().putExtra("url", "http://m.example.org/event").putExtra("autoClose", 2));
        // idleFor moves the main looper's clock forward and runs the tasks due in that span; after
        // 1 of the 2 seconds the page is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With 2 seconds elapsed in total, the page has finished.
        assertTrue(page.isFinishing());
    }

    @Test
    public void detailVideoAsksOnMobileDataThenPlaysTheUrlItGets() throws Exception {
        // The play_key "pk" and id "42" from this answer must come back as the key and id
        // parameters of the play request.
        TestBackend.answer("Storage.detail", "{\"flag\":1,\"id\":\"42\",\"android_type\":11,\"title\":\"舞蹈视频\",\"play_key\":\"pk\","
                + "\"now_time\":\"100\",\"user\":{\"id\":\"3\",\"username\":\"阿杰\"},\"group\":{\"id\":\"9\",\"name\":\"动漫社\"}}");
        TestBackend.answer("Video.play", "{\"flag\":1,\"url\":\"http://video.example.org/dance.mp4\",\"danmu\":\"\"}");
        Activity activity = Screens.start(ContentOrJournalDetailActivity.class, new Intent().putExtra("type", 1).putExtra("id", "42"));
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No play request has gone out while the prompt is still waiting for an answer.
        assertNull(TestBackend.server().last("Video", "play"));

        // Accepting the prompt is what sends the play request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VideoView player = (VideoView) activity.findViewById(R.id.videoView);
        Screens.await(() -> shadowOf(player).getVideoPath() != null);
        assertEquals("http://video.example.org/dance.mp4", shadowOf(player).getVideoPath());
        BackendServer.Request request = TestBackend.server().last("Video", "play");
        assertEquals("pk", request.params.get("key"));
        assertEquals("42", request.params.get("id"));

        // The test fires the prepared listener by hand with a new MediaPlayer; the screen is then
        // expected to start playback and hide the start button.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        Screens.await(player::isPlaying);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.video_start).getVisibility());
    }

    @Test
    public void helpOverlaysStepThroughAndRememberTheLastTip() {
        Activity group = Screens.start(HelpTipsActivity.class, new Intent().putExtra("help_page", 1));
        // All tips share this parent, and each click on it moves to the next overlay.
        View page = (View) group.findViewById(R.id.v1).getParent();
        assertEquals(View.INVISIBLE, group.findViewById(R.id.v3).getVisibility());
        page.performClick();
        // The first click hides v1 and shows v3, which started out invisible.
        assertEquals(View.INVISIBLE, group.findViewById(R.id.v1).getVisibility());
        assertEquals(View.VISIBLE, group.findViewById(R.id.v3).getVisibility());
        assertFalse(group.isFinishing());
        page.performClick();
        // The second click finishes the screen.
        assertTrue(group.isFinishing());

        // Help page 3 is a single tip that one click on its content view closes.
        Activity tip = Screens.start(HelpTipsActivity.class, new Intent().putExtra("help_page", 3));
        tip.findViewById(R.id.content_help_tips).performClick();
        assertTrue(tip.isFinishing());
        // The default passed here is true, so reading false proves the screen stored the flag.
        assertFalse(tip.getSharedPreferences("preference_is_first", Context.MODE_PRIVATE).getBoolean("is_first_tip_last_add", true));
    }
}
