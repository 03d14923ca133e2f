/*
 * Builds its layout in code: a text field that takes the spare width and a send button. A tap on
 * send passes the trimmed text to the listener.
 */
package com.torbero.sp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A dialog with a reply field and a send button; send hands the trimmed text to the
 * SendListener.
 */
public class ReplyInputDialog extends Dialog {

	public interface SendListener {
		void onSend(String text);
	}

	public ReplyInputDialog(Context context, final SendListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		final EditText input = new EditText(context);
		// Width 0 with weight 1 gives the field all the width the button does not need.
		layout.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or all-space field is sent as the empty string. Sending does not
				// dismiss the dialog.
				listener.onSend(input.getText().toString().trim());
			}
		});
		layout.addView(send);
		setContentView(layout);
	}
}
