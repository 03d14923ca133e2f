/*
 * Shows catalog entries either as numbered rows or, after setSort(true), as rows with a drag
 * handle. Every getView call inflates a fresh row from the layout chosen by the sorted flag, fills
 * a new holder, then sets the title and loads the catalog image into the rounded icon. remove and
 * insert change the backing list directly and leave refreshing to the caller.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.MegCatalog;
import com.torbero.sp.views.RoundCornerImageView;
import com.torbero.superpower.R;

import java.util.List;

public class CatalogAdapter extends BaseAdapter {
    private List<MegCatalog> catalogs;
    private Context context;
    private CatalogHolder holder;
    private boolean sorted = false;
    public CatalogAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MegCatalog> list) {
        catalogs = list;
        notifyDataSetChanged();
    }

    /**
     * Changing the mode refreshes all rows, which matters because getView picks the layout from
     * this flag, not from any recycled view.
     */
    public void setSort(boolean is_sorted) {
        sorted = is_sorted;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public MegCatalog getItem(int position) {
        return catalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by equals from the shared list and does not call notifyDataSetChanged, so the caller
     * refreshes after reordering.
     */
    public void remove(MegCatalog catalog) {
        catalogs.remove(catalog);
    }

    /**
     * position must lie from 0 to the current size, as List.add requires; no refresh happens here
     * either.
     */
    public void insert(MegCatalog catalog, int position) {
        catalogs.add(position, catalog);
    }

    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Takes no position, so it reports one kind for every row: 1 in sort mode, 2 otherwise.
     */
    public int getItemViewType() {
        return sorted ? 1 : 2;
    }

    @SuppressLint("InflateParams")
    private View inflateItem() {
        return sorted ? LayoutInflater.from(context).inflate(
                R.layout.item_catalog_drag, null)
                : LayoutInflater.from(context).inflate(R.layout.item_catalog,
                null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MegCatalog catalog = catalogs.get(position);

        // The holder field is replaced on every call and convertView is ignored, so each row is
        // inflated anew.
        holder = new CatalogHolder();
        convertView = inflateItem();

        if (sorted) {
            try {
                holder.icon = (RoundCornerImageView) convertView.findViewById(R.id.cata_icon);
                holder.title = (TextView) convertView.findViewById(R.id.cata_title);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                holder.title =  (TextView) convertView.findViewById(R.id.cata_title);
                holder.num = (TextView) convertView.findViewById(R.id.cata_num);
                holder.icon = (RoundCornerImageView) convertView.findViewById(R.id.cata_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!sorted) {
            // Numbers rows from one with two digits below ten: position 0 shows "01", position 8
            // shows "09", position 9 shows "10".
            holder.num.setText(position < 9 ? "0" + (position + 1) : ""
                    + (position + 1));
        }

        holder.title.setText(catalog.getCatalog_title());
        ImageLoader2.showWithCenterCrop(context, catalog.getCatalog_image(), holder.icon);
        return convertView;
    }

    class CatalogHolder{
        private RoundCornerImageView icon;
        private TextView title;
        private TextView num;
        private ImageView dragHandle;
    }
}
