/*
 * Runs the splash screen that shows a server-supplied launch ad and then opens MainActivity.
 * onCreate records first-run flags, wires the ad and skip handlers, and starts four jobs: a login
 * check, the ad load, a once-a-day word-list download and loading a hot-fix patch. The shared
 * Timer decides when MainActivity opens, and scheduleMainActivity is the only place that creates
 * it. onResume arms it for the 5000 ms maximum. LoadWelcomeTask either shortens it or shows the ad
 * image, and tapping an ad cancels it so the launched screen stays in front.
 */
package com.torbero.superpower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Ad;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ApiUrls;
import unnamed.BitmapUtils;
import unnamed.ClickAdLogTask;
import unnamed.EmptyApiCallback;
import unnamed.FileUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class StartActivity extends BaseNormalActivity {

	private ImageView welcomeImage;

	private View skipButton;

	/**
	 * Set by LoadWelcomeTask from the cached file or a download; showWelcome checks this field,
	 * not the task's result argument.
	 */
	private Bitmap welcomeBitmap = null;

	private Context appContext;

	private boolean adClicked = false;

	/**
	 * The single pending jump to MainActivity; each path that replaces or drops it cancels and
	 * purges it first, so at most one launch is pending.
	 */
	private Timer timer;

	//闪屏最短时间
	private int splashDelay = 2000;
	//闪屏最长时间
	private int splashTimeout = 5000;

	/**
	 * Filled on the background thread by LoadWelcomeTask and read by the click handler and
	 * showWelcome; it stays null if no ad JSON was obtained.
	 */
	private Ad ad;

	private SharedPreferences firstPreferences;

	private int screenWidth, screenHeight;
	/**
	 * Width times height, passed as a size limit when the cached ad image is decoded.
	 */
	private int screenPixels;
	private boolean firstResume = true;//标记是否是第一次onResume(单纯布尔值)

	private boolean isSkipped;

	/**
	 * Static, so the patch path is computed once per process; the file name is the app version
	 * name plus ".apatch", so each version keeps its own patch file.
	 */
	public static String patchDirectory = FileUtils.getDefaultLocalDir("/superpower/hotfix/");
	public static File patchFile = new File(patchDirectory + SuperPowerApplication.versionName + ".apatch");

	public static SharedPreferences settingPreferences;//本地设置文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);

		// Only on the first launch, when "is_init" is still absent, the three flags are written,
		// so later launches leave "is_new_user" and "show_rec_attention" as other code set them.
		firstPreferences = getSharedPreferences("preferences_is_first", Context.MODE_PRIVATE);
		boolean is_init = firstPreferences.getBoolean("is_init", false);
		appContext = this;
		if (!is_init) {
			//初始化 (第一次)
			firstPreferences.edit().putBoolean("is_init", true).commit();
			firstPreferences.edit().putBoolean("is_new_user", true).commit();
			firstPreferences.edit().putBoolean("show_rec_attention", true).commit();
		}

		welcomeImage = (ImageView) findViewById(R.id.img_welcome);

		firstPreferences = getSharedPreferences("preferences_is_first", Context.MODE_PRIVATE);

		skipButton = findViewById(R.id.bt_skip);

		screenWidth = ScreenUtils.getScreenWidth(StartActivity.this);
		screenHeight = ScreenUtils.getScreenHeight(StartActivity.this);
		screenPixels = screenWidth*screenHeight;

		// The ad type decides the click action. Types 2 to 8 log the click, open a target screen
		// and cancel the timer so MainActivity is not opened behind it. Each branch then removes
		// the listener so a second tap does nothing.
		welcomeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adClicked = true;
				if (ad != null && !"".equals(ad.getId())) {
					// Type "1" is not clickable: the tap only detaches the listener and the timer
					// keeps running.
					if ("1".equals(ad.getType())) {
						welcomeImage.setOnClickListener(null);
					} else if ("2".equals(ad.getType())) {

						// Type "2" opens the ad id as a URL in the in-app web page with the ad
						// name as title.
						new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();

						Intent intent = new Intent();
						intent.setClass(StartActivity.this, WebPageActivity.class);
						intent.putExtra("title", ad.getName());
						intent.putExtra("url", ad.getId());
						startActivity(intent);
						// Stopping the timer here keeps the splash alive. When the user comes
						// back, onResume schedules MainActivity after 500 ms.
						if (timer != null) {
							try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						welcomeImage.setOnClickListener(null);
					} else if ("3".equals(ad.getType())) {

						new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();

						Intent intent = new Intent();
						intent.putExtra("group_id",ad.getId());
						intent.putExtra("title", ad.getName());

						intent.setClass(StartActivity.this,NewGroupPageActivity.class);
						startActivity(intent);

						if (timer != null) {
							try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						welcomeImage.setOnClickListener(null);
					} else if ( "4".equals(ad.getType())) {
						// Type "4" opens a magazine by id and also records a click event in the
						// statistics service.
						new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();
						Intent intent = new Intent();
						intent.putExtra("id",ad.getId());
						intent.putExtra("title",ad.getName());
						intent.setClass(StartActivity.this, MagazineBrowseActivity.class);
						startActivity(intent);
						StatService.onEvent(StartActivity.this, "count_of_magazine_click", "eventLabel", 1);
						if (timer != null) {
							try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						welcomeImage.setOnClickListener(null);
					}else if ( "5".equals(ad.getType())) {
						// Type "5" hands the ad id to the system as a URI. The whole branch is
						// guarded, so an unparsable URI or a missing handler is caught and the
						// timer is left running.
						try {
							new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();
							Uri uri = Uri.parse(ad.getId());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							if (timer != null) {
								try {
									timer.cancel();
									timer.purge();
									timer = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							welcomeImage.setOnClickListener(null);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					else if ( "6".equals(ad.getType())) {
						new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();

						Intent intent = new Intent();
						// Type "6" opens the same extras as type 2 in the web page class without
						// scripting.
						intent.setClass(StartActivity.this, WebPageNoneJsActivity.class);
						intent.putExtra("title", ad.getName());
						intent.putExtra("url", ad.getId());
						startActivity(intent);
						if (timer != null) {
							try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						welcomeImage.setOnClickListener(null);
					}else if ( "7".equals(ad.getType())) {
						// Type "7" opens the content detail screen with type 1 and the ad id.
						new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();

						Intent intent = new Intent();
						if (ad.getAndroid_type().equals("11")) {
							intent.setClass(StartActivity.this, ContentOrJournalDetailActivity.class);
						}else {
							intent.setClass(StartActivity.this,ContentOrJournalDetailActivity.class);
						}
						intent.putExtra("type",1);
						intent.putExtra("id", ad.getId());
						startActivity(intent);
						if (timer != null) {
							try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						welcomeImage.setOnClickListener(null);
					}else if ( "8".equals(ad.getType())) {
						new ClickAdLogTask(StartActivity.this, ad.getAd_id()).execute();

						Intent intent = new Intent();
						// Type "8" opens the subject detail screen for the ad id.
						intent.setClass(StartActivity.this, SubjectDetialActivity.class);
						intent.putExtra("id",ad.getId());
						startActivity(intent);
						if (timer != null) {
							try {
								timer.cancel();
								timer.purge();
								timer = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						welcomeImage.setOnClickListener(null);
					}
				}

			}
		});
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero delay: the timer thread opens MainActivity at once.
				scheduleMainActivity(0);
			}
		});


		// A toast warns only when a connection exists and it is not Wi-Fi.
		if (NetworkUtils.dataConnected(this) && !NetworkUtils.isWifi(this)) {
			ToastUtils.makeText(this, "主淫，您现在正在使用移动网络，注意流量哦(∩_∩)", 0).show();
		}

		checkLoginStatus();
		// The ad load runs on a background thread and may call scheduleMainActivity from there,
		// which is why that method is synchronized.
		new LoadWelcomeTask().execute();

		updateBadWords();

		loadPatch();
	}

	/**
	 * 延迟指定时间后跳转到主页面
	 */
	private synchronized void scheduleMainActivity(long length) {
		// Synchronized because it is called from the UI thread and from LoadWelcomeTask's worker
		// thread. Each call replaces any earlier schedule, so the last caller sets the delay.
		if (timer != null) {
			try {
				timer.cancel();
				timer.purge();
				timer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				int oldVersionCode = firstPreferences.getInt("version_code", 0);
				Intent intent_main = new   Intent();
				intent_main.setClass(StartActivity.this, MainActivity.class);
				firstPreferences.edit().putInt("version_code", SuperPowerApplication.versionCode).commit();

				startActivity(intent_main);
				finish();
			}
		}, length);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume arms the 5000 ms upper limit. A later resume means the user came back
		// from an ad target, so MainActivity follows after 500 ms.
		if (firstResume) {

			scheduleMainActivity(splashTimeout);

			firstResume = false;
		} else {
			scheduleMainActivity(500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the timer could still start MainActivity after the splash is destroyed;
		// network requests tied to this activity are cancelled as well.
		if (timer != null) {
			try {
				timer.cancel();
				timer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NetworkHelper.cancel(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When already logged in, groups and conversations are loaded on a separate thread so the
		// splash is not blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					// 加载群组
					EMGroupManager.getInstance().loadAllGroups();

					// 加载聊天会话
					EMChatManager.getInstance().loadAllConversations();
				}
			}
		}).start();
	}

	class LoadWelcomeTask extends AsyncTask<Integer, Object, Bitmap> {

		private long startTime;

		/**
		 * Gets the ad JSON from the network with a 5000 ms timeout and caches it, or falls back to
		 * the cached welcome.json. It then parses the JSON into ad, with "" for missing keys, and
		 * resolves the image. Returns null on JSON or IO errors, or when no JSON is available.
		 */
		@Override
		protected Bitmap doInBackground(Integer... params) {

			startTime = System.currentTimeMillis();
			String dir_offline = FileUtils.getDefaultLocalDir("/superpower/offlineData/");
			File file_local = null;
			if (dir_offline != null) {
				file_local = new File(dir_offline+"welcome.json");
			}
			String str_json = null;

			try {
				if (NetworkUtils.dataConnected(StartActivity.this)) {

					String urlPath = ApiUrls.adUrl + "&a=getAd&adplace_id=22&ad_type=8" ;
					if(SuperPowerApplication.currentUser != null){
						// The user id is added only when someone is logged in.
						urlPath += "&Luid=" + SuperPowerApplication.currentUser.getuId(); 
					}
					String urlStr = urlPath + UrlUtils.getSensorData(appContext);
					
					str_json = NetworkUtils.getHttpString(urlStr, null, 5000);

					if (str_json != null && file_local != null ) {
						//启动时获取广告json
						FileUtils.saveStringToLocal(str_json, file_local);
					}
				}

				if (str_json == null && file_local != null && file_local.exists()) {
					//没有获取到广告json时读取本地缓存
					str_json = FileUtils.getLocalString(file_local);
				}

				if (str_json == null) return null;

				JSONObject json = new JSONObject(str_json);

				if (json != null) {
					ad = new Ad();
					ad.setAd_id(json.has("ad_id") ? json.getString("ad_id") : "");
					ad.setName(json.has("name") ? json.getString("name") : "");
					ad.setDesc(json.has("desc") ? json.getString("desc") : "");
					ad.setType(json.has("type") ? json.getString("type") : "");
					ad.setId(json.has("id") ? json.getString("id") : "");
					ad.setImg(json.has("pic") ? json.getString("pic") : "");
					ad.setAndroid_type(json.has("android_type") ? json.optString("android_type") : "");
				}

				// Type "-1" means no ad. The 2000 ms minimum is counted from the task's start. For
				// example, 300 ms spent fetching gives a 1700 ms delay, and more than 2000 ms
				// spent gives 0.
				if("-1".equals(ad.getType())){//没有广告，直接显示首页
					long time_finish = System.currentTimeMillis();
					long during = time_finish - startTime;
					long length = splashDelay - during;
					if(length < 0) length = 0;
					scheduleMainActivity(length);
					return null;
				}
				// Images are cached in the temp directory under the MD5 of their URL, so a changed
				// image URL leads to a new download.
				String str_md5 = UrlUtils.getMD5Str(ad.getImg()) ;

				String dir_temp = FileUtils.getDefaultLocalDir("/superpower/temp/");

				File local_img = new File(dir_temp+str_md5);
				if (dir_temp != null && local_img.exists()) {

					welcomeBitmap = BitmapUtils.getBitmapFromSDCard(local_img.getAbsolutePath(),screenPixels);
				}

				// The download uses a 10000 ms timeout. It happens only if no cached image was
				// decoded, and the result is saved as JPEG for the next launch.
				if (welcomeBitmap == null && NetworkUtils.dataConnected(StartActivity.this)) {
					welcomeBitmap = NetworkUtils.getHttpBitmapWelcomeBg(ad.getImg(), null , 10000);
					if (welcomeBitmap != null) {
						FileUtils.saveBitmapToLocal(welcomeBitmap, local_img,Bitmap.CompressFormat.JPEG);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return welcomeBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showWelcome(result);
		}

		/**
		 * With an image, the ad and skip button are shown and the 5000 ms timer from onResume
		 * still applies. Without one, MainActivity follows after 2000 ms. The exception is the
		 * "-1" case, which was already scheduled in the background.
		 */
		protected void showWelcome(Bitmap bitmap) {
			if (welcomeBitmap != null) {
				welcomeImage.setImageBitmap(welcomeBitmap);
				skipButton.setVisibility(View.VISIBLE);
			}else if (ad == null || !"-1".equals(ad.getType())){
				scheduleMainActivity(splashDelay);
			}

		}

	}

	/**
	 * Runs only when connected and a user is cached. The query string is signed and the signature
	 * appended. If the server answers flag 1 with "login_out" true, the local session is logged
	 * out.
	 */
	private void checkLoginStatus(){
		StringBuilder sb = new StringBuilder();
		sb.append(ApiUrls.loginCheckUrl + UrlUtils.getSensorData(appContext));
		String sign = "";
		if(NetworkUtils.dataConnected(this) && SuperPowerApplication.currentUser != null){
			sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
			try {
				sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=" + sign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
				@Override
				public void onSuccessed(int flag, String msg, JSONObject result) {
					if(1 == flag){
						if(result.optBoolean("login_out")){
							SuperPowerApplication.getInstance().logout(null);
						}
					}

				}

				@Override
				public void onFinished() {
					dissMissDialog();
				}
			});
		}
	}

	/**
	 * Downloads the bad-word list at most once per formatted date. The date is stored only after
	 * the file is saved, so a failed download or write is retried on the next launch that day.
	 */
	private void updateBadWords(){
		final SharedPreferences share_prefenrence_words = getSharedPreferences("config_last_day",Context.MODE_PRIVATE);

		String last_day = share_prefenrence_words.getString("last_day_bad_words", "");
		final String today = UrlUtils.getDateFormat(new Date());

		if(!today.equals(last_day)){

			if(!NetworkUtils.dataConnected(this)){
				ToastUtils.makeText(this, getResources().getString(R.string.no_network), 0).show();
			}else{

				NetworkHelper.get(this, ApiConfig.API_BASE + "?m=New&a=badwords" + UrlUtils.getSensorData(appContext), new EmptyApiCallback() {
					@Override
					public void onSuccessed(int flag, String msg, JSONObject result) {
						if(1 == flag ){
							String dir_offline = FileUtils.getDefaultLocalDir("/superpower/badwords/");
							File file_local = new File(dir_offline + "superpower_bad_words.json");

							boolean is_save = FileUtils.saveStringToLocal(result.toString(), file_local);

							if(is_save){
								SharedPreferences.Editor editor = share_prefenrence_words.edit();
								editor.putString("last_day_bad_words", today);
								editor.commit();
							}

						}

					}


					@Override
					public void onFinished() {
						dissMissDialog();
					}
				});
			}
		}
	}

	/**
	 * 加载热修复包
	 */
	public  void loadPatch() {
		// Offline, any patch file already saved for this version is loaded. Online, the server's
		// patch_time is compared with the stored one, 0 when never stored. A larger value replaces
		// the patch; otherwise the local file is loaded.
		settingPreferences = appContext.getSharedPreferences("preferences_setting", Context.MODE_PRIVATE);
		if(!NetworkUtils.dataConnected(appContext)) {//网络异常
			//没网络，就加载之前下载的补丁包
			if (patchFile.exists()) {
				try {
					SuperPowerApplication.patchManager.addPatch(patchDirectory + SuperPowerApplication.versionName + ".apatch");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			//检查补丁包，有新补丁时下载并保存到本地
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.patchCheckUrl);
			if (SuperPowerApplication.currentUser!=null){
				sb.append("&Luid="+SuperPowerApplication.currentUser.getuId());
			}
			sb.append(UrlUtils.getSensorData(appContext));
			String sign = "";
			try {
				// The signature is computed over the whole query built so far and then appended as
				// "sign".
				sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=" + sign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			NetworkHelper.get(appContext, sb.toString(), new EmptyApiCallback() {
				@Override
				public void onSuccessed(int flag, String msg, JSONObject result) {
					if(result.optInt("flag") == 1){
						long patch_time = settingPreferences.getLong("patch_time", 0);

						if(result.optLong("patch_time") > patch_time){
							//有新补丁包,下载补丁包
							SuperPowerApplication.patchManager.removeAllPatch();
							// Existing patches are removed and the old file deleted before the
							// download, so a failed download leaves no patch loaded until a later
							// check succeeds.
							if (patchFile.exists()) {
								FileUtils.deleteFile(patchFile);
							}
							// The download runs on its own thread. patch_time is saved only if the
							// file now exists, so a failed download is tried again on the next
							// check.
							new Thread(new Runnable() {
								@Override
								public void run() {

									FileUtils.savePatchToLocal(result.optString("patch_url"), patchFile);
									if (patchFile.exists()) {
										SharedPreferences.Editor editor = settingPreferences.edit();
										editor.putLong("patch_time", result.optLong("patch_time"));
										editor.putInt("current_patch_version", SuperPowerApplication.versionCode);
										editor.commit();

										// The new patch is added on the UI thread after the time
										// and version code are stored.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													SuperPowerApplication.patchManager.addPatch(patchDirectory + SuperPowerApplication.versionName + ".apatch");
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										});

									}
								}
							}).start();
						}else{
							//没有新补丁，加载本地补丁包
							if (patchFile.exists()) {
								try {
									SuperPowerApplication.patchManager.addPatch(patchDirectory + SuperPowerApplication.versionName + ".apatch");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					}

				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onFailed(Object object) {
				}
			});
		}
	}



}
