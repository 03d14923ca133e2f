/*
 * Screen where the signed-in user views and edits their own card in their group and manages their
 * role in it. It fetches the card from the server, fills four text fields, and shows or hides the
 * group-edit row, the owner-transfer row, the quit button and the dissolve button from booleans in
 * the response. Tapping a field opens EditCommonActivity for a result, and onActivityResult writes
 * the returned text back into the matching view; the finish action submits the non-empty fields.
 * Quit, dissolve and owner transfer each go through TipDialog confirmations before a signed GET
 * request. groupId and userId are captured in loadGroupInfo and reused later by
 * requestQuitOrMoveOut, so the load must run first.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import unnamed.ActivityStackManager;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.bumptech.glide.Glide;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ActivityTransitions;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class EditGroupInfoActivity extends BaseActivity {

	/**
	 * Request code for the member picker; it differs from codes 1 to 5 so onActivityResult can
	 * tell this result apart from the editor results.
	 */
	private static final int REQUEST_SELECT_MEMBER = 30;
	public static final String GROUP_INFO_EXTRA = "group_info";
	/**
	 * Request codes passed to startActivityForResult for each text editor and matched again in
	 * onActivityResult; an OK result for REQUEST_IGNORED_RESULT is accepted and dropped.
	 */
	public static final int REQUEST_CONTACT = 1;
	public static final int REQUEST_SPARE_TIME = 2;
	public static final int REQUEST_SKILL = 3;
	public static final int REQUEST_INTRO = 4;
	public static final int REQUEST_IGNORED_RESULT = 5;

	/**
	 * Selects the dialog text and the post-success handling in the quit/move-out flow; the click
	 * handler in this class passes only QUIT_GROUP_TYPE.
	 */
	public static final String MOVE_OUT_GROUP_TYPE = "move_out_group";
	public static final String QUIT_GROUP_TYPE = "quit_group";
	private PublicIconView groupIconView;
	private TextView contactView;
	private TextView spareTimeView;
	private TextView skillView;
	private TextView introView;
	private LinearLayout transferLayout;
	private LinearLayout groupInfoLayout;
	private LoadingDialog loadingDialog;
	private Activity activity;
	private Button dismissButton;
	private Button exitButton;
	/**
	 * Set true by applyGroupUserInfo and not reset afterwards, so once the server grants edit
	 * rights, onResume keeps reloading the group images for the life of the activity.
	 */
	private boolean canEditGroup;
	/**
	 * Decides whether the exit button first asks the user to hand over ownership instead of
	 * quitting directly.
	 */
	private boolean showExchangeOwner = false;

	/**
	 * Filled by loadGroupInfo and read by requestQuitOrMoveOut, so a quit sends the ids as they
	 * were at load time.
	 */
	private String groupId;
	private String userId;

	private SimpleUser currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_info);
		// Kept as a field so the anonymous listeners and HTTP callbacks below can use it as their
		// Context.
		activity = this;
		loadingDialog = new LoadingDialog(activity);
		// bindViews must run before setListeners and loadGroupInfo, because both use the view
		// fields it assigns and the load callback also needs loadingDialog from the line above.
		bindViews();
		setListeners();
		loadGroupInfo();
		ActivityTransitions.launchedActivityWithAnim(groupIconView);
	}

	private void bindViews() {
		dismissButton = (Button) findViewById(R.id.dismiss_group);
		exitButton = (Button) findViewById(R.id.exit_group);
		groupIconView = (PublicIconView) findViewById(R.id.group_icon);
		contactView = (TextView) findViewById(R.id.contact);
		spareTimeView = (TextView) findViewById(R.id.sparetime);
		skillView = (TextView) findViewById(R.id.skill);
		introView = (TextView) findViewById(R.id.other_intro);
		transferLayout = (LinearLayout) findViewById(R.id.layout_transfer);
		groupInfoLayout = (LinearLayout) findViewById(R.id.layout_group_info);
	}

	private void setListeners() {
		findViewById(R.id.bt_back).setOnClickListener(clickListener);
		groupIconView.setOnClickListener(clickListener);
		groupInfoLayout.setOnClickListener(clickListener);
		transferLayout.setOnClickListener(clickListener);
		findViewById(R.id.layout_other_intro).setOnClickListener(clickListener);
		findViewById(R.id.layout_skill).setOnClickListener(clickListener);
		findViewById(R.id.layout_contact).setOnClickListener(clickListener);
		findViewById(R.id.layout_time).setOnClickListener(clickListener);
		findViewById(R.id.tv_finished).setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
		dismissButton.setOnClickListener(clickListener);
	}

	private void loadGroupInfo() {
		// The ids are read before the network check, so they are set even when the card cannot be
		// fetched.
		groupId = SuperPowerApplication.currentUser.getGroup().getId();
		userId = SuperPowerApplication.currentUser.getuId();
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");

		} else {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			// Parameters are appended first and the sign last, because processEncodeUrl signs the
			// whole string built so far; anything appended after the sign would not be covered. If
			// encoding fails, the request goes out without a sign.
			sb.append(ApiUrls.MY_GROUP_CARD_URL);
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			sb.append(UrlUtils.getSensorData(activity));
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler() {

				@Override
				public void onStart() {
					// The loading dialog opens when the request starts, and each branch of
					// onSuccess dismisses it.
					loadingDialog.show();
					super.onStart();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (TextUtils.isEmpty(result)) {
						loadingDialog.dismiss();
					} else {
						try {
							JSONObject resultJson = new JSONObject(result);
							// Only flag 1 applies the data; any other flag leaves the views as the
							// layout defines them, but the dialog is still dismissed.
							if (1 == resultJson.optInt("flag")) {
								applyGroupUserInfo(resultJson);
							}
							loadingDialog.dismiss();
						} catch (JSONException e) {
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the logo and superscript when returning from GroupEditActivity. On the first
		// resume after onCreate this is skipped, because canEditGroup is still false until the
		// card response arrives.
		if (canEditGroup) {
			Glide.with(activity).load(SuperPowerApplication.currentUser.getGroup().getLogo()).into(groupIconView.getIconView());
			Glide.with(activity).load(SuperPowerApplication.currentUser.getGroup().getSupercript()).into(groupIconView.getSubscriptView());
		}
	}

	/**
	 * Each of the four visibility flags uses optBoolean, so a missing key counts as false and
	 * hides its view; a missing text key gives an empty string. Example:
	 * {"user":{"can_edit_group":true,"show_quit_group":true}} shows the group-info row and the
	 * exit button, hides the transfer row and the dissolve button, and clears all four texts.
	 */
	private void applyGroupUserInfo(JSONObject json) {
		if (json == null || json.length() == 0) {
			return;
		}
		JSONObject user = json.optJSONObject("user");
		if (user == null || user.length() == 0) {
			return;
		}
		if (user.optBoolean("can_edit_group")) {
			canEditGroup = true;
			groupInfoLayout.setVisibility(View.VISIBLE);
			// The images come from the cached group on currentUser, not from the JSON response.
			Glide.with(activity).load(SuperPowerApplication.currentUser.getGroup().getLogo()).into(groupIconView.getIconView());
			Glide.with(activity).load(SuperPowerApplication.currentUser.getGroup().getSupercript()).into(groupIconView.getSubscriptView());
		} else {
			groupInfoLayout.setVisibility(View.GONE);
		}
		showExchangeOwner = user.optBoolean("show_exchange_owner");
		if (showExchangeOwner) {
			transferLayout.setVisibility(View.VISIBLE);
		} else {
			transferLayout.setVisibility(View.GONE);
		}
		if (user.optBoolean("show_quit_group")) {
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}
		if (user.optBoolean("show_dissolve_group")) {
			dismissButton.setVisibility(View.VISIBLE);
		} else {
			dismissButton.setVisibility(View.GONE);
		}
		contactView.setText(user.optString("contact"));
		spareTimeView.setText(user.optString("free_time"));
		skillView.setText(user.optString("skill"));
		introView.setText(user.optString("intro"));

	}

	/**
	 * One listener dispatches on the view id; the fresh Intent is used only by the four editor
	 * cases.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.bt_back:
				finish();
				break;
			case R.id.tv_finished:
				submitGroupInfo();
				break;
			case R.id.layout_group_info:
				startActivity(new Intent(activity, GroupEditActivity.class));
				break;
			// Each editor case passes a title and the current trimmed text as "property"; the
			// edited value comes back in "property_change_value".
			case R.id.layout_contact:
				intent.setClass(activity, EditCommonActivity.class);
				intent.putExtra("edit_title", "编辑联系方式");
				intent.putExtra("property", contactView.getText().toString().trim());
				startActivityForResult(intent, REQUEST_CONTACT);
				break;
			case R.id.layout_time:
				intent.setClass(activity, EditCommonActivity.class);
				intent.putExtra("edit_title", "编辑空闲时间");
				intent.putExtra("property", spareTimeView.getText().toString().trim());
				startActivityForResult(intent, REQUEST_SPARE_TIME);
				break;
			case R.id.layout_skill:
				intent.setClass(activity, EditCommonActivity.class);
				intent.putExtra("edit_title", "编辑技能");
				intent.putExtra("property", skillView.getText().toString().trim());
				startActivityForResult(intent, REQUEST_SKILL);
				break;
			case R.id.layout_other_intro:
				intent.setClass(activity, EditCommonActivity.class);
				intent.putExtra("edit_title", "编辑简介");
				intent.putExtra("property", introView.getText().toString().trim());
				startActivityForResult(intent, REQUEST_INTRO);
				break;
			case R.id.layout_transfer:
				// Checked here and again inside openMemberSelection, so offline the toast is shown
				// by this branch.
				if(NetworkUtils.dataConnected(activity)){
					openMemberSelection();
				}else{
					ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
				}
				break;
			case R.id.dismiss_group:
				confirmDismissGroup();
				break;
			case R.id.exit_group:
				// A user who may transfer ownership is sent to the transfer dialog instead of the
				// quit confirmation.
				if (showExchangeOwner) {
					showTransferOwnerDialog();
				} else {
					confirmQuitOrMoveOut(QUIT_GROUP_TYPE);
				}
				break;
			}
		}
	};

	/**
	 * If all four fields are empty, the screen just closes without a request. Otherwise each empty
	 * field is left out of the URL rather than sent empty. Example: skill "Java" with the other
	 * three fields empty gives base + &skill=Java, then accesskey, Luid and sign.
	 */
	private void submitGroupInfo() {
		final String skill = skillView.getText().toString().trim();
		final String contact = contactView.getText().toString().trim();
		String intro = introView.getText().toString().trim();
		String free_time = spareTimeView.getText().toString().trim();
		if (TextUtils.isEmpty(skill) && TextUtils.isEmpty(contact) && TextUtils.isEmpty(intro) && TextUtils.isEmpty(free_time)) {
			finish();
		} else {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.GROUP_MEMBER_CARD_SUBMIT_URL);
			if (!TextUtils.isEmpty(skill)) {
				sb.append("&skill=").append(UrlUtils.encodeParams(skill));
			}
			if (!TextUtils.isEmpty(contact)) {
				sb.append("&contact=").append(UrlUtils.encodeParams(contact));
			}
			if (!TextUtils.isEmpty(intro)) {
				sb.append("&intro=").append(UrlUtils.encodeParams(intro));
			}
			if (!TextUtils.isEmpty(free_time)) {
				sb.append("&free_time=").append(UrlUtils.encodeParams(free_time));
			}
			if (SuperPowerApplication.currentUser != null) {
				sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler() {

				@Override
				public void onStart() {
					loadingDialog.show();
					super.onStart();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (TextUtils.isEmpty(result)) {
						loadingDialog.dismiss();
					} else {
						try {
							JSONObject resultJson = new JSONObject(result);
							// The server message is toasted and the screen closes whatever the
							// flag is; only a JSON parse failure keeps the screen open.
							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
							loadingDialog.dismiss();
							finish();
						} catch (JSONException e) {
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}
				}

			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each editor result updates its view only when the result is RESULT_OK and data is
		// present; a cancelled editor leaves the text unchanged.
		if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {
			if (data != null) {
				contactView.setText(data.getStringExtra("property_change_value"));
			}
		} else if (requestCode == REQUEST_SPARE_TIME && resultCode == RESULT_OK) {
			if (data != null) {
				spareTimeView.setText(data.getStringExtra("property_change_value"));
			}
		} else if (requestCode == REQUEST_INTRO && resultCode == RESULT_OK) {
			if (data != null) {
				introView.setText(data.getStringExtra("property_change_value"));
			}
		} else if (requestCode == REQUEST_SKILL && resultCode == RESULT_OK) {
			if (data != null) {
				skillView.setText(data.getStringExtra("property_change_value"));
			}
		} else if (requestCode == REQUEST_IGNORED_RESULT && resultCode == RESULT_OK) {
			// nothing to do for this request
		} else if (requestCode == REQUEST_SELECT_MEMBER && resultCode == RESULT_OK) {
			// After a successful transfer the user is marked as no longer owner, and the card is
			// reloaded so the server decides again which rows and buttons to show.
			SuperPowerApplication.getInstance().setIsGroupOwner(false);
			loadGroupInfo();
		}

	}

	/**
	 * Reached from the transfer row and from the transfer dialog; nothing happens when the user
	 * has no cached group.
	 */
	protected void openMemberSelection() {
		if(!NetworkUtils.dataConnected(activity)){
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			if (SuperPowerApplication.currentUser.getGroup() != null) {
				Intent intent = new Intent(this, GroupMemberListSingleSelectionActivity.class);
				intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
				intent.putExtra("group_name", SuperPowerApplication.currentUser.getGroup().getName());
				startActivityForResult(intent, REQUEST_SELECT_MEMBER);
			}
		}
	}

	/**
	 * Dissolving takes two confirmations: showDismissDialog, then showDismissConfirmDialog, then
	 * dismissGroup.
	 */
	private void confirmDismissGroup() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		} else {
			showDismissDialog("(/ﾟДﾟ)/你真的想解散社团吗？");
		}
	}

	/**
	 * 弹出 解散社团确认框
	 * 
	 * @param tip_top
	 */
	protected void showDismissDialog(String tip_top) {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要解散");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				showDismissConfirmDialog("(,,•́ . •̀,,)真的就这么解散了吗?");
			}
		});
		dialog.show();
	}

	/**
	 * 弹出 解散社团二次确认框
	 * 
	 * @param tip_top
	 */
	protected void showDismissConfirmDialog(String tip_top) {
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要解散");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				dismissGroup();
			}
		});
		dialog.show();
	}

	/**
	 * 解散社团
	 */
	private void dismissGroup() {
		if (NetworkUtils.dataConnected(this)) {
			// Unlike the other requests, the dialog is shown before the URL is built, so every
			// exit path below must dismiss it.
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.DISSOLVE_GROUP_URL;
			if (SuperPowerApplication.currentUser == null) {
				loadingDialog.dismiss();
				ToastUtils.makeText(this, "请重新登录", Toast.LENGTH_LONG).show();

			} else {
				if (SuperPowerApplication.currentUser.isHave_group()) {
					GroupInfo group = SuperPowerApplication.currentUser.getGroup();
					if (group != null) {
						// The id, uid, Luid and accesskey are added only when the group is
						// non-null, but the sensor data and the sign are appended either way.
						temp_url += "&id=" + UrlUtils.encodeParams(group.getId());
						temp_url += "&uid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
						temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
						temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
					}

					temp_url += UrlUtils.getSensorData(activity);
					try {
						// The sign covers everything built into temp_url up to this point.
						temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					asyncHttp.get(temp_url, new TextResponseHandler() {

						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							try {
								if (arg0 == null || arg0.equals("")) {
									loadingDialog.dismiss();
									return;
								}
								JSONObject json = new JSONObject(arg0);
								// On flag "1" the cached group is cleared, and both this screen
								// and NewGroupPageActivity are finished through the activity stack
								// by class name; the server message is toasted whatever the flag.
								if (json.optString("flag").equals("1")) {
									SuperPowerApplication.getInstance().clearUserGroup();
									finish();
									try {
										ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.NewGroupPageActivity"));
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
								ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached after success and after a parse failure; the empty-response
							// case dismisses and returns earlier.
							loadingDialog.dismiss();
						}
					});
				} else {
					loadingDialog.dismiss();
					ToastUtils.makeText(this, "你已经不在该团", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			ToastUtils.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
		}

	}

	private void showTransferOwnerDialog() {
		// Confirming opens the member picker, so a user who may transfer ownership gets no direct
		// quit from this dialog.
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("(..•˘_˘•..)请先把社长职位交付他人");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				openMemberSelection();

			}
		});
		dialog.show();
	}

	/**
	 * 检查网络后弹出 退出/移除 确认框
	 * 
	 * @param type
	 */
	private void confirmQuitOrMoveOut(final String type) {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		} else {
			showQuitOrMoveOutDialog(type);
		}
	}

	/**
	 * 弹出 退出/移除
	 * 
	 * @param type
	 */
	private void showQuitOrMoveOutDialog(final String type) {
		TipDialog dialog = new TipDialog(activity);
		// A type matching neither constant leaves the tip unset but still shows the dialog.
		if (MOVE_OUT_GROUP_TYPE.equals(type)) {
			dialog.setTip("(`･ω･´)确定将该成员移出本团");
		} else if (QUIT_GROUP_TYPE.equals(type)) {
			dialog.setTip("(..•˘_˘•..)真的要离开社团了吗？");
		}
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				requestQuitOrMoveOut(type);
			}
		});
		dialog.show();
	}

	/**
	 * 退出/移除成员
	 * 
	 * @param type
	 */
	private void requestQuitOrMoveOut(final String type) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append(ApiUrls.QUIT_GROUP);
		// Uses the groupId and userId captured by loadGroupInfo; either one is omitted from the
		// URL when empty.
		if (!TextUtils.isEmpty(groupId)) {
			sb.append("&group=").append(UrlUtils.encodeParams(groupId));
		}
		if (!TextUtils.isEmpty(userId)) {
			sb.append("&uid=").append(UrlUtils.encodeParams(userId));
		}
		sb.append(UrlUtils.getSensorData(activity));
		if (SuperPowerApplication.currentUser != null) {
			sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		}
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(UrlUtils.encodeParams(sign));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpClient.get(sb.toString(), new TextResponseHandler() {

			@Override
			public void onStart() {
				loadingDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (TextUtils.isEmpty(result)) {
					loadingDialog.dismiss();
				} else {
					try {
						JSONObject resultJson = new JSONObject(result);
						// Only flag 1 runs the success path, which closes the screen; any other
						// flag leaves it open with no message.
						if (1 == resultJson.optInt("flag")) {
							onQuitOrMoveOutSuccess(type);
						}
						loadingDialog.dismiss();
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * 退出/移除 成功
	 * 
	 * @param type
	 */
	private void onQuitOrMoveOutSuccess(final String type) {
		// Move-out only posts a ViewTag event. Quit removes the push tags built from the user id
		// and group id, clears the group, posts an event and closes NewGroupPageActivity. The tags
		// are removed before clearUserGroup because building them reads getGroup.
		if (MOVE_OUT_GROUP_TYPE.equals(type)) {
			EventBus.getDefault().post(new ViewTag(131, MOVE_OUT_GROUP_TYPE));
		} else if (QUIT_GROUP_TYPE.equals(type)) {
			if (SuperPowerApplication.currentUser != null) {
				GroupInfo group = SuperPowerApplication.currentUser.getGroup();
				if (group != null) {
					List<String> fav_tags = new ArrayList<String>();
					fav_tags.add("userId_" + SuperPowerApplication.currentUser.getuId());
					fav_tags.add("groupMember");
					fav_tags.add("groupId_" + group.getId());
					PushManager.delTags(activity, fav_tags);
				}
			}

			SuperPowerApplication.getInstance().clearUserGroup();

			EventBus.getDefault().post(new ViewTag(22222222));
			try {
				ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.NewGroupPageActivity"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The screen is closed for every type, including one that matches neither constant.
		finish();
	}

}
