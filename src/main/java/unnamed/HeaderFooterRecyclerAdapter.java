/*
 * Lets a RecyclerView show a list of items between header and footer views added at runtime.
 * Adapter positions run headers first, then datas, then footers, and footerStart, computed in
 * getItemCount, marks where the footers begin. Header and footer views serve directly as item
 * views under view types counted up from 10000 and 20000. Item types come from getRealItemType and
 * map to layouts in layoutIds. Subclasses bind items in convert and may hook onViewHolderCreated,
 * onBindHeader and onBindFooter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView头尾部适配器基类
 */
public abstract class HeaderFooterRecyclerAdapter<T> extends
        RecyclerView.Adapter<HeaderFooterRecyclerAdapter.WrapperViewHolder> {

    public static final int TYPE_DEFAULT = 0;

    public List<T> datas;
    protected LayoutInflater inflater;
    public Activity context;
    protected SparseArray<View> footers;
    private RecyclerView.LayoutParams defaultLayoutParams;
    /**
     * Header view types start at 10000 and footer types at 20000. Item types from getRealItemType
     * must stay clear of these keys, or onCreateViewHolder returns a header or footer view for
     * them.
     */
    private int nextHeaderKey = 10000;
    private int nextFooterKey = 20000;
    private SparseArray<View> headers;
    private SparseIntArray layoutIds;

    /**
     * headerCount and footerCount track the sizes of headers and footers and are kept in step by
     * the add and remove methods.
     */
    private int headerCount;
    private int footerCount;
    private int itemCount;

    /**
     * First footer position, set only by getItemCount. isFooter and the footer index math read it,
     * so it lags until getItemCount runs after each change. It starts at 0, which makes every
     * non-header position count as a footer until then.
     */
    private int footerStart;

    private HeaderFooterRecyclerAdapter(Activity context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headers = new SparseArray<>();
        footers = new SparseArray<>();
        ensureLayoutParams();
    }

    public HeaderFooterRecyclerAdapter(Activity context, SparseIntArray lyoutIds,
                                       List<T> datas) {
        this(context);
        this.layoutIds = lyoutIds;
        // Unlike the layoutId constructor, this path goes through setDatas, which ignores null and
        // calls notifyDataSetChanged.
        setDatas(datas);
    }

    public HeaderFooterRecyclerAdapter(Activity context, SparseIntArray lyoutIds) {
        this(context);
        this.layoutIds = lyoutIds;
    }


    public HeaderFooterRecyclerAdapter(Activity context, int layoutId,
                                       List<T> datas) {
        this(context);
        layoutIds = new SparseIntArray();
        layoutIds.put(TYPE_DEFAULT, layoutId);
        this.datas = datas;
    }

    public HeaderFooterRecyclerAdapter(Activity context, int layoutId) {
        this(context, layoutId, null);
    }

    public void setDatas(List<T> datas) {
        if (datas != null) {
            // A null list is ignored: the old list stays, and no change is signalled.
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View headerView) {
        addHeaderView(headerView, false);
    }

    public void addHeaderView(View headerView, boolean userDefaultParams) {
        if (userDefaultParams) {
            headerView.setLayoutParams(new RecyclerView.LayoutParams(defaultLayoutParams));
        }
        // Keys only increase, so append keeps the SparseArray sorted and index order equals
        // insertion order, which getItemViewType relies on when it indexes by position. Nothing is
        // notified here, so the new header shows after the next change notification.
        headers.append(nextHeaderKey++, headerView);
        headerCount++;
    }

    public void addFooterView(View footerView) {
        addFooterView(footerView, false);
    }

    public void addFooterView(View footerView, boolean userDefaultParams) {
        if (userDefaultParams) {
            footerView.setLayoutParams(new RecyclerView.LayoutParams(defaultLayoutParams));
        }
        footers.append(nextFooterKey++, footerView);
        footerCount++;
    }

    // 获取默认LayoutParams
    private void ensureLayoutParams() {
        if (defaultLayoutParams == null) {
            defaultLayoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setFooterView(int i, View view) {
        // Replaces the view at index i and keeps its view-type key. Out-of-range indexes are
        // ignored, and nothing is notified.
        if (i >= 0 && i < footers.size()) {
            footers.setValueAt(i, view);
        }
    }

    /**
     * 移除某个添加的的头部
     */
    public void removeHeaderAtIndex(int index) {
        // Removing shifts later headers down one index. Keys are not reused, because nextHeaderKey
        // keeps counting.
        if (index < headerCount) {
            headers.removeAt(index);
            headerCount--;
            notifyDataSetChanged();
        }
    }

    /**
     * 移除某些添加的的尾部
     */
    public void removeFooterAtIndex(int index) {
        if (index < footerCount) {
            footers.removeAt(index);
            footerCount--;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header and footer rows take the full span count, and every item row
                            // takes one span. This lookup is installed only if the grid manager is
                            // set on the RecyclerView before the adapter attaches.
                            return (isHeader(position) || isFooter(position)) ? gridManager
                                    .getSpanCount() : 1;
                        }
                    });
        }
    }

    @Override
    public void onViewAttachedToWindow(WrapperViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // StaggeredGridLayoutManager has no span lookup, so full width for header and footer rows
        // is set on each holder's layout params when the holder attaches.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && (isHeader(holder.getLayoutPosition()) || isFooter(holder
                .getLayoutPosition()))) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public WrapperViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View retView = null;

        // The view type is looked up first among headers, then among footers, then in layoutIds. A
        // type with no layout gets an empty View, which onBindViewHolder then leaves unbound.
        if (headerCount > 0) {
            retView = headers.get(viewType);
        }

        if (retView == null && footerCount > 0) {
            retView = footers.get(viewType);
        }

        if (retView == null) {
            int id = layoutIds.get(viewType, -1);
            if (id < 0) {
                retView = new View(context);
            } else {
                retView = inflater.inflate(id, parent, false);
            }
        }

        WrapperViewHolder viewHolder = new WrapperViewHolder(retView);
        // The hook receives the wrapped ViewHolder, not the RecyclerView holder.
        onViewHolderCreated(viewHolder.getHolder(), viewType);

        return viewHolder;
    }

    protected void onViewHolderCreated(ViewHolder holder, int viewType) {

    }

    @Override
    public void onBindViewHolder(WrapperViewHolder holder, int position) {

        if (isHeader(position)) {
            // For headers the position equals the header index; for example, with three headers,
            // position 2 binds headers.valueAt(2).
            onBindHeader(headers.valueAt(position), position);
        } else if (isFooter(position)) {
            // Example: 2 headers and 5 items give footerStart 7, so position 8 binds
            // footers.valueAt(1).
            int footerPos = position - footerStart;
            onBindFooter(footers.valueAt(footerPos), footerPos);
        } else {
            // Subtracting headerCount turns the adapter position into an index into datas.
            int realPosition = position - headerCount;
            int realType = getRealItemType(realPosition);
            if (layoutIds.get(realType, -1) != -1) {
                convert(holder.getHolder(), datas.get(realPosition), realPosition);
            }
        }
    }


    protected void onBindHeader(View headView, int postion) {

    }

    protected void onBindFooter(View footerView, int position) {

    }

    @Override
    public int getItemCount() {
        // With datas null the count is 0, so no headers or footers show until a list is set, and
        // footerStart is updated only when datas is present.
        itemCount = 0;

        if (datas != null) {
            itemCount += datas.size() + headerCount + footerCount;
            footerStart = headerCount + datas.size();
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Each branch turns the position into its matching index: the header index, the footer
        // index measured from footerStart, or the data index after the headers.
        return isHeader(position) ? headers.keyAt(position)
                : (isFooter(position) ? footers.keyAt(position
                - footerStart) : getRealItemType(position - headerCount));
    }

    private boolean isHeader(int position) {
        return position < headerCount;
    }

    private boolean isFooter(int position) {
        return position >= footerStart;
    }

    protected int getRealItemType(int position) {
        return TYPE_DEFAULT;
    }

    protected abstract void convert(ViewHolder holder, final T item, int position);

    static class WrapperViewHolder extends RecyclerView.ViewHolder {

        private ViewHolder holder;

        public WrapperViewHolder(View itemView) {
            super(itemView);
            holder = ViewHolder.getViewHolder(itemView);
        }


        public ViewHolder getHolder() {
            return holder;
        }
    }

}
