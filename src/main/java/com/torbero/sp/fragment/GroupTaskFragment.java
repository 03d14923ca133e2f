/*
 * Shows a group's task list in a RecyclerView, with a header holding coins, score, level range and
 * an animated progress bar, and a footer holding either an NPC chat shortcut or a full-level hint.
 * onResume calls refreshData, which fetches the task endpoint; applyTaskData parses the group
 * info, the NPC user and the missions, builds the header and footer once, and hands the missions
 * to the adapter. Finishing a mission, signing in and cheering each call their own endpoint. Each
 * level snapshot, from a full bind or a finished mission, goes into levelQueue, and playNextLevel
 * with playLevelAnimation plays them one at a time under the isAnimating flag, using oldGroupInfo
 * as the starting point. groupInfo must come from a full load before bindGroupInfo, onSignClicked
 * or the mission filter read it.
 */
package com.torbero.sp.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.LevelInfo;
import com.torbero.sp.entity.Mission;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.Heart;
import com.torbero.superpower.GroupEditActivity;
import com.torbero.superpower.InviteActivity;
import com.torbero.superpower.OurGroupActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.TradeHouseActivity;
import com.torbero.superpower.WebPageActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.CustomItemAnimator;
import unnamed.ScreenUtils;
import de.greenrobot.event.EventBus;
import unnamed.EmptyApiCallback;
import unnamed.GroupListAdapter;
import unnamed.GroupPageNavigator;
import unnamed.NetworkHelper;
import unnamed.JsonApiCallback;
import unnamed.ApiUrls;
import unnamed.ImageLoader2;
import unnamed.JsonParseUtil;
import unnamed.LoginDialogHelper;
import unnamed.NetworkUtils;
import unnamed.PageEvent;
import unnamed.UrlUtils;
import unnamed.ToastUtils;
import unnamed.ViewHolder;
import com.google.gson.reflect.TypeToken;

/**
 * Acts as the click listener for the header's trade-room, sign and cheer views, which
 * createHeaderView wires to this instance.
 */
public class GroupTaskFragment extends BaseCurrFragment implements View.OnClickListener {
    /**
     * Set in onAttach; applyTaskData and playLevelAnimation cast it to OurGroupActivity, and other
     * code casts it to Activity, so the host must be an OurGroupActivity.
     */
    private Context context;

