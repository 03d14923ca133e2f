/*
 * Shows magazine covers in a three-column grid, sizing each cover from the screen width, and asks
 * for more data when the last cell is bound. setData replaces the items and records whether more
 * pages exist. getView binds the cover and title, and when hasNext is true and the last position
 * is being bound, it calls the footer listener so the owner can fetch more and call setData again.
 * Tapping a cell opens MagazineBrowseActivity with the item's id, after a data-connection check.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbero.sp.entity.Item;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;

import java.util.List;

public class MagazineGridAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Item> items;

    /**
     * Package-visible and reassigned on every getView call, so it only ever holds the holder of
     * the cell bound last.
     */
    ViewHolder holder = null;

    private boolean hasNext;

    private OnFooterVisibleListener footerListener;

    private final int itemWidth;

    private final int itemHeight;

    public interface OnFooterVisibleListener {
        void onFooterVisible();
    }

    public void setFooterVisibleListener(OnFooterVisibleListener mFooterVisibleListener) {
        this.footerListener = mFooterVisibleListener;
    }

    public MagazineGridAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // This spacing is taken off the screen width before dividing by three, and itemHeight
        // keeps an 11:16 width-to-height ratio. Example: a 1080 px screen where 22 dp comes to 66
        // px gives (1080 - 66) / 3 = 338 wide and 338 * 16 / 11 = 491 high, with integer division
        // truncating.
        int spaceAll = ScreenUtils.dip2px(context, 22.0F);
        itemWidth = (screenWidth - spaceAll) / 3;
        itemHeight = itemWidth * 16 / 11;

    }

    public void setData(List<Item> data, boolean haveNext) {
        this.items = data;
        this.hasNext = haveNext;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView iv_magazine_cover;
        if (convertView == null) {
            // The cover size is set only when a cell is inflated; recycled cells already carry it.
            convertView = inflater.inflate(R.layout.item_recommend_magezines, parent, false);
            holder = ViewHolder.getViewHolder(convertView);
            iv_magazine_cover = holder.getImageView(R.id.iv_magazine_cover);
            ViewGroup.LayoutParams lp = iv_magazine_cover.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            iv_magazine_cover.setLayoutParams(lp);
        }
        holder = ViewHolder.getViewHolder(convertView);
        final Item item = getItem(position);
        iv_magazine_cover = holder.getImageView(R.id.iv_magazine_cover);
        // Clears a recycled cell's previous cover so it is not shown while the new image loads.
        iv_magazine_cover.setImageDrawable(null);
        ImageLoader2.showWithGifAsBitmap(context, item.getCover(), iv_magazine_cover);
        holder.getTextView(R.id.tv_magazine_name).setText(item.getTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMagazine(item);
            }
        });
        // The listener can fire again each time the last cell is rebound while hasNext stays true.
        if (hasNext && position == getCount() - 1) {
            if (footerListener != null) {
                footerListener.onFooterVisible();
            }
        }
        return convertView;
    }

    /**
     * 打开杂志
     */
    private void openMagazine(Item item_local_online) {
        // Without a data connection only a toast is shown and nothing is launched.
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return;
        }
        Intent intent = new Intent(context, MagazineBrowseActivity.class);
        intent.putExtra("id", item_local_online.getId());
        context.startActivity(intent);
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

}
