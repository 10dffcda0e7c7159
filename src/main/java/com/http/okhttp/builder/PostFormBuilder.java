package com.http.okhttp.builder;

import com.http.okhttp.request.OtherRequest;
import com.http.okhttp.request.RequestCall;

/**
 * POST request whose body is a form of the params (an empty form when there are none).
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        // POST always has a body: with no params it is an empty form, never null.
        return new OtherRequest(null, null, "POST", url, tag, params, headers).build();
    }
}
