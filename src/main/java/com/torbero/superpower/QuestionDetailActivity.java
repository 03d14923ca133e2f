/*
 * Shows a question delivered in a message notification, with the asker's avatar, name, sex and age
 * line and the question text, and lets the user ignore it, answer it, or open the linked item.
 * notifiData comes from the Intent on a fresh start or from saved state, and it drives both the
 * display and every click action. Its state value picks which of two button groups is visible. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy; a tag-1222 event
 * switches it to the detail group and stores a daily id, which openQuestionDetail later uses.
 * Ignoring goes through a login check and a confirmation dialog, then sends a signed GET request,
 * and finishes the activity when the server returns flag 1.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.MessageNotifiData;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import unnamed.TipDialog.OnConfirmListener;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.RequestParams;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ActivityTransitions;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class QuestionDetailActivity extends BaseActivity {
	/**
	 * 消息通知数据
	 */
	public static final String KEY_MESSAGE_NOTIFICATION = "message_notification_flage";
	/**
	 * Transition name that onCreate gives detailContentLayout for the shared-element entry
	 * animation.
	 */
	public static final String KEY_QUESTION_ELEMENT = "question_element";
	/**
	 * 整体内容布局
	 */
	private LinearLayout contentLayout;
	/**
	 * 详情布局
	 */
	private RelativeLayout detailContentLayout;
	/**
	 * 返回
	 */
	private ImageView backButton;
	private ImageView userAvatarView;
	/**
	 * 用户简要信息
	 */
	private TextView userIntroView;
	/**
	 * 用户图标
	 */
	private PublicIconView userIconView;
	/**
	 * 用户名
	 */
	private TextView userNameView;
	/**
	 * 问题
	 */
	private TextView questionView;
	/**
	 * 不理他容器
	 */
	private LinearLayout likeQuestionContentLayout;
	/**
	 * 不理他
	 */
	private TextView ignoreButton;
	/**
	 * 就它了，回答
	 */
	private TextView answerButton;
	private Activity activity;
	/**
	 * 保存的数据
	 */
	private MessageNotifiData notifiData;
	/**
	 * Assigned only on a fresh launch.
	 */
	private Intent intent;
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new Intent is built on every click, but only the answer case uses it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.rl_detail_content:
			case R.id.iv_user_detail:
				openUserProfile();
				break;
			case R.id.tv_igonre:
				ignoreQuestion();
				break;
			case R.id.tv_answer:
				// Passes the whole notification to AnswerQuestionActivity, with answerButton as
				// the shared element under "answer_question_element".
				intent.putExtra(KEY_MESSAGE_NOTIFICATION, notifiData);
				ActivityTransitions.launchOtherActivitysWithData(activity, AnswerQuestionActivity.class, intent,
						answerButton, "answer_question_element");
				break;
			case R.id.tv_question_detail:
				openQuestionDetail();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 问题布局
	 */
	private LinearLayout likeQuestionDetailLayout;
	/**
	 * 查看问题详情
	 */
	private TextView questionDetailButton;
	/**
	 * 进度条dialog
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_MESSAGE_NOTIFICATION, notifiData);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_question_detail);
		// Registered before the views are bound; onDestroy unregisters, so events reach
		// onEventMainThread only while the activity exists.
		EventBus.getDefault().register(this);
		loadingDialog = new LoadingDialog(activity);
		if (savedInstanceState == null) {
			intent = activity.getIntent();
			notifiData = (MessageNotifiData) intent.getSerializableExtra(KEY_MESSAGE_NOTIFICATION);
		} else {
			notifiData = (MessageNotifiData) savedInstanceState.getSerializable(KEY_MESSAGE_NOTIFICATION);
		}
		initViews();
		bindListeners();
		// Must run after initViews, because it writes into the views found there.
		bindQuestionData(notifiData);
		ActivityTransitions.launchedActivityWithAnim(detailContentLayout, KEY_QUESTION_ELEMENT);
	}

	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		detailContentLayout = (RelativeLayout) findViewById(R.id.rl_detail_content);
		backButton = (ImageView) findViewById(R.id.iv_back);
		userAvatarView = (ImageView) findViewById(R.id.iv_user_detail);
		userIntroView = (TextView) findViewById(R.id.user_intro);
		userIconView = (PublicIconView) findViewById(R.id.user_icon);
		userNameView = (TextView) findViewById(R.id.user_name);
		questionView = (TextView) findViewById(R.id.question);
		likeQuestionContentLayout = (LinearLayout) findViewById(R.id.ll_like_question_content);

		ignoreButton = (TextView) findViewById(R.id.tv_igonre);
		answerButton = (TextView) findViewById(R.id.tv_answer);

		likeQuestionDetailLayout = (LinearLayout) findViewById(R.id.ll_like_question_detail_content);
		questionDetailButton = (TextView) findViewById(R.id.tv_question_detail);
	}

	private void bindListeners() {
		detailContentLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		answerButton.setOnClickListener(clickListener);
		ignoreButton.setOnClickListener(clickListener);
		questionDetailButton.setOnClickListener(clickListener);
	}

	private void bindQuestionData(MessageNotifiData messageNotifiData) {
		// With null data, every view keeps its layout default.
		if (messageNotifiData != null) {
			CurrentUser user = messageNotifiData.getUser();
			if (user != null) {
				String intro = "";
				String sex = user.getSex();
				user.getAge();
				// Sex "1" and "2" each produce a sex label followed by the age and a years suffix.
				// For example, age 20 gives the label, then 20, then the suffix. Any other value
				// leaves intro empty.
				if ("1".equals(sex))
					intro = "女   " + user.getAge() + "岁";
				else if ("2".equals(sex))
					intro = "男   " + user.getAge() + "岁";
				bindUser(user, intro);
			}
			questionView.setText(messageNotifiData.getCont());
			String  state = messageNotifiData.getState();
			// State "0" shows the ignore/answer group. Any other value, including null, shows the
			// view-detail group.
			if("0".equals(state)){
				likeQuestionContentLayout.setVisibility(View.VISIBLE);
				likeQuestionDetailLayout.setVisibility(View.GONE);
			}else{
				likeQuestionContentLayout.setVisibility(View.GONE);
				likeQuestionDetailLayout.setVisibility(View.VISIBLE);
			}
				
		}
	}
	
	private void bindUser(CurrentUser user, String intro) {
		// The head picture fills the icon with center crop, and the superscript image goes into
		// the badge view with no placeholder.
		ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), userIconView.getIconView());
		ImageLoader2.showWithNoPlaceHolder(activity,user.getSupercript(), userIconView.getSubscriptView());
		userNameView.setText(user.getUsername());
		userIntroView.setText(intro);
	}

	private void openQuestionDetail() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			// Opens the item with type 2 and the daily id. That id may have been set by a tag-1222
			// event after the activity opened.
			if(notifiData!=null){
				Intent intent = new Intent();
				intent.setClass(activity, ContentOrJournalDetailActivity.class);
				intent.putExtra("id", notifiData.getDaily_id());
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		}
	}

	private void openUserProfile() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (notifiData != null) {
			Intent intent = new Intent();
			CurrentUser user = notifiData.getUser();
			if (user != null) {
				intent.putExtra("user_flag", user);
				ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIconView);
			}
		}
	}
	/**
	 * 忽略问题
	 */
	private void ignoreQuestion() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (SuperPowerApplication.currentUser == null) {
			showLoginDialog();
		} else {
			TipDialog dialog = new TipDialog(activity);
			dialog.setTip("(\ua4a6\u0eb4\ua4b3\ua4a6\u0eb5)真的要忽略吗？");
			dialog.setCancelBtnText("再想想");
			dialog.setConfrimBtnText("确定");
			dialog.setOnConfrimListener(new OnConfirmListener() {

				@Override
				public void onConfrim() {
					// sendIgnoreRequest checks connectivity again, because the dialog can stay
					// open while the network changes.
					sendIgnoreRequest();
				}
			});
			dialog.show();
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
	 * 忽略问题-请求网络
	 */
	private void sendIgnoreRequest() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else if (notifiData != null && SuperPowerApplication.currentUser != null) {
			if (SuperPowerApplication.currentUser == null) {
				ToastUtils.showShortToast(activity, "请重新登录~");
			} else {

				loadingDialog.show();
				AsyncHttpClient asyncHttp = new AsyncHttpClient();
				String temp_url = ApiUrls.IGNORE_QUESTION_URL;
				new RequestParams();
				// The URL is built by concatenation: Luid, accesskey, sensor data, then id when it
				// is non-empty. The sign covers all of these, and unlike the publish screen it is
				// itself URL-encoded before being appended.
				temp_url = temp_url + "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
				temp_url = temp_url + "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
				temp_url = temp_url + UrlUtils.getSensorData(context);

				if (!TextUtils.isEmpty(notifiData.getId())) {
					temp_url = temp_url + "&id=" + UrlUtils.encodeParams(notifiData.getId());
				}
				

				try {
					String sign = UrlUtils.processEncodeUrl(temp_url);
					temp_url = temp_url + "&sign=" + UrlUtils.encodeParams(sign);
				} catch (UnsupportedEncodingException e1) {
					loadingDialog.dismiss();
					e1.printStackTrace();
				}

				// The text body is parsed as JSON. Flag 1 posts a tag-224 event and finishes; any
				// other flag shows "msg". The loading dialog is dismissed on every branch,
				// including an empty body and a parse error.
				asyncHttp.get(temp_url, new TextResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);

						try {
							if (arg0 != null && !"".equals(arg0)) {
								JSONObject json = new JSONObject(arg0);
								if (1 == json.optInt("flag")) {
									ViewTag event = new ViewTag(224);
									EventBus.getDefault().post(event);
									QuestionDetailActivity.this.finish();
								} else {
									ToastUtils.showShortToast(QuestionDetailActivity.this.activity, json.optString("msg"));
								}
								loadingDialog.dismiss();
							} else {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread, so views can be changed directly. For tag 1222,
	 * event.data must be a String daily id and notifiData must be non-null. Setting state to "1"
	 * means a later save-and-restore also shows the detail group.
	 */
	public void onEventMainThread(ViewTag event) {

		switch (event.tag) {
		case 1222:
			String daily_id = (String) event.data;
			notifiData.setState("1");
			notifiData.setDaily_id(daily_id);
			likeQuestionContentLayout.setVisibility(View.GONE);
			likeQuestionDetailLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
