package com.http.okhttp.builder;

import com.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects url, tag and params (headers, which HeadBuilder passes on, is never set); each setter
 * returns the concrete builder T so calls can be chained up to build().
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        // The unchecked cast holds as long as each subclass passes itself as T.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // Stores the caller's own map, so later addParams calls write into it.
        this.params = params;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        if (this.params == null) {
            // LinkedHashMap keeps insertion order, so parameters are sent in the order they were
            // added.
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
