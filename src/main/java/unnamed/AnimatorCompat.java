/*
 * Wraps an animator backend so callers can drive int or float value animations without depending
 * on one platform animator class. The AnimatorCreator factory produces instances, and
 * AnimatorBackend lists the operations each backend must supply: values, duration, interpolator,
 * listeners, start, cancel and end, and the animated value or fraction.
 */
package unnamed;

import android.view.animation.Interpolator;

/**
 * A value animator behind an interface, so that the backend can be chosen by API level (see
 * BoundsOutlineHelper).
 */
public class AnimatorCompat {
	private final AnimatorBackend backend;

	public AnimatorCompat(AnimatorBackend backend) {
		this.backend = backend;
	}

	public interface AnimatorCreator {
		AnimatorCompat createAnimator();
	}

	public abstract static class AnimatorBackend {
		public interface AnimatorUpdateListener {
			void onAnimationUpdate();
		}

		public interface AnimatorListener {
			void onAnimationStart();

			void onAnimationEnd();

			void onAnimationCancel();
		}

		public abstract void start();

		public abstract boolean isRunning();

		public abstract void setInterpolator(Interpolator interpolator);

		public abstract void setUpdateListener(AnimatorUpdateListener updateListener);

		public abstract void setListener(AnimatorListener listener);

		/**
		 * The int and float setters are separate, so the value read back should be of the same
		 * kind as the one set.
		 */
		public abstract void setIntValues(int start, int end);

		public abstract int getAnimatedIntValue();

		public abstract void setFloatValues(float start, float end);

		public abstract float getAnimatedFloatValue();

		public abstract void setDuration(int duration);

		public abstract void cancel();

		public abstract float getAnimatedFraction();

		public abstract void end();

		public abstract long getDuration();
	}
}
