/*
 * Picks an outline strategy once, when the class loads: on API 21 and later applyBoundsOutline
 * delegates to ViewOutlineUtils, and on older versions it does nothing. createAnimator builds a
 * new AnimatorCompat on each call, backed by AnimatorCompatImpl from API 12 (HONEYCOMB_MR1) and by
 * LegacyAnimatorImpl below it.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public class BoundsOutlineHelper {

	private static OutlineImpl outlineImpl;
	static final AnimatorCompat.AnimatorCreator ANIMATOR_CREATOR = new AnimatorCompat.AnimatorCreator() {
		@Override
		public AnimatorCompat createAnimator() {
			return new AnimatorCompat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
					? new AnimatorCompatImpl() : new LegacyAnimatorImpl());
		}
	};

	BoundsOutlineHelper() {
		super();
	}

	static {
		// Runs once per class load, so every later call uses the implementation chosen here.
		if (Build.VERSION.SDK_INT >= 21) {
			outlineImpl = new LollipopOutlineImpl();
		} else {
			outlineImpl = new LegacyOutlineImpl();
		}
	}

	public static void applyBoundsOutline(View view) {
		outlineImpl.setBoundsViewOutlineProvider(view);
	}

	public static AnimatorCompat createAnimator() {
		return ANIMATOR_CREATOR.createAnimator();
	}

	interface OutlineImpl {
		void setBoundsViewOutlineProvider(View view);
	}

	static class LollipopOutlineImpl implements OutlineImpl {
		private LollipopOutlineImpl() {
		}

		@Override
		public void setBoundsViewOutlineProvider(View view) {
			ViewOutlineUtils.applyBoundsOutline(view);
		}
	}

	static class LegacyOutlineImpl implements OutlineImpl {
		private LegacyOutlineImpl() {
		}

		@Override
		public void setBoundsViewOutlineProvider(View view) {
			// No-op
		}
	}

}
