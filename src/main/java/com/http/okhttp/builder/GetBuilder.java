package com.http.okhttp.builder;

import com.http.okhttp.request.OtherRequest;
import com.http.okhttp.request.RequestCall;

/**
 * GET request; params are appended to the url's query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        // Params go into the query string; GET sends no body.
        return new OtherRequest(null, null, "GET", url, tag, params, headers).build();
    }
}
