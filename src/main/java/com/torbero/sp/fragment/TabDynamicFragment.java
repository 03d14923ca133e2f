/*
 * Shows a paged list of trend items for the user whose id arrives in the "uid" argument, and opens
 * a matching screen when an item is tapped. onCreateView inflates the layout only once and hands
 * the same view back on later calls. initView sets up the list and adapter and requests the first
 * page. After that, the adapter's load-more listener calls loadData again. Each reply is parsed
 * into TrendsInfo objects and appended to trendsList. The hasNext and lastId fields carry the
 * paging cursor from one request to the next.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.StorageInfo;
import com.torbero.sp.entity.TrendsInfo;
import com.torbero.sp.wrapViews.WrapRecyclerView;
import com.torbero.superpower.CommentsListActivity;
import com.torbero.superpower.GroupPageActivity;
import com.torbero.superpower.JournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ApiConfig;
import unnamed.FragmentHelper;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.TrendsAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.annotation.Nullable;
import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.loopj.android.http.RequestParams;

public class TabDynamicFragment extends BaseFragment {
    private View rootView;
    private Activity activity;
    private WrapRecyclerView recyclerView;
    private TrendsAdapter adapter;
    /**
     * Holds every page received so far; it is created once with the root view and only ever
     * appended to.
     */
    private List<TrendsInfo> trendsList;
    private FragmentHelper helper;
    private String uid;
    private Bundle arguments;
    private ProgressBar progressBar;
    /**
     * Page size, sent as "limit" on every request.
     */
    private String limit = "10";
    /**
     * Set from the server's "have_next" after each successful page and passed to the adapter along
     * with the list.
     */
    private boolean hasNext = false;
    /**
     * Paging cursor: "0" asks for the first page, and each successful reply replaces it with the
     * server's "last_id" for the next request.
     */
    private String lastId = "0";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached in a field. On later calls the same view is returned, so the
        // list and its loaded pages survive. It is first detached from its old parent because
        // Android will not add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_dynamic, null);
            activity = getActivity();
            helper = new FragmentHelper(activity);
            arguments = getArguments();
            trendsList = new ArrayList<TrendsInfo>();
            initView(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View view) {
        // Without arguments nothing is set up or loaded, and recyclerView, adapter and progressBar
        // stay null.
        if (arguments != null) {
            // May be null or empty, in which case loadData leaves the "uid" parameter out.
            uid = arguments.getString("uid");
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            recyclerView = (WrapRecyclerView) view.findViewById(R.id.tab_group_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());//设置item的动画
            recyclerView.setHasFixedSize(true);//如果支持固定不变的话设置它提高效率。
            adapter = new TrendsAdapter(activity);
            adapter.setOnLoadMoreListener(loadMoreListener);
            adapter.setOnItemCheckListener(checkListener);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    /**
     * Called by the adapter when it wants the next page. When offline, it clears the adapter's
     * loading flag so the adapter is not left in its loading state, and shows a toast instead of
     * requesting.
     */
    LoadMoreAdapter2.LoadMoreListener loadMoreListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if(NetworkUtils.dataConnected(activity)){
                loadData();
            }else{
                adapter.setLoading(false);
                ToastUtils.showShortToast(activity,R.string.no_network);
            }
        }
    };
    /**
     * Picks the target screen from info.type. Type 1 opens a personal page and type 2 a group
     * page. Types 3, 7 and 8 open journal detail through info.si.id. Types 4 and 5 open the
     * magazine browser, and type 6 opens the comments list. Any other type, a null info, or an
     * item of type 3, 7 or 8 without storage info does nothing; when offline, only a toast is
     * shown.
     */
    TrendsAdapter.TrendsCheckListener checkListener = new TrendsAdapter.TrendsCheckListener() {
        @Override
        public void onCheckListener(TrendsInfo info, View view,View otherView) {
            if(info!=null){
                if(NetworkUtils.dataConnected(activity)){
                    Intent intent = new Intent();
                    switch (info.type){
                        case 1:
                            // A minimal user is built from the item: only the id and both head
                            // pictures, and the same picUrl is used for the normal and the large
                            // picture.
                            CurrentUser tempUser = new CurrentUser();
                            tempUser.setuId(info.id);
                            tempUser.setHead_pic_large(info.picUrl);
                            tempUser.setHead_pic(info.picUrl);
                            intent.putExtra("user_flag", tempUser);
                            ActivityLauncher.launchOtherActivitysWithData(activity,PersonalActivity.class,intent,view);
                            break;
                        case 2:
                            intent.putExtra("group_logo", info.picUrl);
                            intent.putExtra("group_id", info.id);
                            // The tapped item's otherView is passed to the launcher together with
                            // the "other_group_element" key, unlike type 1, which passes the
                            // item's main view.
                            ActivityLauncher.launchOtherActivitysWithData(activity,GroupPageActivity.class,intent,otherView,"other_group_element");
                            break;
                        case 3:
                            // Breaking here leaves the prepared intent unused, so nothing opens.
                            if (info.si == null) break;
                            intent.setClass(activity, JournalDetailActivity.class);
                            intent.putExtra("id", info.si.id);
                            intent.putExtra("fromTrend", true);
                            startActivity(intent);
                            break;
                        case 4:
                        case 5:
                            intent.setClass(activity, MagazineBrowseActivity.class);
                            // For these types the magazine id comes from journal_id, while the
                            // item's own id is sent as "content_id".
                            intent.putExtra("id", info.journal_id);
                            intent.putExtra("content_id", info.id);
                            StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
                            startActivity(intent);
                            break;
                        case 6:
                            intent.setClass(activity, CommentsListActivity.class);
                            intent.putExtra("id", info.id);
                            // Comment-list opens are logged under the same statistics event as
                            // magazine opens.
                            StatService.onEvent(activity, "count_of_magazine_click", "eventLabel", 1);
                            startActivity(intent);
                            break;
                        case 7:
                            if (info.si == null) break;
                            intent.setClass(activity, JournalDetailActivity.class);
                            intent.putExtra("id", info.si.id);
                            intent.putExtra("fromTrend", true);
                            startActivity(intent);
                            break;
                        case 8:
                            if (info.si == null) break;
                            intent.setClass(activity, JournalDetailActivity.class);
                            intent.putExtra("id", info.si.id);
                            intent.putExtra("fromTrend", true);
                            startActivity(intent);
                            break;
                            
                        default:
                            break;
                    }

                }else{
                    ToastUtils.showShortToast(activity,R.string.no_network);
                }
            }
        }
    };
    /**
     * Sends one page request and appends the reply to the list. A new client and parameter set are
     * built on every call. The only state carried between calls is uid, lastId and the accumulated
     * trendsList.
     */
    private void loadData() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(uid))
            params.put("uid", UrlUtils.encodeParams(uid));
        // The logged-in user's id is sent as "Luid" only when someone is signed in.
        if (SuperPowerApplication.currentUser != null) {
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        params.put("limit", UrlUtils.encodeParams(limit));
        // Always sent as "1" on this endpoint.
        params.put("new", UrlUtils.encodeParams("1"));
        params.put("last_id", UrlUtils.encodeParams(lastId));
        // The signature is computed over the URL plus "&" plus the query string of all parameters
        // put so far. It therefore has to be added after every other parameter, or the later ones
        // would not be covered. If encoding fails, the request still goes out, just without
        // "sign".
        try {
            params.put("sign", UrlUtils.processEncodeUrl(ApiConfig.URL_USER_TRENDS + "&" + params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.post(ApiConfig.URL_USER_TRENDS, params, new TextResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // An empty body skips parsing, but the loading flag and progress bar below are
                // still reset.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only flag 1 counts as success. Any other value, including a missing flag
                        // (optInt gives 0), shows the server's "msg" and leaves the list and
                        // cursor untouched.
                        if (1 == jsonObject.optInt("flag")) {
                            Log.d("baidu",result);
                            // "list" is read before hasNext and lastId are updated, so a response
                            // lacking "list" throws into the catch below and leaves the cursor.
                            JSONArray jarr = jsonObject.getJSONArray("list");
                            // Missing keys fall back to false and "" here. A reply without
                            // "have_next" tells the adapter there are no more pages.
                            hasNext = jsonObject.optBoolean("have_next");
                            lastId = jsonObject.optString("last_id");
                            List<TrendsInfo> tempList = parseTrendList(jarr);
                            if (tempList == null) {
                                tempList = new ArrayList<TrendsInfo>();
                            }
                            // The adapter is handed the whole accumulated list, not just the new
                            // page. For example, after two pages of 10 it receives 20 items.
                            trendsList.addAll(tempList);
                            adapter.setDatas(trendsList, hasNext);
                            adapter.setLoading(false);
                        } else {
                            ToastUtils.makeText(SuperPowerApplication.getInstance(), jsonObject.optString("msg"), 1).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.setLoading(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                adapter.setLoading(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Converts each array element in order. An element that is not a JSON object is logged and
     * skipped, so the result can be shorter than the array: an array of 3 whose second element is
     * a number yields 2 items.
     */
    private List<TrendsInfo> parseTrendList(JSONArray jarr) {
        List<TrendsInfo> tempList = new ArrayList<TrendsInfo>();
        for (int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject jobj = jarr.getJSONObject(i);
                TrendsInfo tinfo = parseTrend(jobj);
                tempList.add(tinfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tempList;
    }

    /**
     * optString and optInt return "" and 0 for absent keys, so no field is left null. For example,
     * a missing "type" becomes 0, which the click handler ignores.
     */
    private TrendsInfo parseTrend(JSONObject jobj) {
        TrendsInfo info = new TrendsInfo();
        info.id = jobj.optString("id");
        info.picUrl = jobj.optString("pic");
        info.title = jobj.optString("title");
        Log.d("title",info.title);
        info.intro = jobj.optString("intro");
        info.journal_id = jobj.optString("journal_id");
        info.journal = jobj.optString("journal_name");
        info.type = jobj.optInt("type");
        info.privacy = jobj.optInt("private");
        info.time = jobj.optString("time");
        info.comment = jobj.optString("comment_content");
        info.superscript = jobj.optString("superscript");
        // isNull is true both for an absent key and for JSON null. In either case si stays null,
        // so taps on types 3, 7 and 8 do nothing for this item.
        if (!jobj.isNull("storageInfo")) {
            info.si = new StorageInfo();
            JSONObject store = jobj.optJSONObject("storageInfo");
            info.si.content = store.optString("content");
            info.si.title = store.optString("title");
            info.si.id = store.optString("id");
            info.si.type = store.optInt("type");
            info.si.linkType = store.optString("link_type");
            info.si.picUrl = store.optString("pic");
            info.si.group = store.optInt("group");
        }
        return info;
    }
}
