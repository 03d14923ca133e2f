/*
 * Starts activities with a shared-element scene transition plus a slide-up/scale-down window
 * animation, with overloads for a default or custom transition name, with or without extras, and
 * with or without a request code. Each launcher gives the source view a transition name, builds
 * options through makeOptionsCompat and starts the target. The target activity must call
 * launchedActivityWithAnim on its matching view with the same name so the framework can pair the
 * two views. On devices whose DEVICE_ID begins with "nubia", every launcher except the
 * named-transition launchOtherActivitysNoData skips the transition and starts the activity with
 * the plain Intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Activity跳转管理类
 */
public class ActivityLauncher {
	/**
	 * Default transition name shared by both ends: launchers without a name argument tag the
	 * source view with it, and the single-argument launchedActivityWithAnim tags the target view
	 * with it.
	 */
	public static final String TRANSITION_NAME = "transition_element";
	/**
	 * Boolean extra that launchOtherActivitysWithData puts in the Intent: false when a
	 * shared-element view was given, true when the activity starts without one, so the target can
	 * tell whether a scene transition is running.
	 */
	public static final String NO_TRANSITION_EXTRA = "start_no_sransition";
	/**
	 * Brand and model joined by "--"; for example, brand "nubia" and model "NX" give "nubia--NX".
	 * The launchers test only the prefix, so the check matches on brand and is case-sensitive.
	 */
	public static final String DEVICE_ID = android.os.Build.BRAND + "--"
			+ android.os.Build.MODEL;

