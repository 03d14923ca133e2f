/*
 * Shows the score tasks fetched from the server and reloads them on every resume. Each row is
 * handled by its go_type: type 0 completes the task in place through a second request, and other
 * types open the group edit screen at a chosen position, the new group page, the invite screen or
 * a message dialog. A successful fetch replaces taskList and hands it to the adapter. Completion
 * later removes rows from that same list by index and notifies the adapter. The canComplete flag
 * keeps a second completion request from starting while one is still in flight.
 */
package com.torbero.superpower;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ScoreTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.ApiUrls;
import unnamed.EntityParser;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.ViewHolder;

/**
 * 积分任务列表
 */
public class ScoreTaskListActivity extends BaseActivity {

    /**
     * Rebuilt on each successful load and handed to the adapter; completeTask removes entries from
     * it by the row index captured at bind time.
     */
    private List<ScoreTask> taskList;
    private RecyclerView taskRecyclerView;
    private HeaderFooterRecyclerAdapter<ScoreTask> taskAdapter;
    /**
     * Stays empty until the first load succeeds, so openInvite passes an empty URL if the invite
     * row is tapped before that.
     */
    private String inviteUrl = "";

    /**
     * Both are created on the first showRulesDialog call; a non-null builder means rulesDialog has
     * already been shown once and can be reused.
     */
    private AlertDialog2.DialogBuilder rulesDialogBuilder;
    private AlertDialog2 rulesDialog;

