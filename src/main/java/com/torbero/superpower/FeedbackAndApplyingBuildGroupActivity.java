/*
 * Shows one form that either sends feedback or applies to build a group, depending on an int type.
 * The type comes from the intent extra (default 0) or from saved state, and initViews relabels the
 * form only when the type is 1. Submit checks that both trimmed fields are filled, then
 * submitFeedback builds a query string, signs it and posts it. A parseable reply shows its "msg"
 * text as a toast and closes the screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class FeedbackAndApplyingBuildGroupActivity extends BaseActivity {

	private Activity activity;
	private LoadingDialog loadingDialog;
	private EditText contentEdit, numberEdit;
	private TextView submitView, titleView, hintView, introView;
	private int type;//0：反馈 1：申请建团
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_and_applying_build_group);
		activity=this;
		// The type is read before initViews, because initViews uses it to choose the labels.
		if (savedInstanceState == null){
			type = getIntent().getIntExtra("type", 0);
		}else{
			type=savedInstanceState.getInt("type");
		}
		initViews();
		bindListeners();	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		outState.putInt("type", type);
		super.onSaveInstanceState(outState);		
	}
	
	private void bindListeners(){
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString().trim();
				String number = numberEdit.getText().toString().trim();
				// Content is checked before contact, so when both are empty only the content
				// prompt appears.
				if(TextUtils.isEmpty(content)){
					ToastUtils.showShortToast(activity, "请输入内容");
				}else{
					if (TextUtils.isEmpty(number)){
						ToastUtils.showShortToast(activity, "请输入联系方式");						
					}else{
						submitFeedback(number,content);
					}
				}
			}
		});
		numberEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = numberEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = numberEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void submitFeedback(String number,String content){
		if(NetworkUtils.dataConnected(activity)) {
			// The loading dialog is created in initViews, which runs before the listeners can
			// fire.
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();

            try {
                // An application uses its own URL without device details. Feedback adds
                // "brand--model" and the OS release, so brand X with model Y is sent as the
                // encoded "X--Y".
                if(1==type){
                    sb.append(ApiUrls.APPLY_BUILD_GROUP_URL);
                }else{
                    sb.append(ApiUrls.FEEDBACK_URL);
                    sb.append("&phone_version=").append(UrlUtils.encodeParams(Build.BRAND + "--" + Build.MODEL));
                    sb.append("&system_version=").append(UrlUtils.encodeParams(Build.VERSION.RELEASE));
                }

                // The user id is added only when someone is logged in; anonymous submissions leave
                // it out.
                if(SuperPowerApplication.currentUser!=null) {
                    sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
                sb.append("&cont=").append(UrlUtils.encodeParams(content));
                sb.append("&contact=").append(UrlUtils.encodeParams(number));
                // Sensor data is appended as returned, with no encoding done here.
                sb.append(UrlUtils.getSensorData(activity));

                // The signature is computed over everything built so far and then appended last,
                // so it covers every parameter before it.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
			httpClient.post(sb.toString(), new TextResponseHandler() {
				@Override
				public void onSuccess(String result) {
					loadingDialog.dismiss();
					// An empty reply closes the dialog but keeps the form open.
					if (!TextUtils.isEmpty(result)) {
						try {
							// If the reply is not valid JSON, the exception is logged and the form
							// stays open with the user's input.
							JSONObject resutlJson = new JSONObject(result);
							ToastUtils.showShortToast(activity,resutlJson.optString("msg"));
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					// A network failure only closes the dialog, so the user can submit again
					// without retyping.
					loadingDialog.dismiss();
					
				}
			});
		}else{
			ToastUtils.showShortToast(activity, R.string.no_network);
		}
	}
	
	private void initViews(){
		loadingDialog = new LoadingDialog(activity);
		titleView=(TextView)findViewById(R.id.tv_title);
		contentEdit=(EditText) findViewById(R.id.et_content);
		hintView=(TextView) findViewById(R.id.tv_hint1);
		numberEdit=(EditText)findViewById(R.id.et_number);
		submitView=(TextView)findViewById(R.id.tv_publish);
		introView=(TextView)findViewById(R.id.create_group_intro);
		// Type 1 swaps the title, hint and prompt and shows the intro; any other value keeps the
		// layout's feedback text.
		if (1==type){
			titleView.setText("组建社团");
			hintView.setText("建团理由");
			contentEdit.setHint("请输入你的建团理由");
			introView.setVisibility(View.VISIBLE);
		}
	}

}
