/*
 * Shows a paged list of one group's journal entries, loaded with a signed GET request whose
 * last_id cursor moves forward with each response. Creating the view sends no request: the first
 * page comes through onCurrPage or initData, and later pages come through the adapter's load-more
 * callback, only for a logged-in user. Responses append to the shared journals list. When that
 * list stays empty, or the adapter reports that all journals were deleted, an empty-state header
 * is added and headerShown records it. Resets (initData with a user change, refreshData, a type 2
 * TypeTag event) remove that header before reloading from cursor "0".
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
import unnamed.EntityParser;
import unnamed.UrlUtils;

public class GroupJournaltFragment extends BaseCurrFragment implements JournalFeedAdapter.OnDeleteJournalAllListener, LoadMoreAdapter2.LoadMoreListener {

    /**
     * True while the empty header sits at header index 0; removeEmptyHeader depends on it to avoid
     * removing some other header.
     */
    private boolean headerShown;
    private String lastId = "0";
    private boolean haveNext = true;
    private View rootView;
    private RecyclerView recyclerView;
    private JournalFeedAdapter adapter;
    /**
     * Kept from onAttach because the adapter, layout manager and empty view are all built from it
     * after attachment.
     */
    private Activity activity;
    private List<ContentOrJournal> journals = new ArrayList<>();
    private String groupId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once and reused so the loaded journals survive a rebuilt view; unlike the content
        // list, no request is made here.
        if (rootView == null) {
            // groupId comes from the arguments, as does the group parameter sent; it gates the
            // request and the type=1 flag.
            groupId = getArguments().getString("group_id");
            rootView = inflater.inflate(R.layout.fragment_group_pager_list, container, false);
            initRecyclerView();
            registerEventBus();
        } else {
            // A reused view may still be attached to the old container, and Android refuses to add
            // a view that already has a parent.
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));
        adapter = new JournalFeedAdapter(activity, true, layoutManager);
        adapter.setShowUserInfo(true);
        adapter.setShowTop(true);
        adapter.setOnDeleteJournalAllListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        // Paired with unregisterEvenBus in onDestroy.
        adapter.registerEvenBus();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }


    public void initData(boolean is_change_user) {
        // A user change drops the cursor, the empty header and the loaded list, so the empty-list
        // check below forces a fresh first page.
        if (is_change_user) {
            this.lastId = "0";
            removeEmptyHeader();
            this.journals = new ArrayList<>();
        }
        if(journals.isEmpty()){ //之前没数据，没journal
            this.journals = new ArrayList<>();
            // Before onCreateView the adapter is null, so nothing loads and a later call is
            // needed.
            if (adapter != null) {
                adapter.setDatas(journals, haveNext);
                // Example: a second onCurrPage after journals have loaded skips this block, so
                // returning to the tab sends no request.
                loadJournals();
            }
        }

    }

    /**
     * 移除空的view
     */
    private void removeEmptyHeader() {
        // Runs only if the header was added, so repeated resets are harmless.
        if (headerShown) {
            adapter.removeHeaderAtIndex(0);
            headerShown = false;
        }
    }


    private void loadJournals() {

        // Without a group id nothing is sent, so the onFinished cleanup does not run either.
        if (!TextUtils.isEmpty(groupId)) {
            StringBuilder url_request = new StringBuilder();
            url_request.append(ApiUrls.GROUP_JOURNAL_LIST);
            url_request.append("&last_id=").append(lastId);
            url_request.append("&group=").append(getArguments().getString("group_id"));
            url_request.append(UrlUtils.getSensorData(activity));
            if (SuperPowerApplication.currentUser != null) {
                url_request.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
                // type=1 only when the logged-in user's group matches this group.
                if (SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
                    url_request.append("&type=").append("1");
                }
            }
            try {
                // Signs the URL built so far; the sign parameter itself is appended afterwards and
                // is not covered.
                String sign = UrlUtils.processEncodeUrl(url_request.toString());

                url_request.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, url_request.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Non-success flags are ignored silently, leaving the list and cursor as they
                    // were.
                    if (1 == flag) {
                        handleJournalResult(result);
                    }
                }

                @Override
                public void onFinished() {
                    // Closes the reload dialog and clears the adapter's loading state when the
                    // request ends.
                    dissMissDialog();
                    adapter.setLoading(false);
                }
            });
        }
    }

    private void handleJournalResult(JSONObject result) {
        haveNext = result.optBoolean("have_next");
        lastId = result.optString("last_id");
        // Appends rather than replaces, so the list keeps every page fetched since the last reset.
        journals.addAll(EntityParser.parseJournals(result.optJSONArray("list")));

        // The header is added only once; an empty response after it is shown falls to the else
        // branch and rebinds the empty list with the server's have_next.
        if (journals.isEmpty() && !headerShown) {
            showEmptyView();
        } else {
            adapter.setDatas(journals, haveNext,"fromGroupPage");
        }
    }

    private void showEmptyView() {
        View emptyView = View.inflate(activity, R.layout.item_recommend_empty_view, null);
        setupEmptyHeader(emptyView);
        headerShown = true;
        // Binding with false turns off load-more while the group has no journals.
        adapter.setDatas(journals, false);
    }

    private void setupEmptyHeader(View emptyView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView iv_bg = (ImageView) emptyView.findViewById(R.id.iv_bg);
        iv_bg.setImageResource(R.drawable.public_icon_blank_03);
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_content);

        // The prompt differs between members of this group and other viewers.
        if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
            textView.setText("快去发布日常吧~");
        } else {
            textView.setText("TA们还没发布过日常");
        }
        adapter.addHeaderView(emptyView);
        // Full width, height wrapping the content.
        emptyView.setLayoutParams(params);
    }

    public void onEventMainThread(TypeTag tag) {
        // Only type 2 events are handled here; type 1 belongs to the content list.
        if (tag.type == 2) {
            lastId = "0";
            removeEmptyHeader();
            journals = new ArrayList<>();
            // The dialog is closed by onFinished once the reload ends.
            showDialog(activity);
            loadJournals();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkHelper.cancel(this);
        // Paired with registerEvenBus in initRecyclerView.
        adapter.unregisterEvenBus();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMore() {
        if (SuperPowerApplication.currentUser != null) {
            loadJournals();
        }
    }

    /**
     * True once the list view exists and journals have been loaded into it.
     */
    public boolean isLoaded() {
        // False before the view exists and also when a group simply has no journals.
        return adapter != null && !journals.isEmpty();
    }

    /**
     * Same reset as the type 2 event, but without showing a loading dialog.
     */
    public void refreshData() {
        lastId = "0";
        removeEmptyHeader();
        journals = new ArrayList<>();
        loadJournals();
    }

    /**
     * OurGroupActivity calls this when the tab is selected: the first page loads then.
     */
    @Override
    public void onCurrPage(String groupId) {
        // The groupId parameter is not used; the id always comes from the fragment arguments.
        initData(false);
    }

    @Override
    public void onDeleteJournalAll() {
        // Called from the adapter after its last journal is deleted; adds the empty header and
        // turns off load-more.
        showEmptyView();
    }
}
