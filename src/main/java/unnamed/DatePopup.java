/*
 * Builds a list popup one third of the screen in each dimension and shows it at once as a
 * drop-down beside an anchor view. Rows come from the given strings, and taps go to the caller's
 * item listener. The list starts scrolled to the entry "1990年". A release above the pop_layout
 * panel dismisses the popup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torbero.superpower.R;

import java.util.List;

public class DatePopup extends PopupWindow {
	private View contentView;

	public DatePopup(Activity context, View anchor, AdapterView.OnItemClickListener onItemClickListener, List<String> data) {
		super(context);
		contentView = ((LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		        R.layout.view_pop_user_info, null);

		ListView list = (ListView) contentView.findViewById(R.id.lv_info);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
		        R.layout.item_user_info, R.id.tv_info, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);
		setContentView(contentView);
		
		// The lookup is an exact string match, and the matching row becomes the first visible row.
		list.setSelection(data.indexOf("1990年"));

		// Reads the default display's size in pixels through the activity's window manager; itemW
		// and itemH become the popup size.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int itemW = dm.widthPixels / 3;
		int itemH = dm.heightPixels / 3;

		setWidth(itemW);
		setHeight(itemH);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		// The offsets shift the popup left and up by a third of its own size. On a 1080x1920
		// screen, itemW=360 and itemH=640, so the offsets are -120 and -213.
		showAsDropDown(anchor, -itemW/3, -itemH/3);
	}

}
