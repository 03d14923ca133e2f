/*
 * Shows the logged-in user's attention content list in a swipe-to-refresh RecyclerView, paging
 * with a last_id cursor and caching the first page on disk. Loading starts from
 * initPreData/initData or from onResume, and only when a user is logged in; pull-to-refresh resets
 * the cursor, and the adapter's load-more callback asks for the next page. loadData either replays
 * the cached first page (offline with nothing shown) or sends a signed request through
 * NetworkHelper. handleResult updates haveNext and lastId, appends to contents and hands the whole
 * list back to the adapter. The adapter's playing item is removed when it scrolls out of view,
 * when the tab is hidden and on pause.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JournalFeedAdapter;
import unnamed.StorageUtils;
import unnamed.LoadMoreAdapter2;
import unnamed.LoginDialogHelper;
import unnamed.NetworkUtils;
import unnamed.RecommendParser;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.DividerSpacingDecoration;
import unnamed.ApiConfig;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;

/**
 * 关注界面
 */
public class AttentionFragment extends BaseFragment implements LoadMoreAdapter2.LoadMoreListener {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private JournalFeedAdapter adapter;

    /**
     * Paging cursor: "0" asks for the first page, each response's last_id replaces it, and only a
     * response fetched with "0" is written to the disk cache.
     */
    private String lastId = "0";
    private boolean haveNext;
    /**
     * Null until initData or a pull refresh creates it, meaning nothing has been requested yet; a
     * non-null empty list is what onResume treats as "needs loading".
     */
    private List<ContentOrJournal> contents;
    private View timeoutLayout;
    /**
     * Captured in onAttach and used as the Context for dialogs, toasts, the layout manager and the
     * adapter.
     */
    private Activity activity;
    public static final String ACTION_ATTENTION_RESET = "com.reset.attention.action";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; on reuse it must be detached from its
        // old parent, because adding a view that still has a parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);
            initViews();
            bindListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a user the spinner is stopped at once and a login dialog is shown
                // instead; any exception from the dialog is swallowed.
                if (SuperPowerApplication.currentUser == null) {
                    refreshLayout.setRefreshing(false);
                    try {
                        LoginDialogHelper.showValidateLoginDialog(activity);
                    } catch (Exception e) {
                    }
                    return;
                }
                // Resetting the cursor and replacing the list makes handleResult's addAll start
                // from an empty list, so the first page replaces the old rows instead of being
                // appended.
                lastId = "0";
                contents = new ArrayList<ContentOrJournal>();
                loadData();
            }
        });
        timeoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retry hides the timeout view and reloads with the current cursor, so a failed
                // next-page request is repeated rather than restarted.
                timeoutLayout.setVisibility(View.GONE);
                showDialog(activity);
                loadData();
            }
        });
    }

    /**
     * 初始化各组件
     */
    private void initViews() {
        // The blank (login prompt) view is only forced visible when logged out; onResume and
        // initData hide it again once a user exists.
        if (SuperPowerApplication.currentUser == null){
            rootView.findViewById(R.id.v_blank).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.v_blank).findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		try{
        			Intent intent = new Intent();
					intent.putExtra("show_rec_attention", true);
					intent.setClass(activity, SuperPowerLogin.class);
					startActivity(intent);
        		}catch (Exception e) {
				}
            }
            
        });
        timeoutLayout = rootView.findViewById(R.id.lay_timeout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Row changes do not resize the RecyclerView itself, so it can skip re-measuring on
        // adapter updates.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));

        adapter = new JournalFeedAdapter(activity, true, layoutManager);
        adapter.setShowReason(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: playing item at position 3 with rows 5..9 visible fails the range test,
                // so the playing view is removed when scrolling changes state.
                int first_visible_position = layoutManager.findFirstVisibleItemPosition();
                int last_visible_position = layoutManager.findLastVisibleItemPosition();
                if ((adapter.getPlaying_position() < first_visible_position || adapter.getPlaying_position() > last_visible_position) && adapter.getPlayingStatus()) {
                    adapter.removeLastView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Pairs with unregisterEvenBus in onDestroy.
        adapter.registerEvenBus();
    }

    private void removeLastViewIfPlaying() {
        try {
            if (adapter != null && adapter.getPlayingStatus()) {
                adapter.removeLastView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当fragment可见/不可见时被调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab stops the playing item; returning redraws all rows.
        if (!isVisibleToUser) {
            removeLastViewIfPlaying();
        } else {
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
        // Reloads only when loading has started but produced nothing, e.g. after the user logged
        // in on another screen; the blank view is hidden through a posted Runnable that runs on a
        // later pass of the main looper.
        if (contents != null && contents.isEmpty()) {
            if (SuperPowerApplication.currentUser != null) {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        rootView.findViewById(R.id.v_blank).setVisibility(View.GONE);
                    }
                });

                showDialog(activity);
                loadData();
            }
        }
    }

    /** Called by HomePageFragment2 when the tab is selected: loads on the first selection. */
    @Override
    public void initPreData() {
        initData();
    }

    public void initData() {
        // Only the first call does anything; later calls find contents non-null and return.
        if (contents == null) {
            contents = new ArrayList<ContentOrJournal>();
            if (SuperPowerApplication.currentUser != null) {
                if (rootView!=null){
                    View blanView = rootView.findViewById(R.id.v_blank);
                    if (blanView!=null)
                        blanView.setVisibility(View.GONE);
                }

                showDialog(activity);
                loadData();
            }
        }
    }

    /**
     * 加载或刷新数据
     */
    private void loadData() {

        // The cache is used only when offline and nothing is shown yet; with rows already present
        // the request is sent anyway and its failure handled by the callback. handleResult appends
        // the cached page and takes its last_id as the cursor.
        if (!NetworkUtils.dataConnected(activity) && contents.isEmpty()) {
            String json = StorageUtils.getDataFromDisk("attention_cache.json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    handleResult(jsonObj);
                    dissMissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils.showShortToast(activity, R.string.no_network);
            dissMissDialog();
            // This path gets no network callback, so the loading flag and spinner are cleared
            // here.
            if (adapter != null) {
                adapter.setLoading(false);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            // Example: base URL + "&Luid=<uid>&last_id=0", then a sign computed over that whole
            // string is appended; if encoding fails the request goes out without a sign.
            StringBuilder sb = new StringBuilder();
            sb.append(ApiConfig.URL_ATTENTION_CONTENTS);
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }

            // handleResult stores "" when a response lacks last_id; this turns it back into "0",
            // so the next request asks for the first page again.
            if (TextUtils.isEmpty(lastId)) {
                lastId = "0";
            }

            sb.append("&last_id=").append(lastId);
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 is treated as success; failed responses leave contents, cursor
                    // and cache unchanged.
                    if (1 == flag) {
                        if (lastId.equals("0")) {
                            StorageUtils.cacheResult("attention_cache.json", result.toString());
                        }
                        handleResult(result);
                    }
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    adapter.setLoading(false);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailed(Object object) {
                    // The timeout view appears only for a logged-in user with an empty list; with
                    // rows shown it is hidden.
                    if (SuperPowerApplication.currentUser != null)
                        timeoutLayout.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void handleResult(JSONObject result) {
        // optBoolean gives false for a missing key, which ends paging; optString gives "" for a
        // missing last_id.
        haveNext = result.optBoolean("have_next");
        lastId = result.optString("last_id");
        JSONArray array = result.optJSONArray("list");
        if (array != null) {


            List<ContentOrJournal> list = RecommendParser.parseContentOrJournals(array);
            // The same list instance is passed to the adapter each time, grown by the new page,
            // together with the new haveNext.
            contents.addAll(list);
        }

        if (adapter != null) {
            adapter.setDatas(contents, haveNext);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the same object passed to NetworkHelper.get in loadData.
        NetworkHelper.cancel(this);
        if (adapter != null) {
            adapter.unregisterEvenBus();
        }
    }

    @Override
    public void onLoadMore() {
        // A logged-out user gets the login dialog instead of a request.
        if (SuperPowerApplication.currentUser == null) {
            try {
                LoginDialogHelper.showValidateLoginDialog(activity);
            } catch (Exception e) {
            }
        } else {
            loadData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null && adapter.getPlayingStatus()) {
            adapter.removeLastView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void toTop() {
        // Posted so the scroll runs after any pending layout pass.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });

    }
}
