/*
 * Tag texts are kept in a list alongside one TextView per tag, with an optional "+" view kept as
 * the last child. Each tag view takes its colours at creation time, so setTagBgColorType only
 * affects tags added afterwards. onMeasure and onLayout walk the children with the same wrapping
 * rule, so the measured height matches the rows that are laid out.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tags laid out left to right, wrapping to new rows. A tap on a tag reports its text.
 * getTags() is the live list of tag texts; removeTagAt removes only the view.
 */
public class MultiTagView extends ViewGroup {
	// background and text colour of the two tag styles of setTagBgColorType
	private static final int[] BG_COLORS = {0xFFEEEEEE, 0xFFFF2D40};
	/**
	 * Indexed together with BG_COLORS, so setTagBgColorType accepts only 0 or 1 for each argument.
	 */
	private static final int[] TEXT_COLORS = {0xFF313131, Color.WHITE};

	private final ArrayList<String> tags = new ArrayList<>();
	/**
	 * Six dp in pixels, used as the space between tags and rows and as the tag padding (doubled
	 * horizontally).
	 */
	private final int gap;
	private int bgColor = BG_COLORS[0];
	private int textColor = TEXT_COLORS[0];
	private boolean showAddButton;
	private TextView addButton;
	private OnTagClickListener listener;

	public interface OnTagClickListener {
		void onClickButton(String tag, TextView button);
	}

	public MultiTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (6 * getResources().getDisplayMetrics().density);
	}

	public void setonClick(OnTagClickListener listener) {
		this.listener = listener;
	}

	public void setTagBgColorType(int bgType, int colorType) {
		bgColor = BG_COLORS[bgType];
		textColor = TEXT_COLORS[colorType];
	}

	/** Shows or hides a trailing "+" after the tags. */
	public void setShowAddButton(boolean show) {
		showAddButton = show;
		if (show && addButton == null) {
			addButton = newTagView("+");
			addView(addButton);
		} else if (!show && addButton != null) {
			removeView(addButton);
			addButton = null;
		}
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void addTag(String tag) {
		tags.add(tag);
		// Inserting at tags.size() - 1 keeps the "+" last: with tags [a, b] and "+" at index 2,
		// adding c puts it at index 2 and moves "+" to 3.
		addView(newTagView(tag), tags.size() - 1);
	}

	public void addTags(ArrayList<String> list) {
		for (String tag : list) {
			addTag(tag);
		}
	}

	public void addTags(ArrayList<String> list, int bgResource, int color) {
		for (String tag : list) {
			tags.add(tag);
			TextView view = newTagView(tag);
			view.setBackgroundResource(bgResource);
			view.setTextColor(color);
			addView(view, tags.size() - 1);
		}
	}

	public void removeTagAt(int position) {
		removeViewAt(position);
	}

	public void removeAllTagView() {
		removeAllViews();
		tags.clear();
		// addButton must be cleared before setShowAddButton runs; otherwise it would see a
		// non-null button and not re-add the "+" that removeAllViews just removed.
		addButton = null;
		setShowAddButton(showAddButton);
	}

	private TextView newTagView(final String tag) {
		final TextView view = new TextView(getContext());
		view.setText(tag);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setBackgroundColor(bgColor);
		view.setTextColor(textColor);
		view.setPadding(gap * 2, gap, gap * 2, gap);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "+" view also gets this listener, but taps on it are not reported.
				if (listener != null && view != addButton) {
					listener.onClickButton(tag, view);
				}
			}
		});
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// x > 0 keeps a tag wider than the row on a row of its own. With maxWidth 300, gap 18
			// and tags 120 wide: the first ends at x 138, the second fits (258 ≤ 300) and ends at
			// 276, the third would reach 396, so it starts a new row.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + gap;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the top of the last row plus that row's tallest tag plus vertical padding;
		// with no children it is just the padding.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The same wrapping as onMeasure, now using the laid-out width, so each tag lands on the
		// row it was measured into.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + child.getMeasuredHeight());
			x += w + gap;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
