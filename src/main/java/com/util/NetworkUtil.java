package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Response;

public class NetworkUtil {

    /**
     * True when any network is connected.
     */
    public static boolean dataConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is up, for example in airplane mode.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Mobile data or any other connected type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Blocking GET; returns the body, or null when the server answers with a non-2xx status.
     */
    public static String getHttpString(String url) throws IOException {
        // This runs on the calling thread, so never call it from the main thread. Network failures
        // throw IOException.
        Response response = OkHttpUtils.get().url(url).build().execute();
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            return response.body().string();
        } finally {
            // Closing in finally releases the connection on every path, including the early null
            // return.
            response.close();
        }
    }
}
