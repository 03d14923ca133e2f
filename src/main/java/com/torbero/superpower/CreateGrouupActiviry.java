/*
 * Walks the user through five ViewPager pages to create a group, then sends the create request and
 * stores the result on the current user. Each page is a CreateGroupFragment given one of five
 * layout IDs that loadLayoutIds looks up by name. onNext receives the layout of the page being
 * left and advances currentPage. createGroup reads the public fields groupName, logoUrl and
 * groupIntro to build the request. On flag 1, saveGroupInfo writes the new group into
 * SuperPowerApplication.currentUser, saves it and posts a ViewTag event, after which the activity
 * finishes.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.fragment.CreateGroupFragment;
import unnamed.TipDialog;
import unnamed.LoadingDialog;

import org.json.JSONObject;

import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import unnamed.ViewTag;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.JsonResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

/**
 * 创建社团页面
 */
public class CreateGrouupActiviry extends BaseActivity {
    private Activity activity;
    private LoadingDialog loadingDialog;
    private AsyncHttpClient httpClient;

    private ViewPager viewPager;
    private CreateGroupPagerAdapter pagerAdapter;

    /**
     * Must be filled before the pager builds its first page, because getItem copies these entries
     * into fragment arguments; its length of 5 is the page count.
     */
    private int[] layoutIds = new int[5];
    /**
     * Tracks the pager position; onPageSelected updates it, and the back and next paths also
     * change it directly before calling setCurrentItem.
     */
    private int currentPage;

