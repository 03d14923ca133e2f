/*
 * Lists Item objects with their cover and title, and a tap opens the magazine browse screen with
 * the item id. There is no footer row: the last real row acts as the trigger, so binding it while
 * hasNext is true tells the listener to load the next page. setData replaces the list and redraws.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.Item;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;

import java.util.List;

/**
 * A group's magazines: cover and title; a tap opens the magazine. Binding the last row while
 * more pages exist asks the screen for the next one.
 */
public class MagazineAdapter extends BaseAdapter {
    private final Activity activity;
    private List<Item> items;
    private boolean hasNext;
    private OnFooterVisibleListener footerListener;

    public MagazineAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<Item> items, boolean hasNext) {
        this.items = items;
        this.hasNext = hasNext;
        notifyDataSetChanged();
    }

    public void setFooterVisibleListener(OnFooterVisibleListener listener) {
        this.footerListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty until the first setData.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_more_magezine_list, parent, false);
        }
        final Item item = items.get(position);
        ImageLoader2.showWithCenterCrop(activity, item.getCover(), (ImageView) convertView.findViewById(R.id.iv_magazine_cover));
        ((TextView) convertView.findViewById(R.id.tv_magazine_name)).setText(item.getTitle());
        // Each bind installs a listener holding this row's item, so a recycled view opens the
        // right magazine.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MagazineBrowseActivity.class);
                intent.putExtra("id", item.getId());
                activity.startActivity(intent);
            }
        });
        // Fires on every bind of the last row, so scrolling it back into view can call the
        // listener again for the same page.
        if (hasNext && position == getCount() - 1 && footerListener != null) {
            footerListener.onFooterVisible();
        }
        return convertView;
    }

    /**
     * A listener of this type is also a FooterCallbacks listener, so it can be passed wherever
     * that one is expected.
     */
    public interface OnFooterVisibleListener extends FooterCallbacks.OnFooterVisibleListener {
    }
}
