/*
 * Shows a web page in a WebView that has no app bridge, and is opened by WebPageActivity for links
 * outside the app's own sites. onCreate takes the url and title from the Intent or from saved
 * state under WebPageActivity's keys, shows the passed title in the header and loads the page with
 * JavaScript and DOM storage on. Every link the page follows loads inside this WebView, and the
 * page's own title never replaces the header text. onPause and onResume are forwarded to the
 * WebView, and onDestroy looks up a process by name and kills it.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

import java.util.List;

import unnamed.LoadingDialog;

public class WebPageNoneJsActivity extends BaseActivity{

    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private LoadingDialog loadingDialog;
    private String url;
    private String title;



    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_web_page_none_js);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        titleView = (TextView) findViewById(R.id.txt_title);

        // Uses the same keys as WebPageActivity, so an Intent built there can be read here
        // unchanged.
        if(savedInstanceState==null){
            url = getIntent().getStringExtra(WebPageActivity.URL_KEY);
            title = getIntent().getStringExtra("title");
        }else{
            url = savedInstanceState.getString(WebPageActivity.URL_KEY);
            title= savedInstanceState.getString("title");
        }

        // onReceivedTitle below does nothing, so this passed title stays in the header for the
        // whole session.
        titleView.setText(title);
        backButton = (ImageView)findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                // finish() is delayed by 500 ms after the tap, as in WebPageActivity.
                Handler handler=new Handler();
                Runnable runnable =new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }

                };

                handler.postDelayed(runnable, 500);



            }
        });


        webView = ( WebView ) findViewById(R.id.webView);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PlainWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Scales WebView's 0–100 progress to setProgress's 0–10000 range, e.g. 30 becomes
                // 3000.
                WebPageNoneJsActivity.this.setProgress(newProgress * 100);
                if(newProgress==100)
                    loadingDialog.dismiss();
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        // On press and release the WebView takes focus if it lacks it; returning false leaves the
        // touch event for the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:

                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.loadUrl(url);
        webView.requestFocus();

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        webView.destroy();

        // end the separate process this page runs in
        int pid = findProcessPid("com.torbero.superpower:" + "superwebpage");
        android.os.Process.killProcess(pid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the WebView stop extra work such as animations while the activity is hidden.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(WebPageActivity.URL_KEY, url);
        outState.putString("title", title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode== KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }


    /**
     * Returning false for every url keeps all navigation, to any site, inside this WebView.
     */
    class PlainWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }




    }


    /**
     * Scans the running app processes and returns the pid of the first one whose name matches; 0
     * means no match. An exception on one entry, such as a null name, is swallowed and the scan
     * moves on.
     */
    private int findProcessPid(String processName) {
        int processPid = 0;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
            try {
                if (procInfo.processName.equals(processName)) {
                    processPid = procInfo.pid;
                    break;
                }
            } catch (Exception localException) {
            }
        }
        return processPid;
    }
}
