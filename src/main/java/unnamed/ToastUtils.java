/*
 * Keeps one shared Toast, so a new message replaces the text of the current toast instead of
 * queueing another one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.torbero.superpower.SuperPowerApplication;

public class ToastUtils {
    private static Toast toast;

    @SuppressLint("ShowToast")
    public static Toast makeText(Context context, String msg, int len) {
        // When a toast already exists only its text changes and len is ignored; with a null
        // context and no toast yet, null is returned.
        if (context != null && toast != null) {
            toast.setText(msg);
        } else if (context != null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, len);
        }
        return toast;
    }

    public static Toast makeText(Context context, int resId, int len) {
        // The string and the toast come from the application instance; the context argument is not
        // used.
        Resources mResources = SuperPowerApplication.getInstance().getResources();
        String str = "";
        if (mResources != null) {
            str = mResources.getString(resId);
        }
        return makeText(SuperPowerApplication.getInstance(), str, len);
    }

    public static void showShortToast(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String msg) {
        makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void cancel(){
        if (toast != null) {
            toast.cancel();
        }
    }
}
