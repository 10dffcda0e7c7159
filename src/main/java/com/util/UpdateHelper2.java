/*
 * Sends one asynchronous GET for the version URL. The JSON body is parsed inside the callback's
 * network step, and the outcome goes to a single listener.
 */
package com.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.entity.PathConsts;
import com.entity.VersionInfo;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the backend for the newest version. The listener gets the VersionInfo on the main thread,
 * or null when the request fails or errorCode is not 0.
 */
public class UpdateHelper2 {

    private Activity mActivity;

    public UpdateHelper2(Activity activity) {
        this.mActivity = activity;
    }

    public void checkVersion(final OnCheckUpdateFinishedListener listener) {
        // The request is tagged with the Activity given to the constructor.
        OkHttpUtils.get().url(PathConsts.getUrlVersion()).tag(mActivity).build().execute(new Callback<VersionInfo>() {
            @Override
            public VersionInfo parseNetworkResponse(Response response) throws Exception {
                JSONObject json = JSON.parseObject(response.body().string());
                // fastjson's getIntValue reads a missing errorCode as 0, so a body without that
                // field counts as success and its data is parsed.
                if (json.getIntValue("errorCode") != 0) {
                    return null;
                }
                // The data field is read as a string and parsed a second time, into VersionInfo.
                return JSON.parseObject(json.getString("data"), VersionInfo.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request reaches the listener just like a non-zero errorCode, as null,
                // so the listener cannot tell the two apart.
                listener.onCheckUpdateFinished(null);
            }

            @Override
            public void onResponse(VersionInfo versionInfo) {
                listener.onCheckUpdateFinished(versionInfo);
            }
        });
    }

    public interface OnCheckUpdateFinishedListener {
        void onCheckUpdateFinished(VersionInfo versionInfo);
    }
}
