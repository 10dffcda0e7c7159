// Stand-in for the QQ SDK's Tencent class, which is not served: login answers with an identity made
// here from the app id and a counter; every share Bundle is kept in qqShares / qzoneShares and
// answered as successful. Answers reach the listener on the main looper, as the QQ app's would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    /** Bundles given to shareToQQ, oldest first (copies). */
    public static final List<Bundle> qqShares = new ArrayList<Bundle>();
    /** Bundles given to shareToQzone, oldest first (copies). */
    public static final List<Bundle> qzoneShares = new ArrayList<Bundle>();
    private static int loginCount;

    private final String mAppId;
    private final QQToken mToken = new QQToken();

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Nothing opens and nobody signs in here; unlike the QQ SDK, the answer comes without user
     * action.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        loginCount++;
        JSONObject values = new JSONObject();
        try {
            values.put("access_token", "qq_token_" + mAppId + "_" + loginCount);
            values.put("expires_in", "7776000");
            values.put("openid", "qq_openid_" + mAppId + "_" + loginCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, values);
    }

    /** The stand-in's UserInfo needs only the openid, so the token is not kept. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        qqShares.add(new Bundle(params));
        answer(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        qzoneShares.add(new Bundle(params));
        answer(listener, new JSONObject());
    }

    /** The stand-in answers listeners directly, so no activity result carries an answer. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }

    /** Delivers onComplete later on the main looper. */
    public static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
