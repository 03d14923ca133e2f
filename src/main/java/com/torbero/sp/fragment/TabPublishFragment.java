/*
 * Shows a user's published feed as a paged RecyclerView that loads lazily. The first page is
 * fetched the first time the tab is visible after its view exists, and later pages come when the
 * adapter asks for more. Each request sends the lastId cursor from the previous response, and
 * haveNext tells the adapter whether more can be offered. The loaded and firstLoading flags stop a
 * duplicate first-page request, and adapter playback is stopped when its item scrolls away, the
 * tab is hidden or the fragment pauses.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DividerSpacingDecoration;
import unnamed.EmptyApiCallback;
import unnamed.EntityParser;
import unnamed.JournalFeedAdapter;
import unnamed.LoadMoreAdapter2;
import unnamed.UrlUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class TabPublishFragment extends Fragment implements LoadMoreAdapter2.LoadMoreListener {

    private Activity activity;
    private Bundle arguments;
    private View rootView;
    private RecyclerView recyclerView;
    private JournalFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RelativeLayout progressLayout;
    private TextView contentView;
    private String uid;
    private boolean haveNext;
    /**
     * Paging cursor: "0" asks for the first page, and each response's "last_id" replaces it,
     * becoming an empty string if that key is missing.
     */
    private String lastId = "0";
    private List<ContentOrJournal> contents = new ArrayList<>();
    /**
     * Set only by a response with flag 1; until then, each time the tab is shown a first-page
     * request may be made.
     */
    private boolean loaded = false;
    /**
     * True from the first-page request until its onFinished, so showing the tab again meanwhile
     * sends no duplicate.
     */
    private boolean firstLoading = false;
    private View emptyView;
    private FrameLayout.LayoutParams headerLayoutParams;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        arguments = getArguments();
        // The view is cached so the adapter and listeners are created once; a reused view is
        // detached from its old parent because a view may have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_publish, null);
            uid = arguments.getString("uid");
            initViews(rootView);
            // The pager may have made this tab visible before its view existed
            if (getUserVisibleHint()) {
                // The earlier call found rootView null and did nothing, so repeating it now starts
                // the first load.
                setUserVisibleHint(true);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    private void initViews(View view) {
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));
        adapter = new JournalFeedAdapter(activity, false, layoutManager);
        // The adapter calls onLoadMore when it needs the next page.
        adapter.setOnLoadMoreListener(this);
        adapter.setIsUserPage(true);
        adapter.setShowIsJion(true);
        recyclerView.setAdapter(adapter);
        // Matched by unregisterEvenBus in onDestroy.
        adapter.registerEvenBus();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int first_visible_position = layoutManager.findFirstVisibleItemPosition();
                int last_visible_position = layoutManager.findLastVisibleItemPosition();

                // Example: if item 3 is playing while positions 5 to 9 are visible, playback is
                // stopped and the adapter's playing state is reset.
                if ((adapter.getPlaying_position() < first_visible_position
                        || adapter.getPlaying_position() > last_visible_position)
                        && adapter.getPlayingStatus()) {

                    adapter.removeLastView();
                    adapter.setIndexPostion();
                    adapter.setPlaying();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 数据加载成功之前，每次可见时都会去加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //尚未加载成功时开启loading并加载，每次可见的时候刷新
            if (!loaded && !firstLoading && rootView != null) {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                loadPublishes(uid, true);
            }
            // Runs on every show, even after loading, to redraw the list.
            refreshAdapter();
        } else {
            // A hidden tab stops any playback.
            removeCurrentPlayingView();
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
    }

    @Override
    public void onLoadMore() {
        loadPublishes(uid, false);
    }

    private void loadPublishes(String uid, final boolean isfirst) {
        // Offline: the spinner is hidden and the adapter's loading state cleared, so load-more can
        // try again later.
        if (!NetworkUtils.dataConnected(activity)) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setLoading(false);
            }
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.USER_PUBLISH_URL);
            if (!TextUtils.isEmpty(uid)) {
                sb.append("&uid=").append(UrlUtils.encodeParams(uid));
            }
            // Luid carries the logged-in viewer's uid when there is one.
            if (SuperPowerApplication.currentUser != null) {
                if (!TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                    sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
            }
            sb.append(UrlUtils.getSensorData(activity));
            // Ten items per page, starting after lastId; the sign is computed over the whole query
            // and appended last, and if encoding throws the request goes out without it.
            sb.append("&limit=").append(UrlUtils.encodeParams("10"));
            sb.append("&last_id=").append(UrlUtils.encodeParams(lastId));
            sb.append("&need_author=").append("1");
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isfirst) {
                // Set just before sending and cleared in onFinished.
                firstLoading = true;
            }
            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        // Any other flag leaves loaded false, so the next show retries.
                        loaded = true;
                        showResult(result, isfirst);
                    }
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFinished() {
                    if (isfirst) {
                        firstLoading = false;
                    }
                    adapter.setLoading(false);
                    progressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showResult(JSONObject result, boolean isfirst) {
        // The cursor and haveNext are updated before the list is checked, so even an empty page
        // changes them.
        this.haveNext = result.optBoolean("have_next");
        this.lastId = result.optString("last_id");
        JSONArray list = result.optJSONArray("list");
        if (list != null && list.length() > 0) {
            List<ContentOrJournal> contentOrJournals =  EntityParser.parseContentOrJournals(list);
            // Pages are appended, and the adapter always receives the whole accumulated list.
            contents.addAll(contentOrJournals);
            adapter.setDatas(contents, haveNext);
            adapter.setLoading(false); //恢复adapter正常状态
        } else {
            // Only an empty first page adds the empty-state header; when the viewer is not logged
            // in or is someone else, its text becomes the third-person wording, while the owner
            // keeps the layout's own text.
            if (isfirst) {
                emptyView = View.inflate(activity, R.layout.item_empty_pulish_view, null);
                contentView = (TextView) emptyView.findViewById(R.id.tv_content);
                if (SuperPowerApplication.currentUser == null || !uid.equals(SuperPowerApplication.currentUser.getuId())) {
                    contentView.setText("\nTA还没有发布过作品或日常");
                }
                headerLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                adapter.addHeaderView(emptyView);
                emptyView.setLayoutParams(headerLayoutParams);
            }
            // No further load-more is offered after an empty page.
            adapter.setDatas(contents, false, "fromUserPage");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterEvenBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment pauses.
        if ((adapter != null) && adapter.getPlayingStatus()) {
            adapter.removeLastView();
        }
    }

    /**
     * 检测当前是否有声音播放，有的话需要立即停止
     */
    private void removeCurrentPlayingView() {
        // Exceptions from stopping playback are printed and not rethrown, so hiding the tab does
        // not fail on them.
        try {
            if ((adapter != null) && adapter.getPlayingStatus()) {
                adapter.removeLastView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
