/*
 * Screen for a user without a group: a list of recommended groups under a header that offers
 * search and group creation. onCreate registers on EventBus, builds the list, then requests
 * recommendations through a signed URL; a successful response is parsed field by field into
 * GroupTopic objects and given to the adapter. The screen closes when group creation returns
 * RESULT_OK or when a ViewTag event with the matching tag arrives, and onDestroy cancels requests
 * and unregisters.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Daily;
import com.torbero.sp.entity.GroupTopic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import de.greenrobot.event.EventBus;
import unnamed.GroupTopicAdapter2;
import unnamed.LoginDialogHelper;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

public class WithoutGroupActivity extends BaseActivity {

    private Activity activityContext;

    private ListView recommendListView;

    private GroupTopicAdapter2 topicAdapter;

    private ArrayList<GroupTopic> topics;
    private static final int requestCodeCreateGroup = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_without_group);
        // Registered before loading starts and unregistered in onDestroy, so a finish event can
        // arrive at any point while the screen is open.
        EventBus.getDefault().register(this);
        initViews();
        loadTopics();
    }

    private void initViews() {
        recommendListView = (ListView) findViewById(R.id.lv_recommend_group);
        //创建或查找社团头部
        View searchView = View.inflate(activityContext, R.layout.view_without_group_header, null);
        recommendListView.addHeaderView(searchView);//listview顶部加View，search/create
        //创建或查找社团尾部
        recommendListView.addFooterView(new TextView(activityContext));//listview底部加View

        topicAdapter = new GroupTopicAdapter2(activityContext);
        // Header and footer are added before setAdapter, which older Android releases require for
        // ListView headers.
        recommendListView.setAdapter(topicAdapter);

        View mView = searchView.findViewById(R.id.tv_search);
        mView.requestFocus();

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activityContext, SearchActivity.class));
            }
        });

        searchView.findViewById(R.id.btn_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating a group needs a signed-in user; otherwise only the login dialog
                // appears.
                if (SuperPowerApplication.currentUser == null) {
                    LoginDialogHelper.showValidateLoginDialog(activityContext);
                } else {
                    startActivityForResult(new Intent(activityContext, CreateGroupActiviry.class), requestCodeCreateGroup);

                }

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadTopics() {
        if (!NetworkUtils.dataConnected(activityContext)) {
            ToastUtils.showShortToast(activityContext, R.string.no_network);
            return;
        }
        showDialog(activityContext);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.RECOMMEND_GROUPS);
        // The user id is added, URL-encoded, only when someone is signed in.
        if (null != SuperPowerApplication.currentUser)
            builder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));

        // Sensor data goes in before signing, so the signature covers it.
        builder.append(UrlUtils.getSensorData(activityContext));
        String sign;
        try {
            // The signature is computed over the whole URL built so far and appended last; if
            // encoding fails, the request is sent without a sign parameter.
            sign = UrlUtils.processEncodeUrl(builder.toString());
            builder.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(activityContext, builder.toString(), new EmptyApiCallback() {

            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {

                // Only flag 1 is parsed; any other flag leaves the list as it was.
                if (1 == flag) {
                    parseTopics(result);
                }
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    /**
     * 解析响应数据
     */
    private void parseTopics(JSONObject resultJson) {
        // A missing "list" leaves the adapter untouched, while an empty one replaces its data with
        // an empty list.
        final JSONArray list = resultJson.optJSONArray("list");
        if (null != list) {
            final int length = list.length();
            topics = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                topics.add(parseTopic(list.optJSONObject(i)));
            }
            topicAdapter.setDatas(topics);
        }
    }

    /**
     * The opt getters turn absent fields into empty strings and false, and the daily list stays
     * unset when "daily" is missing.
     */
    private GroupTopic parseTopic(JSONObject resultJson) {

        GroupTopic groupTopic = new GroupTopic();

        groupTopic.setName(resultJson.optString("name"));

        groupTopic.setId(resultJson.optString("id"));

        groupTopic.setLogo(resultJson.optString("logo"));

        groupTopic.setSuperscript(resultJson.optString("superscript"));

        groupTopic.setIs_like(resultJson.optBoolean("is_like"));

        JSONArray json_arr_daily = resultJson.optJSONArray("daily");
        if (json_arr_daily != null) {

            List<Daily> list_daily = new ArrayList<Daily>();

            for (int i = 0; i < json_arr_daily.length(); i++) {
                JSONObject json_daily = json_arr_daily.optJSONObject(i);
                Daily daily = new Daily();
                // Each daily entry keeps only id, content and the is_pic flag.
                daily.setId(json_daily.optString("id"));
                daily.setContent(json_daily.optString("content"));
                daily.setIs_pic(json_daily.optBoolean("is_pic"));
                list_daily.add(daily);
            }
            groupTopic.setList_daily(list_daily);
        }
        return groupTopic;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful creation closes this screen.
        if (requestCode == requestCodeCreateGroup && resultCode == RESULT_OK) {
            finish();
        }

    }

    /**
     * Called on the main thread by EventBus for every posted ViewTag; only the one tag value
     * closes the screen, and any other is ignored.
     */
    public void onEventMainThread(ViewTag vt) {
        switch (vt.tag) {
            case 55545545:
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled with the same context that was passed to
        // NetworkHelper.get.
        NetworkHelper.cancel(activityContext);
        EventBus.getDefault().unregister(this);
    }
}
