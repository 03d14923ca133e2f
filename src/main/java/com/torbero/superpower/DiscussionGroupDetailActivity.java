/*
 * Shows a discussion group's members and lets the user add or remove them. The members list is the
 * single in-memory copy. loadMembers replaces its contents from a signed member request, the event
 * handler removes one entry when the delete screen reports it, and every change is pushed to the
 * adapter. Adding goes through the member picker of the current user's club; the picked ids are
 * sent comma-joined and the list then reloads. The EventBus registration in onCreate is undone in
 * onDestroy.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.EditMagazineMember;
import com.torbero.sp.entity.Member;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.JsonApiCallback;
import unnamed.MemberListAdapter;
import unnamed.NetworkHelper;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * 讨论组详情（group_id）：成员列表（点成员私聊，点头像看主页），添加成员、删除成员。
 */
public class DiscussionGroupDetailActivity extends BaseActivity implements View.OnClickListener {
	private String groupId;
	/**
	 * Changed in place by loadMembers and the event handler, followed each time by
	 * adapter.setData.
	 */
	private ArrayList<Member> members = new ArrayList<Member>();
	private MemberListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_group_detail);
		groupId = getIntent().getStringExtra("group_id");
		adapter = new MemberListAdapter(this);
		((ListView) findViewById(R.id.lv_members)).setAdapter(adapter);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add_member).setOnClickListener(this);
		findViewById(R.id.tv_delete_member).setOnClickListener(this);
		// Registered so removal reports from the delete screen reach this screen while it is open.
		EventBus.getDefault().register(this);
		loadMembers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** 126: DeleteGroupChatMember removed the member at that position of the list handed to it. */
	public void onEventMainThread(ViewTag event) {
		if (event.tag == 126) {
			// The cast to int selects the remove(int index) overload; an Integer argument would
			// pick remove(Object) and remove nothing. The index refers to positions in the list as
			// it was handed to the delete screen.
			members.remove((int) (Integer) event.data);
			adapter.setData(members);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_add_member:
			// With no user or no club, the add button does nothing.
			if (SuperPowerApplication.currentUser == null || SuperPowerApplication.currentUser.getGroup() == null) {
				return;
			}
			intent.setClass(activity, GroupMemberListActivity.class);
			intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
			intent.putExtra("is_from_select_memb", true);
			// onActivityResult checks result code 15, not this request code.
			startActivityForResult(intent, 15);
			break;
		case R.id.tv_delete_member:
			intent.setClass(activity, DeleteGroupChatMember.class);
			intent.putExtra("groupChat_id", groupId);
			// The current member list is passed so the delete screen can report removed positions
			// back.
			intent.putExtra("member_list", members);
			startActivity(intent);
			break;
		// The only other registered view is the back button, which lands here.
		default:
			finish();
			break;
		}
	}

	/** 15: GroupMemberListActivity's picked members (member_list), added to this discussion. */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 15 with data is handled; the request code itself is not checked.
		if (resultCode != 15 || data == null) {
			return;
		}
		List<String> uids = new ArrayList<String>();
		for (EditMagazineMember member : (ArrayList<EditMagazineMember>) data.getSerializableExtra("member_list")) {
			uids.add(member.getId());
		}
		String url = ApiUrls.ADD_DISCUSSION_MEMBERS + "&id=" + UrlUtils.encodeParams(groupId)
				+ "&uids=" + UrlUtils.encodeParams(TextUtils.join(",", uids));
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				loadMembers();
				// After a successful add, the list reloads and tag 139 is posted to other
				// subscribers.
				EventBus.getDefault().post(new ViewTag(139));
			}

			@Override
			public void onFailed(String errorMsg) {
				ToastUtils.showShortToast(activity, errorMsg);
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void loadMembers() {
		String temp_url = ApiUrls.GROUP_MEMBERS + "&group=" + UrlUtils.encodeParams(groupId);
		// Sensor data is appended before signing so that it is part of the signed string.
		temp_url += UrlUtils.getSensorData(activity);
		try {
			temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the request is still sent, only without a sign parameter.
			e.printStackTrace();
		}
		new AsyncHttpClient().get(temp_url, new TextResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				// An empty response body is ignored without any message.
				if (TextUtils.isEmpty(arg0)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(arg0);
					// Flag 1 means success. The list is cleared before refilling so a reload does
					// not duplicate members.
					if (1 == json.optInt("flag")) {
						members.clear();
						members.addAll(SelectDiscussionMemberActivity.parseMembers(json, 1));
						adapter.setData(members);
					} else {
						ToastUtils.showShortToast(activity, json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(activity, "加载成员失败");
				}
			}
		});
	}
}
