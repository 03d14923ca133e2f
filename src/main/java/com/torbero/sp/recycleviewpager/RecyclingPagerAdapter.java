package com.torbero.sp.recycleviewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A PagerAdapter that builds its pages like a list adapter: a page taken off the pager is
 * kept by its view type and handed to getView again as convertView for a page of that type.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final SparseArray<List<View>> recycled = new SparseArray<>();
    private final Map<View, Integer> types = new IdentityHashMap<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        List<View> views = recycled.get(type);
        View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
        View view = getView(position, convertView, container);
        // A page's id is its position, so callers find the current page with
        // findViewById(getCurrentItem()).
        view.setId(position);
        types.put(view, type);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer type = types.remove(view);
        if (type != null) {
            List<View> views = recycled.get(type);
            if (views == null) {
                views = new ArrayList<>();
                recycled.put(type, views);
            }
            views.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
