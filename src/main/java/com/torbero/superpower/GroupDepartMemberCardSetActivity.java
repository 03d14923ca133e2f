/*
 * Per-member settings screen for a group: it fetches which actions the server allows for the given
 * group_id and uid, shows or hides rows to match, and sends each change back as a signed GET
 * request. Data flows from loadGroupSettings through parseSettings into the flag fields and the
 * two lists, and then updateVisibility and refreshLists push that state to the views and adapters.
 * Taps reach the shared clickListener or the adapter callbacks, which check connectivity and
 * login, often confirm with a TipDialog, and then call one of the request methods. The canRequest
 * field is shared by the manager toggle and the department switches, so only one of those requests
 * is in flight at a time. Either dataChanged or a finishing action decides the result handed back
 * to the caller.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.DepartItem;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.views.UnScrollableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import unnamed.TipDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import unnamed.AliasNameAdapter;
import unnamed.DepartSwitchAdapter;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * Receives delete taps from the alias list and switch taps from the department list through the
 * two adapter listener interfaces.
 */
public class GroupDepartMemberCardSetActivity extends BaseActivity implements AliasNameAdapter.OnDeleteClickListener,
																				DepartSwitchAdapter.SwitchClickListener{
	/**
	 * Both lists are fed through their adapter's setData after each load or local change, never by
	 * touching the list views directly.
	 */
	private UnScrollableListView	aliasListView;
	private AliasNameAdapter		aliasAdapter;
	private UnScrollableListView	departListView;
	private DepartSwitchAdapter		departAdapter;
	
	/**
	 * parseSettings replaces both lists on every successful load. Department switches then change
	 * the items inside departs in place, and alias requests add to or remove from aliasNames.
	 */
	private List<DepartItem>	departs;
	private List<String>		aliasNames;
	private Activity			activity;
	private LoadingDialog		loadingDialog;
	private ImageView			backButton;
	private LinearLayout		groupManagerContent;
	private TextView			changeManagerText;
	private LinearLayout		setManageContent;
	private RelativeLayout		setManageLayout;
	private ImageView			setManageOff;
	private ImageView			setManageOn;
	private LinearLayout		aliasNameContent;
	private RelativeLayout		aliasNameLayout;
	private ImageView			addAliasButton;
	private EditText			aliasNameEdit;
	private LinearLayout		departContent;
	private TextView			dissolveText;
	private TextView			quitText;
	private TextView			moveOutText;
	
	/**
	 * Permission and state flags filled from the settings response by parseSettings. They decide
	 * which rows are visible and which taps are acted on.
	 */
	private boolean	showExchangeOwner;
	private boolean	showSetManager;
	private boolean	setManagerSelected;
	private boolean	editManager;
	private boolean	setAliasName;
	private boolean	showDepartManager;
	private boolean	editDepart;
	private boolean	showDissolve;
	private boolean	showQuit;
	private boolean	showMoveOut;
	private boolean	aliasNamesEditable;
	
	/**
	 * Request code for the owner-selection screen, matched again in onActivityResult.
	 */
	private static final int	REQUEST_SELECT_OWNER = 30;
	private Intent				intent;
	private String				groupId;
	private String				uid;
	/**
	 * Cleared before a manager or department toggle request and set back by that request's
	 * callbacks, so taps made while one is pending are dropped.
	 */
	private boolean				canRequest = true;
	/**
	 * Action types passed through the member-action flow; MOVE_OUT_GROUP and EXCHANGE_OWNER are
	 * also posted as event payloads.
	 */
	public static final String	MOVE_OUT_GROUP = "move_out_group";
	public static final String	QUIT_GROUP = "quit_group";
	public static final String	EXCHANGE_OWNER = "exchange_owner";
	/**
	 * Set only when an alias add or delete succeeds. Leaving the screen then returns update=true
	 * with flag 1.
	 */
	private boolean 			dataChanged = false;
	
	/**
	 * Keeps the two ids across recreation, because onCreate reads the intent only on a fresh start
	 * and otherwise reads the ids back from this bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("group_id", groupId);
		outState.putString("uid", uid);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_struct_setting);
		activity = this;
		loadingDialog = new LoadingDialog(activity);
		// Lists start empty so that later calls on them never see null before the first load
		// returns.
		departs = new ArrayList<DepartItem>();
		aliasNames = new ArrayList<String>();
		if (savedInstanceState == null) {
			intent = activity.getIntent();
			groupId = intent.getStringExtra("group_id");
			uid = intent.getStringExtra("uid");
		}else{
			groupId = savedInstanceState.getString("group_id");
			uid = savedInstanceState.getString("uid");
		}
		// Views are looked up before listeners are bound. The load comes last because its
		// callbacks write to those views and adapters.
		initViews();
		bindClickListeners();
		loadGroupSettings();
	}
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		groupManagerContent = (LinearLayout) findViewById(R.id.ll_group_manager_content);
		changeManagerText = (TextView) findViewById(R.id.user_change_manage);
		setManageContent = (LinearLayout) findViewById(R.id.ll_set_group_manage_content);
		setManageLayout = (RelativeLayout) findViewById(R.id.rl_set_group_manage);
		setManageOff = (ImageView) findViewById(R.id.set_manage_off);
		setManageOn = (ImageView) findViewById(R.id.set_manage_on);
		aliasNameContent = (LinearLayout) findViewById(R.id.ll_set_aliasName_content);
		aliasNameLayout = (RelativeLayout) findViewById(R.id.rl_set_aliasName_content);
		addAliasButton = (ImageView) findViewById(R.id.iv_add_depart_aliasName);
		aliasNameEdit = (EditText) findViewById(R.id.add_depart_aliasName);
		departContent = (LinearLayout) findViewById(R.id.ll_user_duty_content);
		dissolveText = (TextView) findViewById(R.id.dissolve_group);
		quitText = (TextView) findViewById(R.id.quit_group);
		moveOutText = (TextView) findViewById(R.id.moveout_group);
		aliasListView = (UnScrollableListView) findViewById(R.id.alias_listView);
		// Adapters start with no data and are filled by refreshLists once the settings arrive.
		aliasAdapter = new AliasNameAdapter(activity);
		aliasListView.setAdapter(aliasAdapter);
		departListView = (UnScrollableListView) findViewById(R.id.depart_listView);
		departAdapter = new DepartSwitchAdapter(activity);
		departListView.setAdapter(departAdapter);
	}
	private void bindClickListeners() {
		backButton.setOnClickListener(clickListener);
		addAliasButton.setOnClickListener(clickListener);
		aliasAdapter.setOnDeleteClickListener(this);
		departAdapter.setOnSwitchManagerListener(this);
		setManageLayout.setOnClickListener(clickListener);
		// 解散跟部分管理
		dissolveText.setOnClickListener(clickListener);
		quitText.setOnClickListener(clickListener);
		moveOutText.setOnClickListener(clickListener);
		changeManagerText.setOnClickListener(clickListener);
		// Pressing Done on the keyboard adds the typed alias, the same way the add button does.
		// Returning false leaves the default handling of the action in place.
		aliasNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					String alias_name = aliasNameEdit.getText().toString().trim();
					submitAliasName(alias_name, "1");
				}
				return false;
			};
		});
	}
	
	/**
	 * Fetches the settings for this group and member; without a connection it only shows a toast
	 * and leaves the current state on screen. The query appends group_id, uid, the logged-in
	 * user's Luid and sensor data after the base URL. The sign is added last.
	 */
	private void loadGroupSettings(){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.MEMBER_CARD_SETTING_URL);
			if(!TextUtils.isEmpty(groupId)){
				sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
			}
			if(!TextUtils.isEmpty(uid)){
				sb.append("&uid=").append(UrlUtils.encodeParams(uid));
			}
			// Luid is the logged-in user's id and is sent only when someone is logged in; uid is
			// the member id this screen was opened with.
			if(SuperPowerApplication.currentUser != null){
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			}
			sb.append(UrlUtils.getSensorData(activity));
			try {
				// The sign is computed over the URL as built so far, which is why it follows every
				// other parameter; anything appended afterwards would not be covered by it.
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler(){
				@Override
				public void onStart() {
					loadingDialog.show();
					super.onStart();
				}
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(TextUtils.isEmpty(result)){
						loadingDialog.dismiss();
					}else{
						try {
							JSONObject resultJson = new JSONObject(result);
							int flag = resultJson.optInt("flag");
							// Only flag 1 updates state. Any other flag, an empty body or a parse
							// error just closes the loading dialog and keeps what was already
							// shown.
							if(1 == flag){
								parseSettings(resultJson);
								updateVisibility();
								refreshLists();
							}
							loadingDialog.dismiss();
						} catch (JSONException e) {
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					loadingDialog.dismiss();
				}
			});
		}
	}
	/**
	 * Copies the server's permissions into the flag fields and rebuilds both lists. Missing
	 * booleans default to false. When set_group_manager or set_depart_manager is absent or empty,
	 * though, the flags under it keep their previous values.
	 */
	private void parseSettings(JSONObject json){
		if(json == null || json.length() == 0){
			return;
		}
		showExchangeOwner = json.optBoolean("show_exchange_owner", false);
		JSONObject group_obj = json.optJSONObject("set_group_manager");
		if(group_obj != null && group_obj.length() > 0){
			showSetManager = group_obj.optBoolean("show", false);
			setManagerSelected = group_obj.optBoolean("select", false);
			editManager = group_obj.optBoolean("edit", false);
		}
		setAliasName =  json.optBoolean("set_alias_name", false);
		JSONObject depart_obj = json.optJSONObject("set_depart_manager");
		if(depart_obj != null && depart_obj.length() > 0){
			showDepartManager = depart_obj.optBoolean("show", false);
			editDepart = depart_obj.optBoolean("edit", false);
		}
		showDissolve = json.optBoolean("show_dissolve_group", false);
		showQuit = json.optBoolean("show_quit_group", false);
		showMoveOut = json.optBoolean("show_moveout_group", false);
		// New lists are created rather than cleared, so departs and aliasNames always hold only
		// the latest response.
		departs = new ArrayList<DepartItem>();
		JSONArray depart_arr = json.optJSONArray("departList");
		if(depart_arr != null && depart_arr.length() > 0){
			for (int i = 0; i < depart_arr.length(); i++) {
				JSONObject obj = depart_arr.optJSONObject(i);
				// Department entries that are null or empty objects are skipped. Alias entries
				// below are read as strings at every index.
				if(obj != null && obj.length() > 0){
					DepartItem departItem = new DepartItem();
					departItem.setId(obj.optString("id"));
					departItem.setName(obj.optString("name"));
					departItem.setSelect(obj.optBoolean("select", false));
					departs.add(departItem);
				}
			}
		}
		aliasNames = new ArrayList<String>();
		JSONArray alias_arr = json.optJSONArray("alias_name_arr");
		if(alias_arr != null && alias_arr.length() > 0){
			for (int i = 0; i < alias_arr.length(); i++) {
				aliasNames.add(alias_arr.optString(i));
			}
		}
	}
	/**
	 * Maps each flag to one row. The manager block shows when either of its rows does: for
	 * example, showExchangeOwner true and showSetManager false shows the block and the
	 * change-owner row but hides the set-manager row.
	 */
	private void updateVisibility(){
		if(showExchangeOwner || showSetManager){
			groupManagerContent.setVisibility(View.VISIBLE);
		}else{
			groupManagerContent.setVisibility(View.GONE);
		}
		if(showExchangeOwner){
			changeManagerText.setVisibility(View.VISIBLE);
		}else{
			changeManagerText.setVisibility(View.GONE);
		}
		if(showSetManager){
			setManageContent.setVisibility(View.VISIBLE);
		}else{
			setManageContent.setVisibility(View.GONE);
		}
		if(setAliasName){
			aliasNameLayout.setVisibility(View.VISIBLE);
		}else{
			aliasNameLayout.setVisibility(View.GONE);
		}
		if(showDepartManager){
			departContent.setVisibility(View.VISIBLE);
		}else{
			departContent.setVisibility(View.GONE);
		}
		if(showDissolve){
			dissolveText.setVisibility(View.VISIBLE);
		}else{
			dissolveText.setVisibility(View.GONE);
		}
		if(showQuit){
			quitText.setVisibility(View.VISIBLE);
		}else{
			quitText.setVisibility(View.GONE);
		}
		if(showMoveOut){
			moveOutText.setVisibility(View.VISIBLE);
		}else{
			moveOutText.setVisibility(View.GONE);
		}
	}
	/**
	 * Draws the on or off image for the set-manager switch and hands both lists to their adapters.
	 */
	private void refreshLists(){
		if(setManagerSelected){
			setManageOff.setVisibility(View.GONE);
			setManageOn.setVisibility(View.VISIBLE);
		}else{
			setManageOff.setVisibility(View.VISIBLE);
			setManageOn.setVisibility(View.GONE);
		}
		// Aliases are editable exactly when setAliasName is true, and this method then leaves the
		// alias section's visibility as it was. When it is false, an empty list hides the whole
		// section; for example, one alias shows it read-only.
		aliasNamesEditable = false;
		if(setAliasName){
			aliasNamesEditable = true;
		}else{
			aliasNamesEditable = false;
			if(aliasNames ==null || aliasNames.size() == 0){
				aliasNameContent.setVisibility(View.GONE);
			}else{
				aliasNameContent.setVisibility(View.VISIBLE);
			}
		}
		aliasAdapter.setData(aliasNames, aliasNamesEditable);
		departAdapter.setData(departs);
	}
	
	/**
	 * Flips the set-manager state by sending type 2 when it is currently selected and type 1 when
	 * it is not. canRequest is taken before the request and handed back by updateManageType, so
	 * repeated taps during a pending request are ignored.
	 */
	private void toggleManage(){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			if(SuperPowerApplication.currentUser == null){
				showLoginDialog();
			}else{
				if(canRequest){
					canRequest = false;
					if(setManagerSelected){
						updateManageType("2");
					}else{
						updateManageType("1");
					}
				}
			}
		}
	}
	/**
	 * Unlike the settings load, this request also carries the user's accesskey and the chosen
	 * type. On flag 1 it reloads all settings instead of flipping the flag locally, so the switch
	 * image changes only once the server's new state arrives. The server's msg is shown for any
	 * parsed reply.
	 */
	private void updateManageType(final String type){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append(ApiUrls.SET_GROUP_MANAGER_URL);
		if(!TextUtils.isEmpty(groupId)){
			sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
		}
		if(!TextUtils.isEmpty(uid)){
			sb.append("&uid=").append(UrlUtils.encodeParams(uid));
		}
		sb.append(UrlUtils.getSensorData(activity));
		if(SuperPowerApplication.currentUser != null){
			sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
		}
		sb.append("&type=").append(UrlUtils.encodeParams(type));
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(UrlUtils.encodeParams(sign));
		} catch (UnsupportedEncodingException e) {
			canRequest = true;
			e.printStackTrace();
		}
		httpClient.get(sb.toString(), new TextResponseHandler(){
			@Override
			public void onStart() {
				loadingDialog.show();
				super.onStart();
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(TextUtils.isEmpty(result)){
					canRequest = true;
					loadingDialog.dismiss();
				}else{
					try {
						JSONObject resultJson = new JSONObject(result);
						int flag = resultJson.optInt("flag");
						if(1 == flag){
							loadGroupSettings();
						}
						ToastUtils.showShortToast(activity, resultJson.optString("msg"));
						canRequest = true;
						loadingDialog.dismiss();
					} catch (JSONException e) {
						canRequest = true;
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				canRequest = true;
				loadingDialog.dismiss();
			}
		});
	}
	/**
	 * Shared entry for adding (type 1) and deleting (type 2) an alias. An empty trimmed name stops
	 * here with a prompt, so a blank add never reaches the server.
	 */
	private void submitAliasName(String alias_name, String type){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			if(SuperPowerApplication.currentUser == null){
				showLoginDialog();
			}else{
				if(TextUtils.isEmpty(alias_name)){
					ToastUtils.showShortToast(activity, "请输入要添加的称谓！");
				}else{
					sendAliasRequest(type, alias_name);
				}
			}
		}
	}
	/**
	 * On flag 1 it edits the local list instead of reloading: type 1 appends the name and clears
	 * the input, and type 2 removes the first entry equal to the name. Alias requests do not use
	 * the canRequest guard.
	 */
	private void sendAliasRequest(final String type, final String name){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.SET_ALIAS_NAME_URL);
			if(!TextUtils.isEmpty(groupId)){
				sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
			}
			if(!TextUtils.isEmpty(uid)){
				sb.append("&uid=").append(UrlUtils.encodeParams(uid));
			}
			sb.append(UrlUtils.getSensorData(activity));
			if(SuperPowerApplication.currentUser != null){
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
			}
			if(!TextUtils.isEmpty(name)){
				sb.append("&name=").append(UrlUtils.encodeParams(name));
			}
			sb.append("&type=").append(UrlUtils.encodeParams(type));
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler(){
				@Override
				public void onStart() {
					loadingDialog.show();
					super.onStart();
				}
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(TextUtils.isEmpty(result)){
						loadingDialog.dismiss();
					}else{
						try {
							JSONObject resultJson = new JSONObject(result);
							int flag = resultJson.optInt("flag");
							if(1 == flag){
								if("1".equals(type)){
									aliasNames.add(name);
									aliasAdapter.setData(aliasNames, aliasNamesEditable);
									aliasNameEdit.setText("");
								}else if("2".equals(type)){
									aliasNames.remove(name);
									aliasAdapter.setData(aliasNames, aliasNamesEditable);
								}
								// Any successful alias change marks the screen as changed so the
								// caller is told to update when the user leaves.
								dataChanged = true;
							}
							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
							loadingDialog.dismiss();
						} catch (JSONException e) {
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					loadingDialog.dismiss();
				}
			});
		}
	}
	/**
	 * Sends type 1 or 2 for the item's department, with department_id taken from the item and the
	 * user's accesskey included. Every path, including no connection, sets canRequest back to
	 * true.
	 */
	private void switchDepart(final DepartItem item, final String type){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
			canRequest = true;
		}else{
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.SET_DEPART_MANAGER_URL);
			if(!TextUtils.isEmpty(groupId)){
				sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
			}
			if(!TextUtils.isEmpty(uid)){
				sb.append("&uid=").append(UrlUtils.encodeParams(uid));
			}
			sb.append(UrlUtils.getSensorData(activity));
			if(SuperPowerApplication.currentUser != null){
				sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
				sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
			}
			if(!TextUtils.isEmpty(item.getId())){
				sb.append("&department_id=").append(UrlUtils.encodeParams(item.getId()));
			}
			sb.append("&type=").append(UrlUtils.encodeParams(type));
			try {
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(UrlUtils.encodeParams(sign));
			} catch (UnsupportedEncodingException e) {
				canRequest = true;
				e.printStackTrace();
			}
			httpClient.get(sb.toString(), new TextResponseHandler(){
				@Override
				public void onStart() {
					loadingDialog.show();
					super.onStart();
				}
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(TextUtils.isEmpty(result)){
						canRequest = true;
						loadingDialog.dismiss();
					}else{
						try {
							JSONObject resultJson = new JSONObject(result);
							int flag = resultJson.optInt("flag");
							// The item is the same object held in departs. Setting its select
							// state to match the type and passing departs to the adapter again
							// therefore redraws that row.
							if(1 == flag){
								if("1".equals(type)){
									item.setSelect(true);
								}else{
									item.setSelect(false);
								}
								departAdapter.setData(departs);
							}
							ToastUtils.showShortToast(activity, resultJson.optString("msg"));
							loadingDialog.dismiss();
							canRequest = true;
						} catch (JSONException e) {
							loadingDialog.dismiss();
							canRequest = true;
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					loadingDialog.dismiss();
					canRequest = true;
				}
			});
		}
	}
	/**
	 * Confirming opens SuperPowerLogin. The action that led here is not retried after login.
	 */
	private void showLoginDialog(){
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
	
	@Override
	public void onDeleteClick(String aliasName) {
		confirmDeleteAlias(aliasName);
	}
	/**
	 * The delete goes through only after the user confirms. It then passes through submitAliasName
	 * with type 2, which repeats the connection and login checks.
	 */
	private void confirmDeleteAlias(final String aliasName){
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("(｀･ω･´)确定删除此职务？");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				submitAliasName(aliasName, "2");
			}
		});
		dialog.show();
	}
	/**
	 * Taps are ignored unless editDepart is true, and also while another toggle holds canRequest.
	 * The type sent is the opposite of the item's current state: a selected item sends 2 and an
	 * unselected one sends 1.
	 */
	@Override
	public void onSwitchClick(int positon) {
		if(!editDepart){
			ToastUtils.showShortToast(activity, "这里不可以动呀！");
		}else{
			if(departs == null || departs.size() == 0){
				return;
			}
			DepartItem item = departs.get(positon);
			if(item != null && canRequest){
				canRequest = false;
				if(item.isSelect()){
					switchDepart(item, "2");
				}else{
					switchDepart(item, "1");
				}
			}
		}
	}
	/**
	 * Back is handled like the back button, reporting an update with flag 1 only if an alias
	 * changed and then finishing. Returning true consumes the key; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(dataChanged){
				Intent data = new Intent();
				data.putExtra("update", true);
				data.putExtra("flag", 1);
				setResult(RESULT_OK, data);
			}
			finish();
		}else {
			ret  = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Gate for move-out and quit: connection first, then login, then a confirmation whose text
	 * depends on the type.
	 */
	private void checkMemberAction(final String type){
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			if(SuperPowerApplication.currentUser == null){
				showLoginDialog();
			}else{
				showMemberActionDialog(type);
			}
		}
	}
	/**
	 * A type other than the two constants gets no tip text set on the dialog.
	 */
	private void showMemberActionDialog(final String type){
		TipDialog dialog = new TipDialog(activity);
		if(MOVE_OUT_GROUP.equals(type)){
			dialog.setTip("(｀･ω･´)确定将该成员移出本团");
		}else if(QUIT_GROUP.equals(type)){
			dialog.setTip("(..•˘_˘•..)真的要离开社团了吗？");
		}
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				requestMemberAction(type);
			}
		});
		dialog.show();
	}
	/**
	 * No type parameter is sent, so move-out and quit make the same request with group, uid and
	 * Luid. The type only decides what onMemberActionDone does after flag 1.
	 */
	private void requestMemberAction(final String type){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append(ApiUrls.LEAVE_GROUP_URL);
		if(!TextUtils.isEmpty(groupId)){
			sb.append("&group=").append(UrlUtils.encodeParams(groupId));
		}
		if(!TextUtils.isEmpty(uid)){
			sb.append("&uid=").append(UrlUtils.encodeParams(uid));
		}
		sb.append(UrlUtils.getSensorData(activity));
		if(SuperPowerApplication.currentUser != null){
			sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		}
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(UrlUtils.encodeParams(sign));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpClient.get(sb.toString(), new TextResponseHandler(){
			@Override
			public void onStart() {
				loadingDialog.show();
				super.onStart();
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(TextUtils.isEmpty(result)){
					loadingDialog.dismiss();
				}else{
					try {
						JSONObject resultJson = new JSONObject(result);
						int flag = resultJson.optInt("flag");
						if(1 == flag){
							onMemberActionDone(type);
						}
						loadingDialog.dismiss();
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loadingDialog.dismiss();
			}
		});
	}
	/**
	 * Both actions end by returning flag 2 to the caller and finishing. Quitting also drops this
	 * user's push tags and clears the group held by the application, posting one event before the
	 * clear and one after it.
	 */
	private void onMemberActionDone(String type){
		if(MOVE_OUT_GROUP.equals(type)){
			EventBus.getDefault().post(new ViewTag(131, MOVE_OUT_GROUP));
		}else if(QUIT_GROUP.equals(type)){
			EventBus.getDefault().post(new ViewTag(132));
			// remove the push tags of the group
			if(SuperPowerApplication.currentUser != null){
				GroupInfo group = SuperPowerApplication.currentUser.getGroup();
				if(group != null){
					// The tag names are read from the current user id and group before
					// clearUserGroup is called below.
					List<String> fav_tags = new ArrayList<String>();
					fav_tags.add("userId_" + SuperPowerApplication.currentUser.getuId());
					fav_tags.add("groupMember");
					fav_tags.add("groupId_" + group.getId());
					PushManager.delTags(activity, fav_tags);
				}
			}
			SuperPowerApplication.getInstance().clearUserGroup();
			EventBus.getDefault().post(new ViewTag(22222222));
		}
		Intent data = new Intent();
		data.putExtra("flag", 2);
		setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * Used instead of the quit confirmation when showExchangeOwner is true. Confirming leads to
	 * owner selection rather than quitting.
	 */
	private void showHandOverOwnerDialog(){
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("(..•˘_˘•..)请先把社长职位交付他人");
		dialog.setCancelBtnText("取消");
		dialog.setConfrimBtnText("确定");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				selectNewOwner();
			}
		});
		dialog.show();
	}
	/**
	 * Opens the single-selection member list for the logged-in user's own group, not for the
	 * groupId this screen was opened with. Nothing happens when that user has no group.
	 */
	protected void selectNewOwner() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			if(SuperPowerApplication.currentUser == null){
				showLoginDialog();
			}else{
				if (SuperPowerApplication.currentUser.getGroup() != null) {
	                Intent intent = new Intent(this, GroupMemberListSingleSelectionActivity.class);
	                intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
	                intent.putExtra("group_name", SuperPowerApplication.currentUser.getGroup().getName());
	                startActivityForResult(intent, REQUEST_SELECT_OWNER);
				}
			}
		}
	}
	/**
	 * A RESULT_OK from owner selection posts an event and marks the app user as no longer owner.
	 * It then reloads settings so the rows follow the new permissions.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_SELECT_OWNER){
			if(resultCode == RESULT_OK){
				EventBus.getDefault().post(new ViewTag(131, EXCHANGE_OWNER));
				SuperPowerApplication.getInstance().setIsGroupOwner(false);
				loadGroupSettings();
			}
		}
	}
	/**
	 * Dissolving needs two confirmations in a row, showDissolveConfirm and then
	 * showDissolveFinalConfirm. Only the second one calls dissolveGroup.
	 */
	private void dissolveGroupConfirm() {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
		}else{
			if(SuperPowerApplication.currentUser == null){
				showLoginDialog();
			}else{
				showDissolveConfirm("(/ﾟДﾟ)/你真的想解散社团吗？");
			}
		}
	}
	protected void showDissolveConfirm(String tip_top){
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要解散");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				showDissolveFinalConfirm("(,,•́ . •̀,,)真的就这么解散了吗?");
			}
		});
		dialog.show();
	}
	protected void showDissolveFinalConfirm(String tip_top){
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip(tip_top);
		dialog.setCancelBtnText("再想想");
		dialog.setConfrimBtnText("我要解散");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				dissolveGroup();
			}
		});
		dialog.show();
	}
	/**
	 * Builds its URL from the logged-in user's group id and passes that user's id as both uid and
	 * Luid, plus the accesskey; the sign again comes last. The request runs only when the user
	 * still has a group, and its flag is read as a string and compared with "1".
	 */
	private void dissolveGroup(){
		if(NetworkUtils.dataConnected(this)){
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.DISSOLVE_GROUP_URL;
			if(SuperPowerApplication.currentUser == null){
				ToastUtils.makeText(this, "请重新登录", Toast.LENGTH_LONG).show();
			}else {
				if(SuperPowerApplication.currentUser.isHave_group()){
					GroupInfo group = SuperPowerApplication.currentUser.getGroup();
					if(group != null){
						temp_url += "&id="+UrlUtils.encodeParams(group.getId());
						temp_url += "&uid="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
						temp_url += "&Luid="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
						temp_url += "&accesskey="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
					}
					temp_url += UrlUtils.getSensorData(activity);
					try {
						String sign = UrlUtils.processEncodeUrl(temp_url);
						temp_url += "&sign="+UrlUtils.encodeParams(sign);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					asyncHttp.get(temp_url, new TextResponseHandler() {
						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							if(arg0!=null&&!arg0.equals("")){
								try {
									JSONObject json = new JSONObject(arg0);
									if(json.optString("flag").equals("1")){
										finishAfterDissolve();
									}
									ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								loadingDialog.dismiss();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							loadingDialog.dismiss();
						}
					});
				}else {
					ToastUtils.makeText(this, "你已经不在该团", Toast.LENGTH_LONG).show();
				}
			}
		}else {
			ToastUtils.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Clears the application's group, posts an event, and returns flag 2, the same result as a
	 * completed quit or move-out.
	 */
	private void finishAfterDissolve() {
		SuperPowerApplication.getInstance().clearUserGroup();
		EventBus.getDefault().post(new ViewTag(132));
		Intent data = new Intent();
		data.putExtra("flag", 2);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * One listener shared by every tappable view, switching on the view id.
	 */
	View.OnClickListener	clickListener		= new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Same result handling as onKeyDown: flag 1 with update only when an alias changed.
			case R.id.bt_back:
				if(dataChanged){
					Intent data = new Intent();
					data.putExtra("update", true);
					data.putExtra("flag", 1);
					setResult(RESULT_OK, data);
				}
				finish();
				break;
			case R.id.user_change_manage:
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
				}else{
					selectNewOwner();
				}
				break;
			// Taps on the manager row act only when editManager allows it; otherwise only a toast
			// is shown.
			case R.id.rl_set_group_manage:
				if(editManager){
					toggleManage();
				}else{
					ToastUtils.showShortToast(activity, "这里不可以动呀！");
				}
				break;
			// Same path as the keyboard Done action, reading the trimmed input text.
			case R.id.iv_add_depart_aliasName:
				String alias_name = aliasNameEdit.getText().toString().trim();
				submitAliasName(alias_name, "1");
				break;
			case R.id.dissolve_group:
				dissolveGroupConfirm();
				break;
			case R.id.moveout_group:
				checkMemberAction(MOVE_OUT_GROUP);
				break;
			// When showExchangeOwner is true the tap opens the hand-over dialog instead of the
			// quit confirmation.
			case R.id.quit_group:
				if(showExchangeOwner){
					showHandOverOwnerDialog();
				}else{
					checkMemberAction(QUIT_GROUP);
				}
				break;
			}
		}
	};
}
