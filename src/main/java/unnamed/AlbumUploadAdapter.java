/*
 * Shows a grid of square picture thumbnails from a list of image URL strings. The tile side is
 * computed once in the constructor from the screen width and reused for every cell. setData swaps
 * the list and refreshes, and getView inflates a cell only when no recycled one is offered,
 * keeping its ImageView in a holder tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbero.superpower.R;

import java.util.List;

public class AlbumUploadAdapter extends BaseAdapter{
    private List<String> items;
    private Context context;
    private LayoutInflater inflater;
    private int itemSize;

    public AlbumUploadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Screen width less ScreenUtils.dip2px(context, 30), shared by four columns with integer
        // division; a 1080-pixel screen with dip2px returning 90 gives (1080 - 90) / 4 = 247.
        itemSize = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 30)) / 4;
    }

    public void setData(List<String> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String img_url = items.get(position);

        AlbumHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itme_album_upload,null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize,itemSize);
            convertView.setLayoutParams(layoutParams);
            holder = new AlbumHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);

            android.view.ViewGroup.LayoutParams cimg_pams = holder.image.getLayoutParams();
            // The picture is made dip2px(context, 2) smaller than its tile on each side; the
            // params object from getLayoutParams is changed in place, so no setLayoutParams call
            // follows.
            cimg_pams.width = itemSize - ScreenUtils.dip2px(context, 2);
            cimg_pams.height = itemSize - ScreenUtils.dip2px(context, 2);

            convertView.setTag(holder);
        }else{
            holder = (AlbumHolder) convertView.getTag();
        }
        // Runs for fresh and recycled cells alike, so a reused cell gets the picture for its new
        // position.
        ImageLoader2.showWithCenterCrop(context, img_url, holder.image);
        return convertView;
    }
    final static class AlbumHolder{
        private ImageView image;
    }
}
