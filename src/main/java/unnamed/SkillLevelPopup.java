/*
 * Builds a popup that lists a skill's type names; it is nearly screen-wide, a third of the screen
 * tall and drops down from an anchor. setData refills the list and shows the popup. A tap stores
 * the row position as the skill's value and calls the caller's listener with a null view. A
 * release above the pop_layout panel dismisses the popup.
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

import com.torbero.sp.entity.Skill;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class SkillLevelPopup extends PopupWindow {

	/**
	 * This backing list is shared with the adapter, and setData refills it in place.
	 */
	private List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final ListView listView;
	private Context context;
	private final int popupWidth;
	private final int popupHeight;
	private View contentView;
	private Skill skill;

	public SkillLevelPopup(Activity context, final View.OnClickListener onClickListener) {
		super(context);
		this.context = context;
		contentView = ((LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		        R.layout.view_pop_user_info, null);
		listView = (ListView) contentView.findViewById(R.id.lv_info);
		adapter = new ArrayAdapter<String>(context, R.layout.item_skill_level,
		        R.id.tv_info, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// setData sets skill before the popup is shown, so it is present for any tap.
				// Position equals the type's index, so the first row stores 0.
				skill.setValue(position);
				onClickListener.onClick(null);
			}
		});
		setContentView(contentView);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is the screen width minus the pixel value that ScreenUtils.dip2px returns for
		// 16, the same amount used as the x offset when showing.
		popupWidth = dm.widthPixels-ScreenUtils.dip2px(this.context, 16.0f);
		// This is an integer third of the screen height, so a height of 1920 gives 640.
		popupHeight = dm.heightPixels / 3;

		setWidth(popupWidth);
		setHeight(popupHeight);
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
	}
	
	/**
	 * Does nothing when skill or its type list is null. Otherwise it replaces all items before
	 * showing, so repeated calls never pile up rows.
	 */
	public void setData(View anchor,Skill skill){
		if (skill!=null) {
			List<Skill.Type> types = skill.getType();
			this.skill = skill;
			if (types!=null) {
				items.clear();
				for(Skill.Type type :types){
					items.add(type.getType_name());
				}
				adapter.notifyDataSetChanged();
				// Shifting right by the same amount the width was reduced by puts the popup's
				// right edge at the screen width when the anchor starts at x=0.
				showAsDropDown(anchor,  ScreenUtils.dip2px(this.context, 16.0f), 0);
			}
		}
	}

}
