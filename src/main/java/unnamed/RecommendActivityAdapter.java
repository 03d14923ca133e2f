/*
 * Shows recommended activities as cover tiles in two columns, each with a state label. The
 * constructor computes one fixed tile size shared by all rows. getView reuses rows through
 * ViewHolder and sets a click that opens the item's URL. Magazine URLs open MagazineBrowseActivity
 * by number, and other URLs open one of two web page screens depending on the URL text.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbero.sp.entity.Item;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.util.List;

public class RecommendActivityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Item> items;
    /**
     * Shared by every row. The width is half of the screen minus 20dp, and the height keeps a
     * 330:221 width-to-height ratio.
     */
    private final AbsListView.LayoutParams itemLayoutParams;

    public RecommendActivityAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int itemW = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 20)) / 2;
        // For example, a 1080px screen with 20dp = 60px gives a width of (1080 - 60) / 2 = 510 and
        // a height of 510 * 221 / 330 = 341 after integer division.
        itemLayoutParams = new AbsListView.LayoutParams(itemW, itemW * 221 / 330);
    }

    public void setData(List<Item> data) {
        this.items = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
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
        getItemViewType(position);
        if (convertView == null) {
            // The row is inflated against the parent without being attached, then its params are
            // replaced, so every tile gets the same fixed size.
            convertView = inflater.inflate(R.layout.item_home_recommend_activities, parent, false);
            convertView.setLayoutParams(itemLayoutParams);
        }
        final Item item = items.get(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        ImageView iv_cover = holder.getImageView(R.id.iv_cover);
        ImageLoader2.showWithCenterCrop(parent.getContext(), item.getPic(), iv_cover);
        holder.getTextView(R.id.tv_state).setText(item.getActivity_state());
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Magazine links pass only the number taken from the URL, as "id"; no url or title
                // is sent.
                if(UrlUtils.ifGotoMagzine(item.getUrl())){
                    intent.setClass(context, MagazineBrowseActivity.class);
                    intent.putExtra("id",UrlUtils.getNumFromUrl(item.getUrl()));
                }else{
                    // URLs containing "powerclub" or "appmaker" go to WebPageActivity and any
                    // other URL to WebPageNoneJsActivity. Both screens get the url, and the item
                    // name as the title.
                    if(item.getUrl().contains("powerclub")||item.getUrl().contains("appmaker")){
                        // A new Intent that carries the target class replaces the empty one made
                        // above.
                        intent = new Intent(context, WebPageActivity.class);
                    }else{
                        intent = new Intent(context, WebPageNoneJsActivity.class);
                    }
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", item.getName());
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
