/*
 * Watches an activity's layout passes to track where a given input bar sits on screen and reports
 * keyboard changes through a KeyboardToggleListener. The constructor checks the window's soft
 * input mode and registers a global layout listener on the content view. On every layout pass, the
 * inner listener compares the bar's new Y with the last one seen and fires a callback when the
 * shift is larger than its threshold. Call destory to unregister the listener and drop the
 * callback.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class KeyboardWatcher {
    private Activity activity;
    private View inputBar;
    private GlobalLayoutListener layoutListener;
    private View contentView;
    private KeyboardToggleListener toggleListener;

    public KeyboardWatcher(Activity activity, View inputBar, KeyboardToggleListener onKeyboardToggleListener) {
        this.activity = activity;
        this.inputBar = inputBar;
        toggleListener = onKeyboardToggleListener;
        attachLayoutListener();
    }

    private void attachLayoutListener() {
        // The bar only moves when the window resizes for the keyboard, so construction fails with
        // IllegalArgumentException without that mode.
        if (!hasAdjustResize()) {
            throw new IllegalArgumentException(String.format("Activity %s should have windowSoftInputMode=\"adjustResize\"" +
                    "to make KeyboardWatcher working. You can set it in AndroidManifest.xml", activity.getClass().getSimpleName()));
        }
        layoutListener = new GlobalLayoutListener();
        contentView = activity.findViewById(android.R.id.content);
        // The listener and content view are kept in fields because destory must remove this same
        // listener instance from the same observer.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void destory() {
        // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        toggleListener = null;
    }

    private boolean hasAdjustResize() {
        // Tests the SOFT_INPUT_ADJUST_RESIZE bit in the window's softInputMode flags.
        return (activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0;

    }

    private int getInputBarY() {
        int[] location = new int[2];
        inputBar.getLocationOnScreen(location);
        return location[1];
    }

    public interface KeyboardToggleListener {
        void onKeyboardClosed();

        void onKeyboardShown(int y);
    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        int lastInputBarY;
        boolean initialized;
        boolean keyboardShown;
        int keyboardThreshold = 200;

        private GlobalLayoutListener() {}

        @Override
        public void onGlobalLayout() {
            int tempInputBarLocationY = getInputBarY();
            if (!keyboardShown && !initialized) {
                // first layout pass: remember the initial input bar position
                keyboardShown = true;
                initialized = true;
                lastInputBarY = tempInputBarLocationY;
            } else if (lastInputBarY != tempInputBarLocationY) {
                // Example: last Y 1800, new Y 1000 gives 1800 > 200 + 1000, so keyboardShown
                // becomes false and onKeyboardShown(800) is called; shifts of 200 pixels or less
                // only update lastInputBarY.
                if (keyboardShown && lastInputBarY > keyboardThreshold + tempInputBarLocationY) {
                    keyboardShown = false;
                    if (toggleListener != null) {
                        toggleListener.onKeyboardShown(lastInputBarY - tempInputBarLocationY);
                    }
                } else  if (!keyboardShown && tempInputBarLocationY > keyboardThreshold + lastInputBarY){
                    keyboardShown = true;
                    if (toggleListener != null) {
                        toggleListener.onKeyboardClosed();
                    }
                }
                lastInputBarY = tempInputBarLocationY;
            }
        }
    }
}
