package unnamed;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 异步 http 请求 (android-async-http)
 */
public class HttpClient extends AsyncHttpClient {
}
