/*
 * Shows a full-width input bar over a dimmed background. The send button passes the trimmed text
 * to the caller's listener. The soft keyboard is requested after each showAtLocation and hidden
 * after each dismissal. dismiss also wipes the text and the hint, so any hint must be set again
 * after a dismiss and before the next show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torbero.superpower.R;

public class InputPopupWindow extends PopupWindow {
    private EditText inputEditText;
    private IBinder windowToken;
    private InputMethodManager inputMethodManager;

    public interface InputSendListener {
        public void onSend(String msg);
    }

    public InputPopupWindow(final Activity context, final InputSendListener listener) {
        super(context);
        // The token is read once here and used later to hide the keyboard, so it is the one the
        // activity window had at construction time.
        windowToken = context.getWindow().getDecorView().getWindowToken();
        final View rootView = View.inflate(context, R.layout.view_pop_input_bar, null);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        // ADJUST_RESIZE lets the window resize to make room for the keyboard instead of being
        // covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputEditText = (EditText)rootView.findViewById(R.id.et_message);
        rootView.findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Sending neither clears the field nor dismisses the popup. Text that is empty
                    // or only whitespace reaches the listener as an empty string.
                    String content = inputEditText.getText().toString().trim();
                    listener.onSend(content);
                }
            }
        });
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posting defers hiding the keyboard until the current dismiss handling on this
                // thread's looper has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                    }
                });
            }
        });

    }

    public void setHint(String hint){
        inputEditText.setHint(hint);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        inputEditText.setText("");
        inputEditText.setHint("");
    }
}
