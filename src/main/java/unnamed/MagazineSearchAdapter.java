/*
 * Binds MagazineCover search results to list rows that show a cover image, title and intro. Each
 * newly inflated row gets a MagazineViewHolder stored as its tag; the holder finds the three views
 * once and fixes the cover size. Recycled rows get the holder back from the tag. setData keeps the
 * caller's list by reference, and clear empties that list in place.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.MagazineCover;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 搜索结果中杂志的ListView的Adapter
 */
public class MagazineSearchAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<MagazineCover> magazines;

    public MagazineSearchAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return magazines == null ? 0 : magazines.size();
    }

    @Override
    public MagazineCover getItem(int position) {
        return magazines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MagazineViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_magazine_list, null);
            // The holder is created only together with a new row, so view lookups and cover sizing
            // run once per row.
            holder = new MagazineViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MagazineViewHolder) convertView.getTag();
        }
        MagazineCover magazineCover = magazines.get(position);
        ImageLoader2.showWithGifAsBitmap(context, magazineCover.getCover(), holder.iconView);
        holder.titleView.setText(magazineCover.getTitle());
        holder.introView.setText(magazineCover.getIntro());
        return convertView;
    }

    public void setData(List<MagazineCover> magazineCovers) {
        magazines = magazineCovers;
        notifyDataSetChanged();
    }

    public void clear() {
        // A null list is left alone; otherwise the caller's own list is emptied, because setData
        // kept its reference.
        if (magazines != null) {
            magazines.clear();
            notifyDataSetChanged();
        }
    }

    static class MagazineViewHolder {
        int iconWidth;
        int iconHeight;
        ImageView iconView;
        TextView titleView;
        TextView introView;

        public MagazineViewHolder(View parent) {
            // The cover is one fifth of the screen height, with a 2:3 width-to-height ratio. For
            // example, a 1920 px tall screen gives 384 high and 384 * 2 / 3 = 256 wide.
            iconHeight = ScreenUtils.getScreenHeight(parent.getContext()) / 5;
            iconWidth = iconHeight * 2 / 3;
            iconView = (ImageView) parent.findViewById(R.id.rciv_magazine_icon);
            ViewGroup.LayoutParams magazineIconLp = iconView.getLayoutParams();
            magazineIconLp.width = iconWidth;
            magazineIconLp.height = iconHeight;
            iconView.setLayoutParams(magazineIconLp);
            titleView = (TextView) parent.findViewById(R.id.tv_magazine_name);
            introView = (TextView) parent.findViewById(R.id.tv_magazine_desc);
        }
    }
}
