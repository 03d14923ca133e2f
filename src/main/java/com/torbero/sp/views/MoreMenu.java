package com.torbero.sp.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The bottom menu of a journal (type 2: put on top or take off, delete) or of a comment
 * (type 1: reply, copy, report, delete). Delete shows only where the user may delete, and
 * top only where the user may put on top. A choice closes the menu.
 */
public class MoreMenu extends PopupWindow {
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_JOURNAL = 2;

	private final Activity activity;
	private final MoreMenuListener listener;
	private final LinearLayout content;
	private int currType = TYPE_COMMENT;
	private boolean isTop, isCanDel, isCanTop;

	public interface MoreMenuListener {
		void onTop();

		void onReply();

		void onInform();

		void onDelete();

		void onCopy();
	}

	public MoreMenu(Activity activity, MoreMenuListener listener) {
		super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.listener = listener;
		content = (LinearLayout) getContentView();
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void setType(int type) {
		currType = type;
	}

	public int getCurrType() {
		return currType;
	}

	/** true: the item puts the journal on top; false: it takes it off. */
	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	public void setIsCanDel(boolean isCanDel) {
		this.isCanDel = isCanDel;
	}

	public void setIsCanTop(boolean isCanTop) {
		this.isCanTop = isCanTop;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		content.removeAllViews();
		if (currType == TYPE_JOURNAL) {
			if (isCanTop) {
				addItem(isTop ? "置顶" : "取消置顶", 0);
			}
		} else {
			addItem("回复", 1);
			addItem("复制", 4);
			addItem("举报", 2);
		}
		if (isCanDel) {
			addItem("删除", 3);
		}
		addItem("取消", -1);
		super.showAtLocation(parent, gravity, x, y);
	}

	private void addItem(String text, final int action) {
		TextView item = new TextView(activity);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
		item.setPadding(0, padding, 0, padding);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				switch (action) {
					case 0: listener.onTop(); break;
					case 1: listener.onReply(); break;
					case 2: listener.onInform(); break;
					case 3: listener.onDelete(); break;
					case 4: listener.onCopy(); break;
				}
			}
		});
		content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
