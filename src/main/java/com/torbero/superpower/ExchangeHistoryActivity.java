/*
 * Shows the signed-in user's exchange history as a list fetched from the server. onCreate sets up
 * the title bar and the RecyclerView with its adapter, then calls loadHistory once. loadHistory
 * builds a signed GET URL and shows a progress dialog, which onFinished dismisses. When the reply
 * has flag 1, showHistory maps the "list" array onto Item objects, reusing Item's generic fields,
 * and hands them to HistoryAdapter for binding.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Item;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;
import unnamed.ImageLoader;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.DividerSpacingDecoration;
import unnamed.ToastUtils;
import unnamed.ViewHolder;

public class ExchangeHistoryActivity extends BaseActivity {

    /**
     * Holds this Activity as the Context for helpers and for the inner adapter, which reads it
     * when binding rows.
     */
    private ExchangeHistoryActivity activity;
    private TextView titleView;
    RecyclerView recyclerView;
    private List<Item> items;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coslist);
        // Must be assigned before the init methods run, because they pass activity to the layout
        // manager, the decoration and the adapter; any earlier call would get null.
        activity = this;
        initTitleBar();
        initRecyclerView();
        loadHistory();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("交易记录");
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1, 6));
        adapter = new HistoryAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void loadHistory() {
        // Without a connection only a toast appears: no request is sent and the blank view keeps
        // its layout default.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            showDialog(activity);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.EXCHANGE_HISTORY_URL);
            // Luid is sent only when a user is signed in, so a signed-out request carries just the
            // sensor data.
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            sb.append(UrlUtils.getSensorData(activity));
            try {
                // the signature covers every parameter appended so far
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 fills the list; any other flag, or onFailed, leaves the screen
                    // unchanged.
                    if (1 == flag) {
                        showHistory(result);
                    }
                }

                @Override
                public void onFailed(Object object) {
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    private void showHistory(JSONObject result) {
        // A new list is built on each call, so the adapter's data is replaced rather than appended
        // to.
        items = new ArrayList<>();
        JSONArray jsonArray = result.optJSONArray("list");
        // Blank-view visibility depends on the raw array length, so a non-empty array hides it
        // even if every entry later fails to parse.
        if (jsonArray == null || jsonArray.length() == 0) {
            findViewById(R.id.blank).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.blank).setVisibility(View.GONE);
        }
        // The null check in the loop condition skips the loop when the reply has no "list" key.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Item item = new Item();
                // Item fields are reused: date goes into name, nameuser into intro and status into
                // label. optString yields an empty string for a missing key, so none of these are
                // null.
                item.setName(jsonObject.optString("date"));
                item.setPic(jsonObject.optString("icon"));
                item.setContent(jsonObject.optString("content"));
                item.setIntro(jsonObject.optString("nameuser"));
                item.setLabel(jsonObject.optString("status"));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.setDatas(items);
    }

    /**
     * An inner, non-static class, so convert can use the outer activity field as its image-loading
     * Context.
     */
    class HistoryAdapter extends BaseListAdapter<Item> {

        public HistoryAdapter(Activity context) {
            super(context, R.layout.item_exchange);
        }

        @Override
        protected void convert(ViewHolder holder, Item data, int position, int type) {
            holder.getTextView(R.id.title).setText(data.getName());
            holder.getTextView(R.id.content).setText(data.getContent());
            holder.getTextView(R.id.person).setText("兑换人:" + data.getIntro());
            ImageLoader.showWithCenterCropNoPlaceHolder(activity, data.getPic(), holder.getImageView(R.id.pic));
            // Status "0" gets the gray frame with white text; any other value gets a white
            // background with dark text. Both branches set both properties, so a recycled row
            // never keeps the previous style.
            if (data.getLabel().equals("0")) {
                holder.getTextView(R.id.status).setBackgroundResource(R.drawable.kuang_gray);
                holder.getTextView(R.id.status).setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.getTextView(R.id.status).setBackgroundColor(Color.parseColor("#ffffff"));
                holder.getTextView(R.id.status).setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
