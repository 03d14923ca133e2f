/*
 * Shows the user's work links as rows with edit links and returns the list to the caller. The list
 * of strings comes from the launch intent or the saved state. fillWorks builds one row per entry.
 * Adding or editing opens AddResumeWorks with the whole list and a position. A RESULT_OK answer
 * replaces the list and rebuilds the rows. The back key, the back button and the save button all
 * end in saveAndFinish, which sets RESULT_OK with the current list.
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

import java.util.ArrayList;

import unnamed.ActivityTransitions;

public class EditResumeWorks extends BaseActivity {
	private Activity activity;
	private ImageView backButton;
	private TextView titleView;
	private TextView saveButton;
	private Intent intent;
	/**
	 * Null when the caller sent no list; fillWorks then hides the container.
	 */
	private ArrayList<String> works;
	/**
	 * Key for the list in extras, in both directions, and in the saved state.
	 */
	public static final String WORKS_FLAG = "resume_works_falg";
	/**
	 * Position extra for AddResumeWorks: -1 when adding, otherwise the row index.
	 */
	public static final String LOCATION_FLAG = "location_flag";
	public static final int REQUEST_CODE = 123;
	private TextView addButton;
	private LinearLayout contentLayout;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeping the list here lets a recreated screen show changes returned since launch.
		outState.putStringArrayList(WORKS_FLAG, works);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_edit_resume_works);
		if (savedInstanceState == null) {
			intent = getIntent();
			works = intent.getStringArrayListExtra(WORKS_FLAG);
		} else {
			works = savedInstanceState.getStringArrayList(WORKS_FLAG);
		}
		initViews();
		bindListeners();
		fillWorks(works);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.bt_back);
		saveButton = (TextView) findViewById(R.id.tv_save);
		contentLayout = (LinearLayout) findViewById(R.id.ll_resume_works_content);
		addButton = (TextView) findViewById(R.id.tv_add);
		ActivityTransitions.launchedActivityWithAnim(contentLayout, "edit_works_element");
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_back:
			// Save has no separate action and returns the list exactly as back does.
			case R.id.tv_save:
				saveAndFinish();
				break;
			case R.id.tv_add:
				launchAddWork();
				break;

			default:
				break;
			}
		}
	};

	private void saveAndFinish() {
		Intent intent = new Intent();
		intent.putExtra(WORKS_FLAG, works);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	OnClickListener itemEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The index and the link text view come from the tags set in fillWorks.
			int location = (Integer) view.getTag();
			View fromView = (View) view.getTag(R.id.tag_first);
			Intent intent = new Intent();
			intent.putExtra(WORKS_FLAG, works);
			intent.putExtra(LOCATION_FLAG, location);
			// The link text view, not the whole row, is the transition source here.
			ActivityTransitions.launchOtherActivitysForResultWithData(activity, AddResumeWorks.class, REQUEST_CODE, intent,
					fromView, "add_works_element");
		}
	};

	private void fillWorks(ArrayList<String> resumeWorks) {
		// A null or empty list hides the container. Otherwise existing rows are cleared, so each
		// call shows only the current list.
		if (resumeWorks == null) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.removeAllViews();
			int size = resumeWorks.size();
			if (size <= 0) {
				contentLayout.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			// Every position gets a row, null entries included, so the tag i is the list index.
			for (int i = 0; i < size; i++) {
				View viewContent = View.inflate(activity, R.layout.item_resume_works, null);
				contentLayout.addView(viewContent);
				TextView link = (TextView) viewContent.findViewById(R.id.link);
				TextView edit = (TextView) viewContent.findViewById(R.id.link_edit);
				View bottom_view = viewContent.findViewById(R.id.bottom_view);
				// Only the final row hides its divider; with four links, that is index 3.
				if (i == size - 1) {
					bottom_view.setVisibility(View.INVISIBLE);
				}
				link.setText(resumeWorks.get(i));
				edit.setTag(i);
				// Stores the link text view as the view the edit transition starts from.
				edit.setTag(R.id.tag_first, link);
				edit.setOnClickListener(itemEditClickListener);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && dataIntent != null) {
			// The returned list replaces the local one, and the rows are redrawn from it.
			works = dataIntent.getStringArrayListExtra(WORKS_FLAG);
			fillWorks(works);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed so that the back key also returns the list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void launchAddWork() {
		Intent intent = new Intent();
		intent.putExtra(WORKS_FLAG, works);
		// -1 marks adding a new link.
		intent.putExtra(LOCATION_FLAG, -1);
		// With no row yet for the new link, the title view is the transition source.
		ActivityTransitions
				.launchOtherActivitysForResultWithData(activity, AddResumeWorks.class, REQUEST_CODE, intent, titleView, "add_works_element");
	}
}
