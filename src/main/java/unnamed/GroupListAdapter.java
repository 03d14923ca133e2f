/*
 * Adds paging to a list adapter. The screen says through setDatas whether more data exists, and
 * binding the last row triggers one load-more request at a time. The loading flag is set here and
 * must be cleared by the screen with setLoading(false) once the page arrives; until then no
 * further page is requested.
 */
package unnamed;

import android.app.Activity;
import android.util.SparseIntArray;

import java.util.List;

/**
 * 社团列表适配器：绑定到最后一行且还有更多数据时请求下一页。
 */
public abstract class GroupListAdapter<T> extends BaseListAdapter<T> {
	private OnLoadMoreListener loadMoreListener;
	private boolean hasMore;
	private boolean loading;

	public GroupListAdapter(Activity activity, int layoutId) {
		super(activity, layoutId);
	}

	public GroupListAdapter(Activity activity, SparseIntArray layoutIds) {
		super(activity, layoutIds);
	}

	public void setDatas(List<T> datas, boolean hasMore) {
		this.hasMore = hasMore;
		setDatas(datas);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void convert(ViewHolder holder, T item, int position) {
		super.convert(holder, item, position);
		if (position == datas.size() - 1 && hasMore && !loading && loadMoreListener != null) {
			loading = true;
			loadMoreListener.onLoadMore();
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
