/*
 * Shows a paged, pull-to-refresh list of users who looked at or visited the current user's group.
 * Which list is shown depends on the type set through setType before the view is built. The view
 * is created once in onCreateView, and initView wires refresh, load-more and item clicks; each of
 * these paths ends in loadData. loadData requests one page of up to 10 entries keyed by lastId,
 * and onSuccess adds the parsed users to visitList, stores the server's have_next and last_id, and
 * hands the list to the adapter. visitList, lastId and haveNext are shared across these calls and
 * are reset only by a pull-to-refresh.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import unnamed.UserVisitAdapter;
import com.torbero.sp.base.BaseFragment;
import unnamed.LoadingDialog;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.superpower.CurrentVisitActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.UserPageActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.NetworkUtils;
import android.support.annotation.Nullable;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 社团访问记录、围观记录
 *
 */
public class UserVisitFragment extends BaseFragment{

    /**
     * Set in onAttach only when the host is a CurrentVisitActivity, and used as the context for
     * dialogs, toasts, the adapter and intents.
     */
    private CurrentVisitActivity activity;
    private View contentView;
    private PullToRefreshListView listView;
    private UserVisitAdapter adapter;
    /**
     * Rows gathered across all loaded pages; item clicks index into it, so it must stay in step
     * with the data given to the adapter.
     */
    private List<CurrentUser> visitList;
    private LinearLayout noContentLayout;
    private TextView tipsText;
    private View footerView;
    /**
     * Starts false, so until a response reports have_next the load-more path only shows the
     * all-loaded toast.
     */
    private boolean haveNext = false;
    private LoadingDialog loadingDialog;
    /**
     * Paging cursor sent as last_id; it starts at "0", a refresh restores that value, and each
     * successful page replaces it with the server's last_id.
     */
    private String lastId = "0";

    //社团访问或围观记录type,值为2则代表访问，值为1则代表围观
    private int visitType = 1;

    //常量：围观、访问
    private int onlookType = 1;
    private int visitTypeCode = 2;

