package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Provides orientation information on the container, including whether its
 * layout is reversed.
 */
public interface OrientationProvider {
    /**
     * Callers treat LinearLayoutManager.VERTICAL as vertical and any other value as horizontal.
     */
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
