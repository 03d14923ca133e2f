/*
 * Backs the AnimatorCompat abstraction with one platform ValueAnimator. Each call is forwarded to
 * it, and the platform callbacks are adapted to the backend's own parameterless listener
 * interfaces. Callers set values, duration and interpolator, attach listeners and then start;
 * during update callbacks they read the animated value back through the typed getters.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

class AnimatorCompatImpl extends AnimatorCompat.AnimatorBackend {
    /**
     * Created once and owned by this backend; every configuration call changes this same instance,
     * so settings stay in place across start calls.
     */
    final ValueAnimator animator = new ValueAnimator();

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void setUpdateListener(final AnimatorUpdateListener updateListener) {
        // addUpdateListener appends rather than replaces, so calling this twice delivers every
        // frame to both listeners.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                updateListener.onAnimationUpdate();
            }
        });
    }

    @Override
    public void setListener(final AnimatorListener listener) {
        // Only start, end and cancel are forwarded. The platform cancel path reports cancel and
        // then end, so the listener receives both callbacks.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                listener.onAnimationCancel();
            }
        });
    }

    @Override
    public void setIntValues(int start, int end) {
        animator.setIntValues(start, end);
    }

    @Override
    public int getAnimatedIntValue() {
        // The boxed value is an Integer only after setIntValues; after setFloatValues this cast
        // throws ClassCastException.
        return (Integer) animator.getAnimatedValue();
    }

    @Override
    public void setFloatValues(float start, float end) {
        animator.setFloatValues(start, end);
    }

    @Override
    public float getAnimatedFloatValue() {
        return (Float) animator.getAnimatedValue();
    }

    @Override
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public void end() {
        animator.end();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }
}
