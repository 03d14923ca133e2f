package com.torbero.sp.wrapViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the comment and relation lists.
 */
public class WrapRecyclerView extends RecyclerView {

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
