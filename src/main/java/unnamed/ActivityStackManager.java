package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of the app that are alive, in start order. The base activities add themselves
 * when created and leave when destroyed.
 */
public class ActivityStackManager {
	private static final ActivityStackManager instance = new ActivityStackManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStackManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every live activity of exactly this class. */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/** Finishes all live activities, newest first. */
	public void AppExit(Context context) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
		}
		activities.clear();
	}
}
