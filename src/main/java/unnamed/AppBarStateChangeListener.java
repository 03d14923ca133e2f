/*
 * Turns the app bar's vertical offset into three states (expanded, collapsed, or in between) and
 * calls onStateChanged only when the state differs from the last one seen.
 */
package unnamed;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts as IDLE, so a first offset in mid-range reports nothing, while a first offset of zero
     * or full range reports a change.
     */
    private int currentState = OffsetState.IDLE;


    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i)
    {
        if (i == 0) {
            if (currentState != OffsetState.EXPANDED) {
                onStateChanged(appBarLayout, OffsetState.EXPANDED);
            }
            currentState = OffsetState.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != OffsetState.COLLAPSED) {
                onStateChanged(appBarLayout, OffsetState.COLLAPSED);
            }
            currentState = OffsetState.COLLAPSED;
        } else {
            if (currentState != OffsetState.IDLE) {
                onStateChanged(appBarLayout, OffsetState.IDLE);
            }
            currentState = OffsetState.IDLE;
        }
    }


    public abstract void onStateChanged(AppBarLayout appBarLayout, int state);

    public static class OffsetState {
        public static final int EXPANDED = 0;
        public static final int COLLAPSED = 1;
        public static final int IDLE = 2;
    }
}
