/*
 * Shows a web page in a WebView, with JavaScript, zoom controls and form saving turned on, taking
 * the address from the launching intent's "url" extra. IntentWebViewClient intercepts link
 * navigation and hands intent-style links to other apps. FullscreenChromeClient swaps the WebView
 * for a container that holds a full-screen view requested by the page, such as a video. Both share
 * the activity fields customView and customViewCallback: a non-null customView means full-screen
 * mode is active. The back key and onStop both leave that mode before doing anything else.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 装载网页的播放器
 *
 */
@SuppressLint("Override")
public class WebPagePlayer extends Activity {
	private WebView webView;
	private FullscreenChromeClient chromeClient;
	private IntentWebViewClient webViewClient;
	/** 视频播放全屏的容器 */
	private FrameLayout customViewContainer;

	/**
	 * Callback handed over with the full-screen view; onHideCustomView notifies it once that view
	 * has been removed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Set only while a full-screen view is shown; inCustomView reads it to tell the two display
	 * modes apart.
	 */
	private View customView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webpage_player);

		customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
		webView = (WebView) findViewById(R.id.webView);

		webViewClient = new IntentWebViewClient();
		webView.setWebViewClient(webViewClient);
		chromeClient = new FullscreenChromeClient();
		webView.setWebChromeClient(chromeClient);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(true);
		// The caller must supply the page address as the "url" string extra.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public boolean inCustomView() {
		return (customView != null);
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the activity lifecycle to the WebView so the page pauses and resumes along with
		// the screen.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving full-screen on stop puts the WebView back and notifies the callback before the
		// activity is hidden.
		if (inCustomView()) {
			hideCustomView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blRet = false;
		// 判断是否按下的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first exits full-screen, then steps back in the WebView history, and only when
			// neither applies finishes the activity; in that last case blRet stays false, so the
			// key also reaches the superclass.
			if (inCustomView()) {
				hideCustomView();
				blRet = true;
			} else if ((customView == null) && webView.canGoBack()) {
				webView.goBack();
				blRet = true;
			} else {
				finish();
			}
		}
		if (!blRet) {
			blRet = super.onKeyDown(keyCode, event);
		}

		return blRet;
	}

	class IntentWebViewClient extends WebViewClient {
		public static final String INTENT_PREFIX = "intent:";
		public static final String INTENT_END_MARKER = "#Intent;";
		public static final String END_MARKER = ";end;";
		public static final String MARKET_PREFIX = "market://details?id=";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			boolean blRet = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (url.startsWith(INTENT_PREFIX)) {
					int customUrlStartIndex = INTENT_PREFIX.length();
					int customUrlEndIndex = url.indexOf(INTENT_END_MARKER);
					// Without the "#Intent;" marker the URL is not overridden, and the WebView
					// loads it itself.
					if (customUrlEndIndex >= 0) {
						String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// NEW_TASK is set because the intent is started from the base context
						// rather than from the activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							intent.setData(Uri.parse(customUrl));
							getBaseContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							int packageStartIndex = customUrlEndIndex + INTENT_END_MARKER.length();
							int packageEndIndex = url.indexOf(END_MARKER);
							if (packageEndIndex < 0) {
								// With no ";end;" marker, the package text runs to the end of the
								// URL.
								packageEndIndex = url.length();
							}
							String packageName = url.substring(packageStartIndex, packageEndIndex);
							intent.setData(Uri.parse(MARKET_PREFIX + packageName));
							try {
								getBaseContext().startActivity(intent);
							} catch (ActivityNotFoundException e2) {
								// 没有可处理的应用
							}
						}

						// The URL counts as handled even if neither launch succeeded, so the
						// WebView never loads the intent: URL itself.
						blRet = true;
					}
				}
			} else {
				// Below KitKat, URLs with these three prefixes go whole into a VIEW intent started
				// by the activity, http(s) links load in this same WebView, and anything else gets
				// the default handling.
				if (url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 没有可处理的应用
					}
					blRet = true;
				} else if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
					blRet = true;
				} else {
					blRet = super.shouldOverrideUrlLoading(view, url);
				}
			}

			return blRet;
		}

	}

	/**
	 * Handles full-screen views requested by page content, and the view shown while a video is
	 * loading.
	 */
	class FullscreenChromeClient extends WebChromeClient {
		private View loadingView;

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The orientation hint is ignored, so both overloads share one path.
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one full-screen view at a time: a second request is declined at once through
			// its own callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			customView = view;
			webView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			customViewCallback = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				// Inflated once and reused for every later request.
				loadingView = LayoutInflater.from(WebPagePlayer.this).inflate(R.layout.video_progress, null);
			}
			return loadingView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (customView != null) {
				webView.setVisibility(View.VISIBLE);
				customViewContainer.setVisibility(View.GONE);
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customViewCallback.onCustomViewHidden();
				// The page is reloaded after leaving full-screen. customView is cleared after the
				// callback, so a repeated call does nothing beyond the superclass call.
				webView.reload();
				customView = null;
			}
		}
	}
}
