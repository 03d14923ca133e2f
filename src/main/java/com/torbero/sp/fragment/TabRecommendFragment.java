/*
 * Shows a user's recommended works in a RecyclerView feed and plays media through its adapter. The
 * first page comes from the "json" argument, and later pages come from the recommend-list
 * endpoint. Both go through handleResult, which keeps the shared contents list and the haveNext
 * and lastId cursor state, and shows an empty placeholder header when the first page has no items.
 * The adapter's load-more callback and a ContentTag event with tag 1 both call requestData.
 * Scrolling the playing item out of view, pausing and being hidden all stop the adapter's
 * playback.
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
import android.widget.TextView;

import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ContentTag;
import unnamed.DividerSpacingDecoration;
import unnamed.EmptyApiCallback;
import unnamed.EntityParser;
import de.greenrobot.event.EventBus;
import unnamed.JournalFeedAdapter;
import unnamed.LoadMoreAdapter2;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class TabRecommendFragment extends Fragment implements LoadMoreAdapter2.LoadMoreListener {
    private View rootView;
    private String uid;
    private String jsonData;
    private RecyclerView recyclerView;
    private JournalFeedAdapter adapter;
    private List<ContentOrJournal> contents;
    private LinearLayoutManager layoutManager;
    /**
     * Paging cursor sent as last_id. "0" requests the first page; each response replaces it with
     * its "last_id", and optString gives "" when that key is absent.
     */
    private String lastId = "0";
    private boolean haveNext;
    private Bundle arguments;
    private Activity activity;
    /**
     * Non-null only while the placeholder view is installed as the adapter's header at index 0;
     * handleResult relies on this to remove it exactly once.
     */
    private View emptyView;
    private TextView emptyTextView;
    private FrameLayout.LayoutParams emptyLayoutParams;

    public TabRecommendFragment() {
        contents = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        arguments = getArguments();
        // The inflated view is kept across view re-creations. On reuse it must first be detached
        // from its old parent, because a View with a parent cannot be added to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_recommend, null);
            // Requires non-null arguments. uid is also dereferenced in handleResult whenever a
            // user is logged in.
            uid = arguments.getString("uid");
            jsonData = arguments.getString("json");
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));
        adapter = new JournalFeedAdapter(activity, true, layoutManager);

        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Without a "json" argument the list stays empty until load-more or a ContentTag refresh
        // fetches data.
        if (!TextUtils.isEmpty(jsonData)) {
            loadJson(jsonData);
        }
        adapter.registerEvenBus();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // stop playback once the playing item is scrolled out of view
                int first_visible_position = layoutManager.findFirstVisibleItemPosition();
                int last_visible_position = layoutManager.findLastVisibleItemPosition();
                // For example, with visible rows 3 to 7 and playing position 2, the item is off
                // screen, so playback is torn down if it is active.
                if (adapter.getPlaying_position() < first_visible_position || adapter.getPlaying_position() > last_visible_position) {
                    if (adapter.getPlayingStatus()) {
                        adapter.removeLastView();
                        adapter.setIndexPostion();
                        adapter.setPlaying();

                    }
                }
            }
        });
        // Registers onEventMainThread for ContentTag posts; onDestroy unregisters it. This runs
        // only when the view is first built.
        EventBus.getDefault().register(this);
    }

    private void loadJson(String json) {
        try {
            // true marks a first page, so existing contents are cleared before the parsed items
            // are added.
            handleResult(new JSONObject(json), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleResult(JSONObject result, boolean isfirst) {
        // optBoolean yields false when "have_next" is missing.
        haveNext = result.optBoolean("have_next");
        lastId = result.optString("last_id");
        if (isfirst && contents != null) {
            contents.clear();
        }
        JSONArray list = result.optJSONArray("list");
        // A non-empty page is appended to contents, and any empty placeholder is removed before
        // the adapter receives the whole list.
        if (list != null && list.length() > 0) {
            List<ContentOrJournal> contentOrJournals = EntityParser.parseContents(list);
            contents.addAll(contentOrJournals);
            if (emptyView != null) {
                adapter.removeHeaderAtIndex(0);
                emptyView = null;
            }
            adapter.setDatas(contents, haveNext);
            adapter.setLoading(false);

        } else {
            // The placeholder is added only for an empty first page, and only if it is not already
            // present. The text is overridden when nobody is logged in or the page belongs to
            // another user; otherwise the layout's own text stays.
            if (isfirst && emptyView == null) {
                emptyView = View.inflate(activity, R.layout.item_recommend_empty_view, null);
                emptyTextView = (TextView) emptyView.findViewById(R.id.tv_content);
                if (SuperPowerApplication.currentUser == null || !uid.equals(SuperPowerApplication.currentUser.getuId())) {
                    emptyTextView.setText("\n还没有推荐过任何作品");
                }
                emptyLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                adapter.addHeaderView(emptyView);
                emptyView.setLayoutParams(emptyLayoutParams);

            }
            // On an empty page, haveNext from the response is not passed on; false is passed
            // instead.
            adapter.setDatas(contents, false, "fromUserPage");
        }

    }

    /**
     * EventBus delivers this on the main thread. Tag 1 reloads from the first page; other tags are
     * ignored.
     */
    public void onEventMainThread(ContentTag event) {
        switch (event.tag) {
            case 1:
                requestData(uid, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterEvenBus();

        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMore() {
        requestData(uid, false);
    }

    /**
     * isfrist resets the cursor to "0", and handleResult then clears contents when the response
     * arrives.
     */
    private void requestData(String uid, final boolean isfrist) {
        if (isfrist) {
            lastId = "0";
        }
        // Without a connection only a toast is shown, and no request is made.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.USER_RECOMMEND_LIST);
            if (!TextUtils.isEmpty(uid)) {
                sb.append("&uid=").append(UrlUtils.encodeParams(uid));
            }
            // Luid is added only for a logged-in user with a non-empty id.
            if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId()))
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));

            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&limit=").append(UrlUtils.encodeParams("10"));
            sb.append("&last_id=").append(UrlUtils.encodeParams(lastId));
            // The sign is computed over the whole query built so far, so it must be appended last.
            // If encoding fails, the request goes out unsigned.
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Responses whose flag is not 1 are ignored.
                    if (1 == flag) {
                        handleResult(result, isfrist);

                    }
                }

                @Override
                public void onFinished() {
                }


            });

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            if (adapter.getPlayingStatus()) {
                adapter.removeLastView();
            }
        }
    }

    /**
     * This can be called before the view exists, which is why the helpers check for a null
     * adapter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopPlaying();
        } else {
            notifyAdapter();
        }
    }

    private void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyAdapter();
    }

    /**
     * Stops playback if it is active and swallows any exception the adapter throws.
     */
    private void stopPlaying() {
        try {
            if (adapter != null) {
                if (adapter.getPlayingStatus()) {
                    adapter.removeLastView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
