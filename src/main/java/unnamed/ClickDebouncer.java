package unnamed;

import android.os.Handler;

/**
 * 防止快速点击而被调用多次  单例
 * 这是初次调用的默认值为false，可以使用。调用后在1秒钟进入无效的状态（return true)，这个过程再1秒钟后重新开始。
 * Use:
 * if (ClickDebouncer.handle()) return;
 * // here below is your common code of some handler.
 *
 */

public class ClickDebouncer {
    private boolean clicked = false;
    /**
     * The Handler binds to the Looper of the thread that makes the first handle() call, so that
     * thread needs a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Returns false on the first call and true after that. Every call posts a reset 1000 ms later,
     * so the flag clears 1 s after the earliest pending call.
     */
    public boolean isClicked() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;
            }
        }, 1000);
        boolean ret = clicked;
        if (!clicked) {
            clicked = true;
        }
        return ret;
    }

    private static ClickDebouncer instance;

    /**
     * synchronized keeps the lazy creation to a single instance.
     */
    public synchronized static boolean handle() {
        if (instance == null) {
            instance = new ClickDebouncer();
        }
        return instance.isClicked();
    }
}
