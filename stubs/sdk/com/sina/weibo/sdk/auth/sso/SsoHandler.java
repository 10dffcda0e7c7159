// Stand-in for the Weibo SDK's SsoHandler, which is not served: authorize answers on the main looper
// with a Bundle (uid, access_token, expires_in) made here from the app key and a counter.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static int authCount;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    /**
     * This always completes; the real handler can also call onCancel or onWeiboException.
     */
    public void authorize(final WeiboAuthListener listener) {
        authCount++;
        long uid = (mAuthInfo.getAppKey().hashCode() & 0xffffL) * 10000 + authCount;
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(uid));
        values.putString("access_token", "wb_token_" + mAuthInfo.getAppKey() + "_" + authCount);
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The stand-in answers authorize directly, so no activity result carries an answer. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
