/*
 * Shows a web page in a WebView and exposes a JavaScript bridge named superApi, through which the
 * page can read the user's id and access key, keep strings in private preferences and open other
 * screens of the app. onCreate takes the url and options from the launching Intent or from saved
 * state, first lets NavigationHelper handle the url natively, and only otherwise sets up the
 * WebView clients and loads the page. The bridge stores loginCallbackName and the camera file, id
 * and title in this activity's fields, and onActivityResult later reads them to call the named
 * JavaScript function after login or to pass a captured photo on to AlbumDetailFilterActivity.
 * onSaveInstanceState writes the same keys that onCreate reads back, so the camera fields survive
 * the activity being recreated while the camera app is in front.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Original;
import com.torbero.sp.entity.ShareContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ActivityTransitions;
import unnamed.FileUtils;
import unnamed.ImageCompressor;
import unnamed.LoadingDialog;
import unnamed.NavigationHelper;
import unnamed.StorageUtils;
import unnamed.ToastUtils;

public class WebPageActivity extends BaseActivity{
    /**
     * Request code for the camera intent launched by goToAddDaily; onActivityResult matches it to
     * handle the captured photo.
     */
    public static final int CAMERA_REQUEST_CODE=1;
    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;
    private LoadingDialog loadingDialog;
    private String url;
    private String title;
    private SharedPreferences prefs;
    /**
     * Seconds after which the screen finishes itself; 0 or less never schedules a close, e.g. 5
     * posts finish() after 5000 ms.
     */
    private int autoCloseSeconds;
    /**
     * When true, the header bar and its divider are hidden and goToSomeWhere finishes this screen
     * after navigating.
     */
    private boolean isFromMain;
    /**
     * Created empty by goToAddDaily type "3" just before the camera launches; onActivityResult
     * uses it only if it then exists and is non-empty.
     */
    private File cameraImageFile;
    private String activityId;
    private String cameraImageTitle;
    /**
     * Name of a global JavaScript function set by goToLogin and called with no arguments when the
     * login screen returns, whatever its result code.
     */
    private String loginCallbackName;
    /**
     * Kept different from CAMERA_REQUEST_CODE (1) so onActivityResult can tell a login return from
     * a camera return.
     */
    private final int loginRequestCode=111;
    public static final  String URL_KEY = "url";
    public static final  String IS_FROM_MAIN_KEY = "is_from_main";
    private LinearLayout topLayout;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_web_page);
        // A null bundle means a fresh launch, so values come from Intent extras; otherwise they
        // come from the keys written by onSaveInstanceState, which also carry the camera fields.
        if(savedInstanceState==null){
            url = getIntent().getStringExtra(URL_KEY);
            title = getIntent().getStringExtra("title");
            autoCloseSeconds=getIntent().getIntExtra("autoClose",0);
            isFromMain=getIntent().getBooleanExtra(IS_FROM_MAIN_KEY,false);
        }else{
            url = savedInstanceState.getString(URL_KEY);
            title= savedInstanceState.getString("title");
            autoCloseSeconds=savedInstanceState.getInt("autoClose",0);
            isFromMain = savedInstanceState.getBoolean(IS_FROM_MAIN_KEY,false);
            String cameraPath = savedInstanceState.getString("camera_file");
            // The file is saved as a path string, so it is rebuilt only when a path was saved;
            // otherwise cameraImageFile stays null and a camera result is ignored.
            if (cameraPath != null) cameraImageFile = new File(cameraPath);
            activityId = savedInstanceState.getString("camera_activity_id");
            cameraImageTitle = savedInstanceState.getString("camera_title");
        }

        // If NavigationHelper opens a native screen for this url, this activity finishes at once
        // and none of the setup below runs, leaving loadingDialog and webView null; onDestroy
        // checks for that.
        if(NavigationHelper.goToActivityByUrl(this,url)){
            finish();
        }else {

            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            titleView = (TextView) findViewById(R.id.txt_title);
            shareButton = (ImageView) findViewById(R.id.bt_share);
            topLayout = (LinearLayout)findViewById(R.id.lay_top);


            // A plain substring test on the whole url, so either site name anywhere in it, even in
            // the query, shows the share button.
            if (url.contains("chaonengbu") || url.contains("torbero")) {
                shareButton.setVisibility(View.VISIBLE);

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Asks the page for its share data by running its global getShareDataBlank
                        // function; the page can then open the share screen through goToShare.
                        new Handler().post(new Runnable() {
                            public void run() {


                                webView.loadUrl(String.format("javascript:getShareDataBlank()"));
                            }
                        });


                    }
                });
            }

            // The header is hidden when hideSysHeader=1 appears anywhere in the url, and
            // separately whenever isFromMain is set.
            if(url.contains("hideSysHeader=1")){
                findViewById(R.id.lay_top).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            if(isFromMain){

                findViewById(R.id.lay_top).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
            }

            backButton = (ImageView) findViewById(R.id.bt_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() runs 500 ms after the tap; each further tap within that time posts
                    // another finish.
                    System.gc();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);


                }
            });


            webView = (WebView) findViewById(R.id.webView);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);


            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            // Every @JavascriptInterface method of SuperApiBridge becomes callable from the page
            // as superApi.name(...); WebView calls them on a background thread, not the UI thread.
            webView.addJavascriptInterface(new SuperApiBridge(this), "superApi");

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // WebView reports 0–100 while Activity.setProgress takes 0–10000, e.g. 50
                    // becomes 5000.
                    WebPageActivity.this.setProgress(newProgress * 100);
                    // The loading dialog shown in onCreate is dismissed only when a load reaches
                    // 100.
                    if (newProgress == 100)
                        loadingDialog.dismiss();
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page's own title replaces the header text; the title extra is only kept
                    // for saved state and is never displayed.
                    titleView.setText(title);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {


                    // Only http and https links are examined here; any other scheme reaches return
                    // false and loads in this WebView.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (url.contains("chaonengbu") || url.contains("torbero"))
                            shareButton.setVisibility(View.VISIBLE);
                        else
                            shareButton.setVisibility(View.GONE);
                        // The bridge hands out the user's access key, so a page off the app's own
                        // sites opens in WebPageNoneJsActivity, as the app's other outside links do.
                        String host = "." + Uri.parse(url).getHost() + ".";
                        // Wrapping the host in dots makes each site name match only as a whole
                        // dot-separated label: with a checked label L, host m.L.com becomes
                        // .m.L.com. and matches, while myL.com becomes .myL.com. and does not; a
                        // url with no host gives .null. and is sent out too.
                        if (!host.contains(".chaonengbu.") && !host.contains(".torbero.")) {
                            Intent intent = new Intent(WebPageActivity.this, WebPageNoneJsActivity.class);
                            intent.putExtra(URL_KEY, url);
                            startActivity(intent);
                            // Returning true stops this WebView from loading the link; the return
                            // false below lets it load here, with the bridge available.
                            return true;
                        }
                    }


                    return false;
                }


                // After every finished page, appWebViewHasReady is called in the page, and the
                // share button is set again from the final url, which also covers the first
                // loadUrl that never passes through shouldOverrideUrlLoading.
                public void onPageFinished(final WebView view, String url) {
                    super.onPageFinished(view, url);

                    webView.loadUrl(String.format("javascript:appWebViewHasReady()"));


                    if (url.contains("chaonengbu") || url.contains("torbero"))
                        shareButton.setVisibility(View.VISIBLE);
                    else
                        shareButton.setVisibility(View.GONE);

                }


            });

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // Downloads are not fetched here; the url is handed to whichever app handles
                    // ACTION_VIEW for it, in a new task.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }


            });

            webView.loadUrl(url);
            // Backing store for the bridge's saveObj, readObj and removeObj, kept in a private
            // preferences file of its own.
            prefs = getSharedPreferences("h5_values", MODE_PRIVATE);

            if (autoCloseSeconds > 0) {


                // The long literal keeps the multiplication in long arithmetic, e.g. 5 seconds
                // gives 5000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, autoCloseSeconds * 1000L);

            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both may be null when onCreate finished early after NavigationHelper handled the url.
        if (loadingDialog != null) loadingDialog.dismiss();
        if(webView!=null){
            webView.destroy();
            webView.destroyDrawingCache();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==loginRequestCode){
            // Builds a javascript: url from the stored name, e.g. a name of onLogin runs
            // javascript:onLogin() in the page.
            webView.loadUrl(String.format("javascript:"+loginCallbackName+"()"));
        }else if(requestCode==CAMERA_REQUEST_CODE && cameraImageFile!=null && cameraImageFile.exists() && cameraImageFile.length()>0){


            // The file was created empty before the camera launched, so the length check above is
            // what shows the camera wrote a photo into it through EXTRA_OUTPUT.
            String path=Uri.fromFile(cameraImageFile).getPath();
            if(path!=null) {
                // The gallery is updated with the new photo before it is opened for editing.
                ImageCompressor.updateGallery(WebPageActivity.this, path);
                openAlbumDetail(path);
            }
        }
    }

    /**
     * Opens the single captured photo as a one-item list at position 0, passing the activity id
     * and title that goToAddDaily stored before launching the camera.
     */
    private void openAlbumDetail(String path){
        ArrayList<String> local_image_list = new ArrayList<String>();
        local_image_list.add(path);
        Intent intent = new Intent();
        intent.setClass(WebPageActivity.this, AlbumDetailFilterActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("title",cameraImageTitle);
        intent.putExtra("position",0);
        intent.putExtra("is_from_camera",true);
        intent.putExtra("image_ids", local_image_list);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL_KEY, url);
        outState.putString("title", title);
        outState.putInt("autoClose",autoCloseSeconds);
        outState.putBoolean(IS_FROM_MAIN_KEY,isFromMain);
        // Omitted when no capture is pending, in which case onCreate leaves cameraImageFile null.
        if (cameraImageFile != null) outState.putString("camera_file", cameraImageFile.getPath());
        outState.putString("camera_activity_id", activityId);
        outState.putString("camera_title", cameraImageTitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * A non-static inner class, so its methods can use this activity's fields, startActivity and
     * finish directly; the activity field holds the same instance passed in onCreate.
     */
    public class SuperApiBridge {

        Activity activity;

        SuperApiBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface

        public String getUserInfo() {

            // An empty string stands for no signed-in user, so the page never receives null.
            return SuperPowerApplication.currentUser == null ? ""
                    : SuperPowerApplication.currentUser.getuId();
        }

        @JavascriptInterface

        public void goToScanPic(String pics, int position) {

            // Pictures arrive as one string separated by semicolons, e.g. "a.jpg;b.jpg" gives two
            // entries and position 1 opens the second; an empty string still yields one entry with
            // an empty picture.
            String[] array_pics = pics.split(";");
            ArrayList<Original> originals = new ArrayList<Original>();
            for (String str : array_pics) {
                Original original = new Original();
                original.setShow_pic(str);

                originals.add(original);
            }
            Intent intent = new Intent();
            intent.setClass(activity, ContentDetailPic2.class);
            intent.putParcelableArrayListExtra("originals", originals);

            intent.putExtra("position", position);
            activity.startActivity(intent);
        }

        @JavascriptInterface

        public String getUserAccessKey() {

            return SuperPowerApplication.currentUser == null ? ""
                    : SuperPowerApplication.currentUser.getAccesskey();
        }

        @JavascriptInterface

        public void goToSomeWhere(String type, String id) {

            Intent intent = new Intent();
            // Types are matched as strings; "13" and "14" both open ContentOrJournalDetailActivity
            // with type 1, "8" opens it with type 2, and any other value opens nothing.
            if (type.equals("3")) {

                intent.setClass(activity, NewGroupPageActivity.class);
                intent.putExtra("group_id", id);
                activity.startActivity(intent);
            } else if (type.equals("4")) {

                intent.setClass(activity,
                        MagazineBrowseActivity.class);
                intent.putExtra("id", id);
                activity.startActivity(intent);
            } else if (type.equals("8")) {

                intent.setClass(activity, ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", id);
                activity.startActivity(intent);
            } else if (type.equals("12")) {
                CurrentUser currentUser = new CurrentUser();
                currentUser.setuId(id);
                // For type "12" no class is set on the intent; ActivityTransitions receives
                // PersonalActivity separately.
                intent.putExtra("user_flag", currentUser);

                ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, null);
            } else if (type.equals("13")) {


                intent.setClass(activity,
                        ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", id);
                activity.startActivity(intent);
            } else if (type.equals("14")) {
                intent.setClass(activity,
                        ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", id);
                activity.startActivity(intent);
            } else if (type.equals("20")) {

                intent.setClass(activity,
                        SubjectDetialActivity.class);

                intent.putExtra("id", id);
                activity.startActivity(intent);
            }
            // Runs after every type, including unmatched ones, so a screen from the main page
            // closes even when nothing was opened.
            if(isFromMain){
               finish();
            }

        }

        @JavascriptInterface

        public void closeSelf() {

            finish();

        }



        @JavascriptInterface

        public boolean goToSomeWhereV2(String type) {

            // Returns false for any type other than "10" and "11", letting the page know the app
            // opened nothing.
            boolean result = true;
            Intent intent = new Intent();
            if (type.equals("10")) {
                intent.setClass(activity, CreateGroupActiviry.class);
                activity.startActivity(intent);
            } else if (type.equals("11")) {
                // Unlike goToLogin, this login is started without a result, so no JavaScript
                // callback follows it.
                intent.setClass(activity, SuperPowerLogin.class);
                activity.startActivity(intent);
            } else
                result = false;

            return result;

        }


        @JavascriptInterface

        public void goCreateJournal(String title, String activityId) {

            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("activityId", activityId);
            intent.putExtra("magazine_create", true);
            intent.setClass(activity, CreateClubMagazineActivity.class);
            activity.startActivity(intent);
        }


        @JavascriptInterface

        public void goToAddDaily(String type, String activityId, String title) {


            Intent intent = new Intent();
            // Types "0" to "4" each open one way of adding content; any other type does nothing.
            if (type.equals("0")) {

                intent.setClass(activity, PosterListActivity.class);
                intent.putExtra("activityId", activityId);

                activity.startActivity(intent);
            } else if (type.equals("1")) {
                intent.putExtra("title", title);
                intent.setClass(activity, UploadMaterialTxtActivity2.class);
                intent.putExtra("activityId", activityId);
                activity.startActivity(intent);
            } else if (type.equals("2")) {

                intent.setClass(activity, UploadMaterialPicActivity2.class);
                intent.putExtra("title", title);
                intent.putExtra("activityId", activityId);
                intent.putExtra("frome_add_pic", true);
                activity.startActivity(intent);
            } else if (type.equals("3")) {
                if (StorageUtils.hasSDCard()) {//如果有sd卡
                    String dir_temp = FileUtils.getDefaultLocalDir("/superpower/mycapture/");
                    // The capture file is named after the current time in milliseconds, so each
                    // capture normally gets a new name.
                    String dir = dir_temp + String.valueOf(System.currentTimeMillis()) + ".jpg";

                    cameraImageFile = new File(dir.trim());
                    // If a file of that name already exists, the camera is not launched at all.
                    if(!cameraImageFile.exists()) {
                        try {
                            // The file must exist before the camera writes to it, and it starts
                            // empty, which is why onActivityResult checks its length.
                            cameraImageFile.createNewFile();

                            Uri uri_camera = Uri.fromFile(cameraImageFile);
                            Intent camera_intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_camera);
                            startActivityForResult(camera_intent, CAMERA_REQUEST_CODE);
                            // The outer-class prefix is needed because the parameter shadows the
                            // field; both values are read later by openAlbumDetail.
                            WebPageActivity.this.activityId=activityId;
                            cameraImageTitle=title;


                        } catch (IOException e) {
                            // On failure to create the file, nothing is launched and the fields
                            // keep their earlier values.
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.showShortToast(activity,"未检测到SD卡！");
                }
            } else if (type.equals("4")) {

                intent.putExtra("activityId",activityId);
                intent.putExtra("title",title);
                intent.setClass(activity, SelectMaterialLinkTypeActivity.class);
                // Type "4" starts the screen through the outer activity rather than the activity
                // field; both refer to the same instance.
                startActivity(intent);
            }

        }

        @JavascriptInterface

        public void goToChat(String userId, String userName) {

            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("userName", userName);
            intent.putExtra("userId", userId);
            startActivity(intent);

        }


        @JavascriptInterface

        public void goToLogin(String after) {
            // Stored until the login screen returns, when onActivityResult calls the function of
            // this name.
            loginCallbackName=after;
            Intent intent = new Intent();
            intent.setClass(activity, SuperPowerLogin.class);
            activity.startActivityForResult(intent, loginRequestCode);


        }

        @JavascriptInterface

        public void goToShare(String url, String title, String desc,
                              String pics, int type) {

            Intent intent = new Intent();
            intent.setClass(activity, ShareActivity.class);
            ShareContent shareContent = new ShareContent();
            shareContent.setTitle(title);
            shareContent.setType(2);
            shareContent.setSummary(desc);
            shareContent.setImg_url(pics);
            shareContent.setRedirect_url(url);
            // The shared url doubles as the content id, while the content type is fixed at 2.
            shareContent.setId(url);
            intent.putExtra("share", shareContent);
            activity.startActivity(intent);

            // Passing 0 for both animations opens the share screen without a transition.
            overridePendingTransition(0, 0);
        }


        @JavascriptInterface

        public void saveObj(String obj, String id) {

            // Stores obj under the key id; commit writes synchronously before the method returns.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(id, obj);
            editor.commit();
        }

        @JavascriptInterface

        public String readObj(String obj) {

            // A key never saved, or removed, reads back as an empty string.
            return prefs.getString(obj, "");
        }

        @JavascriptInterface

        public void removeObj(String obj) {

            // Removing a missing key leaves the file unchanged.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(obj);
            editor.commit();

        }


        /**
         * webview关闭
         */
        @JavascriptInterface

        public void jsCloseWebView() {


            // Ends the same activity as closeSelf, through the stored reference.
            activity.finish();

        }


    }
}
