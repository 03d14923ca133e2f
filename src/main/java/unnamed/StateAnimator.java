/*
 * Declares how a StateDrawable is driven between states, either at once through setState or
 * animated through animateState, with timing, interpolation, per-transformation offsets, color,
 * visibility and right-to-left layout configurable.
 */
package unnamed;

import android.view.animation.Interpolator;

public interface StateAnimator {
	void setColor(int color);

	void setState(StateDrawable.State state);

	void animateState(StateDrawable.State state);

	@Deprecated
	void animatePressedState(StateDrawable.State state);

	void setTransformationDuration(int duration);

	void setTransformationOffset(StateDrawable.TransformationType transformationType, float offset);

	void setInterpolator(Interpolator interpolator);

	void setAnimationListener(Animator2.AnimationListener animationListener);

	StateDrawable getDrawable();

	StateDrawable.State getState();

	void setVisible(boolean visible);

	void setRTLEnabled(boolean rtlEnabled);
}
