/*
 * Lets a signed-in user post a question, optionally tied to a group, and sends it to the server as
 * a signed POST request. The group id comes from the launching intent and is kept across
 * recreation through the saved-state bundle. Tapping submit hides the keyboard, then checks the
 * network and the login state: with no connection it shows a toast, with no user it offers a login
 * dialog, and otherwise it validates the text and posts it. A loading dialog covers the request
 * until a response or an error arrives.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.PostRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import unnamed.LoadingDialog;
import com.android.volley.VolleyError;
import unnamed.NetworkUtils;

/**
 * 提问页面
 */
public class AskQuestionActivity extends BaseActivity {
    /**
     * Key used both for the incoming intent extra and for the saved-state bundle, so one name
     * serves both restore paths.
     */
    public static final String groupIdKey = "group_id";
    private Activity activity;
    private Intent intent;
    /**
     * May be null or empty, in which case no group parameter is sent.
     */
    private String groupId;//所属小组编号
    private LoadingDialog loadingDialog;

    //Views
    private ImageView backButton;//返回按钮
    private TextView commitButton;//提交按钮
    private EditText questionEditText;//问题输入文本框
    private InputMethodManager inputMethodManager;
    /**
     * One listener shared by the back and submit views, dispatched on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    hideSoftInput();
                    finish();
                    break;
                case R.id.commit:
                    onCommitClick();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the group id here lets onCreate restore it after the activity is recreated, when
        // the intent is not read again.
        outState.putString(groupIdKey, groupId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_ask_question);
        loadingDialog=new LoadingDialog(activity);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null bundle means a fresh launch, so the group id is read from the intent; otherwise
        // it is restored from the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            intent = getIntent();
            groupId = intent.getStringExtra(groupIdKey);
        } else {
            groupId = savedInstanceState.getString(groupIdKey);
        }
        bindViews();
        setClickListeners();
    }

    //绑定views
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.bt_back);
        commitButton = (TextView) findViewById(R.id.commit);
        questionEditText = (EditText) findViewById(R.id.editText_question_content);
    }

    //设置点击事件
    private void setClickListeners() {
        backButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
    }

    //隐藏软键盘
    private void hideSoftInput() {
        // Without a focused view there is no window token to pass, so the call is skipped.
        if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    //点击提交按钮
    private void onCommitClick() {
        hideSoftInput();
        if (!NetworkUtils.dataConnected(activity)) { //判断网络连接
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            CurrentUser currentUser = SuperPowerApplication.currentUser;
            // With no logged-in user, the login dialog is shown instead of submitting.
            if (currentUser == null) {
                showLoginDialog();
            } else {
                submitQuestion();//提交问题
            }
        }
    }

    //显示登录对话框
    private void showLoginDialog() {
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTip("您还没有登录哦~请先登录...");
        dialog.setCancelBtnText("我再看看");
        dialog.setConfrimBtnText("立即登录");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {

                // Login opens on top of this screen without finishing it, so the user comes back
                // to the unsent question.
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    //提交问题
    private void submitQuestion() {
        String content = questionEditText.getText().toString().trim();
        // Length is counted after trimming, so 7 characters plus surrounding spaces are rejected
        // and exactly 8 pass.
        if ( TextUtils.isEmpty(content)) {
            ToastUtils.makeText(activity, "请输入要提问的内容！", Toast.LENGTH_LONG).show();
        } else if ( content.length() < 8) {
            ToastUtils.makeText(activity, "提问内容字数不能少于8个字！", Toast.LENGTH_LONG).show();
        } else {
            loadingDialog.show();//显示加载对话框
            // Falls back to "0" when no user is set.
            String Luid = "0";
            if (SuperPowerApplication.currentUser != null) {
                Luid = SuperPowerApplication.currentUser.getuId();
            }
            //传递参数
            HashMap<String, String> rp0 = new HashMap<>();
            rp0.put("Luid", Luid);
            rp0.put("currentProvince", SuperPowerApplication.province);
            rp0.put("currentCity",SuperPowerApplication.city);
            rp0.put("preProperty", UrlUtils.initSensorData(context));
            rp0.put("content", content);
            if (!TextUtils.isEmpty(groupId)) {//设置小组编号
                rp0.put("group", groupId);
            }
            //签名
            HashMap<String, String> rp1 = new HashMap<>();
            // The second map holds only signing inputs, the common parameters plus the module and
            // action names; it is never sent itself.
            rp1.putAll(ApiUrls.COMMON_PARAMS);
            rp1.put("m", "Question");
            rp1.put("a", "add");
            String sign = UrlUtils.processEncodeUrl(rp0, rp1); //获取签名
            // The sign is added only after it is computed, so it is not part of its own input.
            rp0.put("sign", sign);
            //发送网络请求
            PostRequest stringRequest = new PostRequest(1, ApiUrls.ADD_QUESTION_URL, rp0, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty body just closes the loading dialog and shows no message.
                    if (TextUtils.isEmpty(response)) {
                        loadingDialog.dismiss();
                    }else{
                        try {
                            JSONObject user = new JSONObject(response);
                            //提交成功后返回
                            if(user.optInt("flag")==1){
                                onBackPressed();
                            }
                            ToastUtils.makeText(activity, user.optString("msg"), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        } catch (JSONException e) {
                            // On unparseable JSON the dialog is still closed and no toast is
                            // shown.
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                        loadingDialog.dismiss();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors only close the loading dialog, leaving the text in
                    // place for a retry.
                    loadingDialog.dismiss();
                }
            });
            SuperPowerApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }
}
