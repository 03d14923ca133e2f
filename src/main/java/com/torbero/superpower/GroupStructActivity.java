/*
 * Hosts the group-structure screen: it reads a group id, places a GroupStructRightFragment in the
 * right container and passes results delivered to onGetResult on to that fragment.
 * Invite-permission results store the member counts and show or hide the invite button. The invite
 * button then opens InviteSuperMemberActivity with those counts. The back key first leaves the
 * fragment's delete state if it is active. An EventBus ViewTag event with tag 132 closes the
 * screen, and the bus registration made in onCreate is released in onDestroy.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbero.sp.base.BaseFragmentActivity;
import com.torbero.sp.entity.InvitePermissionItem;
import com.torbero.sp.entity.OnGetGroupStructRightResultListener;
import com.torbero.sp.entity.OnGetGroupStrutLeftResultListener;
import com.torbero.sp.entity.OnGetInvitePermissionListener;
import com.torbero.sp.fragment.GroupStructRightFragment;

import unnamed.ActivityStackManager;
import de.greenrobot.event.EventBus;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.ViewTag;

public class GroupStructActivity extends BaseFragmentActivity implements OnGetGroupStrutLeftResultListener,OnGetInvitePermissionListener {
	public static final String GROUP_ID_KEY="group_id";
	private Activity activity;
	/**
	 * This is the platform FragmentManager, not the support one; the lookup by tag on recreation
	 * goes through it.
	 */
	private FragmentManager fragmentManager;
	private ImageView backButton;
	private ImageView inviteButton;
	private Intent intent;
	private OnGetGroupStructRightResultListener rightResultListener;
	/**
	 * Set in onCreate from the Intent or saved state; it becomes null if the chosen source lacks
	 * the key.
	 */
	public String groupId="";
	/**
	 * The member counts are set only by getInvitePermissionListener or from saved state, and are
	 * null before that. inviteMember forwards them as extras.
	 */
	private String memberCurrent;
	private String memberTotal;
	private GroupStructRightFragment rightFragment;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(GROUP_ID_KEY, groupId);
		outState.putString("member_current", memberCurrent);
		outState.putString("member_total", memberTotal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_group_struct);
		fragmentManager=activity.getFragmentManager();
		if(savedInstanceState==null){
			intent=getIntent();
			groupId=intent.getStringExtra(GROUP_ID_KEY);
		}else{
			groupId=savedInstanceState.getString(GROUP_ID_KEY);
			memberCurrent = savedInstanceState.getString("member_current");
			memberTotal = savedInstanceState.getString("member_total");
		}

		// TextUtils.isEmpty covers both null and empty ids; in that case the stack manager is
		// asked to finish this activity class.
		if (TextUtils.isEmpty(groupId)){
			try {
				ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.GroupStructActivity"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		initViews();
		setListeners();
		// Needs the saved bundle to choose between creating the fragment and finding the one the
		// FragmentManager restored.
		setupRightFragment(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		inviteButton = (ImageView) findViewById(R.id.iv_invite_member);

	}

	private void setListeners() {
		backButton.setOnClickListener(clickListener);
		inviteButton.setOnClickListener(clickListener);
	}



	private void setupRightFragment(Bundle savedInstanceState) {
		if(savedInstanceState==null){
			FragmentTransaction transaction=fragmentManager.beginTransaction();
			rightFragment=new GroupStructRightFragment();
			// The fragment receives the results forwarded by onGetResult.
			rightResultListener=rightFragment;
			// The else branch uses the "right_fragment" tag to find the restored fragment after
			// recreation.
			transaction.replace(R.id.right, rightFragment, "right_fragment");
			Bundle bundle=new Bundle();
			// Arguments are set before commit, which the FragmentManager carries out later, so the
			// fragment has them when it is attached.
			bundle.putString("result", "0");
			rightFragment.setArguments(bundle);
			transaction.commit();
		}else{
			// Finds the instance the FragmentManager restored. If none carries the tag, both
			// fields stay null and onGetResult drops results.
			rightFragment=(GroupStructRightFragment)fragmentManager.findFragmentByTag("right_fragment");
			rightResultListener=rightFragment;
		}
	}


	@Override
	public void onGetResult(String result) {
		// Results that arrive while no right fragment is known are dropped.
		if(rightResultListener!=null){
			rightResultListener.onGetRightResult(result);
		}
	}


	View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_back:
					finish();
					break;

				case R.id.iv_invite_member:
					inviteMember();
					break;
			}
		}
	};

	private void inviteMember() {
		// Without a data connection the invite screen is not opened; only a toast is shown.
		if (!NetworkUtils.dataConnected(this)) {
			ToastUtils.makeText(this,
					"_(・ω・｣ ∠)连...连不上网了", Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(GroupStructActivity.this, InviteSuperMemberActivity.class);
		intent.putExtra("member_total",memberTotal);
		intent.putExtra("member_current", memberCurrent);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the right fragment is in its delete state, back only leaves that state;
			// otherwise the screen closes. Either way the key is consumed.
			if(rightFragment!=null && rightFragment.isCanDelete==true){
				rightFragment.exit_delete_state();
			}else{
				finish();
			}

			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	//EventBus事件接受
	public void onEventMainThread(ViewTag event) {
		switch (event.tag) {
			case 132:
				finish();
				break;
		}
	}

	/**
	 * 获取邀请权限是否有
	 * @param invitePermissionItem
	 */
	@Override
	public void getInvitePermissionListener(InvitePermissionItem invitePermissionItem) {
		// A null item leaves the stored counts and the button's visibility unchanged.
		if (invitePermissionItem != null) {
			memberCurrent=invitePermissionItem.getCurrent_num();
			memberTotal=invitePermissionItem.getTotal_num();

			if (invitePermissionItem.isIs_have_permission())
				inviteButton.setVisibility(View.VISIBLE);
			else
				inviteButton.setVisibility(View.GONE);

		}
	}
}
