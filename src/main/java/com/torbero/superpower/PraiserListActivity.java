/*
 * Shows a paged list of the users who reacted to an item given by its id and module extras, with
 * each row's reaction icon and text. onCreate finishes at once if either extra is empty; otherwise
 * it builds the views and calls loadPraisers. Later pages come from the adapter's onLoadMore
 * callback, which calls loadPraisers again. Paging state lives in lastId and haveNext, which
 * handleResult updates from each response, while praisers collects every page for the adapter.
 * Tapping a row opens PersonalActivity with that user.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.EntityParser;
import unnamed.ImageLoader2;
import unnamed.LoadMoreAdapter2;
import unnamed.NetworkHelper;
import unnamed.UrlUtils;
import unnamed.ViewHolder;

/**
 * 表白者列表
 */
public class PraiserListActivity extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener {

    /**
     * Intent extra keys; callers must supply non-empty id and module values, or the screen closes
     * at once.
     */
    public static final String ID_EXTRA = "id";
    public static final String MODULE_EXTRA = "module";
    public static final String PRAISE_NUM_EXTRA = "praise_num";

    private RecyclerView recyclerView;
    private TextView titleView;

    private PraiserAdapter adapter;

    private String userId;
    private String module;

    private boolean haveNext;
    /**
     * "0" marks the first page: only then is the blocking dialog shown and the title set.
     */
    private String lastId = "0";
    private int praiseNum = 0;
    private List<CurrentUser> praisers = new ArrayList<CurrentUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praiser_list);

        userId = getIntent().getStringExtra(ID_EXTRA);
        module = getIntent().getStringExtra(MODULE_EXTRA);
        praiseNum = getIntent().getIntExtra(PRAISE_NUM_EXTRA, 0);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(module)) {
            finish();
            return;
        }

        initViews();
        setupBackButton();
        loadPraisers();

    }

    private void loadPraisers() {

        // Later pages show no dialog and rely on the adapter's loading state instead.
        if (lastId.equals("0"))
            showDialog(context);


        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.PRAISER_LIST);
        sb.append("&id=").append(userId);
        sb.append("&module=").append(module);
        // Requests 15 rows at a time, using the server's last_id as the cursor for the next page.
        sb.append("&limit=").append(15);
        sb.append("&last_id=").append(lastId);
        sb.append(UrlUtils.getSensorData(this));

        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            // The signature covers every parameter added so far, including the sensor data, and is
            // appended as is.
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (1 == flag) {
                    // The title uses the count passed in the intent, not the number of rows
                    // loaded.
                    if (lastId.equals("0")) titleView.setText(praiseNum + "个表白");
                    handleResult(result);
                }
            }

            @Override
            public void onFinished() {
                // Runs whatever the flag, so the dialog always closes and the adapter can trigger
                // another load.
                dissMissDialog();
                adapter.setLoading(false);
            }
        });
    }

    private void handleResult(JSONObject result) {
        // The server's last_id becomes the cursor for the next request, which also stops the
        // dialog and title from repeating on later pages.
        lastId = result.optString("last_id");
        haveNext = result.optBoolean("have_next");

        List<CurrentUser> currentUsers = EntityParser.parseCurrentUsers(result.optJSONArray("list"));
        // The new page is appended and the whole list is passed with haveNext, so the adapter
        // decides whether to offer more.
        if (currentUsers != null) praisers.addAll(currentUsers);
        adapter.setDatas(praisers, haveNext);
    }

    private void setupBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PraiserAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        loadPraisers();
    }

    private void openUserProfile(PublicIconView iconView, CurrentUser data) {
        Intent intent = new Intent();
        intent.putExtra("user_flag", data);
        ActivityLauncher.launchOtherActivitysWithData(this, PersonalActivity.class, intent, iconView);
    }

    class PraiserAdapter extends LoadMoreAdapter2<CurrentUser> {

        public PraiserAdapter(Activity context) {
            super(context, R.layout.item_praiser_list);
        }

        @Override
        protected void convert(ViewHolder holder, final CurrentUser data, int position) {

            final PublicIconView iconView = holder.getPublicIconView(R.id.userIcon);
            ImageLoader2.showAsBitmapWithCenterCrop(context, data.getHead_pic(), iconView.getIconView());
            ImageLoader2.showAsBitmapNoPlaceHolder(context, data.getSupercript(), iconView.getSubscriptView());

            // Emoji values 1 to 4 select icons 02 to 05; any other value, including 0, keeps icon
            // 01.
            int emojiRscId = R.drawable.like_button_small_01;
            switch (data.getEmoji()) {
                case 1:
                    emojiRscId = R.drawable.like_button_small_02;
                    break;
                case 2:
                    emojiRscId = R.drawable.like_button_small_03;
                    break;
                case 3:
                    emojiRscId = R.drawable.like_button_small_04;
                    break;
                case 4:
                    emojiRscId = R.drawable.like_button_small_05;
                    break;
            }
            holder.getImageView(R.id.expression).setImageResource(emojiRscId);
            holder.getTextView(R.id.userName).setText(data.getUsername());
            holder.getTextView(R.id.content).setText(data.getEmoji_str());

            // Hides the divider under the last loaded row by comparing the position with the size
            // of praisers.
            if (position == praisers.size() - 1) {
                holder.getView(R.id.v_line).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
            }

            // The listener is set on every bind, so a recycled row opens the user it currently
            // shows; the icon view is passed along to the launcher with that user.
            holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(iconView, data);
                }
            });

        }
    }
}
