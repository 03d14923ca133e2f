/*
 * A Volley request that turns a response body into an object of the given class with Gson. Volley
 * calls parseNetworkResponse on a worker thread to decode the bytes into T, then deliverResponse
 * hands that result to the listener. A decoding failure becomes a ParseError and goes to the error
 * listener instead.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = clazz;
        this.headers = headers;
        this.listener = listener;
        // 5000 ms timeout, zero retries and backoff multiplier 1, so a slow server fails after a
        // single attempt.
        this.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
    }
    public GsonRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Convenience form: a GET with Volley's default headers.
        this(Method.GET, url, clazz, null, listener, errorListener);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Decodes the body with the charset named in the response headers, or with
            // HttpHeaderParser's default when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The parsed cache headers let Volley's cache decide whether to reuse this response.
            result = Response.success(
                    gson.fromJson(json, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and malformed JSON are both reported as a ParseError.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
