/*
 * A Volley StringRequest whose two constructors both set a 5000 ms timeout with no retries, so a
 * slow request fails after one try instead of being sent again.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class RetryStringRequest extends StringRequest {

    public RetryStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        applyRetryPolicy();
    }

    public RetryStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        applyRetryPolicy();
    }


    /**
     * The backoff multiplier of 1 would leave the timeout unchanged, but with zero retries there
     * is no second attempt for it to affect.
     */
    private void applyRetryPolicy() {
        // 5 second timeout, no retries
        this.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
    }
}
