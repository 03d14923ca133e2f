/*
 * On each finger-up it maps the touch point to a character offset in the text layout and calls the
 * listener if any ClickableSpan covers that offset.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that tells its OnClickSpanListener when a tap lands on a ClickableSpan of its text.
 */
public class SpanableTextView extends TextView {
	private OnClickSpanListener onClickSpanListener;

	public interface OnClickSpanListener {
		void onClickSpan();
	}

	public SpanableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickSpanListener(OnClickSpanListener listener) {
		onClickSpanListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && onClickSpanListener != null
				&& getText() instanceof Spanned && getLayout() != null) {
			Layout layout = getLayout();
			// Removes the padding and adds the scroll, turning view coordinates into layout
			// coordinates.
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			// A zero-length range at the offset returns the spans that cover that character.
			if (((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0) {
				onClickSpanListener.onClickSpan();
			}
		}
		// The event always goes on to TextView, so its own touch handling, span clicks included,
		// still runs.
		return super.onTouchEvent(event);
	}
}
