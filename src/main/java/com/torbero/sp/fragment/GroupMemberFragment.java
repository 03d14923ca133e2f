/*
 * Shows one group's members as a two-column staggered grid below a header holding a
 * group-structure entry and an invite entry. The view and adapter are built once. Every onResume
 * sends a signed member-list request, replaces the adapter's data with the parsed users, and keeps
 * the returned invite URL for the invite screen. The invite entry is shown only for a logged-in
 * user whose own group matches the group_id argument; this is checked when the header is built and
 * again whenever the fragment becomes visible. Tapping a member opens that member's personal page
 * with the user object attached.
 */
package com.torbero.sp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.superpower.GroupStructActivity;
import com.torbero.superpower.InviteActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.ViewHolder;
import unnamed.ScreenUtils;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ActivityTransitions;
import unnamed.ImageLoader2;
import unnamed.LoadMoreAdapter2;
import unnamed.EntityParser;

public class GroupMemberFragment extends BaseCurrFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LoadMoreAdapter2<CurrentUser> adapter;
    /**
     * Used only for the initial bind; each response hands the adapter the parser's own new list
     * instead.
     */
    private List<CurrentUser> members = new ArrayList<>();
    private String groupId;
    private View inviteView;
    /**
     * Stays "" until the first successful response, so an early tap on invite passes an empty URL.
     */
    private String inviteUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once; the adapter and header survive a rebuilt view, while fresh data comes from
        // onResume.
        if (rootView == null) {
            groupId = getArguments().getString("group_id");
            rootView = inflater.inflate(R.layout.fragment_member_list, container, false);
            initRecyclerView();
        } else {
            // Detaches the cached view from its previous container, since Android rejects adding a
            // view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Half of the screen width left after 24dp of spacing; e.g. if dip2px returns 72 for 24 on
        // a 1080px screen, each tile image is (1080-72)/2 = 504px tall.
        final int itemHeight = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 24)) / 2;
        final int lastBottomMargin = ScreenUtils.dip2px(getActivity(), 40);
        adapter = new LoadMoreAdapter2<CurrentUser>(getActivity(), R.layout.item_member_list) {
            @Override
            protected void onViewHolderCreated(ViewHolder viewHolder, int viewType) {
                ImageView itemImageView = viewHolder.getImageView(R.id.userIconView);
                if (itemImageView != null) {
                    ViewGroup.LayoutParams params = itemImageView.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    } else {
                        params.height = itemHeight;
                    }
                    itemImageView.setLayoutParams(params);
                }
            }

            @Override
            protected void convert(ViewHolder viewHolder, final CurrentUser data, int position) {
                ImageView userIconView = viewHolder.getImageView(R.id.userIconView);
                ImageLoader2.showAsBitmapWithCenterCrop(getActivity(), data.getHead_pic_large(), userIconView);
                viewHolder.getTextView(R.id.userNameVew).setText(data.getUsername());
                // Visibility is set in both branches because recycled holders may still be hidden
                // from an earlier member.
                if (TextUtils.isEmpty(data.getAlias_name())) {
                    viewHolder.getTextView(R.id.userPositionView).setVisibility(View.GONE);
                } else {
                    viewHolder.getTextView(R.id.userPositionView).setVisibility(View.VISIBLE);
                    viewHolder.getTextView(R.id.userPositionView).setText(data.getAlias_name());
                }
                if (TextUtils.isEmpty(data.getSkill())) {
                    viewHolder.getTextView(R.id.userSkillView).setVisibility(View.GONE);
                } else {
                    viewHolder.getTextView(R.id.userSkillView).setVisibility(View.VISIBLE);
                    viewHolder.getTextView(R.id.userSkillView).setText(data.getSkill());
                }
                // The cast needs itemCardView to be the item's root, whose params come from the
                // RecyclerView.
                RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) viewHolder.getView(R.id.itemCardView).getLayoutParams();
                // Example: with datas size 6 the threshold is 4, so positions 5 and above get the
                // extra bottom margin; all other positions are reset to 0 because holders are
                // reused.
                if (position > datas.size() - 2) {//布局里面有个headerView
                    itemLayoutParams.bottomMargin = lastBottomMargin;
                } else {
                    itemLayoutParams.bottomMargin = 0;
                }
                viewHolder.getView(R.id.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The whole member object is passed under user_flag, not only an id.
                        intent.putExtra("user_flag", data);
                        ActivityTransitions.launchOtherActivitysWithData(getActivity(), PersonalActivity.class, intent, null);
                    }
                });
            }
        };
        View headerView = View.inflate(getActivity(), R.layout.header_group_member_list, null);
        inviteView = headerView.findViewById(R.id.inviteView);
        // First check, made while the header is built; the check is repeated in
        // setUserVisibleHint.
        updateInviteView();

        headerView.findViewById(R.id.groupStructView).setOnClickListener(this);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        // Binds the empty list with load-more on until the first response arrives.
        adapter.setDatas(members, true);
    }

    /**
     * 更新邀请View
     */
    private void updateInviteView() {
        // The entry is only ever made visible, never hidden again, so it stays shown for the life
        // of this view once the check passes.
        if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.isHave_group() && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setOnClickListener(this);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checks again when the fragment becomes visible, in case the logged-in user or their
        // group changed.
        if (isVisibleToUser) {
            updateInviteView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the whole list again on every resume; there is no cursor or paging.
        loadMembers();
    }

    /**
     * 加载成员
     */
    private void loadMembers() {
        StringBuilder url = new StringBuilder();
        url.append(ApiUrls.GROUP_MEMBER_LIST);
        // group_id is left out when no id was given.
        if (!TextUtils.isEmpty(groupId)) {
            url.append("&group_id=").append(UrlUtils.encodeParams(groupId));
        }
        url.append("&department_id=0");
        url.append(UrlUtils.getSensorData(getActivity()));
        if (SuperPowerApplication.currentUser != null) {
            // Unlike the list fragments, the parameter values here are URL-encoded before being
            // appended.
            url.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        try {
            // Signs the URL built so far, then appends the signature in encoded form.
            String sign = UrlUtils.processEncodeUrl(url.toString());

            url.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, url.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // Other flags leave the current list and invite URL unchanged.
                if (1 == flag) {
                    inviteUrl = result.optString("invite_url");
                    List<CurrentUser> userList = EntityParser.parseCurrentUsers(result.optJSONArray("list"));
                    // Replaces all data and binds with load-more off, since the full list arrives
                    // in one response.
                    adapter.setDatas(userList, false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests started with this fragment as their tag.
        NetworkHelper.cancel(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.groupStructView:
                // Without a group id the tap does nothing.
                if (!TextUtils.isEmpty(groupId)) {
                    intent.setClass(getContext(), GroupStructActivity.class);
                    intent.putExtra("group_id", groupId);
                } else {
                    return;
                }
                break;
            case R.id.inviteView:
                // Passes whatever URL the last successful member load returned.
                intent.putExtra("invite_url", inviteUrl);
                intent.setClass(getContext(), InviteActivity.class);
                break;
        }
        startActivity(intent);
    }
}
