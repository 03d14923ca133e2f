/*
 * Builds a content-sized option popup whose layout depends on type. A type of 1 selects a
 * two-option visibility choice (everyone or group); any other value selects a four-option material
 * filter (all, picture, text, link). Every option passes clicks to the caller's listener, which
 * tells them apart by view id, and no option dismisses the window itself. A transparent background
 * with outside touch enabled lets a tap elsewhere close it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbero.superpower.R;

public class TypeSelectPopup extends PopupWindow {
	private View contentView;

	public TypeSelectPopup(Context context, View.OnClickListener clickListener,
			int type) {
		super(context);
		// Only exactly 1 chooses the visibility layout; 0, 2 and negative values all get the
		// material filter layout.
		if (1 == type) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = mInflater.inflate(R.layout.select_type_popwindow,
					null);
			contentView.findViewById(R.id.tv_all_can_see).setOnClickListener(
					clickListener);
			contentView.findViewById(R.id.tv_group_can_see)
					.setOnClickListener(clickListener);

		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = mInflater.inflate(R.layout.view_pop_material_types,
					null);
			contentView.findViewById(R.id.tv_all).setOnClickListener(
					clickListener);
			contentView.findViewById(R.id.tv_picture).setOnClickListener(
					clickListener);
			contentView.findViewById(R.id.tv_text)
					.setOnClickListener(clickListener);
			contentView.findViewById(R.id.tv_link)
					.setOnClickListener(clickListener);
		}
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}
}
