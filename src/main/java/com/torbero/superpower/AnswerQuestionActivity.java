/*
 * Lets the user answer a question that arrived as a message notification. onCreate takes the
 * MessageNotifiData from the launching intent, or from the saved state after recreation, and shows
 * the asker's avatar and question text from it. Tapping send runs submitAnswer, which checks the
 * network and login and uses the canSubmit flag to ignore taps while a request is pending.
 * postAnswer then validates the text, sends it with the question id, broadcasts the new answer
 * over EventBus and closes the screen on success.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.MessageNotifiData;
import com.torbero.sp.views.PublicIconView;

import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.LoadingDialog;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * 消息界面跳转进入的解答问题的界面.
 */
public class AnswerQuestionActivity extends BaseActivity {

	private Activity activity;
	private Intent intent;
	private InputMethodManager inputMethodManager;
	
	private ImageView backImage;
	private PublicIconView userIconView;
	private TextView sendView, questionView;
	private EditText answerEdit;
	private LoadingDialog loadingDialog;
	private RelativeLayout questionLayout;
	
	/**进入界面需要传递 @MessageNotifiData 对象过来.*/
	private MessageNotifiData notifData;
	
	/**点击动画特效传递的key.*/
	public static final String answerQuestionElementKey = "answer_question_element";
	/**
	 * Extra key under which the notification data arrives in the launching intent and is kept in
	 * the saved instance state.
	 */
	public static final String messageFlagKey = "message_notification_flage";
	
	/**
	 * Cleared by submitAnswer before a request starts and set back by postAnswer when validation
	 * rejects the input or the request finishes, so repeated taps on send while a request runs are
	 * ignored.
	 */
	private boolean canSubmit = true;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeping notifData here lets onCreate restore it after the activity is recreated, when
		// the intent path is skipped.
		outState.putSerializable(messageFlagKey, notifData);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = AnswerQuestionActivity.this;
		setContentView(R.layout.activity_answer_question);
		loadingDialog = new LoadingDialog(activity);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A fresh launch reads the data from the intent, while a recreation reads it from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			intent = activity.getIntent();
			notifData = (MessageNotifiData) intent.getSerializableExtra(messageFlagKey);
		} else {
			notifData = (MessageNotifiData) savedInstanceState.getSerializable(messageFlagKey);
		}
		// Order matters: views must be looked up before listeners are bound and before
		// showQuestionContent writes into them.
		initViews();
		bindListeners();
		showQuestionContent();
		//应用点击动画特效
		ActivityTransitions.launchedActivityWithAnim(questionLayout, answerQuestionElementKey);
	}

	private void initViews() {
		questionLayout = (RelativeLayout) findViewById(R.id.rl_question_content);
		backImage = (ImageView) findViewById(R.id.iv_back);
		sendView = (TextView) findViewById(R.id.tv_send);
		questionView = (TextView) findViewById(R.id.question);
		userIconView = (PublicIconView) findViewById(R.id.user_icon);
		answerEdit = (EditText) findViewById(R.id.editText_answer_content);
	}

	private void bindListeners() {
		backImage.setOnClickListener(clickListener);
		sendView.setOnClickListener(clickListener);
		userIconView.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_send:
				submitAnswer();
				break;
			case R.id.user_icon:
				openUserProfile();
				break;
			}
		}
	};

	/**
	 * Fills the header from notifData. If it is null nothing is shown, and if only the user is
	 * missing the question text is still set.
	 */
	private void showQuestionContent() {
		if (notifData != null) {
			CurrentUser user = notifData.getUser();
			if (user != null) {
				ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), userIconView.getIconView());
				ImageLoader2.showWithNoPlaceHolder(activity, user.getSupercript(), userIconView.getSubscriptView());
			}
			questionView.setText(notifData.getCont());
		}
	}
	
	private void openUserProfile() {
		// Opening a profile needs the network, so the tap is rejected with a toast when offline.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
			return;
		}
		if (notifData != null) {
			CurrentUser user = notifData.getUser();
			if (user != null) {
				Intent intent = new Intent();
				intent.putExtra("user_flag", user);
				ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIconView);
			}
		}
	}
	
	
	private void hideKeyboard() {
		// Hides the keyboard only when some view holds focus, since that view's window token is
		// needed for the call.
		if (inputMethodManager.isActive() && this.activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * 提交问题的回答内容
	 */
	private void submitAnswer() {
		hideKeyboard();
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
			return;
		}
		// A guest is offered a login dialog instead of a request, and the flag is left untouched
		// so a later tap can still submit.
		if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
			return;
		}
		// A second tap while a request is pending returns here.
		if (canSubmit == false) {
			return;
		} 
		// Cleared before postAnswer runs, so each early return inside it that should allow a retry
		// must restore the flag.
		canSubmit = false;
		postAnswer();
	}
	
	
	private void showLoginDialog() {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			
			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				AnswerQuestionActivity.this.startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * 提交解答内容到服务器.
	 */
	private void postAnswer() {
		if (!NetworkUtils.dataConnected(context)) {
			ToastUtils.showShortToast(context, R.string.no_network);
			return;
		}
		// The trimmed text is measured, so leading or trailing spaces do not count toward the
		// minimum. For example, "  hello  " gives length 5 and is rejected by the 8-character
		// rule.
		String content = answerEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			canSubmit = true;
			ToastUtils.makeText(activity, "请输入要回答的内容！", 1).show();
			return;
		}
		if (content.length() < 8) {
			canSubmit = true;
			ToastUtils.makeText(activity, "要诚意！8个字以上才能发送呢！", 1).show();
			return;
		}
		loadingDialog.show();

		StringBuilder sb = new StringBuilder();
		// The query is the answer endpoint plus sensor data, then the URL-encoded content, and the
		// question id only when notifData carries a non-empty one.
		sb.append(ApiUrls.answerQuestionUrl+UrlUtils.getSensorData(activity));
		sb.append("&content=").append(UrlUtils.encodeParams(content));
		if (!TextUtils.isEmpty(notifData.getQuestion_id())) {
			sb.append("&qid=").append(notifData.getQuestion_id());
		}
		NetworkHelper.get(this, sb, new JsonApiCallback() {

			@Override
			public void onSuccessed(JSONObject result, String msg) {
				// optString returns an empty string when the response has no daily_id, and that
				// value is still posted.
				String daily_id = result.optString("daily_id");
				
				
				//通知其他界面新回答已发布
				EventBus.getDefault().post(new ViewTag(114, daily_id));
				EventBus.getDefault().post(new ViewTag(1222, daily_id));
				finish();
				ToastUtils.makeText(activity, msg, 0).show();
			}

			@Override
			public void onFailed(String msg) {
			}

			@Override
			public void onFinished() {
				// Runs after either success or failure, re-enabling send and closing the loading
				// dialog opened before the request.
				canSubmit = true;
				loadingDialog.dismiss();
			}
		});
		
	}
}
