/*
 * Binds Content search results to list rows with a square cover, a title, a content line and a
 * type icon chosen from the item's Android type. New rows get a ContentViewHolder kept as the view
 * tag; it looks up the views once and sizes the cover and its container. Recycled rows take the
 * holder back from the tag. setData keeps the caller's list by reference, and clear empties that
 * list in place before refreshing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.Content;
import com.torbero.superpower.R;

import java.util.List;

public class SearchContentAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Content> items;

    public SearchContentAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Content getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_content_list, null);
            // Created only for a freshly inflated row, so the lookups and sizing in the holder run
            // once per row.
            holder = new ContentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }
        Content magazineCover = items.get(position);
        ImageLoader2.showWithGifAsBitmap(context, magazineCover.getCover(), holder.coverView);
        holder.titleView.setText(magazineCover.getTitle());
        holder.groupView.setText(magazineCover.getContent());
        // 11: video, 12: audio, 13: picture
        switch (magazineCover.getAndroid_type()) {
            case 11:
                holder.typeIcon.setImageResource(R.drawable.search_icon_video);
                break;
            case 12:
                holder.typeIcon.setImageResource(R.drawable.search_icon_audio);
                break;
            case 13:
                holder.typeIcon.setImageResource(R.drawable.search_icon_picture);
                break;
            // Any other type clears the icon, so a recycled row does not keep the previous item's
            // type icon.
            default:
                holder.typeIcon.setImageDrawable(null);
                break;
        }
        return convertView;
    }

    public void setData(List<Content> magazineCovers) {
        this.items = magazineCovers;
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    static class ContentViewHolder {
        ImageView coverView;
        View coverContainer;
        FrameLayout imageLayout;
        TextView titleView;
        TextView groupView;
        ImageView typeIcon;
        int imageSize;

        public ContentViewHolder(View parent) {
            // The side of the square cover is two elevenths of the screen width. A 1080 px wide
            // screen gives 1080 * 2 / 11 = 196 px after integer division.
            imageSize = ScreenUtils.getScreenWidth(parent.getContext()) * 2 / 11;
            coverView = (ImageView) parent.findViewById(R.id.item_image);
            coverContainer = parent.findViewById(R.id.item_cover);
            imageLayout = (FrameLayout) parent.findViewById(R.id.layout_image);
            typeIcon = (ImageView) parent.findViewById(R.id.item_type);
            titleView = (TextView) parent.findViewById(R.id.item_title);
            groupView = (TextView) parent.findViewById(R.id.item_group);
            // The image and its container are both set to the same square size.
            ViewGroup.LayoutParams coverLp = coverView.getLayoutParams();
            coverLp.width = imageSize;
            coverLp.height = imageSize;
            ViewGroup.LayoutParams contentLp = coverContainer.getLayoutParams();
            contentLp.width = imageSize;
            contentLp.height = imageSize;
            coverView.setLayoutParams(coverLp);
            coverContainer.setLayoutParams(contentLp);
        }

    }

}
