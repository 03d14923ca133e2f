/*
 * Backs a ListView with one layout per view type, given as an array of layout resources. getView
 * looks up the row's type and inflates layoutIds at that index when there is no convertView. It
 * then passes the row's ViewHolder, item and type to the subclass's convert.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 支持多种布局的ListView适配器
 */
public abstract class MultiLayoutListAdapter<T> extends ArrayAdapter<T> {
    private List<T> datas;
    private int[] layoutIds;

    /**
     * @param layoutIds 布局ID数组
     * @param datas     数据
     */
    public MultiLayoutListAdapter(Context context, int[] layoutIds, List<T> datas) {
        // Resource 0 is passed to ArrayAdapter because getView here inflates its own layouts.
        super(context, 0, datas);
        this.datas = datas;
        this.layoutIds = layoutIds;
    }

    public MultiLayoutListAdapter(Context context, int layoutId, List<T> datas) {
        this(context, new int[]{layoutId}, datas);
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    // Rows come from datas, so a list handed to setDatas replaces the one given at construction.
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    protected abstract void convert(ViewHolder holder, T item, int position, int type);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type comes from getItemViewType, which returns 0 unless a subclass overrides it. Any
        // override must return 0 to layoutIds.length - 1, since the type indexes the array and
        // getViewTypeCount returns that length.
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutIds[type], parent, false);
        }

        ViewHolder holder = ViewHolder.getViewHolder(view);

        convert(holder, getItem(position), position, type);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }


}