    /**
     * Must be called before the view is created, because the first loadData in onCreateView reads
     * visitType to pick the URL and the empty-list tip.
     */
    public void setType(int visit_type){
        this.visitType = visit_type;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onAttach runs before onCreateView, so activity is already set here; the dialog is
        // rebuilt on every view creation even when the cached view is reused.
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        // The view is inflated and loaded only once per fragment instance; later calls reuse it,
        // so the list and paging state survive the pager recreating the page.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.fragment_user_visit, null);
            initView(contentView);
            loadData();
        }else {
            // A reused view may still sit in the container from its previous creation, and a view
            // can have only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof CurrentVisitActivity) {
            this.activity = (CurrentVisitActivity)activity;
        }
    }

    private void initView(View v){
        tipsText = (TextView)v.findViewById(R.id.text_tips);
        noContentLayout = (LinearLayout)v.findViewById(R.id.ll_no_content);
        listView = (PullToRefreshListView)v.findViewById(R.id.listview_user_visit);
        // The footer starts hidden and is added as a non-selectable footer of the inner ListView;
        // the load-more and response paths toggle it.
        footerView = LayoutInflater.from(activity).inflate(R.layout.refresh_footer_loading, null);
        footerView.setVisibility(View.GONE);
        listView.getRefreshableView().addFooterView(footerView, null, false);
        adapter = new UserVisitAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Load-more path: with a connection and a next page it shows the footer label and
                // fetches the page after lastId; otherwise it ends the refresh indicator and shows
                // a toast.
                if (NetworkUtils.dataConnected(activity)) {
                    if (haveNext) {
                        footerView.setVisibility(View.VISIBLE);
                        ((TextView)footerView.findViewById(R.id.pull_to_load_text)).setText("正在加载~");
                        loadData();
                    } else {
                        footerView.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        ToastUtils.makeText(activity, "已加载全部~", 0).show();
                    }
                }else{
                    listView.onRefreshComplete();
                    ToastUtils.makeText(activity, R.string.no_network, 0).show();
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.getChildAt(0).setVisibility(View.INVISIBLE);
                if (NetworkUtils.dataConnected(activity)) {
                    // Resetting the cursor and emptying visitList makes the next onSuccess replace
                    // the list instead of appending to it.
                    lastId = "0";
                    footerView.setVisibility(View.INVISIBLE);
                    visitList = new ArrayList<>();
                    loadData();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils.makeText(activity, "没有网络", 0).show();
                }
                listView.onRefreshComplete();
            }
        });

        listView.setOnItemClickListener(onItemClickListener);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are offset by one from visitList: position 0 is ignored and position n
            // opens the user at visitList index n-1.
            if (position >= 1) {
                Intent intent = new Intent();
                intent.setClass(activity, UserPageActivity.class);
                intent.putExtra("uid", visitList.get(position-1).getuId());
                startActivity(intent);

            }
        }
    };

    /**
     * When offline it only shows a toast, and only if activity is set. Otherwise it shows the
     * loading dialog, builds a signed GET URL, and closes the dialog in each response branch.
     */
    private void loadData(){
        if (!NetworkUtils.dataConnected(activity)) {
            if(activity!=null){
                ToastUtils.makeText(activity, R.string.no_network, 1).show();
            }
        } else {
            loadingDialog.show();
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url;
            // 获取社团访问列表/围观
            if (visitType == onlookType) {// 围观
                temp_url = ApiUrls.ONLOOK_LIST_URL;
            }else{// 访问
                temp_url = ApiUrls.VISIT_LIST_URL;
            }

            // The group parameter is added only when a current user with a group exists; without
            // one the request carries just last_id and limit.
            if(SuperPowerApplication.currentUser != null){
                GroupInfo group = SuperPowerApplication.currentUser.getGroup();
                if(group != null){
                    temp_url += "&group=" + UrlUtils.encodeParams(group.getId());
                }
            }

            // Example: the first request appends &last_id=0&limit=10, and a later load-more sends
            // the last_id taken from the previous response.
            temp_url += "&last_id=" + UrlUtils.encodeParams(lastId);
            temp_url += "&limit=" + UrlUtils.encodeParams("10");

            // The sign is computed over the whole URL built so far, so any parameter appended
            // after this step is not covered by it.
            try {
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
            asyncHttp.get(temp_url, new TextResponseHandler(){

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    try {
                        // A null or empty body is handled like an empty list and shows the
                        // no-content tip.
                        if (arg0 != null && arg0.length() > 0) {
                            JSONObject json = new JSONObject(arg0);
                            // flag 1 means success; any other flag shows the server msg as a toast
                            // and closes the host activity.
                            if (1 == json.optInt("flag")) {
                                JSONArray arr = json.optJSONArray("list");
                                if(arr != null && arr.length() > 0){
                                    List<CurrentUser> list = new ArrayList<>();
                                    for(int i=0; i<arr.length(); i++){
                                        JSONObject visit = arr.optJSONObject(i);
                                        // Null or empty entries are skipped, so a page can add
                                        // fewer rows than the array holds.
                                        if(visit != null && visit.length()>0){
                                            CurrentUser user = new CurrentUser();
                                            user.setuId(visit.optString("id"));
                                            user.setUsername(visit.optString("username"));
                                            user.setHead_pic(visit.optString("head_pic"));
                                            user.setAlias_name(visit.optString("alias_name"));
                                            user.setHx_username(visit.optString("hx_username"));
                                            user.setSupercript(visit.optString("superscript"));
                                            // Each row gets its own GroupInfo built from group_id
                                            // and group_name.
                                            GroupInfo group = new GroupInfo();
                                            group.setId(visit.optString("group_id"));
                                            group.setName(visit.optString("group_name"));
                                            user.setGroup(group);
                                            user.setVisit_time(visit.optString("visit_time"));
                                            list.add(user);
                                        }
                                    }
                                    // An empty visitList, as after a refresh, is replaced so old
                                    // rows are dropped; otherwise the page is appended. Example:
                                    // 10 rows plus a page of 4 gives 14 rows for the adapter.
                                    if (visitList == null || visitList.size()== 0) {
                                        visitList = list;
                                    } else {
                                        visitList.addAll(list);
                                    }
                                    // These two values drive the next load-more: haveNext decides
                                    // whether it runs and lastId is sent as its cursor.
                                    haveNext = json.optBoolean("have_next");
                                    lastId = json.optString("last_id");

                                    if (haveNext) {
                                        footerView.setVisibility(View.GONE);
                                    }else{
                                        footerView.setVisibility(View.VISIBLE);
                                        ((TextView)footerView.findViewById(R.id.pull_to_load_text)).setText("已加载全部~");
                                        ((TextView)footerView.findViewById(R.id.pull_to_load_text)).setVisibility(View.GONE);
                                    }

                                    noContentLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    loadingDialog.dismiss();
                                    adapter.setData(visitList);
                                }else{
                                    // An empty list array hides the list and shows the no-content
                                    // layout with a tip chosen by visitType.
                                    noContentLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    if(visitType == onlookType){
                                        tipsText.setText("您的社团还没有围观人员！！！");
                                    }else{
                                        tipsText.setText("您的社团还没有访客人员！！！");
                                    }
                                    loadingDialog.dismiss();
                                }

                            } else {
                                ToastUtils.makeText(activity, json.optString("msg"), 0).show();
                                loadingDialog.dismiss();
                                activity.finish();
                            }

                        }else{
                            noContentLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            if(visitType == onlookType){
                                tipsText.setText("您的社团还没有围观人员！！！");
                            }else{
                                tipsText.setText("您的社团还没有访客人员！！！");
                            }
                            loadingDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON only closes the dialog; the list and
                        // paging state stay as they were.
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // On a network failure only the footer and dialog are hidden; lastId and
                    // haveNext are unchanged, so the next load-more asks for the same page again.
                    footerView.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
