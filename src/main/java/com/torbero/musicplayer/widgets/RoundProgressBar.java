/*
 * Draws the track as a full circle, then an arc whose sweep is progress over max of 360 degrees.
 * setProgress clamps its value and requests a redraw.
 */
package com.torbero.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play progress as a ring: a grey circle with a coloured arc from the top, clockwise,
 * progress / max of the way round.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: 150 becomes 100 and -5 becomes 0, so the arc never passes a full
        // turn.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke because the line is centred on the oval's edge and would
        // otherwise be clipped by the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        RectF ring = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFFDDDDDD);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFFFF2D40);
        // Progress 25 of max 100 sweeps 90 degrees, from -90 at the top clockwise to the right
        // side.
        canvas.drawArc(ring, -90, 360f * progress / max, false, paint);
    }
}
