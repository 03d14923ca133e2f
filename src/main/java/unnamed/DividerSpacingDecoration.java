/*
 * Adds a fixed gap after every RecyclerView item: below it in a vertical list, to its right
 * otherwise. The dp amount, 10 by default, is converted to pixels once at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class DividerSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private int orientation;

    public DividerSpacingDecoration(Context context, int orientation) {
        spacing = ScreenUtils.dip2px(context, 10);
        this.orientation = orientation;
    }

    public DividerSpacingDecoration(Context context, int orientation, int dp) {
        spacing = ScreenUtils.dip2px(context, dp);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Any orientation other than VERTICAL is treated as horizontal, and no item is exempt, so
        // the last item also gets the gap.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, spacing);//bottom
        else
            outRect.set(0, 0, spacing, 0);//right
    }
}
