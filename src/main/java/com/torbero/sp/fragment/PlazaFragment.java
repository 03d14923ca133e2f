/*
 * Shows a pull-to-refresh feed of journal items that can be filtered by category, paging through
 * the server with a last_id cursor. The view tree is built once and then reused. Initial load,
 * pull to refresh, category picks, load-more from the adapter and a TypeTag event all call either
 * loadAllPage or loadCategoryPage. Those loaders sign the request URL and pass the JSON reply to
 * applyResult. applyResult shares the lastId, haveNext and contents fields with the loaders, and a
 * successful first-page callback replaces contents before applyResult appends to it. When offline
 * with nothing shown, the cached first page of the unfiltered feed is read from disk instead.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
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
import unnamed.DividerSpacingDecoration;
import unnamed.ContentTypePopup;
import de.greenrobot.event.EventBus;
import unnamed.EmptyApiCallback;
import unnamed.EntityParser;
import unnamed.JournalFeedAdapter;
import unnamed.LoadMoreAdapter2;
import unnamed.UrlUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.TypeTag;
import unnamed.ViewTag;

public class PlazaFragment extends BaseFragment implements LoadMoreAdapter2.LoadMoreListener {

    public static final String ACTION_RESET_PLAYER = "com.reset.player.action";

    /**
     * Paging cursor sent as last_id. "0" asks for the first page, and applyResult replaces it with
     * the server's last_id after each response.
     */
    private String lastId = "0";
    private LinearLayoutManager layoutManager;
    private JournalFeedAdapter adapter;
    /**
     * The server's have_next flag from the latest page, passed to the adapter together with the
     * items.
     */
    private boolean haveNext;
    private SwipeRefreshLayout refreshLayout;

    private Activity activity;

    private RecyclerView recyclerView;

    private View typeView;
    private TextView typeText;
    private ImageView arrowImage;

    private View timeoutView, rootView;

    private List<String> categoryNames;
    private ContentTypePopup categoryPopup;
    /**
     * Items shown so far across all pages of the current filter. A successful first page swaps in
     * a new list rather than clearing this one.
     */
    private List<ContentOrJournal> contents = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is cached in a field, so views, listeners and the first request are
        // set up only on the first call. Later calls return the same tree with its items intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);
            initViews();
            bindListeners();
            loadInitialData();

        } else {
            // A View can have only one parent, so the kept root is detached from its previous
            // container before it is returned for re-attachment.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts the active filter from cursor "0". The "全部" value means no
                // category filter.
                if (currentType.equals("全部")) {
                    loadAllPage("0");
                } else {
                    loadCategoryPage(currentType, "0");
                }
            }
        });

        typeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCategoryPopup();
            }
        });

        timeoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry hides the timeout panel and reloads the unfiltered first page, whatever
                // filter was active.
                timeoutView.setVisibility(View.GONE);
                showDialog(activity);
                loadAllPage("0");
            }
        });

    }

    private void loadInitialData() {
        showDialog(activity);
        loadAllPage(lastId);
    }

    /**
     * Active filter. "全部" selects the PLAZA_LIST endpoint, and any other value is sent as
     * top_category. It changes only after a first-page request succeeds.
     */
    private String currentType = "全部";

    private void loadCategoryPage(final String type, final String lastId) {

        // Stops whatever the adapter is playing before the list content changes.
        if (adapter != null && adapter.getPlayingStatus())
            adapter.removeLastView();
        // 如果发现没有网络 去加载缓存
        if (!NetworkUtils.dataConnected(activity) && contents.isEmpty()) {
            // The cache is used only when offline and nothing is shown; with items already on
            // screen the request is attempted anyway. The file is written only by the unfiltered
            // loader, so a category view shows the unfiltered items when offline. The no-network
            // toast appears whether or not the cache loaded.
            String data = StorageUtils.getDataFromDisk("plaza_cache.json");

            if (!TextUtils.isEmpty(data)) {
                try {
                    applyResult(new JSONObject(data));
                    dissMissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils.showShortToast(activity, R.string.no_network);

        } else {

            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.PLAZA_CATEGORY_LIST);

            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
            }

            sb.append("&last_id=").append(lastId);

            // last_id and top_category are appended before the sign is computed, so the sign
            // covers them.
            sb.append("&top_category=").append(UrlUtils.encodeParams(type));

            try {
                // The sign is derived from the complete URL built so far, so it has to be the last
                // parameter appended. Anything added after it would not be covered.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=" + sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        // Only a first-page response commits the new filter: it records the type,
                        // starts a fresh contents list and updates the label. A failed category
                        // switch therefore leaves the old items and label in place.
                        if (lastId.equals("0")) {
                            // This sets lastId to "0" only briefly; applyResult, called right
                            // after, overwrites it with the server cursor.
                            PlazaFragment.this.lastId = lastId;
                            currentType = type;
                            contents = new ArrayList<>();
                            typeText.setText(currentType);
                        }
                        applyResult(result);
                    } else {
                        ToastUtils.showShortToast(activity, msg);
                    }
                    dissMissDialog();
                }

                @Override
                public void onFinished() {
                    // Clears both spinners and the adapter's loading flag whether the request
                    // succeeded or failed, so another load-more can fire.
                    dissMissDialog();
                    refreshLayout.setRefreshing(false);
                    adapter.setLoading(false);
                }

                @Override
                public void onFailed(Object object) {
                    // The timeout panel shows only when nothing is on screen; a failed load-more
                    // keeps the existing list.
                    timeoutView.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void loadAllPage(final String lastId) {

        if (adapter != null && adapter.getPlayingStatus()) {
            adapter.removeLastView();
        }

        // 如果发现没有网络 去加载缓存
        if (!NetworkUtils.dataConnected(activity) && contents.isEmpty()) {

            String data = StorageUtils.getDataFromDisk("plaza_cache.json");

            if (!TextUtils.isEmpty(data)) {
                try {
                    applyResult(new JSONObject(data));
                    dissMissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ToastUtils.showShortToast(activity, R.string.no_network);

        } else {

            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.PLAZA_LIST);

            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
            }

            // Sensor parameters are appended before the sign, so the signed string includes them.
            sb.append(UrlUtils.getSensorData(activity));

            sb.append("&last_id=").append(lastId);

            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=" + sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {

                        // A first page of the unfiltered feed is the only response written to
                        // plaza_cache.json, which is the file the offline branches read.
                        if (lastId.equals("0")) {
                            currentType = "全部";
                            StorageUtils.cacheResult("plaza_cache.json", result.toString());
                            PlazaFragment.this.lastId = lastId;
                            contents = new ArrayList<>();
                            typeText.setText(currentType);
                        }
                        applyResult(result);

                    } else {
                        ToastUtils.showShortToast(activity, msg);
                    }

                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    refreshLayout.setRefreshing(false);
                    adapter.setLoading(false);
                    // Here the timeout panel is decided after every finished request, so an empty
                    // successful response also shows it.
                    timeoutView.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);
                }

            });
        }
    }

    /**
     * 解析返回结果
     *
     * @param result
     */
    private void applyResult(JSONObject result) {
        // Missing keys fall back to false and an empty string, so a response without last_id
        // leaves an empty cursor for the next load-more.
        haveNext = result.optBoolean("have_next");
        lastId = result.optString("last_id");
        JSONArray categorysJson = result.optJSONArray("categorys");

        // Category names are read only once. The first response that carries categorys builds the
        // list, with "全部" at index 0, and builds the popup; later responses never rebuild it.
        // Example: categorys [A, B] gives names [全部, A, B], so a popup click at position 2 picks
        // B.
        if (categorysJson != null && categoryNames == null) {
            categoryNames = new ArrayList<String>();
            categoryNames.add("全部");
            for (int i = 0; i < categorysJson.length(); i++) {
                categoryNames.add(categorysJson.optJSONObject(i).optString("name"));
            }

            categoryPopup = new ContentTypePopup(activity, categoryClickListener, categoryNames, new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    hideCategoryPopup();
                }
            });

            // The category selector stays hidden until the names are known.
            typeView.setVisibility(View.VISIBLE);
        }

        // Appends to contents; first-page callers replace contents beforehand. The adapter is
        // handed the list even when it is empty, so a new category's empty first page clears the
        // old items.
        JSONArray list = result.optJSONArray("list");
        if (list != null) {
            List<ContentOrJournal> parsedContents = EntityParser.parseContents(list);
            contents.addAll(parsedContents);
            adapter.setDatas(contents, haveNext);
        }

    }

    /* 分类点击事件 */
    AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes first so the arrow resets even when no load follows.
            hideCategoryPopup();

            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            } else {
                String type = categoryNames.get(position);
                // Picking the active filter again does nothing. Otherwise the list scrolls to the
                // top and the first page of the chosen filter is requested, with currentType
                // switching only once that request succeeds.
                if (!currentType.equals(type)) {
                    showDialog(activity);
                    toTop();
                    if (type.equals("全部")) {
                        loadAllPage("0");
                    } else {
                        loadCategoryPage(type, "0");
                    }
                    // Records an analytics event counting this category selection.
                    StatService.onEvent(activity,"count_of_category","分类－"+type,1);
                }
            }
        }
    };

    private void initViews() {

        layoutManager = new LinearLayoutManager(activity);

        typeView = rootView.findViewById(R.id.lay_type_view);
        typeText = (TextView) rootView.findViewById(R.id.tv_type);

        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        timeoutView = rootView.findViewById(R.id.lay_timeout);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));

        // The adapter receives the layout manager. The header added next shifts every item down
        // one row, which the scroll listener accounts for.
        adapter = new JournalFeedAdapter(activity, true, layoutManager);
        addTopDivider();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        adapter.setShowRecommend(true);
        // The adapter's own event bus registration is undone in onDestroy.
        adapter.registerEvenBus();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The visible range is sampled only when the scroll state changes. Example:
                // playing position 3 sits at row 4; if rows 5 to 9 are visible, 4 < 5 and playback
                // stops.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 加了header，下标需要+1；播放项滑出屏幕时停止播放
                if ((adapter.getPlaying_position() + 1 < firstVisiblePosition
                        || adapter.getPlaying_position() + 1 > lastVisiblePosition) && adapter.getPlayingStatus()) {
                    adapter.removeLastView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Registers the onEventMainThread handlers below. initViews runs once per cached root,
        // which matches the single unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;

    private void showCategoryPopup() {
        if (categoryPopup != null) {
            arrowImage.setImageResource(R.drawable.home_button_classify_shrink);
            // Drops down from the arrow, shifted left by a third of the screen width minus 14dp
            // and placed 4dp below it. For a 1080-pixel-wide screen where 14dp is 42 pixels, the x
            // offset is -360 + 42 = -318.
            categoryPopup.showAsDropDown(arrowImage, -ScreenUtils.getScreenWidth(activity) / 3 + ScreenUtils.dip2px(activity, 14.0F),
                    ScreenUtils.dip2px(activity, 4.0F));

        }

    }

    private void hideCategoryPopup() {
        if (categoryPopup != null) {
            // Resets the arrow icon. This method is also the popup's dismiss listener, so it can
            // run more than once for one close.
            arrowImage.setImageResource(R.drawable.home_button_classify_spread);
            categoryPopup.dismiss();
        }
    }

    private void addTopDivider() {
        // Empty view used as the header at adapter position 0.
        View topDivider = new View(activity);
        adapter.addHeaderView(topDivider);
        adapter.setIsHaveHeader(true);
    }

    public void onEventMainThread(ViewTag obj) {
        switch (obj.tag) {
            // Only tag 1313 is acted on; it redraws the current items without reloading.
            case 1313:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    public void onEventMainThread(TypeTag event) {
        // Type 1 discards the current items and cursor and reloads the unfiltered first page
        // without showing the dialog.
        if (event.type == 1) {
            lastId = "0";
            contents = new ArrayList<>();
            loadAllPage(lastId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests that were issued with this fragment as their tag.
        NetworkHelper.cancel(this);
        EventBus.getDefault().unregister(this);
        if (adapter != null)
            adapter.unregisterEvenBus();
    }

    @Override
    public void onLoadMore() {
        // Continues paging the active filter from the cursor left by the last applyResult.
        if (currentType.equals("全部")) {
            loadAllPage(lastId);
        } else {
            loadCategoryPage(currentType, lastId);
        }
    }

    @Override
    public void onResume() {
        // Only redraws the existing items; no request is made on resume.
        refreshContent();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adapter != null && adapter.getPlayingStatus()) {
            adapter.removeLastView();
        }
        hideCategoryPopup();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the user's view stops playback, and becoming visible redraws the items.
        if (!isVisibleToUser) {
            stopPlaying();
        } else {
            refreshContent();
        }
    }

    private void refreshContent() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void stopPlaying() {
        try {
            // Any exception while stopping is printed and swallowed, so a visibility change never
            // propagates it.
            if (adapter != null && adapter.getPlayingStatus()) {
                adapter.removeLastView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void toTop() {
        // Posting defers the scroll to a later pass of the current thread's message queue, after
        // the ongoing handling finishes.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

}
