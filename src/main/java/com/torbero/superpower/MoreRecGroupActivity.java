/*
 * Shows one recommended group as a paged list, with a header holding the group's cover image and
 * intro text. onCreate gets the group id and title, builds the list, header and adapter, and then
 * calls loadData, which starts an empty item list and calls requestData to fetch one page over
 * Volley. Each successful response stores the server's last_id cursor and have_next flag, appends
 * the page to items and passes the whole list to the adapter. The adapter's footer callback
 * requests the next page. canLoadMore is cleared before each footer-triggered request and set
 * again when that request ends, fails or finds no network. Pull-to-refresh resets the cursor and
 * flags and reloads from the first page.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.RecGroupResut;
import com.torbero.sp.views.MySwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.ScreenUtils;
import unnamed.GsonRequest;
import com.bumptech.glide.Glide;
import unnamed.NetworkUtils;
import unnamed.RecGroupAdapter;
import unnamed.ToastUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import unnamed.UrlUtils;

public class MoreRecGroupActivity extends BaseActivity implements RecGroupAdapter.OnFooterVisibleListener{

    private Activity activity;
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";

    /**
     * Sent as the limit parameter, so each request asks for at most 10 items.
     */
    private static final  int PAGE_SIZE = 10;
    private String                  groupId;
    private ImageView               coverView;
    private TextView                introView;
    private String                  title;

    private MySwipeRefreshLayout    swipeRefreshLayout;
    private ListView                listView;
    private RecGroupAdapter         adapter;
    private ArrayList<Item>         items;
    private GsonRequest<RecGroupResut> request;
    /**
     * Paging cursor sent as last_id. "0" asks for the first page, and each successful response
     * replaces it with the server's last_id.
     */
    private String                  lastId = "0";
    /**
     * The have_next value from the latest page. It is passed to the adapter, and while it is
     * false, reaching the last row shows the end-of-list toast.
     */
    private boolean                 hasNext;
    /**
     * Guards footer paging: onFooterVisible clears it before requesting, and every outcome of
     * requestData sets it back, so repeated footer callbacks during one request start no extra
     * requests.
     */
    private boolean                 canLoadMore =true;
    /**
     * Set once the end-of-list toast has been shown, so the toast appears at most once.
     */
    private boolean                 endToastShown;
    /**
     * True until the first successful response fills the header. Refresh sets it again so the
     * header is reloaded.
     */
    private boolean                 showCover = true;
    // set on pull-to-refresh: the refresh spinner is already showing, so no progress dialog
    private boolean firstLoad;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads these back when it gets a non-null bundle, instead of reading the launch
        // intent.
        outState.putString(EXTRA_ID,groupId);
        outState.putString(EXTRA_TITLE,title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if(savedInstanceState == null){
            groupId = getIntent().getStringExtra(EXTRA_ID);
            title = getIntent().getStringExtra(EXTRA_TITLE);
        }else{
            groupId = savedInstanceState.getString(EXTRA_ID);
            title = savedInstanceState.getString(EXTRA_TITLE);
        }
        // The layout must be set before initViews looks up views by id. initListeners needs the
        // views that initViews found, and loadData needs the adapter.
        setContentView(R.layout.activity_more_rec_groups);
        initViews();
        initListeners();
        loadData();


    }

    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(title);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swf_rec_list);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        listView = (ListView) findViewById(R.id.list);
        View headerView = View.inflate(activity,R.layout.view_header_more_group,null);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        // The header is as wide as the screen and two-thirds as tall. For example, a 1080 px wide
        // screen gives a 1080 x 720 header.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth,screenWidth * 2 / 3);
        headerView.setLayoutParams(params);
        coverView = (ImageView) headerView.findViewById(R.id.iv_bg);
        introView = (TextView) headerView.findViewById(R.id.tv_intro);
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        listView.addHeaderView(headerView);
        adapter = new RecGroupAdapter(activity, true);
        // The activity's onFooterVisible is what requests every page after the first.
        adapter.setFooterVisibleListener(this);

        listView.setAdapter(adapter);
    }

    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // State is reset only when connected. Otherwise the spinner is stopped at once and
                // the current list and cursor stay as they are.
                if (NetworkUtils.dataConnected(activity)) {
                    showCover = true;
                    firstLoad = true;
                    // lastId "0" restarts paging, and loadData replaces items, so the refreshed
                    // first page is not appended to the old entries.
                    lastId = "0";
                    hasNext = false;
                    canLoadMore = true;
                    loadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showShortToast(activity, R.string.no_network);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Runs on each scroll-state change. getCount includes the header view, so the last
                // position is the final row of the list including the header.
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && hasNext == false && !endToastShown) {
                    ToastUtils.showShortToast(activity, " (๑•́ ₃•̀๑)下面没有了");
                    endToastShown = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        
    }

    private void loadData() {
        // Cancelling the pending request keeps a late response for the old list from being
        // appended to the new one.
        if (request != null) {
            request.cancel();
        }
        items = new ArrayList<>();
        requestData();
    }

    private void requestData() {
        
        // With no network only a toast is shown. canLoadMore is set back so that a later footer
        // callback can try again.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            canLoadMore = true;
            
        } else {
            // firstLoad is consumed here, so only the request started by a refresh skips the
            // progress dialog.
            if (firstLoad) {
                firstLoad = false;
            }else{
                showDialog(activity);
            }
            StringBuilder strUrl = new StringBuilder();
            strUrl.append(ApiConfig.REC_GROUPS_URL);
            if (SuperPowerApplication.currentUser != null) {
                strUrl.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            // A null or empty groupId falls back to "1".
            strUrl.append("&id=").append(TextUtils.isEmpty(groupId) ? "1" : groupId);
            strUrl.append("&last_id=").append(lastId);
            strUrl.append("&new=").append(1);
            strUrl.append("&limit=").append(PAGE_SIZE);
            // The sign is computed over the URL built so far and appended last, so it covers every
            // parameter above. If encoding throws, the request is sent without a sign.
            try {
                String sign = UrlUtils.processEncodeUrl(strUrl.toString());
                strUrl.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            request = new GsonRequest<RecGroupResut>(strUrl.toString(), RecGroupResut.class, new Response.Listener<RecGroupResut>() {
                @Override
                public void onResponse(RecGroupResut response) {
                    // Only flag 1 updates the list. A null response or any other flag leaves items
                    // and the cursor unchanged, but the lines after this block still clear the
                    // dialog and spinner.
                    if (response != null && 1==(response.getFlag())) {
                        // The header is filled only on the first success after create or refresh,
                        // and that is also when v_cover is made visible.
                        if (showCover) {
                          findViewById(R.id.v_cover).setVisibility(View.VISIBLE);
                            Glide.with(activity).load(response.getCover()).dontAnimate().into(coverView);
                            introView.setText(response.getIntro());
                            showCover = false;
                        }
                        // The new cursor is used by the next footer-triggered request.
                        lastId = response.getLast_id();
                        hasNext = response.isHave_next();
                        List<Item> moreList = response.getList();
                        // An empty page adds no items, while hasNext and lastId above are still
                        // updated and the adapter is still updated.
                        if (!moreList.isEmpty()) {
                            items.addAll(moreList);
                        }
                        // The adapter gets the whole accumulated list, not only this page,
                        // together with hasNext.
                        adapter.setData(items, hasNext);
                    }
                    // Runs for success and non-success responses alike, so the dialog, the spinner
                    // and the paging guard are reset either way.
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
        // Cancelling here stops Volley from delivering a response that would touch the views after
        // the activity is destroyed.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFooterVisible() {
        // The next page uses the current lastId and is appended to items, because only loadData
        // replaces the list.
        if (canLoadMore) {
            canLoadMore = false;
            requestData();
        }
    }


}
