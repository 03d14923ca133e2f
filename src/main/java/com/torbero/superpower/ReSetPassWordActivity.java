/*
 * Runs a two-step password reset screen: step one takes a phone number and a verification code and
 * can ask the server to send that code, and step two takes the new password twice and posts it.
 * The step field and the visibility of the two content layouts always change together. Commit and
 * back read step to decide what to do. The final POST reads the phone and code from step one's
 * fields, which stay filled while their layout is hidden. When the server answers flag 1, the
 * activity finishes.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

import java.io.UnsupportedEncodingException;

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

public class ReSetPassWordActivity extends BaseActivity {
	/**
	 * Holds this activity so that the anonymous listeners and response handlers can use it as the
	 * Context for toasts, the dialog and network checks.
	 */
	private Activity activity;
	private ImageView backView;// 返回按钮
	private TextView titleView;// 标题

	private LinearLayout contentOneLayout;// 找回密码第一步输入手机号和验证码
	private EditText phoneEdit;// 输入手机号
	private EditText validationEdit;// 输入验证码
	private TextView validationButton;// 获取验证码按钮

	private LinearLayout contentTwoLayout;// 找回密码第二部设置新密码
	private EditText newPasswordEdit;// 输入新密码
	private EditText rePasswordEdit;// 再次输入新密码
	private TextView commitButton;// 提交按钮

	/**
	 * Shown in each request's onStart and dismissed on every exit path of onSuccess and again in
	 * onFinish.
	 */
	private LoadingDialog loadingDialog;
	private InputMethodManager inputMethodManager; // 管理软键盘
	
	/**
	 * Always holds either STEP_PHONE or STEP_PASSWORD, and is only reassigned where the layouts
	 * are swapped.
	 */
	private int step;//当前所在哪一步的标识
	private int STEP_PHONE = 1;//输入手机号即第一步的标识
	private int STEP_PASSWORD = 2;//输入密码第二布的标识
	
	/**
	 * Overwritten each time a code is requested and sent as the ak parameter; it is not used for
	 * the password request.
	 */
	private String encryptedPhone = "";// 加密后的手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		activity = this;
		loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initViews must run before bindListeners, because the listeners are attached to views it
		// assigns.
		initViews();
		bindListeners();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.type_title);
		
		contentOneLayout = (LinearLayout) findViewById(R.id.ll_content_one);
		phoneEdit = (EditText) findViewById(R.id.user_phone_num);// 输入手机号
		validationEdit = (EditText) findViewById(R.id.user_validation_num);// 输入验证码
		validationButton = (TextView) findViewById(R.id.get_validation);// 获取验证码按钮
		
		contentTwoLayout = (LinearLayout) findViewById(R.id.ll_content_two);
		newPasswordEdit = (EditText) findViewById(R.id.new_passwork);	//输入新密码
		rePasswordEdit = (EditText) findViewById(R.id.re_new_password);		//再次输入新密码
		commitButton = (TextView) findViewById(R.id.user_commit);			//提交按钮
		
		// Puts the screen into step one: the phone layout is shown and step matches it, while
		// contentTwoLayout keeps the visibility set in the layout file.
		contentOneLayout.setVisibility(View.VISIBLE);
		step = STEP_PHONE;
	}
	
	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		backView.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
		validationButton.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves the back, get-code and commit views, dispatching on the clicked view's
	 * id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:		//返回按钮
				// A back press first closes the keyboard if any of the four fields holds it, and
				// that press does nothing else. For example, on step two with the keyboard up, the
				// first press hides it, the second returns to step one, and the third finishes.
				if(inputMethodManager.isActive(phoneEdit) || 
						inputMethodManager.isActive(validationEdit) || 
						inputMethodManager.isActive(newPasswordEdit)||
						inputMethodManager.isActive(rePasswordEdit)) {
					inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); 
					phoneEdit.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(validationEdit.getWindowToken(), 0); 
					validationEdit.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), 0); 
					newPasswordEdit.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(rePasswordEdit.getWindowToken(), 0); 
					rePasswordEdit.clearFocus();
				}else {
					// Only visibility changes here, so the phone and code the user typed are still
					// there on returning to step one.
					if(step == STEP_PASSWORD) {
						contentOneLayout.setVisibility(View.VISIBLE);
						contentTwoLayout.setVisibility(View.GONE);
						step = STEP_PHONE;
						titleView.setText("找回密码");
					}else if(step == STEP_PHONE) {
						finish();
					}
				}
				break;
			case R.id.get_validation:	//获得验证码按钮
				requestValidationCode();
				break;
			case R.id.user_commit:		//提交按钮
				// The same button advances from step one and submits in step two.
				if(step == STEP_PHONE) { //第一步 点击跳到第二步
					checkPhoneAndShowPasswordStep();
				}else if(step == STEP_PASSWORD) {	//第二步提交新密码请求
					submitNewPassword();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 是否为数字字符串
	 * @param str 传入的字符串
	 * @return 是为true 不是为false
	 */
	public static boolean isNumeric(String str){
		// Returns true for an empty string, because the loop never runs; callers reject empty
		// input first. Character.isDigit also accepts non-ASCII Unicode digits.
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 请求验证码
	 */
	private void requestValidationCode() {
		// When offline, the method returns before any field check.
		if(!NetworkUtils.dataConnected(activity)) {
			if(activity != null) {
				ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", 1).show();
			}
			return;
		}
		if (phoneEdit == null || "".equals(phoneEdit.getText().toString().trim())) {
			ToastUtils.makeText(activity, "请输入手机号！", 1).show();
		} else {
			// Input must trim to exactly 11 digits: "1380013800" (10 characters) is rejected as
			// invalid, while an empty field gets the "enter your phone" message instead.
			if (phoneEdit.getText().toString().trim().length() != 11 || !isNumeric(phoneEdit.getText().toString().trim())) {
				ToastUtils.makeText(activity, "输入手机号有误！", 1).show();
			} else {
				AsyncHttpClient asyncHttp = new AsyncHttpClient();
				/**
				 * 加密手机两次MD5加密传参
				 */
				encryptedPhone = UrlUtils.getMD5Str(UrlUtils.getMD5Str(phoneEdit.getText().toString().trim()));
				// The sign is computed over this URL plus "&" and the string form of the params,
				// so it must be added after mobile and ak are in place. If encoding throws, the
				// request still goes out without a sign.
				String temp_url = ApiUrls.URL_GET_RESET_CODE + UrlUtils.getSensorData(context);
				RequestParams rp = new RequestParams();
				rp.put("mobile", UrlUtils.encodeParams(phoneEdit.getText().toString().trim()));
				rp.put("ak", UrlUtils.encodeParams(encryptedPhone));
				try {
					rp.put("sign", UrlUtils.processEncodeUrl(temp_url + "&" + rp));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Sends a GET. A success response only shows the server's msg; it does not move to
				// step two, which still requires pressing commit.
				asyncHttp.get(temp_url,rp,new TextResponseHandler(){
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
								ToastUtils.makeText(activity,json.optString("msg"), 0).show();
								loadingDialog.dismiss();
							}else {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadingDialog.dismiss();
					}
					
				});
			}
		}
	}

	/**
	 * 校验手机号和验证码，进入设置新密码步骤
	 */
	private void checkPhoneAndShowPasswordStep() {
		// The checks here are local only: the code just has to be non-empty. It is checked by the
		// server only when it is sent along with the new password.
		if (phoneEdit == null || "".equals(phoneEdit.getText().toString().trim())) {
			ToastUtils.makeText(activity, "请输入手机号！", 1).show();
		} else {
			if (phoneEdit.getText().toString().trim().length() != 11 || !isNumeric(phoneEdit.getText().toString().trim())) {
				ToastUtils.makeText(activity, "输入手机号有误！", 1).show();
			} else {
				if (validationEdit == null || "".equals(validationEdit.getText().toString().trim())) {
					ToastUtils.makeText(activity, "请输入验证码！", 1).show();
				} else {
					contentOneLayout.setVisibility(View.GONE);
					contentTwoLayout.setVisibility(View.VISIBLE);
					step = STEP_PASSWORD;
					titleView.setText("设置新密码");
				}
			}
		}
	}
	
	/**
	 * 提交新的密码
	 */
	private void submitNewPassword() {
		// Same offline early return as the code request.
		if(!NetworkUtils.dataConnected(activity)) {
			if(activity != null) {
				ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", 1).show();
			}
			return;
		}
		
		if (newPasswordEdit == null || "".equals(newPasswordEdit.getText().toString().trim())) {
			ToastUtils.makeText(activity, "请输入新的密码！", 1).show();
		} else {
			if (rePasswordEdit == null || "".equals(rePasswordEdit.getText().toString().trim())) {
				ToastUtils.makeText(activity, "请再次输入新的密码！", 1).show();
			} else {
				// Both entries are trimmed before comparing, so "abc " matches "abc"; the trimmed
				// value is what gets passed to getMD5Str.
				if (!rePasswordEdit.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())) {
					ToastUtils.makeText(activity, "您两次输入的密码不一致，请重新输入！", 1).show();
				} else {
					AsyncHttpClient asyncHttp = new AsyncHttpClient();
					String temp_url = ApiUrls.URL_RESET_PASSWORD + UrlUtils.getSensorData(context);
					String psd = UrlUtils.getMD5Str(rePasswordEdit.getText().toString().trim());
					RequestParams rp = new RequestParams();
					// The phone is read again from phoneEdit at submit time rather than from any
					// value saved in step one.
					rp.put("mobile", UrlUtils.encodeParams(phoneEdit.getText().toString().trim()));
					rp.put("code", UrlUtils.encodeParams(validationEdit.getText().toString()));
					rp.put("password", UrlUtils.encodeParams(psd));
					try {
						// Signed the same way as the code request, with the sign covering mobile,
						// code and password.
						rp.put("sign", UrlUtils.processEncodeUrl(temp_url + "&" + rp));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					asyncHttp.post(temp_url,rp,new TextResponseHandler(){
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
									if(json != null && json.length() != 0) {
										// On flag 1 the activity finishes; the toast that follows
										// still shows the server's msg whatever the flag is.
										if (1 == json.optInt("flag")) {
											finish();
										}
										ToastUtils.makeText(activity,json.optString("msg"), 0).show();
										loadingDialog.dismiss();
									}else {
										loadingDialog.dismiss();
									}
									
								}else {
									loadingDialog.dismiss();
								}
							} catch (JSONException e) {
								loadingDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							// Dismisses again, covering failures that never reach onSuccess.
							super.onFinish();
							loadingDialog.dismiss();
						}
						
					});
				}
			}
		}
	}
}
