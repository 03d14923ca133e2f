/*
 * Lets the user edit two free-text profile fields, gender and location, shown next to the
 * read-only name, ID, birthday and group, and submits them through ResumeCommitter. The user
 * object comes from the launch intent or the saved state, and the fields are filled only when the
 * transition base class calls onAfterEnter. A text watcher on both edit fields keeps canSave in
 * step with whether both hold non-blank text. A save tap needs both canSave and canSubmit. On
 * success the local user object takes the new values and goes back to the caller with RESULT_OK;
 * on failure the button is re-armed.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.transition.TransitionHelper;

import unnamed.ActivityTransitions;
import unnamed.LoadingDialog;
import unnamed.ResumeCommitter;

public class EditResumeBaseInfo extends TransitionHelper.SimpleTransitonActivity {
	public static final String USER_FLAG = "user_flag";
	private Activity activity;
	private Intent intent;
	private CurrentUser currentUser;// 当前用户信息
	private LoadingDialog helper;
	private TextView titleView;
	private ImageView backButton;
	private TextView saveButton;
	private TextView nameView;// 用户呢称
	private TextView birthdayView;// 生日
	private TextView idView;// 用户id
	private TextView groupView;// 用户绑定的社团
	private EditText sexEdit;// 用户自定义性别
	private EditText locationEdit;// 用户所在地
	/**
	 * True only while both edit fields hold non-blank text; updateSaveState sets it.
	 */
	private boolean canSave = false;
	private InputMethodManager inputMethodManager;
	/**
	 * Cleared when a submit starts and set again only on failure, so repeated taps cannot send a
	 * second request while one is pending; after success the screen closes.
	 */
	private boolean canSubmit = true;
	private LinearLayout contentLayout;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the user object for recreation; text typed into the two fields is not written into
		// it until a submit succeeds.
		outState.putSerializable(USER_FLAG, currentUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		helper = new LoadingDialog(activity);
		setContentView(R.layout.activity_edit_resume_base_info);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (savedInstanceState == null) {
			intent = getIntent();
			currentUser = (CurrentUser) intent.getSerializableExtra(USER_FLAG);
		} else {
			currentUser = (CurrentUser) savedInstanceState.getSerializable(USER_FLAG);
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.bt_back);
		saveButton = (TextView) findViewById(R.id.tv_save);
		nameView = (TextView) findViewById(R.id.user_name);
		birthdayView = (TextView) findViewById(R.id.user_birthday);
		idView = (TextView) findViewById(R.id.user_id);
		groupView = (TextView) findViewById(R.id.user_group);
		sexEdit = (EditText) findViewById(R.id.user_sex);
		locationEdit = (EditText) findViewById(R.id.user_location);
		contentLayout = (LinearLayout) findViewById(R.id.ll_information_content);
	}

	@Override
	public void onBeforeViewShows(View contentView) {
		super.onBeforeViewShows(contentView);
		ActivityTransitions.launchedActivityWithAnim(contentLayout, "edit_information_element");
	}

	@Override
	public void onAfterEnter() {
		super.onAfterEnter();
		// Filling here rather than in onCreate leaves the fields empty until the base class fires
		// this hook. The setText calls on the edit fields also fire inputWatcher, which sets the
		// save state for the loaded values.
		fillUserInfo(currentUser);
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		sexEdit.addTextChangedListener(inputWatcher);
		locationEdit.addTextChangedListener(inputWatcher);
		saveButton.setOnClickListener(clickListener);
	}

	/**
	 * 填充用户信息
	 */
	private void fillUserInfo(CurrentUser currentUser2) {
		// With a null user every field keeps its layout text, and saving stays disabled until the
		// user types into both edit fields.
		if (currentUser2 != null) {
			nameView.setText(currentUser2.getUsername());
			idView.setText(currentUser2.getuId());
			// A null or empty group name shows a fixed message instead of a blank line.
			if (TextUtils.isEmpty(currentUser2.getGroup_name())) {
				groupView.setText("\u60a8\u8fd8\u6ca1\u6709\u81ea\u5df1\u7684\u793e\u56e2\u54e6~");
			} else {
				groupView.setText(currentUser2.getGroup_name());
			}
			birthdayView.setText(currentUser2.getBirthday());
			sexEdit.setText(currentUser2.getMind_sex());
			locationEdit.setText(currentUser2.getCoord());
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int start, int before, int count) {
			// A change in either field rechecks both, because saving needs both to be filled.
			updateSaveState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};

	/**
	 * 事件监听
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_back:// 返回
				onBackPressed();
				break;
			case R.id.tv_save:// 保存
				// Both flags must hold: canSave for valid input, and canSubmit to block a second
				// request while one is pending.
				if (canSave && canSubmit) {
					canSubmit = false;
					submitInfo();
				}
				break;

			default:
				break;
			}
		}
	};

	private void updateSaveState() {
		// The trimmed text is checked, so spaces alone count as empty: gender "  " with location
		// "X" gives canSave false and the grey colour.
		if (TextUtils.isEmpty(sexEdit.getText().toString().trim())
				|| TextUtils.isEmpty(locationEdit.getText().toString().trim())) {
			canSave = false;
			// The button colour mirrors canSave: grey when disabled, white when enabled.
			saveButton.setTextColor(Color.parseColor("#b4b4b4"));
		} else {
			canSave = true;
			saveButton.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	private void submitInfo() {
		// The values are trimmed the same way as in updateSaveState, so what is sent is what was
		// judged non-empty.
		final String sex = sexEdit.getText().toString().trim();
		final String location = locationEdit.getText().toString().trim();
		Bundle bundle = new Bundle();
		bundle.putString("infomation_coord_flag", location);
		bundle.putString("information_mind_sex_falg", sex);
		// sex and location are final so the callback can copy them into currentUser after the
		// commit.
		new ResumeCommitter().commit(activity, 1, bundle, new ResumeCommitter.ResumeCallback() {

			@Override
			public void onSuccess() {
				// The local object changes only after commit reports success, so a failed submit
				// leaves the caller's data as it was.
				if (currentUser != null) {
					currentUser.setMind_sex(sex);
					currentUser.setCoord(location);
				}
				Intent intent = new Intent();
				intent.putExtra(USER_FLAG, currentUser);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}

			@Override
			public void onFailed() {
				// Re-arms the save button; the typed values stay in the fields for another try.
				canSubmit = true;
			}
		});
	}
}
