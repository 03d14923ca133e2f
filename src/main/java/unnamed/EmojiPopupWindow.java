/*
 * Shows a focusable, wrap-sized popup with five like buttons, all reporting to one click listener
 * supplied by the caller. It records a statistics event through StatService each time the popup is
 * dismissed.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.torbero.superpower.R;

public class EmojiPopupWindow extends PopupWindow {
    public EmojiPopupWindow(final Activity context, View.OnClickListener listener) {
        View view1 = View.inflate(context, R.layout.view_emoji_lay, null);
        // 设置弹出窗体的View
        setContentView(view1);
        // The layout is inflated a second time. This copy gets the listeners, and the next
        // setContentView makes it the content view in place of the first.
        View mMenuView = View.inflate(context, R.layout.view_emoji_lay, null);
        // 设置按钮监听
        mMenuView.findViewById(R.id.like1).setOnClickListener(listener);
        mMenuView.findViewById(R.id.like2).setOnClickListener(listener);
        mMenuView.findViewById(R.id.like3).setOnClickListener(listener);
        mMenuView.findViewById(R.id.like4).setOnClickListener(listener);
        mMenuView.findViewById(R.id.like5).setOnClickListener(listener);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Outside taps dismiss the popup, and each dismissal runs the dismiss listener below, so
        // they are counted too.
        this.setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                StatService.onEvent(context, "count_of_show_emoji","显示点赞表情",1);
            }
        });

    }

}
