/*
 * Shows the user's awards as editable rows and hands the whole list back to the caller when the
 * screen is left. The list arrives as a serializable extra on a fresh launch, or from the saved
 * state after recreation. refreshAwards builds one row per non-null entry. Adding or editing
 * launches AddResumeAward with the full list and a position, and the list that screen returns
 * replaces the current one and redraws the rows. The back key and the back button both go through
 * saveAndFinish, so the caller gets RESULT_OK with the latest list.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Award;

import java.util.ArrayList;

import unnamed.ActivityTransitions;

public class EditResumeAward extends BaseActivity {
	/**
	 * Request code for both the add and the edit launches; onActivityResult accepts only results
	 * that carry it.
	 */
	public static final int REQUEST_CODE = 123;
	/**
	 * Key for the award list, used in extras in both directions and in the saved state.
	 */
	public static final String AWARDS_FLAG = "awards_flag";
	/**
	 * Key for the position sent to AddResumeAward: -1 from the add button, the row index from an
	 * edit link.
	 */
	public static final String LOCATION_FLAG = "location_flag";
	private Activity activity;
	private Intent intent;
	private ArrayList<Award> awards;
	private ImageView backButton;
	private TextView addButton;
	private LinearLayout contentLayout;
	private TextView titleView;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the list lets a recreated screen keep awards returned since launch, instead of
		// rereading the launch intent's older copy.
		outState.putSerializable(AWARDS_FLAG, awards);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_edit_resunme_award);
		// A null bundle means a fresh launch, so the list comes from the intent.
		if (savedInstanceState == null) {
			intent = getIntent();
			awards = (ArrayList<Award>) intent.getSerializableExtra(AWARDS_FLAG);
		} else {
			awards = (ArrayList<Award>) savedInstanceState.getSerializable(AWARDS_FLAG);
		}
		initViews();
		bindListeners();
		refreshAwards();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.bt_back);
		contentLayout = (LinearLayout) findViewById(R.id.ll_resume_awards_content);
		addButton = (TextView) findViewById(R.id.tv_add);
		ActivityTransitions.launchedActivityWithAnim(contentLayout, "edit_award_element");
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
	}

	/**
	 * Handles a row's edit link: it reads the row index and the row view from the tags set in
	 * refreshAwards, then launches AddResumeAward with the whole list and that index, animating
	 * from the row.
	 */
	OnClickListener itemEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int location = (Integer) view.getTag();
			View fromView = (View) view.getTag(R.id.tag_first);
			Intent intent = new Intent();
			intent.putExtra(AWARDS_FLAG, awards);
			intent.putExtra(LOCATION_FLAG, location);
			ActivityTransitions.launchOtherActivitysForResultWithData(activity, AddResumeAward.class, REQUEST_CODE, intent, fromView,
					"add_award_element");
		}
	};

	/**
	 * Rebuilds all rows from awards. A null list or an empty one hides the container; otherwise
	 * old rows are removed first, so repeated calls after a result never duplicate rows.
	 */
	private void refreshAwards() {
		if (awards == null) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.removeAllViews();
			int size = awards.size();
			if (size <= 0) {
				contentLayout.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			// The loop index is the list position even when null entries are skipped, so a tag of
			// 2 still means awards.get(2) if entry 1 was null.
			for (int i = 0; i < size; i++) {
				Award award = awards.get(i);
				if (award != null) {
					View view = View.inflate(activity, R.layout.item_edit_resume_awards, null);
					contentLayout.addView(view);
					TextView edit = (TextView) view.findViewById(R.id.award_edit);
					TextView name = (TextView) view.findViewById(R.id.name);
					TextView time = (TextView) view.findViewById(R.id.time);
					View viewLine = view.findViewById(R.id.bottom_view);
					// Only the last position hides its divider; with three awards, index 2 loses
					// its bottom line.
					if (i == size - 1) {
						viewLine.setVisibility(View.INVISIBLE);
					}
					name.setText(award.getName());
					time.setText(award.getTime());
					// Stores the position and the whole row, which is the view the edit transition
					// starts from.
					edit.setTag(i);
					edit.setTag(R.id.tag_first, view);
					edit.setOnClickListener(itemEditClickListener);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and routes it through saveAndFinish so the edited list reaches the
		// caller; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_back:// 返回
				saveAndFinish();
				break;
			case R.id.tv_add:// 添加
				launchAddAward();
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
		intent.putExtra(AWARDS_FLAG, awards);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		// Cancelled or data-less results leave the list and the rows unchanged.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && dataIntent != null) {
			// AddResumeAward is given the full list, and the list it returns replaces the local
			// one wholesale.
			awards = (ArrayList<Award>) dataIntent.getSerializableExtra(AWARDS_FLAG);
			refreshAwards();
		}
	}

	private void launchAddAward() {
		Intent intent = new Intent();
		intent.putExtra(AWARDS_FLAG, awards);
		// -1 marks the add path, as opposed to a row index.
		intent.putExtra(LOCATION_FLAG, -1);
		// With no row yet for a new award, the title view serves as the transition source.
		ActivityTransitions.launchOtherActivitysForResultWithData(activity, AddResumeAward.class, REQUEST_CODE, intent,
				titleView, "add_award_element");
	}
}
