/*
 * Shows a comment action menu as a dialog-styled activity and reports the chosen action to the
 * caller only through its result code. Reply, copy, inform and delete each set their RESULT_
 * constant and finish at once, with no transition. Cancel, back and back(View) set RESULT_CANCEL
 * and finish when the out animation ends. The delete entry is shown only when the caller passes
 * EXTRA_CAN_DEL as true.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torbero.sp.base.BaseNormalActivity;

public class CommentOptionDialogActivity extends BaseNormalActivity {

	/**
	 * Read by the caller in onActivityResult; these values differ from Activity.RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public static final int RESULT_REPLY = 10;
	public static final int RESULT_COPY = 20;
	public static final int RESULT_INFORM = 30;
	public static final int RESULT_CANCEL = 40;
	public static final int RESULT_DELETE = 50;

	public static final String EXTRA_CAN_DEL = "can_del";

	private View mainLayout;
	private Animation outAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pop_journal_detail);
		initViews();
	}

	private void initViews() {
		mainLayout = findViewById(R.id.lay_main);
		Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.comment_dialog_amin_in);
		mainLayout.setAnimation(animationIn);
		animationIn.start();
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.comment_dialog_amin_out);

		View mDeleteView = findViewById(R.id.tv_delete);
		// A missing extra defaults to false, so delete stays hidden unless the caller opts in.
		mDeleteView.setVisibility(getIntent().getBooleanExtra(EXTRA_CAN_DEL, false) ? View.VISIBLE : View.GONE);
		findViewById(R.id.tv_reply).setOnClickListener(actionClickListener);
		findViewById(R.id.tv_copy).setOnClickListener(actionClickListener);
		findViewById(R.id.tv_inform).setOnClickListener(actionClickListener);
		mDeleteView.setOnClickListener(actionClickListener);
		findViewById(R.id.tv_cancel).setOnClickListener(actionClickListener);
	}

	/**
	 * Has the public, single-View signature that an android:onClick layout attribute requires, and
	 * takes the same cancel path as the back key.
	 */
	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Set before the animation so the result is already in place when onAnimationEnd calls
		// finish.
		setResult(RESULT_CANCEL);

		mainLayout.clearAnimation();
		mainLayout.setAnimation(outAnimation);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				// Zero transitions suppress the window animation, since the view animation has
				// already played.
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete:
				setResult(RESULT_DELETE);
				break;
			case R.id.tv_reply:
				setResult(RESULT_REPLY);
				break;
			case R.id.tv_copy:
				setResult(RESULT_COPY);
				break;
			case R.id.tv_inform:
				setResult(RESULT_INFORM);
				break;
			// tv_cancel and any unknown id land here and take the animated cancel path; return
			// skips the immediate finish below.
			default:
				onBackPressed();
				return;
			}
			finish();
			overridePendingTransition(0, 0);
		}
	};
}