    private View rootView;
    private View groupInfoView;
    private View fullLevelView;
    private TextView coinView;
    private View transactionRoomView;
    private TextView scoreView;
    private TextView currLevelView;
    private TextView nextLevelView;
    private TextView signView;
    private Heart heart;
    private LinearLayout progressLayout;
    private View progressView;
    /**
     * Receives the group info after each full load; it is set from outside through
     * setOnGetGroupInfoListener.
     */
    private OnGetGroupInfoListener listener;
    private TextView cheerView;
    /**
     * Comes from the arguments or from onCurrPage; refreshData does nothing while it is empty.
     */
    private String groupId;
    /**
     * Replaced only by full loads; loads with justRefreshMission set keep the earlier value, which
     * is still used to filter missions.
     */
    private GroupInfo2 groupInfo;
    /**
     * Cached once from progressView; the animation changes its weight on each frame to set how
     * full the bar is.
     */
    private LinearLayout.LayoutParams progressParams;
    private int pendingCount;
    private ValueAnimator levelAnimator;
    /**
     * True from the start of an animation until its onAnimationEnd; while set, playNextLevel
     * leaves queued snapshots waiting.
     */
    private boolean isAnimating;
    private static final int PAGE_SIZE = 100;
    private List<Mission> missions = new ArrayList<>();
    private boolean hasMore;
    private SimpleUser npcUser;
    private RecyclerView recyclerView;
    private GroupListAdapter<Mission> adapter;
    /**
     * Null until the first full load builds it, so later loads never add a second header or
     * footer.
     */
    private View headerView;
    /**
     * finishMission proceeds only while this is true; it is cleared when a request goes out and
     * set again in onFinished, so taps during a pending request are ignored.
     */
    private boolean isRequesting = true;
    /**
     * FIFO of level snapshots waiting to be animated, filled by bindGroupInfo and by each
     * successful finishMission.
     */
    private Queue<LevelInfo> levelQueue = new ArrayDeque<>();
    /**
     * Baseline for the animation: getOldExp and getOld_level_percent give the starting values, and
     * each onAnimationEnd updates them to the values just shown.
     */
    private GroupInfo2 oldGroupInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is detached from its old
        // parent first, because a view with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_pager_list, container, false);
            initRecyclerView();
            // Assumes arguments were supplied; getArguments() is dereferenced directly.
            groupId = getArguments().getString("group_id");

        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new CustomItemAnimator());

        // Binds each Mission to a row; position is the index in the missions list, which is the
        // adapter position minus one because of the header.
        adapter = new GroupListAdapter<Mission>((Activity) context, R.layout.group_tast_list_item) {
            @Override
            protected void convert(ViewHolder holder, final Mission data, final int position, int itemType) {


                ImageLoader2.showWithCenterCropNoPlaceHolder(activity, data.getIcon(), holder.getImageView(R.id.taskIconView));
                ImageLoader2.showWithCenterCropNoPlaceHolder(activity, data.getTag_pic(), holder.getImageView(R.id.taskTagView));
                holder.getTextView(R.id.taskTitleView).setText(data.getTitle());
                holder.getTextView(R.id.taskDescView).setText(data.getIntro());
                holder.getTextView(R.id.scoreView).setText("x" + data.getExp());
                holder.getTextView(R.id.complateView).setText(data.getComplete() + "");
                holder.getTextView(R.id.totalView).setText("/" + data.getTotal());

                TextView goldView = holder.getTextView(R.id.goldView);

                // The coin reward shows only when money is non-empty and not "0"; showRewardToasts
                // uses the same rule.
                if (!TextUtils.isEmpty(data.getMoney()) && !data.getMoney().equals("0")) {
                    goldView.setVisibility(View.VISIBLE);
                    goldView.setText("x" + data.getMoney());
                } else {
                    goldView.setVisibility(View.GONE);
                }

                final View finishView = holder.getView(R.id.finishView);
                // weightSum is the mission's total and progressView's weight is its complete
                // count, so the bar fills complete/total; for example 2 of 5 fills 40%.
                holder.getLinearLayout(R.id.progressLayout).setWeightSum(data.getTotal());
                View unFinishLayout = holder.getView(R.id.unFinishLayout);
                View progressView = holder.getView(R.id.progressView);
                // Finished missions show finishView, which claims the reward through
                // finishMission; unfinished ones show the progress layout instead.
                if (data.isFinish()) {
                    unFinishLayout.setVisibility(View.GONE);
                    finishView.setVisibility(View.VISIBLE);
                } else {
                    unFinishLayout.setVisibility(View.VISIBLE);
                    finishView.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressView.getLayoutParams();
                    params.weight = data.getComplete();
                    progressView.setLayoutParams(params);
                }
                // The listener is attached in both states, but finishView is GONE for unfinished
                // missions, so only finished ones can trigger it.
                finishView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishMission(data, position);
                    }
                });

                View view = holder.getView(R.id.itemView);
                // Highlighted missions get a different background selector.
                view.setBackgroundResource(data.is_high_light() ? R.drawable.selector_highlight2gray : R.drawable.selector_white2gray);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row taps act only on unfinished missions; go_type picks the destination,
                        // and types not listed do nothing.
                        if (!data.isFinish()) {
                            switch (data.getGo_type()) {
                                case -1:
                                    //弹框显示文字
                                    showMissionHintDialog(data);
                                    break;
                                case 1:
                                    //群信息编辑页
                                    openGroupEdit(0);
                                    break;
                                case 2:
                                    //群信息编辑页
                                    openGroupEdit(2);
                                    break;
                                case 3:
                                    //群信息编辑页
                                    openGroupEdit(8);
                                    break;
                                case 4:
                                    //群信息编辑页
                                    openGroupEdit(9);
                                    break;
                                case 5:
                                    showMissionHintDialog(data);
                                    break;
                                case 8:
                                    //群信息编辑页
                                    openGroupEdit(7);
                                    break;
                                case 9:
                                    // For this type, alert_msg holds the URL to load.
                                    openWebPage(data.getAlert_msg());
                                    break;
                                case 10:
                                    //群信息编辑页
                                    openGroupEdit(3);
                                    break;
                                case 11:
                                    // Here alert_msg is the dialog text and the mission id is what
                                    // gets sent to callLeader.
                                    showCallLeaderDialog(data.getId(), data.getAlert_msg());
                                    break;
                            }
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

    }

    /**
     * The dialog has only a positive button; callLeader runs before the dialog is dismissed.
     */
    private void showCallLeaderDialog(final String id, String alert_msg) {
        new AlertDialog2.DialogBuilder(context)
                .setMessage(alert_msg)
                .setPositiveButton("呼叫社长", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLeader(id);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The base URL is joined with "&id=", so it already carries a query string; on success the
     * server message is toasted, and a failure shows nothing.
     */
    private void callLeader(String id) {
        StringBuilder url = new StringBuilder();
        url.append(ApiUrls.CALL_LEADER_URL);
        url.append("&id=").append(id);
        NetworkHelper.get(this, url, new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject result, String msg) {
                ToastUtils.showShortToast(context, msg);
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Shows pop_msg with a button labelled button_text; a tap dismisses the dialog and then acts
     * on alert_go_type.
     */
    private void showMissionHintDialog(final Mission mission) {
        AlertDialog2.DialogBuilder builder = new AlertDialog2.DialogBuilder(context, R.style.DialogTheme);
        View view = View.inflate(context, R.layout.dialog_mission_hint, null);
        TextView hintTextView = (TextView) view.findViewById(R.id.hintTextView);
        hintTextView.setText(mission.getPop_msg());
        TextView btn = (TextView) view.findViewById(R.id.btnTextView);
        btn.setText(mission.getButton_text());
        builder.setView(view);
        // show() returns the dialog, which is kept so the button's click handler can dismiss it.
        final AlertDialog2 alertDialog = builder.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Types 1 and 2 finish the host activity and post a PageEvent carrying 1 or 0 on
                // EventBus; type 3 opens the invite page with alert_msg as its URL; any other type
                // only dismisses.
                switch (mission.getAlert_go_type()) {
                    case 1:
                        // getActivity() can be null if the fragment was detached while the dialog
                        // was open, so both branches check before finishing.
                        if (getActivity() != null) {
                            getActivity().finish();
                            EventBus.getDefault().post(new PageEvent(1));
                        }
                        break;
                    case 2:
                        if (getActivity() != null) {
                            getActivity().finish();
                            EventBus.getDefault().post(new PageEvent(0));
                        }
                        break;
                    case 3:
                        openInvite(mission.getAlert_msg());
                        break;
                }
            }
        });
    }

    private void openWebPage(String alert_msg) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("url", alert_msg);
        startActivity(intent);
    }

    private void openGroupEdit(int pos) {
        Intent intent = new Intent(context, GroupEditActivity.class);
        // is_from_task marks the edit screen as opened from this task list.
        intent.putExtra("is_from_task", true);
        intent.putExtra("postion", pos);
        startActivity(intent);
    }

    private void openInvite(String invite_url) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("invite_url", invite_url);
        startActivity(intent);
    }

    /**
     * Only records the new id; data is loaded on the next onResume through refreshData.
     */
    @Override
    public void onCurrPage(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the edit, web or invite screens shows the
        // current task state.
        refreshData();
    }

    /**
     * Shows the cached missions first (an empty list on the first run), then starts a full load.
     */
    private void refreshData() {
        if (!TextUtils.isEmpty(groupId)) {
            adapter.setDatas(missions, hasMore);
            loadTasks(false);
        }
    }

    /**
     * When justRefreshMission is true, applyTaskData skips the group, NPC, listener and header
     * steps and only replaces the missions; signIn uses this mode. The URL carries sensor data but
     * no groupId.
     */
    private void loadTasks(final boolean justRefreshMission) {
        StringBuilder url = new StringBuilder();
        url.append(ApiUrls.GROUP_TASK_URL);
        url.append(UrlUtils.getSensorData(context));

        NetworkHelper.get(this, url, new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject result, String msg) {
                applyTaskData(result, justRefreshMission);
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void applyTaskData(JSONObject result, boolean justRefreshMission) {
        if (!justRefreshMission) {
            // A full load replaces groupInfo and npcUser and reports to the listener with isMine
            // false.
            groupInfo = JsonParseUtil.parseGroupInfo2(result.optJSONObject("group"));

            npcUser = JsonParseUtil.parseSimpleUser(result.optJSONObject("npc"));

            if (listener != null) {
                listener.onGetGroupInfo(groupInfo, false);
            }
            // The header, footer and first level binding happen only once; is_cheer_full is
            // checked only at that point, and it must come after createHeaderView because
            // cheerView is assigned there.
            if (headerView == null) {
                headerView = createHeaderView();
                if (result.optBoolean("is_cheer_full")) {
                    cheerView.setText("已加满");
                }
                adapter.addHeaderView(headerView);
                // bindGroupInfo writes into header views and queues the first level snapshot, so
                // it must follow createHeaderView.
                bindGroupInfo(groupInfo);
                adapter.addFooterView(createFooterView(groupInfo), true);
            }
        }
        // The mission array is turned into a list through Gson with a TypeToken for List<Mission>.
        List<Mission> missions = JsonParseUtil.parseSimpleList(result.optJSONArray("mission").toString(), new TypeToken<List<Mission>>() {
        }.getType());

        // A fresh list replaces the old one, and finishMission later removes from it by index;
        // when the group has no_exp set, the list stays empty even if missions came back.
        this.missions = new ArrayList<>();
        if (missions != null && !groupInfo.isNo_exp()) {
            this.missions.addAll(missions);
        }

        adapter.setDatas(this.missions);

        // The Handler uses the calling thread's looper and rebinds every row one second after
        // setDatas.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);

        // Every load, including mission-only ones, passes change_level and shareUrl to the host's
        // popup setup.
        OurGroupActivity parentActivity = (OurGroupActivity) context;
        parentActivity.initPopWindow(result.optInt("change_level"), result.optString("shareUrl"));
    }

    /**
     * A no_exp group shows the full-level hint; otherwise the NPC image opens a chat with npcUser.
     */
    private View createFooterView(GroupInfo2 groupInfo) {
        View view = View.inflate(context, R.layout.group_task_footer, null);
        if (groupInfo.isNo_exp()) {
            View hint = view.findViewById(R.id.fullLevelHintView);
            hint.setVisibility(View.VISIBLE);

        } else {

            ImageView imageView = (ImageView) view.findViewById(R.id.npcView);
            imageView.setImageResource(R.drawable.npc_2);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login, npcUser and the current groupInfo are checked when tapped, not when
                    // built, since groupInfo can change after the footer exists.
                    if (npcUser != null && GroupTaskFragment.this.groupInfo != null && !GroupTaskFragment.this.groupInfo.isNo_exp()) {
                        if (SuperPowerApplication.currentUser != null) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            // The chat is keyed by the NPC's username for display and its
                            // hx_username as the user id.
                            intent.putExtra("userName", npcUser.getUsername());
                            intent.putExtra("userId", npcUser.getHx_username());
                            startActivity(intent);
                        } else {
                            ToastUtils.makeText(context, "请退出登陆重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }


        return view;
    }

    private void bindGroupInfo(GroupInfo2 groupInfo) {
        // A no_exp group swaps the info panel for the full-level view and queues no animation.
        if (groupInfo.isNo_exp()) {
            groupInfoView.setVisibility(View.INVISIBLE);
            fullLevelView.setVisibility(View.VISIBLE);
        } else {

            fullLevelView.setVisibility(View.INVISIBLE);
            groupInfoView.setVisibility(View.VISIBLE);
            // Text fields are filled from the parameter, while the snapshots below read
            // this.groupInfo; applyTaskData passes the same object, so they agree.
            coinView.setText(groupInfo.getMoney() + "  超能币");
            scoreView.setText("" + groupInfo.getExp());
            currLevelView.setText("LV." + groupInfo.getNew_level() + "/" + groupInfo.getNow_level_exp());
            nextLevelView.setText("LV." + groupInfo.getNext_level() + "/" + groupInfo.getNext_level_exp());
            setSignText(groupInfo.is_sign());
            // progressParams is taken only once, so the animation always changes the same params
            // object.
            if (progressParams == null) {
                progressParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();
            }

            // The current values are queued as a LevelInfo, so even the first display of score and
            // bar goes through the animation path.
            LevelInfo levelInfo = new LevelInfo();
            levelInfo.setLevel_percent(this.groupInfo.getLevel_percent());
            levelInfo.setExp(this.groupInfo.getExp());
            levelInfo.setMoney(this.groupInfo.getMoney());
            levelInfo.setNew_level(this.groupInfo.getNew_level());
            levelInfo.setNext_level_exp(this.groupInfo.getNext_level_exp());
            levelInfo.setNow_level_exp(this.groupInfo.getNow_level_exp());
            levelInfo.setNext_level(this.groupInfo.getNext_level());


            // A new baseline object is built on each bind; playLevelAnimation later reads its
            // old-exp and old-percent fields.
            oldGroupInfo = new GroupInfo2();
            oldGroupInfo.setLevel_percent(this.groupInfo.getLevel_percent());
            oldGroupInfo.setExp(this.groupInfo.getExp());
            oldGroupInfo.setMoney(this.groupInfo.getMoney());
            oldGroupInfo.setNew_level(this.groupInfo.getNew_level());
            oldGroupInfo.setNext_level_exp(this.groupInfo.getNext_level_exp());
            oldGroupInfo.setNow_level_exp(this.groupInfo.getNow_level_exp());
            oldGroupInfo.setNext_level(this.groupInfo.getNext_level());

            // Enqueue first, then play, so the snapshot waits if an animation is already running.
            levelQueue.add(levelInfo);
            playNextLevel();

        }
    }

    private void setSignText(boolean isSign) {
        signView.setText(isSign ? "已签到" : "签到");
    }

    private View createHeaderView() {
        View view = View.inflate(context, R.layout.group_task_header, null);

        // The header gets 10dp margins on top, left and right and full width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ScreenUtils.dip2px(context, 10);
        params.topMargin = margin;

        params.leftMargin = margin;
        params.rightMargin = margin;
        view.setLayoutParams(params);
        groupInfoView = view.findViewById(R.id.groupInfoLayout);
        fullLevelView = view.findViewById(R.id.fullLevelVIew);
        coinView = (TextView) view.findViewById(R.id.superCoinView);
        transactionRoomView = view.findViewById(R.id.transactionRoomView);
        // Header click targets are wired to this fragment's onClick, which dispatches on the view
        // id.
        transactionRoomView.setOnClickListener(this);
        scoreView = (TextView) view.findViewById(R.id.scoreView);
        currLevelView = (TextView) view.findViewById(R.id.currLevelView);
        nextLevelView = (TextView) view.findViewById(R.id.nextLevelView);
        signView = (TextView) view.findViewById(R.id.signView);
        heart = (Heart) view.findViewById(R.id.heart);
        progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
        progressView = view.findViewById(R.id.progressView);

        signView.setOnClickListener(this);
        cheerView = (TextView) view.findViewById(R.id.cheerView);
        cheerView.setOnClickListener(this);
        return view;
    }

    private void playLevelAnimation(final LevelInfo currLevelInfo) {
        // Runs only when the snapshot's exp is above 0; otherwise isAnimating stays false and
        // nothing more leaves the queue until the next playNextLevel call.
        if (currLevelInfo.getExp() > 0) {
            isAnimating = true;
            // On a level change, 100 is added to the target percent so the bar sweeps past full,
            // and the host shows its level-change popup.
            if (currLevelInfo.getChange_level() > 0) {
                currLevelInfo.setLevel_percent(currLevelInfo.getLevel_percent() + 100);
                OurGroupActivity parentActivity = (OurGroupActivity) context;
                parentActivity.initPopWindow(currLevelInfo.getChange_level(), currLevelInfo.getShareUrl());
            }
            // The deltas run from the baseline to the target, and the start values are scaled by
            // 100 to match val's 0..100 range; for example, an old percent of 80 and a new percent
            // of 30 after a level up gives a target of 130, dPercent 50 and percentT 8000.
            final int dExp = currLevelInfo.getExp() - oldGroupInfo.getOldExp();
            final int expT = oldGroupInfo.getOldExp() * 100;
            final int dPercent = currLevelInfo.getLevel_percent() - oldGroupInfo.getOld_level_percent();
            final int percentT = oldGroupInfo.getOld_level_percent() * 100;

            // val goes from 0 to 100 over one second and works as a progress percentage.
            levelAnimator = ValueAnimator.ofInt(0, 100);
            levelAnimator.setDuration(1000);
            levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated value is an Integer and is read back through its string form.
                    int val = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                    // Continuing the example: at val 40 the percent is (2000+8000)/100 = 100, a
                    // full bar; at val 60 it is 110, which wraps to 10 and is written back to the
                    // snapshot; at val 100 it is 130, which wraps to 30.
                    int newPercent = (dPercent * val + percentT) / 100;
                    if (newPercent > 100) {
                        newPercent = newPercent % 100;
                        currLevelInfo.setLevel_percent(newPercent);
                    }
                    progressParams.weight = newPercent;
                    progressView.setLayoutParams(progressParams);

                    // Exp moves the same way: from 200 to 250, val 50 gives (2500+20000)/100 =
                    // 225; the result is capped at the target.
                    int newExp = (dExp * val + expT) / 100;
                    if (newExp > currLevelInfo.getExp()) {
                        newExp = currLevelInfo.getExp();
                    }
                    scoreView.setText("" + newExp);
                }
            });
            levelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Sets the final texts, stores exp and percent mod 100 as the new baseline,
                    // and empties the bar when the result is exactly 0 (such as 100 or 200); then
                    // it starts the next queued snapshot.
                    isAnimating = false;
                    coinView.setText(currLevelInfo.getMoney() + "  超能币");
                    scoreView.setText("" + currLevelInfo.getExp());
                    currLevelView.setText("LV." + currLevelInfo.getNew_level() + "/" + currLevelInfo.getNow_level_exp());
                    nextLevelView.setText("LV." + currLevelInfo.getNext_level() + "/" + currLevelInfo.getNext_level_exp());
                    oldGroupInfo.setOldExp(currLevelInfo.getExp());
                    int perent = currLevelInfo.getLevel_percent() % 100;
                    oldGroupInfo.setOld_level_percent(perent);
                    if (perent == 0) {
                        progressParams.weight = 0;
                        progressView.setLayoutParams(progressParams);
                    }
                    playNextLevel();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            levelAnimator.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running animation so its update callbacks stop changing header views once the
        // fragment is destroyed.
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
    }

    @Override
    public void onClick(View view) {

        // A single Intent is created up front; only the trade-room branch uses it.
        Intent intent = new Intent();

        switch (view.getId()) {

            case R.id.transactionRoomView:
                intent.setClass(context, TradeHouseActivity.class);
                startActivity(intent);

                break;
            case R.id.signView:
                onSignClicked();
                break;
            case R.id.cheerView:
                cheerUp();
                break;
            default:
                break;
        }
    }

    private void onSignClicked() {
        // Once signed in, the sign button opens the navigator's sign-or-cheer page with type 1
        // instead of signing again.
        if (groupInfo.is_sign()) {
            GroupPageNavigator.goToSingOrCheerActivity(context, groupInfo.getId(), 1);
        } else {
            signIn();
        }
    }

    /**
     * Shows a progress dialog and claims the reward by mission id; repeated taps are blocked
     * through isRequesting.
     */
    private void finishMission(final Mission mission, final int position) {
        if (isRequesting) {
            isRequesting = false;
            showDialog(context);

            StringBuilder url = new StringBuilder();
            url.append(ApiUrls.FINISH_MISSION_URL);
            url.append("&id=").append(mission.getId());
            url.append(UrlUtils.getSensorData(context));

            NetworkHelper.get(context, url, new JsonApiCallback() {
                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    // The list index is shifted by one for the header; for example, with 3
                    // missions, removing index 1 removes adapter position 2, leaves 2 missions,
                    // and since 2 <= 2 rebinds 2 rows from position 1.
                    missions.remove(position);
                    int realPos = position + 1;
                    adapter.notifyItemRemoved(realPos);
                    if (realPos <= missions.size()) {
                        // The rebind is needed because each row's listeners captured the position
                        // it had when bound, and those positions shift after a removal.
                        adapter.notifyItemRangeChanged(1, missions.size());

                    }

                    // The whole response is parsed as the new level snapshot and queued for
                    // animation, then the reward toasts are shown.
                    LevelInfo levelInfo = JsonParseUtil.parseSimple(result.toString(), LevelInfo.class);
                    levelQueue.add(levelInfo);
                    playNextLevel();
                    showRewardToasts(mission);
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    isRequesting = true;
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * The points toast is always shown; the coin toast follows only when money is non-empty and
     * not "0".
     */
    private void showRewardToasts(Mission mission) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        TextView title = (TextView) layout.findViewById(R.id.toast_text);
        title.setBackgroundResource(R.drawable.bg_round_toast_orange);
        ImageView icon = (ImageView) layout.findViewById(R.id.toast_icon);
        icon.setImageResource(R.drawable.pic_toast_integration);
        title.setText("积分x " + mission.getExp());
        showToast(layout);
        if (!TextUtils.isEmpty(mission.getMoney()) && !mission.getMoney().equals("0")) {
            View layout1 = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            TextView title1 = (TextView) layout1.findViewById(R.id.toast_text);
            title1.setBackgroundResource(R.drawable.bg_round_toast_yellow);
            ImageView icon1 = (ImageView) layout1.findViewById(R.id.toast_icon);
            icon1.setImageResource(R.drawable.pic_toast_gold);
            title1.setText("金币x " + mission.getMoney());
            showToast(layout1);
        }
    }

    private void showToast(View layout) {
        Toast toast = new Toast(context);
        // The toast sits at the top, centred, offset 12 by 40 pixels.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Starts a queued snapshot only when none is animating; onAnimationEnd calls back here, so the
     * queue drains in order.
     */
    private void playNextLevel() {
        if (!isAnimating) {
            LevelInfo levelInfo = levelQueue.poll();
            if (levelInfo != null) {
                playLevelAnimation(levelInfo);
            }
        }
    }

    private void signIn() {

        // No request is made without a network connection or without a logged-in user; the latter
        // shows the login dialog instead.
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return;
        }

        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog((Activity) context);
            return;
        }

        StringBuilder url = new StringBuilder();
        url.append(ApiUrls.GROUP_SIGN_URL);
        url.append(UrlUtils.getSensorData(context));
        url.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        // The sign is computed over the URL built so far and appended as its last parameter; if
        // encoding fails, the stack trace is printed and the request goes out without it.
        try {
            String sign = UrlUtils.processEncodeUrl(url.toString());
            url.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NetworkHelper.get(this, url.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // flag 1 marks both groupInfo and the current user's group as signed, stores the
                // returned score as user_sign_num, and reloads only the missions.
                if (1 == flag) {
                    groupInfo.setIs_sign(true);
                    SuperPowerApplication.currentUser.getGroup().setIs_sign(true);
                    groupInfo.setUser_sign_num(result.optInt("score"));
                    setSignText(true);

                    loadTasks(true);
                }
            }
        });

    }

    /**
     * 加油
     */
    private void cheerUp() {

        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return;
        }

        // A guest triggers an analytics event and the login dialog; nothing is sent until the user
        // logs in.
        if (SuperPowerApplication.currentUser == null) {
            StatService.onEvent(context, "count_of_cheerup_login", "加油跳登陆", 1);
            LoginDialogHelper.showValidateLoginDialog((Activity) context);
        } else {
            // Nothing is sent until a full load has set groupInfo, since the request needs its id.
            if (groupInfo != null) {
                StringBuilder url = new StringBuilder();
                url.append(ApiUrls.GROUP_CHEER_URL);
                url.append(UrlUtils.getSensorData(context));
                url.append("&id=").append(UrlUtils.encodeParams(groupInfo.getId()));
                if (SuperPowerApplication.currentUser != null) {
                    url.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
                try {
                    String sign = UrlUtils.processEncodeUrl(url.toString());
                    url.append("&sign=").append(UrlUtils.encodeParams(sign));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                NetworkHelper.get(this, url.toString(), new EmptyApiCallback() {
                    @Override
                    public void onSuccessed(int flag, String msg, JSONObject result) {
                        // flag 1 adds a heart; otherwise, when the server reports is_cheer_full,
                        // the label is updated and the cheer page opens with type 3.
                        if (1 == flag) {
                            heart.addHeart();
                        } else {
                            if (result.optBoolean("is_cheer_full")) {
                                cheerView.setText("已加满");
                                GroupPageNavigator.goToSingOrCheerActivity(context, groupInfo.getId(), 3);
                            }
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }

    /**
     * The host registers here to receive the group info from each full load.
     */
    public void setOnGetGroupInfoListener(OnGetGroupInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for parsed group info; this fragment always passes false for isMine.
     */
    public interface OnGetGroupInfoListener {
        void onGetGroupInfo(GroupInfo2 groupInfo, boolean isMine);
    }
}
