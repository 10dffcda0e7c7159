/*
 * Builds a HEAD request from the inherited GET builder's url, tag, params and headers, passing
 * null for OtherRequest's first two arguments.
 */
package com.http.okhttp.builder;

import com.http.okhttp.request.OtherRequest;
import com.http.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
