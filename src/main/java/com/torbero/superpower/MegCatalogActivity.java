/*
 * Lists the catalog entries for one id fetched from the server and lets the user either pick an
 * entry or reorder the list by dragging. Picking posts a ViewTag(122) event carrying the entry id
 * on EventBus and closes the screen. The sort view's text is the mode flag: while it reads "排序"
 * the list is in pick mode; tapping it switches to drag mode and "确定", and tapping again switches
 * back and uploads the order. A successful upload posts ViewTag(119) and closes the screen. Both
 * requests sign their query and show a shared loading dialog until the reply is handled.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MegCatalog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CatalogAdapter;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

public class MegCatalogActivity extends BaseActivity {

    public static final String ID_KEY = "id";//目录 id用
    private List<MegCatalog> catalogs;

    private DragSortListView catalogList;
    private CatalogAdapter adapter;
    private TextView sortButton;
    private ImageView backButton;

    /**
     * Restored from the saved bundle under ID_KEY so a recreated screen reloads the same catalog.
     */
    private String catalogId;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            catalogId = getIntent().getStringExtra(ID_KEY);
        } else {
            catalogId = savedInstanceState.getString(ID_KEY);
        }
        setContentView(R.layout.activity_catalog);
        initViews();
        bindItemClick();
        loadCatalog();
    }

    private void bindItemClick() {
        catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored in drag mode, when the text has been changed to "确定".
                if(sortButton.getText().equals("排序")){
                    EventBus.getDefault().post(new ViewTag(122,catalogs.get(position).getCatalog_id()));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(ID_KEY, catalogId);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.bt_back);
        sortButton = (TextView) findViewById(R.id.sort);
        sortButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        catalogs = new ArrayList<>();
        adapter = new CatalogAdapter(this);
        catalogList = (DragSortListView) findViewById(R.id.list);
        catalogList.setAdapter(adapter);
        catalogList.setDropListener(dropListener);
        catalogList.setDragScrollProfile(scrollProfile);
        loadingDialog = new LoadingDialog(this);
    }

    private void loadCatalog() {
        // Without a logged-in user no request is sent and the list stays empty.
        if (SuperPowerApplication.currentUser == null) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(), "请先登录", 1).show();
            return;
        }

        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.MAGAZINE_CATALOG_LIST;
        temp_url += UrlUtils.getSensorData(this);
        RequestParams params = new RequestParams();

        params.put("id", UrlUtils.encodeParams(catalogId));
        params.put("Luid", SuperPowerApplication.currentUser.getuId());

        try {
            // The signature is computed over the URL plus the parameters added so far, then added
            // itself, so it never covers the sign value; if encoding fails the request goes out
            // without a sign.
            String sing = UrlUtils.processEncodeUrl(temp_url + "&" + params);
            params.put("sign", sing);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, params, new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (response == null || response.length() == 0) {
                        loadingDialog.dismiss();
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    JSONObject json_head = json.optJSONObject("cover");
                    // getJSONArray throws when "list" is absent; the catch below then skips the
                    // rest and the dialog is still dismissed at the end.
                    JSONArray json_arr = json.getJSONArray("list");
                    for (int i = 0; i < json_arr.length(); i++) {
                        JSONObject json_obj = json_arr.getJSONObject(i);
                        MegCatalog meg_cata = new MegCatalog();
                        meg_cata.setCatalog_id(json_obj.optString("id"));
                        meg_cata.setCatalog_image(json_obj.optString("pic"));
                        meg_cata.setCatalog_title(json_obj.optString("title"));
                        // Entries are appended, not replaced; onCreate calls loadCatalog once, so
                        // the list is filled once.
                        catalogs.add(meg_cata);
                    }
                    // Sorting is offered only when the cover object marks "delete" as true and at
                    // least one entry came back.
                    if (json_head != null && json_head.optBoolean("delete") && catalogs.size() != 0) {
                        sortButton.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(catalogs);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.sort:
                    // Entering drag mode hides the back arrow, so the only way out of sorting is
                    // the confirm tap, which uploads the order.
                    if (sortButton.getText().equals("排序")) {
                        backButton.setVisibility(View.INVISIBLE);
                        sortButton.setText("确定");
                        adapter.setSort(true);
                    } else {
                        backButton.setVisibility(View.VISIBLE);
                        sortButton.setText("排序");
                        adapter.setSort(false);
                        saveOrder();
                    }
                    break;
            }
        }
    };

    private void saveOrder() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < catalogs.size(); i++) {
            // Every id gets a trailing comma, so ids a, b, c are sent as "a,b,c,".
            sb.append(catalogs.get(i).getCatalog_id() + ",");
        }

        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.MAGAZINE_CATALOG_SORT;
        temp_url += UrlUtils.getSensorData(this);
        RequestParams params = new RequestParams();
        params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        params.put("ids", sb.toString());

        try {
            String sing = UrlUtils.processEncodeUrl(temp_url + "&" + params);
            params.put("sign", sing);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        asyncHttp.post(temp_url, params, new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (response == null || response.length() == 0) {
                        loadingDialog.dismiss();
                        return;
                    }

                    JSONObject json = new JSONObject(response);

                    // Only the flag "1" closes the screen; the server's "msg" text is shown as a
                    // toast for every parsed reply.
                    if ("1".equals(json.optString("flag"))) {
                        EventBus.getDefault().post(new ViewTag(119));
                        finish();
                    }

                    ToastUtils.makeText(MegCatalogActivity.this, json.optString("msg"
                    ), 1).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }
        });

    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The item is read at its old position before removal; it is then inserted at the
            // target index, so dragging index 0 to 2 in [a,b,c] yields [b,c,a].
            MegCatalog item = adapter.getItem(from);

            adapter.notifyDataSetChanged();

            adapter.remove(item);
            adapter.insert(item, to);
        }
    };

    private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // w is the drag's relative position within the scroll region; beyond 0.8 the speed is
            // item count divided by 0.001, so 20 items give 20000, while below it scaling is
            // linear, e.g. w of 0.5 gives 5.
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };


}
