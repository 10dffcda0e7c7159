/*
 * Lazily created singleton that holds the OkHttpClient and a main-thread Handler. get and post
 * start request builders, and the RequestCall they build reads both the client and the handler
 * back through getInstance when it runs.
 */
package com.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.http.okhttp.builder.GetBuilder;
import com.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One shared OkHttpClient for every request; results of asynchronous calls are delivered on the
 * main thread through mDelivery.
 */
public class OkHttpUtils {

    private static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        // Bound to the main looper, so every Runnable posted to it, such as the result delivery in
        // RequestCall, runs on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot create two
     * instances with different clients.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public void setConnectTimeout(long timeout, TimeUnit units) {
        // Replaces the client with a copy that differs only in connect timeout. Calls already made
        // keep the old client, and later ones use the new one, because RequestCall fetches the
        // client on each execute.
        mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
    }
}