    /**
     * Public so they can be written from outside the activity; createGroup reads all three and
     * leaves out logo and intro when they are empty.
     */
    public String groupName;
    public String logoUrl;
    public String groupIntro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_create_group);

        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        pagerAdapter = new CreateGroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key in onKeyDown: step one page back, and close the
                // activity only from the first page.
                if (currentPage > 0) {
                    viewPager.setCurrentItem(--currentPage);
                }else{//为首页时直接关闭当前页
                    finish();
                }
            }
        });
    }

    private void initData() {
        loadLayoutIds();
    }

    /**
     * 加载并记录每层所用布局的ID到数组中
     */
    private void loadLayoutIds() {
        for (int i=0; i<5; i++) {
            // getIdentifier looks up fragment_create_group_1 through fragment_create_group_5 by
            // name and returns 0 for a name with no layout.
            layoutIds[i] = getResources().getIdentifier("fragment_create_group_"+(i+1), "layout", getPackageName());
        }
    }

    /**
     * Called with the layout id of the page being left. The name page blocks moving on while
     * groupName is null or "". Leaving the last page sends the create request and keeps the page
     * index where it is.
     */
    public void onNext(int layoutId) {
        // Layouts not listed here advance with no check.
        switch (layoutId) {
            case R.layout.fragment_create_group_2:
                if (TextUtils.isEmpty(groupName)) {
                    ToastUtils.showShortToast(activity, "社团的名字不能为空");
                    return;
                }
                break;
            case R.layout.fragment_create_group_5:
                // Returns without advancing; the page change happens in saveGroupInfo once the
                // server accepts the request.
                createGroup();
                return;
        }
        viewPager.setCurrentItem(++currentPage);
    }

    /**
     * Shows a yes/no tip and calls createGroup only from the confirm callback.
     */
    private void showConfirmDialog() {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("确定要创建社团了吗？");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

            @Override
            public void onConfrim() {
                createGroup();
            }
        });
        dialog.show();
    }

    /**
     * 请求创建社团
     */
    private void createGroup() {
        // Does nothing, with no message, when offline or when no user is logged in.
        if (NetworkUtils.dataConnected(activity)) {
            if(SuperPowerApplication.currentUser != null){
                try {
                    httpClient = new AsyncHttpClient();

                    StringBuilder sb = new StringBuilder();
                    sb.append(ApiUrls.CREATE_GROUP_URL);
                    // Parameters are appended in a fixed order, and the sign is computed over the
                    // whole URL before it is appended, so new parameters belong above the sign
                    // step.
                    sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                    sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                    sb.append("&name=").append(UrlUtils.encodeParams(groupName));
                    if (!TextUtils.isEmpty(logoUrl)) {
                        sb.append("&logo=").append(UrlUtils.encodeParams(logoUrl));
                    }
                    if (!TextUtils.isEmpty(groupIntro)) {
                        sb.append("&intro=").append(UrlUtils.encodeParams(groupIntro));
                    }
                    String sign = UrlUtils.processEncodeUrl(sb.toString());
                    sb.append("&sign=").append(UrlUtils.encodeParams(sign));

                    // The handler receives loadingDialog. The server msg is shown as a toast for
                    // any non-null reply, but only flag 1 saves the group and finishes.
                    httpClient.get(sb.toString(), new JsonResponseHandler(loadingDialog) {
                        @Override
                        public void onSuccess(JSONObject resultJson) {
                            if (resultJson != null) {
                                ToastUtils.makeText(activity, resultJson.optString("msg"), 0).show();
                                if (1 == resultJson.optInt("flag")) {
                                    saveGroupInfo(resultJson);
                                    finish();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request is only printed; the
                    // user sees no message.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存新创建的社团的信息
     */
    private void saveGroupInfo(JSONObject resultJson) {
        CurrentUser user = SuperPowerApplication.currentUser;

        JSONObject obj_group = resultJson.optJSONObject("info");
        // The group is attached only when info is a non-empty object; otherwise the user is saved
        // as it was and have_group keeps its earlier value.
        if (obj_group != null && obj_group.length() > 0) {
            GroupInfo group = new GroupInfo();
            group.setId(obj_group.optString("id"));
            group.setName(obj_group.optString("name"));
            group.setLogo(obj_group.optString("logo"));
            group.setIntro(obj_group.optString("intro"));
            group.setHx_id(obj_group.optString("hx_id"));
            group.setCreate_time(obj_group.optString("create_time"));
            group.setLike_num(obj_group.optInt("like_num"));
            group.setMember_num(obj_group.optInt("member_num"));
            group.setTotal(obj_group.optInt("total"));
            group.setVisit_num(obj_group.optInt("visit_num"));
            group.setIs_owner(obj_group.optBoolean("is_owner"));
            group.setSupercript(obj_group.optString("superscript"));

            //社团主信息
            JSONObject obj_owner = obj_group.optJSONObject("owner");
            // An owner is set only when the owner object is present and not empty.
            if (obj_owner != null && obj_owner.length() > 0) {
                CurrentUser owner = new CurrentUser();
                owner.setuId(obj_owner.optString("id"));
                owner.setUsername(obj_owner.optString("username"));
                owner.setHead_pic(obj_owner.optString("head_pic"));
                owner.setHx_username(obj_owner.optString("hx_username"));
                owner.setAlias_name(obj_owner.optString("alias_name"));
                group.setOwner(owner);
            }
            user.setHave_group(true);
            user.setGroup(group);
        }

        // The updated user is stored through saveLoginedUser before other screens are told about
        // the new group by the ViewTag(2) event.
        SuperPowerApplication.currentUser = user;
        SuperPowerApplication.getInstance().saveLoginedUser();
        if(SuperPowerApplication.currentUser.isHave_group()){
            EventBus.getDefault().post(new ViewTag(2));
        }
        // Advances one page; the caller then calls finish.
        viewPager.setCurrentItem(++currentPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps to the previous page and is consumed; on page 0, and for every other key, the
        // default handling runs.
        boolean eventConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage > 0) {
                viewPager.setCurrentItem(--currentPage);
                eventConsumed = true;
            }else{
                eventConsumed = super.onKeyDown(keyCode, event);
            }
        }else{
            eventConsumed = super.onKeyDown(keyCode, event);
        }

        return eventConsumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // httpClient is set only once createGroup has built a request; cancelRequests is also
        // asked to interrupt requests already running.
        if (httpClient != null) {
            httpClient.cancelRequests(activity, true);
        }
    }

    class CreateGroupPagerAdapter extends FragmentPagerAdapter {

        /**
         * One fragment per page, created on first request and reused after that.
         */
        private Fragment[] fragments = new Fragment[5];
        public CreateGroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments[position];
            if (fragment == null) {
                fragment = new CreateGroupFragment();
                Bundle bundle = new Bundle();
                // Each fragment learns which layout to show from its layout_id argument.
                bundle.putInt("layout_id", layoutIds[position]);
                fragment.setArguments(bundle);
                fragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }
    }
}
