/*
 * Shows a list of existing views as pager pages, adding each view to the container when the pager
 * builds its page and removing it when the page is destroyed.
 */
package com.torbero.sp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ready-made views (the emoticon pages under an input bar); setData replaces them all.
 */
public class MaterailPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();

    public void setData(List<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after setData; otherwise the
        // replaced views would stay on screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so destroyItem must remove it before it can be added
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
