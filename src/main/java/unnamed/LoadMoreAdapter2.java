/*
 * A header/footer RecyclerView adapter that adds a loading footer with a rotating icon and uses
 * the footer's binding as the trigger for paging. When the footer is bound while more data exists
 * and no load is running, it marks itself loading and calls the LoadMoreListener. Callers pass
 * each page through setDatas together with a has-more flag, which shows or hides the footer.
 * Callers must call setLoading(false) after a load finishes.
 */
package unnamed;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torbero.superpower.R;

import java.util.List;

public abstract class LoadMoreAdapter2<T> extends HeaderFooterRecyclerAdapter<T> {
    private boolean hasMore;
    private View footerView;
    private ImageView footerIcon;
    private Animation loadAnimation;
    private boolean loading;
    private String staticType;
    private boolean skipNextLoadMore;

    public LoadMoreAdapter2(Activity context, SparseIntArray viewTypeToLayoutIds, List<T> datas) {
        super(context, viewTypeToLayoutIds, datas);
        ensureLayoutParams();
    }

    public LoadMoreAdapter2(Activity context, SparseIntArray viewTypeToLayoutIds) {
        super(context, viewTypeToLayoutIds);
        ensureLayoutParams();
    }

    public LoadMoreAdapter2(Activity context, int layoutId, List<T> mData) {
        super(context, layoutId, mData);
        ensureLayoutParams();
    }

    public LoadMoreAdapter2(Activity context, int layoutId) {
        super(context, layoutId);
        ensureLayoutParams();
    }

    private void ensureLayoutParams() {
        // Every constructor calls this, so each instance gets exactly one footer, added before any
        // data is bound.
        footerView = inflater.inflate(R.layout.refresh_footer_loading, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerIcon = (ImageView) footerView.findViewById(R.id.iv_load_icon);
        loadAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_loading);
        footerIcon.setAnimation(loadAnimation);
        loadAnimation.start();
        addFooterView(footerView);
    }

    @Override
    protected void onBindFooter(View view, int footerPosition) {
        //skipNextLoadMore为true时跳过这一次的加载更多；
        //否则触发加载更多，load_icon又动起来了
        if (skipNextLoadMore) {
            skipNextLoadMore = false;
        } else if (hasMore && !loading && loadMoreListener != null) {
            footerIcon.setAnimation(loadAnimation);
            loadAnimation.start();
            // The flag is set before the callback, so rebinding the footer during a load does not
            // fire it twice; within this class only setLoading clears it.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    public String getStaticType() {
        return staticType;
    }

    public void setDatas(List<T> datas, boolean has_more) {
        hasMore = has_more;
        //有更多数据时显示footer，否则隐藏并停止动画
        if (hasMore) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            footerIcon.clearAnimation();
        }
        //数据为空但还有更多时，跳过下一次加载更多
        if (datas != null && datas.isEmpty() && has_more) {
            // With an empty list the footer sits at the top and would be bound at once; the flag
            // lets that one bind pass without a load.
            skipNextLoadMore = true;
        }
        // The footer state is set before the parent receives the list, so binds caused by the new
        // data see the current hasMore.
        super.setDatas(datas);
    }

    public void setDatas(List<T> datas, boolean has_more, String type) {
        hasMore = has_more;
        staticType = type;
        if (hasMore) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            footerIcon.clearAnimation();
        }
        //数据为空但还有更多时，跳过下一次加载更多
        if (datas != null && datas.isEmpty() && has_more) {
            skipNextLoadMore = true;
        }
        super.setDatas(datas);
    }

    @Override
    public void setDatas(List<T> datas) {
        // A plain list is treated as the last page: the footer is hidden and paging stops.
        setDatas(datas, false);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private LoadMoreListener loadMoreListener;

    public void setOnLoadMoreListener(LoadMoreListener mOnLoadMoreListener) {
        this.loadMoreListener = mOnLoadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
