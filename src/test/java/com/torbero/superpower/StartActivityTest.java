/*
 * Drives StartActivity under Robolectric with TestBackend scripted to answer the login check and
 * the ad request, then checks which activity the splash starts. Each test resets the scripted
 * answers before adding its own, so no answer carries over between tests. With a type -1 ad answer
 * the splash must hand over to MainActivity. With an ad whose picture is already cached, the test
 * waits for the ad to show, taps it, expects a web page carrying the ad's link, and then expects a
 * click log carrying the ad's id to reach the server.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import backend.TestBackend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.FileUtils;
import unnamed.UrlUtils;

/** The splash passes to MainActivity, and a tapped ad opens its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    @Before
    public void answers() {
        // Clearing first means the login check and any later ad answer are the only scripted
        // answers for the test.
        TestBackend.reset();
        TestBackend.answer("User.loginCheck", "{\"flag\":1,\"login_out\":false}");
    }

    /**
     * Polls for up to millis of wall time. Each 20 ms round first runs pending main-looper work,
     * because nothing the splash posts would run otherwise, and then asks the application for its
     * next started activity. It returns the first one found, or null on timeout; 8000 ms allows
     * roughly 400 rounds.
     */
    private static Intent awaitStarted(StartActivity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void withoutAnAdTheSplashOpensMain() throws Exception {
        // A type of -1 is the answer this test gives for no ad.
        TestBackend.answer("Ad.getAd", "{\"type\":\"-1\"}");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = awaitStarted(activity, 8000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTappedAdOpensItsWebPageAndIsLogged() throws Exception {
        String pic = "http://ads.example/banner.jpg";
        TestBackend.answer("Ad.getAd", "{\"type\":\"2\",\"ad_id\":\"8\",\"name\":\"招新\",\"id\":\"http://m.example.org/join\",\"pic\":\"" + pic + "\"}");
        // Mounts external storage so the cache folder can be reached. It then writes a JPEG under
        // the MD5 of the picture URL, the name the splash looks up, so the ad image is found
        // already downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(FileUtils.getDefaultLocalDir("/superpower/temp/") + UrlUtils.getMD5Str(pic));
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View skip = activity.findViewById(R.id.bt_skip);
        long end = System.currentTimeMillis() + 8000;
        // The skip button becoming visible is the sign that the ad screen is up; the test waits at
        // most 8 s for it.
        while (skip.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        activity.findViewById(R.id.img_welcome).performClick();
        Intent next = awaitStarted(activity, 2000);
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://m.example.org/join", next.getStringExtra("url"));
        end = System.currentTimeMillis() + 5000;
        // The click log can reach the server after the web page has started, so the test polls the
        // server's last clickAdLog request for up to 5 s before it reads the ad_id.
        while (TestBackend.server().last("Ad", "clickAdLog") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("8", TestBackend.server().last("Ad", "clickAdLog").params.get("ad_id"));
    }
}
