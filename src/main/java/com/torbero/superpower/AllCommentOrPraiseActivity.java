/*
 * Lists either all comments or all praise for the current user, chosen by the is_comment extra and
 * kept across recreation. requestData builds a signed URL that carries the paging cursor lastId.
 * handleResult appends each returned page to commentList and advances the cursor. The adapter's
 * load-more callback triggers the next request, and the progress dialog is shown only for the
 * first page. onDestroy cancels network calls tied to this activity.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CommentOrPraise;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.CommentOrPraiseAdapter;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

/**
 * 所有赞和评论
 */
public class AllCommentOrPraiseActivity extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener {

    /**
     * Header text for comment mode; TITLE_PRAISE is used otherwise.
     */
    public static final String TITLE_COMMENT = "所有评论";//标题
    public static final String TITLE_PRAISE = "表白";//标题

    /**
     * Used both as the intent extra and as the saved-state key.
     */
    public static final String IS_COMMENT_KEY = "is_comment";

    private boolean isComment;//是否是评论，否则是赞

    private RecyclerView recyclerView;
    private Activity activity;

    private CommentOrPraiseAdapter adapter;
    private List<CommentOrPraise> commentList;
    private boolean hasNextPage;
    /**
     * "0" marks the first page; the server's last_id replaces it after each response.
     */
    private String lastId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_all_comment_or_praise);

        if (savedInstanceState == null) {
            isComment = getIntent().getBooleanExtra(IS_COMMENT_KEY, false);

        } else {
            isComment = savedInstanceState.getBoolean(IS_COMMENT_KEY, false);
        }

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_COMMENT_KEY, isComment);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(isComment ? TITLE_COMMENT : TITLE_PRAISE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        adapter = new CommentOrPraiseAdapter(activity,isComment);
        adapter.setOnLoadMoreListener(AllCommentOrPraiseActivity.this);
        recyclerView.setAdapter(adapter);

    }

    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        commentList = new ArrayList<CommentOrPraise>();
        requestData();
    }

    private void requestData() {
        // Without a connection it only shows a toast; no request is made and onFinished does not
        // run.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else if (SuperPowerApplication.currentUser != null){
            // Only the first page shows a blocking dialog; later pages rely on the adapter's
            // loading state.
            if(lastId.equals("0")) {
                showDialog(activity);
            }
            StringBuilder sb=new StringBuilder();
            if(isComment){
                sb.append(ApiUrls.COMMENT_LIST_URL);
            }else{
                sb.append(ApiUrls.PRAISE_LIST_URL);
            }

            // The query carries the sensor data, Luid and last_id. The sign is computed over the
            // URL before &sign is appended, and if encoding fails, the request is sent without a
            // sign.
            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            sb.append("&last_id=").append(lastId);

            try {
                String sign= UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 counts as success; any other flag leaves the list and cursor
                    // unchanged.
                    if(1==flag){
                        handleResult(result);
                    }
                }

                @Override
                public void onFinished() {
                    // Clearing the loading flag on every finish lets the adapter call onLoadMore
                    // again.
                    adapter.setLoading(false);
                    dissMissDialog();
                }
            });
        }
    }

    private void handleResult(JSONObject resultJson) {
        // If last_id is absent, optString gives an empty string, which becomes the next cursor.
        // For example, a response with last_id "57" makes the next request send last_id=57.
        hasNextPage = resultJson.optBoolean("have_next");
        lastId = resultJson.optString("last_id");
        // Pages accumulate, so the adapter always receives the full list so far, plus whether more
        // exists.
        commentList.addAll(EntityParser.parseCommentOrPraise(resultJson.optJSONArray("list")));
        adapter.setDatas(commentList, hasNextPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under this activity so that callbacks do not touch a
        // destroyed screen.
        NetworkHelper.cancel(activity);
    }

    @Override
    public void onLoadMore() {
        // Guards against loading more after the user has gone, matching the check in requestData.
        if (SuperPowerApplication.currentUser != null){
            requestData();
        }
    }
}
