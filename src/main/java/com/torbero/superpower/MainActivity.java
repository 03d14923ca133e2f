/*
 * Hosts the four main tabs as fragments in one container and switches by showing one and hiding
 * the rest. onCreate reuses fragments the FragmentManager restored under tags tab0 to tab3 before
 * making new ones, so recreation does not stack duplicates. The music float icons on three tabs
 * follow PlayData.isPlaying through a broadcast receiver, onResume and each tab switch. Login and
 * logout events refresh the message and mine tabs, and the version check runs once in onCreate.
 * onDestroy undoes the EventBus, receiver and update-helper setup.
 */
package com.torbero.superpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.musicplayer.service.PlayerService;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.chat.MyMessageFragment;
import com.torbero.sp.fragment.HomePageFragment2;
import com.torbero.sp.fragment.HomePageFragment3;
import com.torbero.sp.fragment.MineFragment;

import de.greenrobot.event.EventBus;

import unnamed.PlayData;
import unnamed.ToastUtils;
import unnamed.UpdateDialogHelper;
import unnamed.ViewTag;

/**
 * 主界面：首页、广场、消息、我的四个标签页。
 */
public class MainActivity extends BaseActivity {
    /**
     * The position of each button matches the fragments array and the tab index used by showTab.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_plaza, R.id.tab_message, R.id.tab_mine};
    /**
     * Index of the plaza tab in TAB_IDS and fragments.
     */
    private static final int TAB_PLAZA = 1;

    private HomePageFragment2 homePageFragment;
    private HomePageFragment3 plazaFragment;
    private MyMessageFragment messageFragment;
    private MineFragment mineFragment;
    private Fragment[] fragments;
    /**
     * Starts at -1 so the first showTab(0) is not skipped as already current.
     */
    private int currentTab = -1;
    /**
     * Time of the last back press, used for the press-twice-to-exit check.
     */
    private long lastBackTime;
    private UpdateDialogHelper updateDialogHelper;

    /** 播放器状态改变时刷新各页的音乐浮标 */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFloatViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Tags tab0 to tab3 are set in showTab when a fragment is first added.
        homePageFragment = (HomePageFragment2) findTab(0);
        if (homePageFragment == null) {
            homePageFragment = new HomePageFragment2();
        }
        plazaFragment = (HomePageFragment3) findTab(1);
        if (plazaFragment == null) {
            plazaFragment = new HomePageFragment3();
        }
        messageFragment = (MyMessageFragment) findTab(2);
        if (messageFragment == null) {
            messageFragment = new MyMessageFragment();
        }
        mineFragment = (MineFragment) findTab(3);
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        fragments = new Fragment[]{homePageFragment, plazaFragment, messageFragment, mineFragment};
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(PlayerService.ACTION_IS_PLAYING);
        filter.addAction(PlayerService.ACTION_KILLED);
        registerReceiver(musicReceiver, filter);
        updateDialogHelper = UpdateDialogHelper.comeOn(this);
        updateDialogHelper.checkVersion(true, false);
    }

    private void showTab(int index) {
        // Tapping the current tab again does nothing, not even a message refresh.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (i == index) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    // Fragments are added on first display under a tag, so findTab can recover
                    // them after recreation.
                    transaction.add(R.id.main_container, fragment, "tab" + i);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
            // Marks only the chosen tab button as selected.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // commitNow runs the transaction synchronously, so the message fragment is already
        // attached when refresh is called below.
        transaction.commitNow();
        currentTab = index;
        if (fragments[index] == messageFragment) {
            messageFragment.refresh();
        }
        updateFloatViews();
    }

    private Fragment findTab(int index) {
        return getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    /** 推荐页的分类入口：切到广场并选中该分类 */
    public void selectType(String type) {
        // The tab switch comes first so the plaza fragment is added before the type is selected on
        // it.
        showTab(TAB_PLAZA);
        plazaFragment.selectType(type);
    }

    /** 旧版首页和社团页调用，新版没有顶栏可切换 */
    public static void setTopBar(int type) {
    }

    /** 正在播放时显示浮标动画，点击打开正在播放的内容 */
    private void updateFloatViews() {
        // The home tab has no float icon. A fragment whose view does not exist yet has a null icon
        // and is skipped.
        ImageView[] floatViews = {plazaFragment.floatView, messageFragment.floatView, mineFragment.floatView};
        for (ImageView floatView : floatViews) {
            if (floatView == null) {
                continue;
            }
            floatView.setVisibility(PlayData.isPlaying ? View.VISIBLE : View.GONE);
            // Assumes each float icon's drawable is an AnimationDrawable.
            AnimationDrawable animation = (AnimationDrawable) floatView.getDrawable();
            if (PlayData.isPlaying) {
                animation.start();
            } else {
                animation.stop();
            }
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three icons open the mine tab's pending detail.
                    mineFragment.showPendingDetail();
                }
            });
        }
    }

    /** 登录（3333333）和退出登录（227）后刷新消息和我的页面 */
    public void onEventMainThread(ViewTag event) {
        // The isAdded checks skip tabs that have never been shown.
        if (event.tag == 3333333 || event.tag == 227) {
            if (messageFragment.isAdded()) {
                messageFragment.refresh();
            }
            if (mineFragment.isAdded()) {
                mineFragment.checkState();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从聊天页返回时会话可能有新消息
        if (messageFragment.isAdded()) {
            messageFragment.refresh();
        }
        updateFloatViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms exits the app; otherwise the press time is
            // recorded and a toast is shown. For example, presses at 0 and 1500 ms exit, while
            // presses at 0 and 2500 ms only show the toast again.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                lastBackTime = System.currentTimeMillis();
                ToastUtils.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            } else {
                SuperPowerApplication.getInstance().exit();
            }
            // Back is consumed in both cases, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters everything that onCreate registered before the activity is torn down.
        EventBus.getDefault().unregister(this);
        messageFragment.unRegister();
        unregisterReceiver(musicReceiver);
        updateDialogHelper.fuckOff();
        super.onDestroy();
    }
}
