package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用来创建头部View的接口
 */
public interface StickyHeaderProvider {
    /**
     * 获取头部view的方法
     */
    View getHeader(RecyclerView parent, int position);


    /**
     * 重置缓存
     */
    void invalidate();
}
