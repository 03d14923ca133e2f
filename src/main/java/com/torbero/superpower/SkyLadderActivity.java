/*
 * Shows a group's ladder score screen: onCreate reads the group id, name and logo from the
 * launching intent, binds views, picks the own-group or other-group button set, attaches one
 * shared click listener, then requests the ladder data. When the response carries flag 1, the
 * callback fills the level and evaluation-time texts, keeps the share URL and experience for the
 * share button, starts the dial animation and sizes the level bar; any other flag shows the server
 * message and closes the screen. Until that response arrives, shareUrl and experience are still
 * null.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.views.SkyLadderView;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import unnamed.ShareUtils;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 天梯
 */
public class SkyLadderActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listener and callbacks can pass it as the Context for
     * intents, toasts and network checks.
     */
    private SkyLadderActivity context;
    private TextView currentLevelText, evaluateTimeText;
    private LinearLayout mineLayout, otherLayout;
    private TextView fansContributeText, myUpgradeText, otherWelfareText,
            otherScoreHistoryText, myWelfareText, myFansContributeText,
            myScoreHistoryText;
    private TextView levelFullText, levelRealText;
    private ImageView shareButton;
    private TextView lowestLevelText, highestLevelText;
    private TextView scoreText;
    /**
     * Read from the "group_id" extra and forwarded to the request and to the welfare, history and
     * fans screens; stays null if the extra is absent.
     */
    private String groupId;
    private String groupName, groupLogo;// 圈信息(分享用)
    private String shareUrl; // 积分分享链接
    private String experience; // 我的经验值(分享时用)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_ladder);
        context = this;
        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("group_name");
        groupLogo = getIntent().getStringExtra("group_logo");
        initViews();
        initListeners();
        loadData();
    }

    private void initViews() {
        shareButton = (ImageView) findViewById(R.id.bt_share);
        mineLayout = (LinearLayout) findViewById(R.id.linear_mine);
        otherLayout = (LinearLayout) findViewById(R.id.linear_other);
        fansContributeText = (TextView) findViewById(R.id.fans_contribute);
        myUpgradeText = (TextView) findViewById(R.id.my_upgrade);
        myWelfareText = (TextView) findViewById(R.id.my_welfare);
        myFansContributeText = (TextView) findViewById(R.id.my_fans_contribute);
        myScoreHistoryText = (TextView) findViewById(R.id.my_score_history);
        otherWelfareText = (TextView) findViewById(R.id.other_welfare);
        otherScoreHistoryText = (TextView) findViewById(R.id.other_score_history);

        // The own-group layout with the upgrade button appears only when a logged-in user's group
        // id equals groupId; logged-out users and members of other groups get the other layout
        // with the fans-contribution button.
        if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null) {
            if (SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
                mineLayout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.GONE);
                fansContributeText.setVisibility(View.GONE);
                myUpgradeText.setVisibility(View.VISIBLE);
            } else {
                mineLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                fansContributeText.setVisibility(View.VISIBLE);
                myUpgradeText.setVisibility(View.GONE);
            }
        } else {
            mineLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            fansContributeText.setVisibility(View.VISIBLE);
            myUpgradeText.setVisibility(View.GONE);
        }

        ladderView = (SkyLadderView) findViewById(R.id.iView);
        scoreText = (TextView) findViewById(R.id.score);
        currentLevelText = (TextView) findViewById(R.id.current_level);
        evaluateTimeText = (TextView) findViewById(R.id.evaluate_time);
        levelFullText = (TextView) findViewById(R.id.level_full);
        levelRealText = (TextView) findViewById(R.id.level_real);
        lowestLevelText = (TextView) findViewById(R.id.lowest_level);
        highestLevelText = (TextView) findViewById(R.id.highest_level);
    }

    private void initListeners() {
        fansContributeText.setOnClickListener(clickListener);
        myUpgradeText.setOnClickListener(clickListener);
        myWelfareText.setOnClickListener(clickListener);
        myFansContributeText.setOnClickListener(clickListener);
        myScoreHistoryText.setOnClickListener(clickListener);
        otherWelfareText.setOnClickListener(clickListener);
        otherScoreHistoryText.setOnClickListener(clickListener);
        // Back and share are looked up by id here and share the same listener, which dispatches on
        // the clicked view's id.
        findViewById(R.id.bt_share).setOnClickListener(clickListener);
        findViewById(R.id.bt_back).setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Created on every click, though only the welfare and score-history cases fill and
            // start it.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.bt_share:
                    // Passes whatever loadData has stored so far, so experience and shareUrl are
                    // null if the request has not succeeded yet.
                    ShareUtils.shareScore(context, groupId, groupName,
                            experience, groupLogo, shareUrl);
                    break;
                case R.id.other_welfare:
                case R.id.my_welfare:
                    // 跳转福利界面
                    intent.setClass(context, WelfarePageActivity.class);
                    intent.putExtra("group_id", groupId);
                    startActivity(intent);
                    break;
                case R.id.other_score_history:
                case R.id.my_score_history:
                    // 跳转积分历史界面
                    intent.setClass(context, PointHistory.class);
                    intent.putExtra("group_id", groupId);
                    startActivity(intent);
                    break;
                case R.id.fans_contribute:
                case R.id.my_fans_contribute:
                    // 跳转粉丝贡献榜
                    openFansContribute();
                    break;
                case R.id.my_upgrade:
                    // 跳转评分操作界面(升级)
                    startActivity(new Intent(context, ScoreTaskListActivity.class));
                    break;
            }
        }
    };

    private void openFansContribute(){
        Intent intent = new Intent(context, FunsContributionActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    private SkyLadderView ladderView;

    private void loadData() {
        // Without a data connection only a toast is shown and no request or retry happens, so the
        // screen keeps its layout defaults.
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append(ApiUrls.SKY_LADDER_URL);
            sb.append(UrlUtils.getSensorData(context));
            sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
            // The Luid parameter is added only for a logged-in user.
            if (SuperPowerApplication.currentUser != null){
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            try {
                // The signature is computed over the URL built so far and then appended, so every
                // parameter must be added before this step and sign must come last; if encoding
                // throws, the request goes out unsigned.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Success is decided by the "flag" field inside the JSON body, not by the flag
                    // argument of the callback.
                    if (1 == result.optInt("flag") ) {
                        shareButton.setVisibility(View.VISIBLE);
                        shareUrl = result.optString("shareUrl");
                        currentLevelText.setText("LEVEL." + result.optString("level"));
                        evaluateTimeText.setText("评估时间：" + result.optString("create_time"));
                        experience = result.optString("exp");
                        // optInt yields 0 for a missing field, so an absent max_exp gives split
                        // labels of all zeros.
                        animateScore(result.optInt("max_exp"), result.optInt("exp"));
                        updateLevelBar(result.optInt("level"), result.optInt("percent"));
                    } else {
                        ToastUtils.makeText(context, result.optString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 按最高等级计算等级条长度
     */
    private void updateLevelBarWithMax(int max_level, int current_level,
                                       int percent) {
        highestLevelText.setText("LV." + max_level);
        // getWidth is the measured width and is 0 before the view has been laid out, which yields
        // a zero-length bar.
        int width = levelFullText.getWidth();
        float per = (float) current_level / max_level + percent
                / (max_level * 100.0f);
        final float length = width * per;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) levelRealText
                .getLayoutParams();
        params.width = (int) length;
        levelRealText.setLayoutParams(params);
    }

    /**
     * Sets the bar to the current level's progress, labelling the ends as this level and the next
     * one.
     */
    private void updateLevelBar(int current_level, int percent) {
        lowestLevelText.setText("LV." + current_level);
        highestLevelText.setText("LV." + (current_level + 1));
        int width = levelFullText.getWidth();
        // width * percent / 100 is integer arithmetic done before the float conversion, so
        // fractions are dropped: width 400 and percent 37 give 14800 / 100 = 148 px.
        final float length = width * percent / 100;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) levelRealText
                .getLayoutParams();
        params.width = (int) length;
        levelRealText.setLayoutParams(params);
    }

    /**
     * 天梯图动画
     */
    private void animateScore(int max_value, int point) {
        String[] temp = new String[5];
        for (int i = 0; i < 5; i++) {
            // Five labels at quarter steps with integer division: max_value 1000 gives 0, 250,
            // 500, 750, 1000, while 1003 gives 0 to 1000 because 1003 / 4 truncates to 250.
            temp[i] = String.valueOf(max_value / 4 * i);
        }
        ladderView.setSplitPoint(temp);
        // Final copies let the anonymous TimerTask read the arguments.
        final int m = max_value;
        final int p = point;

        // The timer runs its task once after a 500 ms delay on the timer's background thread;
        // cancelling inside run stops that thread after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                // The view animates toward point on a scale of max_value and reports progress
                // through rotate with the current value.
                ladderView.setReferValue(m, p, new SkyLadderView.RotateListener() {

                    @Override
                    public void rotate(final float sweepAngle, final float value) {
                        // The score text is updated through runOnUiThread so the TextView is only
                        // changed on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the animated value rounded to the nearest whole number,
                                // for example 249.6 displays as "250".
                                scoreText.setText("" + Math.round(value));
                            }
                        });
                    }
                });
            }
        }, 500);

    }

}
