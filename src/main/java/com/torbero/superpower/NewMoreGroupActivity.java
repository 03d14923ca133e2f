/*
 * Shows a paged list of groups for a category whose id and title arrive as Intent extras. The
 * adapter binds each Item, and its load-more listener calls loadGroups again. lastId acts as the
 * page cursor: it starts at "0" and is replaced by the server's last_id after each successful
 * page. Every page is appended to items and passed to the adapter together with have_next. Each
 * row has a follow button, which calls likeGroup and hides itself at once, and a row click, which
 * calls openGroupPage with the icon view.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Item;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.JsonApiCallback;
import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.GroupListAdapter;
import unnamed.NetworkHelper;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.LoginDialogHelper;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import com.google.gson.reflect.TypeToken;
import unnamed.ToastUtils;
import unnamed.ViewHolder;

public class NewMoreGroupActivity extends BaseActivity {

    /**
     * Callers put the screen title under this key; initViews shows it in the title bar.
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * Callers put the category id under this key; loadGroups sends it as id on every page request.
     */
    public static final String EXTRA_ID = "id";
    private Activity activity;
    private RecyclerView recyclerView;
    private GroupListAdapter<Item> adapter;
    /**
     * Accumulates every loaded page and is never cleared, so the adapter always gets the full list
     * so far.
     */
    private List<Item> items = new ArrayList<>();
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Page cursor: "0" requests the first page, then each reply's last_id is sent with the next
     * request.
     */
    private String lastId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_more_group);
        initViews();
        setupBackButton();
        loadGroups();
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
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new GroupListAdapter<Item>(activity, R.layout.item_rec_group2) {
            @Override
            protected void convert(ViewHolder holder, final Item item, int position, int type) {
                final PublicIconView iconView = (PublicIconView) holder.getView(R.id.piv_icon);
                iconView.setTag(position);
                ImageView icon = iconView.getIconView();
                ImageLoader.showWithCenterCrop(activity, item.getLogo(), icon);
                ImageLoader.showWithNoPlaceHolder(activity, item.getLevel_icon(), iconView.getSubscriptView());
                holder.getTextView(R.id.tv_group_name).setText(item.getName());
                // Both branches set a color, because a recycled row would otherwise keep the
                // orange of an earlier item.
                if(item.is_orange()) {
                    holder.getTextView(R.id.tv_group_name).setTextColor(activity.getResources().getColor(R.color.orange_color));
                }else{
                    holder.getTextView(R.id.tv_group_name).setTextColor(activity.getResources().getColor(R.color.material_title));
                }
                holder.getTextView(R.id.tv_intro).setText(item.getShort_intro());
                holder.getTextView(R.id.tv_member_count).setText("成员" + item.getMember_num());
                holder.getTextView(R.id.tv_content_count).setText("作品" + item.getContent_num());
                View attentionView = holder.getView(R.id.tv_attention);
                // Groups the user already follows get no follow button; visibility is set both
                // ways for the same recycling reason.
                if (item.is_like()) {
                    attentionView.setVisibility(View.GONE);
                } else {
                    attentionView.setVisibility(View.VISIBLE);
                }

                // The clicked view is passed on so that likeGroup can hide it at once and show it
                // again if the request fails.
                attentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likeGroup(item, v);
                    }
                });
                holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon view goes along so the launcher can use it as the shared
                        // element of the transition.
                        openGroupPage(item, iconView);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // Scrolling to the end triggers another loadGroups call with the lastId from the previous
        // reply.
        adapter.setOnLoadMoreListener(new GroupListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGroups();
            }
        });
    }

    private void loadGroups() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            showDialog(activity);
            final StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.MORE_GROUP_URL);
            // Plain string concatenation, so a missing extra is sent as the literal text "null".
            sb.append("&id=" + getIntent().getStringExtra(EXTRA_ID));
            sb.append("&last_id=").append(lastId);
            sb.append(UrlUtils.getSensorData(activity));
            // Unlike the other requests, this one gets no sign parameter and passes the builder
            // itself.
            NetworkHelper.get(this,sb,new JsonApiCallback(){
                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    // A missing "list" gives null, and nothing is appended; otherwise Gson parses
                    // the array into Items through the TypeToken.
                    List<Item> list = result.optJSONArray("list") == null ? null : JsonParser.parseSimpleList(result.optJSONArray("list").toString(), new TypeToken<List<Item>>(){}.getType());
                    if(list!=null){
                        items.addAll(list);
                    }
                    // Example: the first request sends last_id=0; if the reply carries last_id
                    // "25", the next scroll sends 25. A reply without the key sets it to the empty
                    // string.
                    lastId = result.optString("last_id");
                    // optBoolean gives false for a missing have_next, so the adapter then stops
                    // offering more pages.
                    adapter.setDatas(items,result.optBoolean("have_next"));
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                    // Loading is reset in onFinished, so load-more can fire again after both
                    // success and failure.
                    adapter.setLoading(false);
                }
            });
        }
    }

    private void likeGroup(final Item item, final View v) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            // A signed-out user sees the login dialog, and the method returns before the button is
            // hidden or a request is sent.
            if(SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
                return;
            }
            showDialog(activity);
            v.setVisibility(View.GONE); //先隐藏，失败再显示
            final StringBuilder sb = new StringBuilder();
            try {
                sb.append(ApiUrls.LIKE_GROUP_URL);
                sb.append("&id=").append(UrlUtils.encodeParams(item.getId()));
                if (SuperPowerApplication.currentUser != null) {
                    sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
                sb.append(UrlUtils.getSensorData(activity));
                // Reading currentUser here is only reached when the early return above found a
                // signed-in user.
                sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                sb.append("&type=").append(UrlUtils.encodeParams("1"));
                sb.append("&entrance=fromMoreGroup");
                // The signature covers every parameter up to and including entrance.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(activity,sb.toString(),new EmptyApiCallback(){
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // is_like changes only on flag 1; with any other flag the button is shown again.
                    if(1 == flag) item.setIs_like(true); else v.setVisibility(View.VISIBLE);
                    ToastUtils.showShortToast(activity, msg);
                }

                @Override
                public void onFailed(Object object) {
                    // A network failure restores the button, so the user can try again.
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    private void openGroupPage(Item item, PublicIconView iconView) {
        // Without a connection only a toast appears and no page is opened.
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            Intent intent = new Intent();
            intent.putExtra("entrance", "fromMoreGroupRecommend");
            // Only id and logo are filled in; the receiving screen gets them under "group_info",
            // with the entrance tag alongside.
            GroupInfo2 groupInfo2 = new GroupInfo2();
            groupInfo2.setId(item.getId());
            groupInfo2.setLogo(item.getLogo());
            intent.putExtra("group_info", groupInfo2);
            ActivityLauncher.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, iconView,"other_group_element");
        }
    }
}
