/*
 * Places sticky headers in a RecyclerView. hasNewHeader decides which positions start a header
 * group by comparing ids with the neighbour before them in layout order. hasStickyHeader finds the
 * child that crosses the start edge. initHeaderBounds turns a header view into a rectangle, either
 * just before its item or pinned at the edge. The dimension calculator refills the shared margins
 * Rect for each header, so its values hold only for the header measured last.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Works out where the headers of a sticky-header list go. An item starts a new header when its
 * header id (a negative id means no header) differs from the item before it in layout order.
 * The header of the first visible item sticks to the list's start edge until the next
 * header pushes it out.
 */
public class HeaderPositionCalculator {
    private final StickyHeaderAdapter adapter;
    private final StickyHeaderProvider headerProvider;
    private final OrientationProvider orientationProvider;
    private final DimensionCalculator dimensionCalculator;
    private final Rect margins = new Rect();

    public HeaderPositionCalculator(StickyHeaderAdapter adapter, StickyHeaderProvider headerProvider,
                                    OrientationProvider orientationProvider, DimensionCalculator dimensionCalculator) {
        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.orientationProvider = orientationProvider;
        this.dimensionCalculator = dimensionCalculator;
    }

    public boolean hasNewHeader(int position, boolean isReverseLayout) {
        // Out-of-range positions and negative ids never start a header.
        if (position < 0 || position >= adapter.getItemCount() || adapter.getHeaderId(position) < 0) {
            return false;
        }
        // In a reverse layout, the item shown before this one has the next adapter position.
        int previous = position + (isReverseLayout ? 1 : -1);
        // The first item in layout order always starts a header. With ids 3, 3, 5 in a forward
        // layout, position 2 starts one and position 1 does not.
        return previous < 0 || previous >= adapter.getItemCount()
                || adapter.getHeaderId(previous) != adapter.getHeaderId(position);
    }

    /** True for the item at the list's start edge: its header is drawn stuck to that edge. */
    public boolean hasStickyHeader(View itemView, int orientation, int position) {
        RecyclerView list = (RecyclerView) itemView.getParent();
        int edge, start;
        if (orientation == LinearLayoutManager.VERTICAL) {
            edge = itemView.getTop();
            // When the list clips to its padding, the visible start lies inside the padding;
            // otherwise it is the view's own edge.
            start = list.getLayoutManager().getClipToPadding() ? list.getPaddingTop() : 0;
        } else {
            edge = itemView.getLeft();
            start = list.getLayoutManager().getClipToPadding() ? list.getPaddingLeft() : 0;
        }
        // The sticky item is the one straddling the start: its leading edge is at or before it and
        // its far edge is past it.
        return edge <= start && edge + (orientation == LinearLayoutManager.VERTICAL ? itemView.getHeight() : itemView.getWidth()) > start
                && adapter.getHeaderId(position) >= 0;
    }

    public void initHeaderBounds(Rect bounds, RecyclerView recyclerView, View header, View itemView, boolean sticky) {
        boolean vertical = orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL;
        boolean clip = recyclerView.getLayoutManager().getClipToPadding();
        dimensionCalculator.initMargins(margins, header);
        int left, top;
        if (vertical) {
            left = (clip ? recyclerView.getPaddingLeft() : 0) + margins.left;
            // An unstuck header sits just before its item, offset by its own height and bottom
            // margin. A stuck one sits at the start edge plus its top margin.
            top = sticky ? (clip ? recyclerView.getPaddingTop() : 0) + margins.top
                    : itemView.getTop() - header.getHeight() - margins.bottom;
        } else {
            top = (clip ? recyclerView.getPaddingTop() : 0) + margins.top;
            left = sticky ? (clip ? recyclerView.getPaddingLeft() : 0) + margins.left
                    : itemView.getLeft() - header.getWidth() - margins.right;
        }
        bounds.set(left, top, left + header.getWidth(), top + header.getHeight());
        if (sticky) {
            pushOutByNextHeader(bounds, recyclerView, itemView, vertical);
        }
    }

    /** Moves a stuck header back by as much as the next visible header overlaps it. */
    private void pushOutByNextHeader(Rect bounds, RecyclerView recyclerView, View itemView, boolean vertical) {
        boolean reverse = orientationProvider.isReverseLayout(recyclerView);
        // Items with the same header id as the stuck header belong to its group and do not push
        // it.
        long stuckId = adapter.getHeaderId(recyclerView.getChildAdapterPosition(itemView));
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (child == itemView || position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == stuckId
                    || !hasNewHeader(position, reverse)) {
                continue;
            }
            // Only the first child, in child order, that starts a different header is measured;
            // the method then returns.
            View next = headerProvider.getHeader(recyclerView, position);
            dimensionCalculator.initMargins(margins, next);
            // Overlap is how far the stuck header's far edge passes where the next header begins.
            // With bounds.bottom 100, child top 130, next height 50 and zero margins, the next
            // header starts at 80, so the overlap is 20 and the stuck header moves up 20.
            int overlap = vertical
                    ? bounds.bottom - (child.getTop() - next.getHeight() - margins.bottom - margins.top)
                    : bounds.right - (child.getLeft() - next.getWidth() - margins.right - margins.left);
            // Pushes only when the next item lies after the stuck header's start, so a header
            // behind it never moves it.
            if (overlap > 0 && (vertical ? child.getTop() : child.getLeft()) > (vertical ? bounds.top : bounds.left)) {
                bounds.offset(vertical ? 0 : -overlap, vertical ? -overlap : 0);
            }
            return;
        }
    }
}
