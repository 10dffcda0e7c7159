/*
 * Wraps one built okhttp3 Request and runs it on the shared client, which it fetches from
 * OkHttpUtils anew each time. On the asynchronous path, a network failure, a non-2xx status and an
 * exception from parseNetworkResponse all go through sendFailResult. Only a parsed result goes
 * through sendSuccessResult. Both post to the main-thread handler and end with onAfter.
 */
package com.http.okhttp.request;

import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * execute() runs the request on the calling thread. execute(callback) runs it on OkHttp's threads:
 * parseNetworkResponse there, then onResponse or onError, and onAfter, on the main thread. A
 * non-2xx status counts as an error.
 */
public class RequestCall {
    private Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * The caller owns the returned Response and must close it, because this method does not.
     */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Thrown inside the try so that a status such as 404 or 500 takes the same
                        // catch path as a parse failure and reaches onError.
                        throw new IOException("request failed, response code is: " + response.code());
                    }
                    sendSuccessResult(callback.parseNetworkResponse(response), callback);
                } catch (Exception e) {
                    sendFailResult(call, e, callback);
                } finally {
                    // Closed in finally right after parsing, so parseNetworkResponse must read the
                    // body fully before it returns; reading the body later, on the main thread,
                    // would find it closed.
                    response.close();
                }
            }
        });
    }

    private <T> void sendFailResult(final Call call, final Exception e, final Callback<T> callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                // onError and onAfter run in this order within one Runnable, so onAfter always
                // comes after the error has been handled.
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }

    private <T> void sendSuccessResult(final T result, final Callback<T> callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
                callback.onAfter();
            }
        });
    }
}
