/*
 * Draws an image with a thin frame around its padded content area plus two extra edges offset down
 * and right, giving a stacked-tile look. ImageView draws the image first, then the rectangle is
 * stroked and, for each offset, one right and one bottom line are added with the same paint.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbero.superpower.R;

/**
 * 自定义磁贴View
 * 
 */
public class MyMagzineView extends ImageView {

	/**
	 * Pixel offsets of the two extra edges to the lower right of the frame.
	 */
	private int outerOffset = 4;
	private int innerOffset = 8;

	public MyMagzineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect1 = getContentRect(canvas);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.frame_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(rect1, paint);
		
		canvas.drawLine(rect1.right + outerOffset, rect1.top + outerOffset, rect1.right + outerOffset, rect1.bottom + outerOffset, paint);
		canvas.drawLine(rect1.left + outerOffset, rect1.bottom + outerOffset, rect1.right + outerOffset, rect1.bottom + outerOffset, paint);

		canvas.drawLine(rect1.right + innerOffset, rect1.top + innerOffset, rect1.right + innerOffset, rect1.bottom + innerOffset, paint);
		canvas.drawLine(rect1.left + innerOffset, rect1.bottom + innerOffset, rect1.right + innerOffset, rect1.bottom + innerOffset, paint);
		
	}

	Rect getContentRect(Canvas canvas) {
		// Starts from the canvas clip bounds and insets each side by its padding, so the frame
		// hugs the area inside the padding.
		Rect rect = canvas.getClipBounds();
		rect.bottom -= getPaddingBottom();
		rect.right -= getPaddingRight();
		rect.left += getPaddingLeft();
		rect.top += getPaddingTop();
		return rect;
	}

}
