/*
 * Base adapter that picks a row layout per position through getLayoutType and binds rows through a
 * four-argument convert. Both the view type reported to the parent and the type passed to convert
 * come from the same method, so they always agree.
 */
package unnamed;

import android.app.Activity;
import android.util.SparseIntArray;

/**
 * RecyclerView列表适配器基类：一种或多种行布局（getLayoutType 选择），可加头尾部，子类在
 * convert 中绑定一行。
 */
public abstract class BaseListAdapter<T> extends HeaderFooterRecyclerAdapter<T> {
	protected Activity activity;

	public BaseListAdapter(Activity activity, int layoutId) {
		super(activity, layoutId);
		this.activity = activity;
	}

	public BaseListAdapter(Activity activity, SparseIntArray layoutIds) {
		super(activity, layoutIds);
		this.activity = activity;
	}

	/** 第 position 条数据所用布局的类型，默认只有一种。 */
	protected int getLayoutType(int position) {
		// With a single layout id, this default matches the type the parent registered for it.
		return TYPE_DEFAULT;
	}

	@Override
	protected int getRealItemType(int position) {
		return getLayoutType(position);
	}

	@Override
	public void convert(ViewHolder holder, T item, int position) {
		// The type is looked up again here, not taken from the holder, so getLayoutType must
		// return the same answer for a position every time it is asked.
		convert(holder, item, position, getLayoutType(position));
	}

	protected abstract void convert(ViewHolder holder, T data, int position, int itemType);
}
