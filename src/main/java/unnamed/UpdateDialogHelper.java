/*
 * Checks a version endpoint for a newer build and drives the update dialog. checkVersion or
 * checkVersion2 signs the URL and starts CheckVersionTask, which shows a loading dialog, fetches
 * the body off the main thread, then passes it to parseVersionJson on the main thread. Parsing
 * builds a fresh dialog, fills it, decides from the force flag, fromAbout and the stored ignore
 * settings whether to show it, and records the server version for isHavaNewVersion. Button clicks
 * start or cancel the download service and register a progress receiver. fuckOff unregisters that
 * receiver and drops the Activity, after which a pending check result is discarded.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbero.sp.service.UpdateService;
import com.torbero.superpower.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateDialogHelper {
    private Boolean ignoreVersion;
    private Activity activity;
    private TextView newFeatureView;
    private TextView versionView;
    private Dialog dialog;
    /**
     * Set by the last parse and passed to the download service as its url extra.
     */
    private String downloadUrl;
    /**
     * Server version code from the last parse; the dismiss listener saves it as the ignored code
     * when the box is ticked.
     */
    private int newVersionCode;
    private CheckBox ignoreCheckBox;
    private Button updateButton;
    private Button closeButton;
    private Button cancelButton;
    private View dividerView;
    private Button backgroundButton;
    private ProgressBar progressBar;
    private UpdateProgressReceiver progressReceiver;
    private TextView sizeView;
    private LoadingDialog loadingDialog;
    /**
     * Whether an up-to-date result or a failed check is reported with a toast.
     */
    private boolean showToast;
    /**
     * Set only by checkVersion2; checkVersion leaves it at its previous value, which is false on a
     * fresh instance.
     */
    private boolean fromAbout;

    /**
     * Private, so comeOn is the only way to get an instance; one loading dialog is made per
     * instance and reused by every check.
     */
    private UpdateDialogHelper(Activity context) {
        this.activity = context;
        loadingDialog = new LoadingDialog(activity);
    }

    /**
     * 创建实例
     */
    public static UpdateDialogHelper comeOn(Activity context) {
        return new UpdateDialogHelper(context);
    }

    /**
     * 注销广播接收器并释放Activity引用
     */
    public void fuckOff() {
        // The guard is needed because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (progressReceiver != null) {
            activity.unregisterReceiver(progressReceiver);
        }
        // Once this is null, a CheckVersionTask that is still running skips parsing in
        // handleResult.
        this.activity = null;
    }

    /**
     * Runs on every parse, so each check replaces the dialog and all its views; the four buttons
     * share the single clickListener field.
     */
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.update_dialog);
        View rootView = View.inflate(context, R.layout.dialog_update, null);
        dialog.setContentView(rootView);
        newFeatureView = (TextView) rootView.findViewById(R.id.tv_newFeature);
        versionView = (TextView) rootView.findViewById(R.id.tv_version);
        sizeView = (TextView) rootView.findViewById(R.id.tv_size);
        ignoreCheckBox = (CheckBox) rootView.findViewById(R.id.cb_cancel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        closeButton = (Button) rootView.findViewById(R.id.bt_close);
        backgroundButton = (Button) rootView.findViewById(R.id.bt_background);
        updateButton = (Button) rootView.findViewById(R.id.bt_update);
        cancelButton = (Button) rootView.findViewById(R.id.bt_cancel);
        dividerView = rootView.findViewById(R.id.v_line);
        closeButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        backgroundButton.setOnClickListener(clickListener);

        // Every dismissal persists the checkbox, whether it comes from a button or a finished
        // download. Checked stores the current server code as ignored with is_ignore true;
        // unchecked sets is_ignore false and removes the stored code.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ignoreCheckBox.isChecked()) {
                    PrefsUtils.saveInt(activity, "ignore_version_code", newVersionCode);
                    PrefsUtils.saveBoolean(activity, "is_ignore", ignoreCheckBox.isChecked());
                } else {
                    PrefsUtils.saveBoolean(activity, "is_ignore", ignoreCheckBox.isChecked());
                    PrefsUtils.remove(activity, "ignore_version_code");
                }
            }
        });
    }

    /**
     * 检查版本更新的方法
     *
     * @param isToast 标志位，已是最新版本时是否给出提示
     */
    public void checkVersion(Boolean ignore, boolean isToast) {
        // Only the ignore flag and the toast setting are stored here; fromAbout is not touched.
        this.ignoreVersion = ignore;
        this.showToast = isToast;
        String url = ApiUrls.versionUrl;
        try {
            // The signature is computed over the unsigned URL and appended to it; if encoding
            // fails, the request goes out without a signature.
            String sign = UrlUtils.processEncodeUrl(url);
            url = url + "&sign=" + sign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new CheckVersionTask().execute(new String[]{url});
    }

    /**
     * 检查版本更新的方法
     *
     * @param isToast 标志位，已是最新版本时是否给出提示
     */
    public void checkVersion2(Boolean isFromAbout, boolean isToast) {
        // Unlike checkVersion, this sets the fromAbout flag that parseVersionJson reads when
        // deciding whether to show the dialog.
        this.fromAbout = isFromAbout;
        this.showToast = isToast;
        String url = ApiUrls.versionUrl;
        try {
            String sign = UrlUtils.processEncodeUrl(url);
            url = url + "&sign=" + sign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new CheckVersionTask().execute(new String[]{url});
    }

    private void parseLocalVersion(String json) {
        initDialog(activity);

        try {
            String yy = "{version: \"2\"," +
                    "size: \"7.0 M\"," +
                    "version_num: \"1.0.0.1\"," +
                    "version_desc: \"1,fdskfjdk 2,fjdksfds \"," +
                    "down_url: \"http://loolnn.com\"," +
                    "is_force: true," +
                    "flag: 1," +
                    "is_update_force:ture}";

            JSONObject versionJson = new JSONObject(yy);

            int flag = versionJson.optInt("flag");
            if (1 == flag) {
                //获取服务器端的最新版本code和下载地址
                newVersionCode = versionJson.optInt("version");
                downloadUrl = versionJson.optString("down_url");
                String is_force = versionJson.optString("is_force");

                //获取本地版本code
                int oldVerion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

                newFeatureView.setText(versionJson.optString("version_desc") + "当前版本号：" + oldVerion + "\n" + "最新版本号：" + newVersionCode);
                sizeView.setText(versionJson.optString("size"));
                versionView.setText(versionJson.optString("version_num"));


                boolean isForce = false;
                if (is_force.equals("1")) {
                    isForce = true;
                }
                //比较服务器版本和本地版本
                if (newVersionCode > oldVerion) {//需要更新
                    if (isForce) {//强制更新
                        dialog.show();
                        return;
                    } else {
                        //若是要忽略版本，那么需要比较版本
                        if (ignoreVersion) {
                            int ignoreVerion = PrefsUtils.getInt(activity, "ignore_version_code");
                            boolean ignore = PrefsUtils.getBoolean(activity, "is_ignore");
                            if (ignore) {//忽略了版本检测
                                if (newVersionCode > ignoreVerion) {//新版本比之前忽略的版本还要高，则弹出
                                    dialog.show();
                                }
                            } else {
                                dialog.show();
                            }
                        } else {
                            dialog.show();
                        }
                    }
                } else {
                    if (showToast) {
                        ToastUtils.showShortToast(activity, "已经是最新版本了");
                    }
                }
                PrefsUtils.saveInt(activity, "new_version_code", newVersionCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a flag of 1 is acted on. Any other flag, or a parse failure, leaves the new dialog
     * built but not shown and stores no version code.
     */
    private void parseVersionJson(String json) {
        initDialog(activity);
        try {
            JSONObject versionJson = new JSONObject(json);
            int flag = versionJson.optInt("flag");
            if (1 == flag) {
                //获取服务器端的最新版本code和下载地址
                newVersionCode = versionJson.optInt("version");
                downloadUrl = versionJson.optString("down_url");
                // optString never returns null, so the equals call below cannot throw on a missing
                // key; only the exact text "1" forces an update.
                String is_force = versionJson.optString("is_force");

                //获取本地版本code
                int oldVerion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

                newFeatureView.setText(versionJson.optString("version_desc") + "当前版本号：" + oldVerion + "\n" + "最新版本号：" + newVersionCode);
                sizeView.setText(versionJson.optString("size"));
                versionView.setText(versionJson.optString("version_num"));


                boolean isForce = false;
                if (is_force.equals("1")) {
                    isForce = true;
                }
                //比较服务器版本和本地版本
                if (newVersionCode > oldVerion) {//需要更新
                    // Example: server 12, installed 10, forced. With is_ignore true and fromAbout
                    // false, a stored ignored code of 11 shows the dialog but a stored 12 does
                    // not. With fromAbout true, or with is_ignore false, the dialog always shows.
                    if (isForce) {//强制更新
                        int ignoreVerion = PrefsUtils.getInt(activity, "ignore_version_code");
                        boolean ignore = PrefsUtils.getBoolean(activity, "is_ignore");
                        //检测忽略版本
                        if (ignore && !fromAbout) {//忽略了版本检测
                            // Unticked so that dismissing this prompt clears the saved ignore
                            // state, unless the user ticks the box again.
                            ignoreCheckBox.setChecked(false);
                            if (newVersionCode > ignoreVerion) {//新版本比之前忽略的版本还要高，则弹出
                                dialog.show();
                            }
                        } else {
                            dialog.show();
                        }
                    } else {
                        // A non-forced update is offered only when the check came from
                        // checkVersion2 with isFromAbout true; otherwise nothing is shown or
                        // toasted.
                        if (fromAbout) {
                            dialog.show();
                        }
                    }
                } else {
                    // Reached when the server code is equal or lower, for example 10 against an
                    // installed 10.
                    if (showToast) {
                        ToastUtils.showShortToast(activity, "已经是最新版本了");
                    }
                }
                // Saved whenever the flag is 1, whether or not the dialog showed, so
                // isHavaNewVersion reflects the latest successful check.
                PrefsUtils.saveInt(activity, "new_version_code", newVersionCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (showToast) {
                ToastUtils.showShortToast(activity, "检查更新失败");
            }
        }
    }

    /**
     * 判断是否有有新版本
     */
    public boolean isHavaNewVersion() {
        // Uses only the code stored by the last successful parse, with no network call. Returns
        // false when that code is not greater than the installed one or when the package lookup
        // fails.
        int oldVerion = 0;
        try {
            oldVerion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            int newVerion = PrefsUtils.getInt(activity, "new_version_code");
            if (newVerion > oldVerion) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initDialog attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_close:
                    dialog.dismiss();
                    break;
                case R.id.bt_update:
                    // On API 19 and above, the dialog switches to progress mode and stays open.
                    // Below that, it resets to its idle layout and closes, and the download runs
                    // without progress shown in the dialog.
                    if (Build.VERSION.SDK_INT >= 19) {
                        ignoreCheckBox.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        backgroundButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);

                        //接收下载进度广播
                        IntentFilter filter = new IntentFilter(activity.getPackageName() + ".update");
                        // Unregistering the previous receiver first keeps at most one registered
                        // when Update is pressed again.
                        if (progressReceiver != null) {
                            activity.unregisterReceiver(progressReceiver);
                        }
                        progressReceiver = new UpdateProgressReceiver();
                        activity.registerReceiver(progressReceiver, filter);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        ignoreCheckBox.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        backgroundButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    // Runs on both branches. Off WiFi only a toast appears, and the dialog stays
                    // as set above.
                    startDownloadIfWifi();
                    break;
                case R.id.bt_cancel:
                    // The progress receiver stays registered after cancelling; only fuckOff or
                    // another Update press unregisters it.
                    cancel();
                    dialog.dismiss();
                    break;
                case R.id.bt_background:
                    // Only dismisses; no cancel request is sent to the service.
                    dialog.dismiss();
                    break;
            }
        }
    };

    class UpdateProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress defaults to 0 when the extra is missing. isFinished true closes the dialog,
            // which also runs the dismiss listener.
            int progress = intent.getIntExtra("progress", 0);
            progressBar.setProgress(progress);
            if (intent.getBooleanExtra("isFinished", false)) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Wifi自动下载
     */
    @SuppressLint("NewApi")
    private void startDownloadIfWifi() {
        // The service is started only on WiFi, with the URL from the last parse.
        if (NetworkUtils.isWifi(activity)) {
            Intent intent = new Intent(activity, UpdateService.class);
            intent.putExtra("url", downloadUrl);
            activity.startService(intent);
        } else {
            ToastUtils.showShortToast(activity, "当前非WiFi网络，请连接WiFi后下载");
        }

    }

    /**
     * 取消下载
     */
    @SuppressLint("NewApi")
    private void cancel() {
        // Starts the same service with only isCancel set; no URL is included.
        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtra("isCancel", true);
        activity.startService(intent);
        ToastUtils.showShortToast(activity, "已经取消下载");
    }


    /**
     * 检查版本的异步任务
     */
    class CheckVersionTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives a String[] directly, so params is that same array and the cast to
            // String[] succeeds.
            return downloadText((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch; handleResult dismisses it whatever the
            // result, even when the Activity is gone.
            loadingDialog.show();
        }

        /**
         * Issues a GET with 5-second connect and read timeouts. Only an HTTP 200 body is returned,
         * with its lines joined without breaks because readLine strips them; any other status or
         * exception yields null.
         */
        protected String downloadText(String... params) {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
                // 请求失败时返回null
            } finally {
                // The finally block releases the reader and connection on the success path,
                // including after the early return, as well as on failure.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // Skipped after fuckOff, so no dialog is built against a released Activity; a null
            // result still goes on to parseVersionJson.
            if (activity == null) {
                return;
            }
            parseVersionJson(result);
        }
    }
}
