package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * The waiting dialog shown while a request runs: a spinner with a line of text.
 */
public class LoadingDialog extends Dialog {
	private TextView textView;

	public LoadingDialog(Context context) {
		this(context, R.style.loading_dialog);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		textView = (TextView) findViewById(R.id.tv_loading_text);
		setCanceledOnTouchOutside(false);
	}

	public void setDialogText(String text) {
		textView.setText(text);
	}
}
