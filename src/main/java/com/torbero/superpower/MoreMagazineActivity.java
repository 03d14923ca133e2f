/*
 * Shows a paged grid of magazine covers for one group, identified by group_id and a flag saying
 * whether it is another user's group. Both values come from the intent on first creation and from
 * saved state after that. Pages are POSTed with AsyncHttpClient, using last_id as a cursor. A
 * refresh resets the cursor and the list, and the adapter's footer callback loads the next page.
 * For the user's own group, the first page is cached to disk and read back when offline, and a
 * blank cover is put first to stand for the create entry at position 0. An EventBus event with tag
 * 120 reloads everything.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.views.MySwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.RequestParams;
import unnamed.MagazineCoverAdapter;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.FileUtils;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class MoreMagazineActivity extends BaseActivity implements MagazineCoverAdapter.FooterVisibleListener {
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_IS_OTHER_GROUP = "is_other_group";
    /**
     * Paging cursor: "0" asks for the first page and is replaced by the server's last_id after
     * each successful load.
     */
    private String lastId = "0";
    /**
     * Set again on every load: 11 for another group and 10 for the own group. Together with the
     * blank create cover, each first page then holds 11 cells either way.
     */
    private String pageLimit = "10";
    private int fallbackId = 1515;
    private boolean hasNextPage;
    private List<MagazineCover> magazines;
    private View footerView;
    private MagazineCoverAdapter magazineAdapter;
    private GridView magazineGrid;
    private Activity activity;
    private String groupId = "";
    private boolean isOtherGroup;
    private MySwipeRefreshLayout refreshLayout;
    /**
     * Cleared when a footer load starts and set back when any request succeeds or fails. If the
     * footer shows while offline or on the last page, it stays false until a later request
     * finishes, and footer sightings do nothing until then.
     */
    private boolean footerLoadEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // On recreation the extras are read from the saved bundle that onSaveInstanceState filled,
        // not from the intent.
        if (savedInstanceState == null) {
            groupId = getIntent().getStringExtra(KEY_GROUP_ID);
            isOtherGroup = getIntent().getBooleanExtra(KEY_IS_OTHER_GROUP, false);
        } else {
            groupId = savedInstanceState.getString(KEY_GROUP_ID);
            isOtherGroup = savedInstanceState.getBoolean(KEY_IS_OTHER_GROUP, false);
        }
        setContentView(R.layout.activity_more_magazine);
        initViews();
        bindListeners();
        loadInitial();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_GROUP_ID, groupId);
        outState.putBoolean(KEY_IS_OTHER_GROUP, isOtherGroup);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("社团志");

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swf_rec_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        magazineGrid = (GridView) findViewById(R.id.gv_magazines);
        magazineAdapter = new MagazineCoverAdapter(activity, !isOtherGroup);
        magazineAdapter.setFooterVisibleListener(this);
        magazineGrid.setAdapter(magazineAdapter);
    }

    private void bindListeners() {
        // Registered here and unregistered in onDestroy; onEventMainThread is the handler for this
        // registration.
        EventBus.getDefault().register(activity);
        magazineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (NetworkUtils.dataConnected(activity)) {
                    Intent intent = new Intent();
                    // Position 0 is the create entry only for the own group, matching the blank
                    // cover that appendMagazines puts first.
                    if (position == 0 && !isOtherGroup) {//创建杂志
                        intent.setClass(activity, CreateClubMagazineActivity.class);
                        intent.putExtra("magazine_create", true);
                        startActivity(intent);
                        StatService.onEvent(activity, "count_of_create_magazine", "eventLabel", 1); //记录创建社团志的次数
                    } else {
                        // A null list, or a position past the end of the list, does nothing.
                        if (magazines != null && position < magazines.size()) {
                            MagazineCover magazineCover = magazines.get(position);
                            if (magazineCover != null) {
                                intent.setClass(activity, MagazineBrowseActivity.class);
                                intent.putExtra("id", magazineCover.getId());
                                startActivity(intent);
                                StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);    //记录点击进入杂志的次数
                            }
                        }
                    }
                } else {
                    ToastUtils.makeText(activity, R.string.no_network,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline the spinner is stopped here, because no request callback will run
                // to stop it.
                if (NetworkUtils.dataConnected(activity)) {
                    loadMagazines(true);
                } else {
                    ToastUtils.makeText(activity, R.string.no_network,
                            Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadInitial() {
        // The list is created here so that appendMagazines can add cached covers even when
        // offline.
        if (magazines == null) {
            magazines = new ArrayList<>();
        }

        if (NetworkUtils.dataConnected(activity)) {
            loadMagazines(true);
        } else {
            // Only the own group has a cache. Restoring lastId and hasNextPage from it lets a
            // later footer load continue after the cached page. The no-network toast is shown
            // whether or not cached data loaded.
            if (!isOtherGroup) {
                String magazineCoverJson = FileUtils.getDataFromDisk("magazine_cover.json");
                if (!TextUtils.isEmpty(magazineCoverJson)) {
                    try {
                        JSONObject resultJson = new JSONObject(magazineCoverJson);
                        lastId = resultJson
                                .optString("last_id");
                        hasNextPage = resultJson
                                .optBoolean("have_next");
                        appendMagazines(resultJson
                                .getJSONArray("list"), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            ToastUtils.makeText(activity, R.string.no_network,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the list with a new object; the adapter keeps the old one until appendMagazines
     * calls setData.
     */
    private void resetPaging() {
        magazines = new ArrayList<>();
        lastId = "0";
    }

    /**
     * A refresh resets paging and relies on the swipe spinner; a next-page load shows the dialog
     * instead.
     */
    private void loadMagazines(boolean isRefresh) {
        if (isRefresh) {
            resetPaging();
        } else {
            showDialog(activity);
        }
        final boolean isr = isRefresh;
        AsyncHttpClient http_client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        pageLimit = isOtherGroup ? "11" : "10";
        // Stays "0" when logged out, so Luid is sent unless a logged-in user's uId is empty.
        String Luid = "0";
        params.put("id", UrlUtils.encodeParams(groupId));
        if (SuperPowerApplication.currentUser != null) {
            Luid = SuperPowerApplication.currentUser.getuId();
        }
        if (!TextUtils.isEmpty(Luid)) {
            params.put("Luid", UrlUtils.encodeParams(Luid));
        }
        params.put("last_id", UrlUtils.encodeParams(lastId));
        params.put("limit", UrlUtils.encodeParams(pageLimit));


        try {
            // The sign is computed over the base URL, "&", and the params' string form before sign
            // is added, then added as one more param.
            String sign = UrlUtils.processEncodeUrl(ApiUrls.GROUP_MAGAZINES_URL + "&" + params);
            params.put("sign", sign);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        http_client.post(ApiUrls.GROUP_MAGAZINES_URL, params,
                new TextResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        MoreMagazineActivity.this.refreshLayout.setRefreshing(false);
                        footerLoadEnabled = true;
                        dissMissDialog();
                        // An empty result, a flag other than 1 or a JSON error leaves the list
                        // unchanged; the indicators above are already stopped.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int flag = resultJson.optInt("flag");

                                if (flag == 1) {
                                    // lastId is still the request's cursor here, so "0" means this
                                    // was the first page and only that page is cached.
                                    if (lastId.equals("0") && !isOtherGroup) {
                                        FileUtils.cacheResult("magazine_cover.json", result);
                                    }
                                    lastId = resultJson.optString("last_id");
                                    hasNextPage = resultJson.optBoolean("have_next");

                                    appendMagazines(resultJson
                                            .getJSONArray("list"), isr);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        MoreMagazineActivity.this.refreshLayout.setRefreshing(false);
                        footerLoadEnabled = true;

                        dissMissDialog();

                    }

                });
    }

    /**
     * Turns each JSON entry into a MagazineCover, adds them to the running list and hands the
     * whole list to the adapter. On a refresh for the own group, a blank cover goes first. A null
     * entry ends the loop, and the entries after it are dropped.
     */
    protected void appendMagazines(JSONArray list, boolean isRefresh) throws JSONException {
        List<MagazineCover> curr_magazine_convers = new ArrayList<MagazineCover>();

        if (!isOtherGroup) {
            if (isRefresh) {
                MagazineCover fakeMagazineCover = new MagazineCover();
                curr_magazine_convers.add(fakeMagazineCover);
            }
        }

        for (int i = 0; i < list.length(); i++) {
            JSONObject item = (JSONObject) list.opt(i);
            if (null == item) {
                break;
            }
            MagazineCover magazineCover = new MagazineCover();
            magazineCover.setId(item.optString("id"));
            magazineCover.setTitle(item.optString("title"));
            magazineCover.setCreate_time(item.optString("create_time"));
            magazineCover.setGroup_id(item.optString("group_id"));
            magazineCover.setCover(item.optString("small_cover"));
            // The server's like_num is stored as the cover's collect count.
            magazineCover.setCollect_num(item.optString("like_num"));

            curr_magazine_convers.add(magazineCover);
        }

        magazines.addAll(curr_magazine_convers);

        // The full accumulated list is passed each time, together with the hasNextPage value read
        // from the latest response.
        magazineAdapter.setData(magazines, hasNextPage);
    }

    public void onEventMainThread(ViewTag event) {
        // Only events with tag 120 reload. The resetPaging call here does the same as the reset
        // inside loadMagazines(true).
        if (120 == event.tag) {
            resetPaging();
            loadMagazines(true);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(activity);
        super.onDestroy();
    }

    @Override
    public void onFooterVisible() {
        // This flag makes repeated footer callbacks start at most one load until a request
        // finishes and sets it back.
        if (footerLoadEnabled) {
            footerLoadEnabled = false;
            if (NetworkUtils.dataConnected(activity)) {
                if (hasNextPage) {
                    loadMagazines(false);
                } else {
                    ToastUtils.makeText(activity, R.string.is_the_last_page,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtils.makeText(activity, R.string.no_network,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
