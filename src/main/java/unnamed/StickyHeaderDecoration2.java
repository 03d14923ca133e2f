/*
 * Draws sticky section headers over a RecyclerView that uses a linear layout manager.
 * getItemOffsets reserves room before each item that starts a new header group. onDrawOver draws
 * each header either at its item or pinned to the edge, and records the drawn bounds by adapter
 * position. The header provider, renderer and position calculator are built together and share one
 * orientation provider and one dimension calculator. findHeaderPositionUnder answers hit tests
 * from the recorded bounds, and invalidateHeaders clears them along with the provider's state.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A simple sticky header decoration for {@link RecyclerView} which supports both
 * {@link LinearLayoutManager#VERTICAL} and {@link LinearLayoutManager#HORIZONTAL}
 * orientations, as well as layout reversing.
 *
 */
public class StickyHeaderDecoration2 extends RecyclerView.ItemDecoration {


    private final StickyHeaderAdapter adapter;
    private final OrientationProvider orientationProvider;
    private final HeaderPositionCalculator headerPositionCalculator;
    private final HeaderRenderer headerRenderer;
    private final DimensionCalculator dimensionCalculator;
    private final StickyHeaderProvider headerProvider;

    /**
     * Holds the last drawn header bounds, keyed by adapter position. The Rects are reused across
     * frames and removed only by invalidateHeaders.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();
    /**
     * Scratch rectangle for header margins, overwritten on every applyHeaderOffset call.
     */
    private final Rect tempRect = new Rect();

    private StickyHeaderDecoration2(StickyHeaderAdapter adapter,
                                   HeaderRenderer headerRenderer,
                                   OrientationProvider orientationProvider,
                                   DimensionCalculator dimensionCalculator,
                                   StickyHeaderProvider headerProvider,
                                   HeaderPositionCalculator headerPositionCalculator
    ) {

        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.orientationProvider = orientationProvider;

        this.headerRenderer = headerRenderer;
        this.dimensionCalculator = dimensionCalculator;

        this.headerPositionCalculator = headerPositionCalculator;
    }


    public StickyHeaderDecoration2(StickyHeaderAdapter adapter) {
        // The public constructor starts a chain. It creates a LinearOrientationProvider and a
        // DimensionCalculator, then a renderer and a StickyHeaderDecoration used as the header
        // provider, then a position calculator built from those same objects.
        this(adapter, new LinearOrientationProvider(), new DimensionCalculator());
    }

    private StickyHeaderDecoration2(StickyHeaderAdapter adapter, OrientationProvider orientationProvider,
                                   DimensionCalculator dimensionCalculator) {

        this(adapter, orientationProvider, dimensionCalculator, new HeaderRenderer(orientationProvider),
                new StickyHeaderDecoration(adapter, orientationProvider));
    }

    private StickyHeaderDecoration2(StickyHeaderAdapter adapter, OrientationProvider orientationProvider,
                                   DimensionCalculator dimensionCalculator, HeaderRenderer headerRenderer,
                                   StickyHeaderProvider headerProvider) {

        this(adapter, headerRenderer, orientationProvider, dimensionCalculator, headerProvider,
                new HeaderPositionCalculator(adapter, headerProvider, orientationProvider, dimensionCalculator));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, recyclerView, state);

        int itemPosition = recyclerView.getChildAdapterPosition(view);
        // NO_POSITION is reported for views being removed or not yet bound; they get no header space.
        if (itemPosition != RecyclerView.NO_POSITION) {
            // Extra space goes only to positions that the calculator reports as starting a new
            // header.
            if (headerPositionCalculator.hasNewHeader(itemPosition, orientationProvider.isReverseLayout(recyclerView))) {
                View header = getHeaderView(recyclerView, itemPosition);
                applyHeaderOffset(outRect, header, orientationProvider.getOrientation(recyclerView));
            }
        }

    }

    private void applyHeaderOffset(Rect itemOffsets, View header, int orientation) {
        dimensionCalculator.initMargins(tempRect, header);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The offset replaces top or left instead of adding to it. For example, a 48 px header
            // with 4 px top and bottom margins sets top to 56.
            itemOffsets.top = header.getHeight() + tempRect.top + tempRect.bottom;
        } else {
            itemOffsets.left = header.getWidth() + tempRect.left + tempRect.right;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);

        final int childCount = recyclerView.getChildCount();
        // Nothing is drawn for an empty adapter or before any child is laid out.
        if (childCount <= 0 || adapter.getItemCount() <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(itemView);

            // -1 is RecyclerView.NO_POSITION, skipped just as in getItemOffsets.
            if (position != -1) {
                boolean hasStickyHeader = headerPositionCalculator.hasStickyHeader(itemView,
                        orientationProvider.getOrientation(recyclerView), position);

                // A header is drawn when it is pinned over this child or when this child starts a
                // new group. hasStickyHeader also tells initHeaderBounds which placement to
                // compute.
                if (hasStickyHeader ||
                        headerPositionCalculator.hasNewHeader(position, orientationProvider.isReverseLayout(recyclerView))) {
                    View header = headerProvider.getHeader(recyclerView, position);
                    // Reusing the cached Rect avoids an allocation on each frame, and
                    // initHeaderBounds overwrites its contents.
                    Rect headerOffset = headerRects.get(position);
                    if (headerOffset == null) {
                        headerOffset = new Rect();
                        headerRects.put(position, headerOffset);
                    }
                    headerPositionCalculator.initHeaderBounds(headerOffset, recyclerView, header, itemView, hasStickyHeader);
                    headerRenderer.drawHeader(recyclerView, canvas, header, headerOffset);
                }
            }
        }
    }

    public int findHeaderPositionUnder(int x, int y) {
        // Scans the recorded bounds in ascending key order. Returns the first adapter position
        // whose last drawn header contains the point, or -1 if none does.
        for (int i = 0; i < headerRects.size(); i++) {
            Rect rect = headerRects.get(headerRects.keyAt(i));
            if (rect.contains(x, y)) {
                return headerRects.keyAt(i);
            }
        }
        return -1;
    }

    public View getHeaderView(RecyclerView recyclerView, int position) {
        return headerProvider.getHeader(recyclerView, position);
    }

    public void invalidateHeaders() {
        // Clears both the provider's state and the recorded bounds, so hit tests return -1 until
        // the next draw.
        headerProvider.invalidate();
        headerRects.clear();
    }

}
