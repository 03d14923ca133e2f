/*
 * Lists the user's cooperation entries as editable rows and returns the final list to the caller
 * on leaving. The list comes from the launch intent or the saved state. refreshList turns each
 * non-null entry into a row showing the name, a type prefix and an ID line. A row's edit link or
 * the add button opens AddResumeCooperate with the full list and a position. A RESULT_OK answer
 * from that screen replaces the list and redraws the rows. The back key and the back button both
 * end in saveAndFinish, which sets RESULT_OK with the current list.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Cooperate;

import java.util.ArrayList;

import unnamed.ActivityTransitions;

public class EditResumeCooperate extends BaseActivity {
	private Intent intent;
	private Activity activity;
	private ImageView backButton;
	private TextView titleView;
	private ArrayList<Cooperate> cooperates;
	private TextView addButton;
	/**
	 * Shared by the add and the edit launches; onActivityResult accepts only results tagged with
	 * it.
	 */
	public static final int REQUEST_CODE = 123;
	/**
	 * Key for the list in extras, in either direction, and in the saved state.
	 */
	public static final String COOPERATE_FLAG = "cooperate_flag";
	/**
	 * Position extra: -1 for a new entry, otherwise the tapped row's index in cooperates.
	 */
	public static final String SELECT_LOCATION = "select_location";
	private LinearLayout contentLayout;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the list means a recreated screen keeps entries changed since launch, instead of
		// falling back to the launch intent's copy.
		outState.putSerializable(COOPERATE_FLAG, cooperates);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_edit_resume_cooperate);
		if (savedInstanceState == null) {
			intent = getIntent();
			cooperates = (ArrayList<Cooperate>) intent.getSerializableExtra(COOPERATE_FLAG);
		} else {
			cooperates = (ArrayList<Cooperate>) savedInstanceState.getSerializable(COOPERATE_FLAG);
		}
		initViews();
		bindListeners();
		refreshList();
		// This is set up after refreshList, so the container already holds its rows at that point.
		ActivityTransitions.launchedActivityWithAnim(contentLayout, "edit_cooperate_element");
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		addButton = (TextView) findViewById(R.id.tv_add);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentLayout = (LinearLayout) findViewById(R.id.ll_resume_cooperate_content);
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
	}

	private void refreshList() {
		// Null and empty lists both hide the container. Otherwise old rows are cleared first, so
		// each call shows exactly the current list.
		if (cooperates == null) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.removeAllViews();
			int size = cooperates.size();
			if (size <= 0) {
				contentLayout.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			// The loop index is the list position, so the tags stay correct even when a null entry
			// is skipped.
			for (int i = 0; i < size; i++) {
				Cooperate cooperate = cooperates.get(i);
				if (cooperate != null) {
					View view = View.inflate(activity, R.layout.item_cooperate_list, null);
					contentLayout.addView(view);
					TextView name = (TextView) view.findViewById(R.id.name);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView id = (TextView) view.findViewById(R.id.id);
					TextView cooperate_edit = (TextView) view.findViewById(R.id.cooperate_edit);
					View viewLine = view.findViewById(R.id.bottom_view);
					// Only the row at the last position hides its divider.
					if (i == size - 1) {
						viewLine.setVisibility(View.INVISIBLE);
					}
					name.setText(cooperate.getName());
					// Type "1" picks one prefix; any other value, null included, picks the other,
					// since "1".equals is null-safe.
					if ("1".equals(cooperate.getType())) {
						title.setText("\u4e2a\u4eba-");
					} else {
						title.setText("\u793e\u56e2-");
					}
					String typeId = cooperate.getType_id();
					// A null or empty type ID shows a masked placeholder; otherwise the ID gets a
					// prefix, so type ID "42" shows "ID42".
					if (TextUtils.isEmpty(typeId)) {
						id.setText("ID****");
					} else {
						id.setText("ID" + typeId);
					}
					// The tags carry the position and the row view that the transition to
					// AddResumeCooperate starts from.
					cooperate_edit.setTag(i);
					cooperate_edit.setTag(R.id.tag_first, view);
					cooperate_edit.setOnClickListener(itemEditClickListener);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it returns the list through saveAndFinish instead of finishing
		// without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	OnClickListener itemEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads back the tags set in refreshList.
			int location = (Integer)view.getTag();
			View fromView = (View) view.getTag(R.id.tag_first);
			Intent intent = new Intent();
			intent.putExtra(COOPERATE_FLAG, cooperates);
			intent.putExtra(SELECT_LOCATION, location);
			ActivityTransitions.launchOtherActivitysForResultWithData(activity, AddResumeCooperate.class, REQUEST_CODE, intent, fromView, "add_cooperate_element");
		}
	};
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_back:// 返回
				saveAndFinish();
				break;
			case R.id.tv_add:// 添加
				launchAddCooperate();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The result has to be set before onBackPressed finishes the activity; a null list is passed
	 * on as it is.
	 */
	private void saveAndFinish() {
		Intent intent = new Intent();
		intent.putExtra(COOPERATE_FLAG, cooperates);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	private void launchAddCooperate() {
		Intent intent = new Intent();
		intent.putExtra(COOPERATE_FLAG, cooperates);
		// -1 signals the add path.
		intent.putExtra(SELECT_LOCATION, -1);
		// The title view is the animation source, since there is no row yet for a new entry.
		ActivityTransitions.launchOtherActivitysForResultWithData(activity, AddResumeCooperate.class, REQUEST_CODE, intent,
				titleView, "add_cooperate_element");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		// Cancelled or empty results leave the list untouched.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && dataIntent != null) {
			// The returned list replaces the local one entirely, and the rows are rebuilt from it.
			cooperates = (ArrayList<Cooperate>) dataIntent.getSerializableExtra(COOPERATE_FLAG);
			refreshList();
		}
	}
}
