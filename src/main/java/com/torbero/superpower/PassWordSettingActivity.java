/*
 * Lets a user reset a password by phone number, in two steps that both go through the click
 * listener. Asking for a verification code runs an HTTP GET, and on success starts a 60-second
 * countdown that keeps the send button disabled. Submitting checks the phone, code and both
 * password fields, then POSTs the reset and closes the screen when the server reports success. The
 * countdown state (timer, countdownTask, remainingSeconds) is shared between the request callback
 * and the timer task, and stopCountdown must clear it before a new timer is made and when the
 * screen is destroyed.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class PassWordSettingActivity extends BaseActivity {
	private Activity activity;
	/**
	 * Seconds left before another code may be requested. It is set to 60 before each request and
	 * again when a countdown starts, and the countdown ends once it drops below zero.
	 */
	private int remainingSeconds = 60;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so stopCountdown nulls this field and
	 * each countdown creates a fresh Timer.
	 */
	private Timer timer;
	private CountdownTask countdownTask;
	/**
	 * Shown when each request starts and dismissed on every completion path in the callbacks.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_password_setting);
		activity = this;
		loadingDialog = new LoadingDialog(activity);
		// initViews must run first, because bindListeners sets listeners on the fields it fills
		// and would hit null views otherwise.
		initViews();
		bindListeners();
	}

	private ImageView backIcon;
	private EditText phoneEdit;
	private EditText checkCodeEdit;
	private EditText passwordEdit;
	private EditText rePasswordEdit;
	private TextView sendCodeView;
	private TextView commitView;

	private void initViews() {
		backIcon = (ImageView) activity.findViewById(R.id.iv_back);
		phoneEdit = (EditText) activity.findViewById(R.id.phone_num);
		checkCodeEdit = (EditText) activity.findViewById(R.id.check_code_num);
		passwordEdit = (EditText) activity.findViewById(R.id.check_passWord_num);
		rePasswordEdit = (EditText) activity.findViewById(R.id.check_rePassWord_num);
		sendCodeView = (TextView) activity.findViewById(R.id.send_check_code);
		commitView = (TextView) activity.findViewById(R.id.commit);
	}

	private void bindListeners() {
		backIcon.setOnClickListener(clickListener);
		sendCodeView.setOnClickListener(clickListener);
		commitView.setOnClickListener(clickListener);
	}

	/**
	 * A single listener serves all three clickable views and picks the action by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				PassWordSettingActivity.this.finish();
				break;
			case R.id.commit:
				submitPassword();
				break;
			case R.id.send_check_code:
				sendCheckCode();
				break;
			}

		}
	};

	/**
	 * Checks run in order and stop at the first failure with a toast: connectivity, a non-empty
	 * number, then exactly 11 digits. For example, "1381234567" has only 10 digits and gets the
	 * invalid-number toast.
	 */
	private void sendCheckCode() {
		String user_phone_num = phoneEdit.getText().toString().trim();
		if(!NetworkUtils.dataConnected(activity)){
			if(activity!=null){
				ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
			}
		}else{
			if (user_phone_num == null || "".equals(user_phone_num)) {
				ToastUtils.makeText(activity, "请输入手机号！", Toast.LENGTH_LONG).show();
			} else {
				if (user_phone_num.toString().trim().length() == 11 && isNumeric(user_phone_num.toString().trim())) {
					// Any running countdown is cancelled and the counter reset before a new
					// request goes out.
					stopCountdown();
					remainingSeconds = 60;
					AsyncHttpClient asyncHttp = new AsyncHttpClient();
					// The "ak" value is MD5 applied twice to the trimmed phone number.
					String user_phone_md_code = UrlUtils.getMD5Str(UrlUtils.getMD5Str(user_phone_num.toString().trim()));
					String temp_url = ApiUrls.SEND_CHECK_CODE_URL + UrlUtils.getSensorData(activity);
					RequestParams rp = new RequestParams();
					rp.put("mobile", UrlUtils.encodeParams(user_phone_num.toString().trim()));
					rp.put("ak", UrlUtils.encodeParams(user_phone_md_code));
					try {
						// The signature is computed from the URL plus "&" plus the string form of
						// the parameters already added, so it has to be put last. If encoding
						// fails, the request is sent without it.
						rp.put("sign", UrlUtils.processEncodeUrl(temp_url + "&" + rp));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					asyncHttp.get(temp_url, rp, new TextResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							loadingDialog.show();
						}

						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							try {
								if (arg0 != null && arg0.length() != 0) {
									JSONObject json = new JSONObject(arg0);
									// A flag of 1 means the code was sent. Any other value only
									// shows the server's message, and the button stays enabled.
									if (1 == json.optInt("flag")) {
										sendCodeView.setTextColor(getResources().getColor(R.color.super_login_text_off));
										sendCodeView.setClickable(false);
										stopCountdown();
										timer = new Timer();
										remainingSeconds = 60;
										countdownTask = new CountdownTask();
										sendCodeView.setText("重新发送：" + remainingSeconds + "秒");
										// The label shows 60 at once, and the first tick comes one
										// second later, then one every second after that.
										timer.schedule(countdownTask, 1000, 1000);
									}
									ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
									loadingDialog.dismiss();
								} else {
									loadingDialog.dismiss();
								}
							} catch (JSONException e) {
								loadingDialog.dismiss();
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							loadingDialog.dismiss();
						}
					});
				} else {
					ToastUtils.makeText(activity, "手机号有误！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops timer ticks from updating views after the activity is gone.
		stopCountdown();
		super.onDestroy();
	}

	/**
	 * The null checks let this be called whether or not a countdown is running, and clearing both
	 * fields lets the next countdown start fresh.
	 */
	private void stopCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	/**
	 * Character.isDigit accepts any Unicode digit, not only ASCII 0-9. An empty string returns
	 * true, so callers reject empty input first.
	 */
	public static boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// Counts the resend delay down once a second and re-enables the send button when it runs out.
	class CountdownTask extends TimerTask {

		@Override
		public void run() {
			// Ticks arrive on the Timer's own thread, so the counter and views are only changed on
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					remainingSeconds--;
					// Starting from 60, sixty ticks bring the label down to 0. The sixty-first
					// tick makes it -1, which stops the timer and restores the button, about 61
					// seconds after success.
					if (remainingSeconds < 0) {
						stopCountdown();
						sendCodeView.setText("发送验证码");
						sendCodeView.setTextColor(getResources().getColor(R.color.super_login_text_on));
						sendCodeView.setClickable(true);
					} else {
						sendCodeView.setText("重新发送：" + remainingSeconds + "秒");
					}
				}
			});
		}
	}

	/**
	 * Validation stops at the first failure: connectivity, phone present and 11 digits, code
	 * present and all digits, password present, confirmation present, and both entries equal after
	 * trimming.
	 */
	private void submitPassword() {
		if(!NetworkUtils.dataConnected(activity)){
			if(activity!=null){
				ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
			}
		}else{
			String user_phone_num = phoneEdit.getText().toString().trim();
			if (user_phone_num == null || "".equals(user_phone_num)) {
				ToastUtils.makeText(activity, "请输入手机号！", Toast.LENGTH_LONG).show();
			} else {
				if (user_phone_num.toString().trim().length() == 11 && isNumeric(user_phone_num.toString().trim())) {
					String invite_code = checkCodeEdit.getText().toString().trim();
					if (invite_code == null || "".equals(invite_code)) {
						ToastUtils.makeText(activity, "请输入验证码！", Toast.LENGTH_LONG).show();
					} else {
						if (!isNumeric(invite_code.toString().trim())) {
							ToastUtils.makeText(activity, "验证码有误！", Toast.LENGTH_LONG).show();
						} else {
							String pass_word_code = passwordEdit.getText().toString().trim();
							if (pass_word_code == null || "".equals(pass_word_code)) {
								ToastUtils.makeText(activity, "请输入密码！", Toast.LENGTH_LONG).show();
							} else {
								String rePass_word_code = rePasswordEdit.getText().toString().trim();
								if (rePass_word_code == null || "".equals(rePass_word_code)) {
									ToastUtils.makeText(activity, "请再次输入密码！", Toast.LENGTH_LONG).show();
								} else {
									if (!pass_word_code.equals(rePass_word_code)) {
										ToastUtils.makeText(activity, "两次密码输入不一致！", Toast.LENGTH_LONG).show();
									} else {
										AsyncHttpClient asyncHttp = new AsyncHttpClient();
										String temp_url = ApiUrls.RESET_PASSWORD_URL + UrlUtils.getSensorData(activity);
										RequestParams rp = new RequestParams();
										rp.put("mobile", UrlUtils.encodeParams(user_phone_num));
										rp.put("code", UrlUtils.encodeParams(invite_code));
										// The password is sent as its MD5 hash. The confirmation
										// entry is hashed, and it equals the password after the
										// check above.
										rp.put("password", UrlUtils.encodeParams(UrlUtils.getMD5Str(rePass_word_code)));
										try {
											// As in sendCheckCode, the signature covers the
											// mobile, code and password parameters added before
											// it.
											rp.put("sign", UrlUtils.processEncodeUrl(temp_url + "&" + rp));
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
										asyncHttp.post(temp_url, rp, new TextResponseHandler() {
											@Override
											public void onStart() {
												super.onStart();
												loadingDialog.show();
											}

											@Override
											public void onSuccess(String arg0) {
												super.onSuccess(arg0);
												try {
													if (arg0 != null && arg0.length() != 0) {
														JSONObject json = new JSONObject(arg0);
														// On success the activity finishes, and the dismiss
														// and toast below still run for every parsed
														// response.
														if (1 == json.optInt("flag")) {
															PassWordSettingActivity.this.finish();
														}
														loadingDialog.dismiss();
														ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
													} else {
														loadingDialog.dismiss();
													}
												} catch (JSONException e) {
													loadingDialog.dismiss();
													e.printStackTrace();
												}
											}
											@Override
											public void onFailure(Throwable error, String content) {
												super.onFailure(error, content);
												loadingDialog.dismiss();
											}
										});
									}
								}
							}
						}
					}
				} else {
					ToastUtils.makeText(activity, "手机号有误！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
