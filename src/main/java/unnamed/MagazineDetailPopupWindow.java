/*
 * Shows a full-width, dimmed action sheet for a magazine with look-directory, add, edit, delete
 * and cancel rows. Each row goes through one listener that dismisses the window and calls the
 * matching MagazineActionCallback method. Callers shape the sheet after construction: setType
 * picks the edit and delete labels or hides both, and the limit methods choose which of add, edit
 * and delete are visible. This class never hides the look-directory and cancel rows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbero.superpower.R;

public class MagazineDetailPopupWindow extends PopupWindow {
	public static final int TYPE_COVER = 1;
	public static final int TYPE_PAGE = 2;
	public static final int TYPE_NONE = 3;

	private View lookDirectoryView ;
	private View addView ;
	private TextView editView ;
	private TextView deleteView ;
	
	private MagazineActionCallback callback ;
	private int type;

	@SuppressLint("NewApi")
	public MagazineDetailPopupWindow(Activity context,MagazineActionCallback listener) {
		super(context);
		if (Build.VERSION.SDK_INT >= 14) {
			context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		callback = listener ;

		final View mMenuView = View.inflate(context, R.layout.view_pop_magazine_detail,null);
		lookDirectoryView = mMenuView.findViewById(R.id.tv_look_directory);
		addView = mMenuView.findViewById(R.id.tv_add);
		editView = (TextView) mMenuView.findViewById(R.id.tv_edit);
		deleteView = (TextView) mMenuView.findViewById(R.id.tv_delete);
		View cancelView = mMenuView.findViewById(R.id.tv_cancel);
		// 设置按钮监听
		lookDirectoryView.setOnClickListener(menuClickListener);
		addView.setOnClickListener(menuClickListener);
		editView.setOnClickListener(menuClickListener);
		deleteView.setOnClickListener(menuClickListener);
		cancelView.setOnClickListener(menuClickListener);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Lifting a finger above the panel's top edge dismisses the sheet. Every touch on
				// the root view is consumed.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}


	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (callback != null) {
				// Acts only when a callback is set. Cancel has no case, so its click only
				// dismisses.
				dismiss();
				// 隐藏弹出窗口
				switch (v.getId()) {
				case R.id.tv_add:
					callback.onAdd();
					break;
				case R.id.tv_edit:
					callback.onEdit();
					break;
				case R.id.tv_delete:
					callback.onDelete();
					break;
				case R.id.tv_look_directory:
					callback.onLookDirectory();
					break;
				}
			}
		}
	};

	public void setIsCanDel(boolean isShowDelete){
		deleteView.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
	}

	public void setType(int type){
		this.type = type;
		// Cover and page types only change labels and leave visibility as earlier calls set it.
		// TYPE_NONE hides edit and delete, and any other value is stored without touching the
		// views.
		switch (type) {
			case TYPE_COVER:
				editView.setText("编辑封面");
				deleteView.setText("删除社团志");
			break;

			case TYPE_PAGE:
				editView.setText("编辑该页");
				deleteView.setText("删除该页");
				break;
			case TYPE_NONE:
				editView.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 当类型为封面
     */
	public void setCoverLimit(boolean canDel,boolean canEdit,boolean coverEdit){
		// Starts with all three rows hidden so the flags alone decide. Note that canEdit reveals
		// the add row, while coverEdit reveals the edit row.
		hideAllActions();
		if (canDel) deleteView.setVisibility(View.VISIBLE);
		if (canEdit) {
			addView.setVisibility(View.VISIBLE);
		}
		if (coverEdit) editView.setVisibility(View.VISIBLE);
	}

	/**
	 * 当类型为页面
     */
	public void setContentLimit(boolean canDel,boolean canEdit,boolean canAdd){
		hideAllActions();
		if (canDel) deleteView.setVisibility(View.VISIBLE);
		if (canEdit) editView.setVisibility(View.VISIBLE);
		if (canAdd) addView.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets only add, edit and delete. After setType(TYPE_NONE), a limit method will show edit or
	 * delete again if its flag is set.
	 */
	private void hideAllActions(){
		deleteView.setVisibility(View.GONE);
		addView.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
	}

	/**
	 * 当类型为最后一页
     */
	public void setLastLimit(boolean canEdit){
		// Unlike the other limit methods, this hides nothing first, so rows made visible earlier
		// stay visible.
		if (canEdit) {
			addView.setVisibility(View.VISIBLE);
		}
	}

	public int getCurrType(){
		// Returns 0 until setType is called, since no type constant is 0.
		return this.type;
	}

	public interface MagazineActionCallback {
		void onAdd();

		void onDelete();

		void onEdit();

		void onLookDirectory();
	}
}
