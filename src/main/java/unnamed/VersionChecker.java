/*
 * Fetches version info from ApiUrls.versionUrl through NetworkHelper, maps the JSON to VersionInfo
 * with Gson, and marks it as new when its version_num is above the installed versionCode. onFailed
 * and onFinished do nothing, so the callback runs only after a successful fetch.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.torbero.sp.entity.VersionInfo;

import org.json.JSONObject;

/**
 * Asks App.version for the latest version; it is new when its code is above the installed one.
 */
public class VersionChecker {
	private final Activity activity;

	public VersionChecker(Activity activity) {
		this.activity = activity;
	}

	public void checkVersion(final Callback callback) {
		NetworkHelper.get(activity, ApiUrls.versionUrl, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				VersionInfo info = new Gson().fromJson(json.toString(), VersionInfo.class);
				try {
					int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// Example: a server version_num of 12 against an installed versionCode of 11
					// gives true, and 11 against 11 gives false.
					info.setNew(info.getVersion_num() > installed);
				} catch (PackageManager.NameNotFoundException e) {
					// If the package lookup fails, the new flag is not set and the callback still
					// receives the info.
					e.printStackTrace();
				}
				callback.onCheckUpdateFinished(info);
			}

			@Override
			public void onFailed(String errorMsg) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	public interface Callback {
		void onCheckUpdateFinished(VersionInfo versionInfo);
	}
}
