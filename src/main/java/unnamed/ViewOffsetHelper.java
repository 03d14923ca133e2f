package unnamed;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewParent;

/**
 * Helper for moving a {@link View} around by top/bottom and left/right offsets.
 */
public class ViewOffsetHelper {
    private final View view;
    private int layoutTop;
    private int layoutLeft;
    private int topAndBottomOffset;
    private int leftAndRightOffset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void onViewLayout() {
        // Now grab the intended top
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();

        // And offset it as needed
        applyOffsets();
    }

    private void applyOffsets() {
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.getLeft() - layoutLeft));

        // Below API 23, nudge the translation of the view and its parent
        if (Build.VERSION.SDK_INT < 23) {
            refreshTranslation(view);
            ViewParent vp = view.getParent();
            if (vp instanceof View) {
                refreshTranslation((View) vp);
            }
        }
    }

    private static void refreshTranslation(View view) {
        float translation = ViewCompat.getTranslationY(view);
        // Change translationY and set it back
        ViewCompat.setTranslationY(view, translation + 1);
        ViewCompat.setTranslationY(view, translation);
    }

    /**
     * Set the top and bottom offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (topAndBottomOffset != offset) {
            topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    /**
     * Set the left and right offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (leftAndRightOffset != offset) {
            leftAndRightOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    public int getLeftAndRightOffset() {
        return leftAndRightOffset;
    }
}
