package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 以字符串返回结果的回调: onSuccess(String) / onFailure(Throwable, String)
 */
public class TextResponseHandler extends AsyncHttpResponseHandler {
}
