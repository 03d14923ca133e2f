/*
 * Offers a user with no invite code two ways forward: join an existing group or apply to create
 * one. Both choices first check for a data connection and show a toast instead when offline, and
 * the back icon closes the screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseActivity;

import unnamed.NetworkUtils;
import unnamed.ToastUtils;

/**
 * 暂无团长邀请码
 *
 */
public class DisHaveInviteCodeActivity extends BaseActivity {
    private TextView joinGroupText;
    private TextView createGroupText;
    private ImageView backButton;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_invite_code);
        activity = this;
        initViews();
        initListeners();
    }

    private void initViews() {
        // Views are looked up on the activity, so initViews must run after setContentView, as
        // onCreate does.
        joinGroupText = (TextView)activity.findViewById(R.id.join_group);
        createGroupText = (TextView)activity.findViewById(R.id.create_group);
        backButton = (ImageView)activity.findViewById(R.id.iv_back);
    }

    private void initListeners() {
        joinGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Join opens RecOrSearchGroup; it is not started while offline.
                if(!NetworkUtils.dataConnected(activity)){
                    ToastUtils.makeText(activity, "_(・ω・｣ ∠)连...连不上网了", 1).show();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(activity, RecOrSearchGroup.class);
                    startActivity(intent);
                }
            }
        });

        createGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.dataConnected(activity)){
                    ToastUtils.makeText(activity, "_(・ω・｣ ∠)连...连不上网了", 1).show();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(activity, FeedbackAndApplyingBuildGroupActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);

                    // The statistics event is recorded only after the application screen has been
                    // started, so taps made while offline are not counted.
                    StatService.onEvent(activity, "count_of_apply_create_group", "eventLabel", 1);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
