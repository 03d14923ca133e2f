/*
 * Displays one user's profile as two swipeable pages, a CommunityFragment at position 0 and a
 * TrendsFragment at position 1, for the user id taken from the intent or from saved state.
 * onCreate closes the screen when offline or when no id is present; otherwise it builds the pages
 * and then the listeners. The tabs and the page-change listener keep the pager and its underline
 * views in step. The edit button, shown only on the signed-in user's own page, opens an editor
 * whose successful result refreshes both fragments. The invite button sends a signed request
 * asking this user to join the current user's group.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.fragment.CommunityFragment;
import com.torbero.sp.fragment.TrendsFragment;
import unnamed.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;

/**
 * 用户主页
 *
 */
public class UserPageActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult uses to recognise the editor's result.
	 */
	protected static final int REQUEST_EDIT_USER = 10;
	private String userId;
	private ViewPager pager;
	private TextView inviteJoinButton;
	private ImageView editButton;
	/**
	 * Ordered list backing the pager, with the community page at index 0 and the trends page at
	 * index 1; PageAdapter and syncFollowedState rely on this order.
	 */
	private List<BaseFragment> fragments;
	private CommunityFragment communityFragment;
	private TrendsFragment trendsFragment;
	private PageAdapter pagerAdapter;
	private View dynamicLine,materialLine;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_page);

		// Finishing here skips initViews and bindListeners, so none of the view fields are set on
		// this path.
		if (!NetworkUtils.dataConnected(this)) {
			ToastUtils.showShortToast(this, "_(・ω・｣ ∠)连...连不上网了");
			finish();
		}else{
			loadingDialog=new LoadingDialog(this);
			// A fresh launch reads the id from the intent, while a recreated activity takes the
			// value stored by onSaveInstanceState.
			if (savedInstanceState == null ) {
				userId = getIntent().getStringExtra("uid");
			}else{
				userId = savedInstanceState.getString("uid");
			}
			if (TextUtils.isEmpty(userId)) {
				finish();
			}else{
				initViews();
				bindListeners();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the id lets onCreate rebuild the same profile after the activity is recreated.
		outState.putString("uid", userId);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		userId = savedInstanceState.getString("uid");
	}
	
	/**
	 * Serves the fragments list by position. FragmentPagerAdapter asks getItem only for a page
	 * whose fragment is not already in the fragment manager, which is why initViews reuses
	 * restored instances.
	 */
	class PageAdapter extends FragmentPagerAdapter{

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
		
	}
	
	/**
	 * Pushes a follow-state change to the page that is not shown: from page 0 it updates the
	 * trends fragment at index 1, and from any other page the community fragment at index 0.
	 */
	public void syncFollowedState(boolean followed) {
	    int pos = pager.getCurrentItem();
	    if (pos == 0) {
	        TrendsFragment tf = (TrendsFragment) fragments.get(1);
	        if (tf != null) {
	            tf.setFollowed(followed);
            }
        }else {
			CommunityFragment cf = (CommunityFragment) fragments.get(0);
			if (cf != null) {
			    cf.setFollowed(followed);
            }
		}
    }

	private void initViews() {
		fragments = new ArrayList<BaseFragment>();
		communityFragment = new CommunityFragment();
		trendsFragment = new TrendsFragment();
		// Each newly created fragment receives its own Bundle carrying the uid, while restored
		// fragments keep the arguments they were first given.
		Bundle bundle1=new Bundle();
		bundle1.putString("uid",userId);
		Bundle bundle2=new Bundle();
		bundle2.putString("uid",userId);
		// A recreated activity gets back the fragments the pager had added, under the pager's tags.
		Fragment restoredCommunity = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.user_pager + ":0");
		Fragment restoredTrends = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.user_pager + ":1");
		if (restoredCommunity instanceof CommunityFragment) {
			communityFragment = (CommunityFragment) restoredCommunity;
		} else {
			communityFragment = new CommunityFragment();
			communityFragment.setArguments(bundle1);
		}
		if (restoredTrends instanceof TrendsFragment) {
			trendsFragment = (TrendsFragment) restoredTrends;
		} else {
			trendsFragment = new TrendsFragment();
			trendsFragment.setArguments(bundle2);
		}
		fragments.add(communityFragment);
		fragments.add(trendsFragment);
		inviteJoinButton= (TextView) findViewById(R.id.intive_join_group);
		pager = (ViewPager) findViewById(R.id.user_pager);
		editButton = (ImageView)findViewById(R.id.iv_eidt);
		// The own-profile check needs a signed-in user whose id equals userId; then editing is
		// offered and inviting is hidden. Otherwise the edit button is hidden and the invite
		// button keeps its layout visibility until is_showInvite changes it.
		if (SuperPowerApplication.currentUser!=null&&userId.equals(SuperPowerApplication.currentUser.getuId())) {
			editButton.setVisibility(View.VISIBLE);
			inviteJoinButton.setVisibility(View.GONE);
		}else {
			editButton.setVisibility(View.GONE);
		}

		dynamicLine = findViewById(R.id.v_dynamic_line);
		materialLine = findViewById(R.id.v_material_line);
		pagerAdapter = new PageAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
	}
	/**
	 * Lets other code show or hide the invite button directly.
	 */
	public void is_showInvite(boolean is_show){
		if (is_show){
			inviteJoinButton.setVisibility(View.VISIBLE);
		}else {
			inviteJoinButton.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 0 underlines the dynamic tab and position 1 the material tab, matching
				// the tab clicks below that select those pages.
				if(position == 0){
					dynamicLine.setVisibility(View.VISIBLE);
					materialLine.setVisibility(View.GONE);
				}else{
					dynamicLine.setVisibility(View.GONE);
					materialLine.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		findViewById(R.id.tv_dynamic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		
		findViewById(R.id.tv_material).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An offline tap shows a toast instead of opening the editor.
				if (!NetworkUtils.dataConnected(UserPageActivity.this)) {
					ToastUtils.showShortToast(UserPageActivity.this, R.string.no_network);
				}else{
					startActivityForResult(new Intent(
							UserPageActivity.this, EditUserInfoActivity.class),REQUEST_EDIT_USER);
				}
			}
		});
		inviteJoinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                joinGroup();
			}

		});

	}

	/**
	 *
	 *点击邀请加入社团的按钮,将其加入自己的社团
	 */
	private void joinGroup(){
		// The request needs a connection, a signed-in user and that user having a group; a missing
		// condition shows a toast and sends nothing.
		if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())){
			ToastUtils.makeText(SuperPowerApplication.getInstance()," _(・ω・｣ ∠)连...连不上网了！",Toast.LENGTH_LONG).show();
		}else {
			if (SuperPowerApplication.currentUser==null){
				ToastUtils.makeText(SuperPowerApplication.getInstance(),"请重新登录！",Toast.LENGTH_LONG).show();
				return;
			}
			if (SuperPowerApplication.currentUser.getGroup() == null || !SuperPowerApplication.currentUser.isHave_group()) {
				ToastUtils.makeText(SuperPowerApplication.getInstance(), "你还没有社团哦", Toast.LENGTH_LONG).show();
				return;
			}
			loadingDialog.show();
			AsyncHttpClient asyncHttp=new AsyncHttpClient();
			String temp_url= ApiUrls.INVITE_JOIN_GROUP_URL;

			// Luid is the current user, uids is the profile being viewed and group_id is the
			// current user's group. The sign is computed over the URL up to that point, then
			// encoded and appended last.
			temp_url+="&Luid="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
			if (!TextUtils.isEmpty(userId)){
				temp_url+="&uids="+UrlUtils.encodeParams(userId);
			}
			if (SuperPowerApplication.currentUser.getGroup()!=null) {
				temp_url += "&group_id=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
			}
			try {
				temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				loadingDialog.dismiss();
				e1.printStackTrace();

			}
			asyncHttp.get(temp_url,new TextResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					try {
						// Any non-empty body shows the server's msg and hides the invite button,
						// whatever the message says; the dialog is dismissed on every outcome.
						if (arg0 != null && arg0.length() > 0) {
							JSONObject json = new JSONObject(arg0);
							ToastUtils.makeText(SuperPowerApplication.getInstance(),json.optString("msg"),Toast.LENGTH_LONG).show();
							inviteJoinButton.setVisibility(View.GONE);
							loadingDialog.dismiss();
						}else {
							loadingDialog.dismiss();
						}
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					loadingDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful edit both pages reload the user info.
		if (REQUEST_EDIT_USER == requestCode&&RESULT_OK==resultCode) {
			communityFragment.refreshUserInfo();
			trendsFragment.refreshUserInfo();
		}
		// The super call runs for every result, which lets the support activity pass results on to
		// its fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
