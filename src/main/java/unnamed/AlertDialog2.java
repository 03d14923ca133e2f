/*
 * A message dialog whose builder wraps one dialog instance. Each setter changes that instance at
 * once, and show displays it and returns it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog with up to two buttons, built and shown through DialogBuilder.
 */
public class AlertDialog2 extends AlertDialog {

	/**
	 * Protected, so callers build dialogs through DialogBuilder.
	 */
	protected AlertDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static class DialogBuilder {
		private final AlertDialog2 dialog;

		public DialogBuilder(Context context) {
			// Theme 0 leaves AlertDialog to pick its default theme.
			this(context, 0);
		}

		public DialogBuilder(Context context, int theme) {
			dialog = new AlertDialog2(context, theme);
		}

		public DialogBuilder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public DialogBuilder setView(View view) {
			dialog.setView(view);
			return this;
		}

		public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		/**
		 * Calling show again on the same builder reuses the same dialog.
		 */
		public AlertDialog2 show() {
			dialog.show();
			return dialog;
		}
	}
}
