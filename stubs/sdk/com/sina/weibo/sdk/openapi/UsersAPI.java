// Stand-in for the Weibo SDK's UsersAPI, which is not served: show answers on the main looper with
// the user's profile as JSON (id, screen_name, avatar_large, gender), made here from the uid, its
// picture on the backend's image route with its size in the query, as Weibo's carry a query.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.entity.PathConsts;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    /**
     * The token is ignored here; the real API sends it with each request.
     */
    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, final RequestListener listener) {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", String.valueOf(uid));
            json.put("screen_name", "微博用户" + uid);
            json.put("avatar_large", PathConsts.getHost() + "img/avatar/wb_" + uid + ".png?w=180&h=180");
            // This is always "m" here; Weibo gives each user's own gender.
            json.put("gender", "m");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json.toString());
            }
        });
    }
}
