/*
 * Shows a list of recommended groups fetched with one signed Volley request, with a header of area
 * names and three rank entries above the rows. onCreate sets up the RecyclerView and the back
 * button, then sends the request, and the response listener builds the adapter whose convert binds
 * each Item row. Each row also gets a strip of work cover thumbnails and a follow button. Follow
 * requests go through NetworkHelper with the user's accesskey, and the button is hidden before the
 * reply arrives. Taps on a row, a cover, an area or a rank entry start other activities.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Item;
import com.torbero.sp.entity.RecAttentionGrops;
import com.torbero.sp.entity.Work;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

import unnamed.GsonRequest;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader2;
import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.LoginDialogHelper;
import unnamed.NetworkHelper;
import com.android.volley.Response;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import com.android.volley.VolleyError;
import unnamed.ViewHolder;
import unnamed.NetworkUtils;

public class MoreGroupActivity extends BaseActivity {
    /**
     * Set to this in onCreate, so the anonymous listeners can pass a Context without writing
     * MoreGroupActivity.this.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private GsonRequest<RecAttentionGrops> groupRequest;
    /**
     * Built on the first bound row that has works, then the same object is set on every thumbnail
     * ImageView in every row.
     */
    private LinearLayout.LayoutParams imageLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_more_group);

        // initViews must run before requestGroups, because the response callback calls setAdapter
        // on recyclerView.
        initViews();
        setupBackButton();
        requestGroups();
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
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("社团");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    private void requestGroups() {
        // With no data connection, only a toast is shown and no request is made, so the list stays
        // empty.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            showDialog(activity);
            // The URL is the base, then an optional Luid, then sensor data. The sign is computed
            // over everything appended so far and goes last, so it covers only those earlier
            // parameters.
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.MORE_GROUPS_URL);
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }
            sb.append(UrlUtils.getSensorData(activity));

            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            groupRequest = new GsonRequest<RecAttentionGrops>(sb.toString(), RecAttentionGrops.class,

                    new Response.Listener<RecAttentionGrops>() {
                        @Override
                        public void onResponse(RecAttentionGrops recAttentionGrops) {
                            // A null response or a flag other than 1 shows nothing, but the
                            // dialog is still dismissed.
                            if (recAttentionGrops != null && 1 == recAttentionGrops.flag) {
                                List<Item> items = recAttentionGrops.list;
                                // An empty list leaves recyclerView without an adapter, so the
                                // area header is not shown either.
                                if (!items.isEmpty()) {
                                    MoreGroupActivity.this.showGroups(items, recAttentionGrops.area);
                                }
                            }
                            dissMissDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dissMissDialog();
                }
            }
            );

            // The request goes on the application's shared queue. Both listeners dismiss the
            // dialog shown above.
            SuperPowerApplication.getInstance().requestQueue.add(groupRequest);
        }
    }

    /**
     * Each call builds a new adapter over the given items and puts the area header above the rows.
     */
    private void showGroups(List<Item> items, List<String> area) {
        HeaderFooterRecyclerAdapter<Item> adapter = new HeaderFooterRecyclerAdapter<Item>(activity, R.layout.item_rec_group, items) {
            @Override
            protected void convert(ViewHolder holder, final Item item, int position) {
                final PublicIconView iconView = (PublicIconView) holder.getView(R.id.piv_icon);
                iconView.setTag(position);
                ImageView icon = iconView.getIconView();
                ImageLoader2.showWithCenterCrop(activity, item.getLogo(), icon);
                ImageLoader2.showWithNoPlaceHolder(activity, item.getSuperscript(), iconView.getSubscriptView());

                holder.getTextView(R.id.tv_group_name).setText(item.getName());
                holder.getTextView(R.id.tv_intro).setText(item.getShort_intro());
                // The counts get the Chinese prefixes for members, works and fans, with the number
                // appended directly.
                holder.getTextView(R.id.tv_member_count).setText("成员" + item.getMember_num());
                holder.getTextView(R.id.tv_content_count).setText("作品" + item.getContent_num());
                holder.getTextView(R.id.tv_funs_count).setText("粉丝" + item.getLike_num());

                bindWorkImages(item, holder);

                View attentionView = holder.getView(R.id.tv_attention);
                // Visibility is set in both branches because row views are reused for other items;
                // setting it only in one branch would carry the old state over.
                if (item.is_like()) {
                    attentionView.setVisibility(View.GONE);
                } else {
                    attentionView.setVisibility(View.VISIBLE);
                }

                // The listener captures this row's item. A successful follow sets is_like on that
                // same object, so the button stays hidden when the row is bound again.
                attentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followGroup(item, v);
                    }
                });

                holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // iconView is passed along as the shared element for the transition to the
                        // group page.
                        openGroupPage(item, iconView);
                    }
                });
            }
        };

        View header = createAreaHeader(area);
        adapter.addHeaderView(header, true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The three rank entries share rankClickListener. Each area cell opens DistrictGroupActivity
     * with its area name and logs a count_of_region event labelled with that name.
     */
    private View createAreaHeader(final List<String> addressList) {
        View header = View.inflate(activity, R.layout.header_more_group_address, null);
        header.findViewById(R.id.group_welcome).setOnClickListener(rankClickListener);
        header.findViewById(R.id.group_active).setOnClickListener(rankClickListener);
        header.findViewById(R.id.group_good).setOnClickListener(rankClickListener);

        GridView gridView = (GridView) header.findViewById(R.id.gv_address);
        ArrayAdapter<String> list = new ArrayAdapter<>(activity, R.layout.item_address, R.id.tv_address, addressList);

        gridView.setAdapter(list);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(activity, DistrictGroupActivity.class).putExtra("area", addressList.get(position)));
                StatService.onEvent(activity, "count_of_region", "" + addressList.get(position), 1);
            }
        });
        return header;
    }

    /**
     * Maps the tapped view id to a type string and a title. Any other id keeps the defaults, type
     * "2" with the good-groups title, which is the same as group_good. For example, tapping
     * group_welcome starts GroupRankActivity with type "3".
     */
    View.OnClickListener rankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String type = "2";
            String title = "优质社团";
            switch (v.getId()) {
                case R.id.group_good:
                    type = "2";
                    title = "优质社团";
                    break;
                case R.id.group_welcome:
                    type = "3";
                    title = "人气社团";
                    break;
                case R.id.group_active:
                    type = "4";
                    title = "活跃社团";
                    break;
            }
            Intent intent = new Intent();
            intent.setClass(activity, GroupRankActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    };

    /**
     * Checks the connection first and the login second. Only when both pass does it hide the
     * button and send the request.
     */
    private void followGroup(final Item item, final View v) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            showDialog(activity);
            // The button is hidden before the request. onFailed or a flag other than 1 shows it again.
            v.setVisibility(View.GONE);

            StringBuilder sb = new StringBuilder();
            try {
                sb.append(ApiUrls.FOLLOW_GROUP_URL);
                sb.append("&id=").append(UrlUtils.encodeParams(item.getId()));
                if (SuperPowerApplication.currentUser != null) {
                    sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
                sb.append(UrlUtils.getSensorData(activity));
                // getAccesskey is called without a null check on currentUser; the else-if above
                // already makes sure currentUser is non-null here.
                sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                sb.append("&type=").append(UrlUtils.encodeParams("1"));
                sb.append("&entrance=fromMoreGroup");

                // As in requestGroups, the sign covers every parameter appended before it and is
                // appended last.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // onFinished dismisses the dialog. onSuccessed shows the server's msg as a toast
            // whatever the flag is.
            NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // With any other flag, item.is_like stays false and the button is shown again.
                    if (1 == flag) {
                        item.setIs_like(true);
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showShortToast(activity, msg);
                }

                @Override
                public void onFailed(Object object) {
                    // On failure the button is shown again and no toast appears.
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    /**
     * GroupInfo2 carries only the id and logo, along with an entrance extra. The icon is the
     * shared element, under the name other_group_element.
     */
    private void openGroupPage(Item item, PublicIconView iconView) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            Intent intent = new Intent();
            intent.putExtra("entrance", "fromMoreGroupRecommend");

            GroupInfo2 groupInfo2 = new GroupInfo2();
            groupInfo2.setId(item.getId());
            groupInfo2.setLogo(item.getLogo());
            intent.putExtra("group_info", groupInfo2);

            ActivityTransitions.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, iconView, "other_group_element");
        }
    }

    /**
     * lay_imgs is cleared first because the holder is reused, so thumbnails from a previous item
     * would otherwise remain. A null works list leaves the strip empty.
     */
    private void bindWorkImages(Item item, ViewHolder holder) {
        List<Work> works = item.getWorks();

        LinearLayout dailyView = (LinearLayout) holder.getView(R.id.lay_imgs);
        dailyView.removeAllViews();

        if (works != null) {
            if (imageLayoutParams == null) {
                // Each thumbnail is a square (screen width − 60dp) / 3 wide, with a 15dp left
                // margin. For example, on a 1080px screen where 60dp is 180px and 15dp is 45px,
                // each thumbnail is (1080 − 180) / 3 = 300px, and three of them take 3 × 345 =
                // 1035px.
                int dailyW = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 60)) / 3;
                imageLayoutParams = new LinearLayout.LayoutParams(dailyW, dailyW);
                imageLayoutParams.leftMargin = ScreenUtils.dip2px(activity, 15);
            }

            // Every work in the list gets its own new ImageView; the loop has no cap on the count.
            for (int i = 0; i < works.size(); i++) {
                final Work work = works.get(i);

                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(imageLayoutParams);
                ImageLoader2.showWithCenterCrop(activity, work.getCover(), imageView);
                dailyView.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connection is checked at tap time. If connected,
                        // ContentOrJournalDetailActivity opens with the work's id and type 1.
                        if (!NetworkUtils.dataConnected(activity)) {
                            ToastUtils.showShortToast(activity, R.string.no_network);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, ContentOrJournalDetailActivity.class);
                            intent.putExtra("id", work.getId());
                            intent.putExtra("type", 1);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
