// Stand-in for the Weibo SDK's User model, which is not served: the profile fields read from a
// UsersAPI.show answer.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String screen_name;
    public String avatar_large;
    public String gender;

    public static User parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.id = json.optString("id");
            user.screen_name = json.optString("screen_name");
            user.avatar_large = json.optString("avatar_large");
            user.gender = json.optString("gender");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
