/*
 * Full-screen confirm dialog built from the string extras "confirm", "title", "commit", "cancel"
 * and "action_commit", which are saved to and restored from the instance-state bundle under the
 * same keys. Cancel returns CANCEL_RESULT and commit returns COMMIT_RESULT to the caller, then the
 * activity finishes. An action of "login" also opens the login screen before the commit result is
 * returned.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbero.sp.base.BaseNormalActivity;

/**
 * 确认dialog
 */
public class ConfirmDialogActivity extends BaseNormalActivity {
    private String tip;
    private String title;
    private String actionCommit;
    private String commit;
    private String cancel;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key names as the intent extras, so the restore branch in onCreate mirrors
        // the fresh-launch branch.
        outState.putString("confirm", tip);
        outState.putString("title", title);
        outState.putString("commit", commit);
        outState.putString("cancel", cancel);
        outState.putString("action_commit", actionCommit);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_confirm);

        TextView txt_tip = (TextView) findViewById(R.id.txt_tip);
        final TextView txt_title = (TextView) findViewById(R.id.title);
        final Button bt_commit = (Button) findViewById(R.id.bt_commit);
        final Button bt_cancel = (Button) findViewById(R.id.bt_cancel);

        // A null bundle means a fresh launch, read from the intent; otherwise the values saved
        // above are restored.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            tip = i.getStringExtra("confirm");
            title = i.getStringExtra("title");
            commit = i.getStringExtra("commit");
            cancel = i.getStringExtra("cancel");
            actionCommit = i.getStringExtra("action_commit");
        } else {
            tip = savedInstanceState.getString("confirm");
            title = savedInstanceState.getString("title");
            commit = savedInstanceState.getString("commit");
            cancel = savedInstanceState.getString("cancel");
            actionCommit = savedInstanceState.getString("action_commit");
        }

        // A null title, commit or cancel leaves the text from the layout in place; the tip is set
        // even when null.
        if (title != null) {
            txt_title.setText(title);
        }
        if (commit != null) {
            bt_commit.setText(commit);
        }
        if (cancel != null) {
            bt_cancel.setText(cancel);
        }
        txt_tip.setText(tip);

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(CANCEL_RESULT);
                finish();
            }
        });

        bt_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionCommit != null) {
                    // "login" is the only action recognized; any other value just commits.
                    if("login".equals(actionCommit)) {
                        Intent intent = new Intent();
                        intent.setClass(ConfirmDialogActivity.this, SuperPowerLogin.class);
                        startActivity(intent);
                    }
                }
                // The commit result is set whether or not the login screen was started.
                setResult(COMMIT_RESULT);
                finish();
            }
        });
    }

    /**
     * Result codes the caller tells apart in its activity-result handling.
     */
    public static final int CANCEL_RESULT = 1110;
    public static final int COMMIT_RESULT = 1111;

}
