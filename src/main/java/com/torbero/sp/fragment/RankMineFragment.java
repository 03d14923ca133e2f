/*
 * Shows where the user's own group ranks. On the first view creation, initRecyclerView builds the
 * adapter and a header card, then loadMineData fetches RANK_MINE once. The response fills the rank
 * fields first; bindHeader then paints the header from the group object and those fields, and the
 * list entries become adapter rows. If parsing the list gives null or have_rank is false, the rows
 * are emptied and a footer shows a hint taken from the same list key.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.JsonApiCallback;
import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.ScreenUtils;
import unnamed.GroupListAdapter;
import unnamed.GroupPageNavigator;
import unnamed.NetworkHelper;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.UrlUtils;
import unnamed.ViewHolder;

/**
 * 我的排名
 */

public class RankMineFragment extends BaseCurrFragment {
    private View rootView;
    private Context context;
    private View headerView;
    private PublicIconView headerIconView;
    private TextView headerNameView;
    private TextView headerExpView;
    private TextView headerRankView;
    private TextView headerTotalRankView;

    private View loadingView;
    private BaseListAdapter<GroupInfo2> adapter;

    /**
     * Set only by bindHeader when a group arrives; the header click passes it as is, so it is null
     * if clicked before the response.
     */
    private GroupInfo2 myGroup;

    /**
     * Written in onSuccessed before bindHeader runs, because bindHeader reads them to choose and
     * fill the rank texts.
     */
    private boolean haveRank;
    private String levelRank;
    private String allRank;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
            // Order matters: initRecyclerView assigns loadingView and adapter, which loadMineData
            // uses at once. The request runs only on first inflation, not when the cached view is
            // reused.
            initRecyclerView();
            loadMineData();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }


    private void loadMineData() {
        loadingView.setVisibility(View.VISIBLE);
        NetworkHelper.get(this, ApiUrls.RANK_MINE + UrlUtils.getSensorData(context), new JsonApiCallback() {

            @Override
            public void onSuccessed(JSONObject data, String from) {
                haveRank = data.optBoolean("have_rank");
                allRank = data.optString("allrank");
                levelRank = data.optString("levelrank");

                List<GroupInfo2> myGroups = null;
                bindHeader(JsonParser.parseGroupInfo2(data.optJSONObject("group")));
                myGroups = JsonParser.parseGroupInfo2s(data.optJSONArray("list"));

                // Either a list that did not parse or have_rank false replaces the rows with an
                // empty list, so only the header and this footer show.
                if (myGroups == null || !haveRank) {
                    myGroups = new ArrayList<>();
                    //没有排行 增加一个footer
                    View footerView = View.inflate(context, R.layout.rank_mine_footer, null);
                    TextView hintView = (TextView) footerView.findViewById(R.id.hintView);
                    // Here list is read as text with optString for the hint, rather than as the
                    // array parsed above.
                    hintView.setText(data.optString("list"));
                    adapter.addFooterView(footerView, true);
                }

                adapter.setDatas(myGroups);
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinished() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        loadingView = rootView.findViewById(R.id.loadingView);

        adapter = new GroupListAdapter<GroupInfo2>((Activity) context, R.layout.rank_group_list_item) {
            @Override
            protected void convert(ViewHolder holder, GroupInfo2 data, int position, int itemType) {
                View infoLayout = holder.getView(R.id.infoLayout);
                TextView rankView = holder.getTextView(R.id.rankView);

                // The user's own group row hides the info block and shows a one-line rank
                // sentence; its click passes no icon view and true instead of false.
                if (data.isMy_group()) {
                    infoLayout.setVisibility(View.GONE);
                    rankView.setText("你的社团当前位于NO " + data.getRanking());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GroupPageNavigator.goToGroupPage(activity, data, null, "fromMyRank", true);
                        }
                    });

                } else {
                    infoLayout.setVisibility(View.VISIBLE);

                    // Rank comes from the entry's ranking value, not from its position in the
                    // list.
                    rankView.setText(data.getRanking() + "");
                    final PublicIconView groupIconView = holder.getPublicIconView(R.id.groupIconView);

                    ImageLoader.showAsBitmapWithCenterCrop(activity, data.getLogo(), groupIconView.getIconView());
                    ImageLoader.showAsBitmapNoPlaceHolder(activity, data.getSuperscript(), groupIconView.getSubscriptView());

                    holder.getTextView(R.id.groupNameView).setText(data.getName());
                    holder.getTextView(R.id.expView).setText(data.getExp() + "");

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入社团页面
                            GroupPageNavigator.goToGroupPage(activity, data, groupIconView, "fromMyRank", false);
                        }
                    });


                }

            }
        };

        // Inflated with no parent, so the header gets no layout params from its XML root;
        // initHeader supplies them.
        headerView = View.inflate(context, R.layout.rank_mine_header, null);
        initHeader();


        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
    }

    private void initHeader() {
        // Full width, wrapped height and a 10 dp margin converted to pixels on every side, set as
        // RecyclerView params since the header lives inside the list.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        int margin10 = ScreenUtils.dip2px(context, 10.0F);
        layoutParams.setMargins(margin10, margin10, margin10, margin10);
        headerView.setLayoutParams(layoutParams);

        headerIconView = (PublicIconView) headerView.findViewById(R.id.groupIconView);
        headerNameView = (TextView) headerView.findViewById(R.id.groupNameView);
        headerExpView = (TextView) headerView.findViewById(R.id.expView);
        headerTotalRankView = (TextView) headerView.findViewById(R.id.totalRankView);
        headerRankView = (TextView) headerView.findViewById(R.id.rankView);

        // Reads myGroup at click time, so it navigates with whatever group bindHeader stored last.
        headerView.findViewById(R.id.headerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到当前社团
                GroupPageNavigator.goToGroupPage((Activity) context, myGroup, headerIconView, "rank_mine_header", true);
            }
        });
    }

    private void bindHeader(GroupInfo2 groupInfo2) {
        // A null group leaves the header views and myGroup unchanged.
        if (groupInfo2 != null) {
            myGroup = groupInfo2;

            ImageLoader.showAsBitmapWithCenterCrop(context, groupInfo2.getLogo(), headerIconView.getIconView());
            ImageLoader.showAsBitmapNoPlaceHolder(context, groupInfo2.getSuperscript(), headerIconView.getSubscriptView());

            if(groupInfo2.is_orange()){
                headerNameView.setTextColor(context.getResources().getColor(R.color.orange_color));
            }else {
                headerNameView.setTextColor(context.getResources().getColor(R.color.material_title));
            }

            headerNameView.setText(groupInfo2.getName());
            headerExpView.setText("" + groupInfo2.getExp());

            // Example: have_rank true, allrank 12, levelrank 3 and new level 5 give 总榜排行 No.12 and
            // Lv 5 排行 No.3; with have_rank false both lines show fixed placeholder text.
            if (haveRank) {
                headerTotalRankView.setText("总榜排行 No." + allRank);
                headerRankView.setText("Lv " + myGroup.getNew_level() + " 排行 No." + levelRank);

            } else {
                headerTotalRankView.setText("总榜排行 即将上榜");
                headerRankView.setText("排名 1000 以内的社团才会进入榜单哟 ");
            }

        }
    }
}
