/*
 * Shows a paged list of one group's content items, fetched with a signed GET request built from
 * the group_id argument and a last_id cursor. The root view, adapter and loaded items are created
 * once and reused when the view is rebuilt. Each successful response may refresh the host's group
 * header, appends parsed items to the shared contents list, and moves the cursor and have-next
 * flag forward; an empty result adds an empty-state header once. A TypeTag event of type 1 clears
 * the cursor, list and header and reloads from the first page, while load-more callbacks fetch the
 * next page only for a logged-in user.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.DividerSpacingDecoration;
import unnamed.EmptyApiCallback;
import de.greenrobot.event.EventBus;
import unnamed.JournalFeedAdapter;
import unnamed.ApiUrls;
import unnamed.TypeTag;
import unnamed.NetworkHelper;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.EntityParser;
import unnamed.UrlUtils;

public class GroupContentFragment extends BaseCurrFragment implements LoadMoreAdapter2.LoadMoreListener {

    private View rootView;
    private RecyclerView recyclerView;
    private JournalFeedAdapter adapter;
    /**
     * List bound to the adapter and extended page by page; a reload swaps in a new list instead of
     * clearing this one.
     */
    private List<ContentOrJournal> contents = new ArrayList<>();
    /**
     * Starts true so the first bind lets the adapter offer more pages; after each page it holds
     * the server's have_next.
     */
    private boolean haveNext = true;
    /**
     * "0" asks for the first page; after each page it holds the server's last_id, and reloads set
     * it back to "0".
     */
    private String lastId = "0";
    private Activity groupActivity;
    private String groupId;
    private GroupInfo2 groupInfo;
    /**
     * Non-null exactly while the empty-state header is installed, which stops it being added twice
     * and tells a reload that header index 0 must be removed.
     */
    private View emptyHeaderView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hosted by NewGroupPageActivity and OurGroupActivity; only the former has a header to fill.
        groupActivity = getActivity();
        // Built only on the first call, so a rebuilt view keeps the same list, adapter and loaded
        // pages instead of requesting again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_pager_list, container, false);
            initRecyclerView();
            registerEventBus();
            initGroupData();

        } else {
            // The cached view may still belong to the previous container, and Android rejects
            // adding a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(groupActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(groupActivity, 1));
        adapter = new JournalFeedAdapter(groupActivity, true, layoutManager);
        adapter.setShowUserInfo(true);
        adapter.setShowTop(true);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Paired with unregisterEvenBus in onDestroy.
        adapter.registerEvenBus();
    }


    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void initGroupData() {
        // Needs an arguments bundle; with an empty or missing group_id no request is sent and the
        // adapter never gets data.
        groupId = getArguments().getString("group_id");
        if (!TextUtils.isEmpty(groupId)) {
            // Binds the still-empty list with haveNext true before the first request goes out.
            adapter.setDatas(contents, haveNext);
            loadData(false);
        }
    }

    /**
     * 加载数据
     */
    public void loadData(final boolean isJustRefreshHeaderView) {
        StringBuilder url = new StringBuilder();
        url.append(ApiUrls.GROUP_CONTENT_LIST);
        // A header-only refresh always asks for the first page, but handleGroupData then uses only
        // the group object from that response.
        url.append("&last_id=").append(isJustRefreshHeaderView ? "0" : lastId);
        url.append("&group=").append(groupId);
        // Uses the host intent's entrance extra, or "unknow" when it is absent.
        url.append("&entrance=").append(getActivity().getIntent().getStringExtra("entrance") == null ? "unknow" : getActivity().getIntent().getStringExtra("entrance"));
        url.append(UrlUtils.getSensorData(groupActivity));
        if (SuperPowerApplication.currentUser != null) {
            url.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            // type=1 is sent only when the logged-in user's own group id equals this group's id.
            if (SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
                url.append("&type=").append("1");
            }
        }
        try {
            // The signature covers every parameter appended so far and is appended last, so a
            // parameter added after this point is not part of the signed string.
            String sign = UrlUtils.processEncodeUrl(url.toString());
            url.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, url.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // A flag of 1 means success; any other flag shows the server message and finishes
                // the host activity, so a failed page load closes the whole screen.
                if (1 == flag) {
                    handleGroupData(result, isJustRefreshHeaderView);
                } else {
                    ToastUtils.showShortToast(groupActivity, msg);
                    groupActivity.finish();
                }
            }

            @Override
            public void onFinished() {
                // Clears the adapter's loading state once the request ends, and closes the
                // loading dialog that a reload event shows.
                adapter.setLoading(false);
                dissMissDialog();
            }
        });
    }

    private void handleGroupData(JSONObject result, boolean isJustRefreshHeaderView) {
        // Group info is parsed on the first successful response and on every header-only refresh;
        // ordinary page loads reuse the stored object.
        if (groupInfo == null || isJustRefreshHeaderView) {
            groupInfo = EntityParser.parseGroupInfo2(result.optJSONObject("group"));
            // Only this host type gets its header filled; other hosts receive just the list.
            if (groupActivity instanceof NewGroupPageActivity) {
                ((NewGroupPageActivity) groupActivity).initHeadData(groupInfo, true);
            }
        }
        // A header-only refresh leaves the cursor, haveNext and the list untouched.
        if (!isJustRefreshHeaderView) {
            haveNext = result.optBoolean("have_next");
            lastId = result.optString("last_id");
            contents.addAll(EntityParser.parseContents(result.optJSONArray("list")));
            // Because items are only appended, the list is empty only when every page so far
            // returned nothing, e.g. a group with no items after the first page.
            if (contents.isEmpty()) {
                // 有0作品
                if (emptyHeaderView == null) {
                    emptyHeaderView = View.inflate(groupActivity, R.layout.item_recommend_empty_view, null);
                    setupEmptyHeader(emptyHeaderView);
                }
                // Binds with load-more off; the bind below then runs as well, using the server's
                // have_next.
                adapter.setDatas(contents, false);
            }
            // Runs for every page response, the empty case included, and passes the
            // "fromGroupPage" tag to the adapter.
            adapter.setDatas(contents, haveNext,"fromGroupPage");
        }
    }

    private void setupEmptyHeader(View headView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView iv_bg = (ImageView) headView.findViewById(R.id.iv_bg);
        iv_bg.setImageResource(R.drawable.public_icon_blank_03);
        TextView textView = (TextView) headView.findViewById(R.id.tv_content);

        // The text depends on whether the logged-in user belongs to this group.
        if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
            textView.setText("快去超能部网站发布作品吧");
        } else {
            textView.setText("还没发布过任何作品");
        }
        adapter.addHeaderView(headView);
        // Width matches the parent and height wraps content; the params are set after the header
        // is handed to the adapter.
        headView.setLayoutParams(params);
    }

    public void onEventMainThread(TypeTag tag) {
        // Other event types are ignored here; the journal fragment reacts to type 2.
        if (tag.type == 1) {
            lastId = "0";
            if (emptyHeaderView != null) {
                // Relies on the empty header being header index 0.
                adapter.removeHeaderAtIndex(0);
                emptyHeaderView = null;
            }
            contents = new ArrayList<>();
            // The dialog is closed in the request's onFinished callback.
            showDialog(groupActivity);
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only once onCreateView has run.
        if (adapter != null) {
            adapter.unregisterEvenBus();
        }
        // Cancels requests that were started with this fragment as their tag in NetworkHelper.get.
        NetworkHelper.cancel(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the adapter reports something playing, removeLastView is called before the fragment
        // leaves the foreground.
        if (adapter != null && adapter.getPlayingStatus()) {
            adapter.removeLastView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume without sending a new request.
        refreshAdapter();
    }

    private void stopPlayingView() {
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

    @Override
    public void onLoadMore() {
        // Anonymous users never get past the first page, because load-more requests are skipped
        // for them.
        if (SuperPowerApplication.currentUser != null) {
            loadData(false);
        }
    }
}
