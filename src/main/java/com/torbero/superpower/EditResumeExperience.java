/*
 * Edits the single free-text experience entry and submits it through ResumeCommitter. The text
 * comes from the launch intent or the saved state. It decides whether the title reads as adding or
 * editing, and it is put into the edit field when the transition base class calls onAfterEnter. A
 * text watcher enables the save button for any non-empty text. A save tap then trims the text,
 * commits it, and on success returns the trimmed text to the caller with RESULT_OK. canSubmit
 * blocks repeated taps until a failure re-arms it.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.transition.TransitionHelper;

import unnamed.ActivityTransitions;
import unnamed.ResumeCommitter;

public class EditResumeExperience extends TransitionHelper.SimpleTransitonActivity {
	public static final String EXPERIENCE_FLAG = "experience_flag";
	private Activity activity;
	private Intent intent;
	/**
	 * Holds the incoming text and then the trimmed text being submitted; onSaveInstanceState and
	 * the success result both carry this value.
	 */
	private String experience;
	private ImageView backButton;
	private TextView titleView;
	private TextView saveButton;
	private EditText experienceEdit;
	private boolean canSave = false;
	private boolean canSubmit = true;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXPERIENCE_FLAG, experience);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_edit_resume_experience);
		if (savedInstanceState == null) {
			intent = getIntent();
			experience = intent.getStringExtra(EXPERIENCE_FLAG);
		} else {
			experience = savedInstanceState.getString(EXPERIENCE_FLAG);
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		saveButton = (TextView) findViewById(R.id.tv_save);
		titleView = (TextView) findViewById(R.id.tv_title);
		// A null or empty incoming text selects the add title; anything else selects the edit
		// title.
		if (TextUtils.isEmpty(experience)) {
			titleView.setText("\u6dfb\u52a0\u4e8c\u6b21\u5143\u7ecf\u5386");
		} else {
			titleView.setText("\u7f16\u8f91\u4e8c\u6b21\u5143\u7ecf\u5386");
		}
		experienceEdit = (EditText) findViewById(R.id.et_resume_experience);
	}

	@Override
	public void onBeforeViewShows(View contentView) {
		super.onBeforeViewShows(contentView);
		ActivityTransitions.launchedActivityWithAnim(experienceEdit, "edit_experience_element");
	}

	@Override
	public void onAfterEnter() {
		super.onAfterEnter();
		// setText here also triggers textWatcher, so a non-empty preloaded text enables saving at
		// once.
		fillExperience();
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		experienceEdit.addTextChangedListener(textWatcher);
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_back:// 返回按钮
				onBackPressed();
				break;
			case R.id.tv_save:// 保存按钮

				// canSave needs text in the field, and canSubmit blocks a second request while one
				// is pending.
				if (canSave && canSubmit) {
					canSubmit = false;
					submitExperience();
				}
				break;
			default:
				break;
			}
		}
	};

	private void fillExperience() {
		experienceEdit.setText(experience);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Length is checked untrimmed, so spaces alone enable the button; submitExperience
			// handles that case.
			if (s.length() > 0) {
				canSave = true;
				saveButton.setTextColor(Color.parseColor("#ffffff"));
			} else {
				canSave = false;
				// A mostly transparent black marks the disabled state.
				saveButton.setTextColor(Color.parseColor("#19000000"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void submitExperience() {
		// Replaces experience with the trimmed text before committing, so the result returned on
		// success is the trimmed version.
		experience = experienceEdit.getText().toString().trim();
		// Whitespace-only input such as "   " trims to empty. Nothing is sent, and canSubmit is
		// re-armed so the user can try again.
		if (TextUtils.isEmpty(experience)) {
			canSubmit = true;
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("experience_data_flag", experience);
			new ResumeCommitter().commit(activity, 6, bundle, submitCallback);
		}
	}

	ResumeCommitter.ResumeCallback submitCallback = new ResumeCommitter.ResumeCallback() {

		@Override
		public void onSuccess() {
			Intent intent = new Intent();
			intent.putExtra(EXPERIENCE_FLAG, experience);
			setResult(RESULT_OK, intent);
			onBackPressed();
		}

		@Override
		public void onFailed() {
			// Re-enables the save button; experience keeps the trimmed text that failed.
			canSubmit = true;
		}
	};
}
