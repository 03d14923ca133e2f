/*
 * Lets the user drag a RelativeLayout around inside its parent, keeping it on screen. Each move
 * clamps the new bounds to the screen's left, top and right edges and to the parent's height. It
 * then shows the one corner child that matches the drag direction and stores that corner's
 * position in the static anchorX and anchorY, and its index in corner, so other code can read them
 * without holding the view. Touch down also hides the soft keyboard, which requires the context to
 * be an Activity.
 */
package com.torbero.sp.views.danmu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.torbero.superpower.R;

public class PicDanmuLayout extends RelativeLayout{
    private static final String TAG = "PicDanmuLayout";

    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;

    private int lastTouchX = 0;
    private int lastTouchY = 0;

    /**
     * Static, so all instances share these values; they default to the horizontal centre and y 50
     * until a drag sets them.
     */
    public static int anchorX;
    public static int anchorY;
    /**
     * 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, matching the corner child that
     * is shown.
     */
    public static int corner = 0;
    private int screenWidth;
    private int screenHeight;

    private Context context;
    /**
     * 1 while a finger is down or moving, and 0 after up or cancel.
     */
    private int dragging;

    public PicDanmuLayout(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        getDisplayMetrics();
        dragging = 0;
    }

    /**
     * Resets the static anchor each time an instance is built; screenHeight is not read in this
     * class, because the bottom clamp uses the parent's height.
     */
    private void getDisplayMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - 50;


        anchorX = screenWidth / 2;
        anchorY = 50;
    }

    public PicDanmuLayout(Context context, AttributeSet attrs) {
        // The three-argument constructor already does this same work, so getDisplayMetrics runs
        // twice.
        this(context, attrs, 0);

        this.context = context;
        getDisplayMetrics();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so child views get touches first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int iAction = event.getAction();

        int iCurrentx = (int) event.getX();
        int iCurrenty = (int) event.getY();


        switch (iAction) {
            case MotionEvent.ACTION_DOWN: //手指按下

                dragging = 1;
                lastTouchX = iCurrentx;
                lastTouchY = iCurrenty;


                // Casts the context to Activity, which throws if the view was inflated with any
                // other context.
                hideSoftInput((Activity) context, this);

                break;
            case MotionEvent.ACTION_MOVE: //手指滑动
                dragging = 1;



                // Change from the last recorded touch, in coordinates local to this view.
                int iDeltx = iCurrentx - lastTouchX;
                int iDelty = iCurrenty - lastTouchY;

                int iLeft = getLeft() + iDeltx;
                int iTop = getTop() + iDelty;
                int iBottom = iTop + getHeight();
                int iRight = iLeft + getWidth();
                //限定拉动范围

                if (iLeft < 0) {
                    // Clamps in the order left, top, right, bottom; if the view is wider than the
                    // screen, the right clamp pushes left negative again.
                    iLeft = 0;
                    iRight = iLeft + getWidth();
                }
                if (iTop < 0) {
                    iTop = 0;
                    iBottom = iTop + getHeight();
                }
                if (iRight> screenWidth){
                    iRight = screenWidth;
                    iLeft = iRight-getWidth();
                }

                View parent = (View)getParent();
                if (iBottom> parent.getHeight()){
                    iBottom = parent.getHeight();
                    iTop = iBottom -getHeight();
                }

                // The drag direction picks the trailing corner; for example, moving right and down
                // shows top_left and anchors there. A move along only one axis matches no branch
                // and leaves the anchor unchanged.
                if (iDeltx > 0 && iDelty > 0) {
                    findViewById(R.id.top_left).setVisibility(VISIBLE);
                    findViewById(R.id.top_right).setVisibility(INVISIBLE);
                    findViewById(R.id.bottom_left).setVisibility(INVISIBLE);
                    findViewById(R.id.bottom_right).setVisibility(INVISIBLE);
                    anchorX = iLeft;
                    anchorY = iTop;
                    corner = 0;
                } else if (iDeltx > 0 && iDelty < 0) {
                    findViewById(R.id.top_left).setVisibility(INVISIBLE);
                    findViewById(R.id.top_right).setVisibility(INVISIBLE);
                    findViewById(R.id.bottom_left).setVisibility(VISIBLE);
                    findViewById(R.id.bottom_right).setVisibility(INVISIBLE);
                    anchorX = iLeft;
                    anchorY = iBottom;
                    corner = 2;
                } else if (iDeltx < 0 && iDelty > 0) {
                    findViewById(R.id.top_left).setVisibility(INVISIBLE);
                    findViewById(R.id.top_right).setVisibility(VISIBLE);
                    findViewById(R.id.bottom_left).setVisibility(INVISIBLE);
                    findViewById(R.id.bottom_right).setVisibility(INVISIBLE);
                    anchorX = iRight;
                    anchorY = iTop;
                    corner = 1;
                } else if (iDeltx < 0 && iDelty < 0) {
                    findViewById(R.id.top_left).setVisibility(INVISIBLE);
                    findViewById(R.id.top_right).setVisibility(INVISIBLE);
                    findViewById(R.id.bottom_left).setVisibility(INVISIBLE);
                    findViewById(R.id.bottom_right).setVisibility(VISIBLE);
                    anchorX = iRight;
                    anchorY = iBottom;
                    corner = 3;
                }


                if (iDeltx != 0 || iDelty != 0) {
                    // Lays out again only when something moved.
                    layout(iLeft, iTop, iRight, iBottom);
                }

                // Leaves lastTouch unchanged: getX is relative to this view, which has just moved
                // by the same delta, so the next event is measured from the same grab point.
                lastTouchX = iCurrentx - iDeltx;
                lastTouchY = iCurrenty - iDelty;
                break;

            case MotionEvent.ACTION_UP://手指放开


                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                dragging = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                break;
            default:
                break;

        }
        // Consumes every event, so this view keeps receiving the move and up events of the
        // gesture.
        return true;
    }
    public static void hideSoftInput(Activity mContext, View view){
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports itself active.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public int getViewHeight() {
        return getHeight();
    }

    public int getViewWidth() {
        return getWidth();
    }
}
