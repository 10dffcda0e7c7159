// Stand-in for the QQ SDK's UserInfo, which is not served: answers the signed-in user's profile,
// made here from the token's openid, its picture on the backend's image route, on the main looper.
package com.tencent.connect;

import android.content.Context;

import com.entity.PathConsts;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Made from the openid here; the QQ SDK requests it online.
     */
    public void getUserInfo(IUiListener listener) {
        String openId = mToken.getOpenId();
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", "QQ用户" + openId.substring(openId.lastIndexOf('_') + 1));
            json.put("figureurl_qq_2", PathConsts.getHost() + "img/avatar/" + openId + ".png");
            json.put("gender", "男");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Tencent.answer(listener, json);
    }
}
