/*
 * Checks KeyboardWatcher on a bare Activity built by Robolectric. Construction must reject a
 * window in pan mode. In resize mode the watcher must report a watched bar's moves through its
 * listener. The test sets the bar's translationY and then dispatches the content tree's global
 * layout event by hand, one dispatch per position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The comment bar of the detail screen follows the keyboard through KeyboardWatcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyboardWatcherTest {

    private Activity startActivity(int softInputMode) {
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().visible().get();
        // The soft input mode is the only thing that differs between the two tests.
        activity.getWindow().setSoftInputMode(softInputMode);
        return activity;
    }

    @Test
    public void refusesAWindowThatDoesNotResize() {
        Activity activity = startActivity(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            // Construction alone must throw IllegalArgumentException; the listener is null because
            // no callback is expected.
            new KeyboardWatcher(activity, new View(activity), null);
            fail("a window without adjustResize was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void reportsTheBarMovingUpAndBackAndIgnoresSmallMoves() {
        Activity activity = startActivity(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        FrameLayout content = activity.findViewById(android.R.id.content);
        View bar = new View(activity);
        content.addView(bar, new FrameLayout.LayoutParams(100, 50));
        final List<String> events = new ArrayList<>();
        new KeyboardWatcher(activity, bar, new KeyboardWatcher.KeyboardToggleListener() {
            @Override
            public void onKeyboardClosed() {
                events.add("closed");
            }

            @Override
            public void onKeyboardShown(int y) {
                events.add("shown " + y);
            }
        });
        // The first dispatch at 1000 produces no event.
        bar.setTranslationY(1000);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // A move of 100, from 1000 to 900, reports nothing.
        bar.setTranslationY(900);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // This move reports "shown 300", which matches the drop from 900 to 600.
        bar.setTranslationY(600);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        bar.setTranslationY(1000);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // Returning to 1000 reports a single "closed", and the two small or first moves added
        // nothing.
        assertEquals("[shown 300, closed]", events.toString());
    }
}
