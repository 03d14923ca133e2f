/*
 * Builds a two-button confirmation dialog with a tip text; the tip can carry one highlighted
 * segment marked by '#' characters. Construction sets the content view, looks up the views and
 * wires both buttons to one shared click handler. Confirm and cancel each dismiss the dialog first
 * and then call their optional listener. The setters return the dialog, so calls can be chained.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbero.superpower.R;

public class TipDialog extends Dialog {
	private TextView titleView;
	private TextView tipView;
	private Button cancelButton;
	private Button confirmButton;

	private OnCloseListener closeListener;

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.closeListener = onCloseListener;
	}

	private OnConfirmListener confirmListener;

	public void setOnConfrimListener(OnConfirmListener onConfrimListener) {
		this.confirmListener = onConfrimListener;
	}

	/**
	 * The order matters: findViews needs the content view set, and bindListeners needs the buttons
	 * found.
	 */
	public TipDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_public);
		findViews();
		bindListeners();
	}

	private Activity activity;

	public TipDialog(Context context) {
		this(context, R.style.MyDialogStyle);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * bindListeners attaches it.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_commit:
				// Because the dialog is dismissed before the callback, the listener runs with the
				// dialog already closed.
				TipDialog.this.dismiss();
				if (confirmListener != null) {
					confirmListener.onConfrim();
				}
				break;
			case R.id.bt_cancel:
				TipDialog.this.dismiss();
				if (closeListener != null) {
					closeListener.onClose();
				}
				break;
			default:
				break;
			}
		}
	};

	private void bindListeners() {
		cancelButton.setOnClickListener(buttonClickListener);
		confirmButton.setOnClickListener(buttonClickListener);
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.title);
		tipView = (TextView) findViewById(R.id.txt_tip);

		cancelButton = (Button) findViewById(R.id.bt_cancel);
		confirmButton = (Button) findViewById(R.id.bt_commit);
	}

	public TipDialog setTip(String title) {
		// The limit of -1 keeps empty pieces. "Delete #3# items" splits into "Delete ", "3" and "
		// items", and the 3 is colored. A leading '#' gives an empty first piece.
		String[] split = title != null ? title.split("#", -1) : null;
		if (split != null && split.length >= 3) {// 包含#说明是原文本，构造一个带色彩的文本
			tipView.setText(Html.fromHtml(split[0] + " <font color='#ff2d40'>"
					+ split[1] + "</font> " + split[2]));
		} else {
			// A null title, or one with fewer than two '#' characters, is shown as plain text; a
			// null title leaves the view empty.
			tipView.setText(title);
		}
		return this;
	}

	public TipDialog setCancelBtnText(String title) {
		cancelButton.setText(title);
		return this;
	}

	public TipDialog setConfrimBtnText(String title) {
		confirmButton.setText(title);
		return this;
	}

	/**
	 * 关闭回掉
	 * 
	 */
	public interface OnCloseListener {
		public void onClose();
	}

	/**
	 * 确定回掉接口
	 * 
	 */
	public interface OnConfirmListener {
		public void onConfrim();
	}
}
