/*
 * Shows a full-screen prompt with cancel and commit buttons, reading its texts and login flag from
 * intent extras and reporting the choice back to the caller. Cancel returns RESULT_CANCEL. Commit
 * either opens SuperPowerLogin when the "login" extra is true or returns RESULT_COMMIT, and both
 * buttons then close the screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbero.sp.base.BaseNormalActivity;

/**
 * Description 提示dialog
 */
public class PromptDialogActivity extends BaseNormalActivity{

    // 点击返回按钮的返回dialog的返回参数
    public final static int RESULT_CANCEL = 111;
    // 点击提交的返回dialog的返回参数
    public final static int RESULT_COMMIT = 112;
    /**
     * Outer activity reference used as the context for the login intent inside the click listener.
     */
    private Activity activity;

    private Intent intent; // 其实的intent

    private TextView tipText; // 提示内容视图

    private Button cancelButton; // 提示"取消"按钮
    private Button commitButton;// 提示“提交”按钮

    private boolean unusedFlag;
    private boolean needLogin = false; // 是否需要登陆

    private String unusedText = "";
    private String promptText = "";// 提示内容
    private String cancelText = ""; // 提示"取消"按钮内容
    private String commitText = ""; // 提示“提交”按钮内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and before setContentView,
        // because it must precede the content being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_prompt_dialog);


        activity = this;
        intent = getIntent();
        // bindViews has to run first because initContent sets texts and listeners on these views.
        bindViews();
        initContent();
    }

    /**
     * 控件绑定
     */
    private void bindViews() {
        tipText = (TextView) findViewById(R.id.txt_tip);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        commitButton = (Button) findViewById(R.id.bt_commit);
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        needLogin = intent.getBooleanExtra("login", false);
        //提示内容
        promptText = intent.getStringExtra("prompt");
        // A missing or empty extra keeps the text defined in the layout; the same rule applies to
        // both button texts.
        if (promptText != null && !"".equals(promptText)) {
            tipText.setText(promptText);
        }

        // 提示取消文字
        cancelText = intent.getStringExtra("cancle");
        if (cancelText != null && !"".equals(cancelText)) {
            cancelButton.setText(cancelText);
        }

        // 提示提交文字
        commitText = intent.getStringExtra("commit");
        if (commitText != null && !"".equals(commitText)) {
            commitButton.setText(commitText);
        }

        // 点击取消时的操作
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCEL);
                finish();
            }
        });

        // 点击提交时的操作
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login path starts the login screen and finishes without setResult, so the
                // caller receives the default Activity.RESULT_CANCELED, not RESULT_CANCEL or
                // RESULT_COMMIT.
                if (needLogin) {
                    Intent intent = new Intent();
                    intent.setClass(activity,SuperPowerLogin.class);
                    startActivity(intent);
                } else {
                    setResult(RESULT_COMMIT);
                }
                finish();
            }
        });
    }



}
