/*
 * Builds and caches the header View for a list position. The adapter maps the position to a header
 * id, and on a cache miss a new holder is created, bound, measured against the parent and laid out
 * at the origin. invalidate empties the cache so that later calls rebuild every header.
 */
package unnamed;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderDecoration implements StickyHeaderProvider {

    private final StickyHeaderAdapter adapter;
    private final OrientationProvider orientationProvider;
    /**
     * Keyed by header id, not by position, so every position that shares an id gets back the same
     * View, bound with whichever position first missed the cache.
     */
    private final LongSparseArray<View> headerCache = new LongSparseArray<View>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, OrientationProvider orientationProvider) {
        this.adapter = adapter;
        this.orientationProvider = orientationProvider;
    }

    /**
     * 重要，根据位置获取头部布局ID，以确保不同的头部能够获得正确的布局
     */
    @Override
    public View getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        View header = headerCache.get(key);

        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;

            // The spec calculations below read these params, so a header inflated without any gets
            // WRAP_CONTENT on both axes and sizes itself.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;

            // 1 为垂直方向
            if (orientationProvider.getOrientation(parent) == 1) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec takes the parent's padding off the spec and then applies the
            // header's own params. For example, a 1080 px EXACTLY width with 24 px padding on each
            // side and MATCH_PARENT gives an exact 1032 px child width.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at (0,0) in its own coordinates, because nothing here attaches it to the
            // parent as a child.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(key, header);
        }

        return header;
    }

    @Override
    public void invalidate() {
        // Call this when header ids or their content change; otherwise Views still bound to old
        // data keep coming back from the cache.
        headerCache.clear();
    }

}
