package unnamed;

/**
 * The backend for APIs before 12. The app's minimum API already has ValueAnimator, so it is the
 * same ValueAnimator backend.
 */
class LegacyAnimatorImpl extends AnimatorCompatImpl {
}
