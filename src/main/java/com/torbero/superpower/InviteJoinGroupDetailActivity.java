/*
 * Shows one invitation to join a club and lets the invited user accept it. The notice comes from
 * the intent on first launch and from saved state after recreation, so a state changed by agree
 * survives a restart of the activity. showState works out both the status text and whether the
 * agree button is visible from the notice's state and to_type. agree sends the request, updates
 * the notice's state, redraws and posts the new state on EventBus.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.MessageNotifiData;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * 邀请加入社团的通知详情: 邀请人、社团与处理状态; 发给自己(to_type "1")且未处理("0")的邀请可以同意。
 * 处理结果以 ViewTag 223 交回通知列表。
 */
public class InviteJoinGroupDetailActivity extends BaseActivity implements View.OnClickListener {
	private MessageNotifiData notifiData;
	private TextView stateView;
	private View agreeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_join_group_detail);
		notifiData = (MessageNotifiData) (savedInstanceState == null ? getIntent().getSerializableExtra("message_notification_flage")
				: savedInstanceState.getSerializable("message_notification_flage"));
		stateView = (TextView) findViewById(R.id.invite_state);
		agreeButton = findViewById(R.id.invite_agree);
		findViewById(R.id.iv_back).setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		findViewById(R.id.invite_group).setOnClickListener(this);
		// The text views are filled only when a notice was passed.
		if (notifiData != null) {
			CurrentUser user = notifiData.getUser();
			((TextView) findViewById(R.id.user_name)).setText(user == null ? "" : user.getUsername());
			GroupInfo group = notifiData.getGroup();
			((TextView) findViewById(R.id.invite_group)).setText(group == null ? "" : group.getName());
			((TextView) findViewById(R.id.invite_time)).setText(notifiData.getShow_time());
			showState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("message_notification_flage", notifiData);
	}

	private void showState() {
		String state = notifiData.getState();
		// State "0" is pending and "2" is refused; any other value, including null or "1", is
		// shown as agreed.
		boolean pending = "0".equals(state);
		// The agree button shows only for a pending invitation whose to_type is "1".
		agreeButton.setVisibility(pending && "1".equals(notifiData.getTo_type()) ? View.VISIBLE : View.GONE);
		stateView.setText(pending ? "邀请加入" : "2".equals(state) ? "已拒绝" : "已同意");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.invite_group:
				// Opens the club page only when the notice has a club.
				if (notifiData != null && notifiData.getGroup() != null) {
					Intent intent = new Intent(activity, NewGroupPageActivity.class);
					intent.putExtra("group_id", notifiData.getGroup().getId());
					intent.putExtra("entrance", "fromInviteJoinGroupDetailActivity");
					startActivity(intent);
				}
				break;
			case R.id.invite_agree:
				agree();
				break;
		}
	}

	private void agree() {
		StringBuilder url = new StringBuilder(ApiUrls.dealApplyUrl);
		// The id parameter is added only when the notice has one.
		if (!TextUtils.isEmpty(notifiData.getId())) {
			url.append("&id=").append(UrlUtils.encodeParams(notifiData.getId()));
		}
		showDialog(activity);
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				JSONObject info = json.optJSONObject("info");
				// When the server reports is_deal with an info object, its state is adopted and
				// the message toasted. Otherwise the notice is set to "1", which showState
				// displays as agreed with the button hidden.
				if (json.optBoolean("is_deal") && info != null) {
					notifiData.setState(info.optString("state"));
					ToastUtils.showShortToast(activity, message);
				} else {
					notifiData.setState("1");
				}
				showState();
				// Posted after the state update, so listeners receive the value just set.
				EventBus.getDefault().post(new ViewTag(223, notifiData.getState()));
			}

			@Override
			public void onFailed(String errorMsg) {
				// An empty error message leaves the screen silent.
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.showShortToast(activity, errorMsg);
				}
			}

			@Override
			public void onFinished() {
				dissMissDialog();
			}
		});
	}
}
