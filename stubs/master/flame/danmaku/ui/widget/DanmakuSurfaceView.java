package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuSurfaceView: here the same working view as DanmakuView (no
 * caller needs a surface).
 */
public class DanmakuSurfaceView extends DanmakuView {
    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
