/*
 * Drives the album picker, its preview and the crop screen under Robolectric, using picture files
 * that MediaStoreStandIn serves as the phone's album. Each test starts from the two pictures made
 * in album and ends by closing every screen that was opened. The picker tests reach the grid only
 * through shownGrid, which waits until both pictures are in the adapter before any cell is
 * clicked.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;

import com.torbero.sp.entity.AlbumUploadImage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Pictures of the phone's album are picked, previewed and handed to the caller; a picture is cropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineAndPickersTest {
    private File first;
    private File second;

    @Before
    public void album() throws Exception {
        // install comes first so the card is mounted, with free space, before the pictures are
        // written onto it and queried.
        MediaStoreStandIn.install();
        first = MediaStoreStandIn.picture("DCIM/Camera/first.png", 60, 90, Color.RED);
        second = MediaStoreStandIn.picture("DCIM/Camera/second.png", 60, 90, Color.BLUE);
        second.setLastModified(first.lastModified() + 1000);
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picturesPickedAndPreviewedReachTheCaller() throws Exception {
        // The caller is opened with frome_add_pic set, and the picker is expected to be the next
        // screen it starts.
        Activity caller = Screens.start(UploadMaterialPicActivity2.class, new Intent().putExtra("frome_add_pic", true));
        Activity picker = Screens.openNext(caller);
        GridView grid = shownGrid(picker);
        // Clicking cell 0 and then cell 1 picks second and then first, in that order.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.bt_pre_view).performClick();
        Activity preview = Screens.openNext(picker);
        // The preview shows its place as current/total, so 1/2 means it is on the first of the two
        // picked pictures.
        Screens.waitForText(preview, "1/2");
        // Back must set result code 12346 and a select_list extra holding the picked paths in
        // click order.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(12346, shadowOf(preview).getResultCode());
        List<String> previewed = (List<String>) shadowOf(preview).getResultIntent().getSerializableExtra("select_list");
        assertEquals(Arrays.asList(second.getPath(), first.getPath()), previewed);
        // Feeding the preview's result back into the picker keeps both picks, so commit still
        // hands two images to the caller.
        Screens.returnResult(picker, preview);
        picker.findViewById(R.id.bt_commit).performClick();
        Screens.returnResult(caller, picker);
        // imgs_choosed holds AlbumUploadImage entries in pick order, each with the picked path as
        // url_big.
        ArrayList<AlbumUploadImage> chosen = (ArrayList<AlbumUploadImage>) shadowOf(picker).getResultIntent().getSerializableExtra("imgs_choosed");
        assertEquals(second.getPath(), chosen.get(0).getUrl_big());
        assertEquals(first.getPath(), chosen.get(1).getUrl_big());
        assertEquals(2, ((GridView) caller.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void aPictureIsCroppedUpright() throws Exception {
        Activity crop = Screens.start(ImageCropActivity.class, new Intent().putExtra("path", first.getPath()));
        // Idling lets the crop screen load the picture before crop is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.tv_crop).performClick();
        crop.findViewById(R.id.tv_ok).performClick();
        // Result code 20 comes with the saved path and the width and heigth extras, spelt as the
        // screen writes them.
        assertEquals(20, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the saved file's size and decodes no pixels.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra("path"), saved);
        assertEquals(result.getIntExtra("width", 0), saved.outWidth);
        assertEquals(result.getIntExtra("heigth", 0), saved.outHeight);
        // A 60 by 90 source gives 60/90 ≈ 0.667. The 0.02 tolerance allows rounding in the crop
        // size but still catches a sideways file, whose ratio would be 1.5.
        assertEquals(2 / 3.0, saved.outWidth / (double) saved.outHeight, 0.02);
    }

    @Test
    public void thePickerNeedsAPictureAndKeepsToItsLimit() throws Exception {
        // max_size 1 lets the picker hold only one picture.
        Activity picker = Screens.start(AlbumChooseImagesActivity.class, new Intent().putExtra("max_size", 1));
        picker.findViewById(R.id.bt_commit).performClick();
        assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());
        GridView grid = shownGrid(picker);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The second click goes past the limit of one, so it shows the limit toast and the screen
        // stays open.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("最多只能选1张", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // With exactly one picture picked, commit now finishes the picker.
        picker.findViewById(R.id.bt_commit).performClick();
        assertTrue(picker.isFinishing());
    }

    /** The picker's grid once it shows the album's two pictures. */
    private static GridView shownGrid(Activity picker) throws Exception {
        GridView grid = picker.findViewById(R.id.gridView);
        // The count is polled because the grid fills only after the album query answers.
        Screens.await(() -> grid.getAdapter().getCount() == 2);
        // Advancing the main looper one second lets the grid lay out its cells, so getChildAt
        // returns real views for the clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return grid;
    }
}
