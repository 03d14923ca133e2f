/*
 * Shows a paged list of recommended topics and opens the matching screen when a row is tapped.
 * onCreate builds the RecyclerView and adapter and then loads the first page. When the adapter
 * calls onLoadMore near the end of the list, the request is repeated with the saved lastId cursor.
 * Each response replaces lastId and hasNextPage, appends its items to the shared topics list and
 * hands the whole list back to the adapter. initViews must run before loadTopics because both the
 * request callbacks and the offline branch use the adapter.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.RecTopic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.DividerSpacingDecoration;
import unnamed.ApiUrls;
import unnamed.EntityParser;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.LoadMoreAdapter2;
import unnamed.NavigationHelper;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;

/**
 * 推荐专题列表
 */
public class SubjectListActity extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener {

    private RecyclerView listView;

    private RecTopicAdapter adapter;
    private List<RecTopic> topics;
    /**
     * Paging cursor sent as last_id. "0" marks the first request, and only that request shows the
     * loading dialog.
     */
    private String lastId = "0";
    private boolean hasNextPage;

    public SubjectListActity() {
        topics = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        initViews();
        loadTopics();
    }

    private void loadTopics() {

        // Offline, no request is made, and the loading flag is cleared so a later scroll can try
        // again.
        if (NetworkUtils.dataConnected(activity)) {
            if (lastId.equals("0")) {
                showDialog(activity);
            }

            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append(ApiUrls.SUBJECT_LIST_URL);
            requestUrl.append(UrlUtils.getSensorData(activity));
            // The cursor goes last, so each page asks for the items after the previous response's
            // last_id.
            requestUrl.append("&last_id=").append(lastId);

            NetworkHelper.get(this, requestUrl, new JsonApiCallback() {

                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    handleTopicResult(result);
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onFinished() {
                    // Dismissing the dialog and clearing the loading flag here lets the adapter
                    // fire the next load-more.
                    dissMissDialog();
                    adapter.setLoading(false);
                }
            });
        } else {
            adapter.setLoading(false);
        }
    }

    private void handleTopicResult(JSONObject json) {

        // A missing last_id leaves an empty cursor, which no longer equals "0", so later loads
        // skip the dialog.
        lastId = json.optString("last_id");
        hasNextPage = json.optBoolean("have_next");

        List<RecTopic> newTopics = EntityParser
                .parseRecTopics(json.optJSONArray("list"));

        // A null or empty page adds no items, but the adapter still receives the new have_next.
        if (newTopics != null && newTopics.size() > 0) {
            topics.addAll(newTopics);
        }

        // The full accumulated list is passed each time, not only the new page, together with the
        // latest have_next.
        adapter.setDatas(topics, hasNextPage);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("主题·精选");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (RecyclerView) findViewById(R.id.recyclerView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addItemDecoration(new DividerSpacingDecoration(activity, 1));

        adapter = new RecTopicAdapter(activity);
        // An empty plain View is registered as the adapter's header row.
        View temp = new View(activity);

        adapter.addHeaderView(temp);

        listView.setAdapter(adapter);

        // The adapter calls back into onLoadMore, which runs loadTopics with the current cursor.
        adapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        loadTopics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with NetworkHelper.get(this, ...) in loadTopics, which passes this same activity.
        NetworkHelper.cancel(this);
    }

    class RecTopicAdapter extends LoadMoreAdapter2<RecTopic> {

        private final int imageHeight;

        public RecTopicAdapter(Activity context) {
            super(context, R.layout.item_subject_list);

            // Image height is three sevenths of the screen width, using integer division: a 1080
            // px wide screen gives 1080 * 3 / 7 = 462.
            imageHeight = ScreenUtils.getScreenWidth(context) * 3 / 7;
        }

        @Override
        protected void convert(ViewHolder holder, final RecTopic data,
                                int position) {
            ImageView temp = holder.getImageView(R.id.iv_single);
            ViewGroup.LayoutParams params = temp.getLayoutParams();
            // Set on every bind so that each row's image gets the same fixed height whatever
            // picture is loaded into it.
            params.height = imageHeight;
            temp.setLayoutParams(params);

            ImageLoader2.show(context, data.getPic(), temp);

            holder.getTextView(R.id.tv_subject_title).setText(data.getTitle());
            holder.getTextView(R.id.tv_subject_intro).setText(data.getDesc());
            holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // NavigationHelper picks the destination from the topic. The string marks this
                    // list as the source.
                    NavigationHelper.goToSomeWhereByRecTopic(context, data, "fromSubjectList");
                }
            });
        }
    }

}
