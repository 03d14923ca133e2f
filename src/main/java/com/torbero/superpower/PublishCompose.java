/*
 * Lets a logged-in user write a 10–200 character story and submit it to the server as a signed GET
 * request. onCreate restores the notification data, the from-notification flag and a content id,
 * either from the launching Intent or from the bundle that onSaveInstanceState writes under the
 * same keys. A publish tap goes through tryPublish, which checks connectivity and login and uses
 * canSubmit to stop a second request while one is pending. publishStory validates the text and
 * builds the URL; on success it posts an EventBus event, returns the parsed story to the caller
 * and finishes.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.MessageNotifiData;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import unnamed.TipDialog.OnConfirmListener;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

/**
 * 创作故事界面
 */
public class PublishCompose extends BaseActivity {

	/**
	 * These keys are used both for the launching Intent's extras and for the saved-state bundle,
	 * so one restore path reads what the other wrote.
	 */
	public static final String KEY_MESSAGE_NOTIFICATION = "message_notification_flage";
	public static final String KEY_FROM_NOTIFICATION = "from_notification_flag";
	public static final String KEY_CONTENT_ID = "content_id";
	/**
	 * Extra key under which the parsed story is returned to the caller in the result Intent after
	 * a successful publish.
	 */
	public static final String KEY_NEW_STORY = "new_story";
	private Activity activity;
	/**
	 * 输入框
	 */
	private EditText contentEdit;
	/**
	 * 进度条dialog
	 */
	private LoadingDialog loadingDialog;
	/**
	 * 触发软盘
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * 发送按钮
	 */
	private TextView publishView;

