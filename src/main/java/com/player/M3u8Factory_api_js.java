package com.player;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.bean.M3u8Info;

/**
 * Answers on a Handler with the parts M3u8Factory_api gets from the backend, fetched on a worker
 * thread, so it can be called from the main thread or from any thread with a Looper. The backend
 * gives the parts directly, so the WebView runs no script.
 */
public class M3u8Factory_api_js {

    /**
     * The context and WebView arguments are not kept. Each request gets its data only from
     * M3u8Factory_api.
     */
    public M3u8Factory_api_js(Context context, WebView webView) {
    }

    /**
     * Sends handler a message whose data holds the M3u8Info (or null on failure) under "m3u8".
     */
    public void getVideoM3u8(Context context, final String id, final String seriesId, final int clear, final Handler handler) {
        // Each call starts its own thread, so the network fetch never runs on the caller's thread.
        // The reply reaches the caller through the handler's Looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                M3u8Info m3u8 = new M3u8Factory_api().getVideoM3u8(id, seriesId, clear, 0);
                // This runs even when m3u8 is null, so every call ends with one message to
                // handler.
                M3u8Factory.sendM3u8(handler, m3u8);
            }
        }).start();
    }
}
