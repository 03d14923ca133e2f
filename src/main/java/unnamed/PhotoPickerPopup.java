/*
 * Builds a full-screen dimmed popup for choosing between taking a photo and picking a local one;
 * each of these two buttons is shown or hidden by its own flag. Both photo buttons pass clicks to
 * the caller's listener. Cancel, and a release above the pop_layout panel, only dismiss. On API 14
 * and above, construction also hides the host activity's navigation bar and makes it translucent.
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
 * Pop for image select type
 * 
 */
public class PhotoPickerPopup extends PopupWindow {
	private View menuView;
	private TextView takePhotoButton;
	private TextView pickPhotoButton;
	private TextView cancelButton;

	@SuppressLint("NewApi")
	public PhotoPickerPopup(Activity conext, View.OnClickListener itemsOnClick,boolean is_show_tick_photo,boolean is_show_local_phote) {
		super(conext);
		 // This alters the activity window, not the popup, so the effect remains after dismissal.
		 if (Build.VERSION.SDK_INT >= 14) {
			View in_view=conext.getWindow().getDecorView();
			in_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			  conext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 }
		 
		LayoutInflater inflater = (LayoutInflater) conext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.alert_dialog, null);
		takePhotoButton = (TextView) menuView.findViewById(R.id.btn_take_photo);
		// A false flag sets the button to GONE; if both flags are false, only cancel remains.
		if (is_show_tick_photo) {
			takePhotoButton.setVisibility(View.VISIBLE);
		}else{
			takePhotoButton.setVisibility(View.GONE);
		}
		
		pickPhotoButton = (TextView) menuView.findViewById(R.id.btn_pick_photo);
		if (is_show_local_phote) {
			pickPhotoButton.setVisibility(View.VISIBLE);
		}else{
			pickPhotoButton.setVisibility(View.GONE);
		}
		cancelButton = (TextView) menuView.findViewById(R.id.btn_cancel);
		// Cancel is handled here, so the caller's listener never sees it.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Listeners are attached whatever the visibility; a GONE button simply cannot receive
		// taps.
		pickPhotoButton.setOnClickListener(itemsOnClick);
		takePhotoButton.setOnClickListener(itemsOnClick);
		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A release at y=400 with the panel top at 1100 counts as a tap on the dimmed area
				// and closes the popup.
				int height = menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
