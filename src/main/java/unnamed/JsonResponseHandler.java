package unnamed;

import android.app.Dialog;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 以 JSON 返回结果的回调; 传入 dialog 时请求期间显示它
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

    private Dialog dialog;

    public JsonResponseHandler() {
    }

    public JsonResponseHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Holds this handler until its callbacks have run, as TextResponseHandler does. */
    @Override
    protected void sendMessage(Message msg) {
        super.sendMessage(msg);
        postRunnable(new TextResponseHandler.Keep(this));
    }

    @Override
    public void onStart() {
        if (dialog != null) {
            dialog.show();
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onFinish();
    }
}
