/*
 * Shows the signed-in user's favorited magazines in a paged list, with pull-to-refresh, load-more,
 * opening an item and cancelling a favorite. loadFavorites builds a signed GET request from lastId
 * and merges each returned page into favList, which the adapter renders. Refresh resets lastId and
 * favList so the next page replaces the list. Items whose id appears in a comma-separated string
 * kept in SharedPreferences are flagged as updated, and opening one removes its id from that
 * string. An EventBus event puts newly favorited items at the top, and cancelFavorite posts a
 * signed request and drops the item at its position once the server reports success.
 */
package com.torbero.superpower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.MyFavDataInfo;
import com.torbero.sp.views.MySwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommentItemAnimator;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ApiUrls;
import unnamed.LoadMoreAdapter2;
import unnamed.LoadingDialog;
import unnamed.LoginDialogHelper;
import unnamed.MyFavoriteAdapter;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

public class MyFavActivity extends BaseActivity {
    /**
     * Self reference used as the Context in listeners and callbacks, and as the EventBus
     * subscriber that is registered in onCreate and unregistered in onDestroy.
     */
    private MyFavActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout noContentLayout;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog loadingDialog;
    private MyFavoriteAdapter adapter;
    /**
     * Pages loaded so far. It stays null until the first non-empty page, refresh or event.
     * Positions in it are the positions the adapter passes to the item listeners.
     */
    private List<MyFavDataInfo> favList;
    // true:下一页，false:没下一页
    private boolean hasNext = false;
    // 最后加载的收藏的ID
    private String lastId = "0";
    /**
     * Ids of items with updates, each followed by a comma, such as "12,34,". Adding a comma in
     * front lets a lookup match ",34," as a whole id and not as part of "134".
     */
    private String updatedGroupIds = "";
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);
        activity = this;
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        EventBus.getDefault().register(activity);
        initViews();
        // The dialog is shown before the first load and is dismissed on each completion path of
        // loadFavorites.
        loadingDialog.show();
        preferences = this.getSharedPreferences("preferences_setting_msg", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Must be read before loadFavorites, because each parsed item is checked against this
        // string to set its update flag.
        updatedGroupIds = preferences.getString("update_group_fav", "");
        loadFavorites();

    }

    private void initViews() {
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swf_refresh);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        recyclerView = (RecyclerView) findViewById(R.id.myFav_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new CommentItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MyFavoriteAdapter(activity);
        adapter.setOnLoadMoreListener(loadMoreListener);
        adapter.setOnItemCheckedListener(itemCheckedListener);
        adapter.setOnDeleteFavItemListener(deleteItemListener);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting lastId to "0" asks for the first page again. The new empty list makes
                // the next successful page replace the old contents instead of being appended to
                // them.
                lastId = "0";
                favList = new ArrayList<>();
                loadFavorites();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    LoadMoreAdapter2.LoadMoreListener loadMoreListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // When offline, the adapter's loading state is cleared here because no request will
            // run to clear it.
            if (NetworkUtils.dataConnected(activity)) {
                loadFavorites();
            } else {
                adapter.setLoading(false);
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }
    };

    MyFavoriteAdapter.OnItemCheckedListener itemCheckedListener = new MyFavoriteAdapter.OnItemCheckedListener() {
        @Override
        public void onItemChecked(int position, MyFavDataInfo info) {
            if (NetworkUtils.dataConnected(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, MagazineBrowseActivity.class);
                intent.putExtra("id", info.getId());
                startActivity(intent);
                // Clears the update mark for the opened item, both in memory and in the stored id
                // string.
                processPreferenceUpdate(position);
                StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
            } else {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }
    };

    MyFavoriteAdapter.OnDeleteFavItemListener deleteItemListener = new MyFavoriteAdapter.OnDeleteFavItemListener() {
        @Override
        public void onDeleteRelateItem(final int position, final MyFavDataInfo info) {
            // Cancelling runs only after the user confirms in the prompt dialog. The network is
            // checked when the user confirms, not when the dialog opens.
            LoginDialogHelper.showPromptDialog(activity, "真的要取消收藏此社团志吗?", new TipDialog.OnConfirmListener() {
                @Override
                public void onConfrim() {
                    if (NetworkUtils.dataConnected(activity)) {
                        cancelFavorite(info, position);
                    } else {
                        ToastUtils.showShortToast(activity, R.string.no_network);
                    }
                }
            });
        }
    };

    /**
     * Fetches up to 16 items after the cursor lastId and merges them into favList. Every outcome
     * stops the refresh spinner or the loading dialog.
     */
    private void loadFavorites() {
        if (NetworkUtils.dataConnected(activity)) {
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.FAVORITE_LIST;
            RequestParams params = new RequestParams();
            // Luid is added only when a user is signed in; otherwise the request goes out without
            // it.
            if (SuperPowerApplication.currentUser != null) {
                temp_url = temp_url + "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            }
            temp_url = temp_url + "&last_id=" + UrlUtils.encodeParams(lastId);
            temp_url = temp_url + "&limit=" + UrlUtils.encodeParams("16");
            temp_url = temp_url + UrlUtils.getSensorData(activity);
            try {
                // The sign is computed over the whole URL built so far, so it has to be appended
                // last; a parameter added after it would not be covered.
                temp_url = temp_url + "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                swipeRefreshLayout.setRefreshing(false);
                loadingDialog.dismiss();
                e1.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);

                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject json = new JSONObject(response);
                            // A flag other than 1 counts as an error: the server's msg is shown
                            // and the activity closes.
                            if (1 == json.optInt("flag")) {
                                JSONArray arr = json.optJSONArray("list");
                                if (arr != null && arr.length() > 0) {
                                    List<MyFavDataInfo> list = new ArrayList<MyFavDataInfo>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject fav_item = arr.optJSONObject(i);
                                        if (fav_item != null && fav_item.length() > 0) {
                                            MyFavDataInfo info = new MyFavDataInfo();
                                            info.setId(fav_item.optString("id"));
                                            info.setTitle(fav_item.optString("title"));
                                            info.setGroup_id(fav_item.optString("group_id"));
                                            info.setCreate_time(fav_item.optString("create_time"));
                                            info.setCreate_uid(fav_item.optString("create_uid"));
                                            info.setIntro(fav_item.optString("intro"));
                                            info.setCover(fav_item.optString("small_cover"));
                                            info.setGroup_name(fav_item.optString("group_name"));
                                            info.setLike_num(fav_item.optString("like_num"));
                                            info.setUpdate_time(fav_item.optString("update_time"));
                                            // For example, with updatedGroupIds "12,34," and item
                                            // id "34", the test looks for ",34," inside ",12,34,"
                                            // and marks the item as updated.
                                            if (("," + updatedGroupIds).contains("," + fav_item.optString("id") + ",")) {
                                                info.setHas_update(true);
                                            }
                                            JSONObject create_obj = fav_item.optJSONObject("create_user");
                                            if (create_obj != null && create_obj.length() > 0) {
                                                CurrentUser create = new CurrentUser();
                                                create.setuId(create_obj.optString("id"));
                                                create.setUsername(create_obj.optString("username"));
                                                create.setHead_pic(create_obj.optString("head_pic"));
                                                create.setHx_username(create_obj.optString("hx_username"));
                                                info.setCreate_user(create);
                                            }
                                            list.add(info);
                                        }
                                    }

                                    // A null or empty list (first load, or after refresh) is
                                    // replaced by the new page. Otherwise the page is appended, so
                                    // pages stay in server order.
                                    if (favList == null || favList.size() == 0) {
                                        favList = list;
                                    } else {
                                        favList.addAll(list);
                                    }
                                    // have_next and last_id from the server drive the next
                                    // load-more call, and lastId is sent back as last_id.
                                    hasNext = json.optBoolean("have_next");
                                    lastId = json.optString("last_id");
                                    noContentLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    loadingDialog.dismiss();
                                    adapter.setDatas(favList, hasNext);
                                    adapter.setLoading(false);
                                } else {
                                    // An empty page after earlier pages means the end was reached,
                                    // so hasNext is forced to false to stop further load-more. If
                                    // nothing was loaded at all, the empty view is shown instead.
                                    if (favList != null && favList.size() > 0) {
                                        hasNext = false;
                                        adapter.setDatas(favList, hasNext);
                                        adapter.setLoading(false);
                                    } else {
                                        noContentLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                    loadingDialog.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);
                                    // Returning here skips the shared setRefreshing call below,
                                    // which is why this branch stops the refresh itself.
                                    return;
                                }
                            } else {
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            // An empty response body is handled like an empty favorites list.
                            noContentLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    loadingDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoading(false);
                }
            });
        } else {
            if (activity != null) {
                swipeRefreshLayout.setRefreshing(false);
                loadingDialog.dismiss();
                ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes the adapter position of an opened item. Only items flagged as updated cause any
     * change.
     */
    public void processPreferenceUpdate(int position) {
        if (favList.get(position).isHas_update()) {
            // For example, with "12,34," and id "12", the replace turns ",12,34," into ",34,", and
            // dropping the leading comma gives "34,", so the trailing-comma format is kept.
            updatedGroupIds = ("," + updatedGroupIds).replace("," + favList.get(position).getId() + ",", ",").substring(1);
            preferencesEditor.putString("update_group_fav", updatedGroupIds);
            // commit writes the shortened string synchronously, so a later onCreate reads it
            // without the opened id.
            preferencesEditor.commit();
            favList.get(position).setHas_update(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread for each ViewTag posted to EventBus. Only tag 122 is handled; it
     * carries a MyFavDataInfo to put at the top of the list.
     */
    public void onEventMainThread(ViewTag event) {
        switch (event.tag) {
            case 122:
                // 更新社团志收藏列表
                if (favList == null || favList.size() == 0) {
                    if (favList == null) {
                        favList = new ArrayList<>();
                    }
                    // When the first item arrives in an empty list, the empty view has to be
                    // swapped for the list.
                    noContentLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                MyFavDataInfo info = (MyFavDataInfo) event.getData();
                favList.add(0, info);
                adapter.setDatas(favList, hasNext);
                adapter.setLoading(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so this activity stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(activity);

    }

    /**
     * 取消收藏
     **/
    private void cancelFavorite(MyFavDataInfo info, final int position) {
        // Nothing happens when no user is signed in, because the request needs the user's id and
        // access key.
        if (SuperPowerApplication.currentUser != null) {
            loadingDialog.show();
            final String url = ApiUrls.CANCEL_FAVORITE + UrlUtils.getSensorData(this);
            AsyncHttpClient http_client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("id", UrlUtils.encodeParams(info.getId()));
            params.put("type", UrlUtils.encodeParams("2"));
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            try {
                // The sign covers the URL plus the parameter string of params, so it is added
                // after every other parameter.
                params.put("sign", UrlUtils.processEncodeUrl(url + "&" + params));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            http_client.post(url, params, new TextResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultJson;
                        try {
                            resultJson = new JSONObject(result);
                            // The item is removed only on flag 1, using the position captured when
                            // delete was tapped. The server's msg is shown whether or not the
                            // cancel succeeded.
                            if (1 == resultJson.optInt("flag")) {
                                if (favList != null) {
                                    favList.remove(position);
                                    adapter.setDatas(favList, hasNext);
                                    adapter.setLoading(false);
                                }
                                // Removing the last item switches the screen to the empty view.
                                if (favList == null || favList.size() == 0) {
                                    noContentLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                            ToastUtils.makeText(activity, resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    loadingDialog.dismiss();
                    ToastUtils.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
