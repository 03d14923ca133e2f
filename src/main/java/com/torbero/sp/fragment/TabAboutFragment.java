/*
 * Shows the "about" tab of a user profile: a header view holding sex, age, group, location, Weibo
 * link, up to six followed groups and tags, placed in a RecyclerView whose data list is never
 * filled here. The CurrentUser comes from the "user" argument, and one signed GET fills the header
 * through showResult. The header stays hidden until the first successful response, and
 * onActivityCreated uses that visibility to skip a refetch after a restore. EventBus events redraw
 * or reload the header, but only when the shown profile belongs to the logged-in user. Taps on the
 * header open web, group, follow-list or tag pages.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.MultiTagView;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.AboutMeActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperRelateMeActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DividerSpacingDecoration;
import unnamed.EntityParser;
import unnamed.EmptyApiCallback;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ImageLoader;
import unnamed.JournalFeedAdapter;
import unnamed.UrlUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.ViewTag;

public class TabAboutFragment extends Fragment {

    /**
     * Taken from getActivity() on each onCreateView and used as the context for views, toasts and
     * intents.
     */
    private Activity activity;
    private Bundle arguments;
    private View rootView = null;
    private RecyclerView recyclerView;
    private JournalFeedAdapter adapter;
    /**
     * Handed to the adapter once and never filled in this class, so the list shows only the
     * header.
     */
    private List<ContentOrJournal> contents = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private CurrentUser user;
    private View headerView;
    private RelativeLayout progressLayout;
    private FrameLayout.LayoutParams headerLayoutParams;
    private TextView sexView, ageView, groupView, locationView, weiboView, attentionView;
    private LinearLayout attentionLayout;
    private MultiTagView tagView;
    private RelativeLayout attentionContent, groupDetailContent;
    private TextView emptyView;
    /**
     * Kept from the last response so a later profile-refresh event can redraw the basic info
     * without another request.
     */
    private String groupName;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        arguments = getArguments();
        // The inflated view is cached for the fragment's lifetime, so lookups, header creation and
        // EventBus registration happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_about, null);
            // An arguments bundle is required here; the "user" entry may be null, in which case
            // loadUserDetail makes no request.
            user = (CurrentUser) arguments.getSerializable("user");
            initViews(rootView);
        } else {
            // A view can have only one parent, so a cached view still attached to its old
            // container is detached before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The profile is fetched on a fresh start. After a state restore a request is made only
        // when the header has not been filled yet.
        if(savedInstanceState == null || headerView.getVisibility() != View.VISIBLE) {
            loadUserDetail(user);
        }
    }

    /**
     * Builds the list once: a linear layout, a divider decoration, the feed adapter, and a
     * full-width header that stays hidden until data arrives. The header's visibility later serves
     * as the "already filled" marker, and bindViews caches its child views.
     */
    private void initViews(View view) {
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));
        adapter = new JournalFeedAdapter(activity, true, layoutManager);
        recyclerView.setAdapter(adapter);
        headerView = View.inflate(activity, R.layout.item_person_about_view, null);
        headerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        adapter.addHeaderView(headerView);
        headerView.setLayoutParams(headerLayoutParams);
        adapter.setDatas(contents, false);
        headerView.setVisibility(View.GONE);
        bindViews(headerView);
        // Paired with the unregister in onDestroy; initViews runs only once per instance, so the
        // subscription is made only once.
        EventBus.getDefault().register(this);
    }

    /**
     * No request is made for a null user; without a data connection the spinner is hidden and a
     * toast is shown instead.
     */
    private void loadUserDetail(CurrentUser user) {
        if (user != null) {
            if (!NetworkUtils.dataConnected(activity)) {
                progressLayout.setVisibility(View.GONE);
                ToastUtils.showShortToast(activity, R.string.no_network);
            } else {
                // The URL is the base, an optional encoded uid and the sensor data, then a sign
                // computed over everything before it and appended last. If encoding throws, the
                // request is sent without a sign.
                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.USER_ABOUT_URL);
                if (!TextUtils.isEmpty(this.user.getuId())) {
                    sb.append("&uid=").append(UrlUtils.encodeParams(this.user.getuId()));
                }
                sb.append(UrlUtils.getSensorData(activity));
                try {
                    String sign = UrlUtils.processEncodeUrl(sb.toString());
                    sb.append("&sign=").append(sign);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                    @Override
                    public void onSuccessed(int flag, String msg, JSONObject result) {
                        // Only flag 1 renders the response; any other flag leaves the header as it
                        // was, which is still hidden on a first load.
                        if (1 == flag) {
                            showResult(result);
                        }
                        // The spinner is hidden here and again in onFinished, so it goes away
                        // whatever the outcome.
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinished() {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Collects group objects, skipping entries that are not objects, and tag strings, then fills
     * the three header sections and only after that shows the header.
     */
    private void showResult(JSONObject result) {
        List<GroupInfo2> groupInfo2List = new ArrayList<>();
        JSONArray list = result.optJSONArray("group");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject group = list.optJSONObject(i);
                if (group != null) {
                    groupInfo2List.add(EntityParser.parseGroupInfo2(group));
                }
            }
        }
        ArrayList<String> tags = new ArrayList<>();
        JSONArray tag = result.optJSONArray("tags");
        if (tag != null) {
            for(int i = 0; i < tag.length(); i++) {
                tags.add(tag.optString(i));
            }
        }
        // A missing "group_name" becomes an empty string, which showUserInfo shows as the no-group
        // text.
        groupName = result.optString("group_name");
        showUserInfo(user, groupName);
        showAttentionGroups(groupInfo2List);
        showTags(tags);
        headerView.setVisibility(View.VISIBLE);
    }

    private void bindViews(View view) {
        sexView = (TextView) view.findViewById(R.id.tv_sex);
        ageView = (TextView) view.findViewById(R.id.tv_age);
        groupView = (TextView) view.findViewById(R.id.tv_group);
        locationView = (TextView) view.findViewById(R.id.tv_location);
        weiboView = (TextView) view.findViewById(R.id.tv_weibo);
        attentionContent = (RelativeLayout) view.findViewById(R.id.rl_attention_content);
        groupDetailContent = (RelativeLayout) view.findViewById(R.id.rl_group_detail_content);
        attentionView = (TextView) view.findViewById(R.id.tv_attention);
        attentionLayout = (LinearLayout) view.findViewById(R.id.ll_attention);
        tagView = (MultiTagView) view.findViewById(R.id.mTagAbout);
        emptyView = (TextView) view.findViewById(R.id.tv_tab_empty);
        // Tags are read-only here: there is no add button, and a tap opens that tag's page.
        tagView.setShowAddButton(false);
        tagView.setonClick(new MultiTagView.OnTagClickListener() {
            @Override
            public void onClickButton(String tag_name, TextView button) {
                openTagPage(tag_name);
            }
        });
        bindClickListeners();
    }

    private void bindClickListeners() {
        attentionContent.setOnClickListener(clickListener);
        groupDetailContent.setOnClickListener(clickListener);
    }

    /**
     * Shared by the two header rows and, once a Weibo value is set, by the Weibo text; the branch
     * is chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_weibo:
                    // The URL was stored as the view's tag by showUserInfo.
                    String weiBoUrl = (String) weiboView.getTag();
                    openWebPage(weiBoUrl);
                    break;
                case R.id.rl_group_detail_content:
                    openGroupPage(user);
                    break;
                case R.id.rl_attention_content:
                    openAttentionPage(user);
                    break;
            }
        }
    };

    private void openWebPage(String link) {
        if (!TextUtils.isEmpty(link)) {
            if (NetworkUtils.dataConnected(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, WebPageNoneJsActivity.class);
                intent.putExtra("url",link);
                startActivity(intent);
            } else {
                ToastUtils.showShortToast(activity, R.string.no_network);
            }
        }
    }

    private void openGroupPage(CurrentUser user) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if (user != null) {
                GroupInfo groupInfo = user.getGroup();
                // The group id must be non-empty and parse to a positive integer; an id of "0",
                // for example, shows the no-group toast instead of opening the page.
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getId())) {
                    if (Integer.parseInt(groupInfo.getId()) > 0) {
                        Intent intent = new Intent();
                        intent.setClass(activity, NewGroupPageActivity.class);
                        intent.putExtra("group_id",groupInfo.getId());
                        intent.putExtra("entrance", "fromTabAboutFragment");
                        startActivity(intent);
                    } else {
                        ToastUtils.showShortToast(activity, "您还没有社团哦~~");
                    }
                } else {
                    ToastUtils.showShortToast(activity, "您还没有社团哦~~");
                }
            }
        }
    }

    /**
     * Sent as the "flag" extra to the follow list; nothing in this class changes it from 1.
     */
    private int relateFlag = 1;

    private void openAttentionPage(CurrentUser user) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            if (user != null) {
                // Nothing happens when the user has no uid.
                if (!TextUtils.isEmpty(user.getuId())) {
                    Intent intent = new Intent();
                    intent.setClass(activity,SuperRelateMeActivity.class);
                    intent.putExtra("uid",user.getuId());
                    intent.putExtra("flag",relateFlag);
                    startActivity(intent);
                }
            }
        }
    }

    private void showUserInfo(CurrentUser user, String groupName) {
        if (user != null) {
            // Sex codes "2" and "1" each select a fixed label; any other value, including null,
            // shows the unknown text.
            if ("2".equals(user.getSex())) {
                sexView.setText("男");
            } else if ("1".equals(user.getSex())) {
                sexView.setText("女");
            } else {
                sexView.setText("未知");
            }
            // Concatenation passes a string, so a numeric age is never read as a resource id.
            ageView.setText("" + user.getAge());
            if (TextUtils.isEmpty(groupName)) {
                groupView.setText("还没有任何社团哦~");
            } else {
                groupView.setText(groupName);
            }
            // Example: province "X" with city "X" shows "X" once, "X" with "Y" shows "X Y", and if
            // either is empty the unknown text is shown.
            if ((!TextUtils.isEmpty(user.getProvince())) && (!TextUtils.isEmpty(user.getCity()))) {
                if (user.getProvince().equals(user.getCity())) {
                    locationView.setText(user.getProvince());
                } else {
                    locationView.setText(user.getProvince() + " " + user.getCity());
                }
            } else {
                locationView.setText("未知");
            }
            if (TextUtils.isEmpty(user.getWeiBo())) {
                weiboView.setText("未知");
            } else {
                // Only in this branch does the Weibo value become the link target and the view
                // become clickable.
                weiboView.setText(user.getWeiBo());
                weiboView.setTag(user.getWeiBo());
                weiboView.setOnClickListener(clickListener);
            }

        }
    }

    private void showAttentionGroups(List<GroupInfo2> groupInfo2s) {
        // Cleared first so that a reload replaces the previous icons rather than adding to them.
        attentionLayout.removeAllViews();
        // The count comes from the logged-in user's record when the profile is their own; with no
        // logged-in user, an empty login uid or a different profile, it comes from the viewed
        // user.
        if (SuperPowerApplication.currentUser == null) {
            attentionView.setText("共" + user.getLike_group_num());
        } else {
            String currentUid = SuperPowerApplication.currentUser.getuId();
            String userId = user.getuId();
            if (TextUtils.isEmpty(currentUid)) {
                attentionView.setText("共" + user.getLike_group_num());
            } else {
                if (currentUid.equals(userId)) {
                    attentionView.setText("共" + SuperPowerApplication.currentUser.getLike_group_num());
                } else {
                    attentionView.setText("共" + user.getLike_group_num());
                }
            }
        }
        // Placeholder text when no groups are followed; the loop below then runs zero times.
        if (groupInfo2s == null || groupInfo2s.size() == 0) {
            TextView empty = new TextView(activity);
            empty.setText("暂无关注的社团");
            attentionLayout.addView(empty);
        }
        int size = groupInfo2s.size();
        int total;
        // At most six icons are shown.
        if (size > 6) {
            total = 6;
        } else {
            total = size;
        }
        // Each icon is a square one sixth of the screen width minus 35dp; on a 1080px screen at
        // density 3, 35dp is 105px, so the side is (1080 - 105) / 6 = 162px after integer
        // division.
        int width = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 35.0F)) / 6;
        for (int i = 0; i < total; i++) {
            View itemView = View.inflate(activity,R.layout.item_attention_group,null);
            LinearLayout ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
            ViewGroup.LayoutParams params = ll_content.getLayoutParams();
            params.height = width;
            params.width = width;
            PublicIconView group_icon = (PublicIconView) itemView.findViewById(R.id.group_icon);
            GroupInfo2 groupInfo2 = groupInfo2s.get(i);
            // A null entry is skipped but still uses one of the six slots.
            if (groupInfo2 != null) {
                ImageLoader.showAsBitmap(activity, groupInfo2.getLogo(), group_icon.getIconView());
                // The click handler reads the group back from the clicked view's tag and passes
                // it, with the view and the name "other_group_element", to the launcher.
                group_icon.setTag(groupInfo2);
                group_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("group_info",(GroupInfo2) v.getTag());
                        intent.putExtra("entrance", "fromTabAboutFragment");
                        ActivityLauncher.launchOtherActivitysWithData(activity,NewGroupPageActivity.class,intent,v,"other_group_element");
                    }
                });
                attentionLayout.addView(itemView);
            }
        }
    }

    private void showTags(final ArrayList<String> strings) {
        // Posted to a Handler on the calling thread's looper, so the tag views change after the
        // current message finishes; the fragment may be detached by then, so isAdded is checked
        // before adding tags.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (strings == null || strings.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    tagView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    tagView.setVisibility(View.VISIBLE);
                    // Old tags are removed first so a reload does not duplicate them.
                    tagView.removeAllTagView();
                    if (isAdded()) {
                        tagView.addTags(strings, R.drawable.tab_attention_bg,
                                SuperPowerApplication.getInstance().getResources().getColor(R.color.tag_attention));
                    }
                }
            }
        });
    }

    private void openTagPage(String tag_name) {
        Intent intent = new Intent(activity, AboutMeActivity.class);
        // The tag page is opened with type 2 and the tag name.
        intent.putExtra("type",2);
        intent.putExtra("tag",tag_name);
        activity.startActivity(intent);

    }

    /**
     * 收到事件后刷新当前用户的资料
     */
    public void onEventMainThread(ViewTag event) {
        // Tag 228 redraws sex, age, group, location and Weibo from the logged-in user's record,
        // keeping the last group name, and only when that user is the one shown. Tag 12333 reloads
        // the whole header, and any other tag is ignored.
        switch (event.tag) {
            case 228:
                if (SuperPowerApplication.currentUser != null) {
                    if (user != null) {
                        if (SuperPowerApplication.currentUser.getuId().equals(user.getuId())) {
                            showUserInfo(SuperPowerApplication.currentUser, groupName);
                        }
                    }
                }
                break;
            case 12333:
                refreshIfCurrentUser();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshIfCurrentUser() {
        if (SuperPowerApplication.currentUser != null) {
            if (user != null) {
                String currentUid = SuperPowerApplication.currentUser.getuId();
                String userId = user.getuId();
                // Reloads only when the shown profile is the logged-in user's own.
                if (currentUid.equals(userId)) {
                    loadUserDetail(user);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            // The adapter is also asked to unregister.
            adapter.unregisterEvenBus();
        }
    }

}
