/*
 * Shows the app's about screen: the installed version name, the launcher icon scaled to the screen
 * width, and a row for checking updates. onCreate creates the VersionChecker before checkVersion
 * runs, because checkVersion uses it. The check runs asynchronously, stores its result in
 * versionInfo and shows or hides the new-version marker. The update row's click handler reads that
 * same field later, so a tap before the result arrives, or with no network, finds it null and
 * shows the already-latest toast.
 */
package com.torbero.superpower;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.VersionInfo;
import com.torbero.sp.service.UpdateService;
import com.torbero.sp.views.RoundCornerImageView;

import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UpdateDialog;
import unnamed.VersionChecker;

public class AboutActivity extends BaseActivity {
	private AboutActivity activity;
	private TextView versionView;
	private View updateLayout;
	private RoundCornerImageView iconView;
	private VersionChecker versionChecker;
	private View newVersionTip;
	protected VersionInfo versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		activity = this;
		versionChecker = new VersionChecker(activity);
		initViews();
		initListeners();
		checkVersion();
	}

	private void initViews() {
		versionView = (TextView) findViewById(R.id.tv_version);
		iconView=(RoundCornerImageView)findViewById(R.id.riv_ic_launcher);
		ViewGroup.LayoutParams params=iconView.getLayoutParams();
		int w= ScreenUtils.getScreenWidth(this);
		// Makes the icon a square of 2/7 of the screen width, using integer division; for example,
		// 1080 px gives 2160/7 = 308 px per side.
		params.width=w*2/7;
		params.height=w*2/7;
		iconView.setLayoutParams(params);
		iconView.setImageResource(R.drawable.ic_launcher);
		newVersionTip = findViewById(R.id.v_new_version);

		// Reads the version name of this app's own package; if the lookup throws, the label keeps
		// whatever text the layout gave it.
		try {
			versionView.setText("超能部 Clans " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		updateLayout = findViewById(R.id.lay_update);
		
		//title
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});

	}

	private void initListeners() {
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While UpdateService is running, a download is already in progress, so no second
				// update dialog is opened.
				if (UpdateService.isServiceRunning(activity)) {
					ToastUtils.showShortToast(activity, "最新版本正在下载");
				} else {
					if (versionInfo != null && versionInfo.isNew()) {
						UpdateDialog dialog = new UpdateDialog(activity, versionInfo, 3);
						dialog.show();
					} else {
						ToastUtils.showShortToast(activity, "当前已经是最新版本");
					}
				}
			}
		});
	}


	private void checkVersion() {
		// With no data connection, no check is made, versionInfo stays null and the marker keeps
		// its layout visibility.
		if (NetworkUtils.dataConnected(activity)) {

			versionChecker.checkVersion(new VersionChecker.Callback() {
				@Override
				public void onCheckUpdateFinished(final VersionInfo versionInfo) {
					// Kept for the update row's click handler, which decides between the dialog
					// and the toast.
					AboutActivity.this.versionInfo = versionInfo;
					if (versionInfo.isNew()) {
						newVersionTip.setVisibility(View.VISIBLE);
					} else {
						newVersionTip.setVisibility(View.GONE);
					}
				}
			});
		} else {
			ToastUtils.showShortToast(activity, R.string.no_network);
		}
	}
}
