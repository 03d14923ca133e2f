/*
 * Shows a ranking screen: a list of group rankings with a grid of user rankings in its footer,
 * both filled from a single signed POST. The first load runs from initPreData only while groups is
 * null. Pull to refresh creates a fresh pair of lists before calling the same loader.
 * init_rank_data either posts to the server and saves the raw reply to a local file, or, when
 * offline, reads that file back. Both paths go through process_http_rank_data, which appends
 * parsed entries to groups and users and hands them to the adapters.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.HomePageGroup;
import com.torbero.sp.entity.HomePageUser;
import com.torbero.sp.views.MySwipeRefreshLayout;
import com.torbero.sp.views.UnScrollableGridView;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.HomeUserAdapter;
import unnamed.UrlUtils;
import unnamed.NetworkUtils;
import unnamed.RankGridAdapter;
import com.loopj.android.http.RequestParams;
import unnamed.ScreenUtils;
import unnamed.StorageUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;

public class RankFragment extends BaseFragment {

    private ListView listView;
    /**
     * Filled by process_http_rank_data, which only appends, so each loader call is preceded by
     * creating new lists. Null means no load has started yet.
     */
    private ArrayList<HomePageGroup> groups;
    private ArrayList<HomePageUser> users;
    private UnScrollableGridView userGrid;
    private View footerView,rootView;
    private RankGridAdapter groupAdapter;
    private HomeUserAdapter userAdapter;
    private AsyncHttpClient httpClient;
    /**
     * Set by a pull to refresh; init_rank_data checks it to skip the blocking dialog while the
     * spinner already shows progress.
     */
    private boolean refreshing;
    private MySwipeRefreshLayout refreshLayout;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates once and reuses the root, detaching it from its old parent so it can be
        // attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_rank, container, false);
            footerView = inflater.inflate(R.layout.layout_home_footer, null);
            setupViews();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupViews() {
        initViews();
        setupRefresh();
    }

    @Override
    public void initPreData() {
        // groups is null only before the first load, so this starts one initial load and leaves
        // existing data alone on later calls.
        if (groups == null) {
            loadInitialRank();
        }
    }

    private void initViews() {
        refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swf_rank_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        listView = (ListView) rootView.findViewById(R.id.list_rank);
        View header = new View(activity);
        // A 5dp blank header spaces the first row from the top.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(activity,5));
        header.setLayoutParams(params);
        listView.addHeaderView(header);
        // The footer holds the user grid, so the grid scrolls below the group list. Header and
        // footer are added before setAdapter, as older ListView versions require.
        listView.addFooterView(footerView);

        userGrid = (UnScrollableGridView) footerView.findViewById(R.id.list_user);

        groupAdapter = new RankGridAdapter(activity);
        userAdapter = new HomeUserAdapter(activity);
        userGrid.setAdapter(userAdapter);
        listView.setAdapter(groupAdapter);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // An online refresh replaces both lists; an offline refresh stops the spinner and
                // keeps what is shown.
                if (NetworkUtils.dataConnected(activity)) {
                    groups = new ArrayList<>();
                    users = new ArrayList<>();
                    init_rank_data();
                } else {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.showShortToast(activity, R.string.no_network);
                }
            }
        });
    }

    private void loadInitialRank() {
        groups = new ArrayList<>();
        users = new ArrayList<>();
        init_rank_data();
    }

    public void init_rank_data() {
        if (!refreshing)
            showDialog(activity);
        // A new client is created for every load.
        httpClient = new AsyncHttpClient();
        if (NetworkUtils.dataConnected(activity)) {
            RequestParams re = new RequestParams();
            if (SuperPowerApplication.currentUser != null) {
                re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            try {
                // The sign is computed over HOME_RANK, "&" and the string form of the params
                // holding only Luid, before sign itself is put in.
                re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.HOME_RANK + "&" + re));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Sensor data is appended to the URL rather than to the params, so it lies outside the
            // signed string.
            httpClient.post(ApiUrls.HOME_RANK + UrlUtils.getSensorData(activity), re, new TextResponseHandler() {

                @Override
                public void onSuccess(String arg0) {
                    // An empty reply is neither cached nor parsed. A non-empty reply is written to
                    // homepage_rank.json before parsing, so the offline branch reads the last raw
                    // reply even if it fails to parse or has a flag other than "1".
                    if (arg0 != null && !arg0.equals("")) {
                        File file_local = null;
                        String dir_offline = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
                        if (dir_offline != null) {
                            file_local = new File(dir_offline + "homepage_rank.json");
                        }
                        if (file_local != null) {
                            StorageUtils.saveStringToLocal(arg0, file_local);
                        }

                        try {
                            JSONObject json_obj = new JSONObject(arg0);
                            process_http_rank_data(json_obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, clearing both progress indicators.
                    super.onFinish();
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    dissMissDialog();
                }

            });
        } else {
            // Offline: stops the spinner and shows the last saved reply, if any. The lists were
            // reset by the caller, so the cached entries are appended to empty lists.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            String dir_offline = StorageUtils.getDefaultLocalDir("/superpower/offlineData/");
            if (!TextUtils.isEmpty(dir_offline)) {
                File file_local = new File(dir_offline + "homepage_rank.json");
                String str_json = StorageUtils.getLocalString(file_local);
                if (!TextUtils.isEmpty(str_json)) {
                    try {
                        process_http_rank_data(new JSONObject(str_json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            ToastUtils.showShortToast(activity, R.string.no_network);
            dissMissDialog();
        }

    }
    public void process_http_rank_data(JSONObject json_obj) {
        JSONArray json_arr;
        // Only flag "1" is parsed. optString turns a missing flag into an empty string, so such
        // replies are ignored silently. Example: {"flag":"0"} leaves both lists and adapters
        // untouched.
        String is_success = json_obj.optString("flag");
        if (is_success.equals("1")) {
            json_arr = json_obj.optJSONArray("group");
            for (int i = 0; i < json_arr.length(); i++) {
                JSONObject json_arr_obj = json_arr.optJSONObject(i);
                HomePageGroup home_page_group = new HomePageGroup();
                home_page_group.setName(json_arr_obj.optString("name"));
                home_page_group.setDesc(json_arr_obj.optString("desc"));
                home_page_group.setType(json_arr_obj.optString("type"));
                try {
                    List<GroupInfo> group_list = new ArrayList<>();
                    // getJSONArray throws when list is missing; the catch leaves this group's list
                    // unset but still adds the group.
                    JSONArray listArray = json_arr_obj.getJSONArray("list");
                    for (int j = 0; j < listArray.length(); j++) {
                        JSONObject listObj = (JSONObject) listArray.get(j);
                        GroupInfo item_group = new GroupInfo();
                        item_group.setId(listObj.optString("id"));
                        item_group.setName(listObj.optString("name"));
                        item_group.setLogo(listObj.optString("logo"));
                        item_group.setIntro(listObj.optString("intro"));
                        item_group.setIs_like(listObj.optBoolean("is_like"));
                        item_group.setSupercript(listObj.optString("superscript"));
                        group_list.add(item_group);
                    }
                    home_page_group.setList_group(group_list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                groups.add(home_page_group);
            }

            json_arr = json_obj.optJSONArray("user");
            for (int i = 0; i < json_arr.length(); i++) {
                JSONObject json_arr_obj = json_arr.optJSONObject(i);
                HomePageUser home_page_user = new HomePageUser();
                home_page_user.setName(json_arr_obj.optString("name"));
                home_page_user.setDesc(json_arr_obj.optString("desc"));
                home_page_user.setType(json_arr_obj.optString("type"));
                home_page_user.setNum(json_arr_obj.optString("num"));
                try {
                    // A missing user object is caught the same way: the entry is added with no
                    // current user.
                    JSONObject user_obj = json_arr_obj.getJSONObject("user");
                    CurrentUser item_user = new CurrentUser();
                    item_user.setuId(user_obj.optString("id"));
                    item_user.setUsername(user_obj.optString("username"));
                    item_user.setHead_pic(user_obj.optString("head_pic"));
                    item_user.setSupercript(user_obj.optString("superscript"));

                    home_page_user.setCurrent_user(item_user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                users.add(home_page_user);
            }

            // Both adapters are updated together, and only when both exist.
            if (groupAdapter != null && userAdapter != null) {
                groupAdapter.setData(groups);
                userAdapter.setData(users);
            }
        }
    }

}
