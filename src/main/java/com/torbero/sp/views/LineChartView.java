package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbero.sp.entity.RecentData;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of recent days as a line: one point per day, spaced evenly from left to right,
 * its height between min (bottom) and max (top), with the day's value above it and its name
 * below the chart.
 */
public class LineChartView extends View {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<RecentData> data = new ArrayList<>();
	private int min, max;

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(0xFFFF2D40);
		linePaint.setStrokeWidth(2 * density);
		textPaint.setColor(0xFF999999);
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLineData(List<RecentData> list, int min, int max) {
		data.clear();
		data.addAll(list);
		this.min = min;
		this.max = max;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = data.size();
		if (n == 0) {
			return;
		}
		float text = textPaint.getTextSize();
		float top = text * 2, bottom = getHeight() - text * 2;
		float step = getWidth() / (float) n;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < n; i++) {
			RecentData item = data.get(i);
			float x = step * i + step / 2;
			float ratio = max == min ? 0.5f : (item.getValue() - min) / (float) (max - min);
			float y = bottom - (bottom - top) * ratio;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, linePaint);
			canvas.drawText(String.valueOf(item.getValue()), x, y - text, textPaint);
			canvas.drawText(item.getWeek(), x, getHeight() - text / 2, textPaint);
			lastX = x;
			lastY = y;
		}
	}
}
