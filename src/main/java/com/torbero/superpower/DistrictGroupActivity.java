/*
 * Shows a paged, pull-to-refresh list of groups for the area named by the "area" intent extra.
 * Each request URL carries the optional user id, sensor data, the encoded area and the lastId
 * cursor, followed by a signature over all of those. Successful pages are appended to groups, and
 * the adapter always receives the whole accumulated list plus the have_next flag. A refresh resets
 * the cursor and the list, while the adapter's load-more callback requests the next page from the
 * current cursor.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.DistrictGroupAdapter;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;

public class DistrictGroupActivity extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener {
   private Activity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DistrictGroupAdapter groupAdapter;
    private TextView titleView;
    private List<GroupInfo> groups;
    /**
     * "0" asks for the first page. After each accepted page it is replaced by the server's
     * last_id.
     */
    private String lastId = "0";
    private boolean hasNext = false;
    private boolean loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_district_detail);
        initViews();
        startLoading();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("area") + "地区");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groups = new ArrayList<GroupInfo>();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        groupAdapter = new DistrictGroupAdapter(activity);
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting a fresh list makes the next handleResult fill an empty list instead of
                // appending to the stale items.
                lastId = "0";
                groups = new ArrayList<GroupInfo>();
                startLoading();
            }
        });
    }

    private void startLoading() {
        loading = true;
        requestGroups();
    }

    private void requestGroups() {
        // No request is made here, so no onFinished callback will arrive. Both spinners are
        // stopped directly.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            refreshLayout.setRefreshing(false);
            groupAdapter.setLoading(false);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.DISTRICT_GROUP_LIST);
            // The user id parameter is added only while someone is logged in.
            if (SuperPowerApplication.currentUser!=null) {
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&area=").append(UrlUtils.encodeParams(getIntent().getStringExtra("area")));
            sb.append("&last_id=").append(lastId);
            // The signature covers everything appended so far, so it must be computed last. If
            // encoding fails, the request is still sent, just without a sign parameter.
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 reaches handleResult, which also requires the JSON body's own
                    // "flag" field to be "1".
                    if(1 == flag) handleResult(result);
                }

                @Override
                public void onFinished() {
                    // onFinished clears both the pull-to-refresh and load-more indicators.
                    refreshLayout.setRefreshing(false);
                    groupAdapter.setLoading(false);
                }
            });
        }
    }

    private void handleResult(JSONObject result) {
        if("1".equals(result.optString("flag"))){
            hasNext = result.optBoolean("have_next");
            // Example: the first page brings 20 groups and last_id "57". A load-more call then
            // sends last_id=57, the next 20 are appended, and the adapter gets all 40.
            groups.addAll(EntityParser.parseGroupList(result));
            groupAdapter.setDatas(groups,hasNext);
            lastId = result.optString("last_id");
            if (loading){
                loading = false;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // lastId is not reset here, so the request continues from the last page's cursor.
        requestGroups();
    }
}
