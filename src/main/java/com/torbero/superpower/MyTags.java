/*
 * Loads the signed-in user's tags from the server and lists them, or shows a placeholder layout
 * when the tag array is empty. loadTags builds a signed GET URL and opens a progress dialog. The
 * callback fills the adapter, and onFinished closes the dialog.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.torbero.sp.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.MyTagsAdapter;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class MyTags extends BaseActivity {
    private RecyclerView tagsView;
    MyTagsAdapter tagAdapter;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tag);
        tagsView = (RecyclerView) findViewById(R.id.recyclerView_tags);
        tagAdapter = new MyTagsAdapter(this);
        tagsView.setLayoutManager(new LinearLayoutManager(this));
        tagsView.setAdapter(tagAdapter);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_none_result);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTags.this.finish();
            }
        });
        loadTags();
    }

    private void loadTags() {
        // Without a connection, the screen closes right after the toast, so no request is made and
        // no dialog is opened.
        if (!NetworkUtils.dataConnected(this)) {
            ToastUtils.showShortToast(this, R.string.no_network);
            finish();
        } else {
            showDialog(this);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.USER_TAGS);
            if (SuperPowerApplication.currentUser != null) {
                // Luid and uid both carry the current user's id; with no signed-in user, neither
                // is added.
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
                sb.append("&uid=").append(SuperPowerApplication.currentUser.getuId());
            }
            sb.append(UrlUtils.getSensorData(this));
            try {
                // The signature is computed from the URL built so far, so the sign parameter has
                // to be appended last.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 is handled, and other flags leave the list and placeholder
                    // unchanged. Each tag is read as a string by its index.
                    if (1 == flag) {
                        List<String> list_tags = new ArrayList<>();
                        JSONArray jsonArray = result.optJSONArray("tags");
                        if (jsonArray != null && jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list_tags.add(jsonArray.optString(i));
                            }
                            tagAdapter.setDatas(list_tags, false);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onFinished() {
                    // Dismisses the dialog opened at the start of loadTags.
                    dissMissDialog();
                }
            });
        }
    }
}