	/**
	 * 防连续点击
	 */
	private boolean canSubmit = true;
	/**
	 * 需要保存的数据
	 */
	private MessageNotifiData notifiData;
	/**
	 * Assigned only on a fresh launch; after a state restore it stays null.
	 */
	private Intent intent;
	/**
	 * 需要保存的数据
	 */
	private boolean fromNotification;
	/**
	 * 需要保存的数据
	 */
	private String contentId;
	/**
	 * Reacts only to the publish view; the back button gets its own listener in initViews.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_publish:
				tryPublish();
				break;
			}

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_MESSAGE_NOTIFICATION, notifiData);
		outState.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);
		outState.putString(KEY_CONTENT_ID, contentId);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_compose);
		activity = this;
		loadingDialog = new LoadingDialog(activity);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null bundle means a fresh launch, so the values come from the Intent; otherwise they
		// come from what onSaveInstanceState stored.
		if (savedInstanceState == null) {
			intent = activity.getIntent();
			notifiData = (MessageNotifiData) intent.getSerializableExtra(KEY_MESSAGE_NOTIFICATION);
			fromNotification = intent.getBooleanExtra(KEY_FROM_NOTIFICATION, false);
			contentId = intent.getStringExtra(KEY_CONTENT_ID);
		} else {
			notifiData = (MessageNotifiData) savedInstanceState.getSerializable(KEY_MESSAGE_NOTIFICATION);
			fromNotification = savedInstanceState.getBoolean(KEY_FROM_NOTIFICATION, false);
			contentId = savedInstanceState.getString(KEY_CONTENT_ID);
		}

		initViews();
		bindListeners();

	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.editText_publish_content);

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		publishView = (TextView) findViewById(R.id.tv_publish);
	}

	private void bindListeners() {
		publishView.setOnClickListener(clickListener);
	}

	/**
	 * 尝试发送故事
	 */
	private void tryPublish() {
		// Runs before any check, so the keyboard closes on every tap, including taps that are
		// rejected.
		hideKeyboard();

		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
		} else if (canSubmit) {
			canSubmit = false;
			publishStory();
		}
	}

	/**
	 * 显示登录对话框
	 */
	private void showLoginDialog() {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		dialog.setOnConfrimListener(new OnConfirmListener() {

			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * 隐藏输入软盘
	 */
	private void hideKeyboard() {
		// getCurrentFocus can return null, and a window token is needed to hide the keyboard.
		if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 发送故事
	 */
	private void publishStory() {
		// The length checks apply to the trimmed text: "  abc  " counts as 3 characters and is
		// rejected, while exactly 10 or 200 characters are accepted.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			canSubmit = true;
			ToastUtils.makeText(activity, "请输入创作故事的内容~~", Toast.LENGTH_LONG).show();
		} else if (content.length() < 10 || content.length() > 200) {
			canSubmit = true;
			ToastUtils.makeText(activity, "故事内容在10-200个字之间哦~~", Toast.LENGTH_LONG).show();
		} else {
			loadingDialog.show();
			// If currentUser has become null since tryPublish, the "0" defaults are non-empty, so
			// they are still sent.
			String Luid = "0";
			String accesskey = "0";
			if (SuperPowerApplication.currentUser != null) {
				Luid = SuperPowerApplication.currentUser.getuId();
				accesskey = SuperPowerApplication.currentUser.getAccesskey();
			}
			NetworkHelper.cancel(activity);
			// The loading dialog is already showing at this point, so this branch must dismiss it
			// and reset canSubmit as well as show the toast.
			if (!NetworkUtils.dataConnected(activity)) {
				loadingDialog.dismiss();
				canSubmit = true;
				ToastUtils.showShortToast(activity, R.string.no_network);
			} else {
				// Every parameter begins with "&", so each one is appended directly after the base
				// URL constant.
				final StringBuilder sb = new StringBuilder();
				sb.append(ApiUrls.PUBLISH_STORY_URL);
				if (!TextUtils.isEmpty(Luid))
					sb.append("&Luid=").append(UrlUtils.encodeParams(Luid));
				if (!TextUtils.isEmpty(accesskey))
					sb.append("&accesskey=").append(UrlUtils.encodeParams(accesskey));
				sb.append("&content=").append(UrlUtils.encodeParams(content));
				String msg_id = null;
				String content_id = null;
				// From a notification, both ids come from notifiData, which must then be non-null.
				// Otherwise msg_id stays null and only contentId is used. Empty values are left
				// out of the URL.
				if (fromNotification) {
					msg_id = notifiData.getId();
					content_id = notifiData.getContent_id();
				} else
					content_id = contentId;
				if (!TextUtils.isEmpty(msg_id))
					sb.append("&msg_id=").append(UrlUtils.encodeParams(msg_id));
				if (!TextUtils.isEmpty(content_id))
					sb.append("&content_id=").append(UrlUtils.encodeParams(content_id));
				// Sensor data is appended before signing, so the sign covers every parameter; the
				// sign itself is appended last.
				sb.append(UrlUtils.getSensorData(activity));
				try {
					String sign = UrlUtils.processEncodeUrl(sb.toString());
					sb.append("&sign=").append(sign);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Captures content_id in a final local so the callback can pass it to
				// openStoryDetail.
				final String s = content_id;
				NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {

					@Override
					public void onSuccessed(int flag, String msg, JSONObject result) {
						// A flag of 1 is success; any other flag shows the server's "msg" text.
						if (1 == flag) {
							ViewTag vag = new ViewTag(1224);
							EventBus.getDefault().post(vag);

							// setResult is called before finish so the caller receives the parsed
							// "info" story under KEY_NEW_STORY.
							CommentDataInfo story = EntityParser.parseComment(result.optJSONObject("info"));
							Intent intent = new Intent();
							intent.putExtra(KEY_NEW_STORY, story);
							setResult(RESULT_OK, intent);
							finish();
							if (fromNotification)
								openStoryDetail(s);
						} else {
							ToastUtils.makeText(activity, result.optString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
						// Reached after both flag branches, so the button works again whatever the
						// server answered.
						canSubmit = true;
					}

					@Override
					public void onFailed(Object object) {
						super.onFailed(object);
						canSubmit = true;
					}

					// Only dismisses the dialog; canSubmit is reset separately in onSuccessed and
					// onFailed.
					@Override
					public void onFinished() {
						loadingDialog.dismiss();
					}

				});
			}
		}
	}

	/**
	 * 打开故事详情
	 */
	private void openStoryDetail(String id) {
		// Opens the detail screen with type 1; QuestionDetailActivity opens the same screen with
		// type 2 and a daily id.
		Intent intent = new Intent();
		intent.setClass(activity, ContentOrJournalDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

}
