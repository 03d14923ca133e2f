/*
 * Wraps Volley. Each call builds a SignedJsonRequest, tags it with the simple class name of the
 * tag object and adds it to the application's shared request queue, where cancel can drop every
 * request with that name. The ApiCallback versions call onStart, then onSuccessed or onFailed,
 * then onFinished, and pass on any non-null body whatever its flag. The JsonApiCallback version
 * also appends the uid and sign to the URL and treats any flag other than 1 as a failure. With no
 * data connection, no request is queued.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Encapsulate the network request and callback
 */
public class NetworkHelper {


    /**
     * Expects a complete URL, since nothing is appended here. onStart runs before the connectivity
     * check, so offline callers get onStart, onFailed and onFinished within this call.
     */
    public static void get(Object tag, String url, final ApiCallback responeListener) {
        responeListener.onStart();

        if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            // A String is passed here, while request errors pass the VolleyError, so onFailed must
            // accept both.
            responeListener.onFailed("No network connection");
            responeListener.onFinished();
        } else {
            JsonObjectRequest jsonObjectRequest = new SignedJsonRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        responeListener.onFailed(null);
                    } else {
                        // Any non-null body counts as success whatever its flag; checking for flag
                        // 1 is left to the callback. A missing flag reads as 0 and a missing msg
                        // as an empty string.
                        responeListener.onSuccessed(response.optInt("flag"), response.optString("msg"), response);
                    }
                    responeListener.onFinished();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    responeListener.onFailed(error);
                    responeListener.onFinished();
                }
            });
            // The tag is a class name, not the object, so requests from every instance of the same
            // class share one tag.
            jsonObjectRequest.setTag(tag.getClass().getSimpleName());
            SuperPowerApplication.getInstance().requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * POST counterpart of the get above, with the same callback order and tagging.
     */
    public static void post(Object tag, String url, final Map<String, String> params, final ApiCallback responeListener) {
        responeListener.onStart();
        if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            responeListener.onFailed("No network connection");
            responeListener.onFinished();
        } else {
            JsonObjectRequest jsonObjectRequest =
                    new SignedJsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                responeListener.onFailed(null);
                            } else {
                                responeListener.onSuccessed(response.optInt("flag"), response.optString("msg"), response);
                            }
                            responeListener.onFinished();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            responeListener.onFailed(error);
                            responeListener.onFinished();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return params;
                        }
                    };
            jsonObjectRequest.setTag(tag.getClass().getSimpleName());
            SuperPowerApplication.getInstance().requestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * Any object of the requester's class works here, because only its simple class name is
     * matched.
     */
    public static void cancel(Object tag) {
        SuperPowerApplication.getInstance().requestQueue.cancelAll(tag.getClass().getSimpleName());
    }

    /**
     * Wraps the String in a StringBuilder so the overload below can append to it.
     */
    public static void get(Object tag, String url, final JsonApiCallback callback) {
        get(tag, new StringBuilder(url), callback);
    }

    /**
     * @param tag      request tag
     * @param url      request url; Luid and sign are appended to it
     * @param callback response callback
     */
    public static void get(Object tag, StringBuilder url, final JsonApiCallback callback) {
        // Offline, only onFinished runs, with no onFailed, unlike the ApiCallback versions.
        if (!NetworkUtils.dataConnected(SuperPowerApplication.getInstance())) {
            callback.onFinished();
        } else {
            // Appends to the caller's StringBuilder, so passing the same builder again adds a
            // second Luid and sign. The uid is added only for a logged-in user, and before
            // signing, so the sign covers it.
            if (SuperPowerApplication.currentUser != null) {
                url.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
            }
            try {
                String sign = UrlUtils.processEncodeUrl(url.toString());
                url.append("&sign=" + sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If signing throws, the method returns without sending and calls no callback.
                return;
            }
            JsonObjectRequest jsonObjectRequest = new SignedJsonRequest(url.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success needs flag exactly 1. A body with any other flag fails with its msg,
                    // and a null body fails with null; a flag of 0 set by SignedJsonRequest's sign
                    // check lands here too.
                    if (null == response || response.optInt("flag") != 1) {
                        if( null != response) {
                            callback.onFailed(response.optString("msg"));
                        } else {
                            callback.onFailed(null);
                        }
                    } else {
                        callback.onSuccessed(response, response.optString("msg"));
                    }
                    callback.onFinished();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Passes only the error's message text, which may be null.
                    callback.onFailed(error.getMessage());
                    callback.onFinished();
                }
            });
            jsonObjectRequest.setTag(tag.getClass().getSimpleName());
            SuperPowerApplication.getInstance().requestQueue.add(jsonObjectRequest);
        }
    }


}
