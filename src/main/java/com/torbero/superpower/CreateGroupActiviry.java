/*
 * Runs a five-page group-creation wizard: a ViewPager shows one CreateGroupFragment per page, and
 * each fragment is told which layout to inflate through its "layout_id" argument. currentPage
 * mirrors the selected page so the back arrow, the Back key and onNext can step it. The public
 * name, logo, intro, province and city fields hold the values createGroup sends. When onNext is
 * called from the fifth layout, createGroup sends a signed GET request. On a flag of 1 it stores
 * the returned group on the current user, persists it, and finishes with RESULT_OK.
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
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.fragment.CreateGroupFragment;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.DialogRequestCallback;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.NetworkUtils;
import unnamed.ViewTag;

/**
 * 创建社团
 */
public class CreateGroupActiviry extends BaseActivity {
    private Activity activity;

    private LoadingDialog loadingDialog;
    private AsyncHttpClient httpClient;
    private ViewPager viewPager;
    /**
     * Adapter that creates page fragments lazily from layoutIds; any slot still unfilled when
     * getItem reads it would pass layout id 0, the int default.
     */
    private GroupPagerAdapter2 pagerAdapter;
    // 当前页角标
    private int currentPage;
    // 布局ID
    private int[] layoutIds = new int[5];

    /**
     * Values read by createGroup. onNext also checks name before leaving the second layout, while
     * logo, intro, province and city are sent only when non-empty.
     */
    public String name;
    public String logo;
    public String intro;
    public String province;
    public String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_create_group);

        // initLayouts runs after the adapter is attached; getItem reads layoutIds only when the
        // pager requests a page, so the ids must be loaded before that request.
        initViews();
        bindListeners();
        initLayouts();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new GroupPagerAdapter2(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
    }

    private void bindListeners() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage equal to the shown page after swipes, and also after the
                // programmatic setCurrentItem calls, which change it first.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page, e.g. from page 3 to page 2; only on the first page does the
                // arrow close the activity.
                if (currentPage > 0) {
                    viewPager.setCurrentItem(--currentPage);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 加载所有子页面布局ID
     */
    private void initLayouts() {
        loadLayoutIds();
    }

    private void loadLayoutIds() {
        // Resolves fragment_create_group_1 through fragment_create_group_5 by name into slots 0 to
        // 4; getIdentifier returns 0 for a name with no matching layout.
        for (int i = 0; i < 5; i++) {
            layoutIds[i] = getResources().getIdentifier("fragment_create_group_" + (i+1), "layout", getPackageName());
        }
    }

    /**
     * Called with the layout of the page asking to advance. The second layout blocks on an empty
     * name, and the fifth sends the create request instead of moving on. Every other layout
     * advances, e.g. currentPage 0 becomes 1.
     */
    public void onNext(int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_create_group_2:
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShortToast(activity, "社团的名字不能为空");
                    return;
                }
                break;
            // No page change here; saveCreatedGroup advances the pager after a successful
            // response.
            case R.layout.fragment_create_group_5:
                createGroup();
                return;
            default:
                break;
        }
        viewPager.setCurrentItem(++currentPage);
    }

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

    private void createGroup() {
         // Without a data connection or a logged-in user nothing is sent and no message is shown.
         if (NetworkUtils.dataConnected(activity) && null != SuperPowerApplication.currentUser) {
            try {

                httpClient = new AsyncHttpClient();

                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.CREATE_GROUP);
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                sb.append("&name=").append(UrlUtils.encodeParams(name));
                sb.append(UrlUtils.getSensorData(activity));
                if (!TextUtils.isEmpty(logo)) sb.append("&logo=").append(UrlUtils.encodeParams(logo));
                if (!TextUtils.isEmpty(intro)) sb.append("&intro=").append(UrlUtils.encodeParams(intro));
                if (!TextUtils.isEmpty(province))
                    sb.append("&province=").append(UrlUtils.encodeParams(province));
                if (!TextUtils.isEmpty(city)) sb.append("&city=").append(UrlUtils.encodeParams(city));

                // The signature is computed over the URL as built so far, so every other parameter
                // must be appended before this line and sign goes last.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));

                // DialogRequestCallback receives the loading dialog; the server's msg is shown for
                // any non-null result, but the group is saved only when flag is 1.
                httpClient.get(sb.toString(), new DialogRequestCallback(loadingDialog) {
                    @Override
                    public void onSuccess(JSONObject resultJson) {

                        if (resultJson != null) {

                            ToastUtils.makeText(activity, resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
                            if (1 == resultJson.optInt("flag")) {

                                saveCreatedGroup(resultJson);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the group from the response's info object, and attaches an owner when info has a
     * non-empty owner object. Absent keys become empty strings, 0 or false through the opt
     * getters.
     */
    private void saveCreatedGroup(JSONObject resultJson) {
        CurrentUser user = SuperPowerApplication.currentUser;
        GroupInfo group;
        JSONObject obj_group = resultJson.optJSONObject("info");
        // A missing or empty info object leaves the user's group fields unchanged, yet the user is
        // still saved below.
        if (null != obj_group && obj_group.length() > 0) {

            group = new GroupInfo();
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
            group.setProvince(obj_group.optString("province"));
            group.setCity(obj_group.optString("city"));

            JSONObject obj_owner = obj_group.optJSONObject("owner");
            if (null != obj_owner && obj_owner.length() > 0) {

                CurrentUser owner = new CurrentUser();
                owner.setuId(obj_owner.optString("id"));
                owner.setUsername(obj_owner.optString("username"));
                owner.setHead_pic(obj_owner.optString("head_pic"));
                owner.setHx_username(obj_owner.optString("hx_username"));
                owner.setAlias_name(obj_owner.optString("alias_name"));
                group.setOwner(owner);
            }

            // Only this branch sets have_group, so ViewTag(2) below is posted after a parsed group
            // or when the user already had one.
            user.setHave_group(true);
            user.setGroup(group);
        }
        SuperPowerApplication.currentUser = user;
        SuperPowerApplication.getInstance().saveLoginedUser();

        if (SuperPowerApplication.currentUser.isHave_group() ) {
            EventBus.getDefault().post(new ViewTag(2));
        }

        // Advances the pager after saving; createGroup calls finish() right after this method
        // returns.
        viewPager.setCurrentItem(++currentPage);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back arrow: the Back key moves to the previous page and is consumed, and on
        // the first page it falls through to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage > 0) {
                viewPager.setCurrentItem(--currentPage);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // httpClient stays null unless createGroup built a request; true asks for running requests
        // to be interrupted.
        if (null != httpClient) {
            httpClient.cancelRequests(activity, true);
        }
    }

    class GroupPagerAdapter2 extends FragmentPagerAdapter {

        /**
         * Caches one fragment per page so getItem returns the same instance for a position; its
         * size matches layoutIds' fixed length of 5, which getCount reports.
         */
        private Fragment[] fragments = new Fragment[5];

        public GroupPagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = fragments[position];
            if (fragment == null) {
                fragment = new CreateGroupFragment();
                Bundle bundle = new Bundle();
                // The fragment learns its layout only through this argument.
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
