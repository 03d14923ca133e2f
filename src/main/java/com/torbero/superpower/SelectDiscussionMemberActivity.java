/*
 * Lists the members of the logged-in user's group and acts on them according to "intent_type".
 * Type 0 opens a private chat. Type 1 allows multi-select and uses a confirm button to create a
 * discussion group. Any other type returns the tapped member as the result. loadMembers fetches
 * the owner and members with a signed request, and parseMembers turns the JSON into adapter rows.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.Member;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DiscussionMemberAdapter;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * 选择社团成员。intent_type 0 私聊：点成员进入聊天；1 讨论：成员可多选，并可进入已有的讨论组；
 * 其他（如 3，@成员）：点成员把它作为 selected_member 返回。
 */
public class SelectDiscussionMemberActivity extends BaseActivity {
	private int intentType;
	private DiscussionMemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_discussion_member);
		intentType = getIntent().getIntExtra("intent_type", 0);
		// The second argument turns on multi-select only for type 1.
		adapter = new DiscussionMemberAdapter(this, intentType == 1, false);
		((ListView) findViewById(R.id.lv_members)).setAdapter(adapter);
		adapter.setOnMemberClickListener(new DiscussionMemberAdapter.OnDiscussionMemberClickListener() {
			@Override
			public void onMemberClick(Member user) {
				// For type 1, a tap in this listener does nothing. Choices are read from each
				// row's isSelect flag when confirm is pressed.
				if (intentType == 0) {
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("userName", user.getUsername());
					intent.putExtra("userId", user.getHx_username());
					startActivity(intent);
				} else if (intentType != 1) {
					setResult(RESULT_OK, new Intent().putExtra("selected_member", user));
					finish();
				}
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (intentType == 1) {
			View confirm = findViewById(R.id.tv_confirm);
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createDiscussion();
				}
			});
		}
		loadMembers();
	}

	/** 讨论：用选中的成员建一个讨论组，进入它的群聊 */
	private void createDiscussion() {
		// Every adapter row is scanned, and the ids of the rows marked selected are collected in
		// list order.
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).isSelect()) {
				uids.add(adapter.getItem(i).getId());
			}
		}
		if (uids.isEmpty()) {
			ToastUtils.showShortToast(activity, "请选择成员");
			return;
		}
		// Ids are joined with commas before encoding, so members 7 and 9 are sent as "7,9".
		String url = ApiUrls.CREATE_DISCUSSION_GROUP + "&uids=" + UrlUtils.encodeParams(TextUtils.join(",", uids));
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				EventBus.getDefault().post(new ViewTag(139));
				Intent intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("chatType", 2);
				// The new group is opened as chatType 2, using the "hx_id" from the response as
				// its id.
				intent.putExtra("groupId", json.optString("hx_id"));
				startActivity(intent);
				finish();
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

	/** 当前用户社团的成员 */
	private void loadMembers() {
		// Without a logged-in user in a group there is nothing to fetch, and the list stays empty.
		if (SuperPowerApplication.currentUser == null || SuperPowerApplication.currentUser.getGroup() == null) {
			ToastUtils.showShortToast(activity, "快去加入社团吧");
			return;
		}
		String temp_url = ApiUrls.GROUP_MEMBERS + "&group=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
		// The extra data is appended before signing, so the sign is computed over it too. Anything
		// appended after this line would not be covered.
		temp_url += UrlUtils.getSensorData(activity);
		try {
			// If encoding fails, the request is still sent, but without a sign parameter.
			temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new AsyncHttpClient().get(temp_url, new TextResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				if (TextUtils.isEmpty(arg0)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(arg0);
					// Any flag other than 1 shows the server's "msg", and the list is left
					// untouched.
					if (1 != json.optInt("flag")) {
						ToastUtils.showShortToast(activity, json.optString("msg"));
						return;
					}
					List<Member> members = new ArrayList<Member>();
					if (intentType == 1) {
						// In discussion mode, an extra Member(3) row comes first, ahead of the
						// title row.
						members.add(new Member(3));
					}
					Member title = new Member(2);
					title.setTitle(getString(R.string.group_members));
					members.add(title);
					// Members are added as type 1 rows after the type 2 title row.
					members.addAll(parseMembers(json, 1));
					adapter.setDatas(members);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 社团成员接口的 owner 与 members，作为 type 类的行 */
	static List<Member> parseMembers(JSONObject json, int type) {
		// The owner comes first, followed by the "members" entries in order. A missing owner or
		// missing array adds nothing, so an empty response gives an empty list.
		List<Member> members = new ArrayList<Member>();
		addMember(members, json.optJSONObject("owner"), type, true);
		JSONArray arr = json.optJSONArray("members");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			addMember(members, arr.optJSONObject(i), type, false);
		}
		return members;
	}

	private static void addMember(List<Member> members, JSONObject obj, int type, boolean isOwner) {
		// Null objects, such as a missing owner or a non-object array entry, are skipped.
		if (obj == null) {
			return;
		}
		Member member = new Member(type);
		// Missing keys come through optString as empty strings, not null.
		member.setId(obj.optString("id"));
		member.setUsername(obj.optString("username"));
		member.setHead_pic(obj.optString("head_pic"));
		member.setHx_username(obj.optString("hx_username"));
		member.setAlias_name(obj.optString("alias_name"));
		member.setSignature(obj.optString("signature"));
		member.setSuperscript(obj.optString("superscript"));
		// Only the row built from "owner" is marked as the owner.
		member.setIs_owner(isOwner);
		members.add(member);
	}
}
