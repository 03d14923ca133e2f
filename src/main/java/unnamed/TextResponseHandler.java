package unnamed;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 以字符串返回结果的回调: onSuccess(String) / onFailure(Throwable, String)
 */
public class TextResponseHandler extends AsyncHttpResponseHandler {

    /**
     * loopj 1.4.4 reaches this handler from the main thread through a weak reference only, so a handler whose
     * request has ended could be collected before its callbacks run: a Keep posted after each message holds it.
     */
    @Override
    protected void sendMessage(Message msg) {
        super.sendMessage(msg);
        postRunnable(new Keep(this));
    }

    /** Holds a handler until the main thread reaches it (JsonResponseHandler posts it too). */
    static final class Keep implements Runnable {
        private final AsyncHttpResponseHandler handler;

        Keep(AsyncHttpResponseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
        }
    }
}