	/**
	 * 启动一个带数据的新页面
	 *
	 * @param launchSouceActivity          启动源Activity
	 * @param launchedActivityClz          目标Activity
	 * @param datas                        要传递的数据
	 * @param source_element_transition_id 共享元素过渡的View
	 */
	public static void launchOtherActivitysWithData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			Intent datas, View source_element_transition_id) {
		// setClass retargets the caller's own Intent, so the extras it already holds and the one
		// added below travel with it.
		datas.setClass(launchSouceActivity, launchedActivityClz);
		// On matching devices the plain startActivity runs with no options, no NO_TRANSITION_EXTRA
		// and no overridePendingTransition.
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			// A null view means there is no shared element, and this overload then launches
			// without scene options.
			if (source_element_transition_id != null) {
				ViewCompat.setTransitionName(source_element_transition_id,
						TRANSITION_NAME);
				// The name is set on the view before the options are built because the pair's name
				// and the view's own transition name must agree for the framework to match the
				// element in the target.
				ActivityOptionsCompat options = makeOptionsCompat(
						launchSouceActivity, Pair.create(
								source_element_transition_id, TRANSITION_NAME));
				datas.putExtra(NO_TRANSITION_EXTRA, false);
				// 启动要跳转到的页面
				ActivityCompat.startActivity(launchSouceActivity, datas,
						options.toBundle());
			} else {
				// Without a view the extra records true, and the launch has only the window
				// animation below.
				datas.putExtra(NO_TRANSITION_EXTRA, true);
				launchSouceActivity.startActivity(datas);
			}
			// overridePendingTransition must follow the start call directly to replace the default
			// window animation for this launch; both branches reach it.
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * 启动一个带数据的新页面
	 *
	 * @param launchSouceActivity          启动源Activity
	 * @param launchedActivityClz          目标Activity
	 * @param datas                        要传递的数据
	 * @param source_element_transition_id 共享元素过渡的View
	 */
	public static void launchOtherActivitysWithData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			Intent datas, View source_element_transition_id,
			String transition_element) {
		// Same flow as the overload above but with a caller-chosen name; the target must pass the
		// same string to launchedActivityWithAnim.
		datas.setClass(launchSouceActivity, launchedActivityClz);
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			if (source_element_transition_id != null) {
				ViewCompat.setTransitionName(source_element_transition_id,
						transition_element);
				ActivityOptionsCompat options = makeOptionsCompat(
						launchSouceActivity, Pair.create(
								source_element_transition_id, transition_element));
				datas.putExtra(NO_TRANSITION_EXTRA, false);
				// 启动要跳转到的页面
				ActivityCompat.startActivity(launchSouceActivity, datas,
						options.toBundle());
			} else {
				datas.putExtra(NO_TRANSITION_EXTRA, true);
				launchSouceActivity.startActivity(datas);
			}
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * Activity跳转不带数据
	 */
	public static void launchOtherActivitysNoData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			View source_element_transition_id) {
		// A fresh empty Intent, so the target receives no extras, NO_TRANSITION_EXTRA included.
		Intent datas = new Intent();
		datas.setClass(launchSouceActivity, launchedActivityClz);
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			// Unlike launchOtherActivitysWithData there is no null branch here, so a view is
			// required on this path.
			ViewCompat.setTransitionName(source_element_transition_id,
					TRANSITION_NAME);
			ActivityOptionsCompat options = makeOptionsCompat(
					launchSouceActivity, Pair.create(
							source_element_transition_id, TRANSITION_NAME));
			ActivityCompat.startActivity(launchSouceActivity, datas,
					options.toBundle());
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * Activity跳转不带数据
	 */
	public static void launchOtherActivitysNoData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			View source_element_transition_id, String transition_element) {
		// This overload alone has no brand check, so every device gets the scene transition and
		// the window animation.
		ViewCompat.setTransitionName(source_element_transition_id,
				transition_element);
		ActivityOptionsCompat options = makeOptionsCompat(launchSouceActivity,
				Pair.create(source_element_transition_id, transition_element));
		Intent datas = new Intent();
		datas.setClass(launchSouceActivity, launchedActivityClz);
		ActivityCompat.startActivity(launchSouceActivity, datas,
				options.toBundle());
		launchSouceActivity.overridePendingTransition(R.anim.slide_up,
				R.anim.scale_down);
	}

	/**
	 * 带回调的Activity启动
	 *
	 * @param launchedActivityClz          被启动的Activity
	 * @param requestCode                  请求码
	 * @param datas                        intent传递的数据
	 * @param source_element_transition_id 共享元素过渡的View
	 */
	public static void launchOtherActivitysForResultWithData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			int requestCode, Intent datas, View source_element_transition_id) {
		datas.setClass(launchSouceActivity, launchedActivityClz);
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			ViewCompat.setTransitionName(source_element_transition_id,
					TRANSITION_NAME);
			ActivityOptionsCompat options = makeOptionsCompat(
					launchSouceActivity, Pair.create(
							source_element_transition_id, TRANSITION_NAME));
			// The target's result comes back to the source activity's onActivityResult tagged with
			// requestCode, and the options bundle is applied to the launch.
			ActivityCompat.startActivityForResult(launchSouceActivity, datas,
					requestCode, options.toBundle());
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * 带回调的Activity启动
	 *
	 * @param launchedActivityClz          被启动的Activity
	 * @param requestCode                  请求码
	 * @param datas                        intent传递的数据
	 * @param source_element_transition_id 共享元素过渡的View
	 */
	public static void launchOtherActivitysForResultWithData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			int requestCode, Intent datas, View source_element_transition_id,
			String transition_element) {
		datas.setClass(launchSouceActivity, launchedActivityClz);
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			ViewCompat.setTransitionName(source_element_transition_id,
					transition_element);
			ActivityOptionsCompat options = makeOptionsCompat(
					launchSouceActivity, Pair.create(
							source_element_transition_id, transition_element));
			ActivityCompat.startActivityForResult(launchSouceActivity, datas,
					requestCode, options.toBundle());
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * 带回调的Activity启动,数据无
	 */
	public static void launchOtherActivitysForResultNoData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			int requestCode, View source_element_transition_id) {
		Intent datas = new Intent();
		datas.setClass(launchSouceActivity, launchedActivityClz);
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			ViewCompat.setTransitionName(source_element_transition_id,
					TRANSITION_NAME);
			ActivityOptionsCompat options = makeOptionsCompat(
					launchSouceActivity, Pair.create(
							source_element_transition_id, TRANSITION_NAME));
			ActivityCompat.startActivityForResult(launchSouceActivity, datas,
					requestCode, options.toBundle());
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * 带回调的Activity启动,数据无
	 */
	public static void launchOtherActivitysForResultNoData(
			Activity launchSouceActivity, Class<?> launchedActivityClz,
			int requestCode, View source_element_transition_id,
			String transition_element) {
		Intent datas = new Intent();
		datas.setClass(launchSouceActivity, launchedActivityClz);
		if (DEVICE_ID.startsWith("nubia")) {
			launchSouceActivity.startActivity(datas);
		} else {
			ViewCompat.setTransitionName(source_element_transition_id,
					transition_element);
			ActivityOptionsCompat options = makeOptionsCompat(
					launchSouceActivity, Pair.create(
							source_element_transition_id, transition_element));
			ActivityCompat.startActivityForResult(launchSouceActivity, datas,
					requestCode, options.toBundle());
			launchSouceActivity.overridePendingTransition(R.anim.slide_up,
					R.anim.scale_down);
		}
	}

	/**
	 * LOLLIPOP及以上把状态栏和导航栏背景也加入共享元素
	 */
	static public ActivityOptionsCompat makeOptionsCompat(Activity activity,
														  Pair<View, String>... sharedElements) {
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that allows
		// the add and remove calls below.
		List<Pair<View, String>> mSharedElements = new ArrayList<Pair<View, String>>(
				Arrays.asList(sharedElements));

		// On API 21 and later the status and navigation bar background views are added under the
		// framework's own transition names, so they take part in the transition along with the
		// caller's element.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mSharedElements.add(Pair.create(
					activity.findViewById(android.R.id.statusBarBackground),
					"android:status:background"));
			mSharedElements.add(Pair.create(
					activity.findViewById(android.R.id.navigationBarBackground),
					"android:navigation:background"));
		}
		// findViewById returns null when a bar background view is absent, and pairs with a null
		// view are dropped here, the caller's own pair included. For example, the caller's view
		// plus a missing navigation bar leaves two pairs.
		for (final ListIterator<Pair<View, String>> iterator = mSharedElements
				.listIterator(); iterator.hasNext(); ) { // 去掉为null的数据
			Pair<View, String> item = iterator.next();
			if (item.first == null) {
				iterator.remove();
			}
		}

		// The list is turned back into an array because makeSceneTransitionAnimation takes
		// varargs; the raw Pair array makes this an unchecked conversion.
		Pair<View, String>[] mainSharedElements = mSharedElements
				.toArray(new Pair[mSharedElements.size()]);
		return ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
				mainSharedElements);
	}

	/**
	 * 为被启动页面的View设置过渡名
	 *
	 * @param launchedView 参与过渡的view
	 */
	public static void launchedActivityWithAnim(View launchedView) {
		// Called in the target activity to give its view the default name, so it pairs with a
		// source tagged by a default-name launcher.
		ViewCompat.setTransitionName(launchedView, TRANSITION_NAME);
	}

	/**
	 * Custom-name counterpart; the string must equal the one the launcher used, or the element has
	 * no match.
	 */
	public static void launchedActivityWithAnim(View launchedView,
												String transition_element) {
		ViewCompat.setTransitionName(launchedView, transition_element);
	}

}
