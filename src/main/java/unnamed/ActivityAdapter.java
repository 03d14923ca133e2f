/*
 * Feeds a list view with activity banners built from Item data, optionally followed by one loading
 * footer row. setData swaps in the list and the haveNext flag, getCount adds one slot for the
 * footer, and getItemViewType marks that last slot as the footer. Each time the footer is bound,
 * the registered FooterVisibleListener is called, so the owner can load the next page. Binding a
 * banner loads its picture and state text and sets a click that opens the banner's URL in one of
 * three activities.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.torbero.sp.entity.Item;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.util.List;

/**
 * 类描述:活动适配器
 */
public class ActivityAdapter extends BaseAdapter {

    /**
     * 列表项
     */
    private static final int TYPE_ITEM = 2;
    /**
     * 尾部条目
     */
    private static final int TYPE_FOOTER = 1;
    /**
     * Null until setData is called; getCount then reports zero rows.
     */
    private List<Item> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, one footer row follows the last item.
     */
    private boolean haveNext;

    private final AbsListView.LayoutParams itemLayoutParams;

    public ActivityAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int itemW = ScreenUtils.getScreenWidth(context);
        // Full screen width, with a height of 3/7 of it in integer math; a 1080 px screen gives
        // 1080 x 462.
        itemLayoutParams = new AbsListView.LayoutParams(itemW, itemW * 3/7);
    }

    /**
     * Leaves haveNext as it was, so an earlier footer setting is kept.
     */
    public void setData(List<Item> data){
        this.items = data;
        notifyDataSetChanged();
    }

    public void setData(List<Item> data, boolean haveNext){
        this.items = data;
        this.haveNext = haveNext;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(items != null) {
            count = items.size();
            // The extra slot is the footer: 5 items with haveNext give 6 rows, with the footer at
            // position 5.
            if (haveNext) ++count;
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
        int type = getItemViewType(position);
        if(convertView == null){
            if(type == TYPE_FOOTER){
                // The list view recycles views per type, so a convertView that reaches here always
                // came from a row of the same type.
                convertView = inflater.inflate(R.layout.refresh_footer_loading, null);
            }else {
                convertView = inflater.inflate(R.layout.item_recommend_activities,parent,false);
                // Replaces the inflated parameters with the shared full-width, 3/7-height size.
                convertView.setLayoutParams(itemLayoutParams);
            }
        }
        if (type == TYPE_FOOTER) {
            if (footerListener != null) {
                // Fires on every bind of the footer, including rebinds, so the listener may be
                // called more than once per page.
                footerListener.onFooterVisible();
            }
        }else{

            final Item item = items.get(position);

            ViewHolder holder = ViewHolder.getViewHolder(convertView);

            ImageLoader2.showWithGifAsBitmap(context, item.getPic(), holder.getImageView(R.id.iv_cover));
            holder.getTextView(R.id.tv_state).setText(item.getActivity_state());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Magazine links open the magazine browser with the number taken from the URL
                    // as "id"; other links go to a web page activity with the URL and name.
                    if(UrlUtils.ifGotoMagzine(item.getUrl())){
                        intent.setClass(context, MagazineBrowseActivity.class);
                        intent.putExtra("id", UrlUtils.getNumFromUrl(item.getUrl()));
                    }else {
                        // URLs containing either host substring open WebPageActivity; all others
                        // open WebPageNoneJsActivity.
                        if (item.getUrl().contains("exampleapp") || item.getUrl().contains("examplecorp")) {
                            intent = new Intent(context, WebPageActivity.class);
                        } else {
                            intent = new Intent(context, WebPageNoneJsActivity.class);
                        }
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("title", item.getName());
                    }
                    context.startActivity(intent);
                }
            });

        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final slot is a footer, and only while haveNext is set.
        if(haveNext && position == getCount() - 1){
            return TYPE_FOOTER;
        }else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    private FooterVisibleListener footerListener;

    public void setFooterVisibleListener(FooterVisibleListener mFooterVisibleListener){
        this.footerListener = mFooterVisibleListener;
    }

    /**
     * 底部尾巴可见状态变更监听器
     */
    public interface FooterVisibleListener {
        void onFooterVisible();
    }

}
