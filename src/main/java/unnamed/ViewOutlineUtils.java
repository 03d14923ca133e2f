/*
 * Gives a view an outline that matches its full bounding rectangle.
 */
package unnamed;

import android.view.View;
import android.view.ViewOutlineProvider;

class ViewOutlineUtils {

    static void applyBoundsOutline(final View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }
}
