/*
 * Shows groups that rose fastest, sectioned by level, in the same shape as the level ranking.
 * initPreData requests RANK_UP_FAST once, and addGroupsFromJson turns each level into a name-only
 * header entry followed by its groups in the shared groupList. convert picks the header or group
 * half of one item layout by whether the id is empty, and group rows show week experience rather
 * than total experience. The root view, adapter and list are kept and reused across view
 * recreation.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonApiCallback;
import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.GroupListAdapter;
import unnamed.GroupPageNavigator;
import unnamed.NetworkHelper;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.UrlUtils;
import unnamed.ViewHolder;

/**
 * 上升最快
 */

public class RankUpFastFragment extends BaseCurrFragment {
    private View rootView;
    private Context context;
    private View loadingView;
    private BaseListAdapter<GroupInfo2> adapter;
    /**
     * Holds headers and groups in display order; initPreData treats a non-empty list as already
     * loaded.
     */
    private List<GroupInfo2> groupList = new ArrayList<>();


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
            initViews();
        } else {
            // A reused root may still sit in the earlier container, and Android refuses to add a
            // view that already has a parent, so it is detached first.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }



    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        loadingView = rootView.findViewById(R.id.loadingView);

        adapter = new GroupListAdapter<GroupInfo2>((Activity) context, R.layout.rank_group_list_item) {
            @Override
            protected void convert(ViewHolder holder, final GroupInfo2 data, int position, int itemType) {
                View levelLayout = holder.getView(R.id.levelLayout);
                View contentLayout = holder.getView(R.id.contentLayout);
                // Header entries carry only a name from addGroupsFromJson, so an empty id marks
                // them.
                if (TextUtils.isEmpty(data.getId())) {
                    //level页
                    levelLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);

                    // Only the first header keeps space for the hint view (INVISIBLE); later
                    // headers drop it entirely (GONE), and only they get a divider.
                    holder.getView(R.id.upFastRankHintView).setVisibility(position==0?View.INVISIBLE:View.GONE);
                    View dividerView = holder.getView(R.id.dividerView);
                    dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                    holder.getTextView(R.id.levelView).setText(data.getName());
                } else {
                    //具体的圈
                    levelLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // position is the entry's own field, plus one for display; the adapter
                    // position would count header rows.
                    holder.getTextView(R.id.rankView).setText(((data.position + 1) + ""));

                    final PublicIconView groupIconView = holder.getPublicIconView(R.id.groupIconView);
                    ImageLoader.showAsBitmapWithCenterCrop(activity, data.getLogo(), groupIconView.getIconView());
                    ImageLoader.showAsBitmapNoPlaceHolder(activity, data.getSuperscript(), groupIconView.getSubscriptView());

                    holder.getTextView(R.id.groupNameView).setText(data.getName());

                    // Colors are set in both branches since recycled rows keep their previous
                    // color.
                    if(data.is_orange()){
                        holder.getTextView(R.id.groupNameView).setTextColor(activity.getResources().getColor(R.color.orange_color));
                    }else {
                        holder.getTextView(R.id.groupNameView).setTextColor(activity.getResources().getColor(R.color.material_title));
                    }

                    // Displays getWeek_exp, unlike the other rankings, which show getExp.
                    holder.getTextView(R.id.expView).setText("" + data.getWeek_exp());

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进入社团页面
                            GroupPageNavigator.goToGroupPage(activity, data, groupIconView, "RankUpFastFragment", false);
                        }
                    });
                }

            }
        };
        recyclerView.setAdapter(adapter);

    }



    @Override
    public void initPreData() {
        // Skips the request once a load has filled the list; after a failure the list is still
        // empty, so a later call tries again.
        if (!groupList.isEmpty()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        NetworkHelper.get(this, ApiUrls.RANK_UP_FAST + UrlUtils.getSensorData(context), new JsonApiCallback() {

            @Override
            public void onSuccessed(JSONObject data, String from) {
                addGroupsFromJson(data.optJSONArray("list"));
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

    private void addGroupsFromJson(JSONArray jsonArray) {
        // A null array leaves groupList and the adapter unchanged.
        if (jsonArray != null) {
            // Cleared first so a repeated load rebuilds the list instead of appending to it.
            groupList.clear();
            int size = jsonArray.length();
            JSONObject json;
            for (int i = 0; i < size; i++) {
                json = jsonArray.optJSONObject(i);

                //这里的name为level 等级
                GroupInfo2 levelGroup = new GroupInfo2();
                levelGroup.setName(json.optString("name"));
                groupList.add(levelGroup);

                groupList.addAll(JsonParser.parseGroupInfo2s(json.optJSONArray("list")));
            }

            adapter.setDatas(groupList);
        }
    }


}
