/*
 * Builds a full-screen dimmed popup that offers comment, report and cancel actions, plus an
 * optional delete action, and routes all of them to one click listener supplied by the caller. The
 * constructor inflates the layout, stores the delete flag, wires the four buttons, then sets the
 * window size, focus and background. Releasing a touch above the inner panel closes the popup.
 * Button clicks, cancel included, only call the caller's listener, so that listener decides
 * whether to dismiss.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * Pop for comment type
 * 
 */
public class CommentTypePopup extends PopupWindow {
	private TextView commentView;
	private TextView reportView;
	private TextView cancelView;
	private TextView deleteView;
	private LayoutInflater inflater;
	private View contentView;
	/**
	 * Decides whether the delete button is shown; only bindClickListeners reads it.
	 */
	private boolean canDeal;

	@SuppressLint("NewApi")
		public CommentTypePopup(Activity conext, View.OnClickListener itemClickListener,boolean canDeal) {
			super(conext);
			 // On API 14 and above this hides the host activity's navigation bar and makes it
			 // translucent, which changes the activity's own window and not the popup.
			 if (Build.VERSION.SDK_INT >= 14) {
				View in_view=conext.getWindow().getDecorView();
				in_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				  conext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			 }
			 
			inflater = (LayoutInflater) conext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater
					.inflate(R.layout.select_comment_type_pup, null);
			// This must be set before bindClickListeners runs, because that method reads it to
			// choose the delete button's visibility; contentView must also be inflated first.
			this.canDeal = canDeal;
			this.bindClickListeners(itemClickListener);
			this.setupWindow();
		}

	private void bindClickListeners(View.OnClickListener itemClickListener) {
		commentView = (TextView) contentView.findViewById(R.id.btn_comment);
		reportView = (TextView) contentView.findViewById(R.id.btn_report);
		cancelView = (TextView) contentView.findViewById(R.id.btn_cancel);
		deleteView = (TextView) contentView.findViewById(R.id.btn_delete);
		// A GONE delete button still gets the listener below, but it cannot be tapped.
		if (canDeal) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		cancelView.setOnClickListener(itemClickListener);
		commentView.setOnClickListener(itemClickListener);
		reportView.setOnClickListener(itemClickListener);
		deleteView.setOnClickListener(itemClickListener);
	}

	private void setupWindow() {
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Black with alpha byte 0xb0 (176 of 255) dims the screen behind the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop gives the panel's top edge. A release at y=300 when the top is at 900
				// counts as a tap on the dimmed area and dismisses the popup; a release at 1000
				// does not.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, so nothing beneath it
				// reacts.
				return true;
			}
		});
	}
}
