/*
 * Shows a paged list of groups for the user whose id arrives in the "uid" argument, and opens a
 * group page when one is tapped. The view is built once and reused, and the first page is
 * requested in initView. The adapter's load-more listener calls loadData for each further page.
 * Each successful reply carries a "user" object as well as the group list. That user is parsed
 * first and passed to the adapter with the accumulated list. When the user is the logged-in one,
 * the app-wide user is also refreshed and an event is posted. hasNext and lastId carry the paging
 * cursor between requests.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.wrapViews.WrapRecyclerView;
import com.torbero.superpower.GroupPageActivity;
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
import unnamed.GroupAdapter2;
import unnamed.LoadMoreAdapter2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;
import android.support.v7.widget.DefaultItemAnimator;
import de.greenrobot.event.EventBus;
import android.support.annotation.Nullable;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.loopj.android.http.RequestParams;

public class TabGroupFragment extends BaseFragment {
    private View rootView;
    private Activity activity;
    private WrapRecyclerView recyclerView;
    private GroupAdapter2 adapter;
    /**
     * Accumulates the groups from every page received so far, in arrival order.
     */
    private List<GroupInfo> groupList;
    private FragmentHelper helper;
    private String uid;
    private Bundle arguments;
    private ProgressBar progressBar;
    /**
     * Page size, sent as "limit" on every request.
     */
    private String limit = "10";
    private boolean hasNext = false;
    /**
     * Paging cursor: "0" for the first page, then the "last_id" from the most recent successful
     * reply.
     */
    private String lastId = "0";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is reused after being detached from its old parent,
        // because a view can belong to only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_group, null);
            activity = getActivity();
            arguments = getArguments();
            helper = new FragmentHelper(activity);
            groupList = new ArrayList<GroupInfo>();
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
        // With no arguments the list, adapter and progress bar are never set up, and nothing is
        // loaded.
        if (arguments != null) {
            uid = arguments.getString("uid");
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            recyclerView = (WrapRecyclerView) view.findViewById(R.id.tab_group_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());//设置item的动画
            recyclerView.setHasFixedSize(true);//如果支持固定不变的话设置它提高效率。
            adapter = new GroupAdapter2(activity);
            adapter.setOnLoadMoreListener(loadMoreListener);
            adapter.setOnItemCheckListener(itemCheckListener);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    /**
     * When offline, the adapter's loading flag is cleared and a toast is shown, so no request is
     * left pending.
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
     * Opens the group page with the group's logo and id. fromView is passed to the launcher under
     * the "other_group_element" key. A null group is ignored, and offline only a toast appears.
     */
    GroupAdapter2.GroupCheckListener itemCheckListener = new GroupAdapter2.GroupCheckListener(){

        @Override
        public void onItemCheck(GroupInfo info, View fromView) {
            if(info!=null){
                if(NetworkUtils.dataConnected(activity)){
                    Intent intent = new Intent();
                    intent.putExtra("group_logo", info.getPicture());
                    intent.putExtra("group_id", info.getId());
                    ActivityLauncher.launchOtherActivitysWithData(activity,GroupPageActivity.class,intent, fromView, "other_group_element");
                }else{
                    ToastUtils.showShortToast(activity,R.string.no_network);
                }
            }

        }
    };
    /**
     * Builds the same kind of signed, paged request as the trends list, minus the "new" parameter,
     * and posts it to the groups endpoint.
     */
    private void loadData() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(uid))
            params.put("uid", UrlUtils.encodeParams(uid));
        if (SuperPowerApplication.currentUser != null) {
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        params.put("limit", UrlUtils.encodeParams(limit));
        params.put("last_id", UrlUtils.encodeParams(lastId));
        // "sign" must be put last, since it is computed from the URL and every parameter already
        // added. If encoding fails, the request is sent unsigned.
        try {
            params.put("sign", UrlUtils.processEncodeUrl(ApiConfig.URL_USER_GROUPS + "&" + params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.post(ApiConfig.URL_USER_GROUPS, params, new TextResponseHandler() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (1 == jsonObject.optInt("flag")) {
                            // getJSONObject throws if "user" is missing, so such a reply adds no
                            // groups and keeps the cursor. parseUser runs before "list" is read,
                            // so its changes to the app-wide user happen even if "list" later
                            // turns out to be missing.
                            JSONObject jUser = jsonObject.getJSONObject("user");
                            CurrentUser tempUser = parseUser(jUser);
                            jsonObject.optBoolean("can_invite",false);
                            // "list" is read before hasNext and lastId are set, so a response
                            // without "list" leaves the cursor where it was.
                            JSONArray jarr = jsonObject.getJSONArray("list");
                            // Cursor fields change only after both "user" and "list" were read
                            // without error.
                            hasNext = jsonObject.optBoolean("have_next");
                            lastId = jsonObject.optString("last_id");
                            List<GroupInfo> tempList = parseGroupList(jarr);
                            if (tempList == null) {
                                tempList = new ArrayList<>();
                            }
                            groupList.addAll(tempList);
                            // The adapter receives the full accumulated list, whether more pages
                            // exist, and the user parsed from this reply.
                            adapter.setAdapterData(groupList, hasNext,tempUser);
                            adapter.setLoading(false);
                        } else {
                            // Shown for any flag other than 1, with the server's "msg" as text.
                            ToastUtils.makeText(SuperPowerApplication.getInstance(), jsonObject.optString("msg"), 1).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                adapter.setLoading(false);
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                progressBar.setVisibility(View.GONE);
                adapter.setLoading(false);
            }
        });
    }

    /**
     * Returns null only for a null input. Otherwise every field is copied with opt calls, so
     * missing keys become "", 0 or false. The large head picture comes from "head_pic_big".
     */
    private CurrentUser parseUser(JSONObject jUser) {
        CurrentUser mUser = null;
        if (jUser != null) {
            mUser = new CurrentUser();
            mUser.setAccesskey(jUser.optString("accessKey"));
            mUser.setuId(jUser.optString("id"));
            mUser.setUsername(jUser.optString("username"));
            mUser.setMobile(jUser.optString("mobile"));
            mUser.setHead_pic(jUser.optString("head_pic"));
            mUser.setAlias_name(jUser.optString("alias_name"));
            mUser.setFans_num(jUser.optInt("fans_num"));
            mUser.setFocus_num(jUser.optInt("focus_num"));
            mUser.setSex(jUser.optString("sex"));
            mUser.setBirthday(jUser.optString("birthday"));
            mUser.setSignature(jUser.optString("signature"));
            mUser.setAge(jUser.optInt("age"));
            mUser.setStar(jUser.optString("star"));
            mUser.setHead_pic(jUser.optString("head_pic"));
            mUser.head_pic_large = jUser.optString("head_pic_big");
            mUser.setHx_username(jUser.optString("hx_username"));
            mUser.setSupercript(jUser.optString("superscript"));
            mUser.setIsFocus(jUser.optBoolean("is_focus"));
            // When the returned user is the logged-in one, the app-wide user's fan and focus
            // counts, pictures, superscript and alias are overwritten with the server values. The
            // user is then saved through updateUser and a ViewTag 228 is posted.
            if (SuperPowerApplication.currentUser != null && mUser.getuId().equals(SuperPowerApplication.currentUser.getuId())) {
                SuperPowerApplication.getInstance().updataFans(false, mUser.getFans_num());
                SuperPowerApplication.getInstance().updataFocus(false, mUser.getFocus_num());
                SuperPowerApplication.currentUser.setHead_pic(mUser.getHead_pic());
                SuperPowerApplication.currentUser.setHead_pic_large(mUser.getHead_pic_large());
                SuperPowerApplication.currentUser.setSupercript(mUser.getSupercript());
                SuperPowerApplication.currentUser.setAlias_name(mUser.getAlias_name());
                SuperPowerApplication.getInstance().updateUser();
                EventBus.getDefault().post(new ViewTag(228));
            }
        }
        return mUser;
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the returned list may be
     * shorter than the array.
     */
    private List<GroupInfo> parseGroupList(JSONArray jarr) {
        List<GroupInfo> tempList = new ArrayList<GroupInfo>();
        for (int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject jobj = jarr.getJSONObject(i);
                GroupInfo tinfo = parseGroup(jobj);
                tempList.add(tinfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tempList;
    }

    /**
     * The group's "logo" is stored as its picture, which the click handler later sends as
     * "group_logo".
     */
    private GroupInfo parseGroup(JSONObject jobj) {
        GroupInfo info = new GroupInfo();
        info.setId(jobj.optString("id"));
        info.setName(jobj.optString("name"));
        info.setPicture(jobj.optString("logo"));
        info.setIntro(jobj.optString("intro"));
        info.setMember_num(jobj.optInt("member_num"));
        info.type = jobj.optInt("type");
        info.setSupercript(jobj.optString("superscript"));
        return info;
    }
}
