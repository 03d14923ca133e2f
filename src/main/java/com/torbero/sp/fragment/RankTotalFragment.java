/*
 * Shows the overall group ranking as one flat list. initViews maps two item types to layouts, with
 * the first three positions using the top layout and the rest the normal one. Each onResume calls
 * initPreData, which fetches RANK_TOTAL only while groupList is empty and the adapter exists,
 * replaces groupList with the parsed groups and hands it to the adapter.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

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

public class RankTotalFragment extends BaseCurrFragment {

    private View rootView;
    private Context context;
    private View loadingView;
    private List<GroupInfo2> groupList = new ArrayList<>();
    private BaseListAdapter<GroupInfo2> adapter;
    /**
     * Only used as keys into the layout map and as return values of getLayoutType, so they just
     * need to differ.
     */
    public static final int TYPE_TOP = 10; //列表项类型 前三名

    public static final int TYPE_NORMAL = 20; //列表项类型 其余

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

        // Maps each item type to the layout the adapter inflates for it.
        SparseIntArray lists = new SparseIntArray();
        lists.put(TYPE_TOP, R.layout.rank_group_list_item_total);
        lists.put(TYPE_NORMAL, R.layout.rank_group_list_item);


        adapter = new GroupListAdapter<GroupInfo2>((Activity) context, lists) {
            @Override
            protected int getLayoutType(int position) {
                // Positions 0, 1 and 2 get TYPE_TOP and position 3 onward TYPE_NORMAL, so the top
                // layout holds exactly three rows when the list has three or more.
                return position < 3 ? TYPE_TOP : TYPE_NORMAL;
            }


            @Override
            protected void convert(ViewHolder holder, final GroupInfo2 data, int position, int itemType) {
                //前三名的布局中有分割线，只有第一名显示
                if (position < 3) {
                    holder.getView(R.id.dividerView).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                }

                // Shows the entry's position field plus one rather than the adapter position.
                holder.getTextView(R.id.rankView).setText(((data.position + 1) + ""));

                final PublicIconView groupIconView = holder.getPublicIconView(R.id.groupIconView);
                ImageLoader.showAsBitmapWithCenterCrop(activity, data.getLogo(), groupIconView.getIconView());
                ImageLoader.showAsBitmapNoPlaceHolder(activity, data.getSuperscript(), groupIconView.getSubscriptView());

                // Set in both branches because recycled rows would otherwise keep the last group's
                // color.
                if(data.is_orange()){
                    holder.getTextView(R.id.groupNameView).setTextColor(activity.getResources().getColor(R.color.orange_color));
                }else {
                    holder.getTextView(R.id.groupNameView).setTextColor(activity.getResources().getColor(R.color.material_title));
                }

                holder.getTextView(R.id.groupNameView).setText(data.getName());

                holder.getTextView(R.id.expView).setText("" + data.getExp());

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //进入社团页面
                        GroupPageNavigator.goToGroupPage(activity, data, groupIconView, "fromAllRank", false);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the guard in initPreData makes it a no-op once a load has
        // succeeded, so a failed load is retried on the next resume.
        initPreData();
        UrlUtils.StaticTopGroupLevel(context);
    }

    @Override
    public void initPreData() {
        // adapter is null until initViews has run from onCreateView, which also means loadingView
        // is not yet set, so returning early avoids touching it.
        if (!groupList.isEmpty() || adapter == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        NetworkHelper.get(this, ApiUrls.RANK_TOTAL + UrlUtils.getSensorData(context), new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject data, String from) {
                List<GroupInfo2> groupInfo2s = JsonParser.parseGroupInfo2s(data.optJSONArray("list"));

                // A null parse result keeps the current list and adapter contents.
                if (groupInfo2s != null) {
                    // groupList is cleared first, so after addAll it holds exactly this
                    // response's groups.
                    groupList.clear();
                    groupList.addAll(groupInfo2s);
                    adapter.setDatas(groupList);
                }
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


}
