/*
 * A JsonObjectRequest that checks each parsed response against a sign header. Volley's own JSON
 * parsing runs first. Then the raw body plus a fixed suffix is hashed with MD5 twice and compared
 * with the header. When they differ and the body does not set nosign, the JSON is rewritten to
 * flag 0 with an error message, so callers such as NetworkHelper see a failure. Each constructor
 * sets a 5000 ms timeout with no retries.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class SignedJsonRequest extends JsonObjectRequest {
    public Map<String, String> headers;


    public SignedJsonRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        applyRetryPolicy();
    }


    public SignedJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        applyRetryPolicy();
    }

    public SignedJsonRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        applyRetryPolicy();
    }

    public SignedJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        applyRetryPolicy();
    }

    public SignedJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        applyRetryPolicy();
    }

    private void applyRetryPolicy() {
        // 5 second timeout, no retries
        this.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Volley's own parsing comes first, so the sign check runs only on a body that parsed as
        // JSON.
        Response<JSONObject> jsonObjectResponse = super.parseNetworkResponse(response);
        // A null result means that parse failed, and the error response passes through unchanged.
        if (jsonObjectResponse.result == null) {
            return jsonObjectResponse;
        }
        try {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android,
            // not with the response charset.
            String responseString = new String(response.data);
            responseString += "<response-sign-salt>";
            String md5 = UrlUtils.getMD5Str(responseString);
            md5 = UrlUtils.getMD5Str(md5);
            // A missing sign header never matches, so such a response is rewritten unless nosign
            // is true. Only flag and msg are replaced; every other field stays as the server sent
            // it.
            if (!md5.equals(response.headers.get("sign")) && !jsonObjectResponse.result.optBoolean("nosign")) {
                jsonObjectResponse.result.put("flag", 0);
                jsonObjectResponse.result.put("msg", "非法操作");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while hashing or writing the fields turns the whole response into a
            // ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
        return jsonObjectResponse;
    }
}
