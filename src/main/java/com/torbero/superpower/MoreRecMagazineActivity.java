/*
 * Shows a paged grid of magazine items for one id, using the same flow as the group list but
 * without a header. onCreate restores the id and title, builds the grid and adapter, and calls
 * loadData, which starts an empty list and calls requestData. A successful response moves the
 * last_id cursor and have_next flag, appends the page and hands the whole list to the adapter.
 * Further pages come from the adapter's footer callback, guarded by canLoadMore. Pull-to-refresh
 * restarts from the first page.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.RecActivitiesResult;
import com.torbero.sp.views.MySwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.FooterCallbacks;
import unnamed.GsonRequest;
import unnamed.MagazineAdapter;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import unnamed.UrlUtils;

public class MoreRecMagazineActivity extends BaseActivity implements FooterCallbacks.OnFooterVisibleListener,MagazineAdapter.OnFooterVisibleListener{

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    /**
     * Sent as the limit parameter: 15 items per page.
     */
    private static final  int PAGE_SIZE =15;

    private Activity                activity;
    private String groupId;
    private String title;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private GridView                gridView;
    private MagazineAdapter         adapter;
    private List<Item>              items;
    /**
     * The have_next value from the latest page. It is passed to the adapter and controls the
     * end-of-list toast.
     */
    private boolean hasNext;
    private GsonRequest<RecActivitiesResult> request;
    private boolean endToastShown;
    /**
     * onFooterVisible clears it before a request, and the response, the error and the no-network
     * paths set it again, so a request already in flight blocks further footer requests.
     */
    private boolean canLoadMore =true;
    /**
     * Paging cursor sent as last_id. "0" requests the first page, and each successful response
     * replaces it.
     */
    private String lastId = "0";
    // set on pull-to-refresh: the refresh spinner is already showing, so no progress dialog
    private boolean firstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A fresh start reads the launch intent. A recreated activity reads the values saved by
        // onSaveInstanceState.
        if(savedInstanceState == null){
            groupId = getIntent().getStringExtra(EXTRA_ID);
            title = getIntent().getStringExtra(EXTRA_TITLE);
        }else{
            groupId = savedInstanceState.getString(EXTRA_ID);
            title = savedInstanceState.getString(EXTRA_TITLE);
        }
        // The content view must exist before initViews finds views. The listeners and loadData
        // depend on the grid, the refresh layout and the adapter created there.
        setContentView(R.layout.activity_more_rec_magazines);
        initViews();
        initListeners();
        loadData();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_ID,groupId);
        outState.putString(EXTRA_TITLE,title);
        super.onSaveInstanceState(outState);
    }

    private void initViews(){
    
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(title);
        
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swf_rec_list);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new MagazineAdapter(activity);
        // One onFooterVisible method serves both listener interfaces the class implements; here it
        // is registered with the magazine adapter.
        adapter.setFooterVisibleListener(this);
        gridView.setAdapter(adapter);
    }
    
    private void initListeners(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When connected, the cursor and flags are reset and the list is reloaded.
                // Offline, the spinner is stopped and the current items are kept.
                if (NetworkUtils.dataConnected(activity)) {
                    firstLoad = true;
                    lastId = "0";
                    hasNext = false;
                    loadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showShortToast(activity, R.string.no_network);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires at most once, when a scroll-state change finds the last grid position
                // visible and the server has reported no next page.
                if (!hasNext && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && !endToastShown) {
                    ToastUtils.showShortToast(activity, " (๑•́ ₃•̀๑)下面没有了");
                    endToastShown = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    
    private void loadData(){
        
        // Cancelling the old request keeps its response from landing in the freshly created list.
        if (request != null) {
            request.cancel();
        }
        items = new ArrayList<>();
        requestData();
    }
    
    private void requestData(){
        
        // Offline, only a toast is shown. canLoadMore is restored so the footer can retry later.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            canLoadMore = true;
        } else {
            // Skips the progress dialog once, right after a refresh, while the refresh spinner is
            // showing.
            if (firstLoad) {
                firstLoad = false;
            }else{
                showDialog(activity);
            }

            StringBuilder strUrl = new StringBuilder();
            strUrl.append(ApiConfig.REC_MAGAZINES_URL);
            if (SuperPowerApplication.currentUser != null) {
                strUrl.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            strUrl.append("&last_id=").append(lastId);
            strUrl.append("&limit=").append(PAGE_SIZE);
            strUrl.append("&id=").append(groupId);
            // The sign is computed over all parameters appended so far and added last. On an
            // encoding failure the URL goes out unsigned.
            try {
                String sign = UrlUtils.processEncodeUrl(strUrl.toString());
                strUrl.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            request = new GsonRequest<>(strUrl.toString(), RecActivitiesResult.class, new Response.Listener<RecActivitiesResult>() {
                @Override
                public void onResponse(RecActivitiesResult response) {
                    // Only flag 1 changes the list and the cursor. Any other result still reaches
                    // the cleanup below.
                    if (response != null && 1==(response.getFlag())) {
                        lastId = response.getLast_id();
                        hasNext = response.isHave_next();
                        List<Item> moreList = response.getList();
                        // An empty page adds no items, while the cursor and hasNext still move
                        // and the adapter is still updated.
                        if (!moreList.isEmpty()) {
                            items.addAll(moreList);
                        }
                        // The adapter receives the full accumulated list plus hasNext.
                        adapter.setData(items, hasNext);
                    }
                    // Runs after every non-null-callback response, so the dialog, the spinner and
                    // the paging guard are always reset.
                    dissMissDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    canLoadMore = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dissMissDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    canLoadMore = true;

                }
            });
            SuperPowerApplication.getInstance().requestQueue.add(request);
        }
        
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a response from being delivered to a destroyed activity.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFooterVisible() {
        // Appends the next page from the current lastId, because items is replaced only in
        // loadData.
        if (canLoadMore) {
            canLoadMore = false;
            requestData();
        }
    }
}
