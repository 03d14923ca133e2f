/*
 * Shows a group's home page: a header with the group's logo, name and counts above a pager with
 * three tabs. Exactly one of two things identifies the group: a full GroupInfo2 extra or a bare
 * "group_id". On creation the header is drawn from the extra without counts. Later calls to
 * initHeadData with isLoaded true fill in the counts. The pager reuses fragments the
 * FragmentManager restored after recreation, and it loads the journal tab only when that tab is
 * selected.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.adapter.GroupPagerAdapter;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.fragment.GroupContentFragment;
import com.torbero.sp.fragment.GroupJournaltFragment;
import com.torbero.sp.fragment.GroupMemberFragment;
import com.torbero.sp.views.PublicIconView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader2;

/**
 * 社团主页：头部显示社团信息，下面是作品、日常、社团成员三个标签页。
 * Extras: "group_info" (GroupInfo2) or "group_id"; "title"; "entrance" (read by the content tab);
 * "is_from_task_publish" opens the 日常 tab.
 */
public class NewGroupPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the group's id from either extra. It is passed to every tab as the "group_id"
     * argument and compared with the current user's group to decide whether settings are shown.
     */
    public String groupId;
    private GroupInfo2 groupInfo;

    private PublicIconView groupIconView;
    private TextView groupNameView;
    private TextView groupCountView;
    private GroupJournaltFragment journalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_page);
        groupInfo = (GroupInfo2) getIntent().getSerializableExtra("group_info");
        // A serialized GroupInfo2 wins over the "group_id" extra. With only the id, the header
        // shows just the "title" extra until initHeadData is called.
        groupId = groupInfo != null ? groupInfo.getId() : getIntent().getStringExtra("group_id");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.skyLadderView).setOnClickListener(this);
        groupIconView = (PublicIconView) findViewById(R.id.groupIconView);
        ViewCompat.setTransitionName(groupIconView, "other_group_element");
        groupNameView = (TextView) findViewById(R.id.groupNameView);
        groupNameView.setText(getIntent().getStringExtra("title"));
        groupCountView = (TextView) findViewById(R.id.groupCountView);
        // 自己的社团才有设置入口
        View settingView = findViewById(R.id.settingView);
        // Settings appear only when the logged-in user belongs to a group and that group's id
        // equals groupId. Otherwise the view keeps its layout visibility and gets no listener.
        if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null
                && SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
            settingView.setVisibility(View.VISIBLE);
            settingView.setOnClickListener(this);
        }
        if (groupInfo != null) {
            // isLoaded is false here, so the counts line stays empty until complete server data
            // arrives.
            initHeadData(groupInfo, false);
        }
        initPager();
    }

    private void initPager() {
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        // 重建后沿用已恢复的各页，未恢复的才新建
        Fragment content = findPage(0);
        journalFragment = (GroupJournaltFragment) findPage(1);
        Fragment member = findPage(2);
        if (content == null) content = new GroupContentFragment();
        if (journalFragment == null) journalFragment = new GroupJournaltFragment();
        if (member == null) member = new GroupMemberFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(content);
        fragments.add(journalFragment);
        fragments.add(member);
        for (Fragment fragment : fragments) {
            // Restored fragments keep the arguments they were saved with. Only newly created ones
            // receive the shared "group_id" bundle.
            if (fragment.getArguments() == null) fragment.setArguments(args);
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager(), fragments));
        // 日常页在被选中时才加载
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every time the journal tab is selected, the journal fragment's initData(false)
                // runs again. This field always points at the fragment in the pager list.
                if (position == 1) {
                    journalFragment.initData(false);
                }
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        if (getIntent().getBooleanExtra("is_from_task_publish", false)) {
            // 等各页创建后再切换，日常页才能加载
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    private Fragment findPage(int position) {
        // The tag is the pager's view id plus the position, for example
        // "android:switcher:<viewPager id>:1" for the journal tab. The result is null when nothing
        // was restored.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * 显示社团头部信息；isLoaded 为 true 表示是从服务器取到的完整信息，此时才显示各项数量。
     */
    public void initHeadData(GroupInfo2 info, boolean isLoaded) {
        // A null info is ignored, so the header and groupInfo keep whatever they showed before.
        if (info == null) {
            return;
        }
        groupInfo = info;
        ImageLoader2.showAsBitmapWithCenterCrop(this, info.getLogo(), groupIconView.getIconView());
        ImageLoader2.showAsBitmapNoPlaceHolder(this, info.getSuperscript(), groupIconView.getSubscriptView());
        groupNameView.setText(info.getName());
        if (isLoaded) {
            // For example, 12 likes, 5 members and 30 works produce "12人应援  成员5  作品30".
            groupCountView.setText(info.getLike_num() + "人应援  成员" + info.getMember_num() + "  作品" + info.getContent_num());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.settingView:
                startActivity(new Intent(this, EditGroupInfoActivity.class));
                break;
            case R.id.skyLadderView:
                // The click does nothing until groupInfo is known, either from the intent or from
                // an earlier initHeadData call.
                if (groupInfo != null) {
                    Intent intent = new Intent(this, SkyLadderActivity.class);
                    intent.putExtra("group_id", groupInfo.getId());
                    intent.putExtra("group_logo", groupInfo.getLogo());
                    intent.putExtra("group_name", groupInfo.getName());
                    startActivity(intent);
                }
                break;
        }
    }
}
