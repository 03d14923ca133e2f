/*
 * Lets the user pick people from a department's member list, either one administrator (type 1) or
 * several members (any other type), and sends the choice to the server. onCreate reads the type
 * and department id, builds the views, then loadMembers fetches the list and bindMembers hands it
 * to the adapter. A tap on a row reaches onMemberClick. Admin mode confirms in a dialog and
 * submits at once; other modes toggle the member in selectedMembers and in the icon strip at the
 * bottom, and the ensure button submits. The submitting flag is shared by both submit paths, and a
 * successful submit returns the selection through setResult and finishes.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.OrganizationMemberAdapter;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 选择社团成员界面
 */
public class SelectOrganizationMemberActivity extends BaseActivity implements OrganizationMemberAdapter.OnOrganizationMemberClickListener {

	/**
	 * 跳转类型 1-设置管理人员 2-添加成员
	 */
	public static final String EXTRA_TYPE = "type";
	/**
	 * 部门id
	 */
	public static final String EXTRA_DEPARTMENT_ID = "department_id";
	/**
	 * 返回选择成员列表
	 */
	public static final String EXTRA_SELECTED_MEMBER = "selected_member";

	/**
	 * 设置管理人员
	 */
	private static final int TYPE_ADMIN = 1;
	/**
	 * 添加成员
	 */
	private static final int TYPE_MEMBER = 2;

	/**
	 * 当前Activity
	 */
	private Activity activity;
	/**
	 * 跳转类型
	 */
	private int type = TYPE_ADMIN;
	/**
	 * 部门id
	 */
	private String departmentId;
	/**
	 * 加载等待框
	 */
	private LoadingDialog loadingDialog;
	/**
	 * 社团成员列表
	 */
	private ListView membersListView;
	/**
	 * 成员列表适配器
	 */
	private OrganizationMemberAdapter memberAdapter;
	/**
	 * 选择的成员列表布局
	 */
	private LinearLayout selectedMembersLayout;
	/**
	 * 选择的成员
	 */
	private ArrayList<SimpleUser> selectedMembers;
	/**
	 * 防止重复提交
	 */
	private boolean submitting = true;

	/**
	 * Ensure needs at least one selected member and a logged-in user. Because submitting starts
	 * true and is set false before the request, further taps are ignored until a response callback
	 * sets it back.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_ensure://确定
					if(selectedMembers.isEmpty()){
						ToastUtils.showShortToast(activity, "请选择成员");
					}else{
						if(SuperPowerApplication.currentUser==null){
							showLoginDialog();
						}else{
							if(submitting){
								submitting = false;
								submitMembers(3);
							}
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// On a first start the values come from the launching intent, and after recreation from
		// onSaveInstanceState. A missing type reads as 0, which behaves like adding members, since
		// only 1 selects admin mode.
		if(savedInstanceState ==null){
			type = getIntent().getIntExtra(EXTRA_TYPE, 0);
			departmentId = getIntent().getStringExtra(EXTRA_DEPARTMENT_ID);
		}else{
			type = savedInstanceState.getInt(EXTRA_TYPE, 0);
			departmentId = savedInstanceState.getString(EXTRA_DEPARTMENT_ID);
		}
		setContentView(R.layout.activity_select_organization_member);
		// initViews must run first, because initListeners and initData use the memberAdapter and
		// loadingDialog it creates.
		initViews();
		initListeners();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_TYPE, type);
		outState.putString(EXTRA_DEPARTMENT_ID, departmentId);
	}

	/**
	 * 初始化布局
	 */
	private void initViews(){

		loadingDialog = new LoadingDialog(activity);

		membersListView = (ListView) findViewById(R.id.lv_members);
		memberAdapter = new OrganizationMemberAdapter(activity);
		membersListView.setAdapter(memberAdapter);

		// selectedMembersLayout is assigned only here, so it stays null in admin mode. The icon
		// methods that use it are reached only through toggleSelection, which admin mode never
		// calls.
		if(type != TYPE_ADMIN){//添加成员时需要底部选中人员栏
			View bottomView = findViewById(R.id.lay_bottom);
			bottomView.setVisibility(View.VISIBLE);
			selectedMembersLayout = (LinearLayout) bottomView.findViewById(R.id.lay_selected_members);
		}

	}

	private void initListeners(){
		memberAdapter.setOnMemberClickListener(this);

		findViewById(R.id.tv_ensure).setOnClickListener(clickListener);
		findViewById(R.id.iv_back).setOnClickListener(clickListener);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		this.selectedMembers = new ArrayList<>();

		loadMembers();
	}

