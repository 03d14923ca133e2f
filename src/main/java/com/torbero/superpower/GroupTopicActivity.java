/*
 * Shows one group topic as a full-screen list whose header holds a cover image, a cover overlay
 * and an intro, all filled from a single POST to the group-topic endpoint. onCreate reads the
 * topic id, builds the views, shows a loading dialog and starts the request. A JSON reply with
 * flag "1" fills the header, title and list through process_http_data. Any other outcome dismisses
 * the dialog with a no-network toast. Scrolling hides the top bar once the list has moved past
 * most of the cover height, and the hasLoaded flag tells the request's onFinish whether a reply
 * was already handled.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Daily;
import com.torbero.sp.entity.GroupTopic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.GroupTopicAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class GroupTopicActivity extends BaseNormalActivity {
    private ListView listView;
    private ImageView backButton;
    private TextView titleView;
    private ImageView topImage;
    private ImageView topCover;
    private TextView introView;
    private GroupTopicAdapter adapter;
    private List<GroupTopic> topics;
    private LoadingDialog loadingDialog;
    private RelativeLayout topBar;
    /**
     * Default id, but onCreate overwrites it with the Intent extra, which may be null; loadData
     * then sends "1" instead.
     */
    private String id = "1";
    private View headerView;
    /**
     * Set by process_http_data on any parsed reply, including one with a failing flag, so onFinish
     * shows its own toast only when no JSON reply was handled.
     */
    private boolean hasLoaded = false;
    private int page = 0;
    /**
     * Height of the cover image in pixels, set in initViews from the screen width and used as the
     * base of the scroll threshold.
     */
    private int coverHeight = 1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        id = savedInstanceState.getString("id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_group_topic);
        if (savedInstanceState == null) {
            id = getIntent().getStringExtra("id");
        } else {
            id = savedInstanceState.getString("id");
        }

        initViews();
        setListeners();
        loadData();
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.top_bar);

        headerView = LayoutInflater.from(this).inflate(R.layout.header_topic, null);

        backButton = (ImageView) findViewById(R.id.bt_back);
        titleView = (TextView) findViewById(R.id.top_title);
        topImage = (ImageView) headerView.findViewById(R.id.top_image);
        topCover = (ImageView) headerView.findViewById(R.id.top_cover);
        introView = (TextView) headerView.findViewById(R.id.top_intro);
        listView = (ListView) findViewById(R.id.list_topic);

        RelativeLayout.LayoutParams top_layout = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        top_layout.width = ScreenUtils.getScreenWidth(this);
        // The cover keeps a 9:5 width-to-height ratio using integer division; a 1080 px wide
        // screen gives 1080 * 5 / 9 = 600 px.
        top_layout.height = top_layout.width * 5 / 9;
        coverHeight = top_layout.height;

        RelativeLayout.LayoutParams top_layout_cover = (RelativeLayout.LayoutParams) topCover.getLayoutParams();
        top_layout_cover.width = top_layout.width;
        top_layout_cover.height = top_layout.height;

        topImage.setLayoutParams(top_layout);
        topCover.setLayoutParams(top_layout_cover);

        // The header is added before setAdapter, so it takes list position 0 and topic rows follow
        // it.
        listView.addHeaderView(headerView);
        adapter = new GroupTopicAdapter(this);
        listView.setAdapter(adapter);


        loadingDialog = new LoadingDialog(this);
        // The dialog is shown here, before loadData runs, and each outcome of loadData dismisses
        // it.
        loadingDialog.show();
    }

    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            @SuppressLint("NewApi")
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View c = listView.getChildAt(0); //this is the first visible row
                int temp_scroll = 0;
                if (c == null) {
                    temp_scroll = 0;
                } else {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int top = c.getTop();
                    // The scroll offset is estimated as the first child's hidden top part plus its
                    // height times its position, which treats all rows as equal in height. With
                    // position 0 and a top of -50 this gives 50.
                    temp_scroll = -top + c.getHeight() * firstVisiblePosition;
                }


                // The threshold is 80 px short of the cover height. With a 600 px cover the top
                // bar disappears once the estimate exceeds 520 and comes back at 520 or less.
                if (temp_scroll > coverHeight - 80) {
                    topBar.setVisibility(View.GONE);
                } else {
                    topBar.setVisibility(View.VISIBLE);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void loadData() {
        if (topics == null) {
            topics = new ArrayList<>();
        }

        // Sensor data from UrlUtils is appended to the endpoint URL, and this full URL is also
        // part of the signed string.
        String url = ApiUrls.GROUP_TOPIC_URL + UrlUtils.getSensorData(GroupTopicActivity.this);
        if (NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            AsyncHttpClient http_client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            // Luid is sent only when a user is logged in.
            if (SuperPowerApplication.currentUser != null) {
                re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            re.put("id", UrlUtils.encodeParams(id == null ? "1" : id));

            try {
                // The signature is computed over the URL plus the parameters added so far, then
                // added itself as "sign". If encoding fails, the request is sent without it.
                re.put("sign", UrlUtils.processEncodeUrl(url + "&" + re));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            http_client.post(url, re, new TextResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    // Empty or unparsable responses are not processed here. The loading dialog is
                    // then dismissed in onFinish.
                    if (arg0 != null && !arg0.equals("")) {
                        try {
                            JSONObject json_obj = new JSONObject(arg0);
                            process_http_data(json_obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!hasLoaded) {
                        loadingDialog.dismiss();
                        ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication.getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {
            // With no data connection no request is made and the dialog is closed at once.
            loadingDialog.dismiss();
            ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication.getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }


    public void process_http_data(JSONObject json_obj) {
        // Marked before the flag check so that onFinish does not repeat the toast after a rejected
        // reply.
        hasLoaded = true;

        // optString yields an empty string for a missing flag, so only an explicit "1" continues;
        // anything else closes the screen.
        if (!json_obj.optString("flag").equals("1")) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication.getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
            finish();
            return;
        }

        introView.setText(json_obj.optString("intro"));
        titleView.setText(json_obj.optString("name"));

        Glide.with(GroupTopicActivity.this).load(json_obj.optString("cover")).into(topImage);

        JSONArray json_arr = json_obj.optJSONArray("list");
        for (int i = 0; i < json_arr.length(); i++) {
            JSONObject json_arr_obj = json_arr.optJSONObject(i);
            GroupTopic topic = new GroupTopic();

            topic.setName(json_arr_obj.optString("name"));

            topic.setId(json_arr_obj.optString("id"));

            topic.setLogo(json_arr_obj.optString("logo"));

            topic.setSuperscript(json_arr_obj.optString("superscript"));

            topic.setIs_like(json_arr_obj.optBoolean("is_like"));

            JSONArray json_arr_daily = json_arr_obj.optJSONArray("daily");

            List<Daily> list_daily = new ArrayList<>();
            // The null check in the loop condition lets a topic without a "daily" array get an
            // empty list.
            for (int j = 0; json_arr_daily != null && j < json_arr_daily.length(); j++) {
                JSONObject json_daily = json_arr_daily.optJSONObject(j);
                Daily daily = new Daily();

                daily.setId(json_daily.optString("id"));
                daily.setContent(json_daily.optString("content"));
                daily.setIs_pic(json_daily.optBoolean("is_pic"));

                list_daily.add(daily);
            }
            topic.setList_daily(list_daily);

            // Topics are appended to the list created once in loadData.
            topics.add(topic);
        }

        loadingDialog.dismiss();
        // The adapter receives the list only after every topic has been parsed.
        adapter.setData(topics);
    }
}
