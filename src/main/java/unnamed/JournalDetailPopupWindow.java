/*
 * Shows a full-screen, dimmed action sheet for a journal entry with reply, copy, inform, delete
 * and cancel rows. All rows share one click listener, which dismisses the window and then calls
 * the matching JournalActionCallback method. Lifting a finger above the sheet's panel also
 * dismisses it, and setIsCanDel lets the caller hide the delete row.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torbero.superpower.R;

public class JournalDetailPopupWindow extends PopupWindow {
	public static final int TYPE_JOURNAL = 1;
	public static final int TYPE_REPLY = 2;

	private View replyView ;
	private View copyView ;
	private View informView ;
	private View deleteView ;
	
	private JournalActionCallback callback ;

	@SuppressLint("NewApi")
	public JournalDetailPopupWindow(Activity context,JournalActionCallback listener) {
		super(context);
		// These flags change the host activity's window, not the popup, and nothing in this class
		// clears them when the popup is dismissed.
		if (Build.VERSION.SDK_INT >= 14) {
			context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}


		callback = listener ;

		final View mMenuView = View.inflate(context, R.layout.view_pop_journal_detail,null);
		replyView = mMenuView.findViewById(R.id.tv_reply);
		copyView = mMenuView.findViewById(R.id.tv_copy);
		informView = mMenuView.findViewById(R.id.tv_inform);
		deleteView = mMenuView.findViewById(R.id.tv_delete);
		View cancelView = mMenuView.findViewById(R.id.tv_cancel);
		// 设置按钮监听
		replyView.setOnClickListener(menuClickListener);
		// menuClickListener is a field initializer, which Java runs right after super(context) and
		// before the rest of this constructor, so it is already non-null when the rows are wired.
		copyView.setOnClickListener(menuClickListener);
		informView.setOnClickListener(menuClickListener);
		deleteView.setOnClickListener(menuClickListener);
		cancelView.setOnClickListener(menuClickListener);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

				// Compares the release point, in root-view coordinates, with the panel's top edge:
				// a finger lifted above the panel dismisses the sheet. Returning true consumes
				// every touch on the root view.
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
				// Dismissal happens before the callback runs, and only when a callback exists. The
				// cancel row has no case, so for it dismissing is the whole action.
				dismiss();
				// 隐藏弹出窗口
				switch (v.getId()) {
				case R.id.tv_reply:
					callback.onReply();
					break;
				case R.id.tv_copy:
					callback.onCopy();
					break;
				case R.id.tv_inform:
					callback.onInform();
					break;
				case R.id.tv_delete:
					callback.onDelete();
					break;
				}
			}
		}
	};

	public void setIsCanDel(boolean isShowDelete){
		deleteView.setVisibility(isShowDelete?View.VISIBLE:View.GONE);
	}

	public interface JournalActionCallback{
		void onReply();
		void onCopy();
		void onInform();
		void onDelete();
	}
}
