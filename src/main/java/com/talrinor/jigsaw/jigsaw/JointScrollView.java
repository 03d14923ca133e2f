/*
 * ScrollView whose interception of touch gestures can be switched off, so that while disabled the
 * gestures reach child views unclaimed. stopScroll and startScroll toggle a flag that is read on
 * every intercept check.
 */
package com.talrinor.jigsaw.jigsaw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class JointScrollView extends ScrollView {

    private boolean scrollEnabled = true;

    public JointScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JointScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JointScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean arrowScroll(int direction) {
        return super.arrowScroll(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false never claims the gesture, so child views keep receiving its events.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * 禁用Scrollview的滚动
     */
    public void stopScroll() {
        scrollEnabled = false;
    }

    /**
     * 开启Scrollview的滚动
     */
    public void startScroll() {
        scrollEnabled = true;
    }

}
