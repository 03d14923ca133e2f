/*
 * Drives the club magazine screens under Robolectric against TestBackend, which answers named API
 * actions with canned JSON and records each request for the assertions. Before each test the
 * backend is reset, external storage is mounted and user 7 is set as
 * SuperPowerApplication.currentUser, and after each test every screen opened through Screens is
 * closed. Screens are chained by hand: a click starts the next screen, Screens.openNext takes it,
 * and Screens.returnResult feeds a screen's result to the one below, so the order of those calls
 * follows the stack of screens. pickPicture and addPage hold the shared steps for the picture
 * popup and for the crop, preview and return chain.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;

import backend.BackendServer;
import backend.TestBackend;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.ViewTag;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Creating a magazine sends it to the backend and opens the new magazine; pages are added to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateClubMagazineActivityTest {
    @BeforeClass
    public static void backend() {
        // Called once for the class so the backend server exists before any test; the same
        // accessor is used later to read recorded requests.
        TestBackend.server();
    }

    @Before
    public void logIn() {
        // Clears answers and recorded requests so that last(...) and requests(...) see only this
        // test's traffic.
        TestBackend.reset();
        // Storage is marked mounted before any screen starts, since the tests pick pictures from
        // files such as DCIM/Camera/page.png.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // User id 7 is also the create_user id in the cover test's getInfo answer.
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        me.setAccesskey("k7");
        SuperPowerApplication.currentUser = me;
    }

    @After
    public void leaveTheScreens() {
        // Closes every screen opened through Screens so no activity carries over into the next
        // test.
        Screens.closeAll();
    }

    @Test
    public void createsTheMagazineAndOpensIt() throws Exception {
        // The answer's new id 88 is expected to arrive as the id extra of the screen opened after
        // saving.
        TestBackend.answer("Journal.create", "{\"flag\":1,\"msg\":\"ok\",\"info\":{\"id\":\"88\"}}");
        // magazine_create true takes the path that sends Journal.create; activityId 5 is expected
        // back as the activity_id parameter.
        Intent intent = new Intent().putExtra("magazine_create", true).putExtra("activityId", "5");
        final Activity activity = Screens.start(CreateClubMagazineActivity.class, intent);
        ((EditText) activity.findViewById(R.id.et_title)).setText("第一期");
        ((EditText) activity.findViewById(R.id.et_intro)).setText("创刊");
        // Saving goes through the backend asynchronously, so the request is read only once the
        // activity is finishing.
        activity.findViewById(R.id.tv_save).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Journal", "create");
        assertEquals("第一期", request.params.get("title"));
        assertEquals("创刊", request.params.get("intro"));
        assertEquals("5", request.params.get("activity_id"));
        // The screen started after the save is MagazineBrowseActivity, given the id from the
        // create answer.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torbero.superpower.MagazineBrowseActivity", next.getComponent().getClassName());
        assertEquals("88", next.getStringExtra("id"));
    }

    @Test
    public void theCoverIsEditedWithACroppedPictureAndTheMagazineShowsIt() throws Exception {
        // The cover has color 1, cover_edit true and creator 7, and the page list is empty.
        TestBackend.answer("Journal.getInfo", "{\"flag\":1,\"cover\":{\"id\":\"31\",\"title\":\"夏日特刊\",\"intro\":\"我们的夏天\","
                + "\"color\":\"1\",\"cover_edit\":true,\"create_user\":{\"id\":\"7\",\"username\":\"我\"}},\"list\":[]}");
        TestBackend.answer("Journal.edit", "{\"flag\":1,\"msg\":\"ok\"}");
        Activity browse = Screens.start(MagazineBrowseActivity.class, new Intent().putExtra("id", "31"));
        Screens.waitForText(browse, "夏日特刊");
        // The more button opens a popup window; its tv_edit entry starts the edit screen, which
        // Screens.openNext then takes.
        browse.findViewById(R.id.iv_more).performClick();
        shadowOf(browse.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        final Activity edit = Screens.openNext(browse);
        // Waits until the intro has been filled in from the loaded magazine before a picture is
        // picked and the title typed.
        Screens.await(() -> ((EditText) edit.findViewById(R.id.et_intro)).length() > 0);
        pickPicture(edit, R.id.iv_cover);
        Activity crop = Screens.openNext(edit);
        // Runs the main looper's pending tasks so the crop screen is ready before tv_ok is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.tv_ok).performClick();
        Activity preview = Screens.openNext(crop);
        Screens.waitForText(preview, "编辑社团志");
        // Backing out of the preview returns to the crop screen, which must stay open; only
        // magazine_sure then carries the result through crop back to edit.
        preview.findViewById(R.id.img_back).performClick();
        Screens.returnResult(crop, preview);
        assertFalse(crop.isFinishing());
        preview.findViewById(R.id.magazine_sure).performClick();
        Screens.returnResult(crop, preview);
        Screens.returnResult(edit, crop);
        // The cover crop is expected at width to height 2:3 within 0.02; for example 400 by 600
        // gives 0.667. The default of 1 for heigth keeps a missing extra from dividing by zero.
        assertEquals(2 / 3.0, shadowOf(crop).getResultIntent().getIntExtra("width", 0) / (double) shadowOf(crop).getResultIntent().getIntExtra("heigth", 1), 0.02);
        // The title is changed after the crop returns and the intro is left as loaded, so the edit
        // request should carry the new title with the old intro.
        Screens.type(edit, R.id.et_title, "秋日特刊");
        edit.findViewById(R.id.tv_save).performClick();
        Screens.await(edit::isFinishing);
        // The edit goes out as a POST with id 31 and both text fields.
        BackendServer.Request request = TestBackend.server().last("Journal", "edit");
        assertEquals("POST", request.method);
        assertEquals("31", request.params.get("id"));
        assertEquals("秋日特刊", request.params.get("title"));
        assertEquals("我们的夏天", request.params.get("intro"));
        // Handing the edit result to the browse screen makes it show the new title and load the
        // cover through Glide, seen as a GlideBitmapDrawable.
        Screens.returnResult(browse, edit);
        Screens.waitForText(browse, "秋日特刊");
        Screens.await(() -> ((ImageView) browse.findViewById(R.id.iv_cover)).getDrawable() instanceof GlideBitmapDrawable);
        assertTrue(((ImageView) browse.findViewById(R.id.iv_cover)).getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void anEmptyTitleIsRefused() {
        // No activityId extra here; the title check runs before any request is made.
        Activity activity = Screens.start(CreateClubMagazineActivity.class, new Intent().putExtra("magazine_create", true));
        activity.findViewById(R.id.tv_save).performClick();
        // An empty title gives a toast, sends no Journal.create and leaves the screen open.
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Journal", "create"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageIsAddedByPictureAndTheMagazineToldToReload() throws Exception {
        // Events is registered on the default bus before the page is added so it catches the
        // editor's ViewTag, and is unregistered before its list is checked.
        Events events = new Events();
        EventBus.getDefault().register(events);
        TestBackend.answer("Journal.addContent", "{\"flag\":1,\"msg\":\"ok\"}");
        // magazine_id 5 and base_id 12 are expected back as the j_id and base_id parameters of
        // addContent.
        Activity editor = Screens.start(EditMagazineActivity.class, new Intent().putExtra("magazine_id", "5").putExtra("base_id", "12"));
        editor.findViewById(R.id.tv_add_content).performClick();
        final Activity upload = Screens.openNext(editor);
        pickPicture(upload, R.id.rl_magazine_add_pic);
        ((EditText) upload.findViewById(R.id.editText_title)).setText("返图");
        ((EditText) upload.findViewById(R.id.editText_content)).setText("漫展");
        // Waits for the picked picture to show before committing, since preView_commit without a
        // picture is refused, as aPageNeedsAPictureAndALinkType checks.
        Screens.await(() -> ((ImageView) upload.findViewById(R.id.mageazine_pic)).getDrawable() != null);
        upload.findViewById(R.id.preView_commit).performClick();
        Activity crop = Screens.openNext(upload);
        // addPage walks the crop and preview and hands each result back until the editor finishes.
        addPage(editor, upload, crop);
        BackendServer.Request request = TestBackend.server().last("Journal", "addContent");
        assertEquals("5", request.params.get("j_id"));
        assertEquals("12", request.params.get("base_id"));
        assertEquals("返图", request.params.get("title"));
        assertEquals("漫展", request.params.get("content"));
        // The expected ratio of 1.5 is that of the 90 by 60 PNG from pickPicture: 90 / 60 = 1.5.
        assertEquals("1", request.params.get("pic_style"));
        assertEquals(1.5, Double.parseDouble(request.params.get("width")) / Integer.parseInt(request.params.get("height")), 0.02);
        EventBus.getDefault().unregister(events);
        // Exactly one bus event is expected, with tag 119.
        assertEquals(Arrays.asList(119), events.tags);
    }

    @Test
    public void aPageIsAddedByLink() throws Exception {
        // linkInfo answers a title and an empty pic; the title is expected prefilled in the upload
        // screen's link_title.
        TestBackend.answer("Tool.linkInfo", "{\"flag\":1,\"title\":\"夏日祭\",\"pic\":\"\"}");
        TestBackend.answer("Journal.addContent", "{\"flag\":1,\"msg\":\"ok\"}");
        Activity editor = Screens.start(EditMagazineActivity.class, new Intent().putExtra("magazine_id", "5"));
        editor.findViewById(R.id.tv_add_link).performClick();
        Activity type = Screens.openNext(editor);
        ((RadioButton) type.findViewById(R.id.rb_link_film)).setChecked(true);
        ((EditText) type.findViewById(R.id.editText_link_content)).setText("http://v.example/1");
        // With a type chosen and a link typed, goto_next looks the link up and finishes the type
        // screen; its result handed to the editor makes the editor open the upload screen.
        type.findViewById(R.id.goto_next).performClick();
        Screens.await(type::isFinishing);
        Screens.returnResult(editor, type);
        final Activity upload = Screens.openNext(editor);
        assertEquals("夏日祭", ((EditText) upload.findViewById(R.id.link_title)).getText().toString());
        pickPicture(upload, R.id.layout_add_pic);
        ((EditText) upload.findViewById(R.id.link_content)).setText("好看");
        // Commit is clicked again on each check until a screen is started for result, so the test
        // does not depend on when the picture has loaded.
        Screens.await(() -> {
            upload.findViewById(R.id.magazine_commit).performClick();
            return shadowOf(upload).peekNextStartedActivityForResult() != null;
        });
        addPage(editor, upload, Screens.openNext(upload));
        BackendServer.Request request = TestBackend.server().last("Journal", "addContent");
        assertEquals("5", request.params.get("j_id"));
        assertEquals("夏日祭", request.params.get("title"));
        assertEquals("好看", request.params.get("content"));
        // rb_link_film is expected as link_type 1, and the URL is sent as typed.
        assertEquals("1", request.params.get("link_type"));
        assertEquals("http://v.example/1", request.params.get("link_url"));
    }

    @Test
    public void aLibraryPictureIsPickedForAPage() throws Exception {
        // Group id 9 on the current user is expected as the id parameter of storagePicList.
        GroupInfo group = new GroupInfo();
        group.setId("9");
        SuperPowerApplication.currentUser.setGroup(group);
        // %<s reuses the previous argument, so pic and small_pic name the same file; the second %s
        // is the storage id.
        String pic = "{\"pic\":\"file://%s\",\"small_pic\":\"file://%<s\",\"storage_id\":\"%s\"}";
        // Two 60 by 40 PNGs, red and blue, with have_next false, so the grid should hold exactly
        // two items.
        TestBackend.answer("Storage.storagePicList", "{\"last_id\":\"2\",\"have_next\":false,\"list\":["
                + String.format(pic, MediaStoreStandIn.picture("stuff/a.png", 60, 40, Color.RED).getPath(), "1") + ","
                + String.format(pic, MediaStoreStandIn.picture("stuff/b.png", 60, 40, Color.BLUE).getPath(), "2") + "]}");
        // With both keys set, a second pick is refused and confirming returns the picture as a
        // result.
        final Activity stuff = Screens.start(PicStuffActivity.class, new Intent().putExtra(PicStuffActivity.chooseSingleKey, true)
                .putExtra(PicStuffActivity.chooseReturnKey, true));
        final GridView grid = stuff.findViewById(R.id.grid_pics);
        Screens.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Runs a second of main looper time so the grid has laid out its children before
        // getChildAt is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Clicking a second item while one is already chosen shows the single-pick toast.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("只能选一张", ShadowToast.getTextOfLatestToast());
        stuff.findViewById(R.id.tv_confirm).performClick();
        Screens.await(stuff::isFinishing);
        assertEquals("9", TestBackend.server().last("Storage", "storagePicList").params.get("id"));
        // The result code 1010 and an image_url naming an existing file are expected.
        assertEquals(1010, shadowOf(stuff).getResultCode());
        assertTrue(new File(shadowOf(stuff).getResultIntent().getStringExtra("image_url")).isFile());
    }

    @Test
    public void aPageNeedsAPictureAndALinkType() throws Exception {
        // Started directly with j_id 5 and no picture picked.
        Activity upload = Screens.start(UploadMagazineContentActivity.class, new Intent().putExtra("j_id", "5"));
        ((EditText) upload.findViewById(R.id.editText_title)).setText("返图");
        ((EditText) upload.findViewById(R.id.editText_content)).setText("漫展");
        upload.findViewById(R.id.preView_commit).performClick();
        assertEquals("请选择图片！！！", ShadowToast.getTextOfLatestToast());
        // Started on its own with FROM_MAGAZINE_EXTRA; with a link but no type chosen, goto_next
        // toasts and looks nothing up.
        Activity type = Screens.start(SelectMaterialLinkTypeActivity.class,
                new Intent().putExtra(SelectMaterialLinkTypeActivity.FROM_MAGAZINE_EXTRA, true));
        ((EditText) type.findViewById(R.id.editText_link_content)).setText("http://v.example/1");
        type.findViewById(R.id.goto_next).performClick();
        assertEquals("请选择链接类型！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertNull(TestBackend.server().last("Tool", "linkInfo"));

        // a failed link lookup closes its loading dialog
        TestBackend.fail("Tool.linkInfo");
        ((RadioButton) type.findViewById(R.id.rb_link_film)).setChecked(true);
        // With linkInfo failing, the click must send exactly one lookup and the loading dialog
        // must close afterwards.
        type.findViewById(R.id.goto_next).performClick();
        Screens.await(() -> TestBackend.requests("Tool", "linkInfo") == 1);
        Screens.awaitDialogClosed();
    }

    /** The app's bus events (MagazineBrowseActivity reloads on 119). */
    public static class Events {
        /**
         * Tags in the order received; EventBus calls onEventMainThread on the main thread.
         */
        final List<Integer> tags = new ArrayList<Integer>();

        public void onEventMainThread(ViewTag tag) {
            tags.add(tag.getTag());
        }
    }

    /** Picks a PNG on the SD card through the screen's picture popup, as the album answers. */
    private static void pickPicture(Activity upload, int pictureArea) throws Exception {
        // Each call writes DCIM/Camera/page.png, 90 by 60 and red.
        File png = MediaStoreStandIn.picture("DCIM/Camera/page.png", 90, 60, Color.RED);
        upload.findViewById(pictureArea).performClick();
        // The picture area opens a popup window; btn_pick_photo in it starts the album for result.
        shadowOf(upload.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        AlbumUploadImage picked = new AlbumUploadImage();
        picked.setUrl_big(png.getPath());
        ArrayList<AlbumUploadImage> chosen = new ArrayList<AlbumUploadImage>();
        chosen.add(picked);
        Intent request = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The album is answered with RESULT_OK and an imgs_choosed list holding one
        // AlbumUploadImage whose url_big is the PNG path.
        shadowOf(upload).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("imgs_choosed", chosen));
    }

    /** Crops, confirms the preview and hands the page back through the crop and upload screens to the editor. */
    private static void addPage(Activity editor, Activity upload, Activity crop) throws Exception {
        // Runs the main looper's pending tasks so the crop screen is ready before tv_ok.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.tv_ok).performClick();
        Activity preview = Screens.openNext(crop);
        // tv_sure confirms the preview; each returnResult then hands one screen's result to the
        // one below it, from preview up to editor.
        preview.findViewById(R.id.tv_sure).performClick();
        Screens.returnResult(crop, preview);
        Screens.returnResult(upload, crop);
        Screens.returnResult(editor, upload);
        // The editor finishing shows that the page was added.
        Screens.await(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }
}
