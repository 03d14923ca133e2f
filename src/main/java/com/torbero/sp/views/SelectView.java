/*
 * An ImageView that shades itself while selected: setSelected stores the flag and schedules a
 * redraw, and onDraw paints the image first, then a translucent black rectangle over the whole
 * canvas.
 */
package com.torbero.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *
 * @ClassName: SelectView
 * @Description: 选择 imageview，选中时覆盖半透明黑色遮罩
 *
 */
public class SelectView extends ImageView {
	private boolean selected;

	public SelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectView(Context context) {
		super(context);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		postInvalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(selected){
			Paint paint = new Paint();
			// Alpha 0x66 is 102 of 255, about 40% black.
			paint.setColor(0x66000000);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		}
	}
}
