/*
 * Builds a settings screen whose rows depend on the signed-in user: password setting for users
 * with a mobile number, logout for any user, and for group members a sound toggle, a group-message
 * block toggle and quit or disband. Taps on the screen's rows go through item_click, which
 * dispatches by view id. Cache clearing and logout are confirmed through PromptDialogActivity, and
 * onActivityResult runs them only when result code 112 comes back for the matching request code.
 * Worker threads measure the cache, look up the chat group and clear files, and hand results to
 * the UI thread through runOnUiThread or messageHandler. Quit and disband send a signed GET
 * request; on flag "1" they clear the user's group and finish.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.UrlUtils;
import unnamed.NetworkUtils;
import unnamed.StorageUtils;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.ViewTag;
import unnamed.ActivityLauncher;

public class SettingActivity extends BaseActivity{

	/**
	 * Sent with the clear-cache prompt; onActivityResult matches it together with result 112
	 * before starting ClearCacheTask.
	 */
	private int clearCacheRequestCode = 100;	//清除缓存请求码

	private TextView titleText,logoutGroupText,cacheSizeText;
	private LoadingDialog loadingDialog;

	/**
	 * The file "preferences_setting_msg" holds msg_sound, read with default true, and msg_receive,
	 * read with default false.
	 */
	private SharedPreferences preferences; // 获取存储的是否声音
	private SharedPreferences.Editor preferencesEditor;

	private ImageView messageSoundImage,privateMessageImage;
	/**
	 * Set true when the measured cache is under 1024 bytes or after ClearCacheTask finishes; while
	 * true, tapping clear-cache only shows a toast. Nothing in this class sets it back to false.
	 */
	private boolean cacheCleared = false;
	/**
	 * Filled on a worker thread in onCreate; loadGroupBlockState reads its blocked flag, so it
	 * runs only after this is non-null.
	 */
	private EMGroup chatGroup;
	private LinearLayout msgSoundLayout;//开启声音整条
	private LinearLayout groupMsgLayout;//接收掌门消息整条
	private Button passwordSettingButton,logoutButton;   //密码设置，注销按钮
	/**
	 * Sent with the logout prompt; a result of 112 for this code logs the user out.
	 */
	private int logoutRequestCode = 1112;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		preferences = getSharedPreferences("preferences_setting_msg",MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		loadingDialog = new LoadingDialog(this);
		logoutButton = (Button)findViewById(R.id.logout);
		groupMsgLayout = (LinearLayout)findViewById(R.id.layout_group_msg);
		passwordSettingButton = (Button)findViewById(R.id.passWord_setting);
		cacheSizeText = (TextView)findViewById(R.id.cache_size);
		titleText = (TextView)findViewById(R.id.tv_title);
		titleText.setText("设置");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		logoutGroupText = (TextView)findViewById(R.id.logout_group);
		messageSoundImage = (ImageView)findViewById(R.id.message_sound);
		privateMessageImage = (ImageView)findViewById(R.id.message_receive_private);
		msgSoundLayout = (LinearLayout)findViewById(R.id.layout_msg_sound);
		// With no current user none of the rows below are made visible here, but the cache size is
		// still measured.
		if(SuperPowerApplication.currentUser!=null){
			// The password row shows only when the mobile number is neither null nor empty.
			if(!(SuperPowerApplication.currentUser.getMobile()==null||"".equals(SuperPowerApplication.currentUser.getMobile()))) {
				passwordSettingButton.setVisibility(View.VISIBLE);
			}
			logoutButton.setVisibility(View.VISIBLE);
			// The sound and group-message rows are shown only to users who belong to a group.
			if(SuperPowerApplication.currentUser.isHave_group()){
				msgSoundLayout.setVisibility(View.VISIBLE);
				updateSoundIcon();
				if(SuperPowerApplication.currentUser.isHave_group()){
					groupMsgLayout.setVisibility(View.VISIBLE);
					// Owners get the disband label and others the quit label; item_click uses the
					// same ownership test to pick the dialog.
					if(!SuperPowerApplication.currentUser.getGroup().isIs_owner()) {
						logoutGroupText.setText("退出该团");
					}else {
						logoutGroupText.setText("解散该团");
					}
					// The group lookup runs off the UI thread; if it throws or finds nothing,
					// chatGroup stays null and the block-state icon is never loaded.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								chatGroup = EMGroupManager.getInstance().getGroup(SuperPowerApplication.currentUser.getGroup().getHx_id());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(chatGroup != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadGroupBlockState();
									}
								});
							}
						}
					}).start();
				}
			}
		}
		refreshCacheSize();
		ActivityLauncher.launchedActivityWithAnim(titleText);
	}

	/**
	 * Shows the msg_sound setting, treated as on when it was never saved.
	 */
	private void updateSoundIcon(){
		if(preferences.getBoolean("msg_sound",true)){
			messageSoundImage.setImageResource(R.drawable.setting_on);
		}else{
			messageSoundImage.setImageResource(R.drawable.setting_off);
		}
	}

	/**
	 * Measures the image cache folder on a worker thread and posts the text back to the UI thread.
	 * If the folder path is null, the text is left unchanged.
	 */
	private void refreshCacheSize(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				String path_img = StorageUtils.getDefaultLocalDir("/superpower/imgCache/");
				if (path_img != null) {
					File dir_img = new File(path_img);
					final long size_img = StorageUtils.getDirSize(dir_img);

					// Bytes to megabytes, e.g. 3,145,728 bytes gives 3.0 and is shown as "3.00MB".
					final double size_mb = size_img * 1.0 / 1024 / 1024;
					// Under 1 KB counts as already cleared, so the clear prompt is skipped later.
					if(size_img<1024){
						cacheCleared = true;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cacheSizeText.setText(String.format("%.2f", size_mb) + "MB");
						}
					});
				}
			}
		}).start();
	}



	public void item_click(View view){

		switch (view.getId()){
			case R.id.logout:

				confirmLogout();
				break;
			case R.id.message_sound:
				// Flips msg_sound and commits before redrawing, because updateSoundIcon reads the
				// value back from preferences.
				if(preferences.getBoolean("msg_sound",true)){
					preferencesEditor.putBoolean("msg_sound", false);
				}else{
					preferencesEditor.putBoolean("msg_sound", true);
				}
				preferencesEditor.commit();
				updateSoundIcon();
				break;
			case R.id.message_receive_private:
				// msg_receive true means group messages are being received, so this branch blocks
				// them and the else branch unblocks them.
				if(preferences.getBoolean("msg_receive",false)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The login check only shows a toast; the block call below
										// still runs either way.
										if(!EMChat.getInstance().isLoggedIn()){
											ToastUtils.makeText(SettingActivity.this, "请重新登录", 1).show();
										}
									}
								});

								// Throws inside the try if the user or group is missing; the
								// exception is printed and the icon and preference stay unchanged.
								EMGroupManager.getInstance().blockGroupMessage(SuperPowerApplication.currentUser.getGroup().getHx_id());//屏蔽群消息
								runOnUiThread(new Runnable() {
									public void run() {
										// Icon and msg_receive change only after the server call
										// returned without an exception.
										privateMessageImage.setImageResource(R.drawable.setting_off);
										preferencesEditor.putBoolean("msg_receive",false);
										preferencesEditor.commit();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(!EMChat.getInstance().isLoggedIn()){
											ToastUtils.makeText(SettingActivity.this, "请重新登录", 1).show();
										}
									}
								});
								EMGroupManager.getInstance().unblockGroupMessage(SuperPowerApplication.currentUser.getGroup().getHx_id());//取消屏蔽群消息
								runOnUiThread(new Runnable() {
									public void run() {
										privateMessageImage.setImageResource(R.drawable.setting_on);
										preferencesEditor.putBoolean("msg_receive",true);
										preferencesEditor.commit();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
			   }
				break;
			case R.id.passWord_setting:
				startActivity(new Intent(this,PassWordSettingActivity.class));
				break;
			case R.id.layout_clear_cache:
				// Skips the prompt when the cache is already empty or was cleared in this screen.
				if(cacheCleared){
					ToastUtils.makeText(this,"已经清理完毕",0).show();
				}else{
					showPromptClear();

				}
				break;
			case R.id.feed_back:
				startActivity(new Intent(this,FeedbackAndApplyingBuildGroupActivity.class));
				break;
			case R.id.about_us:
				startActivity(new Intent(this,AboutActivity.class));
				break;
			case R.id.logout_group:
				// Owners disband after two confirmations; members quit after one.
				if(!SuperPowerApplication.currentUser.getGroup().isIs_owner()){
					showQuitGroupDialog("确定要退出社团吗？");
				}else {
					showDisbandDialog("确定要解散社团吗？");
				}
				break;
		}
	}
	/**
	 * Opens PromptDialogActivity with the text and button labels as extras; the answer comes back
	 * to onActivityResult under clearCacheRequestCode.
	 */
	public void showPromptClear(){

			Intent intent = new Intent();
			intent.setClass(this, PromptDialogActivity.class);
			intent.putExtra("prompt", "(′▽`)╯需要清理图片缓存吗？");
			intent.putExtra("cancle", "取消");
			intent.putExtra("commit", "确定");
		startActivityForResult(intent, clearCacheRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than 112 for either request does nothing.
		if(requestCode == clearCacheRequestCode && resultCode == 112){
			loadingDialog.show();
			// The dialog is dismissed in ClearCacheTask.onPostExecute.
			new ClearCacheTask().execute();
		}
		// logout2 posts ViewTag(227) and finishes before this ViewTag(2) is posted.
		if (requestCode == logoutRequestCode && resultCode == 112){
			logout2();
			EventBus.getDefault().post(new ViewTag(2));
		}

	}


	/**
	 * Fetches the group from the server, stores it locally, then sets the toggle icon from
	 * chatGroup's blocked flag. Any failure is ignored and leaves the icon as it was.
	 */
	protected void loadGroupBlockState(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				EMGroup returnGroup;
				try {
					returnGroup = EMGroupManager.getInstance().getGroupFromServer(SuperPowerApplication.currentUser.getGroup().getHx_id());
					// 保存到本地
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(chatGroup.isMsgBlocked()){
								privateMessageImage.setImageResource(R.drawable.setting_off);
							}else{
								privateMessageImage.setImageResource(R.drawable.setting_on);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * The user's answer returns to onActivityResult under logoutRequestCode.
	 */
	public void confirmLogout() {
		Intent intent = new Intent();
		intent.setClass(this, PromptDialogActivity.class);
		intent.putExtra("title", "退出提示");
		intent.putExtra("prompt", "确定注销当前用户？");
		startActivityForResult(intent, logoutRequestCode);

	}

	/**
	 * Deletes and recreates the image cache folder off the UI thread. doInBackground always
	 * returns true.
	 */
	class ClearCacheTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// A status message goes to messageHandler so the size text shows progress while files
			// are deleted.
			Message msg_img = new Message();
			Bundle data_img = new Bundle();
			msg_img.setData(data_img);
			data_img.putString("message", "清除缓存中...");
			messageHandler.sendMessage(msg_img);
			String path_img = StorageUtils.getDefaultLocalDir("/superpower/imgCache/");
			if (path_img != null){
				StorageUtils.deleteDir(new File(path_img));
				// 重新创建缓存目录
				File  cacheLocation  =  new  File(path_img);
				if(!cacheLocation.exists()){
					cacheLocation.mkdirs();
				}
			}
			path_img = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. It shows 0.00MB without measuring again, and the delayed
			// "finish" message is ignored by messageHandler.
			cacheCleared = true;
			cacheSizeText.setText("0.00MB");
			loadingDialog.dismiss();
			Message msg_finish = new Message();
			Bundle data_finish = new Bundle();
			msg_finish.setData(data_finish);
			data_finish.putString("message", "finish");
			messageHandler.sendMessageDelayed(msg_finish,1000);
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there. It writes every
	 * message except "finish" into the cache size text.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			if(!"finish".equals(message)){
				cacheSizeText.setText(message);
			}
		}
	};
	/**
	 * Logs out through the application, notifies listeners with ViewTag(227) and closes this
	 * screen.
	 */
	private void logout2() {
		SuperPowerApplication.getInstance().logout(null);
		EventBus.getDefault().post(new ViewTag(227));
		finish();
	}


	/**
	 * 退出小组
	 */
	private void quitGroup(){
		// Without a data connection only the no-network toast is shown and no request is sent.
		if(NetworkUtils.dataConnected(SettingActivity.this)){
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.QUIT_GROUP;
			if (SuperPowerApplication.currentUser == null) {
				ToastUtils.makeText(this, "请重新登录", Toast.LENGTH_LONG).show();
				return;
			}else if(!SuperPowerApplication.currentUser.isHave_group()){
				ToastUtils.makeText(this, "你已经不在该团", Toast.LENGTH_LONG).show();
				return;
			}else {
				GroupInfo group = SuperPowerApplication.currentUser.getGroup();
				if (group != null) {
					// Parameters are added only when the group is non-null; sensor data is
					// appended after them.
					temp_url += "&group=" + UrlUtils.encodeParams(group.getId());
					temp_url += "&uid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
					temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
				}
				temp_url += UrlUtils.getSensorData(context);
				try {
					// The signature covers everything built so far and is appended last. If
					// encoding fails, the request goes out unsigned.
					temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				asyncHttp.get(temp_url, new TextResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						if (null != arg0) {
							try {
								// An empty body dismisses the dialog and changes nothing.
								if(arg0.equals("")) { loadingDialog.dismiss(); return; }
								JSONObject json = new JSONObject(arg0);
								if (json.optString("flag").equals("1")) {
									//更换用户标记位

									List<String> fav_tags = new ArrayList<String>();
									// The push tags are built from currentUser's group, so this
									// must run before clearUserGroup clears it.
									fav_tags.add("userId_" + SuperPowerApplication.currentUser.getuId());
									fav_tags.add("groupMember");
									fav_tags.add("groupId_" + SuperPowerApplication.currentUser.getGroup().getId());
									PushManager.delTags(SettingActivity.this, fav_tags);
									SuperPowerApplication.getInstance().clearUserGroup();

									EventBus.getDefault().post(new ViewTag(2));
									finish();
								}
								// The server's msg is shown on both success and failure.
								ToastUtils.makeText(SettingActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached after success, failure or a JSON error, so the dialog closes
							// in each of those cases.
							loadingDialog.dismiss();
						}
					}
				});
			}
		}else {
			ToastUtils.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 解散小组
	 */
	private void disbandGroup() {
		// Same request flow as quitGroup, but with id and accesskey parameters.
		if(NetworkUtils.dataConnected(SettingActivity.this)) {
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();

			String temp_url = ApiUrls.DISBAND_GROUP;
			if (SuperPowerApplication.currentUser == null) {
				ToastUtils.makeText(this, "请重新登录", Toast.LENGTH_LONG).show();
				return;
			}else if(!SuperPowerApplication.currentUser.isHave_group()){
				ToastUtils.makeText(this, "你已经不在该团", Toast.LENGTH_LONG).show();
				return;
			}else {
				GroupInfo group = SuperPowerApplication.currentUser.getGroup();
				if (group != null) {
					temp_url += "&id=" + UrlUtils.encodeParams(group.getId());
					temp_url += "&uid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
					temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
					temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
				}
				temp_url += UrlUtils.getSensorData(context);
				try {
					temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				asyncHttp.get(temp_url, new TextResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						if (null != arg0) {
							try {
								if(arg0.equals("")) { loadingDialog.dismiss(); return; }
								JSONObject json = new JSONObject(arg0);
								// On success only the user's group is cleared; no push tags are
								// removed and no ViewTag is posted.
								if (json.optString("flag").equals("1")) {
									//标记现在的用户不在有群

									SuperPowerApplication.getInstance().clearUserGroup();
									finish();
								}
								ToastUtils.makeText(SettingActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							loadingDialog.dismiss();
						}
					}
				});
			}
		}else {
			ToastUtils.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Quitting runs after this one confirmation.
	 */
	protected void showQuitGroupDialog( String tip_top){
		TipDialog dialog = new TipDialog(this);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要退出");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				quitGroup();

			}
		});
		dialog.show();
	}
	/**
	 * The first of two confirmations; confirming opens showDisbandConfirmDialog.
	 */
	protected void showDisbandDialog(String tip_top) {
		TipDialog dialog = new TipDialog(this);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要解散");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				showDisbandConfirmDialog("你真的要放弃这个社团了吗");
			}
		});
		dialog.show();
	}

	/**
	 * The second confirmation; only here does disbandGroup run.
	 */
	protected void showDisbandConfirmDialog(String tip_top) {
		TipDialog dialog = new TipDialog(this);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要解散");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				disbandGroup();
			}
		});
		dialog.show();
	}



}
