package com.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on a worker thread; onError, onResponse and then onAfter run on the
 * main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Runs last on both paths, so cleanup such as closing a dialog belongs here.
     */
    public void onAfter() {
    }
}
