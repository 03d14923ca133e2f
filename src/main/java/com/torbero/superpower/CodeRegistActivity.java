/*
 * Lets a logged-in user submit an invite code to the server and, when the server accepts it,
 * attaches the returned group to the current user. The submit button turns red while the input has
 * text. Tapping it runs checks in order: a data connection, a logged-in user (otherwise a login
 * prompt), a non-empty code, and no characters in the CJK range. It then sends a signed GET
 * request. On flag 1 the group is copied onto SuperPowerApplication.currentUser, which is saved
 * and announced through EventBus; owners are then sent to EditGroupInfoActivity and this screen
 * closes.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import unnamed.TipDialog;
import unnamed.UrlUtils;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class CodeRegistActivity extends BaseActivity{
	/**
	 * Holds this instance so the anonymous listeners and response handlers can use it as a
	 * Context.
	 */
	private Activity activity;

	private EditText codeInput;
	private Button commitButton;
	private LoadingDialog loadingDialog;
	
	private static final int LOGIN_REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_regist);
		activity = this;
		initViews();
	}
	
	
	private void initViews(){
		
		// Shown while the request runs; both the success and failure callbacks dismiss it.
		loadingDialog = new LoadingDialog(activity);
		codeInput = (EditText) findViewById(R.id.et_code);
		commitButton = (Button) findViewById(R.id.btn_commit);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CodeRegistActivity.this.finish();
			}
		});
		
		codeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the background changes and the button stays clickable when the input is
				// empty, so submitCode repeats the empty check.
				if(TextUtils.isEmpty(s)){
					commitButton.setBackgroundResource(R.drawable.round_grey);
				}else{
					commitButton.setBackgroundResource(R.drawable.round_red);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitCode();
			}
		});
		
	}
	
	private void submitCode(){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.makeText(activity, "无法连接到网络！", 1).show();
		} else {
			// Checked before the input is read, so a logged-out user gets the login prompt rather
			// than an error about the code.
			if(SuperPowerApplication.currentUser == null){
				showLoginDialog();
				return;
			}
			String code = codeInput.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				ToastUtils.makeText(activity, "请输入邀请码！", 1).show();
				return;
			}
			
			// Any character in the matched range rejects the code, e.g. "ab中" counts 1 and shows
			// the error toast.
			if(countChineseChars(code) > 0){
				ToastUtils.makeText(activity, "邀请码输入有误！", 1).show();
				return;
			}
				
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.INVITE_CODE_REGIST;
			// Parameters are appended in a fixed order: user id, code, sensor data, then sign.
			// Sign is computed over the whole URL built so far, so it has to come last.
			temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
			temp_url += "&invite_code=" + UrlUtils.encodeParams(code);
			temp_url += UrlUtils.getSensorData(activity);
			try {
				temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				loadingDialog.dismiss();
				e1.printStackTrace();
			}
			asyncHttp.get(temp_url, new TextResponseHandler() {
				@Override
				public void onSuccess(String response) {
					loadingDialog.dismiss();
					super.onSuccess(response);
					// A null or empty body is ignored without a message; the loading dialog is
					// already gone.
					if (response != null && response.length() > 0) {
						try {
							JSONObject json = new JSONObject(response);
							// optInt returns 0 when flag is missing or not numeric, which falls to
							// the else branch showing the server's msg.
							int flag = json.optInt("flag");
							if (1 == flag) {
								CurrentUser user = SuperPowerApplication.currentUser;
								JSONObject obj_group = json.optJSONObject("group");
								// The group is filled in only when the response carries a
								// non-empty group object; with flag 1 and no group the user is
								// still saved and the screen still closes.
								if(obj_group != null && obj_group.length() > 0){
									GroupInfo group = new GroupInfo();
									group.setId(obj_group.optString("id"));
									group.setName(obj_group.optString("name"));
									group.setLogo(obj_group.optString("logo"));
									group.setIntro(obj_group.optString("intro"));
									group.setHx_id(obj_group.optString("hx_id"));
									group.setCreate_time(obj_group.optString("create_time"));
									group.setLike_num(obj_group.optInt("like_num"));
									group.setMember_num(obj_group.optInt("member_num"));
									group.setTotal(obj_group.optInt("total"));
									group.setVisit_num(obj_group.optInt("visit_num"));
									group.setIs_owner(obj_group.optBoolean("is_owner"));
									group.setSupercript(obj_group.optString("superscript"));
									JSONObject obj_owner =  obj_group.optJSONObject("owner");
									if(obj_owner != null && obj_owner.length() > 0){
										CurrentUser owner = new CurrentUser();
										owner.setuId(obj_owner.optString("id"));
										owner.setUsername(obj_owner.optString("username"));
										owner.setHead_pic(obj_owner.optString("head_pic"));
										owner.setHx_username(obj_owner.optString("hx_username"));
										owner.setAlias_name(obj_owner.optString("alias_name"));
										group.setOwner(owner);
									}
									// Mutates the shared currentUser object in place, so the
									// reassignment below keeps the same reference.
									user.setHave_group(true);
									user.setGroup(group);
								}
								SuperPowerApplication.currentUser = user;
								SuperPowerApplication.getInstance().saveLoginedUser();
								if(SuperPowerApplication.currentUser.isHave_group()){
									// Posts ViewTag(2) on the default EventBus for any subscriber
									// once the user has a group.
									EventBus.getDefault().post(new ViewTag(2));
								}
								// The group is passed as an Intent extra, which requires GroupInfo
								// to be Serializable or Parcelable.
								if(SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.getGroup().isIs_owner() ){
									Intent intent = new Intent();
									intent.setClass(activity, EditGroupInfoActivity.class);									
									intent.putExtra("group_info",SuperPowerApplication.currentUser.getGroup());
									startActivity(intent);
								}
								// Runs for owners too, so the edit screen opens while this one
								// closes beneath it.
								finish();
							} else {
								ToastUtils.makeText(activity, json.optString("msg"), 0).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					// A failed request only dismisses the dialog; the user sees no message.
					loadingDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 计算中文字符数
	 */
	private int countChineseChars(String str) {
		// The pattern has no capture groups, so groupCount() is 0 and the inner loop adds exactly
		// 1 per match; for example "a中b文" returns 2.
		int count = 0;
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(str);
		while (matcher.find()) {
			for (int j = 0; j <= matcher.groupCount(); j++) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Confirming opens SuperPowerLogin via startActivityForResult with LOGIN_REQUEST_CODE; the
	 * result is only passed on to super.
	 */
	private void showLoginDialog(){
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			
			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
