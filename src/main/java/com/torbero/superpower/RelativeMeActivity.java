/*
 * Fetches activity items related to the current user from the RELATIVE_ME endpoint and shows them
 * in a RecyclerView. onCreate builds the views and then calls loadRelatives, which posts a signed
 * request carrying the user id, the page size and a last-id cursor. process_http_data parses the
 * JSON reply into RelativeMe items, each with a nested CurrentUser sender, appends them to
 * relativeList and hands the whole list to the adapter. A reply whose flag is not "1" shows the
 * server message and closes the screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.RelativeMe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommentItemAnimator;
import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.RelativeMeAdapter;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

public class RelativeMeActivity extends BaseActivity {

    private Activity activity;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private RelativeMeAdapter adapter;
    private List<RelativeMe> relativeList;
    private LoadingDialog loadingDialog;
    /**
     * Set from each successful reply's have_next value.
     */
    private boolean haveNext = false;// 判断是否还有下一页
    /**
     * Paging cursor sent as last_id. It starts at "0" and is replaced by the server's last_id
     * after every successful reply.
     */
    private String lastId = "0";
    /**
     * Page size sent as limit. initViews sets it from the "limit" extra, or to "4" when that extra
     * is absent.
     */
    private String limit = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_relative_me);
        initViews();
        loadRelatives();
    }

    private void initViews() {
        limit = getIntent().getStringExtra("limit") ==null ? "4" : getIntent().getStringExtra("limit");
        recyclerView = (RecyclerView) findViewById(R.id.list_relative_me);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new CommentItemAnimator());
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip full
        // relayouts.
        recyclerView.setHasFixedSize(true);
        adapter = new RelativeMeAdapter(this);
        loadingDialog = new LoadingDialog(this);
        backButton = (ImageView) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates the list only once, so results from repeated calls pile up in the same list. With no
     * data connection nothing is sent and no message is shown.
     */
    private void loadRelatives() {
        if (relativeList == null) {
            relativeList = new ArrayList<RelativeMe>();
        }
        if (NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {// 网络可用
            AsyncHttpClient http_client = new AsyncHttpClient();
            String url = ApiUrls.RELATIVE_ME_URL + UrlUtils.getSensorData(context);
            RequestParams re = new RequestParams();
            // Luid is sent only when a current user exists, and is left out otherwise.
            if (SuperPowerApplication.currentUser != null) {
                re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            re.put("limit", limit);
            re.put("last_id", UrlUtils.encodeParams(lastId));
            try {
                // The sign is computed over the URL joined by "&" to the string form of the
                // params, so it has to be added after every other param. If encoding fails, the
                // request still goes out without a sign.
                re.put("sign", UrlUtils.processEncodeUrl(url + "&" + re));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            http_client.post(url, re, new TextResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    // A null or empty body is dropped silently. Malformed JSON only prints a stack
                    // trace, so the list stays unchanged.
                    if (arg0 == null || arg0.equals("")) {
                        return;
                    }
                    try {
                        JSONObject json_obj = new JSONObject(arg0);
                        process_http_data(json_obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    public void process_http_data(JSONObject json_obj) {

        // Any flag other than "1", including a missing flag, counts as failure: the server's msg
        // is toasted and the screen closes.
        if (!"1".equals(json_obj.optString("flag"))) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), json_obj.optString("msg"), Toast.LENGTH_LONG).show();
            finish();
        } else {
            lastId = json_obj.optString("last_id");
            haveNext = json_obj.optBoolean("have_next");
            try {
                // getJSONArray throws if "list" is missing or not an array. The catch then falls
                // through to the dismiss and adapter update below, so any items added before the
                // exception are kept.
                JSONArray listArray = json_obj.getJSONArray("list");
                for (int j = 0; j < listArray.length(); j++) {
                    JSONObject listObj = (JSONObject) listArray.get(j);
                    RelativeMe item = new RelativeMe();
                    item.setId(listObj.optString("id"));
                    item.setLogo_content(listObj.optString("logo_content"));
                    item.setContent(listObj.optString("content"));
                    item.setType(listObj.optString("type"));
                    item.setTime(listObj.optString("time"));
                    item.setIs_pic(listObj.optBoolean("is_pic"));

                    // A missing "user" object is replaced by an empty one, so every item still
                    // gets a CurrentUser whose fields are "" (optString's default).
                    JSONObject from_user = listObj.optJSONObject("user");
                    if (from_user == null) {
                        from_user = new JSONObject();
                    }
                    CurrentUser user = new CurrentUser();
                    user.setuId(from_user.optString("id"));
                    user.setUsername((from_user.optString("username")));
                    user.setHead_pic(from_user.optString("head_pic"));
                    user.setSupercript(from_user.optString("superscript"));
                    user.setAlias_name(from_user.optString("alias_name"));
                    item.setFrom_user(user);
                    relativeList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            // The adapter receives the whole accumulated list, not just the newly parsed page.
            adapter.setDatas(relativeList);
        }
    }
}