    // 是否可以点击
    private boolean canComplete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on return from any screen this page opens,
        // so the list reflects completed tasks.
        loadTaskList();
    }

    /**
     * The progress dialog shown here is dismissed in onFinished; onFailed does nothing, so the
     * previous list stays on screen.
     */
    private void loadTaskList() {
        showDialog(context);
        final StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.SCORE_TASKS_URL);
        NetworkHelper.get(context, sb, new JsonApiCallback() {

            @Override
            public void onSuccessed(JSONObject result, String msg) {
                inviteUrl = result.optString("invite_url");
                // A fresh list each time; a null parse result leaves it empty, so the adapter
                // shows no rows.
                taskList = new ArrayList<>();
                List<ScoreTask> list = EntityParser.parseTaskList(result.optString("list"));
                if (list != null) {
                    taskList.addAll(list);
                }
                taskAdapter.setDatas(taskList);
            }

            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText("积分任务基地");
        TextView optView = (TextView) findViewById(R.id.tv_opt);
        optView.setText("规则");
        optView.setVisibility(View.VISIBLE);
        optView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulesDialog();
            }
        });

        taskRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        taskRecyclerView.setHasFixedSize(true);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // convert runs on every bind, including for recycled views, so every visual state and
        // listener must be set here.
        taskAdapter = new HeaderFooterRecyclerAdapter<ScoreTask>(this, R.layout.item_score_task) {

            @Override
            protected void convert(ViewHolder holder, final ScoreTask data, final int position) {
                View itemView = holder.getView(R.id.itemView);
                View finishBtn = holder.getView(R.id.finishBtn);
                View rightArrow = holder.getView(R.id.rightArrow);

                // 任务跳转类型
                if (data.getGo_type() == 0) {
                    // Both views are set in both branches because holders are recycled; a holder
                    // last bound to another go_type would otherwise keep the wrong button.
                    rightArrow.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                    finishBtn.setVisibility(View.GONE);
                }

                ImageLoader2.showAsBitmapNoPlaceHolder(context, data.getIcon(), holder.getImageView(R.id.taskIconView));
                holder.getTextView(R.id.taskTypeView).setText(data.getType_string());
                holder.getTextView(R.id.taskTitleView).setText(data.getTitle());
                holder.getTextView(R.id.taskDescView).setText(data.getIntro());

                // The listener captures this bind's data and position, so positions stay correct
                // only if rows after a removal are rebound.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // -1 and 6 show alert_msg; 1, 2, 3, 4, 8 and 10 open group edit at 0, 2,
                        // 8, 9, 7 and 3; 7 and 11 open the new group page unpublished or
                        // published; 5 opens the invite screen; any other value does nothing.
                        switch (data.getGo_type()) {
                            case -1:
                                showMessageDialog(data.getAlert_msg());
                                break;
                            case 0://完成任务
                                completeTask(data, position);
                                break;
                            case 1:
                                openGroupEdit(0);
                                break;
                            case 2:
                                openGroupEdit(2);
                                break;
                            case 3:
                                openGroupEdit(8);
                                break;
                            case 4:
                                openGroupEdit(9);
                                break;
                            case 5:
                                openInvite();
                                break;
                            case 6:
                                showMessageDialog(data.getAlert_msg());
                                break;
                            case 7:
                                openNewGroupPage(false);
                                break;
                            case 8:
                                openGroupEdit(7);
                                break;
                            case 10:
                                openGroupEdit(3);
                                break;
                            case 11:
                                openNewGroupPage(true);
                                break;
                        }
                    }
                });
            }
        };
        taskRecyclerView.setAdapter(taskAdapter);
    }

    private void completeTask(final ScoreTask data, final int position) {
        // The go_type check repeats the row's own rule, and canComplete stays false until this
        // request's callback finishes.
        if (canComplete && data.getGo_type() == 0) {
            canComplete = false;
            showDialog(context);
            final StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.COMPLETE_SCORE_TASK_URL);
            // Joined with "&", so ApiUrls.COMPLETE_SCORE_TASK_URL must already carry a query string.
            sb.append("&mission_id=").append(data.getId());
            NetworkHelper.get(context, sb, new JsonApiCallback() {

                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    // Example with 5 rows and position 1: the row is removed, 4 remain, and rows 1
                    // to 3 are rebound so their listeners capture the shifted positions. The range
                    // call is skipped when the last row was removed.
                    taskList.remove(position);
                    taskAdapter.notifyItemRemoved(position);
                    if (position < taskList.size()) {
                        taskAdapter.notifyItemRangeChanged(position, taskList.size() - position);
                    }
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    // Cleared together with the progress dialog, so another completion can start
                    // once this callback has finished.
                    canComplete = true;
                }
            });
        }
    }

    private void showRulesDialog() {
        if (rulesDialogBuilder == null) {
            rulesDialogBuilder = new AlertDialog2.DialogBuilder(this);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.credit_task_bg);
            rulesDialogBuilder.setView(imageView);
            rulesDialogBuilder.setPositiveButton("朕已阅", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() returns the dialog, which is kept so later calls re-show it instead of
            // building a new one.
            rulesDialog = rulesDialogBuilder.show();
        } else {
            rulesDialog.show();
        }
    }

    private void openInvite() {
        Intent intent = new Intent(this, InviteActivity.class);
        intent.putExtra("invite_url", inviteUrl);
        startActivity(intent);
    }

    /**
     * isPublish is true for go_type 11 and false for 7. It needs SuperPowerApplication.currentUser
     * to be set, since its group is wrapped into the extra.
     */
    private void openNewGroupPage(boolean isPublish) {
        Intent intent = new Intent(this, NewGroupPageActivity.class);
        intent.putExtra("is_from_task_publish", isPublish);
        intent.putExtra("group_info", new GroupInfo2(SuperPowerApplication.currentUser.getGroup()));
        intent.putExtra("entrance", "fromScoreTaskListActivity");
        startActivity(intent);
    }

    /**
     * The int is sent under the key "postion" exactly as spelled; the values come from the go_type
     * switch in the row listener.
     */
    private void openGroupEdit(int position) {
        Intent intent = new Intent(this, GroupEditActivity.class);
        intent.putExtra("is_from_task", true);
        intent.putExtra("postion", position);
        startActivity(intent);
    }

    /**
     * Unlike the rules dialog, a new dialog is built on every call.
     */
    private void showMessageDialog(String msg) {
        new AlertDialog2.DialogBuilder(this)
                .setMessage(msg)
                .setPositiveButton("朕已阅", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
