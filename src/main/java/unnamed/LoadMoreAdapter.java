/*
 * Backs a ListView with datas followed by one footer row whose layout comes from
 * getFooterLayoutId. Each time the footer row is drawn while loading is false, getView calls the
 * OnLoadMoreListener. The caller should call setLoading(true) when a load starts and
 * setLoading(false) when it ends, or onLoadMore fires again on every redraw of the footer. Item
 * rows go through convert, and the footer row is never bound.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbero.superpower.R;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseAdapter {
    /**
     * The footer type sits just above the item types, which run from DEFAULT_TYPE 0 to 99.
     */
    private final static int FOOTER_TYPE = 100;
    private final static int DEFAULT_TYPE = 0;
    private List<T> datas;
    private SparseIntArray layoutIds;
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    public LoadMoreAdapter(Context context, int layoutId, List<T> datas) {
        layoutIds = new SparseIntArray();
        layoutIds.put(DEFAULT_TYPE, layoutId);
        initFooter();
        this.datas = datas;
    }

    private void initFooter() {
        // Runs from the constructors, so an override of getFooterLayoutId runs before subclass
        // fields are set and should return a constant. A value of 0 or less leaves the footer out
        // of the layouts, the count and the type lookup.
        int footerLayoutResId = getFooterLayoutId();
        if (footerLayoutResId > 0) {
            layoutIds.put(FOOTER_TYPE, getFooterLayoutId());
        }
    }

    public LoadMoreAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public LoadMoreAdapter(Context context, SparseIntArray layoutIds) {
        // This constructor leaves datas null, so the count stays 0 until setDatas is called.
        this.layoutIds = layoutIds;
        initFooter();
    }

    public int getFooterLayoutId() {
        return R.layout.refresh_footer_loading;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null list gives 0 rows, footer included. Otherwise one extra row is the footer when a
        // footer layout exists; for example, 10 items give 11 rows.
        if (datas != null) {
            count += datas.size();
            if (getFooterLayoutId() > 0) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView;
        int type = getItemViewType(position);
        if (null == convertView) {
            // Only freshly inflated views reach onViewHolderCreated. Recycled convertViews skip
            // it, and getViewTypeCount ensures a reused view has the same type.
            retView = LayoutInflater.from(parent.getContext()).inflate(layoutIds.get(type), parent, false);
            ViewHolder holder = ViewHolder.getViewHolder(retView);
            onViewHolderCreated(parent, holder, position, type);
        } else {
            retView = convertView;
        }

        // The footer branch skips getItem because the footer position equals datas.size() and has
        // no item.
        if (FOOTER_TYPE == type) {
            if (!loading && loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            ViewHolder holder = ViewHolder.getViewHolder(retView);
            convert(holder, getItem(position), position);
        }

        return retView;
    }

    @Override
    public int getItemViewType(int position) {
        int footerLayoutResId = getFooterLayoutId();
        // 尾部位于所有数据之后
        if (footerLayoutResId > 0 && position == datas.size()) {
            return FOOTER_TYPE;
        } else {
            return getItemType(position);
        }
    }

    public int getItemType(int position) {
        return DEFAULT_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Item types take 0 to 99 and the footer takes 100, so values from getItemType must stay in 0 to 99.
        return FOOTER_TYPE + 1;// 所有布局数
    }

    /**
     * 新布局创建后的回调
     */
    protected void onViewHolderCreated(ViewGroup parent, ViewHolder holder, int position,
                                       int type) {

    }

    protected abstract void convert(ViewHolder holder, final T item, int position);

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.loadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
