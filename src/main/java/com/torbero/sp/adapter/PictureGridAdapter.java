/*
 * Feeds a GridView with square ImageViews for one journal's picture URLs, taken once at
 * construction from the small or the full list. Cell height comes from the grid's width and column
 * count at bind time. A tap passes all of the journal's originals and the tapped index to
 * ContentDetailPic2.
 */
package com.torbero.sp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.Original;
import com.torbero.superpower.ContentDetailPic2;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader2;

/**
 * A journal's pictures as a grid of square cells (its small pictures when small is set); a tap
 * opens the originals at that picture.
 */
public class PictureGridAdapter extends BaseAdapter {
    private final Activity activity;
    private final Journal journal;
    private final List<String> pics;

    public PictureGridAdapter(Activity activity, Journal journal, boolean small) {
        this.activity = activity;
        this.journal = journal;
        // Held by reference; a null list means no cells.
        this.pics = small ? journal.getSmall_pics() : journal.getPics();
    }

    @Override
    public int getCount() {
        return pics == null ? 0 : pics.size();
    }

    @Override
    public String getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // parent must be a GridView. A width of 900 with 3 columns gives 300 px cells, and
        // Math.max reads a zero or negative column count as one.
        int side = parent.getWidth() / Math.max(1, ((GridView) parent).getNumColumns());
        // Before the grid is laid out its width is 0, so side is 0 and the cell falls back to
        // WRAP_CONTENT.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side > 0 ? side : AbsListView.LayoutParams.WRAP_CONTENT));
        ImageLoader2.showWithCenterCrop(activity, pics.get(position), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Original> originals = journal.getOriginal();
                Intent intent = new Intent(activity, ContentDetailPic2.class);
                intent.putParcelableArrayListExtra(ContentDetailPic2.ORIGINALS_KEY,
                        originals == null ? new ArrayList<Original>() : new ArrayList<Original>(originals));
                // position is the index into pics and is sent along with the originals list.
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });
        return imageView;
    }
}
