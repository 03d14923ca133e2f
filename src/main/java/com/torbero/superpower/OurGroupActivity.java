/*
 * Shows the signed-in user's own group page: a header with the group's logo, superscript, name and
 * like count, and four swipeable tabs (task, content, journal, member), each fragment given the
 * group id as an argument. The header is first filled from the group cached on the current user.
 * It is refreshed when the task fragment reports a GroupInfo2 through onGetGroupInfo, and that
 * stored groupInfo gates every header button, so share, publish, settings, about and fans taps do
 * nothing until it has arrived. One-time guide overlays are driven by preference flags. EventBus
 * events can close the screen or jump to and refresh the journal tab, and a user without a group
 * gets the activity finished at once.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.fragment.BaseCurrFragment;
import com.torbero.sp.fragment.GroupContentFragment;
import com.torbero.sp.fragment.GroupJournaltFragment;
import com.torbero.sp.fragment.GroupMemberFragment;
import com.torbero.sp.fragment.GroupTaskFragment;
import com.torbero.sp.transition.BaseTransActivity;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.ShareUtils;
import unnamed.PrefsUtils;
import unnamed.ScreenUtils;
import de.greenrobot.event.EventBus;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class OurGroupActivity extends BaseTransActivity implements View.OnClickListener,GroupTaskFragment.OnGetGroupInfoListener{

    private Toolbar toolbar;

    private String groupId;
    /**
     * Null until the task fragment calls onGetGroupInfo with a non-null value; onClick and the
     * open* helpers check it before doing anything.
     */
    private GroupInfo2 groupInfo;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private PublicIconView groupIconView;
    private TextView groupNameView;
    private TextView groupFileView;
    private TextView funsNumView;
    private View guideMemberView;

    private GroupTaskFragment taskFragment;
    private GroupJournaltFragment journalFragment;
    private GroupContentFragment contentFragment;
    private GroupMemberFragment memberFragment;
    private GroupPagerAdapter pagerAdapter;

    private PopupWindow guidePopup;
    private View settingView;
    private ImageView upgradeImageView;

    private PopupWindow upgradePopup;
    private boolean upgradeShown = false;

    /**
     * Indexed directly by the level passed to initPopWindow, which only accepts 2 to 8, so indexes
     * 0 and 1 are never used; for example level 5 shows levelup_level_5.
     */
    private int[] levelImages = new int[]{
            R.drawable.levelup_level_2,
            R.drawable.levelup_level_2,
            R.drawable.levelup_level_2,
            R.drawable.levelup_level_3,
            R.drawable.levelup_level_4,
            R.drawable.levelup_level_5,
            R.drawable.levelup_level_6,
            R.drawable.levelup_level_7,
            R.drawable.levelup_level_8};

    public static final String GROUP_INFO_KEY = "group_info";
    public static final String GROUP_ID_KEY="group_id";
    /**
     * Holds the per-group orange-guide flag. It is assigned only in the group branch of onCreate,
     * before showOrangeGuide reads it.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            setTranslucentStatus(true);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.list_bg);
        setContentView(R.layout.activity_our_group);
        // Without a group nothing is initialised, registered or inflated; the activity just
        // finishes.
        if(SuperPowerApplication.currentUser.isHave_group()){
            groupId = SuperPowerApplication.currentUser.getGroup().getId();
            initViews();
            // Must be set before showOrangeGuide below, which reads prefs.
            prefs = getSharedPreferences("preferences_is_first", MODE_PRIVATE);
            EventBus.getDefault().register(this);
            showOrangeGuide();
        }else{
            finish();
        }

    }

    private void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        // The header block gets an extra 36 dp top margin only on versions below KitKat, the ones
        // where onCreate does not make the status bar translucent.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            View groupInfoLayout = findViewById(R.id.groupInfoLayout);
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) groupInfoLayout.getLayoutParams();
            params.topMargin = ScreenUtils.dip2px(context, 36.0F);
            groupInfoLayout.setLayoutParams(params);
        }
        guideMemberView = findViewById(R.id.guideMemberView);
        // Defaults to true, so the member-tab marker shows until the member page (position 3) is
        // selected once, which saves false.
        boolean guide_member = PrefsUtils.getBoolean(context, "guide_member", true);
        if(guide_member){
            guideMemberView.setVisibility(View.VISIBLE);
        }

        settingView = findViewById(R.id.settingView);
        settingView.setOnClickListener(this);
        findViewById(R.id.publishView).setOnClickListener(this);
        findViewById(R.id.shareView).setOnClickListener(this);

        groupIconView = (PublicIconView)findViewById(R.id.groupIconView);
        groupNameView = (TextView)findViewById(R.id.groupNameView);
        funsNumView = (TextView)findViewById(R.id.groupFunsNumView);

        // Initial header values come from the user's cached group; onGetGroupInfo overwrites the
        // same four views with fresher data.
        ImageLoader.showAsBitmapWithCenterCrop(context, SuperPowerApplication.currentUser.getGroup().getLogo(), groupIconView.getIconView());
        ImageLoader.showAsBitmapNoPlaceHolder(context, SuperPowerApplication.currentUser.getGroup().getSupercript(), groupIconView.getSubscriptView());
        groupNameView.setText(SuperPowerApplication.currentUser.getGroup().getName());
        funsNumView.setText(""+SuperPowerApplication.currentUser.getGroup().getLike_num());
        // 关于社团
        groupFileView = (TextView)findViewById(R.id.group_file);
        groupFileView.setOnClickListener(this);
        funsNumView.setOnClickListener(this);
        findViewById(R.id.funsView).setOnClickListener(this);

        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        // Reuses fragments the FragmentManager already holds after recreation, so a restored pager
        // keeps its existing pages instead of getting new instances; a new fragment is created
        // only when none is found.
        taskFragment = (GroupTaskFragment) findPage(0);
        if(taskFragment==null) taskFragment = new GroupTaskFragment();
        taskFragment.setOnGetGroupInfoListener(this);
        contentFragment = (GroupContentFragment) findPage(1);
        if(contentFragment==null) contentFragment = new GroupContentFragment();
        journalFragment = (GroupJournaltFragment) findPage(2);
        if(journalFragment==null) journalFragment = new GroupJournaltFragment();
        memberFragment = (GroupMemberFragment) findPage(3);
        if(memberFragment==null) memberFragment = new GroupMemberFragment();

        // Every page receives the group id as an argument; onCurrPage tells a page it was selected.
        Bundle bundle = new Bundle();
        bundle.putString(GROUP_ID_KEY, groupId);

        List<BaseCurrFragment> fragments = new ArrayList<>();
        fragments.add(taskFragment);
        fragments.add(contentFragment);
        fragments.add(journalFragment);
        fragments.add(memberFragment);
        for (BaseCurrFragment fragment : fragments) {
            // Fragments restored with arguments keep them; only new ones get the bundle, and all
            // four share this one Bundle instance.
            if(fragment.getArguments()==null){
                fragment.setArguments(bundle);
            }
        }
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // getItem returns the held fragment instance for the position, so onCurrPage
                // reaches the same object the pager shows.
                BaseCurrFragment fragment = pagerAdapter.getItem(position);
                fragment.onCurrPage(groupId);
                // Selecting the journal page may show its one-time guide; selecting the member
                // page permanently clears the member guide.
                if(position==2){
                    showGuidePopup();
                }else if(position==3){
                    PrefsUtils.saveBoolean(context, "guide_member", false);
                    guideMemberView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the tag FragmentPagerAdapter gives the fragments it adds, for example
     * "android:switcher:" + pager id + ":2" for the journal page.
     */
    private BaseCurrFragment findPage(int position) {
        return (BaseCurrFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private void showGuidePopup() {
        guidePopup = new PopupWindow(this);
        View view = View.inflate(this, R.layout.pop_group_page_guide, null);
        View guidePublish = view.findViewById(R.id.guidePublish);
        // Defaults to true, so the guide shows the first time the journal tab is selected;
        // afterwards the method returns here and nothing is shown.
        boolean show_group_guide_3 = PrefsUtils.getBoolean(context, "show_group_guide_3", true);
        if(show_group_guide_3){
            guidePublish.setVisibility(View.VISIBLE);
        }else{
            return;
        }
        // The flag is cleared before the popup is displayed, so the guide appears at most once
        // however it is dismissed.
        PrefsUtils.saveBoolean(context, "show_group_guide_3", false);
        guidePopup.setContentView(view);
        guidePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        guidePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        guidePopup.setBackgroundDrawable(dw);
        guidePopup.setOutsideTouchable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopup.dismiss();
            }
        });
        // Shown 100 ms later as a full-screen overlay at the bottom of rootLayout with a
        // half-transparent black background; tapping anywhere on it dismisses it.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        guidePopup.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
                    }
                }, 100L);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onGetGroupInfo(GroupInfo2 groupInfo2, boolean is_cheer_full) {
        if(groupInfo2!=null){
            groupInfo = groupInfo2;
            ImageLoader.showAsBitmapWithCenterCrop(context, groupInfo2.getLogo(), groupIconView.getIconView());
            ImageLoader.showAsBitmapNoPlaceHolder(context, groupInfo2.getSuperscript(), groupIconView.getSubscriptView());
            groupNameView.setText(groupInfo2.getName());
            funsNumView.setText(""+groupInfo2.getLike_num());
        }
    }

    @Override
    public void onClick(View view) {
        // Every action depends on groupInfo, so taps made before the task fragment has reported
        // are silently dropped.
        if(groupInfo!=null){
            switch (view.getId()){
                case R.id.shareView:
                    ShareUtils.shareGroup((Activity) context, groupInfo);
                    break;
                case R.id.publishView:
                    openPublish();
                    break;
                case R.id.settingView:
                    openGroupSettings();
                    break;
                case R.id.group_file:
                    openAboutGroup();
                    break;
                // The fans count and the fans view open the same screen.
                case R.id.groupFunsNumView:
                case R.id.funsView:
                    openRelateMe();
                    break;
            }
        }
    }

    private void openPublish() {
        if(groupInfo!=null){
            startActivity(new Intent(context, PublishJournalActivity.class));
        }

    }

    private void openGroupSettings(){
        if(groupInfo!=null){
            // EditGroupInfoActivity receives a GroupInfo built by copying fields from the
            // GroupInfo2; logo_big is copied into bigLogo.
            GroupInfo info = new GroupInfo();
            info.setName(groupInfo.getName());
            info.setLogo(groupInfo.getLogo());
            info.setIntro(groupInfo.getIntro());
            info.setProvince(groupInfo.getProvince());
            info.setCity(groupInfo.getCity());
            info.setId(groupInfo.getId());
            info.setGlory(groupInfo.getGlory());
            info.setQq_group(groupInfo.getQq_group());
            info.setWeibo(groupInfo.getWeibo());
            info.setShort_intro(groupInfo.getShort_intro());
            info.setBigLogo(groupInfo.getLogo_big());
            Intent intent = new Intent();
            intent.putExtra(GROUP_INFO_KEY, info);
            intent.setClass(context, EditGroupInfoActivity.class);
            // Started for a result with request code 1212.
            startActivityForResult(intent, 1212);
        }
    }

    private void openAboutGroup(){
        if(groupInfo!=null){
            Intent intent = new Intent(this, AboutGroupActivity.class);
            intent.putExtra(GROUP_INFO_KEY, groupInfo);
            startActivity(intent);
        }
    }
    private void openRelateMe(){
        // The network check comes first, so the no-network toast shows even while groupInfo is
        // still null.
        if(!NetworkUtils.dataConnected(this)){
            ToastUtils.showShortToast(this, R.string.no_network);
        }else if(groupInfo!=null){
            Intent intent=new Intent();
            intent.setClass(context,SuperRelateMeActivity.class);
            // The target screen gets the group id and the integer flag 4 as extras.
            intent.putExtra(GROUP_ID_KEY, groupInfo.getId());
            intent.putExtra("flag",4);
            startActivity(intent);
        }
    }

    /**
     * Called by EventBus on the main thread for each posted ViewTag, while registration lasts
     * (onCreate to onDestroy). Tag 22222222 acts like a back press; tag 114 brings the journal
     * page forward and refreshes it.
     */
    public void onEventMainThread(ViewTag event){
        switch (event.tag){
            case 22222222:
                onBackPressed();
                break;
            case 114:
                if(tabLayout.getSelectedTabPosition()!=2){
                    // 先切换到日常页，再刷新
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(2);
                            // If the journal page has not loaded yet, only the tab switch happens
                            // here and refreshData is not called.
                            if(journalFragment.isLoaded()){
                                journalFragment.refreshData();
                            }
                        }
                    });
                }else{
                    journalFragment.refreshData();
                }
                break;
        }
    }

    class GroupPagerAdapter extends FragmentPagerAdapter{

        /**
         * Titles are read by position and must stay in the same order as the fragment list built
         * in initViews.
         */
        String[] titles = new String[]{"社团任务","作品","日常","社团成员"};
        List<BaseCurrFragment> fragments;
        public GroupPagerAdapter(FragmentManager fm, List<BaseCurrFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public BaseCurrFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments==null?0:fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Popups are dismissed here so neither outlives the activity's window.
        EventBus.getDefault().unregister(this);
        if(guidePopup!=null){
            guidePopup.dismiss();
        }
        if(upgradePopup!=null){
            upgradePopup.dismiss();
        }
    }

    /**
     * Levels outside 2 to 8 are ignored. For level 4 a focusable full-screen popup with a
     * transparent background shows levelup_level_4, and tapping the image shares the upgrade with
     * the user's group id, name, logo and share_url, then dismisses the popup.
     */
    public void initPopWindow(int i,final String share_url) {
        if (i<2||i>8) {
            return;
        }
        upgradeShown = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.layout_upgrade, null);
        // 创建PopupWindow对象
        upgradePopup = new PopupWindow(view, -1, -1);
        upgradePopup.setFocusable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0);
        upgradePopup.setBackgroundDrawable(dw);

        // 设置点击窗口外边窗口消失
        upgradePopup.setOutsideTouchable(true);
        // 刷新状态
        upgradePopup.update();
        upgradeImageView = (ImageView) view.findViewById(R.id.upgrade_image);
        upgradeImageView.setImageResource(levelImages[i]);
        upgradePopup.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
        upgradeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareUpgrade(OurGroupActivity.this, SuperPowerApplication.currentUser.getGroup().getId(), SuperPowerApplication.currentUser.getGroup().getName(), SuperPowerApplication.currentUser.getGroup().getLogo(), share_url);
                upgradePopup.dismiss();
            }
        });
    }
    /**
     * While true, onKeyDown swallows the back key so the orange overlay cannot be backed out of.
     */
    private boolean orangeGuideShowing = false;

    private void showOrangeGuide() {
        if(SuperPowerApplication.currentUser!=null&&SuperPowerApplication.currentUser.isHave_group()){
            // The flag is stored per group, for example group id "17" uses key
            // "have_not_oranges17". It defaults to true, so the overlay shows until it has been
            // tapped once for that group.
            boolean have = prefs.getBoolean("have_not_oranges" + SuperPowerApplication.currentUser.getGroup().getId(), true);
            if (have) {
                orangeGuideShowing = true;
                ViewStub viewStub = (ViewStub) findViewById(R.id.orangeViewStub);
                // A ViewStub can be inflated only once; this runs once because showOrangeGuide is
                // only called from onCreate.
                final View layout_orange = viewStub.inflate();
                layout_orange.setVisibility(View.VISIBLE);
                final View v2_1 = layout_orange.findViewById(R.id.v2_1);
                v2_1.setVisibility(View.VISIBLE);
                View one_orange = layout_orange.findViewById(R.id.one_orange);
                one_orange.setOnClickListener(// 点开领取按钮
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                orangeGuideShowing = false;
                                layout_orange.setVisibility(View.GONE);
                                // commit writes the flag synchronously before the request is sent.
                                // The flag stays false even if the request fails, because the
                                // response is ignored.
                                prefs.edit()
                                        .putBoolean(
                                                "have_not_oranges" + SuperPowerApplication.currentUser.getGroup()
                                                        .getId(), false).commit();
                                sendOrangeRequest();
                            }
                        });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the overlay is hidden, the activity finishes and the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orangeGuideShowing) {
                return true;
            }
            finish();
        }
        // When the orange overlay is not showing, back finishes the activity and the key event is
        // still passed on.
        return super.onKeyDown(keyCode, event);
    }

    private void sendOrangeRequest() {
        // The URL is the endpoint, then the sensor query data, then the user id when a user
        // exists, and finally a sign computed over everything appended before it.
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.RECEIVE_ORANGE);
        sb.append(UrlUtils.getSensorData(context));
        if(SuperPowerApplication.currentUser!=null){
            sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
        }
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty, so the server's answer changes nothing on screen.
        NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