	/**
	 * 提交成员
	 */
	private void submitMembers(final int flag){
		// submitting is reset before returning so that the user can tap ensure again once the
		// network is back.
		if(!NetworkUtils.dataConnected(activity)){
			submitting = true;
			ToastUtils.showShortToast(activity, R.string.no_network);
			return;
		}
		loadingDialog.show();

		AsyncHttpClient httpClient = new AsyncHttpClient();

		// Each parameter is appended as an &name=value pair with a URL-encoded value. The sign is
		// computed over the whole string built so far and appended last, so a parameter added
		// after it would not be covered by the sign. Both callers have already checked that
		// currentUser is not null.
		StringBuilder sb = new StringBuilder();
		try {
			String users_Ids = getSelectedUids();

			sb.append(ApiUrls.URL_DEPARTMENT_MEMBER_SUBMIT);

			sb.append("&department_id=")
					.append(UrlUtils.encodeParams(departmentId));

			sb.append("&Luid=").append(
					UrlUtils.encodeParams(SuperPowerApplication
							.currentUser.getuId()));

			sb.append("&accesskey=").append(
					UrlUtils.encodeParams(SuperPowerApplication
							.currentUser.getAccesskey()));

			sb.append(UrlUtils.getSensorData(activity));

			sb.append("&group_id=").append(
					UrlUtils.encodeParams(SuperPowerApplication
							.currentUser.getGroup().getId()));
			// The uids parameter is left out when getSelectedUids returns an empty string, for
			// example when every entry in the list is null.
			if(!TextUtils.isEmpty(users_Ids)) {
				sb.append("&uids=").append(UrlUtils.encodeParams(users_Ids));
			}

			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(UrlUtils.encodeParams(sign));
		} catch (Exception e2) {
			submitting = true;
			e2.printStackTrace();
		}

		httpClient.get(sb.toString(), new TextResponseHandler() {

			@Override
			public void onSuccess(String result) {
				submitting = true;
				loadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						final JSONObject resultJson = new JSONObject(result);
						// Only flag 1 counts as success. The result Intent then carries the
						// selected list under EXTRA_SELECTED_MEMBER and the caller's flag
						// argument, and the activity finishes. The server's msg is shown as a
						// toast in either case.
						if (1 == resultJson.optInt("flag")) {//flag为1时请求成功
							Intent data = new Intent();
							data.putExtra(EXTRA_SELECTED_MEMBER, selectedMembers);
							data.putExtra("flag", flag);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
						ToastUtils.showShortToast(activity, resultJson.optString("msg"));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// On a network failure the flag is reset and the dialog is closed, and no message
				// is shown.
				submitting = true;
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 获取选择的成员ids,以','隔开
	 */
	private String getSelectedUids(){
		// Null entries are skipped. For example, ids 12 and 34 build "12,34,", and the trailing
		// comma is then cut to give "12,34". An empty list returns "".
		int size = selectedMembers.size();
		String uids = "";
		for(int i=0;i<size;i++){
			SimpleUser user = selectedMembers.get(i);
			if(user !=null){
				uids += user.getId() + ",";
			}
		}

		if(!TextUtils.isEmpty(uids)){
			uids = uids.substring(0, uids.length()-1);
		}
		return uids;
	}

	/**
	 * 显示登录提示框
	 */
	private void showLoginDialog() {
		// Confirming only opens SuperPowerLogin. This screen stays open, and the pending selection
		// is not submitted automatically after login.
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.setClass(activity, SuperPowerLogin.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}


	/**
	 * 加载社团成员
	 */
	private void loadMembers() {
		// Unlike submitMembers, loading never touches the submitting flag.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
			return;
		}

		loadingDialog.show();

		AsyncHttpClient httpClient = new AsyncHttpClient();

		StringBuilder sb = new StringBuilder();
		try {

			// Uses the same signing scheme as submitMembers, but sends the department, user and
			// group ids without an accesskey.
			sb.append(ApiUrls.URL_DEPARTMENT_MEMBER_LIST);

			sb.append("&department_id=")
					.append(UrlUtils.encodeParams(departmentId));

			sb.append("&Luid=").append(
					UrlUtils.encodeParams(SuperPowerApplication
							.currentUser.getuId()));
			sb.append("&group_id=").append(
					UrlUtils.encodeParams(SuperPowerApplication
							.currentUser.getGroup().getId()));

			sb.append(UrlUtils.getSensorData(activity));

			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(UrlUtils.encodeParams(sign));
		} catch (Exception e2) {
			// If building the URL throws, the dialog is closed and no request is sent.
			e2.printStackTrace();
			loadingDialog.dismiss();
			return;
		}

		httpClient.get(sb.toString(), new TextResponseHandler() {

			@Override
			public void onSuccess(String result) {
				loadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						final JSONObject resultJson = new JSONObject(result);
						// Any flag other than 1 leaves the list empty and shows no message.
						if (1 == resultJson.optInt("flag")) {//flag为1时请求成功
							bindMembers(resultJson.optJSONArray("list"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 绑定社团成员
	 */
	private void bindMembers(JSONArray list){
		// A null list leaves the adapter's current data unchanged.
		if (list != null) {
			ArrayList<SimpleUser> members = new ArrayList<>();
			int length = list.length();
			for(int i=0;i<length;i++){
				JSONObject memberJson = list.optJSONObject(i);

				SimpleUser member = new SimpleUser();
				// Every member gets type 4 in admin mode and 5 otherwise, matching the mode this
				// screen was opened in.
				member.setType(type == TYPE_ADMIN ? 4 : 5);
				member.setId(memberJson.optString("id"));
				member.setUsername(memberJson.optString("username"));
				member.setHead_pic(memberJson.optString("head_pic"));
				member.setHx_username(memberJson.optString("hx_username"));
				member.setAlias_name(memberJson.optString("alias_name"));
				member.setSignature(memberJson.optString("signature"));
				member.setGroup_id(memberJson.optString("group_id"));
				member.setSuperscript(memberJson.optString("superscript"));
				member.setHead_pic_big(memberJson.optString("head_pic_big"));
				member.setIs_group_owner(memberJson.optBoolean("is_owner"));//是否为社团创建人(社团长)
				// The alias list is set only when the response contains alias_name_arr.
				JSONArray aliasNameArr =memberJson.optJSONArray("alias_name_arr");
				if(aliasNameArr !=null){
					List<String> user_alias = new ArrayList<String>();
					for (int j = 0; j < aliasNameArr.length(); j++) {
						user_alias.add(aliasNameArr.optString(j));
					}
					member.setAlias_name_list(user_alias);
				}

				members.add(member);
			}

			memberAdapter.setDatas(members);
		}
	}

	@Override
	public void onMemberClick(final SimpleUser member) {
		// Admin mode selects one person through a confirmation dialog, while other modes toggle
		// the person in and out of a multi-selection.
		if(type == TYPE_ADMIN){//添加管理人员,单选
			confirmSetAdmin(member);
		}else{//添加成员
			toggleSelection(member);
		}
	}

	/**
	 * 确定设置管理员
	 */
	private void confirmSetAdmin(final SimpleUser member) {

		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("确定将该成员设为社团管理人员吗？\nTA将会有权\n移除成员、设置部门、任命部门管理人员");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {

			@Override
			public void onConfrim() {
				if(SuperPowerApplication.currentUser==null){
					showLoginDialog();
				}else{
					if(submitting){
						submitting = false;
						// Clearing the list before adding ensures the submitted uids hold only
						// this one member, even if an earlier attempt left someone in the list.
						selectedMembers.clear();//只能选择一个成员
						selectedMembers.add(member);
						submitMembers(3);
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * 添加被选择人员的头像
	 */
	private void addSelectedIcon(SimpleUser member) {
		final View iconLay = View.inflate(activity,
				R.layout.view_user_icon_and_cancel_icon, null);

		PublicIconView userIcon = (PublicIconView) iconLay.findViewById(R.id.member_icon);
		View cancelIcon = iconLay.findViewById(R.id.cancle_icon);

		// The cancel mark is shown only for members whose isIn_discussion is false.
		if (!member.isIn_discussion()) {
			cancelIcon.setVisibility(View.VISIBLE);
		}
		iconLay.setTag(member);

		// Each icon is a 40dp square with an 8dp left margin, converted to pixels for the current
		// screen density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils
				.dip2px(activity, 40.0F), ScreenUtils.dip2px(activity, 40.0F));
		params.leftMargin = ScreenUtils.dip2px(activity, 8.0F);
		iconLay.setLayoutParams(params);

		ImageLoader2.showWithCenterCrop(activity, member.getHead_pic(), userIcon.getIconView());
		ImageLoader2.showWithNoPlaceHolder(activity, member.getSuperscript(), userIcon.getSubscriptView());

		// Inserting at index 0 puts the newest selection first in the strip.
		selectedMembersLayout.addView(iconLay, 0);

		// Tapping an icon deselects the member stored in its tag and tells the adapter through
		// changeState. This path removes the view directly instead of going through
		// removeSelectedIcon.
		iconLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleUser member = (SimpleUser) v.getTag();
				selectedMembersLayout.removeView(iconLay);
				selectedMembers.remove(member);
				memberAdapter.changeState(member);
			}
		});
	}

	/**
	 * 切换选择状态
	 */
	private void toggleSelection(SimpleUser member){
		// contains and remove compare entries with SimpleUser.equals, so whether a second tap on a
		// row deselects depends on how SimpleUser defines equality.
		if(selectedMembers.contains(member)){
			selectedMembers.remove(member);
			removeSelectedIcon(member);
		}else{
			selectedMembers.add(member);
			addSelectedIcon(member);
		}
	}

	/**
	 * 移除被选择人员的头像
	 */
	private boolean removeSelectedIcon(SimpleUser member) {
		boolean isDelete = false;

		String id = member.getId();
		int childCount = selectedMembersLayout.getChildCount();
		// Icons are matched by id rather than by object, and icons whose member has
		// isIn_discussion set are skipped. Only the first match is removed. The method returns
		// whether a view was removed, but toggleSelection ignores this value.
		for (int i = 0; i < childCount; i++) {
			SimpleUser temp = (SimpleUser) selectedMembersLayout.getChildAt(i).getTag();
			if (id.equals(temp.getId()) && !temp.isIn_discussion()) {
				selectedMembersLayout.removeViewAt(i);
				isDelete = true;
				break;
			}
		}

		return isDelete;
	}

}
