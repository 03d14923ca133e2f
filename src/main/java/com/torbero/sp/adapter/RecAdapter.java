/*
 * Binds a list of HomeSection to rows, each showing the section name and, below it, one inflated
 * cover view per HomeSectionItem. Tapping a cover opens MagazineBrowseActivity with that item's
 * id. setData swaps in the list and asks the list view to redraw. getView rebuilds a row's covers
 * from scratch every time it binds the row.
 */
package com.torbero.sp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.HomeSection;
import com.torbero.sp.entity.HomeSectionItem;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;

import java.util.List;

import unnamed.ImageLoader2;

/**
 * The home page's recommended sections after the two header rows: each a title over a row of
 * magazine covers, as the header rows show them; a cover opens its magazine.
 */
public class RecAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Null until setData is called; getCount reports 0 for null, so the list asks for no rows.
     */
    private List<HomeSection> sections;

    public RecAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<HomeSection> sections) {
        // The list is kept by reference, so later edits to it show up on the next redraw.
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public HomeSection getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_section, parent, false);
        }
        HomeSection section = sections.get(position);
        ((TextView) convertView.findViewById(R.id.tv_section_title)).setText(section.getName());
        LinearLayout itemsLayout = (LinearLayout) convertView.findViewById(R.id.ll_section_items);
        // A recycled row still holds the covers of the section it showed before; without this
        // clear, each rebind would add to them.
        itemsLayout.removeAllViews();
        // A section with a null item list shows its title and no covers.
        if (section.getList_item() != null) {
            // The loop variable is final, so each click listener keeps its own item; a section of
            // 3 items gives 3 covers, each opening its own id.
            for (final HomeSectionItem item : section.getList_item()) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_common_round, itemsLayout, false);
                ImageView coverView = (ImageView) itemView.findViewById(R.id.item_image_round);
                ImageLoader2.showWithCenterCrop(activity, item.getItem_image(), coverView);
                ((TextView) itemView.findViewById(R.id.item_image_round_title)).setText(item.getItem_title());
                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MagazineBrowseActivity.class);
                        intent.putExtra("id", item.getItem_id());
                        activity.startActivity(intent);
                    }
                });
                itemsLayout.addView(itemView);
            }
        }
        return convertView;
    }
}
