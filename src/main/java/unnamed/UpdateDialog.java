/*
 * Shows details of an available app update and lets the user download it, skip it or close the
 * dialog. Pressing update starts UpdateService with the download URL and version name. On API 19
 * and above it also keeps the dialog open as a progress view, fed by broadcasts that
 * UpdateReceiver handles until the download finishes or fails. Every dismissal saves the skip
 * choice and then notifies the close listener. The style value decides whether show() honours a
 * skipped version, how the close button reads, and which buttons stay visible during a download.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbero.sp.entity.VersionInfo;
import com.torbero.sp.service.UpdateService;
import com.torbero.superpower.R;

public class UpdateDialog extends Dialog {

    /**
     * The class compares style against the literals 1, 2 and 3; with 1, show() respects a saved
     * skipped version.
     */
    public final static int STYLE_NORMAL = 1;

    /**
     * 这个是强制更新的时候使用的，主要是退出还有close的区别
     */
    public final static int STYLE_EXIT = 2;

    /**
     * Hides the skip checkbox and, once a download starts, the cancel button.
     */
    public final static int STYLE_CLOSE = 3;
    /**
     * 封装dialog布局控件
     */
    private TextView oldVersionText;
    private TextView versionText;
    private TextView featureText;
    private TextView sizeText;
    private CheckBox ignoreBox;
    private ProgressBar progressBar;
    private Button closeButton;
    private Button updateButton;
    private Button backgroundButton;
    private Button cancelButton;

    /**
     * 数据类
     */
    private VersionInfo versionInfo;
    /**
     * Any value other than 1, 2 or 3 means show() never displays the dialog.
     */
    private int style;
    private String versionName;

    protected UpdateReceiver receiver;
    private OnCloseListener closeListener;

    private boolean dismissed;

    private OnConfirmListener confirmListener;

    public void setOnConfrimListener(
            OnConfirmListener mOnConfirmListener) {
        confirmListener = mOnConfirmListener;

    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);

    }

    public void setOnCloseListener(OnCloseListener mOnCloseListener) {
        closeListener = mOnCloseListener;
    }

    public UpdateDialog(Context context, VersionInfo versionInfo,
                        int style) {
        this(context, R.style.MyDialogStyle);

        // The content view must be set before findViews, and findViews must run before
        // bindListeners and fillViews, which use the views it stores.
        setContentView(R.layout.dialog_update);

        this.versionInfo = versionInfo;
        this.style = style;

        findViews(context);
        bindListeners();
        fillViews();
    }

    /**
     * Initialized before this constructor body runs, so it already exists when bindListeners
     * attaches it to the four buttons.
     */
    @SuppressLint("NewApi")
    View.OnClickListener clickListener = new View.OnClickListener() {

        private boolean handled;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel closes the dialog and stops the download service; only style 2 also calls
                // the exit listener.
                case R.id.bt_cancel:
                    dismiss();
                    cancel(getContext());
                    if (style == 2 && exitListener != null) {
                        exitListener.onExit();
                    }
                    break;
                case R.id.bt_close:
                    dismiss();

                    if (style == 2 && exitListener != null) {
                        exitListener.onExit();
                    }
                    break;
                case R.id.bt_update:
                    // On API 19 and above the dialog becomes a progress view, hiding the
                    // background button only for style 2 and the cancel button only for style 3;
                    // below 19 it simply closes.
                    if (Build.VERSION.SDK_INT >= 19) {
                        ignoreBox.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        if (style == 2) {
                            backgroundButton.setVisibility(View.GONE);
                        } else {
                            backgroundButton.setVisibility(View.VISIBLE);
                        }

                        if (style == 3) {
                            cancelButton.setVisibility(View.GONE);
                        } else {
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                        closeButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);

                        // Progress broadcasts must use the package name followed by ".update" as
                        // their action to reach UpdateReceiver.
                        IntentFilter filter = new IntentFilter(
                                getContext().getPackageName() + ".update");

                        receiver = new UpdateReceiver();
                        getContext().registerReceiver(receiver, filter);
                    } else {
                        dismiss();
                    }

                    // The start toast shows in both branches, before startDownload checks the
                    // network.
                    ToastUtils.showShortToast(getContext(), "开始下载");
                    startDownload(getContext());
                    break;
                // Closing here leaves the service running, and the receiver stays registered until
                // the window detaches.
                case R.id.bt_background:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void bindListeners() {
        closeButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        backgroundButton.setOnClickListener(clickListener);

        // Runs on every dismissal. A checked box stores the offered version_num as
        // ignore_version_code and is_ignore true; an unchecked box stores is_ignore false and
        // removes the code.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ignoreBox.isChecked()) {
                    PrefsUtils.saveInt(getContext(),
                            "ignore_version_code", versionInfo.getVersion_num());
                    PrefsUtils.saveBoolean(getContext(),
                            "is_ignore", ignoreBox.isChecked());
                } else {
                    PrefsUtils.saveBoolean(getContext(),
                            "is_ignore", ignoreBox.isChecked());
                    PrefsUtils.remove(getContext(), "ignore_version_code");
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

    }

    private void findViews(Context context) {
        featureText = (TextView) findViewById(R.id.tv_newFeature);
        versionText = (TextView) findViewById(R.id.tv_version);
        oldVersionText = (TextView) findViewById(R.id.tv_old_version);
        sizeText = (TextView) findViewById(R.id.tv_size);
        ignoreBox = (CheckBox) findViewById(R.id.cb_cancel);
        // The box starts in its saved state, so an earlier skip shows as checked.
        ignoreBox.setChecked(PrefsUtils.getBoolean(getContext(), "is_ignore"));
        progressBar = (ProgressBar) findViewById(R.id.pb);
        closeButton = (Button) findViewById(R.id.bt_close);
        backgroundButton = (Button) findViewById(R.id.bt_background);
        updateButton = (Button) findViewById(R.id.bt_update);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
    }

    private void fillViews() {
        versionText.setText(versionInfo.getVersion());
        featureText.setText(versionInfo.getVersion_desc());
        // If the package lookup throws NameNotFoundException, the old-version text keeps its
        // layout default.
        try {
            String oldVerion = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0)
                    .versionName;
            oldVersionText.setText(oldVerion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sizeText.setText(versionInfo.getSize());
        switch (style) {
            case 2:
                ignoreBox.setVisibility(View.GONE);
                closeButton.setText("退出");
                break;
            case 3:
                ignoreBox.setVisibility(View.GONE);
                closeButton.setText("关闭");
                break;
            default:
                break;
        }
    }

    /**
     * Style 1 with a saved skip shows only a newer version: with 12 stored as ignored, 13 is shown
     * and 12 is not. Styles 2 and 3 always show.
     */
    public void show() {
        switch (style) {
            case 1:
                int ignoreVerion = PrefsUtils.getInt(getContext(), "ignore_version_code");
                boolean ignore = PrefsUtils.getBoolean(getContext(), "is_ignore");
                if (ignore) {
                    if (versionInfo.getVersion_num() > ignoreVerion) {
                        // Unchecking means that dismissing without rechecking clears the saved
                        // skip in onDismiss.
                        ignoreBox.setChecked(false);
                        super.show();
                    }
                } else {
                    super.show();
                }
                break;
            case 2:
                super.show();
                break;
            case 3:
                super.show();
                break;

            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void startDownload(final Context context) {
        // Without a data connection only a no-network toast appears, and the dialog keeps the
        // state the click handler gave it.
        if (NetworkUtils.dataConnected(context)) {
            Intent intent = new Intent(context, UpdateService.class);

            intent.putExtra("url", versionInfo.getDownload_url());
            intent.putExtra("version_name", versionInfo.getVersion());
            context.startService(intent);
        } else {
            ToastUtils.showShortToast(context, R.string.no_network);
        }
    }

    /**
     * 关闭服务
     *
     * @param context
     */
    @SuppressLint("NewApi")
    private void cancel(final Context context) {
        // Stops UpdateService, with an isCancel extra on the intent, then tells the user the
        // download was cancelled.
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("isCancel", true);
        context.stopService(intent);
        ToastUtils.showShortToast(context, "已经取消下载");
    }


    /**
     * Each broadcast sets the bar to its progress extra, defaulting to 0, and closes the dialog
     * when isFinished or isError is true.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra("progress", 0);
            progressBar.setProgress(progress);
            boolean isFinished = intent.getBooleanExtra("isFinished", false);
            if (isFinished) {
                dismiss();
            }
            boolean isError = intent.getBooleanExtra("isError", false);

            if (isError) {
                dismiss();
            }

        }

    }

    /**
     * The null check covers dialogs where update was never pressed on API 19 or later.
     */
    public void onDetachedFromWindow() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        super.onDetachedFromWindow();
    }


    /**
     * Called only for style 2, after close or cancel dismisses the dialog.
     */
    private OnExitListener exitListener;

    public void setOnExitListener(OnExitListener mOnExitListener) {
        exitListener = mOnExitListener;
    }

    /**
     * Notified at the end of every dismissal, after the skip preference is saved.
     */
    public interface OnCloseListener {
        public void onClose();
    }

    public interface OnExitListener {
        void onExit();
    }

    public interface OnConfirmListener {
        public void onConfrim();
    }
}
