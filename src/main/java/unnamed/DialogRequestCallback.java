/*
 * Shows the given dialog when a request starts and dismisses it when the request finishes, before
 * running the base handlers; a null dialog just skips that step.
 */
package unnamed;

import android.app.Dialog;

/**
 * 自动控制dialog的加载进度
 */
public class DialogRequestCallback extends JsonResponseHandler {

    private Dialog dialog;
    public DialogRequestCallback(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStart() {
        if (dialog != null) {
            dialog.show();
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onFinish();
    }
}
