/*
 * Builds TipDialog prompts. The login prompt has fixed tip and button texts, and its confirm
 * button opens SuperPowerLogin; the general prompt takes the caller's text and listener. The login
 * variants differ only in how the login screen starts: plainly, or for a result under a request
 * code, with one of the result variants also taking a close listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.torbero.superpower.SuperPowerLogin;

public class LoginDialogHelper {

    public static void showValidateLoginDialog(final Activity activity) {
        TipDialog tipDialog = createLoginDialog(activity);
        tipDialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                activity.startActivity(intent);
            }
        });
        tipDialog.show();
    }

    public static void showValidateLoginDialog(final Activity activity, final int code, final TipDialog.OnCloseListener onCloseListener) {
        TipDialog tipDialog = createLoginDialog(activity);
        tipDialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                // The login screen's result returns to this activity's onActivityResult tagged
                // with code.
                activity.startActivityForResult(intent,code);
            }
        });
        // Only this variant sets a close listener; the others leave the dialog's default in place.
        tipDialog.setOnCloseListener(onCloseListener);
        tipDialog.show();
    }
    public static void showValidateLoginDialog(final Activity activity, final int code) {
        TipDialog tipDialog = createLoginDialog(activity);
        tipDialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                activity.startActivityForResult(intent,code);
            }
        });
        tipDialog.show();
    }

    @NonNull
    private static TipDialog createLoginDialog(Activity activity) {
        TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setTip("您还没有登录哦~请先登录...");
        tipDialog.setCancelBtnText("我再看看");
        tipDialog.setConfrimBtnText("立即登录");
        return tipDialog;
    }

    public static void  showPromptDialog(Activity activity, String strPrompt,TipDialog.OnConfirmListener OnConfrimListener){
        TipDialog tipDialog = createPromptDialog(activity,strPrompt);

        // The caller's listener is set as given, and nothing here starts another screen.
        tipDialog.setOnConfrimListener(OnConfrimListener);
        tipDialog.show();
    }

    @NonNull
    private static TipDialog createPromptDialog(Activity activity,String strPrompt) {
        TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setTip(strPrompt);
        tipDialog.setCancelBtnText("再想想");
        tipDialog.setConfrimBtnText("确定");
        return tipDialog;
    }

}
