/*
 * Shows a paginated list of recommended activities under a title taken from the launching intent
 * or from saved state. startLoading cancels any pending request and starts a fresh item list.
 * requestData then builds a signed URL carrying the last_id cursor and a page size, and queues a
 * Volley GsonRequest. Each successful response moves the cursor, appends its items to the shared
 * list and passes the whole list to ActivityAdapter. The next page is requested when the adapter
 * reports its footer visible, gated by isLoading, and pull-to-refresh resets the cursor and
 * reloads from the start.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.RecActivitiesResult;
import com.torbero.sp.views.MySwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityAdapter;
import unnamed.GsonRequest;
import com.android.volley.Response;
import unnamed.ApiUrls;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import com.android.volley.VolleyError;

public class MoreRecActivitiesActivity extends BaseActivity implements ActivityAdapter.FooterVisibleListener {
    public static final String TITLE_KEY = "title";
    /**
     * Sent as the limit parameter on every page request.
     */
    private static final int PAGE_SIZE = 8;
    private Activity activity;
    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ActivityAdapter adapter;
    private List<Item> items;
    private boolean isRefreshing;
    /**
     * True means no page request is in flight, so onFooterVisible may start one. It is cleared
     * just before a footer-triggered request and set back on response, error or missing network.
     */
    private boolean isLoading = true;
    /**
     * Cursor sent as last_id. It starts at "0", is restored to "0" on refresh, and is replaced by
     * the last_id of each successful response.
     */
    private String lastId = "0";
    private boolean hasNextPage;
    private String title = "";
    private GsonRequest<RecActivitiesResult> request;
    /**
     * Set once the end-of-list toast has been shown, so scrolling to the bottom again does not
     * repeat it.
     */
    private boolean reachedEnd;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the title so a recreated activity reads it from the bundle rather than the intent.
        outState.putString(TITLE_KEY, title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra(TITLE_KEY);
        } else {
            title = savedInstanceState.getString(TITLE_KEY);
        }
        setContentView(R.layout.activity_more_rec_activities);
        initViews();
        setListeners();
        // Must follow initViews, because the response handlers use adapter and refreshLayout.
        startLoading();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swf_rec_list);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        listView = (ListView) findViewById(R.id.list);
        View header = new View(activity);
        // Spacer heights are converted from dp, giving a 5dp top gap here and a 10dp bottom gap
        // below at any screen density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(activity, 5));
        header.setLayoutParams(params);
        View footer = new View(activity);
        AbsListView.LayoutParams _params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(activity, 10));
        footer.setLayoutParams(_params);
        // These spacers count in the list's item count, which the scroll listener's last-position
        // check relies on.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        adapter = new ActivityAdapter(activity);
        adapter.setFooterVisibleListener(this);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.dataConnected(activity)) {
                    // Marks the load as a refresh so requestData skips the loading dialog, since
                    // the swipe spinner is already showing.
                    isRefreshing = true;
                    lastId = "0";
                    hasNextPage = false;
                    startLoading();
                } else {
                    // Stops the spinner the gesture started, because no request will be sent to
                    // stop it.
                    refreshLayout.setRefreshing(false);
                    ToastUtils.showShortToast(activity, R.string.no_network);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleItem = view.getLastVisiblePosition();
                // getCount includes the header and footer spacers, so this matches when the bottom
                // spacer is the last visible row.
                if (lastVisibleItem == view.getCount() - 1) {
                    // Fires only when the server reported no next page; hasNextPage is also false
                    // before the first response arrives.
                    if (!hasNextPage && !reachedEnd) {
                        ToastUtils.showShortToast(activity," (๑•́ ₃•̀๑)下面没有了");
                        reachedEnd = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void startLoading() {
        if (request != null) {
            request.cancel();
        }
        // Discards the items of earlier pages so a refresh starts from an empty list.
        items = new ArrayList<>();
        requestData();
    }

    private void requestData() {
        // With no network no request is sent, and isLoading is set back to true so a later footer
        // visibility can retry.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            isLoading = true;
            return;
        }
        // A refresh uses up its flag here, so only the first request after a pull skips the
        // dialog.
        if (isRefreshing) {
            isRefreshing = false;
        } else {
            showDialog(activity);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.REC_ACTIVITY_LIST);
        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        }
        sb.append("&last_id=").append(lastId);
        sb.append("&limit=").append(PAGE_SIZE);
        sb.append(UrlUtils.getSensorData(activity));
        try {
            // The signature is computed over the URL built so far and appended as the last
            // parameter; if encoding fails, the request goes out without it.
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Kept in a field so that startLoading and onDestroy can cancel it.
        request = new GsonRequest<>(sb.toString(), RecActivitiesResult.class, new Response.Listener<RecActivitiesResult>() {
            @Override
            public void onResponse(RecActivitiesResult activitiesResult) {
                // Only flag 1 counts as success. An empty page adds no items, and the adapter is
                // still updated.
                if (activitiesResult != null && 1 == activitiesResult.getFlag()) {
                    // The cursor and next-page flag are updated before the adapter call, so the
                    // adapter receives this page's flag.
                    lastId = activitiesResult.getLast_id();
                    hasNextPage = activitiesResult.isHave_next();
                    List<Item> items = activitiesResult.getList();
                    if (!items.isEmpty()) {
                        MoreRecActivitiesActivity.this.items.addAll(items);
                    }
                    // Passes the whole accumulated list together with hasNextPage on every
                    // successful response.
                    adapter.setData(MoreRecActivitiesActivity.this.items,hasNextPage);
                }
                dissMissDialog();
                refreshLayout.setRefreshing(false);
                // Re-enables footer-triggered loading whatever flag the response carried.
                isLoading = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissMissDialog();
                refreshLayout.setRefreshing(false);
                isLoading = true;
            }
        });
        SuperPowerApplication.getInstance().requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // A cancelled Volley request does not deliver its response, so the listeners do not touch
        // views after destruction.
        if (request!=null){
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFooterVisible() {
        // Prevents a second request from starting while one is still outstanding.
        if (isLoading) {
            isLoading = false;
            requestData();
        }
    }
}
