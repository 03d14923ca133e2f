/*
 * Builds a small animated menu with a pin/unpin item and a delete item. It is sized to its
 * content, has a transparent background and closes when the user touches outside it. The popup
 * handles its own clicks: a tap on either item calls the matching method on the registered
 * listener and then dismisses. Callers set it up through setIsTop, setCanTop and setCanDel before
 * showing it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbero.superpower.R;

public class MoreOptionsPopup extends PopupWindow implements View.OnClickListener {

    /**
     * This listener is optional. While it is null, taps on both items are ignored and the popup
     * stays open.
     */
    private OnSelectOperationListener listener;
    private TextView topView;
    private View deleteView;


    public MoreOptionsPopup(Context context) {
        super(context);
        View menuView = View.inflate(context, R.layout.view_pop_more_options, null);
        setContentView(menuView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.more_options_pop_anim);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        // Together with focus and the non-null background, this lets a touch outside the window
        // close it.
        setOutsideTouchable(true);

        topView = (TextView) menuView.findViewById(R.id.tv_top);
        deleteView = menuView.findViewById(R.id.tv_del);

        topView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public void setIsTop(boolean isTop) {
        // The label names the action a tap will perform. A pinned item (isTop true) shows "取消置顶"
        // to unpin; otherwise the label is "置顶".
        String top = "置顶";
        if (isTop) {
            top = "取消置顶";
        }
        topView.setText(top);
    }

    /**
     * GONE removes the row from the layout, so the wrap-content popup shrinks.
     */
    public void setCanDel(boolean canDel) {
        deleteView.setVisibility(canDel ? View.VISIBLE : View.GONE);
    }

    public void setCanTop(boolean canTop) {
        topView.setVisibility(canTop ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.tv_top:
                    listener.onTop();
                    break;
                case R.id.tv_del:
                    listener.onDelete();
                    break;
                default:
                    break;
            }
            // Dismissal happens after the callback, even for an unknown view id, but only when a
            // listener exists.
            dismiss();
        }
    }

    public void setOnSelectOperationListener(OnSelectOperationListener mOnSelectOperationListener) {
        this.listener = mOnSelectOperationListener;
    }

    public interface OnSelectOperationListener {
        public void onTop();

        public void onDelete();
    }
}
