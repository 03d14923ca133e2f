/*
 * Shows a ranking list of users for either sign-ins or cheers, chosen by a boolean extra, with an
 * optional group id for the cheer list. onCreate reads both values from the intent or from saved
 * state, builds the views, and then initData issues one signed GET. A reply with flag 1 goes to
 * showResult, which fills the header's score and rank texts and appends the parsed users to the
 * adapter's list. The HTTP client is kept in a field so onDestroy can cancel its requests.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.SimpleUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.SignAndCheerAdapter;
import unnamed.ApiUrls;
import unnamed.DialogRequestCallback;
import unnamed.NetworkUtils;

/**
 * 签到/打气榜单
 *
 */
public class SignAndCheerListActivity extends BaseActivity {

    /**
     * Intent extra keys, reused as the saved-state keys, so both restore paths read the same
     * names.
     */
    public static final String IS_SIGN_TYPE_KEY = "is_sign_type";
    public static final String GROUP_ID_KEY = "group_id";

    private ListView listView;
    /**
     * Becomes null when the extra is missing; requestContributionList checks it with
     * TextUtils.isEmpty before use.
     */
    private String groupId = "";
    private TextView scoreText, rankText, titleText;

    private Activity activity;
    /**
     * True selects the sign-in list; false, the default when the extra is absent, selects the
     * cheer list.
     */
    private boolean isSignType;


    private LoadingDialog loadingDialog;
    private AsyncHttpClient httpClient;

    /**
     * Created fresh in initData; showResult appends to it and hands the whole list to the adapter.
     */
    private List<SimpleUser> userList;
    private SignAndCheerAdapter userAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (savedInstanceState == null) {
            isSignType = getIntent().getBooleanExtra(IS_SIGN_TYPE_KEY, false);
            groupId = getIntent().getStringExtra(GROUP_ID_KEY);
        } else {
            isSignType = savedInstanceState.getBoolean(IS_SIGN_TYPE_KEY);
            groupId = savedInstanceState.getString(GROUP_ID_KEY);
        }

        setContentView(R.layout.activity_sign_and_cheer_list);
        initViews();
        bindBackButton();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_SIGN_TYPE_KEY, isSignType);
        outState.putString(GROUP_ID_KEY, groupId);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        titleText = (TextView) findViewById(R.id.tv_title);
        View headerView = View.inflate(activity, R.layout.view_header_sign_list, null);
        scoreText = (TextView) headerView.findViewById(R.id.tv_score);
        rankText = (TextView) headerView.findViewById(R.id.tv_group_rank);
        listView = (ListView) findViewById(R.id.lv_contribution);
        // The header carrying score and rank is added before setAdapter, which older ListView
        // versions require.
        listView.addHeaderView(headerView);

        userAdapter = new SignAndCheerAdapter(activity, isSignType);
        listView.setAdapter(userAdapter);
    }

    private void bindBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Only the cheer list changes the title; the sign list keeps the layout's text.
        if (!isSignType) {
            this.titleText.setText(R.string.cheer_list);
        }
        userList = new ArrayList<>();
        requestContributionList();
    }

    private void requestContributionList() {
        // Without a data connection nothing is requested.
        if (NetworkUtils.dataConnected(activity)) {
            try {
                httpClient = new AsyncHttpClient();
                StringBuilder sb = new StringBuilder();
                if (isSignType) {
                    // The sign list needs the logged-in user's id; with no user the method returns
                    // without a request.
                    if (SuperPowerApplication.currentUser == null) {
                        return;
                    }
                    sb.append(ApiUrls.signListUrl);
                    sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                } else {
                    sb.append(ApiUrls.cheerListUrl);
                    // An empty or null group id leaves the group parameter out of the query.
                    if(!TextUtils.isEmpty(groupId)){
                        sb.append("&group=").append(groupId);
                    }
                }

                // The sign covers the full query built so far and is appended last, URL-encoded.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
                httpClient.get(sb.toString(), new DialogRequestCallback(loadingDialog) {
                    @Override
                    public void onSuccess(JSONObject resultJson) {
                        // Only a non-null reply with flag 1 updates the screen; anything else is
                        // dropped silently.
                        if (resultJson != null && 1 == resultJson.optInt("flag")) {
                            showResult(resultJson);
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showResult(JSONObject resultJson) {
        String score, rank;
        // Values are used as named: the "score" field feeds the score text and "group_rank" feeds
        // the rank text; optInt gives 0 when a field is missing.
        int rankNum = resultJson.optInt("score");
        int scoreNum = resultJson.optInt("group_rank");

        if (isSignType) {
            score = String.format(getResources().getString(R.string.sign_list_score), rankNum);
            // A positive rank shows as, for example, "No.3"; 0 or below, including a missing
            // field, shows " 未上榜".
            rank = String.format(getResources().getString(R.string.sign_list_rank), scoreNum > 0 ? "No." + scoreNum : " 未上榜");
        } else {
            score = String.format(getResources().getString(R.string.cheer_list_score), rankNum);
            rank = String.format(getResources().getString(R.string.cheer_list_rank), scoreNum > 0 ? "No." + scoreNum : " 未上榜");

            // The cheer texts get "你的" when the logged-in user's group id equals groupId, and "该"
            // otherwise.
            if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
                score = "你的" + score;
                rank = "你的" + rank;
            } else {
                score = "该" + score;
                rank = "该" + rank;
            }
        }

        scoreText.setText(score);
        rankText.setText(rank);


        // A missing "list" leaves the adapter untouched; otherwise the parsed users are appended
        // to userList and the whole list is passed to the adapter.
        JSONArray listJson = resultJson.optJSONArray("list");
        if (listJson != null) {
            List<SimpleUser> temp = new ArrayList<SimpleUser>();
            int size = listJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject user = listJson.optJSONObject(i);
                SimpleUser simpleUser = parseSimpleUser(user);
                temp.add(simpleUser);
            }
            userList.addAll(temp);
            userAdapter.setDatas(userList);
        }


        listView.setVisibility(View.VISIBLE);
    }

    private SimpleUser parseSimpleUser(JSONObject userJSONObject) {
        // optString returns an empty string for absent keys, so missing fields become "" rather
        // than null.
        SimpleUser simpleUser = new SimpleUser();
        simpleUser.setId(userJSONObject.optString("id"));
        simpleUser.setUsername(userJSONObject.optString("username"));
        simpleUser.setHead_pic(userJSONObject.optString("head_pic"));
        simpleUser.setSuperscript(userJSONObject.optString("superscript"));
        simpleUser.setSignature(userJSONObject.optString("signature"));
        simpleUser.setGroup_name(userJSONObject.optString("group_name"));
        simpleUser.setScore(userJSONObject.optString("score"));
        return simpleUser;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpClient != null) {
            // Pending requests tied to this activity context are cancelled, and the true flag
            // allows running ones to be interrupted.
            httpClient.cancelRequests(activity, true);
        }
    }
}
