/*
 * Volley string request that sends a caller-supplied map as its form parameters.
 */
package com.torbero.sp.entity;

import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PostRequest extends StringRequest {

    private Map<String, String> mParams;

    public PostRequest(int method, String url,
                       Map<String, String> map,
                       Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mParams = map;
    }

    /**
     * Volley builds the POST or PUT body from this map. The map is held by reference, so changes
     * made to it before the body is built are sent. A null or empty map produces no body.
     */
    @Override
    public Map<String, String> getParams() {
        return mParams;
    }
}
