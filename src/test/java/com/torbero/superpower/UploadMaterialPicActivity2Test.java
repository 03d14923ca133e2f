package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.CurrentUser;

import backend.BackendServer;
import backend.TestBackend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 48: a picture daily is uploaded with its text to the backend. */
@RunWith(RobolectricTestRunner.class)
public class UploadMaterialPicActivity2Test {
    @BeforeClass
    public static void backend() {
        TestBackend.server();
    }

    @Before
    public void logIn() {
        TestBackend.reset();
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        me.setAccesskey("k7");
        SuperPowerApplication.currentUser = me;
    }

    @Test
    public void uploadsThePictureWithItsText() throws Exception {
        File picture = File.createTempFile("photo", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        AlbumUploadImage image = new AlbumUploadImage();
        image.setUrl_big(picture.getPath());
        ArrayList<AlbumUploadImage> taken = new ArrayList<AlbumUploadImage>();
        taken.add(image);
        TestBackend.answer("Daily.addPic", "{\"flag\":1,\"msg\":\"ok\"}");
        final Activity activity = Screens.start(UploadMaterialPicActivity2.class,
                new Intent().putExtra("tempSelectBitmap", taken).putExtra("activityId", "3"));
        ((EditText) activity.findViewById(R.id.et_content)).setText("今天");
        activity.findViewById(R.id.tv_send).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Daily", "addPic");
        assertEquals("2", request.params.get("type"));
        assertEquals("3", request.params.get("activity_id"));
        assertEquals("今天", request.params.get("content"));
    }

    @Test
    public void nothingIsSentWithoutAPicture() {
        Activity activity = Screens.start(UploadMaterialPicActivity2.class, new Intent());
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Daily", "addPic"));
        assertFalse(activity.isFinishing());
    }
}
