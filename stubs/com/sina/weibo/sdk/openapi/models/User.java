package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Weibo SDK's user model, read from the users API's JSON. */
public class User {
    public String id;
    public String screen_name;
    public String avatar_large;
    /** "m", "f" or "n". */
    public String gender;

    /** The user in json, or null when json is no JSON object. */
    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.id = o.optString("idstr", o.optString("id"));
            user.screen_name = o.optString("screen_name");
            user.avatar_large = o.optString("avatar_large");
            user.gender = o.optString("gender");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
