/*
 * Exercises the screens that post picture, text and link dailies, plus the poster download,
 * against TestBackend. Each test logs in a hand-built user whose club has a chat group id and
 * deletes that club's conversation, so clubNotice can expect exactly one message. Posts are
 * checked through the parameters of the last request the server recorded, and text and link posts
 * also through the notice sent to the club. Validation tests check the toast and that no request
 * was recorded. The poster test serves zips from a local HttpServer, runs the download service by
 * hand and looks for the unpacked file on external storage.
 */
package com.torbero.superpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.service.PosterDownLoadService;
import com.sun.net.httpserver.HttpServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import backend.BackendServer;
import backend.TestBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Picture, text and link dailies are sent to the backend; a poster is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadMaterialPicActivity2Test {
    @BeforeClass
    public static void backend() {
        // Calls TestBackend.server() once for the class, before any test runs.
        TestBackend.server();
    }

    @Before
    public void logIn() {
        TestBackend.reset();
        // Built by hand so the user belongs to a club with a chat group id, which the notice
        // checks need.
        CurrentUser me = new CurrentUser();
        me.setuId("7");
        me.setAccesskey("k7");
        GroupInfo club = new GroupInfo();
        club.setId("5");
        club.setHx_id("summer_club");
        club.setName("夏日社");
        me.setGroup(club);
        SuperPowerApplication.currentUser = me;
        // Deleting the conversation gives every test an empty club chat to start from.
        EMChatManager.getInstance().deleteConversation("summer_club", true, true);
    }

    @After
    public void leaveTheScreens() {
        Screens.closeAll();
    }

    @Test
    public void uploadsThePictureWithItsText() throws Exception {
        // A three-byte temp file is enough; the screen only needs a real path in url_big.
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
        // Sending finishes the activity, so waiting for isFinishing also waits for the request to
        // be recorded.
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Daily", "addPic");
        // Picture dailies are sent as type 2, with activity_id taken from the activityId extra.
        assertEquals("2", request.params.get("type"));
        assertEquals("3", request.params.get("activity_id"));
        assertEquals("今天", request.params.get("content"));
    }

    @Test
    public void nothingIsSentWithoutAPicture() {
        // Without a tempSelectBitmap extra there is no picture. Send then only shows a toast,
        // records no request and keeps the screen open.
        Activity activity = Screens.start(UploadMaterialPicActivity2.class, new Intent());
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Daily", "addPic"));
        assertFalse(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCameraPictureGoesThroughTheFilterToThePictureDaily() {
        ArrayList<String> taken = new ArrayList<String>();
        // The path need not exist; saving from the filter only passes it on.
        taken.add("/sdcard/superpower/mycapture/1.jpg");
        Activity filter = Screens.start(AlbumDetailFilterActivity.class, new Intent().putExtra("image_ids", taken)
                .putExtra("is_from_camera", true).putExtra("activityId", "3").putExtra("title", "晒图"));
        // Saving starts the picture screen with a list of AlbumUploadImage whose url_big is the
        // camera path, and it finishes the filter.
        filter.findViewById(R.id.filter_save).performClick();
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(UploadMaterialPicActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("activityId"));
        assertEquals(taken.get(0), ((ArrayList<AlbumUploadImage>) next.getSerializableExtra("tempSelectBitmap")).get(0).getUrl_big());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void theFilterPagesTakeALongerListWhileShown() {
        ArrayList<String> taken = new ArrayList<String>(java.util.Arrays.asList("/sdcard/1.jpg"));
        Activity filter = Screens.start(AlbumDetailFilterActivity.class, new Intent().putExtra("image_ids", taken));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) filter.findViewById(R.id.viewpager);
        com.torbero.sp.adapter.AlbumDetailFilterAdapter adapter = (com.torbero.sp.adapter.AlbumDetailFilterAdapter) pager.getAdapter();
        // Replaces the data while the pager is shown. The pager then holds two pages, and the
        // second is not marked as changed.
        adapter.setData(java.util.Arrays.asList("/sdcard/1.jpg", "/sdcard/2.jpg"));
        assertEquals(2, pager.getChildCount());
        assertFalse(adapter.getChanged(1));
    }

    @Test
    public void aTextDailyIsSent() throws Exception {
        TestBackend.answer("Daily.add", "{\"flag\":1,\"msg\":\"发布成功\",\"info\":{\"id\":\"31\",\"type\":\"1\",\"small_pics\":[\"s.jpg\"]}}");
        Activity activity = Screens.start(UploadMaterialTxtActivity2.class, new Intent().putExtra("activityId", "3").putExtra("title", "#夏日#"));
        ((EditText) activity.findViewById(R.id.editText_link_content)).append("晴天");
        activity.findViewById(R.id.commit).performClick();
        Screens.await(activity::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Daily", "add");
        assertEquals("POST", request.method);
        assertEquals("3", request.params.get("activity_id"));
        assertEquals("1", request.params.get("type"));
        assertEquals("#夏日#晴天", request.params.get("content"));
        // The notice carries the daily id 31, type 22, the first small picture and the texts built
        // from the club name.
        assertEquals("31 22 s.jpg 快来围观 【夏日社】的日常", clubNotice());
    }

    @Test
    public void aLinkDailyIsSentWithTheLinkTitle() throws Exception {
        TestBackend.answer("Tool.linkInfo", "{\"flag\":1,\"title\":\"夏日祭\",\"pic\":\"\"}");
        TestBackend.answer("Daily.addLink", "{\"flag\":1,\"msg\":\"ok\",\"info\":{\"id\":\"32\"}}");
        Activity type = Screens.start(SelectMaterialLinkTypeActivity.class, new Intent().putExtra("activityId", "3").putExtra("title", "#夏日#"));
        ((RadioButton) type.findViewById(R.id.rb_link_music)).setChecked(true);
        ((EditText) type.findViewById(R.id.editText_link_content)).setText("http://m.example/song");
        type.findViewById(R.id.goto_next).performClick();
        // goto_next starts the link screen. The test waits for the title returned by Tool.linkInfo
        // before typing.
        final Activity link = Screens.openNext(type);
        Screens.waitForText(link, "夏日祭");
        ((EditText) link.findViewById(R.id.editText_link_content)).append("好听");
        link.findViewById(R.id.commit).performClick();
        Screens.await(link::isFinishing);
        BackendServer.Request request = TestBackend.server().last("Daily", "addLink");
        assertEquals("夏日祭", request.params.get("title"));
        assertEquals("#夏日#好听", request.params.get("content"));
        // Link dailies are sent as type 3.
        assertEquals("3", request.params.get("type"));
        assertEquals("2", request.params.get("link_type"));
        assertEquals("http://m.example/song", request.params.get("link"));
        assertEquals("3", request.params.get("activity_id"));
        // Handing the link screen's result back finishes the link-type screen as well.
        Screens.returnResult(type, link);
        assertTrue(type.isFinishing());
        // The Image attribute is empty here, hence the two spaces.
        assertEquals("32 22  速速来围观 【夏日社】的日常", clubNotice());
    }

    /** Waits for the one message in the club's conversation; its id, type, image, title and content, space-separated. */
    private static String clubNotice() throws Exception {
        EMConversation club = EMChatManager.getInstance().getConversation("summer_club");
        Screens.await(() -> club.getAllMessages().size() == 1);
        EMMessage notice = club.getLastMessage();
        ArrayList<String> attributes = new ArrayList<String>();
        for (String name : new String[] {"Id", "Type", "Image", "Title", "Content"}) {
            attributes.add(notice.getStringAttribute("chatGroupAttachmentSysMsg" + name, null));
        }
        return String.join(" ", attributes);
    }

    @Test
    public void aTextNeedsContentAndALinkItsTitle() throws Exception {
        Activity text = Screens.start(UploadMaterialTxtActivity2.class, new Intent());
        text.findViewById(R.id.commit).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        Activity link = Screens.start(UploadMaterialLinkActivity2.class,
                new Intent().putExtra(UploadMaterialLinkActivity2.EXTRA_LINK_TYPE, "1").putExtra(UploadMaterialLinkActivity2.EXTRA_LINK_CONTENT, "http://v.example/1"));
        // No Tool.linkInfo answer is scripted in this test. After that request is seen, committing
        // shows the link-problem toast, and neither daily request is recorded.
        Screens.await(() -> TestBackend.server().last("Tool", "linkInfo") != null);
        ((EditText) link.findViewById(R.id.editText_link_content)).setText("好看");
        link.findViewById(R.id.commit).performClick();
        assertEquals("链接有问题哦！返回上个界面重新输入一次吧", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.server().last("Daily", "add"));
        assertNull(TestBackend.server().last("Daily", "addLink"));
    }

    @Test
    public void aPosterIsDownloadedAndUnpacked() throws Exception {
        MediaStoreStandIn.install();
        // Port 0 lets the system pick a free port. Each request to /summer.zip gets a freshly
        // built zip with a single cover.png entry.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/summer.zip", exchange -> {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("cover.png"));
                out.write(new byte[] {1, 2, 3});
            }
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        files.start();
        String zip = "http://127.0.0.1:" + files.getAddress().getPort() + "/summer.zip";
        TestBackend.answer("Poster.list", "{\"flag\":1,\"list\":[{\"id\":\"1\",\"cover\":\"\",\"zip\":\"" + zip
                + "\",\"pic_num\":\"1\"},{\"id\":\"2\",\"cover\":\"\",\"zip\":\"" + zip.replace("summer", "winter") + "\",\"pic_num\":\"1\"}]}");
        final Activity activity = Screens.start(PosterListActivity.class, new Intent().putExtra("activityId", "3"));
        final GridView grid = activity.findViewById(R.id.poster_gridView);
        // Waits for both posters, then lets a second of looper time pass so the grid lays out its
        // children.
        Screens.await(() -> grid.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final TextView download = grid.getChildAt(0).findViewById(R.id.tv_emotions_load);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The click only records a service start, so the service is built from that intent and
        // given one start command by hand.
        Robolectric.buildService(PosterDownLoadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // The zip unpacks into a folder named after the zip file under superpower/posters.
        final File unpacked = new File(Environment.getExternalStorageDirectory(), "superpower/posters/summer/cover.png");
        Screens.await(() -> "已下载".equals(download.getText().toString()) && unpacked.isFile());
        files.stop(0);
        assertEquals("已下载", download.getText().toString());
        assertTrue(unpacked.isFile());
        // The untapped second poster still shows the download label.
        assertEquals("下载", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_emotions_load)).getText().toString());
    }
}
