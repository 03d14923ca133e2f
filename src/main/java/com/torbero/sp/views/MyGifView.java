/*
 * Decodes GIF bytes into a Movie and redraws it every frame while playing, picking the frame from
 * the time since the bytes were set. Passing null, or bytes that give an empty movie, leaves the
 * view blank.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF given as bytes, scaled to fit the view; paused, it shows the first frame.
 */
public class MyGifView extends View {
	private Movie movie;
	private boolean paused;
	private long startTime;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is drawn in a software layer, where Movie can draw.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieByteArray(byte[] bytes) {
		movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		int duration = movie.duration();
		// The frame time is the elapsed time modulo the duration: 2500 ms elapsed with a 1000 ms
		// movie shows the frame at 500 ms. A duration of 0 is kept at frame 0 instead of dividing
		// by it.
		int time = paused || duration == 0 ? 0 : (int) ((SystemClock.uptimeMillis() - startTime) % duration);
		movie.setTime(time);
		// Fits the whole movie: a 100x100 GIF in a 300x600 view scales by min(3, 6) = 3.
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused) {
			// While playing, each draw schedules the next one, which drives the animation.
			postInvalidateOnAnimation();
		}
	}
}
