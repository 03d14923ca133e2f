/*
 * Shows a narrow drop-down list of strings on a transparent background, one third of the screen
 * width wide and as tall as its content. Each string fills tv_type in an item row. Tapping a row
 * reports its position to the caller's item listener, and closing the window calls the caller's
 * dismiss listener. The constructor does not show the window; the caller must do that.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torbero.superpower.R;

import java.util.List;

public class ContentTypePopup extends PopupWindow {
	private View contentView;
	private final ListView listView;

	public ContentTypePopup(Context context, AdapterView.OnItemClickListener clickListener, List<String> list, PopupWindow.OnDismissListener onDismissListener) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(R.layout.select_content_type_pop, null);
		setContentView(contentView);
		// This is integer division, so a width of 1080 gives 360 and so does 1081.
		setWidth(ScreenUtils.getScreenWidth(context) / 3);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setOnDismissListener(onDismissListener);
		listView = (ListView)contentView.findViewById(R.id.listView);
		// Item positions match indices in list, so the listener can read list.get(position).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_content_type, R.id.tv_type, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
	}
}
