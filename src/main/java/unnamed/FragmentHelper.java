package unnamed;

import android.app.Activity;

/**
 * Kept by the tab fragments for the activity they sit in.
 */
public class FragmentHelper {
	private final Activity activity;

	public FragmentHelper(Activity activity) {
		this.activity = activity;
	}
}
