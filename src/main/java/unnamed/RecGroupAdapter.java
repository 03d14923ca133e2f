/*
 * Binds Item records to rows that show logo, name, member count and an optional short intro, and
 * opens NewGroupPageActivity with a GroupInfo2 built from the item when a row is tapped. setData
 * replaces the list and the hasNext flag together and then refreshes the view; until it is called,
 * the adapter reports zero rows. Binding the last row while hasNext is true calls the registered
 * footer listener, so the owning screen can load the next page.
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

import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Item;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

import java.util.List;

/**
 * Recommended groups: logo, name, members and intro; a tap opens the group's page. Binding the
 * last row while more pages exist asks the screen for the next one.
 */
public class RecGroupAdapter extends BaseAdapter {
    private final Activity activity;
    private final boolean showIntro;
    /**
     * Held as given and not copied; getItem and getView index it directly.
     */
    private List<Item> items;
    private boolean hasNext;
    private OnFooterVisibleListener footerListener;

    public RecGroupAdapter(Activity activity, boolean showIntro) {
        this.activity = activity;
        this.showIntro = showIntro;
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
        // A null list gives zero rows, so no row is bound before setData.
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
        // The recycled row is reused when one is given, so every field below is set on each bind
        // to overwrite the previous item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_more_rec_group, parent, false);
        }
        final Item item = items.get(position);
        ImageLoader2.showWithCenterCrop(activity, item.getLogo(), (ImageView) convertView.findViewById(R.id.iv_group_logo));
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_group_members)).setText(item.getMember_num());
        TextView introView = (TextView) convertView.findViewById(R.id.tv_group_intro);
        // showIntro is fixed at construction; GONE removes the intro from the layout of every row.
        introView.setVisibility(showIntro ? View.VISIBLE : View.GONE);
        introView.setText(item.getShort_intro());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id, name and logo are copied into the GroupInfo2 passed as the
                // group_info extra.
                GroupInfo2 group = new GroupInfo2();
                group.setId(item.getId());
                group.setName(item.getName());
                group.setLogo(item.getLogo());
                Intent intent = new Intent(activity, NewGroupPageActivity.class);
                intent.putExtra("group_info", group);
                activity.startActivity(intent);
            }
        });
        // Fires on every bind of the last row, so scrolling that row in and out can call the
        // listener more than once, and the listener must tolerate repeats. Example: with 20 items
        // and hasNext true, binding position 19 triggers it.
        if (hasNext && position == getCount() - 1 && footerListener != null) {
            footerListener.onFooterVisible();
        }
        return convertView;
    }

    /**
     * setFooterVisibleListener accepts only this subtype of
     * FooterCallbacks.OnFooterVisibleListener.
     */
    public interface OnFooterVisibleListener extends FooterCallbacks.OnFooterVisibleListener {
    }
}
