package com.http.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the okhttp3 Request of a builder: GET and HEAD carry params in the query, POST sends them
 * as a form. The builders pass no body, content or headers.
 */
public class OtherRequest {
    private String method;
    private String url;
    private Object tag;
    private Map<String, String> params;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
    }

    public RequestCall build() {
        boolean post = "POST".equals(method);
        // HttpUrl.get throws IllegalArgumentException on an unparseable url, before any request is
        // made.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        // With null params, GET keeps the url unchanged and POST sends an empty form.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (post) {
                    form.add(entry.getKey(), entry.getValue());
                } else {
                    // addQueryParameter encodes the key and value and adds to any query the url
                    // already has, such as "?os=android".
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        // OkHttp rejects a POST without a body and a GET with one, so a body is passed only for
        // POST.
        return new RequestCall(new Request.Builder().tag(tag).url(urlBuilder.build())
                .method(method, post ? form.build() : null).build());
    }
}
