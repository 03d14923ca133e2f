/*
 * Shows a paged RecyclerView of journal posts for one tag, or, when isMore is set, a list from a
 * second URL without the tag header. requestData builds a signed URL, and for a flag-1 response
 * parseResult turns the raw JSON into Journal objects with RecommendParser, appends them to
 * journals and passes the whole list to the adapter. Paging is driven by the adapter's onLoadMore
 * and the lastId cursor, and the adapter's loading state is cleared on each non-null response or
 * error. In tag mode, the header shows the tag and a subscribe button. toggleSubscribe sends a
 * follow request based on the current state and flips that state only when the server replies with
 * flag 1.
 */
package com.torbero.superpower;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.JournalAdapter;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.LoadMoreAdapter2;
import unnamed.LoginDialogHelper;
import unnamed.NetworkUtils;
import unnamed.RecommendParser;
import unnamed.ToastUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import unnamed.UrlUtils;

public class TagDetailListActivity extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener{

    public static final String EXTRA_TAG ="tag" ;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_MORE = "is_more";
    /**
     * Sent as the limit parameter for each page request.
     */
    private static final int PAGE_SIZE = 10;
    private TagDetailListActivity activity;
    private String                  tag;
    private RecyclerView            recyclerView;
    private JournalAdapter          adapter;
    /**
     * Accumulates journals across pages and is replaced only in loadData.
     */
    private LinkedList<Journal>     journals;
    private JsonObjectRequest       subscribeRequest;
    /**
     * Paging cursor sent as last_id. It starts at "0" and is replaced from each parsed response.
     */
    private String lastId = "0";
    private View headerView;
    private JsonObjectRequest       request;
    private boolean                 hasNext;
    /**
     * Read from is_add on each tag-mode page and flipped after a successful follow request. It
     * picks the button look and the type parameter sent.
     */
    private boolean                 subscribed;
    private TextView                subscribeView;
    /**
     * Chooses between tag mode and "more" mode. It fixes whether the header, the subscribe view
     * and its click listener exist.
     */
    private boolean                 isMore;
    private String                  title = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_TAG,tag);
        outState.putString(EXTRA_TITLE,title);
        // isMore is saved as well, so a recreated activity comes back in the same mode.
        outState.putBoolean(EXTRA_IS_MORE,isMore);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_tag_detail);
        // tag, title and isMore must be restored before initViews, which reads all three.
        if(savedInstanceState == null){
            tag = getIntent().getStringExtra(EXTRA_TAG);
            title = getIntent().getStringExtra(EXTRA_TITLE);
            isMore = getIntent().getBooleanExtra(EXTRA_IS_MORE,false);
        }else{
            tag = savedInstanceState.getString(EXTRA_TAG);
            title = savedInstanceState.getString(EXTRA_TITLE);
            isMore = savedInstanceState.getBoolean(EXTRA_IS_MORE);
        }
        initViews();
        initListeners();
        loadData();

    }


    private void initViews(){
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new JournalAdapter(activity,true);
        // Paired with unregisterEvenBus in onDestroy.
        adapter.registerEvenBus();
        // The header exists only in tag mode, so subscribeView stays null in "more" mode. That is
        // why every use of it is behind the same !isMore check.
        if(!isMore){
            headerView = View.inflate(activity,R.layout.header_tab_detail,null);
            TextView titleView = (TextView) headerView.findViewById(R.id.tv_title);
            subscribeView = (TextView) headerView.findViewById(R.id.tv_subscription);
            titleView.setText(tag);
            adapter.addHeaderView(headerView);
        }

        recyclerView.setAdapter(adapter);
        // The adapter's load-more callback leads to onLoadMore and so to requestData.
        adapter.setOnLoadMoreListener(this);
    }

    private void initListeners(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same guard as in initViews, because subscribeView is only found when the header is
        // inflated.
        if(!isMore){
            subscribeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSubscribe();
                }
            });
        }
        
    }
    

    private void loadData(){
        // Called only from onCreate, where lastId still holds "0", so the first page is requested
        // into an empty list.
        journals = new LinkedList<>();
        requestData();
    }

    private void requestData(){

        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);

        } else {
            // In tag mode with a null or empty tag, the method returns before any dialog or
            // request.
            if (!isMore && TextUtils.isEmpty(tag)) {
                return;
            }
            showDialog(activity);
            StringBuilder sb = new StringBuilder();
            if (!isMore) {
                sb.append(ApiConfig.TAG_DETAIL_URL);
                // The tag is passed through UrlUtils.encodeParams before being added as the tip
                // parameter.
                sb.append("&tip=").append(UrlUtils.encodeParams(tag));
            }else{
                sb.append(ApiConfig.TAG_MORE_URL);
            }
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            sb.append("&last_id=").append(lastId);
            sb.append("&limit=").append(PAGE_SIZE);
            try {
                // Here the computed sign is also passed through encodeParams before it is
                // appended, unlike the subscribe request.
                String sign = UrlUtils.encodeParams(UrlUtils.processEncodeUrl(sb.toString()));
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            request = new JsonObjectRequest(sb.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        // Clearing the adapter's loading state lets onLoadMore fire again. A
                        // JSONException during parsing is only printed, and the dialog is still
                        // dismissed.
                        adapter.setLoading(false);
                        int flag = jsonObject.optInt("flag");
                        if (1 == flag) {
                            try {
                                parseResult(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dissMissDialog();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dissMissDialog();
                    adapter.setLoading(false);
                }
            });
            SuperPowerApplication.getInstance().requestQueue.add(request);
        }

    }

    private void parseResult(JSONObject jsonObject) throws JSONException {
        if (!isMore) {
            // is_add is read only in tag mode, since subscribeView exists only then.
            subscribed = jsonObject.optBoolean("is_add");
            updateSubscribeButton();
        }

        // org.json's opt methods return false and an empty string when a key is missing, so a page
        // without these fields ends paging and clears the cursor.
        hasNext = jsonObject.optBoolean("have_next");
        lastId = jsonObject.optString("last_id");
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        // Without a list array the method returns after updating hasNext and lastId but before
        // updating the adapter.
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.optJSONObject(i);
            // Entries that parseJournal turns into null are skipped. Every other field is parsed
            // from its own key in the same item.
            Journal journal = RecommendParser.parseJournal(jsonItem);
            if (journal != null) {
                journal.setGroupInfo(RecommendParser.parseGroupInfo2(jsonItem.optJSONObject("group_info")));
                journal.setSimpleUser(RecommendParser.parseSimpleUser(jsonItem.optJSONObject("user")));
                JSONArray toUids = jsonItem.optJSONArray("to_uids");
                journal.setAtUsers(RecommendParser.parseSimpleUsers(toUids));
                JSONArray picsArray = jsonItem.optJSONArray("pics");
                List<ImageInfo> imageInfoList = RecommendParser.parseImageInfos(picsArray);
                journal.setImageInfos(imageInfoList);
                JSONObject magazine = jsonItem.optJSONObject("journal");
                journal.setMagazineCover(RecommendParser.parseMagazineCover(magazine));
                JSONArray linkArray = jsonItem.optJSONArray("links");
                journal.setLinkInfos(RecommendParser.parseLinkInfos(linkArray));
                JSONArray tipsArray = jsonItem.optJSONArray("tips");
                journal.setTips(RecommendParser.parseTips(tipsArray));
                JSONArray extArray = jsonItem.optJSONArray("info_ext");
                journal.setInfoExts(RecommendParser.parseInfoExts(extArray));
                JSONObject questionObject = jsonItem.optJSONObject("question");
                journal.setQuestion(RecommendParser.parseQuestion(questionObject));
                // For type 5 the picture is the magazine cover. For other types it is the show_url
                // of the first image. With neither, the picture is left as parseJournal set it.
                if (journal.getType() == 5) {
                    MagazineCover magazineCover = journal.getMagazineCover();
                    if (magazineCover != null) {
                        journal.setPic(magazineCover.getCover());
                    }
                }else{
                  if (imageInfoList != null && imageInfoList.size() > 0) {
                        ImageInfo imageInfo = imageInfoList.get(0);
                        journal.setPic(imageInfo.getShow_url());
                    }  
                }
                journals.add(journal);
            }
        }
        // The whole accumulated list is passed, not only the new page.
        adapter.setDatas(journals,hasNext);
    }

    private void updateSubscribeButton() {
        subscribeView.setText(subscribed ? "已订阅" : "订阅");
        Drawable drawable =getResources().getDrawable(subscribed ? R.drawable.public_button_like_click : R.drawable.public_button_like_normal);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        subscribeView.setCompoundDrawables(drawable, null, null, null);
    }

    private void toggleSubscribe() {
        if (NetworkUtils.dataConnected(activity)) {
            // Without a logged-in user the login dialog opens and no request is sent.
            if (SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
                return;
            }
            showDialog(activity);
            StringBuilder builder = new StringBuilder();
            builder.append(ApiConfig.FOLLOW_TAG_URL);
            builder.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            builder.append("&tips=").append(UrlUtils.encodeParams(tag));
            // type is "1" while currently subscribed and "0" otherwise, so each tap requests the
            // opposite of the shown state.
            builder.append("&type=").append(subscribed ? "1" : "0");
            try {
                String sign = UrlUtils.processEncodeUrl(builder.toString());
                builder.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            subscribeRequest = new JsonObjectRequest(builder.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    dissMissDialog();
                    if (jsonObject != null) {
                        int flag = jsonObject.optInt("flag");
                        // The state flips only on flag 1, but the server's msg is shown as a toast
                        // for any non-null response.
                        if (1==flag) {
                            subscribed = !subscribed;
                            updateSubscribeButton();
                        }
                        ToastUtils.showShortToast(activity, jsonObject.optString("msg"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dissMissDialog();
                }
            });
            // A 5000 ms timeout with zero retries, so a timed-out toggle is not sent a second
            // time.
            subscribeRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,1.0f));
            SuperPowerApplication.getInstance().requestQueue.add(subscribeRequest);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled so that neither one calls back into the destroyed activity,
        // and the adapter leaves the event bus it joined in initViews.
        if (request != null) {
            request.cancel();
        }
        if (subscribeRequest != null) {
            subscribeRequest.cancel();
        }
        if (adapter != null) {
            adapter.unregisterEvenBus();
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the next page from the current lastId, and the result is appended to journals.
        requestData();
    }
}
