package unnamed;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/** Another name for SystemBarTintManager. */
public class SystemBarTintHelper extends SystemBarTintManager {

    public SystemBarTintHelper(Activity activity) {
        super(activity);
    }
}
